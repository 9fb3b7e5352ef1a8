package ISPack.hcp;

/**
 * An HCP request failure (unchecked). Carries the HTTP status of the answer, or 0 when the failure
 * happened before any answer (no file, no connection, bad URI...).
 */
public class HCPException extends RuntimeException
{
	private final int m_nStatusCode;

	public HCPException(String strMessage, Throwable oCause)
	{
		super(strMessage, oCause);
		m_nStatusCode = 0;
	}

	public HCPException(String strMessage, int nStatusCode)
	{
		super(strMessage);
		m_nStatusCode = nStatusCode;
	}

	public int getStatusCode()
	{
		return m_nStatusCode;
	}
}
