/*
 * ResponseException subtype for client failures; AbstractShoppingCatWebFragment.load uses its
 * status code directly as the handler key.
 */
package cc.lansatro.echbuy.excetions;

public class ClientException extends ResponseException{
	private static final long serialVersionUID = 1L;

	public ClientException(int statusCode) {
		super(statusCode);
	}

	public ClientException(int statusCode, String error_description) {
		super(statusCode, error_description);
	}
	
	
}
