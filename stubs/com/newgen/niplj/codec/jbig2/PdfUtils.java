// Stand-in for the imaging library's PdfUtils (com.newgen.niplj, the maker's library): page count and page cutting
// of a PDF stored in a file at an offset, done with PDFBox.
package com.newgen.niplj.codec.jbig2;

import com.newgen.niplj.generic.NGIMException;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Page numbers are 1-based. Failures come as NGIMException: -7321 when the file cannot be read as PDF or the pages
 * cannot be written, -7322 for pages outside 1..page count.
 */
public class PdfUtils
{
	private static final int ERR_PDF_IO = -7321;
	private static final int ERR_INVALID_PAGE = -7322;

	/** Number of pages of the PDF that starts at Offset in the file and runs to its end. */
	public int GetPageCountPDF(String FileName, int Offset) throws NGIMException
	{
		try (PDDocument Document = Loader.loadPDF(readFile(FileName, Offset, -1)))
		{
			return Document.getNumberOfPages();
		}
		catch (IOException e)
		{
			throw new NGIMException(ERR_PDF_IO, "Cannot read PDF " + FileName + " : " + e.getMessage(), e);
		}
	}

	/**
	 * Writes NoOfPages pages from page PageNo on of the PDF held in the Size bytes at Offset in the file, as one PDF,
	 * to the end of Out.
	 */
	public static void RetrieveISPagePDF(String FileName, int Offset, int Size, int PageNo, ByteArrayOutputStream Out,
		int NoOfPages) throws NGIMException
	{
		try (PDDocument Document = Loader.loadPDF(readFile(FileName, Offset, Size)); PDDocument Pages = new PDDocument())
		{
			int Count = Document.getNumberOfPages();
			if (PageNo < 1 || NoOfPages < 1 || PageNo + NoOfPages - 1 > Count)
			{
				throw new NGIMException(ERR_INVALID_PAGE, "Pages " + PageNo + ".." + (PageNo + NoOfPages - 1)
					+ " not in 1.." + Count + " of " + FileName, null);
			}
			for (int i = PageNo; i < PageNo + NoOfPages; i++)
			{
				Pages.importPage(Document.getPage(i - 1));
			}
			Pages.save(Out);
		}
		catch (IOException e)
		{
			throw new NGIMException(ERR_PDF_IO, "Cannot read PDF " + FileName + " : " + e.getMessage(), e);
		}
	}

	// Size bytes from Offset in the file, or all bytes from Offset to the end when Size is -1.
	private static byte[] readFile(String FileName, int Offset, int Size) throws IOException
	{
		try (RandomAccessFile File = new RandomAccessFile(FileName, "r"))
		{
			byte[] Data = new byte[(Size == -1) ? (int) (File.length() - Offset) : Size];
			File.seek(Offset);
			File.readFully(Data);
			return Data;
		}
	}
}
