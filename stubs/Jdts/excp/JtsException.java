// Stand-in for the JTS client's JtsException (Jdts, the maker's library): a transaction server error code and message.
package Jdts.excp;

public class JtsException extends Exception
{
	public String errorMsg;
	private int errorCode;

	public JtsException(int errorCode, String errorMsg)
	{
		super(errorMsg);
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
