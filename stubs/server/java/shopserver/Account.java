/*
 * Answers the shop server's account requests: each handler takes the request's form fields and
 * returns an XML reply started by Xml.home with success or failure, a title and a message. All
 * state lives in the server's ShopData: members by name, each member's address list, the shared
 * order list and the coupons. Member handlers find the user by the form's username and answer 请先登录
 * when none matches, while the order queries fall back to userid so a guest's orders can be found.
 */
package shopserver;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Part of the replacement of the shop's server, which can't be had: the members' accounts. Log in
 * (login) and register (register); each member's delivery addresses (getaddresslist, addaddress,
 * editaddress, deleteaddress); the orders that checkout placed (getorderlist, getorderdetail); and
 * the coupons of the data, each with whether the member can use it (getcouponsinfo).
 * <p>
 * A member is named by the request's username; a guest's orders go under the device id that the
 * app sends as userid.
 */
class Account {

	/** The first tab of the order list holds the orders of the last 30 days, the second the older ones. */
	static final long MONTH = 30 * 86400000L;

	private final ShopData data;

	/**
	 * The server's data is read once here and kept, so every handler registered below works on the
	 * same ShopData.
	 */
	Account(ShopServer server) {
		this.data = server.data;
		server.on("login", this::login);
		server.on("register", this::register);
		server.on("getaddresslist", this::addressList);
		server.on("addaddress", this::addAddress);
		server.on("editaddress", this::editAddress);
		server.on("deleteaddress", this::deleteAddress);
		server.on("getorderlist", this::orderList);
		server.on("getorderdetail", this::orderDetail);
		server.on("getcouponsinfo", this::coupons);
	}

	/** The account is a user name or an e-mail address; the password must be the member's. */
	private String login(Map<String, String> form) {
		String account = form.getOrDefault("username", "").trim();
		ShopData.User user = data.users.get(account);
		for (ShopData.User u : data.users.values()) {
			if (user == null && u.email.equalsIgnoreCase(account)) {
				user = u;
			}
		}
		// A missing password is null, which equals never matches, so it fails like a wrong one.
		if (user == null || !user.password.equals(form.get("password"))) {
			return Xml.home("failure", "登录失败", "用户名或密码错误").toString();
		}
		return member(Xml.home("success", "登录成功", ""), user);
	}

	/** A new member, logged in at once; the user name must be free. */
	private String register(Map<String, String> form) {
		String name = form.getOrDefault("username", "").trim();
		ShopData.User user = new ShopData.User(name, form.getOrDefault("password", ""),
				form.getOrDefault("email", "").trim(), data.nextId());
		// Only a name not yet in users is stored; a taken name leaves the old member in place and
		// returns 注册失败.
		if (data.users.putIfAbsent(name, user) != null) {
			return Xml.home("failure", "注册失败", "用户名“" + name + "”已被注册").toString();
		}
		return member(Xml.home("success", "注册成功", ""), user);
	}

	/** The member as UserHandler reads it; sign is a new session of theirs. */
	private String member(Xml x, ShopData.User user) {
		// Each call opens a new session with data.newSession, so every login or registration hands
		// the app a fresh sign.
		return x.open("user").attr("name", user.name).attr("class", user.level).attr("point", user.point)
				.attr("uid", user.uid).attr("sign", data.newSession(user.name)).toString();
	}

	/** The member the request's username names, or null. */
	private ShopData.User user(Map<String, String> form) {
		String name = form.get("username");
		// A form without username gives null here, which every member handler answers with 请先登录.
		return name == null ? null : data.users.get(name);
	}

	private static String notMember() {
		return Xml.home("failure", "请先登录", "您还没有登录").toString();
	}

	private String addressList(Map<String, String> form) {
		ShopData.User user = user(form);
		if (user == null) {
			return notMember();
		}
		Xml x = Xml.home("success", "", "");
		List<ShopData.Address> list = data.addresses(user.name);
		synchronized (list) {
			for (ShopData.Address a : list) {
				x.open("address").attr("addressid", a.addressid).attr("fullname", a.fullname)
						.attr("province", a.province).attr("city", a.city).attr("area", a.area)
						.attr("addressdetail", a.addressdetail).attr("post", a.post).attr("mobile", a.mobile)
						.attr("phone", a.phone).close();
			}
		}
		return x.toString();
	}

	/** The request's data is one {@code <address .../>} element. */
	private String addAddress(Map<String, String> form) {
		ShopData.User user = user(form);
		// A non-member gets 请先登录 even when the data also fails to parse, since the member check
		// comes first.
		Element e = element(form.get("data"));
		if (user == null) {
			return notMember();
		} else if (e == null) {
			return Xml.home("failure", "添加失败", "地址数据有误").toString();
		}
		ShopData.Address a = new ShopData.Address();
		a.addressid = String.valueOf(data.nextId());
		// A new address starts with null fields, so attributes the element lacks become empty
		// strings through attr.
		fill(a, e);
		data.addresses(user.name).add(a);
		return Xml.home("success", "添加成功", "").toString();
	}

	/** The element's addressid names the address; the attributes it carries replace the old values. */
	private String editAddress(Map<String, String> form) {
		ShopData.User user = user(form);
		Element e = element(form.get("data"));
		if (user == null) {
			return notMember();
		}
		// No data, or an addressid matching none of this member's addresses, ends in 修改失败; other
		// members' addresses are never searched.
		ShopData.Address a = e == null ? null : find(user, e.getAttribute("addressid"));
		if (a == null) {
			return Xml.home("failure", "修改失败", "没有这个地址").toString();
		}
		fill(a, e);
		return Xml.home("success", "修改成功", "").toString();
	}

	private String deleteAddress(Map<String, String> form) {
		ShopData.User user = user(form);
		if (user == null) {
			return notMember();
		}
		ShopData.Address a = find(user, form.get("addressid"));
		// remove can still return false if the address left the list after find, which also gives
		// 删除失败.
		if (a == null || !data.addresses(user.name).remove(a)) {
			return Xml.home("failure", "删除失败", "没有这个地址").toString();
		}
		return Xml.home("success", "删除成功", "").toString();
	}

	private ShopData.Address find(ShopData.User user, String addressid) {
		List<ShopData.Address> list = data.addresses(user.name);
		synchronized (list) {
			for (ShopData.Address a : list) {
				if (a.addressid.equals(addressid)) {
					return a;
				}
			}
		}
		return null;
	}

	private static void fill(ShopData.Address a, Element e) {
		a.fullname = attr(e, "fullname", a.fullname);
		a.province = attr(e, "province", a.province);
		a.city = attr(e, "city", a.city);
		a.area = attr(e, "area", a.area);
		a.addressdetail = attr(e, "addressdetail", a.addressdetail);
		a.post = attr(e, "post", a.post);
		a.mobile = attr(e, "mobile", a.mobile);
		a.phone = attr(e, "phone", a.phone);
	}

	private static String attr(Element e, String name, String old) {
		// A present attribute is trimmed, an absent one keeps the old value, and an old null
		// becomes empty: a fullname of " 张三 " is stored as 张三.
		return e.hasAttribute(name) ? e.getAttribute(name).trim() : old == null ? "" : old;
	}

	/** The root element of an XML fragment, or null if it does not parse. */
	private static Element element(String xml) {
		try {
			// A null data field makes StringReader throw, and that too is caught and turned into
			// null.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception e) {
			return null;
		}
	}

	/** The member's (or the guest's) orders, or none when the request names nobody. */
	private List<ShopData.Order> orders(Map<String, String> form) {
		// An empty or missing username falls back to userid; if both are empty no order matches,
		// not even one filed under an empty name.
		String who = form.getOrDefault("username", "");
		if (who.isEmpty()) {
			who = form.getOrDefault("userid", "");
		}
		List<ShopData.Order> mine = new ArrayList<>();
		// The shared order list is locked while it is copied, so the caller then works on its own
		// list.
		synchronized (data.orders) {
			for (ShopData.Order o : data.orders) {
				if (!who.isEmpty() && who.equals(o.username)) {
					mine.add(o);
				}
			}
		}
		return mine;
	}

	/**
	 * The orders of a tab, newest first, a page at a time: type 1 the last month's, 2 the older
	 * ones, 0 all.
	 */
	private String orderList(Map<String, String> form) {
		String type = form.getOrDefault("type", "0");
		long monthAgo = System.currentTimeMillis() - MONTH;
		List<ShopData.Order> tab = new ArrayList<>();
		for (ShopData.Order o : orders(form)) {
			boolean recent = o.created >= monthAgo;
			// Type 0 keeps all; type 1 keeps orders created at or after monthAgo; any other type
			// keeps the older ones, so type 2 and an unknown type such as 5 both give orders older
			// than 30 days.
			if (type.equals("0") || type.equals("1") == recent) {
				tab.add(o);
			}
		}
		Collections.reverse(tab);
		int page = ShopServer.page(form);
		// pagecount is taken over the whole tab, while only the requested page's orders follow as
		// order elements.
		Xml x = Xml.home("success", "", "").open("orderlist").attr("pagecount", ShopServer.pageCount(tab))
				.attr("curpage", page);
		for (ShopData.Order o : ShopServer.onPage(tab, page)) {
			x.open("order").attr("orderid", o.orderid).attr("totalprice", ShopData.money(o.total))
					.attr("status", o.state).attr("time", ShopData.time(o.created)).attr("paytype", "货到付款")
					.close();
		}
		return x.toString();
	}

	/** One order: its address, details, the four totals and its items. */
	private String orderDetail(Map<String, String> form) {
		ShopData.Order order = null;
		// Only the requester's own orders are searched, so another member's order id gives 查询失败;
		// with no break, the last match wins.
		for (ShopData.Order o : orders(form)) {
			if (o.orderid.equals(form.get("orderid"))) {
				order = o;
			}
		}
		if (order == null) {
			return Xml.home("failure", "查询失败", "没有这个订单").toString();
		}
		// An order without an address gets an empty one, so the fields below come out empty
		// (keyValue and join turn null into "") rather than failing.
		ShopData.Address a = order.address != null ? order.address : new ShopData.Address();
		Xml x = Xml.home("success", "", "").open("addresses");
		keyValue(x, "address", "收货人", a.fullname);
		keyValue(x, "address", "收货地址", join(a.province, a.city, a.area, a.addressdetail));
		keyValue(x, "address", "邮编", a.post);
		// The mobile number is shown when it is non-empty, otherwise the phone.
		keyValue(x, "address", "手机", a.mobile != null && !a.mobile.isEmpty() ? a.mobile : a.phone);
		x.close().open("details");
		keyValue(x, "detail", "订单编号", order.orderid);
		keyValue(x, "detail", "下单时间", ShopData.time(order.created));
		keyValue(x, "detail", "订单状态", order.state);
		keyValue(x, "detail", "支付方式", "货到付款");
		keyValue(x, "detail", "送货时间", sendTime(order.sendtime));
		keyValue(x, "detail", "发票抬头", order.invoice);
		keyValue(x, "detail", "备注", order.comment);
		x.close().open("totals");
		keyValue(x, "total", "商品金额", ShopData.money(order.goods));
		keyValue(x, "total", "运费", ShopData.money(order.freight));
		keyValue(x, "total", "优惠券", ShopData.money(order.coupon));
		keyValue(x, "total", "应付总额", ShopData.money(order.total));
		x.close().open("list");
		for (ShopData.Line line : order.lines) {
			item(x, line);
		}
		return x.close().open("transport").attr("key", "物流状态").attr("value", order.state).toString();
	}

	/**
	 * An item of the order: a size of a colour by its sku, or a suit (groupid_sku_sku...), which
	 * opens as its first product.
	 */
	private void item(Xml x, ShopData.Line line) {
		// A suit sku such as g1_s1_s2 gives group g1 and size s1, the first product's; a plain sku
		// s1 gives no group and size s1.
		String[] parts = line.sku.split("_");
		ShopData.Group group = parts.length > 1 ? data.groups.get(parts[0]) : null;
		ShopData.Size size = data.skus.get(parts[parts.length > 1 ? 1 : 0]);
		x.open("item").attr("productcode", size == null ? null : size.colour.product.code)
				.attr("name", group != null ? group.name : size != null ? size.colour.product.name : line.sku)
				.attr("unit", group != null ? "套" : "件").attr("price", ShopData.money(line.price))
				.attr("amount", line.count);
		// Size, colour and picture are added only for a single known item; the picture is the
		// colour's first small image, so the colour needs at least one.
		if (group == null && size != null) {
			x.attr("size", size.name).attr("color", size.colour.name).attr("url", size.colour.smallImages.get(0));
		}
		x.close();
	}

	/** The delivery time's text when it is one of the data's ids. */
	private String sendTime(String id) {
		// Each entry pairs an id with its text; an id not found, including null, is returned
		// unchanged.
		for (String[] t : data.sendTimes) {
			if (t[0].equals(id)) {
				return t[1];
			}
		}
		return id;
	}

	private static void keyValue(Xml x, String element, String key, String value) {
		x.open(element).attr("key", key).attr("value", value == null ? "" : value).close();
	}

	private static String join(String... parts) {
		// Joins the parts with no separator and nulls as empty: 广东, 深圳, null, 南山路1号 gives
		// 广东深圳南山路1号.
		StringBuilder s = new StringBuilder();
		for (String p : parts) {
			s.append(p == null ? "" : p);
		}
		return s.toString();
	}

	/** All the coupons of the data, each usable or not for the member and the request's actualamount. */
	private String coupons(Map<String, String> form) {
		ShopData.User user = user(form);
		if (user == null) {
			return notMember();
		}
		double amount = 0;
		try {
			amount = Double.parseDouble(form.getOrDefault("actualamount", "0"));
		} catch (NumberFormatException e) {
			// no amount: only the coupons without a threshold are usable
		}
		Xml x = Xml.home("success", "", "");
		// Every coupon is listed, usable or not; is_usable carries 1 or 0 as usable decides for
		// this member and amount.
		for (ShopData.Coupon c : data.coupons) {
			x.open("cate").attr("cardid", c.cardid).attr("amount", plain(c.amount))
					.attr("targetamount", plain(c.threshold)).attr("endtime", ShopData.date(c.expires))
					.attr("note", c.note).attr("is_usable", usable(data, c, user.name, amount) ? "1" : "0").close();
		}
		return x.toString();
	}

	/**
	 * Whether a member may use the coupon on goods worth amount: it has not expired, no order of
	 * theirs has used it yet, and amount reaches its threshold.
	 */
	static boolean usable(ShopData data, ShopData.Coupon c, String username, double amount) {
		// Expiry and now are both in milliseconds, and a coupon expiring exactly now still counts;
		// a threshold of 100 rejects an amount of 99.5.
		return c.expires >= System.currentTimeMillis() && amount >= c.threshold
				&& !data.couponUsed(username, c.cardid);
	}

	/** An amount without needless decimals, as the app compares coupon amounts: 10, 12.5. */
	private static String plain(double amount) {
		return amount == Math.rint(amount) ? String.valueOf((long) amount) : String.valueOf(amount);
	}
}
