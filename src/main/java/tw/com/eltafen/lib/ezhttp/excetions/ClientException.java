package tw.com.eltafen.lib.ezhttp.excetions;

/**
 * apiControler exception
 */
public class ClientException extends ResponseException
{

	private static final long serialVersionUID = 1L;

	/**
	 * ResponseService builds this for 4xx status codes, with the response body as the description.
	 */
	public ClientException(int statusCode) 
	{
		super(statusCode);
	}
	
	public ClientException(int statusCode,String error_description) 
	{
		super(statusCode,error_description);
	}
}
