package sina;

/**
 * Stand-in for the Weibo sign-in and posting service, which can't be had (a plain stand-in, see
 * Weibo). The error the service reports when a call fails.
 */
public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
