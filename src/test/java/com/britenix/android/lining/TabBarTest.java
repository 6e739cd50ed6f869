/*
 * Checks the tab bar from two sides: on the home screen each tab click must start its section, and
 * the cart badge must follow the stored count after a restart; on a topic grid, a tab or a child's
 * result of 1111 must finish the screen with 1111.
 */
package com.britenix.android.lining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The tab bar: the five sections, the stack unwinding by result 1111, the cart-count badge. */
public class TabBarTest extends AppTest {

	/** The tabs open the sections; the badge shows once the cart has lines, when the screen comes back. */
	@Test
	public void tabsOpenTheSectionsAndTheBadgeCountsTheCart() {
		ActivityController<IndexActivity> controller = HomeTest.start();
		IndexActivity home = controller.get();
		View badge = home.findViewById(R.id.shopcar_num);
		assertEquals(View.GONE, badge.getVisibility());
		int[] tabs = { R.id.classify, R.id.search, R.id.shopcar, R.id.more };
		Class<?>[] sections = { CategoriesActivity.class, ClothesSearchActivity.class, ShopCarActivity.class,
				MoreActivity.class };
		// tabs and sections are paired by index, so a new tab needs its section at the same place
		// in the other array.
		for (int i = 0; i < tabs.length; i++) {
			home.findViewById(tabs[i]).performClick();
			// getNextStartedActivity takes the intent off Robolectric's queue, so each pass reads
			// the one its own click started.
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(sections[i].getName(), next.getComponent().getClassName());
		}
		// commit writes the count before the restart, whose lifecycle calls are where the screen
		// reads it again; the badge view found earlier stays the one checked.
		prefs("user").edit().putInt("shopcartnum", 3).commit();
		controller.pause().stop().restart().start().resume();
		assertEquals(View.VISIBLE, badge.getVisibility());
	}

	/** A tab on a screen further in ends it with 1111, and a screen whose child ends so passes 1111 on. */
	@Test
	public void aTabUnwindsTheStackBy1111() {
		IndexActivity home = HomeTest.home();
		HomeTest.tap(home, 100);
		Intent topic = shadowOf(home).getNextStartedActivity();
		ClothesListForGridViewActivity grid = open(topic);
		grid.findViewById(R.id.classify).performClick();
		assertEquals(CategoriesActivity.class.getName(),
				shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
		assertTrue(grid.isFinishing());
		assertEquals(1111, shadowOf(grid).getResultCode());

		grid = open(topic);
		GridView cells = grid.findViewById(R.id.grid);
		cells.performItemClick(cells.getAdapter().getView(0, null, cells), 0, 0);
		// Feeds result 1111 back as if the child opened by the cell click had ended by a tab.
		shadowOf(grid).receiveResult(shadowOf(grid).getNextStartedActivity(), 1111, null);
		assertTrue(grid.isFinishing());
		assertEquals(1111, shadowOf(grid).getResultCode());
	}
}
