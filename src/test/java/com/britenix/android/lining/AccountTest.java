/*
 * Drives the account screens through Robolectric against the shop server. The server's in-memory
 * data is both set up and checked directly: the tests seed members, addresses, orders and coupons,
 * act through views, dialogs and activity results, then assert on the prefs and on the server's
 * records. Background requests are awaited by waiting for conditions, and a screen started by
 * another is opened from the Intent it asked for, with results passed back through receiveResult.
 * Tests that break a server call install their own handler and restore the previous one in
 * finally, so later tests see a working server.
 */
package com.britenix.android.lining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.britenix.android.lining.handler.OrderHandler;
import com.britenix.android.lining.others.AddressPojo;
import com.britenix.android.lining.others.CityDBHelper;
import com.britenix.android.lining.others.WheelView;
import com.britenix.android.lining.tools.Constant;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import shopserver.ShopData;
import shopserver.ShopServer;

/**
 * The account: log in and out, register, addresses, orders and coupons, against the shop server
 * replacement.
 */
public class AccountTest extends AppTest {

	/** The guest-address mode is a static of the app's; the other screens expect the member's. */
	@After
	public void memberAddresses() {
		// Resetting to 0 after every test, including a failed one, keeps the outcome independent
		// of test order.
		Constant.IS_MORE = 0;
	}

	@Test
	public void loginFromAddressesGoesOnWithTheMember() {
		AddressActivity addresses = Robolectric.buildActivity(AddressActivity.class).setup().get();
		// The address list of a logged-out user asks for the login screen at once; that Intent is
		// both opened here and answered later.
		Intent asked = waitForNext(addresses);
		UserLoginActivity login = open(asked);
		type(login, R.id.userEmail, "test");
		type(login, R.id.userPassword, "123456");
		login.findViewById(R.id.login).performClick();
		press(dialog("登录成功"));
		// The login screen's success result is 99999, which is then handed to the address list as
		// its result.
		assertEquals(99999, shadowOf(login).getResultCode());
		assertEquals(data.users.get("test").uid, prefs("user").getString("uid", ""));

		shadowOf(addresses).receiveResult(asked, shadowOf(login).getResultCode(), null);
		ListView list = addresses.findViewById(R.id.addrlist);
		// After the result, the list loads the member's addresses; once the adapter is set, the
		// load has finished without closing the screen.
		waitFor(() -> list.getAdapter() != null);
		assertFalse(addresses.isFinishing());
	}

	@Test
	public void loginRefusesEmptyFieldsAndShowsTheServersMessage() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		// An empty account is refused before any request, so no weblogid is stored.
		type(login, R.id.userEmail, "");
		login.findViewById(R.id.login).performClick();
		assertEquals("请输入您的账号和密码", message(dialog("温馨提示")));
		assertTrue(prefs("user").getString("weblogid", "").isEmpty());

		type(login, R.id.userEmail, "test");
		type(login, R.id.userPassword, "wrong1");
		login.findViewById(R.id.login).performClick();
		// The wrong password reaches the server; its message appears in the failure dialog, and no
		// name is stored.
		assertEquals("用户名或密码错误", message(dialog("登录失败")));
		assertEquals("", prefs("user").getString("name", ""));
	}

	@Test
	public void logOutFromMore() {
		login("test");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		TextView info = more.findViewById(R.id.user_info);
		// The More screen reads the stored name when it is created; after logging out, the same
		// view shows the not-logged-in text.
		assertEquals("test", info.getText().toString());
		more.findViewById(R.id.login_out).performClick();
		press(dialog("退出用户"));
		assertEquals("", prefs("user").getString("name", ""));
		assertEquals("对不起，您还未登录！", info.getText().toString());
	}

	@Test
	public void registerLogsTheNewMemberIn() {
		// A name taken from the clock makes a new member on each run; nanoTime modulo 100,000,000
		// gives up to eight digits after the prefix.
		String name = "member" + System.nanoTime() % 100000000;
		UserRegisterActivity register = fillRegister(name, "new@example.com", "secret1", "secret1");
		register.findViewById(R.id.register).performClick();
		press(dialog("注册成功"));
		assertEquals(name, prefs("user").getString("name", ""));
		assertEquals(data.users.get(name).uid, prefs("user").getString("uid", ""));
		// After registering, the next screen opened is the index.
		assertEquals(IndexActivity.class.getName(), waitForNext(register).getComponent().getClassName());

		// Registering the same name again fails with a message that names it, and the first
		// member's password is left untouched.
		fillRegister(name, "other@example.com", "secret2", "secret2").findViewById(R.id.register).performClick();
		assertTrue(message(dialog("注册失败")).contains(name));
		assertEquals("secret1", data.users.get(name).password);
	}

	/** Each check refuses before any request: no member is made. */
	@Test
	public void registerChecksTheFields() {
		// Each row holds name, email, password, repeat and the expected message, and breaks
		// exactly one rule: a four-letter name, a malformed email, passwords that differ, and a
		// five-character password.
		String[][] cases = { { "abcd", "ab@example.com", "secret1", "secret1", "请输入5-20位数字和字母混合的用户名!" },
				{ "abcde", "not-an-email", "secret1", "secret1", "您输入的邮箱帐号无效，请重新输入邮箱帐号!" },
				{ "abcde", "ab@example.com", "secret1", "secret2", "两次输入的密码不一样" },
				{ "abcde", "ab@example.com", "12345", "12345", "密码长度应为6-16位" } };
		int members = data.users.size();
		for (String[] c : cases) {
			fillRegister(c[0], c[1], c[2], c[3]).findViewById(R.id.register).performClick();
			assertEquals(c[4], message(alert()));
		}
		// The member count is unchanged, so no case reached the server's register call.
		assertEquals(members, data.users.size());
	}

	@Test
	public void addAddressSendsTheWheelsFullNames() {
		String name = member();
		// 新疆 has one city, 乌鲁木齐市, whose middle area is 沙依巴克区: both longer than a wheel label
		Add_AddressActivity add = newAddress(5);
		// The summary field joins the province, city and area names without separators.
		assertEquals("新疆乌鲁木齐市沙依巴克区", text(add, R.id.area_edit));
		type(add, R.id.consignee_edit, "张三");
		type(add, R.id.addr_edit, "友好北路1号");
		type(add, R.id.postcode_edit, "830000");
		type(add, R.id.tel_edit, "13800000000");
		add.findViewById(R.id.save).performClick();
		// The save confirmation carries the error title; pressing it closes the screen with result
		// 505 and a refresh flag for the list.
		press(dialog(add.getString(R.string.errorTitle)));
		assertEquals(505, shadowOf(add).getResultCode());
		assertTrue(shadowOf(add).getResultIntent().getBooleanExtra("refresh", false));

		ShopData.Address saved = data.addresses(name).get(0);
		// The fields are joined with | so that one assertion shows which part differs.
		assertEquals("新疆|乌鲁木齐市|沙依巴克区|友好北路1号|13800000000", saved.province + "|" + saved.city + "|"
				+ saved.area + "|" + saved.addressdetail + "|" + saved.mobile);
	}

	/** Province → its cities (the middle one shown) → that city's areas, from CityDBHelper's tables. */
	@Test
	public void wheelsCascadeFromProvinceToArea() {
		member();
		Add_AddressActivity add = newAddress(2);
		// Province index 2 opens on its middle city and that city's default area. Moving the city
		// wheel to 0 refills the area wheel, and moving the area wheel changes only the last part.
		assertEquals("广东深圳市福田区", text(add, R.id.area_edit));
		((WheelView) add.findViewById(R.id.city)).setCurrentItem(0);
		assertEquals("广东广州市海珠区", text(add, R.id.area_edit));
		((WheelView) add.findViewById(R.id.area)).setCurrentItem(2);
		assertEquals("广东广州市天河区", text(add, R.id.area_edit));
	}

	/** Opens a member's new-address screen and turns its province wheel, once the wheels are filled. */
	private static Add_AddressActivity newAddress(int province) {
		// IS_MORE 0 puts the screen in member mode, which is also the value the @After restores.
		Constant.IS_MORE = 0;
		Add_AddressActivity add = open(new Intent(RuntimeEnvironment.getApplication(), Add_AddressActivity.class)
				.putExtra("types", "0"));
		WheelView wheel = add.findViewById(R.id.province);
		TextView area = add.findViewById(R.id.area_edit);
		// The province wheel is set on every check because its adapter is filled in the
		// background, and setCurrentItem ignores an index until the adapter holds it. The wait
		// ends once the summary text appears.
		waitFor(() -> {
			wheel.setCurrentItem(province);
			return area.length() > 0;
		});
		return add;
	}

	@Test
	public void guestAddressIsKeptOnThePhone() {
		// IS_MORE 2 is the guest mode, in which the address is kept in the ADD_ADDRESS prefs.
		Constant.IS_MORE = 2;
		Add_AddressActivity add = open(new Intent(RuntimeEnvironment.getApplication(), Add_AddressActivity.class)
				.putExtra("types", "1"));
		((WheelView) add.findViewById(R.id.province)).setCurrentItem(1);
		type(add, R.id.consignee_edit, "李四");
		type(add, R.id.addr_edit, "南京东路100号");
		type(add, R.id.postcode_edit, "200001");
		type(add, R.id.tel_edit, "13900000000");
		add.findViewById(R.id.save).performClick();
		// Saving a guest address finishes the screen at once, with no confirmation dialog.
		assertTrue(add.isFinishing());
		SharedPreferences kept = prefs("ADD_ADDRESS");
		// The stored values show what province 1, with the wheels' default city and area, came to.
		assertEquals("李四|上海|上海市|静安区|13900000000", kept.getString("consigneeValue", "") + "|"
				+ kept.getString("provinceValue", "") + "|" + kept.getString("cityValue", "") + "|"
				+ kept.getString("areaValue", "") + "|" + kept.getString("teleValue", ""));
	}

	/** The member's one stored address, in 杭州. */
	private ShopData.Address storedAddress(String name) {
		// The address is put straight into the server's data, so the list loads it without going
		// through the add screen.
		ShopData.Address a = new ShopData.Address();
		a.addressid = String.valueOf(data.nextId());
		a.fullname = "王五";
		a.province = "浙江";
		a.city = "杭州市";
		a.area = "西湖区";
		a.addressdetail = "文三路5号";
		a.post = "310013";
		a.mobile = "13700000000";
		a.phone = "";
		data.addresses(name).add(a);
		return a;
	}

	/** The address list, showing the member's one address. */
	private static AddressActivity addressList() {
		Constant.IS_MORE = 0;
		AddressActivity addresses = Robolectric.buildActivity(AddressActivity.class).setup().get();
		ListView list = addresses.findViewById(R.id.addrlist);
		// Waits for exactly one row, the address added by storedAddress.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		return addresses;
	}

	@Test
	public void addressOpensToEditAndDelete() {
		String name = member();
		ShopData.Address a = storedAddress(name);
		AddressActivity addresses = addressList();
		ListView list = addresses.findViewById(R.id.addrlist);
		// The row shows the mobile number, read from the list's first child view.
		assertEquals("13700000000", text(list.getChildAt(0), R.id.tele));
		shadowOf(list).performItemClick(0);

		Intent opened = waitForNext(addresses);
		Add_AddressActivity detail = open(opened);
		assertEquals("13700000000", text(detail, R.id.tel_edit));
		TextView save = detail.findViewById(R.id.save);
		// The save button shows for a stored address; the first click switches to editing, and the
		// second sends the update.
		assertEquals(View.VISIBLE, save.getVisibility());
		save.performClick();
		type(detail, R.id.consignee_edit, "王六");
		save.performClick();
		press(dialog(detail.getString(R.string.errorTitle)));
		// The server's stored record now has the new name and keeps its old area and mobile.
		assertEquals("王六|西湖区|13700000000", a.fullname + "|" + a.area + "|" + a.mobile);
		// The detail screen's own result Intent is passed back with 505, so the list reloads.
		shadowOf(addresses).receiveResult(opened, 505, shadowOf(detail).getResultIntent());
		waitFor(() -> "王六".equals(((AddressPojo) list.getAdapter().getItem(0)).getFullname()));

		shadowOf(list).performItemClick(0);
		detail = open(waitForNext(addresses));
		// Reopening the edited address and deleting it, after confirming, leaves the member with
		// no addresses on the server.
		detail.findViewById(R.id.delete).performClick();
		press(dialog(detail.getString(R.string.errorTitle)));
		assertTrue(data.addresses(name).isEmpty());
	}

	/** Twelve orders: the first page, the second once at the list's end, and an order's detail. */
	@Test
	public void ordersListPagesAndDetail() {
		String name = member();
		// Each order has one line of 2 × 129 = 258, which matches its goods and total.
		for (int i = 1; i <= 12; i++) {
			ShopData.Order o = new ShopData.Order();
			o.orderid = "A" + data.nextId();
			o.username = name;
			o.state = "待发货";
			o.created = System.currentTimeMillis();
			o.address = new ShopData.Address();
			o.address.fullname = "赵七";
			o.lines.add(new ShopData.Line("P1001-01-M", 2, 129));
			o.goods = 258;
			o.freight = 0;
			o.total = 258;
			data.orders.add(o);
		}

		OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		ListView list = orders.findViewById(R.id.orderList);
		waitFor(() -> list.getAdapter() != null);
		// The first page shows 11 entries; selecting row 10, the last, loads the next page,
		// bringing the count to all 12.
		assertEquals(11, list.getAdapter().getCount());
		list.setSelection(10);
		waitFor(() -> list.getAdapter().getCount() == 12);
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(((OrderHandler.Order) list.getAdapter().getItem(i)).orderId);
		}
		// Collecting the ids shows that the second page added new orders rather than repeating
		// ones from the first.
		assertEquals(12, ids.size());
		shadowOf(list).performItemClick(0);
		OrderDetailActivity detail = open(waitForNext(orders));
		TextView total = detail.findViewById(R.id.total6);
		waitFor(() -> total.length() > 0);
		// The total is shown with a ￥ sign and two decimals, as 258.00.
		assertEquals("￥258.00", total.getText().toString());
		ListView items = detail.findViewById(R.id.detailList);
		// One order line gives one detail row.
		assertEquals(1, items.getAdapter().getCount());
	}

	@Test
	public void couponsAfterLoginAndTheirRules() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyDisconutActivity.class)
				.putExtra("type", "2").putExtra("totalprice", "0").putExtra("couponid", "000");
		MyDisconutActivity coupons = Robolectric.buildActivity(MyDisconutActivity.class, intent).setup().get();
		// Opened while logged out, the coupon screen first asks for the login screen.
		Intent asked = waitForNext(coupons);
		assertEquals(UserLoginActivity.class.getName(), asked.getComponent().getClassName());
		member();
		// The login happens outside the screen, through member(), and is then reported with the
		// success code 99999.
		shadowOf(coupons).receiveResult(asked, 99999, null);
		ListView list = coupons.findViewById(R.id.disconut11);
		waitFor(() -> list.getAdapter() != null);
		// In this mode every coupon in the server's data is listed.
		assertEquals(data.coupons.size(), list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertFalse(coupons.isFinishing());

		coupons.findViewById(R.id.rule).performClick();
		DisconutRuleActivity rules = open(waitForNext(coupons));
		TextView text = rules.findViewById(R.id.discountRule);
		waitFor(() -> text.length() > 0);
		// The rules screen shows the server's rule text for key "c" unchanged.
		assertEquals(data.rules.get("c").text, text.getText().toString());
	}

	/** For an order only the usable coupons show: not expired, threshold reached, not used before. */
	@Test
	public void couponsUsableForAnOrder() {
		String name = member();
		// A total of 150 leaves one usable coupon and a total of 500 leaves three; once an order
		// of this member's uses C0050, only two remain.
		assertEquals(1, usableCoupons("150"));
		assertEquals(3, usableCoupons("500"));
		ShopData.Order used = new ShopData.Order();
		used.orderid = "A" + data.nextId();
		used.username = name;
		used.couponid = "C0050";
		data.orders.add(used);
		assertEquals(2, usableCoupons("500"));
	}

	private int usableCoupons(String total) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyDisconutActivity.class)
				.putExtra("type", "1").putExtra("totalprice", total).putExtra("couponid", "");
		MyDisconutActivity coupons = Robolectric.buildActivity(MyDisconutActivity.class, intent).setup().get();
		ListView list = coupons.findViewById(R.id.disconut11);
		// The count is read once the adapter is set, that is, once the filtered list has loaded.
		waitFor(() -> list.getAdapter() != null);
		return list.getAdapter().getCount();
	}

	/** A new member of the server, logged in on the phone; returns the name. */
	private static String member() {
		// Each member gets a name and a uid from nextId and the password 123456, and is then
		// logged in.
		String name = "m" + data.nextId();
		data.users.put(name, new ShopData.User(name, "123456", name + "@example.com", data.nextId()));
		login(name);
		return name;
	}

	private UserRegisterActivity fillRegister(String name, String email, String password, String repeat) {
		UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		type(register, R.id.userName, name);
		type(register, R.id.userEmail, email);
		type(register, R.id.userPassword1, password);
		type(register, R.id.userPassword2, repeat);
		return register;
	}

	/** Types into a field as a user does: it takes the focus. */
	private static void type(Activity activity, int id, String text) {
		EditText field = activity.findViewById(id);
		// Both the view and the activity's shadow are given the focus, so the activity's
		// getCurrentFocus returns this field.
		field.requestFocus();
		shadowOf(activity).setCurrentFocus(field);
		field.setText(text);
	}

	/** Waits until a dialog with this title shows, and returns it. */
	private static AlertDialog dialog(String title) {
		waitFor(() -> {
			AlertDialog d = alert();
			// The title is compared as text because it is a CharSequence that may be null, which
			// String.valueOf turns into "null".
			return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
		});
		return alert();
	}

	/** A key other than Back leaves the address screen and what was typed; Back closes it. */
	@Test
	public void addressScreenClosesOnlyOnBack() {
		Add_AddressActivity add = newAddress(1);
		type(add, R.id.consignee_edit, "张三");
		// onKeyDown is called directly; the volume key must leave both the typed name and the
		// screen in place.
		add.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(add.isFinishing());
		add.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(add.isFinishing());
		// Back closes the screen with the same 505 result as saving.
		assertEquals(505, shadowOf(add).getResultCode());
	}

	/** A stored address switched to edit: its fields take the focus, and the phone field's done key updates it. */
	@Test
	public void addressEditedAndSavedFromTheKeyboard() {
		String name = member();
		ShopData.Address a = storedAddress(name);
		AddressActivity addresses = addressList();
		ListView list = addresses.findViewById(R.id.addrlist);
		shadowOf(list).performItemClick(0);
		Add_AddressActivity detail = open(waitForNext(addresses));
		detail.findViewById(R.id.save).performClick();
		for (int id : new int[] { R.id.consignee_edit, R.id.tel_edit, R.id.postcode_edit, R.id.addr_edit }) {
			// After the switch to editing, each of the four fields can take the focus.
			assertTrue(detail.findViewById(id).requestFocus());
		}
		type(detail, R.id.consignee_edit, "王六");
		((EditText) detail.findViewById(R.id.tel_edit)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		press(dialog(detail.getString(R.string.errorTitle)));
		// There is still one address, so the edit updated the record rather than adding a new one.
		assertEquals(1, data.addresses(name).size());
		assertEquals("王六", a.fullname);
	}

	/** A province with no city on show, and a city with no area on show, leave the wheels working. */
	@Test
	public void wheelsTakeAProvinceWithoutCitiesAndACityWithoutAreas() {
		SQLiteDatabase db = new CityDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// Hiding every city of province id 1 gives a province with no cities; the new province 台湾
		// has one shown city, 台北市, and no area rows.
		db.execSQL("update city set IsShow = 0 where father = 1");
		db.execSQL("insert into province values (7, '台湾')");
		db.execSQL("insert into city values (11, '台北市', 7, 1)");
		db.close();
		Add_AddressActivity add = newAddress(6);
		// The summary ends at the city when the city has no areas.
		assertEquals("台湾台北市", text(add, R.id.area_edit));
	}

	/** With no session id stored, a failed session request closes the spinner and offers a retry. */
	@Test
	public void loginShowsTheErrorWhenNoSessionIdComes() {
		ShopServer server = ShopServer.start();
		// on returns the previous handler, which is restored in finally so later tests get the
		// normal session reply.
		Function<Map<String, String>, String> answer = server.on("getweblogid", form -> "");
		try {
			UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
			type(login, R.id.userEmail, "test");
			type(login, R.id.userPassword, "123456");
			login.findViewById(R.id.login).performClick();
			// An empty session reply leads to the dialog with the generic error title and content.
			assertEquals(login.getString(R.string.errorContent), message(dialog(login.getString(R.string.errorTitle))));
		} finally {
			server.on("getweblogid", answer);
		}
	}

	/** Back from adding an address, after the list was stopped: a failed reload closes its spinner. */
	@Test
	public void addressReloadFailureAfterAddClosesTheSpinner() {
		member();
		Constant.IS_MORE = 0;
		ActivityController<AddressActivity> controller = Robolectric.buildActivity(AddressActivity.class).setup();
		AddressActivity addresses = controller.get();
		ListView list = addresses.findViewById(R.id.addrlist);
		waitFor(() -> list.getAdapter() != null);
		addresses.findViewById(R.id.add_addr).performClick();
		Intent asked = waitForNext(addresses);
		// Pauses, stops and restarts the list while the add screen is up, as happens when another
		// screen covers it.
		controller.pause().stop().start();
		ShopServer server = ShopServer.start();
		Function<Map<String, String>, String> answer = server.on("getaddresslist", form -> "");
		try {
			// The result arrives between start and resume, and the reload it triggers fails on an
			// empty reply.
			shadowOf(addresses).receiveResult(asked, 505, new Intent().putExtra("refresh", true));
			// The spinner is taken before resume, so the test can check that this same dialog is
			// gone after the error.
			AlertDialog spinner = alert();
			controller.resume();
			assertEquals(addresses.getString(R.string.timeout), message(dialog(addresses.getString(R.string.errorTitle))));
			assertFalse(spinner.isShowing());
		} finally {
			server.on("getaddresslist", answer);
		}
	}

	/** The coupon rules: a failed request says so. */
	@Test
	public void couponRulesShowAFailedRequest() {
		ShopServer server = ShopServer.start();
		// The rule text comes from the index call, which is broken here with an empty reply.
		Function<Map<String, String>, String> answer = server.on("index", form -> "");
		try {
			DisconutRuleActivity rules = open(new Intent(RuntimeEnvironment.getApplication(), DisconutRuleActivity.class)
					.putExtra("type", "c"));
			assertEquals(rules.getString(R.string.timeout), message(dialog(rules.getString(R.string.errorTitle))));
		} finally {
			server.on("index", answer);
		}
	}

	/** 25 favourites: each further page loads once the list's end shows, its loading row in view too. */
	@Test
	public void favouritesLoadEveryPage() {
		String name = member();
		// Twenty-five colours from the server's data become the member's favourites.
		data.favourites(name).addAll(new ArrayList<String>(data.colours.keySet()).subList(0, 25));
		FavoriteActivity favourites = open(new Intent(RuntimeEnvironment.getApplication(), FavoriteActivity.class));
		ListView list = favourites.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		waitFor(() -> {
			// Each check jumps to the last row, footer included, to ask for the next page; the
			// wait ends when the rows minus the footers come to 25.
			list.setSelection(list.getAdapter().getCount() - 1);
			return list.getAdapter().getCount() - list.getFooterViewsCount() == 25;
		});
	}

	/**
	 * Each tab shows its own orders: a page that came for the tab left is not added to the new
	 * one, tapping the tab shown keeps its rows, and a type extra loads that kind.
	 */
	@Test
	public void ordersTabsShowTheirOwnOrders() throws InterruptedException {
		String name = member();
		// One order 40 days old and one placed now; 40 × 86,400,000 ms is 40 days.
		String older = placed(name, System.currentTimeMillis() - 40 * 86400000L);
		placed(name, System.currentTimeMillis());
		Semaphore reply = new Semaphore(0);
		// The getorderlist replies are held on the semaphore reply, and the handler this returns
		// is restored in finally.
		Function<Map<String, String>, String> answer = hold("getorderlist", reply);
		OrderListActivity orders;
		try {
			orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
			// Two permits let two held replies through.
			reply.release(2);
			// the first tab's page has come, and is not shown yet, when the second tab is tapped
			waitForMessage();
			orders.findViewById(R.id.order2).performClick();
			orders.t.join();
		} finally {
			ShopServer.start().on("getorderlist", answer);
		}
		ListView list = orders.findViewById(R.id.orderList);
		waitFor(() -> list.getAdapter() != null);
		// The second tab shows only the older order and none of the first tab's page.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(older, ((OrderHandler.Order) list.getAdapter().getItem(0)).orderId);
		orders.findViewById(R.id.order2).performClick();
		// Tapping the tab already shown leaves its single row.
		assertEquals(1, list.getAdapter().getCount());

		Intent tracking = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("type", "2");
		ListView rows = Robolectric.buildActivity(OrderListActivity.class, tracking).setup().get().findViewById(R.id.orderList);
		waitFor(() -> rows.getAdapter() != null);
		// The type extra 2 loads the same kind as the second tab, with the older order first.
		assertEquals(older, ((OrderHandler.Order) rows.getAdapter().getItem(0)).orderId);
	}

	/** A next page that failed loads once the list reaches its end again after the error is dismissed. */
	@Test
	public void ordersNextPageLoadsAfterAFailedOne() {
		String name = member();
		// Twelve orders, enough for a second page.
		for (int i = 0; i < 12; i++) {
			placed(name, System.currentTimeMillis());
		}
		OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		ListView list = orders.findViewById(R.id.orderList);
		waitFor(() -> list.getAdapter() != null);
		ShopServer server = ShopServer.start();
		// The handler throws, so the next-page request fails and the generic error dialog appears.
		Function<Map<String, String>, String> answer = server.on("getorderlist", form -> {
			throw new IllegalStateException("the order list is down for this test");
		});
		try {
			list.setSelection(10);
			waitFor(() -> alert() != null && alert().isShowing() && message(alert()).equals(orders.getString(R.string.errorContent)));
		} finally {
			server.on("getorderlist", answer);
		}
		// The negative button dismisses the error; moving to the top and back to row 10 reaches
		// the end again, which retries the page.
		alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		list.setSelection(0);
		list.setSelection(10);
		waitFor(() -> list.getAdapter().getCount() == 12);
	}

	/** An order of the member's, placed at that time; returns its id. */
	private static String placed(String name, long created) {
		// Sets only the fields the list needs: there are no lines, address or goods.
		ShopData.Order o = new ShopData.Order();
		o.orderid = "A" + data.nextId();
		o.username = name;
		o.state = "待发货";
		o.created = created;
		o.total = 99;
		data.orders.add(o);
		return o.orderid;
	}
}
