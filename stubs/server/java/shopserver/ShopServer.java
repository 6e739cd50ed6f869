package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The replacement of the shop's server, which can't be had: a small HTTP server on 127.0.0.1 (port
 * from the system property shop.port, default 8765) that answers the app's requests from the data in
 * stubs/server/shop-data.txt (or the file the system property shop.data names).
 * <p>
 * Form fields come from the query string and from an application/x-www-form-urlencoded body
 * (UTF-8). A request is answered by the method registered under its "method" field, or else its
 * "api" field, whatever its path; the sign is not checked. Replies are compact UTF-8 XML (see
 * {@link Xml}). A few paths are files instead: the images /img/NAME.png, the update package
 * {@value #UPDATE_PATH} and the help page {@value #HELP_PATH}.
 */
public class ShopServer {

	/** The path of the update package. */
	public static final String UPDATE_PATH = "/download/lining.apk";
	/** The path of the help page, as the app's help URL has it after its host. */
	public static final String HELP_PATH = "/index.php/yekApi/Help";
	/** Items on a page of a list reply (products, orders, favourites), as the app's lists assume. */
	static final int PAGE_SIZE = 10;

	private static ShopServer running;

	/** The server's own address, http://127.0.0.1:PORT. */
	public final String base;
	public final ShopData data;
	private final Map<String, Function<Map<String, String>, String>> methods = new ConcurrentHashMap<>();
	private final Map<String, byte[]> images = new ConcurrentHashMap<>();

	/** Starts the server once per JVM, and returns the running one. */
	public static synchronized ShopServer start() {
		if (running == null) {
			try {
				running = new ShopServer(Integer.getInteger("shop.port", 8765),
						Path.of(System.getProperty("shop.data", "stubs/server/shop-data.txt")));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return running;
	}

	public static void main(String[] args) {
		System.err.println("shop server on " + start().base);
	}

	private ShopServer(int port, Path dataFile) throws IOException {
		base = "http://127.0.0.1:" + port;
		data = new ShopData(dataFile, base);

		// Area modules: each registers its own methods in its own file. Add one line a module here.
		new Home(this);
		new Catalogue(this);
		new More(this);
		new Cart(this);
		new Account(this);
		new Product(this);

		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.start();
	}

	/**
	 * Registers the answer to a method: it gets the request's form fields and gives the XML reply.
	 * Returns the answer it replaces, or null.
	 */
	public Function<Map<String, String>, String> on(String method, Function<Map<String, String>, String> answer) {
		return methods.put(method, answer);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		Map<String, String> form = new LinkedHashMap<>();
		readForm(ex.getRequestURI().getRawQuery(), form);
		readForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
		String method = form.get("method");
		if (method == null || method.isEmpty()) {
			method = form.get("api");
		}
		int status = 200;
		String type = "text/xml; charset=UTF-8";
		byte[] body;
		try {
			if (path.matches("/img/[\\w-]+\\.png")) {
				String name = path.substring(5, path.length() - 4);
				body = images.computeIfAbsent(name, this::image);
				type = "image/png";
			} else if (path.equals(UPDATE_PATH)) {
				body = updatePackage();
				type = "application/vnd.android.package-archive";
			} else if (path.equals(HELP_PATH)) {
				body = helpPage().getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=UTF-8";
			} else {
				Function<Map<String, String>, String> answer = method == null ? null : methods.get(method);
				status = method == null ? 404 : 200;
				String xml = answer != null ? answer.apply(form)
						: Xml.home("failure", "请求失败", "unknown method").toString();
				body = xml.getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			body = Xml.home("failure", "服务器错误", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
		}
		System.err.println("shop: " + ex.getRequestMethod() + " " + path + (method != null ? " " + method : "")
				+ " " + status);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** The page (from 1) that the request's pageindex asks for; 1 when it names none. */
	static int page(Map<String, String> form) {
		try {
			return Math.max(1, Integer.parseInt(form.get("pageindex").trim()));
		} catch (RuntimeException e) {
			return 1;
		}
	}

	/** How many pages the items fill. */
	static int pageCount(List<?> items) {
		return (items.size() + PAGE_SIZE - 1) / PAGE_SIZE;
	}

	/** The items on that page; none past the last page. */
	static <T> List<T> onPage(List<T> items, int page) {
		return items.subList(Math.min((page - 1) * PAGE_SIZE, items.size()),
				Math.min(page * PAGE_SIZE, items.size()));
	}

	private static void readForm(String s, Map<String, String> form) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** The help page, with a tel: link to the hotline. */
	private String helpPage() {
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
				+ "<title>帮助中心</title></head><body><h3>帮助中心</h3>");
		for (String p : data.help) {
			html.append("<p>").append(p.replace("&", "&amp;").replace("<", "&lt;")).append("</p>");
		}
		html.append("<p><a href=\"tel:").append(data.hotline).append("\">客服热线：").append(data.hotline)
				.append("</a></p></body></html>");
		return html.toString();
	}

	/** The update package: a small archive that names the version it is of. */
	private byte[] updatePackage() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				zip.putNextEntry(new ZipEntry("assets/version.txt"));
				zip.write(("versionCode=" + data.versionCode + "\nversionName=" + data.versionName + "\n")
						.getBytes(StandardCharsets.UTF_8));
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * A placeholder PNG, one solid shape in the image's colour: a small oval for names ending in
	 * "_s" (thumbnails, swatches), else a square.
	 */
	private byte[] image(String name) {
		boolean small = name.endsWith("_s");
		int size = small ? 80 : 320, rgb = data.imageColour(name);
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0);
			for (int x = 0; x < size; x++) {
				double dx = (x + 0.5) / size * 2 - 1, dy = (y + 0.5) / size * 2 - 1;
				boolean inside = !small || dx * dx + dy * dy <= 1;
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
				raw.write(inside ? 255 : 0);
			}
		}
		try {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream h = new DataOutputStream(header);
			h.writeInt(size);
			h.writeInt(size);
			h.write(new byte[] { 8, 6, 0, 0, 0 });
			chunk(png, "IHDR", header.toByteArray());
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
				raw.writeTo(deflate);
			}
			chunk(png, "IDAT", pixels.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] content) throws IOException {
		DataOutputStream out = new DataOutputStream(png);
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(content);
		out.writeInt(content.length);
		out.write(name);
		out.write(content);
		out.writeInt((int) crc.getValue());
	}
}
