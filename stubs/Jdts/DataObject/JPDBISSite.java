// Stand-in for the JTS client's JPDBISSite record (Jdts, the maker's library): one site of a volume.
package Jdts.DataObject;

public class JPDBISSite
{
	public short m_nId;
	public String m_strName;
	public String m_strPath;
	public int m_nPortId;
}
