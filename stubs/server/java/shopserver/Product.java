package shopserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement of the shop's server, which can't be had: the product pages. A
 * product's detail (getproductdetail) and one colour's pictures and sizes (getstyleinfo), a suit's
 * products (getgroupgoods), and each member's favourites (addfavorite, getfavoritelist,
 * deletefavorite), kept in ShopData while the server runs.
 */
class Product {

	private final ShopData data;

	Product(ShopServer server) {
		this.data = server.data;
		server.on("getproductdetail", this::detail);
		server.on("getstyleinfo", this::styleInfo);
		server.on("getgroupgoods", this::groupGoods);
		server.on("addfavorite", this::addFavorite);
		server.on("getfavoritelist", this::favoriteList);
		server.on("deletefavorite", this::deleteFavorite);
	}

	/**
	 * A product by its code or by one of its colours' codes (the cart and the favourites hold
	 * those); the colour asked for comes first, since the screen shows the first colour's pictures
	 * and sizes. The basic info comes first and no text stands between tags, as
	 * ClothesDetailHandler needs.
	 */
	private String detail(Map<String, String> form) {
		String code = String.valueOf(form.get("productcode"));
		ShopData.Colour asked = data.colours.get(code);
		ShopData.Product p = asked != null ? asked.product : data.products.get(code);
		if (p == null) {
			return Xml.home("failure", "信息提示", "没有这件商品：" + code).toString();
		}
		List<ShopData.Colour> colours = new ArrayList<>(p.colours);
		if (asked != null) {
			colours.remove(asked);
			colours.add(0, asked);
		}
		Xml x = Xml.home("success", "", "");
		x.open("basicinfo").attr("styleid", p.code).attr("name", p.name)
				.attr("price", ShopData.money(p.marketPrice)).attr("vipprice", ShopData.money(p.price)).close();
		x.open("colors");
		for (ShopData.Colour c : colours) {
			x.open("color").attr("imageurl", c.swatch).attr("productcode", c.code).attr("name", c.name)
					.attr("default", String.valueOf(c == colours.get(0))).close();
		}
		x.close();
		images(x, colours.get(0));
		sizes(x, colours.get(0));
		x.open("description").text(p.description).close();
		x.open("sizedetail").text(data.sizeChart).close();
		offers(x);
		return x.toString();
	}

	/** One colour's pictures and sizes, by the colour's code. */
	private String styleInfo(Map<String, String> form) {
		ShopData.Colour c = data.colours.get(String.valueOf(form.get("productcode")));
		if (c == null) {
			return Xml.home("failure", "信息提示", "没有这个颜色：" + form.get("productcode")).toString();
		}
		Xml x = Xml.home("success", "", "");
		x.open("basicinfo").attr("productcode", c.code).attr("name", c.product.name).close();
		images(x, c);
		sizes(x, c);
		return x.toString();
	}

	/**
	 * A suit: the group, its pictures (the first of each product), each product with its share of
	 * the suit's price and its colours with their sizes inside them, the description and the
	 * offers, as SuitCompagesHandler reads them. A suit out of its dates is refused.
	 */
	private String groupGoods(Map<String, String> form) {
		ShopData.Group g = data.groups.get(String.valueOf(form.get("groupid")));
		long now = System.currentTimeMillis();
		if (g == null || now < g.start || now > g.end) {
			return Xml.home("failure", "信息提示", "该套装活动不存在或已结束").toString();
		}
		double sum = sum(g);
		Xml x = Xml.home("success", "", "");
		x.open("group").attr("groupid", g.id).attr("starttime", ShopData.time(g.start))
				.attr("endtime", ShopData.time(g.end)).attr("amount", ShopData.money(g.price))
				.attr("name", g.name).close();
		x.open("imglist");
		for (ShopData.Product p : g.products) {
			ShopData.Colour c = p.colours.get(0);
			x.open("img").attr("bigimageurl", c.bigImages.get(0)).attr("smallimgurl", c.smallImages.get(0))
					.attr("note", p.name).close();
		}
		x.close();
		for (ShopData.Product p : g.products) {
			x.open("goodsitem").attr("price", ShopData.money(p.price)).attr("goodsStyleId", p.code)
					.attr("groprice", ShopData.money(g.price * p.price / sum)).attr("name", p.name)
					.attr("url", p.colours.get(0).bigImages.get(0));
			x.open("colors");
			for (ShopData.Colour c : p.colours) {
				x.open("color").attr("goodsId", c.code).attr("name", c.name).attr("imageurl", c.swatch);
				sizes(x, c);
				x.close();
			}
			x.close().close();
		}
		x.open("description").text(g.note).close();
		offers(x);
		return x.toString();
	}

	/**
	 * Adds a product (its colour code; a bare product code stands for its first colour, since the
	 * favourites screen opens the code before its "-") or a suit (its group id) to the member's
	 * favourites, newest first.
	 */
	private String addFavorite(Map<String, String> form) {
		String user = member(form);
		if (user == null) {
			return Xml.home("failure", "收藏失败", "请先登录").toString();
		}
		String code = String.valueOf(form.get("productcode"));
		if (data.products.containsKey(code)) {
			code = data.products.get(code).colours.get(0).code;
		}
		if (!data.colours.containsKey(code) && !data.groups.containsKey(code)) {
			return Xml.home("failure", "收藏失败", "没有这件商品：" + code).toString();
		}
		List<String> favourites = data.favourites(user);
		synchronized (favourites) {
			if (favourites.contains(code)) {
				return Xml.home("success", "收藏成功", "该商品已在您的收藏夹中").toString();
			}
			favourites.add(0, code);
		}
		return Xml.home("success", "收藏成功", "已加入您的收藏夹").toString();
	}

	/**
	 * A page (pageindex, from 1) of the member's favourites: a product under its colour code, a
	 * suit under its groupid; sale is the price paid, price the one shown struck through.
	 */
	private String favoriteList(Map<String, String> form) {
		String user = member(form);
		if (user == null) {
			return Xml.home("failure", "请先登录", "").toString();
		}
		List<String> favourites;
		synchronized (data.favourites(user)) {
			favourites = new ArrayList<>(data.favourites(user));
		}
		int page = ShopServer.page(form);
		Xml x = Xml.home("success", "", "");
		x.open("productlist").attr("url", "").attr("pagecount", ShopServer.pageCount(favourites)).attr("curpge", page);
		for (String code : ShopServer.onPage(favourites, page)) {
			ShopData.Group g = data.groups.get(code);
			if (g != null) {
				x.open("product").attr("groupid", g.id).attr("name", g.name)
						.attr("imgurl", g.products.get(0).colours.get(0).smallImages.get(0))
						.attr("sale", ShopData.money(g.price)).attr("price", ShopData.money(sum(g))).close();
			} else {
				ShopData.Colour c = data.colours.get(code);
				x.open("product").attr("productcode", c.code).attr("name", c.product.name)
						.attr("imgurl", c.smallImages.get(0)).attr("sale", ShopData.money(c.product.price))
						.attr("price", ShopData.money(c.product.marketPrice)).attr("goodsStyleId", c.product.code)
						.close();
			}
		}
		return x.toString();
	}

	/** Removes a product (colour code) or a suit (groupid) from the member's favourites. */
	private String deleteFavorite(Map<String, String> form) {
		String user = member(form);
		if (user == null) {
			return Xml.home("failure", "请先登录", "").toString();
		}
		if (!data.favourites(user).remove(String.valueOf(form.get("productcode")))) {
			return Xml.home("failure", "收藏夹中没有这件商品", "").toString();
		}
		return Xml.home("success", "已从收藏夹中删除", "").toString();
	}

	/**
	 * The member a request is for: the screens send the member's name as username, except the
	 * delete, which sends it as userid (and the uid as username). Null for no member.
	 */
	private String member(Map<String, String> form) {
		for (String field : new String[] { "username", "userid" }) {
			String name = form.get(field);
			if (name != null && data.users.containsKey(name)) {
				return name;
			}
		}
		return null;
	}

	private static void images(Xml x, ShopData.Colour c) {
		x.open("images");
		for (int i = 0; i < c.bigImages.size(); i++) {
			x.open("image").attr("bigimgurl", c.bigImages.get(i)).attr("smallimgurl", c.smallImages.get(i)).close();
		}
		x.close();
	}

	private static void sizes(Xml x, ShopData.Colour c) {
		x.open("sizes");
		for (ShopData.Size s : c.sizes) {
			x.open("size").attr("name", s.name).attr("code", s.sku).attr("stock", s.stock).close();
		}
		x.close();
	}

	private void offers(Xml x) {
		x.open("discount");
		for (String offer : data.offers) {
			x.open("item").attr("info", offer).close();
		}
		x.close();
	}

	/** What the suit's products cost one by one. */
	private static double sum(ShopData.Group g) {
		double sum = 0;
		for (ShopData.Product p : g.products) {
			sum += p.price;
		}
		return sum;
	}
}
