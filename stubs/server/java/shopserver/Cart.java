package shopserver;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Part of the replacement of the shop's server, which can't be had: the cart, checkout and flash
 * sales. The app keeps its cart on the phone and sends it whole with each call, as
 * {@code sku="SKU|n|$SKU|n"} for products and {@code gsku="GROUPID_SKU_SKU|n"} for suits, inside a
 * {@code <data>} element; this prices it from the catalogue and its stock (getcartinfo), previews
 * the order with the member's addresses, the delivery times, the coupon and the freight
 * (dealcart, which also checks an address sent with it), and places it (createorder), split into one order per part (the suits, and the
 * products of each top-level category), kept in {@link ShopData#orders}. Flash sales:
 * getselkillitems, getseckillproductdetail, startsec and createseckillorder, with times against
 * the server's clock and a stock that runs out.
 */
class Cart {

	/** The state of a new order. */
	static final String NEW_ORDER = "等待发货";

	private final ShopData data;

	Cart(ShopServer server) {
		this.data = server.data;
		server.on("getcartinfo", this::cartInfo);
		server.on("dealcart", this::dealCart);
		server.on("createorder", this::createOrder);
		server.on("getselkillitems", this::killItems);
		server.on("getseckillproductdetail", this::killDetail);
		server.on("startsec", this::startKill);
		server.on("createseckillorder", this::createKillOrder);
	}

	/** A line of the cart: a product's size, or a suit (group) with one size of each product. */
	class Line {
		final String sku;
		final int count;
		final boolean suit;
		ShopData.Size size;
		ShopData.Group group;
		final List<ShopData.Size> parts = new ArrayList<>();
		/** The unit price, and the unit price without the offer (list price, or a suit's items apart). */
		double price, market;
		/** Why the line can't be had, or null. */
		String out;

		Line(String sku, int count, boolean suit) {
			this.sku = sku;
			this.count = count;
			this.suit = suit;
			if (suit) {
				String[] ids = sku.split("_");
				group = data.groups.get(ids[0]);
				for (int i = 1; i < ids.length; i++) {
					parts.add(data.skus.get(ids[i]));
				}
				price();
			} else {
				size = data.skus.get(sku);
				if (size == null) {
					out = "商品已下架";
				} else {
					price = size.colour.product.price;
					market = size.colour.product.marketPrice;
					out = size.stock < count ? size.colour.product.name + " 库存不足" : null;
				}
			}
		}

		private void price() {
			long now = System.currentTimeMillis();
			if (group == null || parts.size() != group.products.size() || parts.contains(null)) {
				out = "套装已下架";
				return;
			}
			price = group.price;
			for (int i = 0; i < parts.size(); i++) {
				ShopData.Size s = parts.get(i);
				market += s.colour.product.price;
				if (s.colour.product != group.products.get(i)) {
					out = "套装已下架";
				} else if (s.stock < count && out == null) {
					out = group.name + " 库存不足";
				}
			}
			if (now < group.start || now > group.end) {
				out = group.name + " 不在销售期内";
			}
		}

		/** The part of the order it ships in: the suits, or its product's top-level category. */
		String part() {
			if (suit) {
				return "套装";
			}
			ShopData.Category c = data.categories.get(size.colour.product.cateid);
			while (c != null && data.categories.containsKey(c.parent)) {
				c = data.categories.get(c.parent);
			}
			return c == null ? "其他" : c.name;
		}
	}

	/** A cart priced: its lines, and the sums of those that can be had. */
	class Priced {
		final List<Line> lines = new ArrayList<>();
		double goods, market, freight, coupon;
		/** Why the coupon asked for can't be used, or null. */
		String couponError;
		ShopData.Coupon card;

		/**
		 * Prices the lines of the data element, and the coupon it names for that user (a coupon is
		 * used from its threshold on, measured on the goods with their freight, once per member).
		 */
		Priced(Element d, String username) {
			if (d != null) {
				read(d.getAttribute("sku"), false);
				read(d.getAttribute("gsku"), true);
			}
			for (Line l : lines) {
				if (l.out == null) {
					goods += l.price * l.count;
					market += l.market * l.count;
				}
			}
			freight = freight(goods);
			Element cou = child(d, "cou");
			if (cou != null && "true".equals(cou.getAttribute("isuse"))) {
				String cardid = cou.getAttribute("cardid");
				for (ShopData.Coupon c : data.coupons) {
					if (c.cardid.equals(cardid)) {
						card = c;
					}
				}
				if (card == null || username.isEmpty()) {
					couponError = "没有这张优惠券";
				} else if (card.expires < System.currentTimeMillis()) {
					couponError = "该优惠券已过期";
				} else if (goods + freight < card.threshold) {
					couponError = "该优惠券需订单满" + ShopData.money(card.threshold) + "元才能使用";
				} else if (data.couponUsed(username, cardid)) {
					couponError = "该优惠券已经使用过了";
				} else {
					coupon = Math.min(card.amount, goods + freight);
				}
			}
		}

		private void read(String list, boolean suit) {
			for (String entry : list.split("\\$")) {
				String[] f = entry.split("\\|");
				if (f.length >= 2 && !f[0].isEmpty()) {
					lines.add(new Line(f[0].trim(), Integer.parseInt(f[1].trim()), suit));
				}
			}
		}

		/** The lines that can be had, by the part of the order they ship in. */
		Map<String, List<Line>> parts() {
			Map<String, List<Line>> parts = new LinkedHashMap<>();
			for (Line l : lines) {
				if (l.out == null) {
					parts.computeIfAbsent(l.part(), k -> new ArrayList<>()).add(l);
				}
			}
			return parts;
		}
	}

	/** The freight of an order of goods worth that much: free from the data's threshold on. */
	private double freight(double goods) {
		return goods > 0 && goods < data.freightFreeOver ? data.freightFee : 0;
	}

	/** getcartinfo: the totals, the lines out of stock, the offers, and each suit's goods. */
	private String cartInfo(Map<String, String> form) {
		Priced cart = new Priced(parse(form.get("data")), user(form));
		Xml x = Xml.home("success", "", "");
		x.open("item").attr("key", "市场价").attr("value", ShopData.money(cart.market)).close();
		x.open("item").attr("key", "节省").attr("value", ShopData.money(cart.market - cart.goods)).close();
		x.open("item").attr("key", "金额总计").attr("value", ShopData.money(cart.goods + cart.freight)).close();
		x.open("item").attr("key", "运费").attr("value", ShopData.money(cart.freight)).close();
		x.open("offsells");
		for (Line l : cart.lines) {
			if (l.out != null) {
				x.open("item").attr("sku", l.sku).close();
			}
		}
		x.close();
		discounts(x, cart);
		x.open("grouplist");
		for (Line l : cart.lines) {
			if (l.suit) {
				x.open("group").attr("sku", l.sku).attr("name", l.group == null ? "套装" : l.group.name)
						.attr("number", l.count).attr("amount", ShopData.money(l.market))
						.attr("aamount", ShopData.money(l.price)).attr("des", l.group == null ? "" : l.group.note);
				for (ShopData.Size s : l.parts) {
					if (s != null) {
						x.open("grogoods").attr("name", s.colour.product.name).attr("color", s.colour.name)
								.attr("size", s.name).close();
					}
				}
				x.close();
			}
		}
		return x.toString();
	}

	/** The offers the cart gets: each suit's saving, and free freight. */
	private void discounts(Xml x, Priced cart) {
		x.open("discount");
		for (Line l : cart.lines) {
			if (l.suit && l.out == null) {
				x.open("item").attr("k", "套装优惠：" + l.group.name + " 立省" + ShopData.money(l.market - l.price) + "元")
						.attr("v", ShopData.money((l.market - l.price) * l.count)).close();
			}
		}
		if (cart.goods >= data.freightFreeOver) {
			x.open("item").attr("k", "订单满" + ShopData.money(data.freightFreeOver) + "元免运费")
					.attr("v", ShopData.money(data.freightFee)).close();
		}
		x.close();
	}

	/**
	 * dealcart: the order as it would be placed: the member's addresses, the delivery times, the
	 * sums with the freight and the coupon, the lines out of stock and the parts it splits into. A
	 * coupon that can't be used is refused.
	 */
	private String dealCart(Map<String, String> form) {
		String user = user(form);
		Element d = parse(form.get("data"));
		Priced cart = new Priced(d, user);
		String error = d == null ? "订单数据有误" : d.hasAttribute("fullname") ? addressError(d) : null;
		error = error == null ? cart.couponError : error;
		if (error != null) {
			return Xml.home("failure", error, error).toString();
		}
		Xml x = Xml.home("success", "", "");
		if (!user.isEmpty()) {
			for (ShopData.Address a : data.addresses(user)) {
				x.open("address").attr("addressid", a.addressid).attr("fullname", a.fullname)
						.attr("province", a.province).attr("city", a.city).attr("area", a.area)
						.attr("addressdetail", a.addressdetail).attr("post", a.post).attr("mobile", a.mobile)
						.attr("phone", a.phone).close();
			}
		}
		for (String[] t : data.sendTimes) {
			x.open("time").attr("id", t[0]).attr("timedes", t[1]).close();
		}
		x.open("priceinfo");
		x.open("item").attr("k", "市场价").attr("v", ShopData.money(cart.market)).close();
		x.open("item").attr("k", "节省").attr("v", ShopData.money(cart.market - cart.goods)).close();
		x.open("item").attr("k", "运费").attr("v", ShopData.money(cart.freight)).close();
		if (cart.card != null) {
			x.open("item").attr("k", "使用优惠券金额").attr("v", ShopData.money(cart.coupon)).close();
		}
		x.open("item").attr("k", "订单金额").attr("v", ShopData.money(cart.goods + cart.freight - cart.coupon))
				.close();
		x.close();
		x.open("stockouts");
		for (Line l : cart.lines) {
			if (l.out != null) {
				x.open("item").attr("sku", l.sku).attr("amout", l.count).close();
			}
		}
		x.close();
		discounts(x, cart);
		x.open("splitorder");
		for (Map.Entry<String, List<Line>> part : cart.parts().entrySet()) {
			x.open("order").attr("name", part.getKey()).open("skus");
			for (Line l : part.getValue()) {
				x.open("item").attr("sku", l.sku).attr("amout", l.count).close();
			}
			x.close().close();
		}
		return x.toString();
	}

	/** What an address sent with the order lacks, or null. */
	private static String addressError(Element d) {
		String[][] fields = { { "fullname", "收货人" }, { "province", "省份" }, { "city", "城市" }, { "area", "区县" },
				{ "addressdetail", "详细地址" } };
		for (String[] f : fields) {
			if (d.getAttribute(f[0]).trim().isEmpty()) {
				return "收货地址不完整：请填写" + f[1];
			}
		}
		return null;
	}

	/**
	 * createorder: places the order. Every line must still be in stock and the address must be
	 * there; the stock goes down and each part of the order is kept as an order of its own, the
	 * first with the freight and the coupon.
	 */
	private String createOrder(Map<String, String> form) {
		Element d = parse(form.get("data"));
		String user = user(form);
		if (d == null) {
			return Xml.home("failure", "订单提交失败", "订单数据有误").toString();
		}
		synchronized (data) {
			Priced cart = new Priced(d, user);
			String error = cart.lines.isEmpty() ? "订单中没有商品" : addressError(d);
			error = error == null ? cart.couponError : error;
			for (Line l : cart.lines) {
				error = error == null ? l.out : error;
			}
			if (error != null) {
				return Xml.home("failure", "订单提交失败", error).toString();
			}
			Map<String, List<Line>> parts = cart.parts();
			Xml x = Xml.home("success", "订单提交成功", "").open("splitorder");
			boolean first = true;
			for (Map.Entry<String, List<Line>> part : parts.entrySet()) {
				ShopData.Order o = order(d, form);
				for (Line l : part.getValue()) {
					o.lines.add(new ShopData.Line(l.sku, l.count, l.price));
					o.goods += l.price * l.count;
					for (ShopData.Size s : l.size != null ? List.of(l.size) : l.parts) {
						s.stock -= l.count;
					}
				}
				if (first) {
					o.freight = cart.freight;
					o.coupon = cart.coupon;
					o.couponid = cart.card != null ? cart.card.cardid : null;
				}
				o.total = o.goods + o.freight - o.coupon;
				data.orders.add(o);
				x.open("order").attr("orderid", o.orderid).attr("name", part.getKey())
						.attr("money", ShopData.money(o.total))
						.attr("k", first && parts.size() > 1 ? "您的订单已拆分为" + parts.size() + "个订单，将分别发货。" : "")
						.close();
				first = false;
			}
			return x.toString();
		}
	}

	/** A new order from the order's data: its address, delivery time, remark and invoice. */
	private ShopData.Order order(Element d, Map<String, String> form) {
		ShopData.Order o = new ShopData.Order();
		o.orderid = ShopData.date(System.currentTimeMillis()).replace("-", "") + data.nextId();
		o.username = user(form).isEmpty() ? String.valueOf(form.get("uid")) : user(form);
		o.state = NEW_ORDER;
		o.created = System.currentTimeMillis();
		ShopData.Address a = new ShopData.Address();
		a.fullname = d.getAttribute("fullname");
		a.province = d.getAttribute("province");
		a.city = d.getAttribute("city");
		a.area = d.getAttribute("area");
		a.addressdetail = d.getAttribute("addressdetail");
		a.post = d.getAttribute("post");
		a.mobile = d.getAttribute("mobile");
		o.address = a;
		o.sendtime = d.getAttribute("sendtime");
		for (String[] t : data.sendTimes) {
			if (t[0].equals(o.sendtime)) {
				o.sendtime = t[1];
			}
		}
		Element comment = child(d, "comment");
		o.comment = comment == null ? "" : comment.getTextContent().trim();
		Element invoice = child(d, "invoice");
		o.invoice = invoice != null && "true".equals(invoice.getAttribute("isuse")) ? invoice.getAttribute("title")
				: null;
		return o;
	}

	/** getselkillitems: a flash sale's products, with the server's time and the sale's rule. */
	private String killItems(Map<String, String> form) {
		ShopData.KillSale sale = data.sales.get(String.valueOf(form.get("killid")));
		if (sale == null) {
			return Xml.home("failure", "秒杀活动", "没有这个秒杀活动").toString();
		}
		long now = System.currentTimeMillis();
		Xml x = Xml.home("success", "", "").open("seckill").attr("systime", ShopData.time(now)).open("list");
		for (ShopData.KillItem k : sale.items) {
			ShopData.Product p = k.product;
			x.open("product").attr("killid", k.killid).attr("killtatus", now < k.start ? 0 : now > k.end ? 2 : 1)
					.attr("killstock", k.stock.get()).attr("starttime", ShopData.time(k.start))
					.attr("endtime", ShopData.time(k.end)).attr("productcode", p.code).attr("name", p.name)
					.attr("killprice", ShopData.money(k.killPrice)).attr("price", ShopData.money(p.price))
					.attr("imgurl", p.colours.get(0).smallImages.get(0)).close();
		}
		return x.close().open("rule").text(sale.rule).toString();
	}

	/** getseckillproductdetail: a flash-sale product (its first colour) with the sale's times. */
	private String killDetail(Map<String, String> form) {
		ShopData.KillItem k = killItem(form.get("killid"), form.get("productcode"));
		if (k == null) {
			return Xml.home("failure", "秒杀活动", "没有这个秒杀商品").toString();
		}
		ShopData.Product p = k.product;
		ShopData.Colour c = p.colours.get(0);
		Xml x = Xml.home("success", "", "").open("basicinfo").attr("styleid", c.code).attr("name", p.name)
				.attr("price", ShopData.money(p.price)).attr("killprice", ShopData.money(k.killPrice));
		for (String offer : data.offers) {
			x.open("item").attr("info", offer).close();
		}
		x.close().open("seckill").attr("killid", k.killid).attr("systime", ShopData.time(System.currentTimeMillis()))
				.attr("starttime", ShopData.time(k.start)).attr("endtime", ShopData.time(k.end)).close();
		x.open("color").attr("name", c.name).attr("killstock", k.stock.get()).close();
		x.open("images");
		for (int i = 0; i < c.bigImages.size(); i++) {
			x.open("image").attr("bigimgurl", c.bigImages.get(i)).attr("smallimgurl", c.smallImages.get(i)).close();
		}
		x.close().open("sizes");
		for (ShopData.Size s : c.sizes) {
			x.open("size").attr("name", s.name).attr("code", s.sku).attr("stock", s.stock).close();
		}
		return x.close().open("description").text(p.description).close().open("sizedetail").text(data.sizeChart)
				.toString();
	}

	/** startsec: whether the size can be bought in the sale now; the freight and delivery times. */
	private String startKill(Map<String, String> form) {
		ShopData.Size size = data.skus.get(String.valueOf(form.get("productcode")));
		ShopData.KillItem k = size == null ? null : killItem(form.get("killid"), size.colour.product.code);
		String error = killError(k);
		if (error != null) {
			return Xml.home("failure", error, error).toString();
		}
		Xml x = Xml.home("success", "", "").attr("shippingamount", ShopData.money(freight(k.killPrice)));
		for (String[] t : data.sendTimes) {
			x.open("time").attr("id", t[0]).attr("timedes", t[1]).close();
		}
		return x.toString();
	}

	/** createseckillorder: one piece at the kill price, while the sale runs and its stock lasts. */
	private String createKillOrder(Map<String, String> form) {
		Element d = parse(form.get("data"));
		String sku = d == null ? "" : d.getAttribute("sku").split("\\|")[0].trim();
		ShopData.Size size = data.skus.get(sku);
		ShopData.KillItem k = size == null ? null : killItem(d.getAttribute("killid"), size.colour.product.code);
		String error = killError(k);
		error = error == null ? addressError(d) : error;
		if (error == null && k.stock.getAndUpdate(n -> n > 0 ? n - 1 : n) <= 0) {
			error = "该商品已售完";
		}
		if (error != null) {
			return Xml.home("failure", error, error).toString();
		}
		ShopData.Order o = order(d, form);
		o.lines.add(new ShopData.Line(sku, 1, k.killPrice));
		o.goods = k.killPrice;
		o.freight = freight(k.killPrice);
		o.total = o.goods + o.freight;
		data.orders.add(o);
		return Xml.home("success", "秒杀成功", "").open("splitorder").open("order").attr("orderid", o.orderid)
				.attr("name", "秒杀").attr("money", ShopData.money(o.total)).attr("k", "").toString();
	}

	/** Why a flash-sale product can't be bought now, or null. */
	private static String killError(ShopData.KillItem k) {
		long now = System.currentTimeMillis();
		return k == null ? "没有这个秒杀商品" : now < k.start ? "秒杀尚未开始" : now > k.end ? "秒杀已经结束"
				: k.stock.get() <= 0 ? "该商品已售完" : null;
	}

	private ShopData.KillItem killItem(String killid, String productcode) {
		ShopData.KillSale sale = data.sales.get(String.valueOf(killid));
		if (sale != null) {
			for (ShopData.KillItem k : sale.items) {
				if (k.product.code.equals(productcode)) {
					return k;
				}
			}
		}
		return null;
	}

	/** The member the request is for, "" for a guest. */
	private static String user(Map<String, String> form) {
		String name = form.get("username");
		return name == null || "null".equals(name) ? "" : name.trim();
	}

	/** The {@code <data>} element the app sends, or null when it doesn't parse (an empty cart). */
	private static Element parse(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(String.valueOf(xml)))).getDocumentElement();
		} catch (Exception e) {
			return null;
		}
	}

	private static Element child(Element parent, String name) {
		if (parent == null) {
			return null;
		}
		org.w3c.dom.NodeList list = parent.getElementsByTagName(name);
		return list.getLength() == 0 ? null : (Element) list.item(0);
	}
}
