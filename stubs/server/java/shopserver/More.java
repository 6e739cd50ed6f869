package shopserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the replacement of the shop's server, which can't be had: the "more" screens. The push
 * messages (androidpush) and the lucky draw (getluckydrawinfo). The help page and the rule texts
 * are served by ShopServer and Home.
 */
class More {

	private final ShopData data;
	private final Random random = new Random();
	/** Every draw made while the server runs, by member name, oldest first. */
	private final Map<String, List<Draw>> draws = new ConcurrentHashMap<>();

	/** A draw: when it was made and the prize won ("" for none). */
	static class Draw {
		final long time;
		final String prize;

		Draw(long time, String prize) {
			this.time = time;
			this.prize = prize;
		}
	}

	More(ShopServer server) {
		this.data = server.data;
		server.on("androidpush", this::push);
		server.on("getluckydrawinfo", this::luckyDraw);
	}

	/** The oldest push message newer than the request's msgid; none when the device has them all. */
	private String push(Map<String, String> form) {
		int after;
		try {
			after = Integer.parseInt(form.getOrDefault("msgid", "0").trim());
		} catch (NumberFormatException e) {
			after = 0;
		}
		ShopData.Push next = null;
		for (ShopData.Push p : data.pushes) {
			if (p.msgid > after && (next == null || p.msgid < next.msgid)) {
				next = p;
			}
		}
		Xml x = Xml.home("success", "", "");
		if (next != null) {
			x.open("push").attr("msgid", next.msgid).attr("content", next.content);
		}
		return x.toString();
	}

	/**
	 * Draws for the member (the app sends the member's name as userid) from the data's prizes in
	 * proportion to their weights, once a day a member, and records the draw.
	 */
	private String luckyDraw(Map<String, String> form) {
		String name = form.getOrDefault("userid", "");
		if (name.isEmpty()) {
			name = form.getOrDefault("username", "");
		}
		if (!data.users.containsKey(name)) {
			return Xml.home("failure", "抽奖失败", "请先登录会员账号再抽奖").toString();
		}
		if (data.prizes.isEmpty()) {
			return Xml.home("failure", "抽奖失败", "").toString();
		}
		List<Draw> mine = draws.computeIfAbsent(name, k -> new ArrayList<>());
		Draw draw;
		synchronized (mine) {
			long now = System.currentTimeMillis();
			if (!mine.isEmpty() && sameDay(mine.get(mine.size() - 1).time, now)) {
				return Xml.home("failure", "抽奖失败", "您今天已经抽过奖了，明天再来吧").toString();
			}
			int total = 0;
			for (ShopData.Prize p : data.prizes) {
				total += p.weight;
			}
			int pick = random.nextInt(total);
			ShopData.Prize won = null;
			for (ShopData.Prize p : data.prizes) {
				pick -= p.weight;
				if (pick < 0) {
					won = p;
					break;
				}
			}
			draw = new Draw(now, won.name);
			mine.add(draw);
		}
		return Xml.home("success", "抽奖结果",
				draw.prize.isEmpty() ? "很遗憾，您这次没有抽中，明天再来试试吧" : "恭喜您抽中：" + draw.prize).toString();
	}

	private static boolean sameDay(long a, long b) {
		Calendar x = Calendar.getInstance(), y = Calendar.getInstance();
		x.setTimeInMillis(a);
		y.setTimeInMillis(b);
		return x.get(Calendar.YEAR) == y.get(Calendar.YEAR) && x.get(Calendar.DAY_OF_YEAR) == y.get(Calendar.DAY_OF_YEAR);
	}
}
