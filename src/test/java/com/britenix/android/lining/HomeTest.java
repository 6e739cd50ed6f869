/*
 * Checks the home screen against the shop server's data: `data` from AppTest supplies the expected
 * topics, promotions, products and news, and every test gets its screen from home(), which starts
 * the activity and waits until the topic list has children. Gestures go through tap(), which sends
 * a down/up pair to the gesture layer and then drains the main looper, so an activity started by
 * the tap can be read right away from the Robolectric shadow. A test that follows a topic takes
 * that started intent and passes it to open() to build the next screen.
 */
package com.britenix.android.lining;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.britenix.android.lining.handler.ProductListHandler.Product;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowView;

import shopserver.ShopData;

/** The home screen: the server's topics, scrolling them, opening one, the cached copy, leaving. */
public class HomeTest extends AppTest {

	/**
	 * The same list the server serves, so index i here is expected to be the topic the screen lays
	 * out at position i.
	 */
	private final List<ShopData.Topic> topics = data.topics;

	/** The topics' titles in the server's order, the promotions in the ticker, the topics' pictures. */
	@Test
	public void showsTheServersTopicsAndPictures() {
		IndexActivity home = home();
		ViewGroup list = home.findViewById(R.id.topic_list_wrapper);
		for (int i = 0; i < topics.size(); i++) {
			// Child i of the wrapper must carry topic i's title, so a change of order on either
			// side fails here.
			assertEquals(topics.get(i).title, text(list.getChildAt(i), R.id.topic_title));
		}
		// Only the first field of the first promotion is checked, and only as a substring of the
		// ticker's text.
		assertTrue(text(home, R.id.topic_sub_txt).contains(data.acts.get(0)[0]));
		ViewGroup pics = home.findViewById(R.id.pic_wrapper);
		// The picture loads asynchronously, so its background stays null until the load has
		// finished; waitFor polls until then.
		waitFor(() -> pics.getChildAt(0).findViewById(R.id.topic_item_pic).getBackground() != null);
	}

	/** Taps below the pictures move on to the next topic; a tap on the pictures opens the current one. */
	@Test
	public void aTapOpensTheCurrentTopic() {
		IndexActivity home = home();
		List<Intent> opened = new ArrayList<>();
		// Each round taps the pictures (y 100) to open the current topic and records the intent,
		// then taps below them (y 330) to move on, so opened.get(i) is the intent for topic i.
		for (int i = 0; i < topics.size(); i++) {
			tap(home, 100);
			opened.add(shadowOf(home).getNextStartedActivity());
			tap(home, 330);
		}
		ShopData.Topic first = topics.get(0);
		ClothesListForGridViewActivity grid = open(opened.get(0));
		GridView cells = grid.findViewById(R.id.grid);
		// The topic's ref is a comma-separated list of product codes, so a ref of "P1001,P1002"
		// gives two cells, and cell 0 must show P1001's name.
		assertEquals(first.ref.split(",").length, cells.getAdapter().getCount());
		assertEquals(data.products.get(first.ref.split(",")[0]).name,
				text(cells.getAdapter().getView(0, null, cells), R.id.title));
		// Each at() lookup requires at least one topic of that type in the data; otherwise at()
		// indexes past the end and List.get throws.
		assertEquals("group", opened.get(at("group")).getStringExtra("type"));
		Intent sale = opened.get(at("seckill"));
		assertEquals(SecKillActivity.class.getName(), sale.getComponent().getClassName());
		assertEquals(topics.get(at("seckill")).ref, sale.getStringExtra("killid"));
		assertEquals(topics.get(at("productlist")).ref, opened.get(at("productlist")).getStringExtra("cateid"));
		NewsActivity news = open(opened.get(at("news")));
		assertTrue(text(news, R.id.title)
				.startsWith(data.news.get(topics.get(at("news")).ref).title));
		assertEquals(LuckyDrawActivity.class.getName(), opened.get(at("luck")).getComponent().getClassName());
	}

	/** The product-list topic opens its category's list (type "categorie"), which shows that category's products. */
	@Test
	public void productListTopicShowsTheCategorysProducts() {
		IndexActivity home = home();
		// The taps below the pictures advance to the product-list topic; the tap at 100 then opens
		// it.
		for (int i = 0; i < at("productlist"); i++) {
			tap(home, 330);
		}
		tap(home, 100);
		ClothesListForListViewActivity list = open(shadowOf(home).getNextStartedActivity());
		ListView rows = list.findViewById(R.id.cloList);
		List<String> expected = new ArrayList<>();
		for (ShopData.Product p : data.inCategory(topics.get(at("productlist")).ref)) {
			expected.add(p.code);
		}
		// The rows arrive from a background load, so the wait ends only when the adapter exists
		// and holds exactly one row per product of the category.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == expected.size());
		for (int i = 0; i < expected.size(); i++) {
			// Only membership is checked, so the rows may come in any order.
			assertTrue(expected.contains(((Product) rows.getAdapter().getItem(i)).productCode));
		}
	}

	/** The place of the first topic of a type. */
	private int at(String type) {
		// A linear scan from the first topic, returning the index of the first match.
		int i = 0;
		while (!topics.get(i).type.equals(type)) {
			i++;
		}
		return i;
	}

	/** A later start shows the copy cached on the card, so it shows the topics even offline. */
	@Test
	public void aLaterStartShowsTheCachedCopy() {
		// The first start loads the topics from the server and leaves the copy the second start
		// must read.
		home();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the app sees no connection, so the next home() can only fill
		// its list from the cached copy.
		shadowOf(cm).setActiveNetworkInfo(null);
		ViewGroup list = home().findViewById(R.id.topic_list_wrapper);
		assertEquals(topics.get(0).title, text(list.getChildAt(0), R.id.topic_title));
	}

	/** Back asks first; OK closes the home screen. */
	@Test
	public void backAsksBeforeLeaving() {
		IndexActivity home = home();
		// The key goes straight to onKeyDown; the first Back only raises the question, so the
		// screen is not finishing yet.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(home.isFinishing());
		press(alert());
		assertTrue(home.isFinishing());
	}

	/** Starts the home screen and waits until it shows the topics. */
	static IndexActivity home() {
		// setup() takes the activity through create, start and resume.
		IndexActivity home = start().get();
		ViewGroup list = home.findViewById(R.id.topic_list_wrapper);
		waitFor(() -> list.getChildCount() > 0);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50)); // one frame: the topics are laid out
		return home;
	}

	/**
	 * Starts the home screen. Its ticker's animation (10 s, repeated 100000000 times) runs as the
	 * view draws it, not stepped by Robolectric, which would else keep the looper busy for ever.
	 */
	static ActivityController<IndexActivity> start() {
		ShadowView.setUseRealViewAnimations(true);
		return Robolectric.buildActivity(IndexActivity.class).setup();
	}

	/** A tap at height y on the layer that takes the home screen's gestures. */
	static void tap(IndexActivity home, float y) {
		View layer = home.findViewById(R.id.UserScroll);
		// Both events share the down time t and the same point, 50 ms apart, so the layer gets a
		// press and release with no movement.
		long t = SystemClock.uptimeMillis();
		layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, y, 0));
		// Draining the looper runs whatever the gesture posted, such as starting an activity or
		// moving to the next topic, before the caller reads the result.
		shadowOf(getMainLooper()).idle();
	}

	/** Keys other than Back are left to the system (a volume key changes the volume). */
	@Test
	public void otherKeysAreLeftToTheSystem() {
		IndexActivity home = home();
		// A false return means the activity did not consume the key, which leaves it to the
		// default handling.
		assertFalse(home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}
}
