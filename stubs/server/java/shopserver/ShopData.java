package shopserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the replacement of the shop's server, which can't be had: the shop's data, read from the
 * plain data file shipped beside the server (stubs/server/shop-data.txt, whose top describes its
 * format), and what users create while the server runs (members, addresses, favourites, orders,
 * sessions), kept in memory.
 */
public class ShopData {

	/** The server's clock when the data was read; the file's times are relative to it. */
	public final long now = System.currentTimeMillis();
	private final String base;

	/** Categories by id, in file order. */
	public final Map<String, Category> categories = new LinkedHashMap<>();
	/** Products by code, in file order. */
	public final Map<String, Product> products = new LinkedHashMap<>();
	/** Colours by their code (productcode-nn). */
	public final Map<String, Colour> colours = new HashMap<>();
	/** Sizes by sku (colourcode-size). */
	public final Map<String, Size> skus = new HashMap<>();
	/** Product groups (suits) by id. */
	public final Map<String, Group> groups = new LinkedHashMap<>();
	/** Flash sales by killid. */
	public final Map<String, KillSale> sales = new LinkedHashMap<>();
	public final List<String> hotWords = new ArrayList<>();
	public final List<PriceBand> priceBands = new ArrayList<>();
	public final List<Coupon> coupons = new ArrayList<>();
	public final List<Topic> topics = new ArrayList<>();
	/** News by id. */
	public final Map<String, News> news = new HashMap<>();
	/** The promotions that scroll on the home page: name, des. */
	public final List<String[]> acts = new ArrayList<>();
	public final List<Push> pushes = new ArrayList<>();
	/** Delivery times: id, text. */
	public final List<String[]> sendTimes = new ArrayList<>();
	public final List<String> help = new ArrayList<>();
	/** Rule texts by request type. */
	public final Map<String, Rule> rules = new HashMap<>();
	public final List<String> offers = new ArrayList<>();
	public final List<Prize> prizes = new ArrayList<>();
	public double freightFee, freightFreeOver;
	public String hotline = "", sizeChart = "";
	/** The current app version; tests may change these while the server runs. */
	public volatile String versionCode = "", versionName = "", updateMethod = "";

	/** Members by user name. */
	public final Map<String, User> users = new ConcurrentHashMap<>();
	/** Each member's addresses, by user name. */
	public final Map<String, List<Address>> addresses = new ConcurrentHashMap<>();
	/** Each member's favourite codes (product or group), by user name. */
	public final Map<String, List<String>> favourites = new ConcurrentHashMap<>();
	/** Every order placed, oldest first. */
	public final List<Order> orders = Collections.synchronizedList(new ArrayList<>());
	/** Session ids handed out, with the user name they were asked for ("" for a guest). */
	public final Map<String, String> sessions = new ConcurrentHashMap<>();
	private final AtomicInteger ids = new AtomicInteger(1000);
	private final Map<String, Integer> imageColours = new HashMap<>();

	/**
	 * Reads the data file.
	 *
	 * @param file the data file
	 * @param base the server's own address, e.g. http://127.0.0.1:8765, for the URLs of its images
	 */
	public ShopData(Path file, String base) throws IOException {
		this.base = base;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			for (int i = 0; i < f.length; i++) {
				f[i] = f[i].trim().replace("\\n", "\n");
			}
			read(f);
		}
	}

	private void read(String[] f) {
		switch (f[0]) {
		case "cate":
			Category c = new Category(f[1], f[2], f[3]);
			categories.put(c.id, c);
			if (categories.containsKey(c.parent)) {
				categories.get(c.parent).children.add(c);
			}
			break;
		case "product":
			products.put(f[1], new Product(f[1], f[2], f[3], num(f[4]), num(f[5]),
					Integer.parseInt(f[6]), days(-Integer.parseInt(f[7])), f[8]));
			break;
		case "colour":
			Colour colour = new Colour(products.get(f[1]), f[1] + "-" + f[2], f[3],
					Integer.parseInt(f[4], 16));
			colour.product.colours.add(colour);
			colours.put(colour.code, colour);
			for (int i = 1; i <= Integer.parseInt(f[5]); i++) {
				String name = colour.code + "-" + i;
				int shade = shade(colour.rgb, i);
				imageColours.put(name, shade);
				imageColours.put(name + "_s", shade);
				colour.bigImages.add(img(name));
				colour.smallImages.add(img(name + "_s"));
			}
			imageColours.put(colour.code + "_s", colour.rgb);
			colour.swatch = img(colour.code + "_s");
			for (String s : f[6].split(",")) {
				String[] nameStock = s.split(":");
				Size size = new Size(colour, nameStock[0], colour.code + "-" + nameStock[0],
						Integer.parseInt(nameStock[1]));
				colour.sizes.add(size);
				skus.put(size.sku, size);
			}
			break;
		case "group":
			Group g = new Group(f[1], f[2], num(f[3]), days(Integer.parseInt(f[4])),
					days(Integer.parseInt(f[5])), f[7]);
			for (String code : list(f[6])) {
				g.products.add(products.get(code));
			}
			groups.put(g.id, g);
			break;
		case "seckill":
			sales.put(f[1], new KillSale(f[1], f[2]));
			break;
		case "killitem":
			sales.get(f[1]).items.add(new KillItem(f[1], products.get(f[2]), num(f[3]),
					Integer.parseInt(f[4]), now + Long.parseLong(f[5]) * 60000,
					now + Long.parseLong(f[6]) * 60000));
			break;
		case "hot":
			hotWords.add(f[1]);
			break;
		case "priceband":
			priceBands.add(new PriceBand(f[1], f[2], f[3]));
			break;
		case "coupon":
			coupons.add(new Coupon(f[1], num(f[2]), num(f[3]), days(Integer.parseInt(f[4])), f[5]));
			break;
		case "topic":
			Topic t = new Topic(f[1], f[2], f[3], f[4], f[6]);
			imageColours.put("topic-" + t.id, Integer.parseInt(f[5], 16));
			t.cover = img("topic-" + t.id);
			topics.add(t);
			break;
		case "news":
			news.put(f[1], new News(f[1], f[2], days(-Integer.parseInt(f[3])), f[4]));
			break;
		case "act":
			acts.add(new String[] { f[1], f[2] });
			break;
		case "push":
			pushes.add(new Push(Integer.parseInt(f[1]), f[2]));
			break;
		case "version":
			versionCode = f[1];
			versionName = f[2];
			updateMethod = f[3];
			break;
		case "sendtime":
			sendTimes.add(new String[] { f[1], f[2] });
			break;
		case "freight":
			freightFee = num(f[1]);
			freightFreeOver = num(f[2]);
			break;
		case "hotline":
			hotline = f[1];
			break;
		case "help":
			help.add(f[1]);
			break;
		case "rule":
			for (String type : list(f[1])) {
				rules.put(type, new Rule(f[2], f[3]));
			}
			break;
		case "sizechart":
			sizeChart = f[1];
			break;
		case "offer":
			offers.add(f[1]);
			break;
		case "prize":
			prizes.add(new Prize(f[1], Integer.parseInt(f[2])));
			break;
		case "user":
			User u = new User(f[1], f[2], f[3], nextId());
			u.level = f[4];
			u.point = Integer.parseInt(f[5]);
			users.put(u.name, u);
			break;
		default:
			throw new IllegalArgumentException("unknown record in the shop data: " + f[0]);
		}
	}

	/** The URL of the placeholder image of that name, e.g. img("P1001-01-1"). */
	public String img(String name) {
		return base + "/img/" + name + ".png";
	}

	/** The colour (RGB) of the image of that name: the data's, or one made from the name. */
	public int imageColour(String name) {
		Integer rgb = imageColours.get(name);
		return rgb != null ? rgb : (name.hashCode() & 0x7f7f7f) + 0x303030;
	}

	/** A fresh number for ids (members, addresses, orders), counting up from 1001. */
	public int nextId() {
		return ids.incrementAndGet();
	}

	/** Hands out a new session id and records it with the user name it was asked for. */
	public String newSession(String username) {
		String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		sessions.put(id, username == null ? "" : username);
		return id;
	}

	/** That member's addresses, an empty list at first. */
	public List<Address> addresses(String username) {
		return addresses.computeIfAbsent(username, k -> Collections.synchronizedList(new ArrayList<>()));
	}

	/** That member's favourite codes, an empty list at first. */
	public List<String> favourites(String username) {
		return favourites.computeIfAbsent(username, k -> Collections.synchronizedList(new ArrayList<>()));
	}

	/** Whether an order of that member's has used the coupon. */
	public boolean couponUsed(String username, String cardid) {
		synchronized (orders) {
			for (Order o : orders) {
				if (username.equals(o.username) && cardid.equals(o.couponid)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The products of that category and of the categories under it, in file order. */
	public List<Product> inCategory(String cateid) {
		List<Product> found = new ArrayList<>();
		for (Product p : products.values()) {
			for (Category c = categories.get(p.cateid); c != null; c = categories.get(c.parent)) {
				if (c.id.equals(cateid)) {
					found.add(p);
					break;
				}
			}
		}
		return found;
	}

	/** A time as the app reads it: yyyy-MM-dd HH:mm:ss. */
	public static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	/** A date as the app shows it: yyyy-MM-dd. */
	public static String date(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
	}

	/** An amount of money with two decimals, e.g. 129.00. */
	public static String money(double amount) {
		return String.format("%.2f", amount);
	}

	private long days(int n) {
		return now + n * 86400000L;
	}

	private static double num(String s) {
		return Double.parseDouble(s);
	}

	private static List<String> list(String s) {
		return s.isEmpty() ? List.of() : Arrays.asList(s.split(","));
	}

	/** The colour a little darker for each image after the first, so that they tell apart. */
	private static int shade(int rgb, int i) {
		double k = 1 - 0.15 * (i - 1);
		return (int) ((rgb >> 16 & 255) * k) << 16 | (int) ((rgb >> 8 & 255) * k) << 8
				| (int) ((rgb & 255) * k);
	}

	/** A category; parent "0" is the top level. */
	public static class Category {
		public final String id, parent, name;
		public final List<Category> children = new ArrayList<>();

		Category(String id, String parent, String name) {
			this.id = id;
			this.parent = parent;
			this.name = name;
		}
	}

	/** A product: price is what it sells for, marketPrice the list price shown struck through. */
	public static class Product {
		public final String code, name, cateid, description;
		public final double price, marketPrice;
		public final int sales;
		public final long added;
		public final List<Colour> colours = new ArrayList<>();

		Product(String code, String name, String cateid, double price, double marketPrice, int sales,
				long added, String description) {
			this.code = code;
			this.name = name;
			this.cateid = cateid;
			this.price = price;
			this.marketPrice = marketPrice;
			this.sales = sales;
			this.added = added;
			this.description = description;
		}
	}

	/** A colour of a product, with its own code, images (URLs) and sizes. */
	public static class Colour {
		public final Product product;
		public final String code, name;
		public final int rgb;
		public final List<String> bigImages = new ArrayList<>(), smallImages = new ArrayList<>();
		public final List<Size> sizes = new ArrayList<>();
		public String swatch;

		Colour(Product product, String code, String name, int rgb) {
			this.product = product;
			this.code = code;
			this.name = name;
			this.rgb = rgb;
		}
	}

	/** A size of a colour; name "000" is one size. The stock changes as orders are placed. */
	public static class Size {
		public final Colour colour;
		public final String name, sku;
		public volatile int stock;

		Size(Colour colour, String name, String sku, int stock) {
			this.colour = colour;
			this.name = name;
			this.sku = sku;
			this.stock = stock;
		}
	}

	/** A product group (suit), sold at its own price between its dates. */
	public static class Group {
		public final String id, name, note;
		public final double price;
		public final long start, end;
		public final List<Product> products = new ArrayList<>();

		Group(String id, String name, double price, long start, long end, String note) {
			this.id = id;
			this.name = name;
			this.price = price;
			this.start = start;
			this.end = end;
			this.note = note;
		}
	}

	/** A flash sale and its products. */
	public static class KillSale {
		public final String killid, rule;
		public final List<KillItem> items = new ArrayList<>();

		KillSale(String killid, String rule) {
			this.killid = killid;
			this.rule = rule;
		}
	}

	/** A product of a flash sale, at its kill price from start to end (server time, ms). */
	public static class KillItem {
		public final String killid;
		public final Product product;
		public final double killPrice;
		public final AtomicInteger stock;
		public final long start, end;

		KillItem(String killid, Product product, double killPrice, int stock, long start, long end) {
			this.killid = killid;
			this.product = product;
			this.killPrice = killPrice;
			this.stock = new AtomicInteger(stock);
			this.start = start;
			this.end = end;
		}
	}

	/** A price band of the filter; max "" means no upper limit. */
	public static class PriceBand {
		public final String name, min, max;

		PriceBand(String name, String min, String max) {
			this.name = name;
			this.min = min;
			this.max = max;
		}
	}

	/** A coupon: worth amount off an order of at least threshold, until expires. */
	public static class Coupon {
		public final String cardid, note;
		public final double amount, threshold;
		public final long expires;

		Coupon(String cardid, double amount, double threshold, long expires, String note) {
			this.cardid = cardid;
			this.amount = amount;
			this.threshold = threshold;
			this.expires = expires;
			this.note = note;
		}
	}

	/** A home-page topic; ref is read by type (see the data file). */
	public static class Topic {
		public final String id, type, title, sub, ref;
		public String cover;

		Topic(String id, String type, String title, String sub, String ref) {
			this.id = id;
			this.type = type;
			this.title = title;
			this.sub = sub;
			this.ref = ref;
		}
	}

	/** A news item. */
	public static class News {
		public final String id, title, content;
		public final long published;

		News(String id, String title, long published, String content) {
			this.id = id;
			this.title = title;
			this.published = published;
			this.content = content;
		}
	}

	/** A push message; a higher msgid is newer. */
	public static class Push {
		public final int msgid;
		public final String content;

		Push(int msgid, String content) {
			this.msgid = msgid;
			this.content = content;
		}
	}

	/** A rule text and its title. */
	public static class Rule {
		public final String title, text;

		Rule(String title, String text) {
			this.title = title;
			this.text = text;
		}
	}

	/** A lucky-draw prize; an empty name means nothing is won. Drawn in proportion to weight. */
	public static class Prize {
		public final String name;
		public final int weight;

		Prize(String name, int weight) {
			this.name = name;
			this.weight = weight;
		}
	}

	/** A member. */
	public static class User {
		public final String name, password, email, uid;
		public String level = "普通会员";
		public int point;

		public User(String name, String password, String email, int uid) {
			this.name = name;
			this.password = password;
			this.email = email;
			this.uid = String.valueOf(uid);
		}
	}

	/** A member's delivery address. */
	public static class Address {
		public String addressid, fullname, province, city, area, addressdetail, post, mobile, phone;
	}

	/** An order placed at checkout. */
	public static class Order {
		public String orderid, username, state, sendtime, comment, invoice, couponid;
		public long created;
		public Address address;
		/** What was bought: sku (or a suit's groupid_sku_sku...), count, unit price. */
		public final List<Line> lines = new ArrayList<>();
		public double goods, freight, coupon, total;
	}

	/** One line of an order. */
	public static class Line {
		public final String sku;
		public final int count;
		public final double price;

		public Line(String sku, int count, double price) {
			this.sku = sku;
			this.count = count;
			this.price = price;
		}
	}
}
