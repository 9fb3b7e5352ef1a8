// Stand-in for the imaging library's NGIMException (com.newgen.niplj, the maker's library): an imaging error code
// and message.
package com.newgen.niplj.generic;

public class NGIMException extends Exception
{
	private int m_nErrorCode;

	public NGIMException(int ErrorCode, String Message, Throwable Cause)
	{
		super(Message, Cause);
		m_nErrorCode = ErrorCode;
	}

	public int getErrorCode()
	{
		return m_nErrorCode;
	}
}
