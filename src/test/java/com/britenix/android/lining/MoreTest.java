/*
 * Exercises the screens reached from More (help, about, Weibo binding and sharing, the lucky draw
 * and push polling) against ShopServer and the sina.Weibo class, whose statuses list records each
 * post. Helpers keep the asynchronous steps in order: loaded() waits until a screen's worker
 * thread has put a page into its WebView, signIn() replays the start of that page so the OAuth
 * screen finishes its exchange, and alertMessage() reads the newest result dialog. State written
 * by the app is read back through prefs("weibo") for the token and user name and prefs("user") for
 * the member and the push id. A test that swaps a server answer restores the earlier handler in
 * finally.
 */
package com.britenix.android.lining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import shopserver.ShopData;
import shopserver.ShopServer;

import sina.Weibo;

/** More: help, about, Weibo binding and sharing, the lucky draw and push messages. */
public class MoreTest extends AppTest {

	/** The message of the latest alert dialog that is not a progress dialog, or null. */
	private static String alertMessage() {
		AlertDialog d = alert();
		// Progress dialogs are skipped, so a spinner shown while a request runs is not taken for
		// the result; a dialog that is no longer showing also counts as none.
		return d == null || d instanceof ProgressDialog || !d.isShowing() ? null : message(d);
	}

	/** The WebView of a screen once its worker thread has loaded a page into it, and its client. */
	private static ShadowWebView loaded(WebView view) {
		ShadowWebView web = shadowOf(view);
		// The client is awaited too, since callers need it to replay the page's events.
		waitFor(() -> web.getLastLoadedUrl() != null && web.getWebViewClient() != null);
		return web;
	}

	/**
	 * The sign-in page loads: the service redirects to the callback, which the WebView starts; the
	 * screen closes once its worker thread has exchanged the token.
	 */
	private static void signIn(SinaOAuthActivity oauth) {
		WebView view = oauth.findViewById(R.id.authorizationView);
		ShadowWebView web = loaded(view);
		// The shadow WebView fires no page events on its own, so the start of the loaded URL is
		// handed to the client by hand, which is where the screen picks up the callback.
		web.getWebViewClient().onPageStarted(view, web.getLastLoadedUrl(), null);
		// The token exchange runs on a worker thread, and the screen finishing marks its end.
		waitFor(oauth::isFinishing);
	}

	@Test
	public void helpPageComesFromServerAndItsTelLinkDials() throws Exception {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		WebView view = help.findViewById(R.id.view);
		ShadowWebView web = loaded(view);
		// The help page's address is the server's base plus HELP_PATH.
		assertEquals(ShopServer.start().base + ShopServer.HELP_PATH, web.getLastLoadedUrl());

		String page;
		// The page is fetched here over HTTP, since the shadow WebView does not fetch it, and the
		// first tel: link in it is then offered to the client.
		try (InputStream in = new URL(web.getLastLoadedUrl()).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher tel = Pattern.compile("href=\"(tel:[^\"]+)\"").matcher(page);
		assertTrue(page, tel.find());
		// True means the client took the URL itself (here by starting a dial intent) instead of
		// letting the WebView navigate.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, tel.group(1)));
		Intent dial = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The number dialled comes from R.string.tel, whatever the link's own number is.
		assertEquals("tel:" + help.getString(R.string.tel), dial.getDataString());
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		String versionName = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		assertTrue(((TextView) about.findViewById(R.id.version)).getText().toString().contains(versionName));
	}

	@Test
	public void weiboBindsThroughOAuthAndUnbinds() {
		ActivityController<WeiBoActivity> screen = Robolectric.buildActivity(WeiBoActivity.class).setup();
		WeiBoActivity weibo = screen.get();
		TextView button = weibo.findViewById(R.id.sinaweb);
		button.performClick();
		SinaOAuthActivity oauth = open(shadowOf(weibo).getNextStartedActivity());
		signIn(oauth);
		// The sign-in ends with result code 5002 and a non-empty sina_username stored in the weibo
		// preferences.
		assertEquals(5002, shadowOf(oauth).getResultCode());
		assertTrue(oauth.isFinishing());
		assertTrue(prefs("weibo").getString("sina_username", "").length() > 0);

		// Pausing and resuming makes the screen read the binding again, which is when the button's
		// label changes.
		screen.pause().resume();
		assertEquals("取消绑定", button.getText().toString());
		button.performClick();
		// Confirming the dialog starts the unbind; the default "x" makes the wait pass only once
		// the key holds an empty string, not when it is missing.
		press(alert());
		waitFor(() -> "".equals(prefs("weibo").getString("sina_username", "x")));
		assertEquals("", prefs("weibo").getString("sina_accesstoken", "x"));
		assertEquals("微博绑定", button.getText().toString());
	}

	/** Unbound, sharing binds first and then posts the product's text and image. */
	@Test
	public void shareBindsFirstThenPosts() {
		// The extras give the release screen the product code, the post's text, a link, the
		// calling screen and the picture to attach.
		Intent share = new Intent(RuntimeEnvironment.getApplication(), SinaReleaseActivity.class)
				.putExtra("data", "P1001").putExtra("productName", "我觉得这个“男子速干运动T恤”挺赞的")
				.putExtra("vanclWapUrl", "m.shop.example").putExtra("fromModel", "nomore")
				.putExtra("imageUrl", data.img("P1001-01-1"));
		// With no token saved, the release screen starts the sign-in as soon as it opens.
		SinaReleaseActivity unbound = open(share);
		SinaOAuthActivity oauth = open(shadowOf(unbound).getNextStartedActivity());
		signIn(oauth);

		// After a successful sign-in, the OAuth screen starts the release screen again with what
		// the post needs.
		SinaReleaseActivity release = open(shadowOf(oauth).getNextStartedActivity());
		// The count before the post is taken so that the new status can be found by index even
		// when earlier tests have already posted.
		int posted = Weibo.statuses.size();
		release.findViewById(R.id.textSend).performClick();
		waitFor(() -> Weibo.statuses.size() > posted);
		Weibo.Status status = Weibo.statuses.get(posted);
		// The status text must begin with productName and end with the product code, and it must
		// carry the picture URL and the token just saved.
		assertTrue(status.text, status.text.startsWith("我觉得这个“男子速干运动T恤”挺赞的") && status.text.endsWith("P1001"));
		assertEquals(share.getStringExtra("imageUrl"), status.imageUrl);
		assertEquals(prefs("weibo").getString("sina_accesstoken", ""), status.token);
		waitFor(release::isFinishing);
	}

	/** The suit screen opens the sign-in without extras when unbound: it binds and goes back. */
	@Test
	public void oauthWithoutExtrasBindsAndReturns() {
		// Built with no intent at all, the sign-in still binds and closes itself.
		SinaOAuthActivity oauth = Robolectric.buildActivity(SinaOAuthActivity.class).setup().get();
		signIn(oauth);
		assertTrue(oauth.isFinishing());
		assertTrue(prefs("weibo").getString("sina_username", "").length() > 0);
	}

	/** A member draws once a day: the rules show, the draw's result shows, a second draw is refused. */
	@Test
	public void memberDrawsOnceADay() {
		login("test");
		LuckyDrawActivity lucky = Robolectric.buildActivity(LuckyDrawActivity.class).setup().get();
		TextView rules = lucky.findViewById(R.id.rewardRules);
		waitFor(() -> rules.getText().length() > 0);
		// The rules text comes from the server's rule "l" unchanged, and the draw panel is shown
		// for a member.
		assertEquals(data.rules.get("l").text, rules.getText().toString());
		assertEquals(View.VISIBLE, lucky.findViewById(R.id.lucky_rlt).getVisibility());

		lucky.findViewById(R.id.reward_btn).performClick();
		waitFor(() -> alertMessage() != null);
		String result = alertMessage();
		// A result is known if it starts with the loss prefix or names a prize exactly; prizes
		// with empty names are skipped, so that the bare win prefix alone cannot match.
		boolean known = result.startsWith("很遗憾");
		for (ShopData.Prize p : data.prizes) {
			known |= !p.name.isEmpty() && result.equals("恭喜您抽中：" + p.name);
		}
		assertTrue(result, known);

		// A second screen for the same member; the wait looks for a message different from the
		// first, since alert() can still return the earlier dialog.
		LuckyDrawActivity again = Robolectric.buildActivity(LuckyDrawActivity.class).setup().get();
		again.findViewById(R.id.reward_btn).performClick();
		waitFor(() -> alertMessage() != null && !alertMessage().equals(result));
		assertTrue(alertMessage(), alertMessage().contains("已经抽过"));
	}

	/** A guest logs in on the draw screen: the member is saved and the draw runs for them. */
	@Test
	public void guestLogsInOnTheDrawScreenAndDraws() {
		LuckyDrawActivity lucky = Robolectric.buildActivity(LuckyDrawActivity.class).setup().get();
		((TextView) lucky.findViewById(R.id.userEmail)).setText("test@example.com");
		((TextView) lucky.findViewById(R.id.userPassword)).setText("123456");
		// Focus rests on the password field as if it had just been typed in; the later test covers
		// the case with no focus.
		shadowOf(lucky).setCurrentFocus(lucky.findViewById(R.id.userPassword));
		lucky.findViewById(R.id.reward_login_btn).performClick();
		// The login is done when the member's name has been saved and the draw has produced its
		// message.
		waitFor(() -> "test".equals(prefs("user").getString("name", "")) && alertMessage() != null);
	}

	/** The start schedules the poll; a poll shows the next message as a notification that opens the app. */
	@Test
	public void pushPollShowsNotificationThatOpensTheApp() throws Exception {
		Robolectric.buildActivity(LiNingActivity.class).setup();
		Context app = RuntimeEnvironment.getApplication();
		// Starting the app schedules an alarm; sending its PendingIntent directly runs one poll
		// without waiting for the alarm time.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(manager).size() > 0);

		ShopData.Push first = data.pushes.get(0);
		Notification n = shadowOf(manager).getNotification(0);
		// The notification shows the first push's content, opens LiNingActivity, and the push's
		// msgid is saved as mesid.
		assertEquals(first.content, shadowOf(n).getContentText().toString());
		assertEquals(LiNingActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(String.valueOf(first.msgid), prefs("user").getString("mesid", ""));
	}

	/** A draw whose request fails offers a retry; the screen stays. */
	@Test
	public void failedDrawOffersARetry() {
		login(newMember());
		ShopServer server = ShopServer.start();
		// on() returns the handler it replaces, which finally puts back; an empty reply makes the
		// draw request fail.
		Function<Map<String, String>, String> answer = server.on("getluckydrawinfo", form -> "");
		try {
			LuckyDrawActivity lucky = Robolectric.buildActivity(LuckyDrawActivity.class).setup().get();
			TextView rules = lucky.findViewById(R.id.rewardRules);
			waitFor(() -> rules.getText().length() > 0);
			lucky.findViewById(R.id.reward_btn).performClick();
			waitFor(() -> alertMessage() != null);
			// The failure shows the errorContent string in place of a result, and the screen stays
			// open.
			assertEquals(lucky.getString(R.string.errorContent), alertMessage());
		} finally {
			server.on("getluckydrawinfo", answer);
		}
	}

	/** A guest logs in on the draw screen with no field focused. */
	@Test
	public void guestLogsInOnTheDrawScreenWithNoFieldFocused() {
		String name = newMember();
		LuckyDrawActivity lucky = Robolectric.buildActivity(LuckyDrawActivity.class).setup().get();
		((TextView) lucky.findViewById(R.id.userEmail)).setText(name);
		((TextView) lucky.findViewById(R.id.userPassword)).setText("123456");
		lucky.findViewById(R.id.reward_login_btn).performClick();
		waitFor(() -> name.equals(prefs("user").getString("name", "")));
	}

	/** A new member of the server, who has not drawn yet; returns the name. */
	private static String newMember() {
		// nextId() yields a new number each call, so the name is fresh and the member has never
		// drawn; the user's id is a second, separate nextId() value.
		String name = "m" + data.nextId();
		data.users.put(name, new ShopData.User(name, "123456", name + "@example.com", data.nextId()));
		return name;
	}
}
