/*
 * Opens the product screens with intents and checks what they show against the server's data, and
 * what they write: cart rows read straight from the shopcar table through ShopCarDbHelper, the
 * cart count in prefs("user"), and favourites held by `data`. The helpers detail() and suit() open
 * a screen and wait until its background load has filled it, and tap() waits until a grid cell is
 * laid out before clicking, because the colour and size grids are filled asynchronously as well.
 * Tests that change the shared ShopData or a server answer undo the change in finally, and
 * noFavourites() empties the favourites of "test" before every test, so each test starts from the
 * same data.
 */
package com.britenix.android.lining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.britenix.android.lining.others.ShopCarDbHelper;

import dalvik.system.VMRuntime;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVMRuntime;

import shopserver.ShopData;
import shopserver.ShopServer;

/**
 * The product pages against the shop server replacement: the detail with its colours and sizes,
 * the big pictures, the cart, the suit and the favourites.
 */
public class ProductTest extends AppTest {

	@Before
	public void noFavourites() {
		// Favourites live in the shared data and so outlive a test; without this step a test that
		// adds one would change what the next one sees.
		data.favourites("test").clear();
	}

	@Test
	public void detailShowsProductColoursSizesAndDescription() {
		ProductDetailActivity pd = detail("P1001");
		assertEquals("男子速干运动T恤", text(pd, R.id.cloName));
		assertEquals("￥199.00", text(pd, R.id.cloPrice));
		assertEquals("￥129.00", text(pd, R.id.cloVIPPrice));
		// The percentage follows from the two prices: (199 − 129) / 199 = 0.3518, shown as 35.18%.
		assertEquals("35.18%", text(pd, R.id.zhekouValue));

		// Choosing colour 1 changes the shown code from P1001-01 to P1001-02 together with the
		// colour name.
		colour(pd, 1);
		assertEquals("P1001-02", text(pd, R.id.cloNum));
		assertEquals("宝蓝", text(pd, R.id.choosedColor));
		tap(pd, R.id.sizeChoose, 1);
		assertEquals("M", text(pd, R.id.choosedSize));
		// The remaining count follows the chosen colour and size, here colour 1 in size M.
		assertEquals("12", text(pd, R.id.remainingNumber));

		pd.findViewById(R.id.productDescription).performClick();
		// The description opens on a screen of its own, while the size details appear as a dialog
		// and the call button starts a tel: intent.
		Intent description = shadowOf(pd).getNextStartedActivity();
		assertEquals("速干面料，吸湿排汗，适合跑步与训练。", text(open(description), R.id.productDescribtion));
		pd.findViewById(R.id.showSizeDetail).performClick();
		assertEquals("尺码详情", shadowOf(alert()).getTitle());
		pd.findViewById(R.id.call).performClick();
		assertEquals("tel:" + pd.getString(R.string.tel), shadowOf(pd).getNextStartedActivity().getDataString());
	}

	@Test
	public void bigPicturesGoOneByOne() {
		ProductDetailActivity pd = detail("P1001");
		AdapterView<?> gallery = (AdapterView<?>) pd.findViewById(R.id.mygallery);
		// Clicking gallery position 1 opens the big pictures at the second picture, shown as "2"
		// of "3".
		gallery.performItemClick(null, 1, 1);
		BigPicureDisplayActivity big = open(shadowOf(pd).getNextStartedActivity());
		waitFor(() -> text(big, R.id.num).equals("2"));
		assertEquals("3", text(big, R.id.total));
		big.findViewById(R.id.next).performClick();
		assertEquals("3", text(big, R.id.num));
		// Next is hidden on the last picture; two taps on previous go from 3 back to 1, where
		// previous is hidden.
		assertEquals(View.GONE, big.findViewById(R.id.next).getVisibility());
		big.findViewById(R.id.pre).performClick();
		big.findViewById(R.id.pre).performClick();
		assertEquals("1", text(big, R.id.num));
		assertEquals(View.GONE, big.findViewById(R.id.pre).getVisibility());
	}

	@Test
	public void addToCartFromDetail() {
		ProductDetailActivity pd = detail("P1001");
		colour(pd, 0);
		tap(pd, R.id.sizeChoose, 1);
		((EditText) pd.findViewById(R.id.number)).setText("2");
		pd.findViewById(R.id.addShopCar).performClick();
		// One row per code and size: colour P1001-01 in size M, its sku P1001-01-M, and a count of
		// 2, which is also added to shopcartnum.
		assertEquals(List.of("P1001-01|M|P1001-01-M|2"), cart());
		assertEquals(2, prefs("user").getInt("shopcartnum", 0));
		assertEquals("23", text(pd, R.id.remainingNumber));
		// The cart badge on the detail becomes visible once the cart holds items.
		assertEquals(View.VISIBLE, pd.findViewById(R.id.shopcar_num).getVisibility());
	}

	@Test
	public void suitGoesIntoCartAsOneLine() {
		Suit_Activity suit = suit("101");
		assertEquals("￥599.00", text(suit, R.id.suit_priceshow));
		choose(suit, 0, 0, 0);
		choose(suit, 1, 0, 0);
		choose(suit, 2, 0, 2);
		suit.findViewById(R.id.shopListener).performClick();
		// A suit is one row with an empty code: its size joins each product's size with "_" (S, M
		// and 42 give "S_M_42"), and its sku is the suit id followed by each product's sku, also
		// joined by "_".
		assertEquals(List.of("|S_M_42|101_P1001-01-S_P1005-01-M_P3001-01-42|1"), cart());
		assertEquals(1, prefs("user").getInt("shopcartnum", 0));

		suit.findViewById(R.id.productDetailTextView2).performClick();
		// The suit's detail text is passed on in the "detail" extra.
		assertEquals("T恤、短裤、跑鞋一套带走", shadowOf(suit).getNextStartedActivity().getStringExtra("detail"));
	}

	/** With no Weibo account bound, sharing a suit binds one first and hands on what the post needs. */
	@Test
	public void suitShareWithoutWeiboCarriesThePost() {
		Suit_Activity suit = suit("101");
		suit.findViewById(R.id.suit_share).performClick();
		Intent bind = shadowOf(suit).getNextStartedActivity();
		assertEquals(SinaOAuthActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals("nomore", bind.getStringExtra("fromModel"));
		// The sign-in intent carries the origin "nomore" and the suit id, so the post can be made
		// after binding.
		assertEquals("101", bind.getStringExtra("data"));
	}

	@Test
	public void favouritesAreAddedListedAndOpened() {
		login("test");
		detail("P1001").findViewById(R.id.addFavorite).performClick();
		// Adding a favourite goes through the server asynchronously, so the wait is on the
		// server's data.
		waitFor(() -> data.favourites("test").contains("P1001-01"));
		suit("101").findViewById(R.id.favoriteListener).performClick();
		waitFor(() -> data.favourites("test").contains("101"));

		FavoriteActivity favourites = open(new Intent(RuntimeEnvironment.getApplication(), FavoriteActivity.class));
		ListView list = (ListView) favourites.findViewById(R.id.list);
		// Both favourites are listed, the suit first: its row opens the suit by groupid, and the
		// product's row opens P1001 by productcode without the colour suffix.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
		assertEquals("夏季跑步套装", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("101", shadowOf(favourites).getNextStartedActivity().getStringExtra("groupid"));
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("P1001", shadowOf(favourites).getNextStartedActivity().getStringExtra("productcode"));
	}

	/** In edit mode, after the list has scrolled, a row's delete button deletes that row's favourite. */
	@Test
	public void deleteAfterScrollingRemovesTheRowTapped() {
		login("test");
		List<String> codes = List.of("P1001-01", "P1002-01", "P1003-01", "P1004-01", "P1005-01", "P2001-01",
				"P2002-01", "P2003-01");
		data.favourites("test").addAll(codes);
		FavoriteActivity favourites = open(new Intent(RuntimeEnvironment.getApplication(), FavoriteActivity.class));
		ListView list = (ListView) favourites.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		favourites.findViewById(R.id.edit).performClick();
		// Selecting the last row scrolls the list, so child 0 is then the row at
		// getFirstVisiblePosition(), not favourite 0; tapped is worked out from that position.
		list.setSelection(codes.size() - 1);
		waitFor(() -> list.getFirstVisiblePosition() > 0);
		String tapped = codes.get(list.getFirstVisiblePosition());

		list.getChildAt(0).findViewById(R.id.delete).performClick();
		press(alert());
		// The delete must remove the favourite of the row tapped, not the one at child index 0.
		waitFor(() -> data.favourites("test").size() == codes.size() - 1);
		assertFalse(data.favourites("test").contains(tapped));
	}

	@Test
	public void favouriteNeedsLogin() {
		ProductDetailActivity pd = detail("P1001");
		pd.findViewById(R.id.addFavorite).performClick();
		// Without a login the favourite is not added; the screen asks for one with
		// startActivityForResult.
		Intent login = shadowOf(pd).getNextStartedActivityForResult().intent;
		assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(data.favourites("test").isEmpty());

		login("test");
		// receiveResult matches the intent to the pending request, so the screen gets its result
		// and adds the favourite it was asked for.
		shadowOf(pd).receiveResult(login, 99999, null);
		waitFor(() -> data.favourites("test").contains("P1001-01"));
	}

	/** The label and the cap both follow the scarcest size chosen, also after a choice changes. */
	@Test
	public void suitQuantityIsCappedByScarcestChosenSize() {
		Suit_Activity suit = suit("101");
		choose(suit, 0, 0, 3);
		choose(suit, 1, 0, 1);
		choose(suit, 2, 0, 3);
		// The label shows the lowest stock among the chosen sizes: with row 2 at size 3 that is 5,
		// and moving row 2 to size 2 raises the minimum to 6.
		assertEquals("(库存:5件)", text(suit, R.id.suit_numberexist));
		choose(suit, 2, 0, 2);
		assertEquals("(库存:6件)", text(suit, R.id.suit_numberexist));

		((EditText) suit.findViewById(R.id.suit_numbershow)).setText("7");
		suit.findViewById(R.id.shopListener).performClick();
		// A quantity of 7 exceeds the cap of 6, so nothing is added; 6 is accepted as one row.
		assertTrue(cart().isEmpty());
		((EditText) suit.findViewById(R.id.suit_numbershow)).setText("6");
		suit.findViewById(R.id.shopListener).performClick();
		assertEquals(1, cart().size());
	}

	/** A product or suit of one size ("000") goes into the cart with no size chosen. */
	@Test
	public void oneSizeNeedsNoSizeChoice() {
		ProductDetailActivity pd = detail("P4002");
		// A one-size product hides the size grid and shows its stock without any choice.
		assertEquals(View.GONE, pd.findViewById(R.id.sizeFrameLayouts).getVisibility());
		assertEquals("18", text(pd, R.id.remainingNumber));
		pd.findViewById(R.id.addShopCar).performClick();

		Suit_Activity suit = suit("104");
		assertEquals("(库存:18件)", text(suit, R.id.suit_numberexist));
		suit.findViewById(R.id.shopListener).performClick();
		// The one-size sku ends in "-000", and the suit row joins one "均码" per product in place of
		// chosen sizes.
		assertEquals(List.of("P4002-01|000|P4002-01-000|1", "|均码_均码|104_P4002-01-000_P4003-01-000|1"), cart());
	}

	/** Where the runtime hides VMRuntime's heap methods (NoSuchMethodError), the detail still opens. */
	@Test
	@Config(shadows = HiddenHeapRuntime.class)
	public void detailOpensWhereHeapMethodsAreHidden() throws Exception {
		// The runtime object outlives the test, so its shadow is swapped for this test's and back.
		Field shadow = VMRuntime.class.getDeclaredField("__robo_data__");
		shadow.setAccessible(true);
		// The shadow in place before is kept so that finally can restore it on the shared runtime.
		Object before = shadow.get(VMRuntime.getRuntime());
		shadow.set(VMRuntime.getRuntime(), new HiddenHeapRuntime());
		try {
			// The detail must load its name even though setTargetHeapUtilization throws
			// NoSuchMethodError.
			assertEquals("男子速干运动T恤", text(detail("P1001"), R.id.cloName));
		} finally {
			shadow.set(VMRuntime.getRuntime(), before);
		}
	}

	/** VMRuntime as a runtime has it that hides its heap methods from apps. */
	@Implements(value = VMRuntime.class, isInAndroidSdk = false)
	public static class HiddenHeapRuntime extends ShadowVMRuntime {
		@Implementation
		protected float setTargetHeapUtilization(float newTarget) {
			// Thrown on every call, as a runtime that hides the method would do.
			throw new NoSuchMethodError("setTargetHeapUtilization");
		}
	}

	private static ProductDetailActivity detail(String code) {
		ProductDetailActivity pd = open(new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
				.putExtra("productcode", code).putExtra("productDetailBack", "1"));
		// The product code is filled only once the detail reply has been shown, so it marks the
		// end of loading.
		waitFor(() -> text(pd, R.id.cloNum).length() > 0);
		return pd;
	}

	private static Suit_Activity suit(String groupid) {
		Suit_Activity suit = open(new Intent(RuntimeEnvironment.getApplication(), Suit_Activity.class)
				.putExtra("groupid", groupid).putExtra("productDetailBack", "1"));
		ListView rows = (ListView) suit.findViewById(R.id.suitProduct);
		// Rows appear only after the suit's products have loaded.
		waitFor(() -> rows.getChildCount() > 0);
		return suit;
	}

	/** Chooses a colour of the product, and waits for its pictures and sizes. */
	private static void colour(ProductDetailActivity pd, int position) {
		tap(pd, R.id.colorGallery, position);
		// The point view turns visible once the colour's pictures and sizes are in.
		waitFor(() -> pd.findViewById(R.id.cloPoint).getVisibility() == View.VISIBLE);
	}

	/** Chooses a colour and then a size in a suit's product row. */
	private static void choose(Suit_Activity suit, int row, int colour, int size) {
		// The row is a child index, so it must be among the rows on screen.
		View item = ((ListView) suit.findViewById(R.id.suitProduct)).getChildAt(row);
		tap(item, R.id.colorChoose, colour);
		tap(item, R.id.sizeChoose, size);
	}

	/** Taps a cell of a grid once it is laid out. */
	private static void tap(Object parent, int id, int position) {
		// The parent may be an activity or a view, so one helper serves both whole screens and
		// suit rows.
		AdapterView<?> grid = (AdapterView<?>) (parent instanceof Activity ? ((Activity) parent).findViewById(id)
				: ((View) parent).findViewById(id));
		waitFor(() -> grid.getChildCount() > position);
		// The position is passed as both the position and the id of the click.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	/** The cart's lines: code|size|sku|count. */
	private List<String> cart() {
		List<String> lines = new ArrayList<>();
		// The helper is built with version 1 and the user preferences, and is closed in finally
		// even when the query fails.
		ShopCarDbHelper db = new ShopCarDbHelper(RuntimeEnvironment.getApplication(), 1, prefs("user"));
		try (Cursor c = db.getReadableDatabase().rawQuery("select code, size, sku, count from shopcar", null)) {
			while (c.moveToNext()) {
				lines.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3));
			}
		} finally {
			db.close();
		}
		return lines;
	}

	/** A detail reply written with a tag on each line shows as the compact one does. */
	@Test
	public void detailReplyWithIndentedTagsShows() {
		ShopServer server = ShopServer.start();
		Function<Map<String, String>, String> answer = around("getproductdetail",
				(form, plain) -> plain.apply(form).replace("><", ">\n  <"));
		try {
			ProductDetailActivity pd = detail("P1001");
			assertEquals("男子速干运动T恤", text(pd, R.id.cloName));
			assertEquals("P1001-01", text(pd, R.id.cloNum));
		} finally {
			// The earlier answer is put back whether or not the checks pass.
			server.on("getproductdetail", answer);
		}
	}

	/** With no Weibo account bound, sharing from the detail or its big pictures binds one first. */
	@Test
	public void detailShareWithoutWeiboBindsFirst() {
		ProductDetailActivity pd = detail("P1001");
		pd.findViewById(R.id.share).performClick();
		assertEquals(SinaOAuthActivity.class.getName(), shadowOf(pd).getNextStartedActivity().getComponent().getClassName());
		((AdapterView<?>) pd.findViewById(R.id.mygallery)).performItemClick(null, 0, 0);
		BigPicureDisplayActivity big = open(shadowOf(pd).getNextStartedActivity());
		big.findViewById(R.id.rightButton).performClick();
		assertEquals(SinaOAuthActivity.class.getName(), shadowOf(big).getNextStartedActivity().getComponent().getClassName());
	}

	/** A colour whose swatch fails to load keeps its place, so each colour shows in the grid. */
	@Test
	public void colourSwatchThatFailsKeepsItsPlace() {
		ShopData.Colour white = data.products.get("P1001").colours.get(0);
		String swatch = white.swatch;
		// Pointing the swatch at a .gif path makes its load fail; the grid must still hold both
		// colours.
		white.swatch = swatch.replace(".png", ".gif");
		try {
			GridView colours = (GridView) detail("P1001").findViewById(R.id.colorGallery);
			waitFor(() -> colours.getAdapter() != null && colours.getAdapter().getCount() == 2);
		} finally {
			white.swatch = swatch;
		}
	}

	/** A colour with no picture is left out of a suit's colours; the colour that shows is the one bought. */
	@Test
	public void suitColourWithoutPictureIsLeftOut() {
		ShopData.Colour white = data.products.get("P1001").colours.get(0);
		String swatch = white.swatch;
		// With an empty swatch colour 0 is left out, so cell 0 is P1001-02 and the cart row
		// carries P1001-02-M.
		white.swatch = "";
		try {
			Suit_Activity suit = suit("101");
			choose(suit, 0, 0, 1);
			choose(suit, 1, 0, 0);
			choose(suit, 2, 0, 2);
			suit.findViewById(R.id.shopListener).performClick();
			assertEquals(List.of("|M_M_42|101_P1001-02-M_P1005-01-M_P3001-01-42|1"), cart());
		} finally {
			white.swatch = swatch;
		}
	}

	/** A suit product with a single size takes a tap on it. */
	@Test
	public void suitSingleSizeTakesATap() {
		List<ShopData.Size> sizes = data.products.get("P1005").colours.get(0).sizes;
		List<ShopData.Size> all = new ArrayList<>(sizes);
		// Only the first size stays, and the full list is put back in finally.
		sizes.subList(1, sizes.size()).clear();
		try {
			Suit_Activity suit = suit("101");
			tap(((ListView) suit.findViewById(R.id.suitProduct)).getChildAt(1), R.id.sizeChoose, 0);
			// Tapping that single size sets the stock label, here 15.
			assertEquals("(库存:15件)", text(suit, R.id.suit_numberexist));
		} finally {
			sizes.clear();
			sizes.addAll(all);
		}
	}

	/** A suit product that the server gives no colours opens with neither colours nor sizes. */
	@Test
	public void suitProductWithoutColoursOpens() {
		ShopServer server = ShopServer.start();
		Function<Map<String, String>, String> answer = around("getgroupgoods",
				(form, plain) -> plain.apply(form).replaceFirst("<colors>.*?</colors>", "<colors></colors>"));
		try {
			View row = ((ListView) suit("101").findViewById(R.id.suitProduct)).getChildAt(0);
			assertEquals(View.GONE, row.findViewById(R.id.colorChoose).getVisibility());
			assertEquals(View.GONE, row.findViewById(R.id.sizeChoose).getVisibility());
		} finally {
			server.on("getgroupgoods", answer);
		}
	}
}
