/*
 * Passes every read, available and close call to a FileInputStream opened on the file in the
 * constructor. Mark and reset are not overridden, so the inherited InputStream versions apply.
 */
package ISPack.hcp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The content stream of a file uploaded to HCP.
 */
public class HCPRepeatableFileInputStream extends InputStream
{
	private final FileInputStream m_oStream;

	/**
	 * Opening the file here makes a missing or unreadable file fail at construction, not on the
	 * first read.
	 */
	public HCPRepeatableFileInputStream(File oFile) throws FileNotFoundException
	{
		m_oStream = new FileInputStream(oFile);
	}

	@Override
	public int read() throws IOException
	{
		return m_oStream.read();
	}

	@Override
	public int read(byte[] abBuffer, int nOffset, int nLength) throws IOException
	{
		return m_oStream.read(abBuffer, nOffset, nLength);
	}

	@Override
	public int available() throws IOException
	{
		return m_oStream.available();
	}

	@Override
	public void close() throws IOException
	{
		m_oStream.close();
	}
}
