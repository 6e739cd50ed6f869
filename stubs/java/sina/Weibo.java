package sina;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Weibo sign-in and posting service, which can't be had. A plain stand-in with
 * no network: it hands out random tokens, names the account after its id, and keeps the
 * statuses posted in memory (statuses), so that the sign-in and share screens run through
 * their own code.
 */
public class Weibo {

	static final SecureRandom random = new SecureRandom();

	/** Every status posted while the process runs, oldest first. */
	public static final List<Status> statuses = Collections.synchronizedList(new ArrayList<Status>());

	private String token = null;
	private String tokenSecret = null;

	/** A posted status: its text, the image it links, and the access token it was posted with. */
	public static class Status {
		public final String text;
		public final String imageUrl;
		public final String token;

		Status(String text, String imageUrl, String token) {
			this.text = text;
			this.imageUrl = imageUrl;
			this.token = token;
		}
	}

	static String randomToken() {
		return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
	}

	/** Starts a sign-in that will come back to callbackUrl. */
	public RequestToken getOAuthRequestToken(String callbackUrl) throws WeiboException {
		return new RequestToken(randomToken(), randomToken(), callbackUrl);
	}

	/** The account with the given id. */
	public User showUser(String id) throws WeiboException {
		try {
			// Any positive numeric id gives an account named after it; the real service looks the
			// id up and fails for accounts it doesn't have.
			if (Long.parseLong(id) > 0) {
				return new User("微博用户" + id);
			}
		} catch (NumberFormatException e) {
		}
		throw new WeiboException("no such user: " + id);
	}

	/** Sets the access token and secret that the posts below are made with. */
	public void setToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	/** Posts a status with the image at imageUrl; it needs the access token set first. */
	public Status updateStatus(String text, String imageUrl) throws WeiboException {
		if (token == null || token.length() == 0 || tokenSecret == null || tokenSecret.length() == 0) {
			throw new WeiboException("not authorized");
		}
		Status status = new Status(text, imageUrl, token);
		statuses.add(status);
		return status;
	}
}
