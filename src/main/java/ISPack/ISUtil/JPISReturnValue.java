package ISPack.ISUtil;

/**
 * Outcome of the last Image Server call: the log level, error code, place and message.
 */
public class JPISReturnValue
{
	public int m_nErrorLevel;
	public int m_nErrorCode;
	public String m_strPlace;
	public String m_strErrorMsg;

	public JPISReturnValue()
	{
		this(0, 0, "", "");
	}

	public JPISReturnValue(int nErrorLevel, int nErrorCode, String strPlace, String strErrorMsg)
	{
		m_nErrorLevel = nErrorLevel;
		m_nErrorCode = nErrorCode;
		m_strPlace = strPlace;
		m_strErrorMsg = strErrorMsg;
	}
}
