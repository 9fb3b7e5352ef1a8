package ISPack.ISUtil;

/**
 * Image Server error: the error code and its message.
 */
public class JPISException extends Exception
{
	public int m_nError;
	public String m_strMsg;

	public JPISException()
	{
		// Code 0 with an empty message.
		this(0, "");
	}

	public JPISException(int nError, String strMsg)
	{
		super(strMsg);
		m_nError = nError;
		// Holds the same text as getMessage().
		m_strMsg = strMsg;
	}
}
