/*
 * Drives the category tree, search results, search filter and topic lists under Robolectric
 * against a ShopServer, swapping one server method's answer at a time and putting the previous
 * answer back in a finally block. Each test builds or opens an activity, waits until its list
 * adapter holds the expected number of rows, taps rows or buttons, then checks the next started
 * intent or hands a finished child's result back to its parent. Tests share the server handlers,
 * the cache file on external storage, Tools.responseValue and the dialogs ShadowDialog records,
 * which is why every change is undone. The helpers at the end count rows through the adapter but
 * read text through child views, so any row they read must be on screen.
 */
package com.britenix.android.lining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.britenix.android.lining.handler.IndexItemBean;
import com.britenix.android.lining.handler.ProductListHandler.Product;
import com.britenix.android.lining.tools.Tools;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import shopserver.ShopServer;

/**
 * The catalogue: the category tree and a category's products, the search by hot word or keyword,
 * the search filter, and the rules they rest on (paging, sort order, the price bands).
 */
public class CatalogueTest extends AppTest {

	@Test
	public void categoriesDrillDownAndOpenProductList() {
		CategoriesActivity cats = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
		ListView tree = cats.findViewById(R.id.categoryList);
		// Loading is asynchronous, so the test waits for the four top-level categories before
		// reading any row.
		waitFor(() -> rows(tree) == 4);
		assertEquals("配件", text(tree, 3));
		// Tapping a parent reloads the same ListView with its children and puts the parent's name
		// in top_label, so row 0 is now the first child.
		click(tree, 3);
		assertEquals("帽子护具", text(tree, 0));
		assertEquals("配件", ((TextView) cats.findViewById(R.id.top_label)).getText().toString());
		// A leaf category starts the product list instead of drilling further, and passes its id
		// as cateid.
		click(tree, 0);
		Intent next = waitForNext(cats);
		assertEquals("41", next.getStringExtra("cateid"));

		ClothesListForListViewActivity list = open(next);
		ListView products = list.findViewById(R.id.cloList);
		// The first page holds ten rows, matching the page size the paging test relies on.
		waitFor(() -> rows(products) == 10);
		click(products, 0);
		assertEquals(ProductDetailActivity.class.getName(), waitForNext(list).getComponent().getClassName());

		// Back goes up one level. At the top level the back button is hidden again and the first
		// top-level row is back.
		cats.findViewById(R.id.back).performClick();
		waitFor(() -> rows(tree) == 4);
		assertEquals(View.GONE, cats.findViewById(R.id.back).getVisibility());
		assertEquals("男装", text(tree, 0));
	}

	@Test
	public void searchByHotWordAndByKeyword() {
		ClothesSearchActivity search = Robolectric.buildActivity(ClothesSearchActivity.class).setup().get();
		ListView hot = search.findViewById(R.id.hotwordslist);
		// The hot words arrive from the server, so rows start at -1 and the test waits for any
		// rows.
		waitFor(() -> rows(hot) > 0);
		assertEquals("跑步鞋", text(hot, 1));
		// A phone gives the first field the focus (the app targets SDK 8); Robolectric doesn't.
		shadowOf(search).setCurrentFocus(search.findViewById(R.id.keyword));
		// A hot word runs the search directly, with no press of ok.
		click(hot, 1);
		ClothesListBySearchActivity found = open(waitForNext(search));
		ListView list = found.findViewById(R.id.cloList);
		waitFor(() -> rows(list) == 2);
		click(list, 0);
		assertEquals(ProductDetailActivity.class.getName(), waitForNext(found).getComponent().getClassName());

		((TextView) search.findViewById(R.id.keyword)).setText("篮球");
		search.findViewById(R.id.ok).performClick();
		found = open(waitForNext(search));
		ListView list2 = found.findViewById(R.id.cloList);
		waitFor(() -> rows(list2) == 1);
		assertEquals("P3003", product(list2, 0).productCode);
	}

	@Test
	public void filterReloadsResultsFromPageOne() {
		ClothesListBySearchActivity found = search("运动");
		ListView list = found.findViewById(R.id.cloList);
		waitFor(() -> rows(list) == 10);
		found.findViewById(R.id.choose).performClick();
		// The filter screen is started synchronously on the click, so the intent can be read
		// without waiting.
		Intent toFilter = shadowOf(found).getNextStartedActivity();
		ClothesChooseActivity filter = open(toFilter);
		assertEquals("100-300元", ((TextView) filter.findViewById(R.id.price2)).getText().toString());
		// Selecting price2, the "100-300元" band, is checked only through the narrowed results at
		// the end.
		filter.findViewById(R.id.price2).performClick();
		filter.findViewById(R.id.categories_data).performClick();
		Intent toPicker = shadowOf(filter).getNextStartedActivity();
		SearchByHotCateActivity picker = open(toPicker);
		ListView cates = picker.findViewById(R.id.cloList);
		assertEquals("男装", text(cates, 0));
		// The picker drills down in place: tapping the top-level row replaces the list with its
		// subcategories, and row 1 is the one picked.
		click(cates, 0);
		assertEquals("运动裤", text(cates, 1));
		click(cates, 1);
		// The picker must finish with a result before giveResult passes it to the filter screen.
		giveResult(filter, toPicker, picker);
		// The filter joins the parent and child names with a single space.
		assertEquals("男装 运动裤", ((TextView) filter.findViewById(R.id.categories_data)).getText().toString());

		filter.findViewById(R.id.text_ok).performClick();
		// Receiving the filter's result makes the results screen reload. Two rows where there were
		// ten shows that it replaced the list and started again at page one rather than appending.
		giveResult(found, toFilter, filter);
		waitFor(() -> rows(list) == 2);
		assertEquals("P1004", product(list, 0).productCode);
		assertEquals("P1005", product(list, 1).productCode);
	}

	@Test
	public void topicListsShowTheItemsHandedIn() {
		// These items reach the screens only through the intent, so no server call is involved in
		// either list.
		ArrayList<IndexItemBean> items = new ArrayList<IndexItemBean>();
		items.add(item("P1001", null, "男子速干运动T恤", "129.00", "199.00"));
		items.add(item("P1002", null, "男子纯棉短袖T恤", "99.00", "149.00"));
		ClothesListForGridViewActivity grid = open(new Intent(RuntimeEnvironment.getApplication(),
				ClothesListForGridViewActivity.class).putExtra("style", "zt").putExtra("list", items)
				.putExtra("title", "夏日清凉").putExtra("type", "producttopic"));
		assertEquals(2, ((GridView) grid.findViewById(R.id.grid)).getAdapter().getCount());
		// suit_top_list switches from the grid to a list view, which gets the same two items.
		grid.findViewById(R.id.suit_top_list).performClick();
		ClothesListForListViewActivity list = open(shadowOf(grid).getNextStartedActivity());
		ListView rows = list.findViewById(R.id.cloList);
		assertEquals(2, rows(rows));
		click(rows, 1);
		// The tapped row's productcode is read straight from the handed-in item: row 1 gives
		// P1002.
		assertEquals("P1002", shadowOf(list).getNextStartedActivity().getStringExtra("productcode"));

		ArrayList<IndexItemBean> groups = new ArrayList<IndexItemBean>();
		// An item with a groupid and no productcode stands for a suit, so tapping it opens
		// Suit_Activity with that groupid rather than a product page.
		groups.add(item(null, "101", "夏季跑步套装", "599.00", "827.00"));
		ClothesListForListViewActivity suits = open(new Intent(RuntimeEnvironment.getApplication(),
				ClothesListForListViewActivity.class).putExtra("style", "zt").putExtra("list", groups)
				.putExtra("title", "超值套装").putExtra("type", "group"));
		click((ListView) suits.findViewById(R.id.cloList), 0);
		Intent next = shadowOf(suits).getNextStartedActivity();
		assertEquals(Suit_Activity.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("groupid"));
	}

	@Test
	public void pagingLoadsAtTheEndAndStopsAfterTheLastPage() {
		ClothesListBySearchActivity found = search("运动");
		ListView list = found.findViewById(R.id.cloList);
		waitFor(() -> rows(list) == 10);
		// The search for 运动 returns 13 products: a full page of 10, then 3 more loaded by
		// scrolling to the end.
		scrollToEnd(list);
		waitFor(() -> rows(list) == 13);
		scrollToEnd(list);
		// After the last, short page, a further scroll starts no load. The latest dialog, the
		// progress dialog, stays hidden.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		ClothesListForListViewActivity cate = open(new Intent(RuntimeEnvironment.getApplication(),
				ClothesListForListViewActivity.class).putExtra("type", "categorie").putExtra("cateid", "41"));
		ListView list2 = cate.findViewById(R.id.cloList);
		waitFor(() -> rows(list2) == 10);
		scrollToEnd(list2);
		// Category 41 has 11 products, so its second page holds one row.
		waitFor(() -> rows(list2) == 11);
		scrollToEnd(list2);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void sortButtonsReloadInTheirOrder() {
		ClothesListBySearchActivity found = search("运动");
		ListView list = found.findViewById(R.id.cloList);
		waitFor(() -> rows(list) == 10);
		// The first press of cate_segment2 sorts by selling price rising, with P4012 first.
		found.findViewById(R.id.cate_segment2).performClick();
		waitFor(() -> "P4012".equals(product(list, 0).productCode));
		assertOrdered(list, 1);
		// A second press of the same button turns the order around, now falling, with P1004 first.
		found.findViewById(R.id.cate_segment2).performClick();
		waitFor(() -> "P1004".equals(product(list, 0).productCode));
		assertOrdered(list, -1);
		found.findViewById(R.id.cate_segment3).performClick();
		waitFor(() -> "P4003".equals(product(list, 0).productCode));
		// cate_segment1 brings back the default order and reloads just the first page of ten.
		found.findViewById(R.id.cate_segment1).performClick();
		waitFor(() -> "P1001".equals(product(list, 0).productCode));
		assertEquals(10, rows(list));

		ClothesListForListViewActivity cate = open(new Intent(RuntimeEnvironment.getApplication(),
				ClothesListForListViewActivity.class).putExtra("type", "categorie").putExtra("cateid", "41"));
		ListView list2 = cate.findViewById(R.id.cloList);
		waitFor(() -> rows(list2) == 10);
		cate.findViewById(R.id.cate_segment2).performClick();
		// The category list keeps a full page of ten after each sort, so the sort reloads page one
		// rather than appending to it.
		waitFor(() -> rows(list2) == 10 && "P4012".equals(product(list2, 0).productCode));
		cate.findViewById(R.id.cate_segment2).performClick();
		waitFor(() -> rows(list2) == 10 && "P4007".equals(product(list2, 0).productCode));
		assertOrdered(list2, -1);
	}

	@Test
	public void topPriceBandHasNoUpperLimit() {
		// The search for 鞋 returns three products. Only one of them falls in the top band.
		ClothesListBySearchActivity found = search("鞋");
		ListView list = found.findViewById(R.id.cloList);
		waitFor(() -> rows(list) == 3);
		found.findViewById(R.id.choose).performClick();
		Intent toFilter = shadowOf(found).getNextStartedActivity();
		ClothesChooseActivity filter = open(toFilter);
		assertEquals("500元以上", ((TextView) filter.findViewById(R.id.price4)).getText().toString());
		// price4, "500元以上", is the open-ended band. P3003 remaining shows that prices above any
		// upper figure still match.
		filter.findViewById(R.id.price4).performClick();
		filter.findViewById(R.id.text_ok).performClick();
		giveResult(found, toFilter, filter);
		waitFor(() -> rows(list) == 1);
		assertEquals("P3003", product(list, 0).productCode);
	}

	@Test
	public void offSaleProductSaysSoInsteadOfOpening() {
		ClothesListBySearchActivity found = search("手套");
		ListView list = found.findViewById(R.id.cloList);
		waitFor(() -> rows(list) == 1);
		// The off-sale row opens an alert with the off-sale message instead of the product page,
		// and no activity is started.
		click(list, 0);
		assertEquals("该产品已下架", message(alert()));
		assertNull(shadowOf(found).getNextStartedActivity());
	}

	@Test
	public void categoriesRetryShowsTheCachedTree() throws Exception {
		// The category tree is cached at this path on external storage. The retry reads this file
		// when the server fails.
		File cache = new File(Environment.getExternalStorageDirectory(), "lining/categories/categories.xml");
		cache.getParentFile().mkdirs();
		Files.write(cache.toPath(), ("<home result=\"success\" title=\"\" des=\"\"><catelist>"
				+ "<cate name=\"上次的分类\" cateid=\"9\" parentid=\"0\"/></catelist></home>").getBytes("UTF-8"));
		ShopServer server = ShopServer.start();
		// server.on returns the handler it replaces, which the finally block puts back so later
		// tests see the normal answer.
		Function<Map<String, String>, String> answer = server.on("getcategorylist", form -> {
			throw new IllegalStateException("the category list is down for this test");
		});
		try {
			CategoriesActivity cats = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
			// The progress dialog is itself an AlertDialog, so the wait skips it until the error
			// alert replaces it.
			waitFor(() -> alert() != null && !(alert() instanceof ProgressDialog));
			// a server error (responseValue 3), not the no-network dialog
			assertEquals(cats.getString(R.string.errorContent), message(alert()));
			// Pressing the error alert's button retries. With the server still failing, the tree
			// built from the cached XML, one category, is shown.
			press(alert());
			ListView tree = cats.findViewById(R.id.categoryList);
			waitFor(() -> rows(tree) == 1);
			assertEquals("上次的分类", text(tree, 0));
		} finally {
			server.on("getcategorylist", answer);
		}
	}

	@Test
	public void categoriesRefreshWithNoRoomOnTheCardDownloadsTheTree() throws Exception {
		ShopServer server = ShopServer.start();
		AtomicInteger calls = new AtomicInteger();
		// The first call fails so that the cached tree is shown. The second call, the refresh
		// after the retry, answers normally through plain.
		Function<Map<String, String>, String> answer = around("getcategorylist", (form, plain) -> {
			if (calls.incrementAndGet() == 1) {
				throw new IllegalStateException("the category list is down for this test");
			}
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED); // no room: Tools.getSDSize() is 0
			return plain.apply(form);
		});
		try {
			ListView tree = retryFromCache("<cate name=\"上次的分类\" cateid=\"9\" parentid=\"0\"/>").findViewById(R.id.categoryList);
			// Even with no room on the card, the refresh still shows the four downloaded
			// categories instead of keeping the cached one.
			waitFor(() -> rows(tree) == 4);
		} finally {
			server.on("getcategorylist", answer);
		}
	}

	@Test
	public void categoriesRefreshShowsTheTopLevelUnderItsTitle() throws Exception {
		ShopServer server = ShopServer.start();
		AtomicInteger calls = new AtomicInteger();
		CountDownLatch opened = new CountDownLatch(1);
		// The refresh reply is held on the latch until the user has drilled into the cached tree,
		// so it arrives while a child level is showing.
		Function<Map<String, String>, String> answer = around("getcategorylist", (form, plain) -> {
			if (calls.incrementAndGet() == 1) {
				throw new IllegalStateException("the category list is down for this test");
			}
			try {
				opened.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			return plain.apply(form);
		});
		try {
			CategoriesActivity cats = retryFromCache("<cate name=\"上次的分类\" cateid=\"9\" parentid=\"0\"/>"
					+ "<cate name=\"上次的子类\" cateid=\"91\" parentid=\"9\"/>");
			ListView tree = cats.findViewById(R.id.categoryList);
			waitFor(() -> rows(tree) == 1);
			// Drilling into the cached parent shows its cached child before the refresh lands.
			click(tree, 0);
			assertEquals("上次的子类", text(tree, 0));
			opened.countDown();
			// Once the reply is released, the tree goes back to the top level with the default
			// title and no back button, not the drilled-in level.
			waitFor(() -> rows(tree) == 4);
			assertEquals("商品分类", text(cats, R.id.top_label));
			assertEquals(View.GONE, cats.findViewById(R.id.back).getVisibility());
		} finally {
			// Counting down again is harmless once the latch is open, and it keeps a failed
			// assertion from leaving the server thread blocked on the latch.
			opened.countDown();
			server.on("getcategorylist", answer);
		}
	}

	@Test
	public void categoriesLeftBeforeTheReplyShowNothingMore() throws Exception {
		ShopServer server = ShopServer.start();
		CountDownLatch left = new CountDownLatch(1);
		// The handler blocks until the activity has been destroyed and then fails, so the error
		// reply reaches a screen that is gone.
		Function<Map<String, String>, String> answer = server.on("getcategorylist", form -> {
			try {
				left.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			throw new IllegalStateException("the category list is down for this test");
		});
		try {
			// Resetting responseValue to 0 lets the wait below see the moment the reply sets it.
			Tools.responseValue = 0;
			ActivityController<CategoriesActivity> cats = Robolectric.buildActivity(CategoriesActivity.class).setup();
			// The progress dialog shown on start is kept, so the test can check that no other
			// dialog follows it.
			AlertDialog progress = alert();
			cats.pause().stop().destroy();
			left.countDown();
			waitFor(() -> Tools.responseValue != 0);
			Thread.sleep(100); // the reply's message is posted right after
			waitFor(() -> true);
			// The last dialog is still the progress dialog: the late error reply showed no alert
			// on the destroyed screen.
			assertSame(progress, alert());
		} finally {
			left.countDown();
			server.on("getcategorylist", answer);
		}
	}

	@Test
	public void categoryListFailureResultIsShown() {
		ShopServer server = ShopServer.start();
		// A result="failure" reply is a normal answer, not an exception, and its des text becomes
		// the alert message.
		Function<Map<String, String>, String> answer = server.on("getproductlistbycategory",
				form -> "<home result=\"failure\" title=\"抱歉\" des=\"该分类已下架\"/>");
		try {
			open(new Intent(RuntimeEnvironment.getApplication(),
					ClothesListForListViewActivity.class).putExtra("type", "categorie").putExtra("cateid", "41"));
			waitFor(() -> "该分类已下架".equals(message(alert())));
			// The first dialog shown is the progress dialog, and it has been closed before the
			// failure alert is shown.
			assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing()); // the progress dialog
		} finally {
			server.on("getproductlistbycategory", answer);
		}
	}

	@Test
	public void aFailedNextPageLoadsOnTheNextScroll() {
		ClothesListBySearchActivity found = search("运动");
		ListView list = found.findViewById(R.id.cloList);
		waitFor(() -> rows(list) == 10);
		failNextPage("getproductlistbysearch", list);
		// The negative button dismisses the error without retrying, so the page that failed is
		// requested again only when the list is scrolled again.
		alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		scrollToEnd(list);
		// The retried page still appends the remaining three rows, reaching the same 13 as in the
		// paging test.
		waitFor(() -> rows(list) == 13);

		ClothesListForListViewActivity cate = open(new Intent(RuntimeEnvironment.getApplication(),
				ClothesListForListViewActivity.class).putExtra("type", "categorie").putExtra("cateid", "41"));
		ListView list2 = cate.findViewById(R.id.cloList);
		waitFor(() -> rows(list2) == 10);
		failNextPage("getproductlistbycategory", list2);
		alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		scrollToEnd(list2);
		waitFor(() -> rows(list2) == 11);
	}

	@Test
	public void aFailedSortOffersARetry() {
		ClothesListBySearchActivity found = search("运动");
		ListView list = found.findViewById(R.id.cloList);
		waitFor(() -> rows(list) == 10);
		ShopServer server = ShopServer.start();
		// The handler is swapped only after the first page has loaded, so only the sort request
		// fails.
		Function<Map<String, String>, String> answer = server.on("getproductlistbysearch", form -> {
			throw new IllegalStateException("the search is down for this test");
		});
		try {
			found.findViewById(R.id.cate_segment3).performClick();
			waitFor(() -> found.getString(R.string.errorContent).equals(message(alert())));
		} finally {
			server.on("getproductlistbysearch", answer);
		}
		// The original handler is already back, so pressing the alert's retry repeats the
		// cate_segment3 sort and it succeeds, with P4003 first.
		press(alert());
		waitFor(() -> "P4003".equals(product(list, 0).productCode));
	}

	/** Has the server fail the list's next page, scrolls to it, and waits for the error dialog. */
	private static void failNextPage(String method, ListView list) {
		ShopServer server = ShopServer.start();
		Function<Map<String, String>, String> answer = server.on(method, form -> {
			throw new IllegalStateException("the list is down for this test");
		});
		try {
			// The current dialog is remembered so the wait accepts only a new error alert, not one
			// left by an earlier step.
			AlertDialog before = alert();
			scrollToEnd(list);
			waitFor(() -> alert() != before && list.getContext().getString(R.string.errorContent).equals(message(alert())));
		} finally {
			server.on(method, answer);
		}
	}

	/**
	 * Opens the category tree while the server fails, with these categories cached on the card, and
	 * retries, which shows the cached tree and then refreshes it.
	 */
	private static CategoriesActivity retryFromCache(String cates) throws Exception {
		// The cache must be written before the activity is built, because its first failed load
		// reads this file.
		File cache = new File(Environment.getExternalStorageDirectory(), "lining/categories/categories.xml");
		cache.getParentFile().mkdirs();
		Files.write(cache.toPath(), ("<home result=\"success\" title=\"\" des=\"\"><catelist>" + cates
				+ "</catelist></home>").getBytes("UTF-8"));
		CategoriesActivity cats = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
		// The caller's handler must fail the first call; the error alert is then pressed to retry,
		// and the retry shows the cache.
		waitFor(() -> alert() != null && cats.getString(R.string.errorContent).equals(message(alert())));
		press(alert());
		return cats;
	}

	/** Opens the search results for a keyword, as the search screen does. */
	private static ClothesListBySearchActivity search(String keyword) {
		return open(new Intent(RuntimeEnvironment.getApplication(), ClothesListBySearchActivity.class)
				.putExtra("keyword", keyword));
	}

	/** A home topic's item (a product, or with a groupid a suit) as the home screen hands it over. */
	private static IndexItemBean item(String productcode, String groupid, String name, String price, String marketPrice) {
		// Name and title, and price and amount, get the same value, so either field a screen reads
		// shows the same text.
		IndexItemBean item = new IndexItemBean();
		item.productcode = productcode;
		item.groupid = groupid;
		item.name = item.title = name;
		item.price = item.amount = price;
		item.market_price = marketPrice;
		// A suit has no product code, so its image is named after the topic instead.
		item.image = item.bigimage = data.img(productcode != null ? productcode + "-01-1" : "topic-3");
		return item;
	}

	/** Hands the result that child finished with to its parent, as the system does. */
	private static void giveResult(Activity parent, Intent started, Activity child) {
		// A child that has not finished has not settled its result, so it would hand back nothing
		// useful.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// When no adapter is set yet, the result is -1, so a wait for zero rows cannot pass before
		// the first load.
		return adapter == null ? -1 : adapter.getCount();
	}

	/** The text a row shows (a visible row). */
	private static String text(ListView list, int row) {
		// getChildAt takes an index among the visible children, so the row is offset by the first
		// visible position. A row off screen gives null and fails here.
		View view = list.getChildAt(row - list.getFirstVisiblePosition());
		// Category rows have a categoryContent view inside them, while the picker's rows are plain
		// TextViews.
		TextView text = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(R.id.categoryContent);
		return text.getText().toString();
	}

	private static Product product(ListView list, int row) {
		// The cast holds only for the product lists, whose adapters hold Product items.
		return (Product) list.getAdapter().getItem(row);
	}

	/** The rows' selling prices rise (1) or fall (-1). */
	private static void assertOrdered(ListView list, int direction) {
		for (int i = 1; i < rows(list); i++) {
			// For example, sale 129.00 then 99.00 with direction -1 gives -1 × (99 − 129) = 30,
			// which passes. Equal prices pass in either direction.
			double before = Double.parseDouble(product(list, i - 1).sale), now = Double.parseDouble(product(list, i).sale);
			// The failure message is the product code of the row that breaks the order.
			assertTrue(product(list, i).productCode, direction * (now - before) >= 0);
		}
	}

	/** Taps a visible row, on the row's own view. */
	private static void click(ListView list, int row) {
		// The row number is passed as both position and id.
		list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
		waitFor(() -> true);
	}

	/** Scrolls until the last row shows. */
	private static void scrollToEnd(ListView list) {
		// Selecting the last index brings it on screen, which makes the list's scroll handling ask
		// for the next page.
		list.setSelection(rows(list) - 1);
		waitFor(() -> true);
	}

	/** Scrolled down the category tree, each category with an icon shows it, also in a row that had none. */
	@Test
	public void categoryIconsShowAfterScrolling() {
		ShopServer server = ShopServer.start();
		// The handler builds thirty top-level categories. Every third one (i % 3 == 2) has an icon
		// named from its cateid: i = 2 gives cateid 3 and icon cate-3.
		Function<Map<String, String>, String> answer = server.on("getcategorylist", form -> {
			StringBuilder tree = new StringBuilder("<home result=\"success\" title=\"\" des=\"\"><catelist>");
			for (int i = 0; i < 30; i++) {
				tree.append("<cate name=\"分类" + i + "\" cateid=\"" + (i + 1) + "\" parentid=\"0\""
						+ (i % 3 == 2 ? " icon=\"" + data.img("cate-" + (i + 1)) + "\"" : "") + "/>");
			}
			return tree.append("</catelist></home>").toString();
		});
		try {
			CategoriesActivity cats = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
			ListView tree = cats.findViewById(R.id.categoryList);
			// The progress dialog must be closed too, so the list has been laid out with its final
			// data before scrolling.
			waitFor(() -> rows(tree) == 30 && !ShadowDialog.getLatestDialog().isShowing());
			// Scrolling by one less than the height moves the rows that first showed off screen,
			// so the rows now visible are laid out on reused views.
			tree.scrollListBy(tree.getHeight() - 1);
			assertTrue(tree.getFirstVisiblePosition() > 0);
			for (int i = 0; i < tree.getChildCount(); i++) {
				int row = tree.getFirstVisiblePosition() + i;
				// Each visible row's icon visibility must follow its own category: a row at
				// position 2 shows its icon, and rows 3 and 4 hide theirs even on a view that
				// showed one before.
				assertEquals("分类" + row, row % 3 == 2 ? View.VISIBLE : View.GONE,
						tree.getChildAt(i).findViewById(R.id.categoryIcon).getVisibility());
			}
		} finally {
			server.on("getcategorylist", answer);
		}
	}
}
