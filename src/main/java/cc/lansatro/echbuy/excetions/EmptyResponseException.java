/*
 * Checked exception for a response with no data; the web fragment's load turns it into the
 * empty-data state, which shows a no-product message.
 */
package cc.lansatro.echbuy.excetions;

public class EmptyResponseException extends Exception{

	private static final long serialVersionUID = 1L;

	public EmptyResponseException() {
		super();
	}

	public EmptyResponseException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public EmptyResponseException(String detailMessage) {
		super(detailMessage);
	}

	public EmptyResponseException(Throwable throwable) {
		super(throwable);
	}
	
}
