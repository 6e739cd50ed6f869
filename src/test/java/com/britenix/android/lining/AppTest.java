/*
 * Supplies the shared base for Robolectric tests of the app's screens, which run against the
 * ShopServer whose ShopData is held in one static field, so every test sees and changes the same
 * server state. The screens send requests from worker threads and post replies to the main looper,
 * so waitFor, waitForNext and waitForMessage poll while the test thread sleeps and run that looper
 * by hand. around and hold swap a server method's handler and return the previous one, which the
 * caller must pass back to ShopServer.on when done. The remaining helpers seed login prefs, open
 * the screen an intent names, and read views and dialogs.
 */
package com.britenix.android.lining;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import shopserver.ShopData;
import shopserver.ShopServer;

/**
 * The base of the app's tests: the shop server replacement runs on loopback, and the screens run
 * under Robolectric with their worker threads talking to it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** The data of the shop server replacement, which starts with the first test. */
	protected static final ShopData data = ShopServer.start().data;

	/** The phone has a memory card with room on it. */
	@Before
	public void mountCard() {
		// Runs before each test, so screens that write to external storage find a mounted card and
		// an existing root directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
	}

	/** Runs the main looper until the condition holds (the screens' requests run on worker threads). */
	protected static void waitFor(BooleanSupplier condition) {
		// A 20-second deadline, checked on each pass, makes a condition that never holds fail the
		// test with "timed out" rather than hang it.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Running the main looper delivers replies that worker threads have posted; the 20 ms
			// sleep gives those threads time to finish.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Rethrown unchecked because BooleanSupplier-based callers don't declare
				// InterruptedException.
				throw new RuntimeException(e);
			}
		}
		// One last run delivers anything posted in the same pass that made the condition true,
		// such as a view update queued after the reply.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers method through around, which gets the form and the plain answer; returns the plain answer to put back. */
	protected static Function<Map<String, String>, String> around(String method,
			BiFunction<Map<String, String>, Function<Map<String, String>, String>, String> around) {
		// A list serves as the holder because the lambda must reach the handler that on returns,
		// which only exists after on has been called; the lambda reads it only when a request
		// arrives.
		List<Function<Map<String, String>, String>> plain = new ArrayList<>();
		// Each request now reaches around with its form and the previous handler, so around can
		// delay, rewrite or pass on the plain answer.
		plain.add(ShopServer.start().on(method, form -> around.apply(form, plain.get(0))));
		return plain.get(0);
	}

	/** Holds each of the server's replies to method until reply gives leave; returns the answer to put back. */
	protected static Function<Map<String, String>, String> hold(String method, Semaphore reply) {
		return around(method, (form, plain) -> {
			// Blocks the server's thread for this request until the test releases a permit; each
			// permit lets exactly one reply through.
			reply.acquireUninterruptibly();
			return plain.apply(form);
		});
	}

	/** Waits, without running it, until a reply's message is on the main looper. */
	protected static void waitForMessage() throws InterruptedException {
		// Unlike waitFor, this neither runs the looper nor fails on timeout, so the reply stays
		// queued until the test chooses to run it, for example after stopping a screen.
		long end = System.currentTimeMillis() + 20000;
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
	}

	/** Waits until the activity starts another one, and returns that intent. */
	protected static Intent waitForNext(Activity activity) {
		// A one-element array lets the lambda hand back the intent; getNextStartedActivity removes
		// it from the shadow's queue, so each started activity is returned only once.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the screen that an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) {
		try {
			// The component's class name is resolved reflectively; the unchecked cast is only as
			// right as the caller's chosen T.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup takes the activity through create, start and resume, as the system would after
			// startActivity.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			// An unknown class fails the test rather than being passed on as a checked exception.
			throw new AssertionError(e);
		}
	}

	/** The app's preferences of that name. */
	protected static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Logs a member of the server in on the phone, as a successful login leaves the "user" prefs. */
	protected static void login(String name) {
		// The name must be a key of data.users, or the lookup yields null and this throws; commit
		// writes synchronously, so screens opened next already see the login.
		prefs("user").edit().putString("name", name).putString("uid", data.users.get(name).uid).commit();
	}

	/** The text of a TextView of the screen. */
	protected static String text(Activity screen, int id) {
		// Searches from the decor view, so any view in the window can be found by id.
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The text of a TextView under the view. */
	protected static String text(View parent, int id) {
		// Throws ClassCastException if the id belongs to a view that is not a TextView.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The latest alert dialog (a progress dialog is one too), or null. */
	protected static AlertDialog alert() {
		// This can still return a dialog that has already been dismissed, so callers check
		// isShowing where that matters.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps the dialog's OK button. */
	protected static void press(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper so whatever the click posted takes effect before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the dialog, which must be there. */
	protected static String message(AlertDialog dialog) {
		assertNotNull(dialog);
		// String.valueOf turns a missing message into "null", so a comparison fails instead of
		// throwing.
		return String.valueOf(shadowOf(dialog).getMessage());
	}
}
