/*
 * Checked exception carrying an HTTP status code and the response body text, read back through the
 * getters; the one-argument constructor leaves the description empty.
 */
package tw.com.eltafen.lib.ezhttp.excetions;

public class ResponseException extends Exception
{
	private int statusCode = 0;
	private String error_description = "";
	private static final long serialVersionUID = 1L;

	public ResponseException(int statusCode) 
	{
		super();
		this.statusCode = statusCode;
	}
	
	public ResponseException(int statusCode,String error_description) 
	{
		super();
		this.statusCode = statusCode;
		this.error_description = error_description;
	}
	
	public int getStatusCode() 
	{
		return statusCode;
	}
	
	public String getError_description() 
	{
		return error_description;
	}
}
