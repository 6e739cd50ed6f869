package sina;

/**
 * Stand-in for the Weibo sign-in and posting service, which can't be had (a plain stand-in, see
 * Weibo). The one place that holds the Weibo client and the tokens of the sign-in under way.
 */
public class OAuthConstant {

	private static OAuthConstant instance = null;

	private Weibo weibo = null;
	private RequestToken requestToken = null;
	private AccessToken accessToken = null;

	public static synchronized OAuthConstant getInstance() {
		if (instance == null) {
			instance = new OAuthConstant();
		}
		return instance;
	}

	public synchronized Weibo getWeibo() {
		if (weibo == null) {
			weibo = new Weibo();
		}
		return weibo;
	}

	public synchronized RequestToken getRequestToken() {
		return requestToken;
	}

	public synchronized void setRequestToken(RequestToken requestToken) {
		this.requestToken = requestToken;
	}

	public synchronized void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/** The access token, or null before one is set. */
	public synchronized String getToken() {
		return accessToken == null ? null : accessToken.token;
	}

	/** The access token's secret, or null before one is set. */
	public synchronized String getTokenSecret() {
		return accessToken == null ? null : accessToken.tokenSecret;
	}

	/** The id of the signed-in account, or 0 before an access token is set. */
	public synchronized long getUserid() {
		return accessToken == null ? 0 : accessToken.userId;
	}

	/** Forgets the client and both tokens (the user unbinds the account). */
	public synchronized void clear() {
		weibo = null;
		requestToken = null;
		accessToken = null;
	}
}
