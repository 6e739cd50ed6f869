/*
 * Drives the cart, checkout, coupon and flash-sale screens end to end against the shared
 * ShopServer data. Each test fills the phone's cart table through ShopCarDbHelper or builds a
 * checkout intent itself, opens screens with Robolectric, waits for server replies to show up as
 * on-screen text, and then checks the screens and the orders, stock and favourites recorded in
 * ShopData. Because ShopData is static and shared, a test that takes stock records it in restock
 * for the @After method to give back, and any direct change to data or to a server handler is
 * undone in a finally block.
 */
package com.britenix.android.lining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.britenix.android.lining.others.AddressPojo;
import com.britenix.android.lining.others.ShopCarBean;
import com.britenix.android.lining.others.ShopCarDbHelper;
import com.britenix.android.lining.others.ShopCarWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopData;
import shopserver.ShopServer;

/** The cart, checkout and flash sales, against the shop server replacement. */
public class CartTest extends AppTest {

	/** Stock to give back after the test: sku, count. */
	private final List<Object[]> restock = new ArrayList<>();

	/**
	 * Returns stock that orders took and clears the "test" user's stored addresses, so later tests
	 * start from the same server state.
	 */
	@After
	public void restock() {
		for (Object[] r : restock) {
			// Each entry is a sku and a count; the count is added back to that sku's stock.
			data.skus.get((String) r[0]).stock += (Integer) r[1];
		}
		data.addresses("test").clear();
	}

	/** Puts a line into the phone's cart as the product and suit screens do. */
	private void cart(String code, String sku, int count, String price) {
		// The text after the sku's last '-' becomes the size, e.g. "P1003-01-M" gives "M" and
		// "P4002-01-000" gives "000"; an empty code and price are used for suit lines, which the
		// server prices.
		new ShopCarDbHelper(RuntimeEnvironment.getApplication(), 1, prefs("user")).insertProduct(code, "商品" + sku, price,
				"颜色", "", data.img(sku + "_s"), sku.substring(sku.lastIndexOf('-') + 1), sku, String.valueOf(count),
				"10");
	}

	/** Waits until the progress dialog that the last action showed has gone. */
	private static void settle() {
		// The dialog is captured right away, so this must be called straight after the action that
		// showed the progress dialog, before another dialog can become the latest.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
	}

	private static AddressPojo address(String id) {
		// Builds the address bean that checkout receives back as the "addbean" extra with result
		// code 501.
		AddressPojo a = new AddressPojo();
		a.setUid(id);
		a.setFullname("李四");
		a.setProvince("北京");
		a.setCity("北京市");
		a.setArea("朝阳区");
		a.setAddressdetail("建国路8号");
		a.setPost("100020");
		a.setMobile("13900000000");
		a.setPhone("");
		return a;
	}

	/** The cart: priced by the server; a count changed and a line deleted; a guest logs in to check out. */
	@Test
	public void cartIsPricedEditedAndLogsInToCheckOut() {
		cart("P1003", "P1003-01-M", 1, "299");
		cart("P4002", "P4002-01-000", 1, "199");
		ShopCarActivity car = Robolectric.buildActivity(ShopCarActivity.class).setup().get();
		// The server's prices give 299 + 199 = 498.
		waitFor(() -> text(car, R.id.total_price).equals("￥: 498.00"));
		Rows list = new Rows(car);

		// Waits until both rows are laid out before switching to edit mode.
		list.row(1);
		car.findViewById(R.id.edit).performClick();
		// The first edit click opens the counts for editing and the second saves them; row 0 at 3
		// gives 3 × 299 + 199 = 1096 and a cart count of 3 + 1 = 4.
		list.row(0).getNum_edit().setText("3");
		car.findViewById(R.id.edit).performClick();
		waitFor(() -> text(car, R.id.total_price).equals("￥: 1096.00"));
		assertEquals(4, prefs("user").getInt("shopcartnum", 0));

		list.row(1);
		car.findViewById(R.id.edit).performClick();
		// Deleting the 199 line, once confirmed, leaves 3 × 299 = 897 and a single row.
		list.row(1).getDelete().performClick();
		press(alert());
		waitFor(() -> text(car, R.id.total_price).equals("￥: 897.00") && list.list.getChildCount() == 1);

		car.findViewById(R.id.edit).performClick();
		car.findViewById(R.id.pay).performClick();
		// A guest who pays is asked to log in; the positive button leads to the login screen.
		press(alert());
		Intent login = waitForNext(car);
		assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
		login("test");
		// Logging in on the phone and returning 99999 stands for a completed login, after which
		// the cart goes on to checkout with its one line.
		shadowOf(car).receiveResult(login, 99999, null);
		Intent next = waitForNext(car);
		assertEquals(SubmitOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, ((List<?>) next.getSerializableExtra("carList")).size());
	}

	/** The cart's list rows, as the cart's own wrappers see them once the list is laid out. */
	private static class Rows {
		final ListView list;

		Rows(Activity a) {
			list = (ListView) a.findViewById(R.id.list);
		}

		ShopCarWrapper row(int i) {
			// Waits until row i exists, since the list fills in only after the priced reply
			// arrives.
			waitFor(() -> list.getChildCount() > i);
			return (ShopCarWrapper) list.getChildAt(i).getTag();
		}
	}

	/** Checkout as a guest: address, delivery time, invoice, submit; the order is kept and leaves the cart. */
	@Test
	public void guestChecksOutFromTheCart() {
		cart("P1003", "P1003-01-L", 1, "299");
		cart("P3002", "P3002-01-37", 1, "459");
		// Both lines are ordered, and so taken from stock, by the end of this test.
		restock.add(new Object[] { "P1003-01-L", 1 });
		restock.add(new Object[] { "P3002-01-37", 1 });
		ShopCarActivity car = Robolectric.buildActivity(ShopCarActivity.class).setup().get();
		waitFor(() -> text(car, R.id.total_price).equals("￥: 758.00"));
		car.findViewById(R.id.pay).performClick();
		// The negative button skips the login prompt and goes on to checkout as a guest.
		alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ActivityController<SubmitOrderActivity> c = Robolectric
				.buildActivity(SubmitOrderActivity.class, waitForNext(car)).setup();
		SubmitOrderActivity order = c.get();
		waitFor(() -> text(order, R.id.total_price).equals("￥: 758.00"));

		order.findViewById(R.id.addresslaout).performClick();
		Intent add = waitForNext(order);
		// Checkout asks the address screen with types "1"; the test writes that screen's
		// ADD_ADDRESS prefs itself and returns result 505.
		assertEquals("1", add.getStringExtra("types"));
		prefs("ADD_ADDRESS").edit()
				.putString("consigneeValue", "张三").putString("postcodeValue", "200120")
				.putString("addrValue", "世纪大道1号").putString("areaValue", "浦东新区")
				.putString("teleValue", "13800000000").putString("provinceValue", "上海")
				.putString("cityValue", "上海市").putString("villageValue", "浦东新区").commit();
		shadowOf(order).receiveResult(add, 505, null);
		settle();
		// No dialog left showing after the progress has gone means the address was taken without
		// an error.
		assertTrue(!alert().isShowing());

		order.findViewById(R.id.paymethodlayout).performClick();
		PayMethodActivity pay = open(waitForNext(order));
		((Spinner) pay.findViewById(R.id.spinner_time)).setSelection(0);
		((EditText) pay.findViewById(R.id.edit)).setText("请下午送");
		pay.findViewById(R.id.save).performClick();
		// No result is delivered from the pay-method screen, so cycling checkout through stop and
		// restart is what makes it read back what that screen saved.
		c.pause().stop().restart().start().resume();

		order.findViewById(R.id.invoice1).performClick();
		Intent asked = waitForNext(order);
		InvoiceActivity invoice = open(asked);
		((EditText) invoice.findViewById(R.id.title)).setText("某某公司");
		invoice.findViewById(R.id.save).performClick();
		// The invoice screen's own result code and intent are handed to checkout as the system
		// would on return.
		shadowOf(order).receiveResult(asked, shadowOf(invoice).getResultCode(), shadowOf(invoice).getResultIntent());

		int before = data.orders.size();
		order.findViewById(R.id.submit).performClick();
		OrderSubmitOkActivity ok = open(waitForNext(order));
		ShopData.Order placed = data.orders.get(data.orders.size() - 1);
		assertEquals("您的订单编号为:" + placed.orderid, text(ok, R.id.order_id));
		// The two-line cart is placed as two orders; the first of them carries the address,
		// delivery time, comment and invoice, and together their totals give 758.
		assertEquals(before + 2, data.orders.size());
		ShopData.Order first = data.orders.get(before);
		assertEquals("浦东新区", first.address.area);
		assertEquals("世纪大道1号", first.address.addressdetail);
		assertEquals("13800000000", first.address.mobile);
		// This text is what the time spinner's position 0 saves.
		assertEquals("只工作日送货(双休日、假日不用送)", first.sendtime);
		assertEquals("请下午送", first.comment);
		assertEquals("某某公司", first.invoice);
		assertEquals(758.0, first.total + placed.total, 0.001);
		// After the order is placed, the phone's cart table is empty.
		assertEquals(0, DatabaseUtils.queryNumEntries(
				new ShopCarDbHelper(order, 1, prefs("user")).getReadableDatabase(), "shopcar"));
	}

	/** Cart totals: a suit at its own price, and a line out of stock that counts for nothing. */
	@Test
	public void cartTotalsCountSuitsAndLeaveOutLinesOutOfStock() {
		cart("P1003", "P1003-01-M", 2, "299");
		// A suit line, coded by its suit number and the skus of its pieces, is priced by the
		// server, so its code and price are left empty.
		cart("", "101_P1001-01-M_P1005-01-L_P3001-01-42", 1, "");
		cart("P1005", "P1005-02-M", 1, "119");
		ShopCarActivity car = Robolectric.buildActivity(ShopCarActivity.class).setup().get();
		// The wait is only for a price to appear, so a wrong total fails on the exact assertion
		// below with both values shown.
		waitFor(() -> !text(car, R.id.total_price).isEmpty());
		assertEquals("￥: 1197.00", text(car, R.id.total_price));
		assertEquals("￥: 1665.00", text(car, R.id.total_integral));
		assertEquals("￥: 468.00", text(car, R.id.save_price));
		// "3件" counts the first line's 2 and the one suit; the line that lands in list_lack adds
		// nothing.
		assertEquals("3件", text(car, R.id.total_num));
		assertEquals(2, ((ListView) car.findViewById(R.id.list)).getAdapter().getCount());
		ListView lack = (ListView) car.findViewById(R.id.list_lack);
		assertEquals(View.VISIBLE, lack.getVisibility());
		assertEquals(1, lack.getAdapter().getCount());
	}

	/** "test" logs in, with one stored address in 北京 (the test's end clears it). */
	private static void loginWithAddress(String addressid) {
		// Each test that calls this passes its own address id; the @After method removes the
		// address again.
		login("test");
		ShopData.Address a = new ShopData.Address();
		a.addressid = addressid;
		a.fullname = "李四";
		a.province = "北京";
		a.city = "北京市";
		a.area = "朝阳区";
		a.addressdetail = "建国路8号";
		a.mobile = "13900000000";
		data.addresses("test").add(a);
	}

	/** A member's coupon: refused below its threshold, taken off the order from it on. */
	@Test
	public void couponAppliesFromItsThresholdOn() {
		loginWithAddress("9001");
		// The coupon is stored in prefs as the coupon screen would leave it; its 99.00 threshold
		// comes from the server.
		prefs("user").edit().putString("couponid", "C0010").putString("couponprice", "10").commit();

		SubmitOrderActivity small = checkout("P4003-01-000", 2, "29", null);
		// Totals run 10 above the goods: 2 × 29 = 58 becomes 68, which is below the threshold, so
		// the coupon is refused.
		waitFor(() -> text(small, R.id.total_price).equals("￥: 68.00"));
		small.findViewById(R.id.make_coupon).performClick();
		// Result code 0 with no data: checkout takes the coupon from the prefs set above.
		shadowOf(small).receiveResult(waitForNext(small), 0, null);
		settle();
		assertEquals("该优惠券需订单满99.00元才能使用", message(alert()));

		SubmitOrderActivity big = checkout("P4003-01-000", 4, "29", null);
		// 4 × 29 = 116 meets the 99 threshold; 126 less the coupon's 10 gives 116.
		waitFor(() -> text(big, R.id.total_price).equals("￥: 126.00"));
		big.findViewById(R.id.make_coupon).performClick();
		shadowOf(big).receiveResult(waitForNext(big), 0, null);
		waitFor(() -> text(big, R.id.total_price).equals("￥: 116.00"));
		assertEquals("￥: 10.00", text(big, R.id.amount_price));
	}

	/** Opens checkout for one line, as the flash-sale detail does (with killid for a flash sale). */
	private SubmitOrderActivity checkout(String sku, int count, String price, String killid) {
		ShopCarBean line = new ShopCarBean();
		// The first five characters of the sku serve as the product code, e.g. "P4003".
		line.setProduct_code(sku.substring(0, 5));
		line.setProduct_name("商品" + sku);
		line.setProduct_sku(sku);
		line.setProduct_count(String.valueOf(count));
		line.setProduct_price(price);
		line.setSave_price("99");
		line.setProduct_size("M");
		line.setProduct_styles("黑色");
		ArrayList<ShopCarBean> lines = new ArrayList<>();
		lines.add(line);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitOrderActivity.class);
		intent.putExtra("carList", lines);
		// A null killid makes this an ordinary checkout; a value makes it a flash-sale order.
		intent.putExtra("killid", killid);
		return open(intent);
	}

	/** Flash sale: the list, the detail's countdown, buy (logging in first), and the order. */
	@Test
	public void flashSaleItemIsBoughtAfterLoggingIn() {
		Intent list = new Intent(RuntimeEnvironment.getApplication(), SecKillActivity.class).putExtra("killid", "K01");
		SecKillActivity sale = open(list);
		ListView items = (ListView) sale.findViewById(R.id.secKillList);
		waitFor(() -> items.getAdapter() != null);
		// Sale K01 lists three items in the server's data.
		assertEquals(3, items.getAdapter().getCount());
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		SecKillClothesDetailActivity detail = open(waitForNext(sale));
		// "立刻秒杀" shows once the detail knows the sale is running.
		waitFor(() -> text(detail, R.id.addShopCar).equals("立刻秒杀"));
		assertEquals("￥49.00", text(detail, R.id.cloVIPPrice));

		GridView sizes = (GridView) detail.findViewById(R.id.sizeChoose);
		// Picks the size at position 1, which the placed order shows to be "M".
		sizes.performItemClick(null, 1, 1);
		detail.findViewById(R.id.addShopCar).performClick();
		press(alert());
		Intent login = waitForNext(detail);
		login("test");
		shadowOf(detail).receiveResult(login, 99999, null);
		SubmitOrderActivity order = open(waitForNext(detail));
		// Flash-sale checkout writes its total without the space after "￥:"; 49 + 10 gives 59.
		waitFor(() -> text(order, R.id.total_price).equals("￥:59.00"));

		order.findViewById(R.id.addresslaout).performClick();
		shadowOf(order).receiveResult(waitForNext(order), 501, new Intent().putExtra("addbean", address("a1")));
		settle();
		ShopData.KillItem item = data.sales.get("K01").items.get(0);
		int stock = item.stock.get();
		order.findViewById(R.id.submit).performClick();
		open(waitForNext(order));
		// The order takes one from the flash item's own stock, which is put back straight away
		// because the data is shared.
		assertEquals(stock - 1, item.stock.get());
		item.stock.incrementAndGet();
		assertEquals("P1002-01-M", data.orders.get(data.orders.size() - 1).lines.get(0).sku);
		assertEquals("13900000000", data.orders.get(data.orders.size() - 1).address.mobile);
	}

	/** A guest's favourite from the flash-sale detail: the login (request 999) answers 99999, and the favourite is added. */
	@Test
	public void flashSaleFavouriteIsAddedAfterLoggingIn() {
		SecKillClothesDetailActivity detail = open(new Intent(RuntimeEnvironment.getApplication(),
				SecKillClothesDetailActivity.class).putExtra("killid", "K01").putExtra("productcode", "P1002"));
		waitFor(() -> text(detail, R.id.addShopCar).equals("立刻秒杀"));
		// Clearing first means the later contains check can only pass because of this favourite.
		data.favourites("test").clear();
		detail.findViewById(R.id.addFavorite).performClick();
		ShadowActivity.IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
		// The favourite path asks for login with request 999, which checkout's tests never see.
		assertEquals(999, login.requestCode);
		login("test");
		shadowOf(detail).receiveResult(login.intent, 99999, null);
		// The favourite added is the code of the product's first colour.
		waitFor(() -> data.favourites("test").contains(data.products.get("P1002").colours.get(0).code));
	}

	/** A sale that hasn't started can't be bought, and one whose stock runs out is refused. */
	@Test
	public void flashSaleNotStartedOrSoldOutIsRefused() {
		Intent soon = new Intent(RuntimeEnvironment.getApplication(), SecKillClothesDetailActivity.class)
				.putExtra("killid", "K01").putExtra("productcode", "P2002");
		SecKillClothesDetailActivity detail = open(soon);
		// P2002 has not started, so its time reads as a countdown to the start.
		waitFor(() -> text(detail, R.id.secTime).endsWith("秒开始)"));
		assertEquals("即将开始", text(detail, R.id.addShopCar));
		// With no click listener, the button can't start a purchase.
		assertTrue(!detail.findViewById(R.id.addShopCar).hasOnClickListeners());

		login("test");
		SubmitOrderActivity order = checkout("P1002-01-L", 1, "49", "K01");
		waitFor(() -> text(order, R.id.total_price).equals("￥:59.00"));
		order.findViewById(R.id.addresslaout).performClick();
		shadowOf(order).receiveResult(waitForNext(order), 501, new Intent().putExtra("addbean", address("a2")));
		settle();
		ShopData.KillItem item = data.sales.get("K01").items.get(0);
		// getAndSet keeps the old stock so that the finally block can restore it even when an
		// assertion fails.
		int stock = item.stock.getAndSet(0);
		try {
			order.findViewById(R.id.submit).performClick();
			settle();
			// The server refuses the order once the item's stock is 0.
			assertEquals("该商品已售完", message(alert()));
		} finally {
			item.stock.set(stock);
		}
	}

	/** The back key leaves the flash-sale list, as the back button does. */
	@Test
	public void backKeyLeavesTheFlashSaleList() {
		SecKillActivity sale = open(new Intent(RuntimeEnvironment.getApplication(), SecKillActivity.class).putExtra("killid", "K01"));
		// Both the down and up events are sent, since the screen leaves on the whole key press.
		sale.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		sale.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(sale.isFinishing());
	}

	/** Once the flash-sale detail is closed, its countdown stops. */
	@Test
	public void closedFlashSaleDetailStopsItsCountdown() throws InterruptedException {
		ActivityController<SecKillClothesDetailActivity> screen = Robolectric.buildActivity(SecKillClothesDetailActivity.class,
				new Intent().putExtra("killid", "K01").putExtra("productcode", "P1002")).setup();
		waitFor(() -> text(screen.get(), R.id.addShopCar).equals("立刻秒杀"));
		screen.pause().stop().destroy();
		// The short sleep lets a tick already underway finish before the value is read.
		Thread.sleep(100);
		long left = screen.get().countdown;
		Thread.sleep(1500);
		// The countdown field must stay the same over the 1.5 s after destroy.
		assertEquals(left, screen.get().countdown);
	}

	/** A flash-sale product with no sizes needs no size choice: a guest is asked to log in. */
	@Test
	public void flashSaleWithoutSizesNeedsNoSizeChoice() {
		List<ShopData.Size> sizes = data.products.get("P1002").colours.get(0).sizes;
		List<ShopData.Size> kept = new ArrayList<>(sizes);
		// Emptying the shared size list is undone in finally, so other tests keep their sizes.
		sizes.clear();
		try {
			SecKillClothesDetailActivity detail = open(new Intent(RuntimeEnvironment.getApplication(),
					SecKillClothesDetailActivity.class).putExtra("killid", "K01").putExtra("productcode", "P1002"));
			waitFor(() -> text(detail, R.id.addShopCar).equals("立刻秒杀"));
			detail.findViewById(R.id.addShopCar).performClick();
			// With no size to pick, the click goes straight to the guest's login prompt instead of
			// asking for a size.
			assertEquals("您是游客，登录后才能秒杀该商品！", message(alert()));
		} finally {
			sizes.addAll(kept);
		}
	}

	/** A delete waits while another line's count is 0; once done, the offer the deleted line brought goes too. */
	@Test
	public void cartDeleteWaitsForValidCountsAndDropsOffersGone() {
		cart("P1003", "P1003-01-M", 1, "299");
		cart("P4003", "P4003-01-000", 1, "29");
		ShopCarActivity car = Robolectric.buildActivity(ShopCarActivity.class).setup().get();
		waitFor(() -> text(car, R.id.total_price).equals("￥: 328.00"));
		// 299 + 29 = 328, and the discount row shows the offer the 299 line brings.
		assertEquals(View.VISIBLE, car.findViewById(R.id.discount_layout).getVisibility());
		Rows list = new Rows(car);
		list.row(1);
		car.findViewById(R.id.edit).performClick();
		list.row(1).getNum_edit().setText("0");
		list.row(0).getDelete().performClick();
		press(alert());
		// A count of 0 on another line blocks the delete, and both rows stay in the table.
		assertEquals("输入的数量必须大于0。", message(alert()));
		assertEquals(2, DatabaseUtils.queryNumEntries(
				new ShopCarDbHelper(car, 1, prefs("user")).getReadableDatabase(), "shopcar"));

		alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		list.row(1).getNum_edit().setText("1");
		list.row(0).getDelete().performClick();
		press(alert());
		// With a valid count the delete goes through: 29 + 10 = 39, and the discount row goes too.
		waitFor(() -> text(car, R.id.total_price).equals("￥: 39.00"));
		assertEquals(View.GONE, car.findViewById(R.id.discount_layout).getVisibility());
	}

	/** An order placed while checkout is stopped is confirmed, and leaves the cart, when checkout shows again. */
	@Test
	public void orderPlacedWhileCheckoutIsStoppedIsConfirmedOnReturn() throws InterruptedException {
		loginWithAddress("9002");
		cart("P4003", "P4003-01-000", 1, "29");
		restock.add(new Object[] { "P4003-01-000", 1 });
		ShopCarActivity car = Robolectric.buildActivity(ShopCarActivity.class).setup().get();
		waitFor(() -> text(car, R.id.total_price).equals("￥: 39.00"));
		car.findViewById(R.id.pay).performClick();
		ActivityController<SubmitOrderActivity> c = Robolectric
				.buildActivity(SubmitOrderActivity.class, waitForNext(car)).setup();
		SubmitOrderActivity order = c.get();
		waitFor(() -> text(order, R.id.total_price).equals("￥: 39.00"));

		Semaphore reply = new Semaphore(0);
		// Holding createorder lets the test stop checkout before the reply exists.
		Function<Map<String, String>, String> answer = hold("createorder", reply);
		try {
			order.findViewById(R.id.submit).performClick();
			c.pause().stop();
			reply.release();
			// the reply comes while checkout is stopped
			waitForMessage();
			// Runs the reply while checkout is stopped, which is the case this test covers.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// Restores the server's own createorder handler even if the steps above fail.
			ShopServer.start().on("createorder", answer);
		}
		c.restart().start().resume();
		OrderSubmitOkActivity ok = open(waitForNext(order));
		assertEquals("您的订单编号为:" + data.orders.get(data.orders.size() - 1).orderid, text(ok, R.id.order_id));
		assertEquals(0, DatabaseUtils.queryNumEntries(
				new ShopCarDbHelper(order, 1, prefs("user")).getReadableDatabase(), "shopcar"));
	}

	/** The cart's prices that come while the cart is stopped show when it shows again. */
	@Test
	public void cartPricedWhileStoppedShowsOnReturn() throws InterruptedException {
		cart("P1003", "P1003-01-M", 1, "299");
		Semaphore reply = new Semaphore(0);
		// getcartinfo is held so that the cart's pricing reply comes only after the cart has
		// stopped.
		Function<Map<String, String>, String> answer = hold("getcartinfo", reply);
		ActivityController<ShopCarActivity> c = Robolectric.buildActivity(ShopCarActivity.class);
		try {
			// setup sends the pricing request; pause and stop happen while the server thread is
			// still blocked.
			c.setup().pause().stop();
			reply.release();
			waitForMessage();
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			ShopServer.start().on("getcartinfo", answer);
		}
		c.restart().start().resume();
		// The price delivered while the cart was stopped must show once it resumes.
		waitFor(() -> text(c.get(), R.id.total_price).equals("￥: 299.00"));
	}

	/** A flash sale that starts in more than an hour shows as coming, counting down its hours. */
	@Test
	public void flashSaleStartingInHoursCountsThemDown() {
		ShopServer server = ShopServer.start();
		// the server's clock an hour behind: the sale that starts in half an hour starts in an hour and a half
		Function<Map<String, String>, String> answer = around("getselkillitems", (form, plain) -> plain.apply(form).replaceFirst("systime=\"[^\"]*\"",
				"systime=\"" + ShopData.time(System.currentTimeMillis() - 3600000) + "\""));
		try {
			SecKillActivity sale = open(new Intent(RuntimeEnvironment.getApplication(), SecKillActivity.class)
					.putExtra("killid", "K01"));
			ListView items = (ListView) sale.findViewById(R.id.secKillList);
			waitFor(() -> items.getChildCount() > 1);
			// Row 1 is the item that starts soon; its countdown now begins with a whole hour.
			waitFor(() -> text(items.getChildAt(1), R.id.downTime).startsWith(" ( 还有：  1小时"));
			assertEquals("即将开始", text(items.getChildAt(1), R.id.secState));
		} finally {
			server.on("getselkillitems", answer);
		}
	}

	/** Scrolled down, a cart of suits shows the line after them, though a suit's row has left the top. */
	@Test
	public void cartOfSuitsScrollsToTheLineAfterThem() {
		for (String trousers : new String[] { "M", "L", "XL" }) {
			for (String top : new String[] { "M", "L", "XL" }) {
				// Nine suits, one for each top and trousers size pair, plus one more suit and a
				// plain line make eleven rows.
				cart("", "103_P1003-01-" + top + "_P1004-01-" + trousers, 1, "");
			}
		}
		cart("", "104_P4002-01-000_P4003-01-000", 1, "");
		cart("P1002", "P1002-01-M", 1, "199");
		ShopCarActivity car = Robolectric.buildActivity(ShopCarActivity.class).setup().get();
		waitFor(() -> !text(car, R.id.total_price).isEmpty());
		ListView list = (ListView) car.findViewById(R.id.list);
		// Scrolling by more than the first row's height moves that suit row off the top.
		list.scrollListBy(list.getChildAt(0).getHeight() + 10);
		// The last visible position 10 is the eleventh row, the plain P1002 line.
		waitFor(() -> list.getLastVisiblePosition() == 10);
		assertEquals("商品P1002-01-M", text(list.getChildAt(list.getChildCount() - 1), R.id.title));
	}
}
