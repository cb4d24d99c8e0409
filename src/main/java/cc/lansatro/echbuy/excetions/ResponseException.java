/*
 * Checked exception that carries a status code and a description. The description stays an empty
 * string, not null, when the one-argument constructor is used. Callers read the code with
 * getStatusCode to choose how to react.
 */
package cc.lansatro.echbuy.excetions;

public class ResponseException extends Exception{
	private static final long serialVersionUID = 1L;
	private int statusCode;
	private String error_description = "";

	public ResponseException(int statusCode) {
		super();
		this.statusCode = statusCode;
	}

	public ResponseException(int statusCode, String error_description) {
		super();
		this.statusCode = statusCode;
		this.error_description = error_description;
	}
	
	public int getStatusCode() {
		return statusCode;
	}

	public String getError_description() {
		return error_description;
	}

	
}
