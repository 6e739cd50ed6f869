package sina;

/**
 * Stand-in for the Weibo sign-in and posting service, which can't be had (a plain stand-in, see
 * Weibo). An OAuth request token. There is no sign-in page: the authentication URL is the
 * callback URL itself, carrying the token and its verifier, as the service redirects to it once
 * the user has signed in.
 */
public class RequestToken {

	private final String token;
	private final String verifier;
	private final String callbackUrl;

	RequestToken(String token, String verifier, String callbackUrl) {
		this.token = token;
		this.verifier = verifier;
		this.callbackUrl = callbackUrl;
	}

	/** The page that signs the user in; here, the callback with oauth_token and oauth_verifier. */
	public String getAuthenticationURL() {
		return callbackUrl + "?oauth_token=" + token + "&oauth_verifier=" + verifier;
	}

	/**
	 * Exchanges this token for an access token of a new account. The verifier must be the one
	 * that the authentication URL carried.
	 */
	public AccessToken getAccessToken(String oauthVerifier) throws WeiboException {
		// The verifier is compared here, locally; the real service checks it on its server during
		// the exchange.
		if (!verifier.equals(oauthVerifier)) {
			throw new WeiboException("invalid oauth_verifier");
		}
		return new AccessToken(Weibo.randomToken(), Weibo.randomToken(),
				1 + Weibo.random.nextInt(Integer.MAX_VALUE - 1));
	}
}
