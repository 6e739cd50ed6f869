package sina;

/**
 * Stand-in for the Weibo sign-in and posting service, which can't be had (a plain stand-in, see
 * Weibo). The access token that a request token is exchanged for: the token, its secret and the
 * id of the account that signed in. The app passes it on to OAuthConstant.
 */
public class AccessToken {

	final String token;
	final String tokenSecret;
	final long userId;

	AccessToken(String token, String tokenSecret, long userId) {
		this.token = token;
		this.tokenSecret = tokenSecret;
		this.userId = userId;
	}
}
