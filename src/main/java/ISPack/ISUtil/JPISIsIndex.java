package ISPack.ISUtil;

/**
 * Data structure to use with jdts apis 
 * 
 */
public class JPISIsIndex {
	
	public JPISIsIndex(){
		m_sVolumeId = -1;
		m_nDocIndex = -1;
		m_nPageNumber = 1;
		m_nDocSize = -1;
	}

	/** 
	 * Volume ID.
	 */
	public short m_sVolumeId;	
	
	/** 
	 * Document Index.
	 */
	public int m_nDocIndex;
	
	/** 
	 * Page Number.
	 */
	public int m_nPageNumber;
	
	/** 
	 * Document Size.
	 */
	public int m_nDocSize;
}
