package tw.com.eltafen.lib.ezhttp.excetions;

public class ServerException extends ResponseException
{
	private static final long serialVersionUID = 1L;

	/**
	 * ResponseService builds this for 5xx status codes, with the response body as the description.
	 */
	public ServerException(int statusCode) 
	{
		super(statusCode);
	}
	
	public ServerException(int statusCode, String error_description) 
	{
		super(statusCode,error_description);
	}
}
