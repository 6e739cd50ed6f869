package sina;

/**
 * Stand-in for the Weibo sign-in and posting service, which can't be had (a plain stand-in, see
 * Weibo). A Weibo account as Weibo.showUser returns it.
 */
public class User {

	private final String name;

	User(String name) {
		this.name = name;
	}

	/** The account's screen name. */
	public String getName() {
		return name;
	}
}
