package ISPack.ISUtil;

/**
 * Recovery record of a volume block, written in the block's header.
 */
public class JPISRecoverVolBlock
{
	public short m_sHomeSite;
	public String m_strDefVolumePath;
	public String m_strVolumeName;
	public short m_sVolBlockSize;
	public char m_cReplicateType;
	public String m_strVolBlockPath;
}
