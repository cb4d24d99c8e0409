package tw.com.eltafen.lib.ezhttp.excetions;

public class ServerException extends ResponseException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Unused: for 5xx status codes ResponseService builds
	 * cc.lansatro.echbuy.excetions.ServerException, the one the screens catch.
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
