/*
 * Checked exception with no extra state; its four constructors pass straight to Exception, so a
 * caller can give a message, a cause, both or neither.
 */
package tw.com.eltafen.lib.ezhttp.excetions;

/**
 * apiControler exception
 */
 
public class EmptyResponseException extends Exception
{

	private static final long serialVersionUID = 1L;

	public EmptyResponseException(){ super(); }

	public EmptyResponseException(String detailMessage, Throwable throwable) 
	{
		super(detailMessage, throwable);
	}

	public EmptyResponseException(String detailMessage) 
	{
		super(detailMessage);
	}

	public EmptyResponseException(Throwable throwable) 
	{
		super(throwable);
	}

}
