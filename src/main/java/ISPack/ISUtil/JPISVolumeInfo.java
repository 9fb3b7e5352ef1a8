package ISPack.ISUtil;

/**
 * One volume of a cabinet, as JPISGetVolumesList lists it: id, name, home site, volume block size (MB), replicate
 * type and default volume path.
 */
public class JPISVolumeInfo
{
	public short m_sVolumeId;
	public String m_strVolumeName;
	public short m_sHomeSite;
	public short m_sVolBlockSize;
	public char m_cReplicateType;
	public String m_strDefVolumePath;
}
