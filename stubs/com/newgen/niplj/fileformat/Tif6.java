// Stand-in for the imaging library's Tif6 (com.newgen.niplj, the maker's library): pages of multi-page TIFF files,
// done with javax.imageio's TIFF reader and writer.
package com.newgen.niplj.fileformat;

import com.newgen.niplj.generic.NGIMException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Page numbers are 1-based. Each page keeps its image metadata (compression, resolution) when it is written again.
 * Failures come as NGIMException: -7301 when a file cannot be read or written as TIFF, -7302 for a page number
 * outside 1..page count.
 */
public class Tif6
{
	private static final int ERR_TIFF_IO = -7301;
	private static final int ERR_INVALID_PAGE = -7302;

	/** Number of pages (images) in the TIFF file. */
	public static int getPageCount(String FileName) throws NGIMException
	{
		return readPages(FileName, 0, null);
	}

	/** Writes page PageNo of the TIFF file, as a single-page TIFF, to the end of Out. */
	public static void retrieveTif6Page(String FileName, int PageNo, ByteArrayOutputStream Out)
		throws NGIMException, IllegalAccessException
	{
		if (PageNo < 1)
		{
			throw new NGIMException(ERR_INVALID_PAGE, "Invalid page number " + PageNo, null);
		}
		List<IIOImage> Pages = new ArrayList<IIOImage>();
		readPages(FileName, PageNo, Pages);
		writePages(Pages, Out);
	}

	/** Appends the pages of the TIFF file SrcFile after the pages of the TIFF file DestFile (DestFile is rewritten). */
	public static void appendTif6IntoTif6(String SrcFile, String DestFile) throws NGIMException
	{
		List<IIOImage> Pages = new ArrayList<IIOImage>();
		readPages(DestFile, 0, Pages);
		readPages(SrcFile, 0, Pages);
		ByteArrayOutputStream Out = new ByteArrayOutputStream();
		writePages(Pages, Out);
		try
		{
			Files.write(new File(DestFile).toPath(), Out.toByteArray());
		}
		catch (IOException e)
		{
			throw new NGIMException(ERR_TIFF_IO, "Cannot write " + DestFile + " : " + e.getMessage(), e);
		}
	}

	// Adds page PageNo (1-based) of the TIFF file to Pages, or every page when PageNo is 0, or none when Pages is
	// null; returns the page count.
	private static int readPages(String FileName, int PageNo, List<IIOImage> Pages) throws NGIMException
	{
		ImageReader Reader = ImageIO.getImageReadersByFormatName("tiff").next();
		try (ImageInputStream In = ImageIO.createImageInputStream(new File(FileName)))
		{
			if (In == null)
			{
				throw new IOException("cannot open the file");
			}
			Reader.setInput(In);
			int Count = Reader.getNumImages(true);
			if (PageNo > Count)
			{
				throw new NGIMException(ERR_INVALID_PAGE, "Page " + PageNo + " not in 1.." + Count + " of " + FileName, null);
			}
			int First = (PageNo == 0) ? 1 : PageNo;
			int Last = (PageNo == 0) ? Count : PageNo;
			for (int i = First; Pages != null && i <= Last; i++)
			{
				Pages.add(Reader.readAll(i - 1, null));
			}
			return Count;
		}
		catch (IOException e)
		{
			throw new NGIMException(ERR_TIFF_IO, "Cannot read TIFF " + FileName + " : " + e.getMessage(), e);
		}
		finally
		{
			Reader.dispose();
		}
	}

	private static void writePages(List<IIOImage> Pages, OutputStream Out) throws NGIMException
	{
		ImageWriter Writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream ImgOut = new MemoryCacheImageOutputStream(Out))
		{
			Writer.setOutput(ImgOut);
			Writer.prepareWriteSequence(null);
			for (IIOImage Page : Pages)
			{
				Writer.writeToSequence(Page, null);
			}
			Writer.endWriteSequence();
		}
		catch (IOException e)
		{
			throw new NGIMException(ERR_TIFF_IO, "Cannot write TIFF : " + e.getMessage(), e);
		}
		finally
		{
			Writer.dispose();
		}
	}
}
