package tw.com.eltafen.lib.ezhttp.excetions;

/**
 * apiControler exception
 */
public class ClientException extends ResponseException
{

	private static final long serialVersionUID = 1L;

	/**
	 * Unused: for 4xx status codes ResponseService builds
	 * cc.lansatro.echbuy.excetions.ClientException, the one the screens catch.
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
