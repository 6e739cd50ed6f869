/*
 * Drives the app from the splash screen to the home screen under Robolectric, waits for that
 * screen's content to arrive, and prints a plain-text picture of it instead of asserting anything.
 * The waits come in order: the topic list must have rows before the topic count is taken, and
 * every picture must carry its image before the loaded count is printed.
 */
package com.britenix.android.lining;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowView;

/**
 * The start command (see README.md), not one of the tests: starts the shop server replacement,
 * launches the splash screen under Robolectric, follows it to the home screen and prints what that
 * shows.
 */
public class StartApp extends AppTest {

	@Test
	public void start() {
		ShadowView.setUseRealViewAnimations(true); // see HomeTest.start
		LiNingActivity splash = Robolectric.buildActivity(LiNingActivity.class).setup().get();
		IndexActivity home = open(waitForNext(splash));
		ViewGroup list = home.findViewById(R.id.topic_list_wrapper);
		ViewGroup pics = home.findViewById(R.id.pic_wrapper);
		waitFor(() -> list.getChildCount() > 0);
		// The list holds each topic five times, the pictures three times over.
		int topics = list.getChildCount() / 5;
		// Passes once every picture child has a background; with no pictures at all it passes at
		// once, as 0 equals 0. The later division by three turns, say, 9 loaded views into 3
		// covers.
		waitFor(() -> shown(pics) == pics.getChildCount());
		StringBuilder out = new StringBuilder("\n首页 (IndexActivity)\n");
		out.append("活动:").append(text(home, R.id.topic_sub_txt)).append('\n');
		out.append("专题 (").append(topics).append("个, 封面图已载入 ").append(shown(pics) / 3).append("个):\n");
		for (int i = 0; i < topics; i++) {
			View row = list.getChildAt(i);
			out.append("  ").append(i + 1).append(". ").append(text(row, R.id.topic_title)).append(" — ")
					.append(text(row, R.id.topic_sub)).append('\n');
		}
		View current = ((ViewGroup) home.findViewById(R.id.pic_wrapper2)).getChildAt(0);
		out.append("当前专题: ").append(text(current, R.id.topic_title)).append("\n底栏:");
		// The tab bar is reached as the grandparent of the index tab, and each of its children is
		// taken to hold its label TextView at position 1.
		ViewGroup bar = (ViewGroup) home.findViewById(R.id.index).getParent().getParent();
		for (int i = 0; i < bar.getChildCount(); i++) {
			out.append(' ').append(((TextView) ((ViewGroup) bar.getChildAt(i)).getChildAt(1)).getText());
		}
		out.append(home.findViewById(R.id.shopcar_num).getVisibility() == View.VISIBLE ? " (购物车有商品)\n" : "\n");
		System.out.println(out);
	}

	/** The pictures whose image has arrived. */
	private static int shown(ViewGroup pics) {
		int n = 0;
		for (int i = 0; i < pics.getChildCount(); i++) {
			n += pics.getChildAt(i).findViewById(R.id.topic_item_pic).getBackground() != null ? 1 : 0;
		}
		return n;
	}
}
