/*
 * ResponseException subtype for server failures; load maps every instance to DEF_SERVER_ERROR and
 * ignores its status code.
 */
package cc.lansatro.echbuy.excetions;

public class ServerException extends ResponseException {
	private static final long serialVersionUID = 1L;

	public ServerException(int statusCode) {
		super(statusCode);
	}

	public ServerException(int statusCode, String error_description) {
		super(statusCode, error_description);
	}
	
}
