package shopserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement of the shop's server, which can't be had: the start and the home page.
 * The session id (getweblogid), the version check (getnewversion), the home-page topics
 * (gethomepage) and the rule texts of the help URL (index, by type).
 */
class Home {

	private final ShopServer server;
	private final ShopData data;

	Home(ShopServer server) {
		this.server = server;
		this.data = server.data;
		server.on("getweblogid", this::webLogId);
		server.on("getnewversion", this::newVersion);
		server.on("gethomepage", this::homePage);
		server.on("index", this::rules);
	}

	/** A new session id on each call. */
	private String webLogId(Map<String, String> form) {
		return Xml.home("success", "", "").open("session")
				.attr("sessionid", data.newSession(form.get("username"))).toString();
	}

	/** The current version and where its package is. */
	private String newVersion(Map<String, String> form) {
		return Xml.home("success", "", "").open("version").attr("versionCode", data.versionCode)
				.attr("updatemethod", data.updateMethod).attr("updateurl", server.base + ShopServer.UPDATE_PATH)
				.attr("updatemess", data.versionName).toString();
	}

	/**
	 * The topics in the shape IndexXMLHandler reads: each topic's items inside it (groups for a
	 * "group" topic, else products), a news topic's body as its only text, then the promotions.
	 */
	private String homePage(Map<String, String> form) {
		Xml x = Xml.home("success", "", "");
		for (ShopData.Topic t : data.topics) {
			x.open("topic").attr("type", t.type).attr("title", t.title).attr("sub", t.sub)
					.attr("cover", t.cover).attr("topicid", t.id);
			switch (t.type) {
			case "seckill":
				x.attr("killid", t.ref);
				break;
			case "news":
				ShopData.News n = data.news.get(t.ref);
				x.attr("newstitle", n.title).attr("publish_date", ShopData.date(n.published)).text(n.content);
				break;
			case "luck":
				break;
			case "group":
				for (String id : t.ref.split(",")) {
					ShopData.Group g = data.groups.get(id);
					double sum = 0;
					for (ShopData.Product p : g.products) {
						sum += p.price;
					}
					x.open("item").attr("name", g.name).attr("groupid", g.id)
							.attr("amount", ShopData.money(g.price)).attr("marketprice", ShopData.money(sum))
							.attr("image", g.products.get(0).colours.get(0).bigImages.get(0))
							.attr("starttime", ShopData.date(g.start)).attr("endtime", ShopData.date(g.end))
							.attr("note", g.note).close();
				}
				break;
			case "productlist":
				x.attr("cateid", t.ref).attr("api", "getproductlistbycategory").attr("url", server.base + "/api/search");
				items(x, data.inCategory(t.ref));
				break;
			default:
				items(x, topicProducts(t));
			}
			x.close();
		}
		x.open("activities");
		for (String[] act : data.acts) {
			x.open("act").attr("name", act[0]).attr("des", act[1]).close();
		}
		return x.toString();
	}

	/** A product topic's products: those its ref names, or the six newest, best-selling or most reduced. */
	private List<ShopData.Product> topicProducts(ShopData.Topic t) {
		List<ShopData.Product> list = new ArrayList<>();
		if (!t.ref.isEmpty()) {
			for (String code : t.ref.split(",")) {
				list.add(data.products.get(code));
			}
			return list;
		}
		list.addAll(data.products.values());
		switch (t.type) {
		case "new":
			list.sort(Comparator.comparingLong((ShopData.Product p) -> p.added).reversed());
			break;
		case "hot":
			list.sort(Comparator.comparingInt((ShopData.Product p) -> p.sales).reversed());
			break;
		case "best":
			list.sort(Comparator.comparingDouble((ShopData.Product p) -> p.price / p.marketPrice));
			break;
		default:
		}
		return list.subList(0, Math.min(6, list.size()));
	}

	private static void items(Xml x, List<ShopData.Product> products) {
		for (ShopData.Product p : products) {
			ShopData.Colour c = p.colours.get(0);
			x.open("item").attr("image", c.smallImages.get(0)).attr("bigimage", c.bigImages.get(0))
					.attr("productcode", p.code).attr("name", p.name).attr("title", p.name)
					.attr("price", ShopData.money(p.price)).attr("sale", ShopData.money(p.marketPrice)).close();
		}
	}

	/** The rule text of the type asked for: c (coupons), l or lr (lucky draw). */
	private String rules(Map<String, String> form) {
		ShopData.Rule r = data.rules.get(String.valueOf(form.get("type")));
		if (r == null) {
			return Xml.home("failure", "规则", "没有这种规则：" + form.get("type")).toString();
		}
		return Xml.home("success", r.title, r.text).toString();
	}
}
