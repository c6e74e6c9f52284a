/*
 * Exception for client failures that can carry an HTTP-style status code alongside a message or
 * cause.
 */
package pkg;

public class TwClientException extends Exception {

	private static final long serialVersionUID = 1119880600208225498L;
	/**
	 * -1 means no status code was given; only the two constructors that take statusCode change it.
	 */
	private int statusCode = -1;

	public TwClientException(Exception ex) {
		super(ex);
	}

	public TwClientException(String msg) {
		super(msg);
	}

	public TwClientException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}

	public TwClientException(String msg, Exception cause) {
		super(msg, cause);
	}

	public TwClientException(String msg, Exception cause, int statusCode) {
		super(msg, cause);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

}
