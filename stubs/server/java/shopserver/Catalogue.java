package shopserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the replacement of the shop's server, which can't be had: the catalogue. The category
 * tree (getcategorylist), a category's products (getproductlistbycategory), the hot search words
 * (gethotkeybysearch) and the keyword search (getproductlistbysearch) with the category tree and
 * the price bands that its filter screen reads.
 * <p>
 * Product lists come {@value ShopServer#PAGE_SIZE} a page and are sorted by sorttype: 0 (the default,
 * which the first search sends) and 1 newest first, 2 best selling first, 3 cheapest first,
 * 4 dearest first, anything else in the catalogue's order.
 */
class Catalogue {

	private final ShopServer server;
	private final ShopData data;

	Catalogue(ShopServer server) {
		this.server = server;
		this.data = server.data;
		server.on("getcategorylist", this::categoryList);
		server.on("getproductlistbycategory", this::byCategory);
		server.on("gethotkeybysearch", this::hotWords);
		server.on("getproductlistbysearch", this::bySearch);
	}

	/** The whole tree; parentid 0 is the top level, whose categories have an icon. */
	private String categoryList(Map<String, String> form) {
		Xml x = Xml.home("success", "", "").open("catelist").attr("url", server.base + "/api/search")
				.attr("method", "getcategorylist");
		for (ShopData.Category c : data.categories.values()) {
			x.open("cate").attr("name", c.name).attr("cateid", c.id).attr("parentid", c.parent)
					.attr("icon", "0".equals(c.parent) ? data.img("cate-" + c.id) : null).close();
		}
		return x.toString();
	}

	/** The products of a category and the categories under it. */
	private String byCategory(Map<String, String> form) {
		String cateid = form.get("cateid");
		if (cateid == null || !data.categories.containsKey(cateid)) {
			return Xml.home("failure", "分类", "没有这个分类：" + cateid).toString();
		}
		Xml x = Xml.home("success", "", "");
		page(x, "getproductlistbycategory", data.inCategory(cateid), form);
		return x.toString();
	}

	private String hotWords(Map<String, String> form) {
		Xml x = Xml.home("success", "", "").open("hotlist").attr("url", server.base + "/api/search")
				.attr("method", "gethotkeybysearch");
		for (String word : data.hotWords) {
			x.open("hot").attr("name", word).close();
		}
		return x.toString();
	}

	/**
	 * The products whose name or category (or a category above it) holds every word of the
	 * keyword, then narrowed by cateid and by the price band pricemin (inclusive) to pricemax
	 * (exclusive, empty for no limit). The category tree and the price bands for the filter follow
	 * the page; the tree holds the categories of the keyword's matches, whatever the filter, each
	 * with the count of the tree's categories from it down (1: none below it, so the category
	 * picker takes it as it is).
	 */
	private String bySearch(Map<String, String> form) {
		String[] words = String.valueOf(form.getOrDefault("keyword", "")).trim().split("\\s+");
		List<ShopData.Product> matches = new ArrayList<>();
		for (ShopData.Product p : data.products.values()) {
			if (matches(p, words)) {
				matches.add(p);
			}
		}
		String cateid = form.get("cateid");
		List<ShopData.Product> inCate = cateid == null || cateid.isEmpty() ? matches : data.inCategory(cateid);
		double min = amount(form.get("pricemin"), 0), max = amount(form.get("pricemax"), Double.MAX_VALUE);
		List<ShopData.Product> found = new ArrayList<>();
		for (ShopData.Product p : matches) {
			if (inCate.contains(p) && p.price >= min && p.price < max) {
				found.add(p);
			}
		}
		Xml x = Xml.home("success", "", "");
		page(x, "getproductlistbysearch", found, form);
		x.close().open("allcatelist").attr("url", server.base + "/api/search");
		Set<ShopData.Category> tree = new LinkedHashSet<>();
		for (ShopData.Category c : data.categories.values()) {
			if (!Collections.disjoint(data.inCategory(c.id), matches)) {
				tree.add(c);
			}
		}
		for (ShopData.Category c : tree) {
			int count = 1;
			for (ShopData.Category d : tree) {
				count += isUnder(d, c) ? 1 : 0;
			}
			x.open("cate").attr("name", c.name).attr("parentid", c.parent).attr("cateid", c.id)
					.attr("count", count).close();
		}
		x.close().open("prices");
		for (ShopData.PriceBand band : data.priceBands) {
			x.open("price").attr("min", band.min).attr("max", band.max).attr("name", band.name).close();
		}
		return x.toString();
	}

	/** True if each word is in the product's name or in the name of its category or one above. */
	private boolean matches(ShopData.Product p, String[] words) {
		StringBuilder names = new StringBuilder(p.name);
		for (ShopData.Category c = data.categories.get(p.cateid); c != null; c = data.categories.get(c.parent)) {
			names.append(' ').append(c.name);
		}
		for (String w : words) {
			if (!names.toString().toLowerCase().contains(w.toLowerCase())) {
				return false;
			}
		}
		return true;
	}

	/** True if d is below c in the tree. */
	private boolean isUnder(ShopData.Category d, ShopData.Category c) {
		for (ShopData.Category up = data.categories.get(d.parent); up != null; up = data.categories.get(up.parent)) {
			if (up == c) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes the page that pageindex asks for (from 1) of the products sorted as sorttype asks,
	 * inside a productlist element that is left open.
	 */
	private void page(Xml x, String method, List<ShopData.Product> products, Map<String, String> form) {
		List<ShopData.Product> sorted = new ArrayList<>(products);
		switch (String.valueOf(form.get("sorttype"))) {
		case "0":
		case "1":
			sorted.sort(Comparator.comparingLong((ShopData.Product p) -> p.added).reversed());
			break;
		case "2":
			sorted.sort(Comparator.comparingInt((ShopData.Product p) -> p.sales).reversed());
			break;
		case "3":
			sorted.sort(Comparator.comparingDouble((ShopData.Product p) -> p.price));
			break;
		case "4":
			sorted.sort(Comparator.comparingDouble((ShopData.Product p) -> p.price).reversed());
			break;
		default:
		}
		int page = ShopServer.page(form);
		x.open("productlist").attr("url", server.base + "/api/search").attr("method", method)
				.attr("pagecount", ShopServer.pageCount(sorted)).attr("curpage", page)
				.attr("totalcount", sorted.size());
		for (ShopData.Product p : ShopServer.onPage(sorted, page)) {
			product(x, p);
		}
	}

	/**
	 * One product as the lists show it: price is the list price, sale what it sells for; new if
	 * added in the last 14 days, a special offer ("特惠") at 30% off or more; stylecount counts its
	 * colours that have stock left, so 0 means it is off sale.
	 */
	private void product(Xml x, ShopData.Product p) {
		int styles = 0;
		for (ShopData.Colour c : p.colours) {
			for (ShopData.Size s : c.sizes) {
				if (s.stock > 0) {
					styles++;
					break;
				}
			}
		}
		x.open("product").attr("productcode", p.code).attr("name", p.name)
				.attr("price", ShopData.money(p.marketPrice)).attr("sale", ShopData.money(p.price))
				.attr("stylecount", styles).attr("imgurl", p.colours.get(0).smallImages.get(0))
				.attr("isnew", String.valueOf(data.now - p.added <= 14 * 86400000L))
				.attr("istehui", String.valueOf(p.price <= 0.7 * p.marketPrice)).attr("ispoint", "0").close();
	}

	/** A number from the form, or the default when it is absent or empty. */
	private static double amount(String s, double otherwise) {
		return s == null || s.trim().isEmpty() ? otherwise : Double.parseDouble(s.trim());
	}
}
