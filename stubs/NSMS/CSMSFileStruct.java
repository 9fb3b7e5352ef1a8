// Stand-in for the SMS client's CSMSFileStruct (NSMS, the maker's library): names a file on an SMS (path, SMS label,
// open mode) and the part of it a CSMSRqstr call works on (offset, size).
package NSMS;

public class CSMSFileStruct
{
	public String m_sFileName;
	public String m_sVolName;
	public int m_nOpenMode;
	public int m_nOffset;
	public int m_nSize;

	public void SetFileAttributes(String FileName, String VolName, int OpenMode)
	{
		m_sFileName = FileName;
		m_sVolName = VolName;
		m_nOpenMode = OpenMode;
	}

	public void SetAllAttributes(String FileName, String VolName, int OpenMode, int Offset, int Size)
	{
		SetFileAttributes(FileName, VolName, OpenMode);
		m_nOffset = Offset;
		m_nSize = Size;
	}
}
