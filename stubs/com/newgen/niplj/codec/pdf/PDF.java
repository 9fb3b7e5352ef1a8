// Stand-in for the imaging library's PDF codec (com.newgen.niplj, the maker's library): a PDF opened for reading
// whose pages can be cut out, done with PDFBox.
package com.newgen.niplj.codec.pdf;

import com.newgen.niplj.generic.NGIMException;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Page numbers are 1-based. Failures come as NGIMException: -7311 when the data cannot be read as PDF or the page
 * cannot be written, -7312 for a page number outside 1..page count.
 */
public class PDF
{
	private static final int ERR_PDF_IO = -7311;
	private static final int ERR_INVALID_PAGE = -7312;

	private PDDocument m_oDocument;

	private PDF(PDDocument Document)
	{
		m_oDocument = Document;
	}

	/** Opens the PDF held in Data, with Password (null: none). */
	public static PDF getPDFInReadMode(byte[] Data, String Password) throws NGIMException
	{
		try
		{
			return new PDF(Loader.loadPDF(Data, Password));
		}
		catch (IOException e)
		{
			throw new NGIMException(ERR_PDF_IO, "Cannot read PDF : " + e.getMessage(), e);
		}
	}

	/** Writes page PageNo, as a single-page PDF, to the end of Out. */
	public void extractPage(int PageNo, ByteArrayOutputStream Out) throws NGIMException
	{
		int Count = m_oDocument.getNumberOfPages();
		if (PageNo < 1 || PageNo > Count)
		{
			throw new NGIMException(ERR_INVALID_PAGE, "Page " + PageNo + " not in 1.." + Count, null);
		}
		try (PDDocument Page = new PDDocument())
		{
			Page.importPage(m_oDocument.getPage(PageNo - 1));
			Page.save(Out);
		}
		catch (IOException e)
		{
			throw new NGIMException(ERR_PDF_IO, "Cannot write page " + PageNo + " : " + e.getMessage(), e);
		}
	}
}
