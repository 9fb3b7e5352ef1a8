// Stand-in for the JTS client's JPDBISDoc record (Jdts, the maker's library): one document of a volume block.
package Jdts.DataObject;

public class JPDBISDoc
{
	public int m_nDocIndex;
	public int m_nVolBlockOffset;
	public int m_nDocSize;
	public char m_cFileType;
	public String m_strFileExt;
}
