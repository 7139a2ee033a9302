/*
 * Tests HorizontalScrollViewMenu with six items given to init. A tap must report the tapped item
 * to the IMenuItemClick listener and move the focus background to it. setSelected must move the
 * background without reporting. Backgrounds are told apart by the drawable resource id that
 * Robolectric records when it creates them.
 */
package com.sybera.widget.horizontalmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiao.bai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HorizontalScrollViewMenuTest {

	/**
	 * Items the listener received, in order; its size shows whether a selection was reported at
	 * all.
	 */
	private final ArrayList<HorizontalMenuItem> mClicked = new ArrayList<HorizontalMenuItem>();

	/**
	 * Returns the resource id the view's background drawable was created from, such as
	 * search_category_focus or white_gray.
	 */
	private static int backgroundRes(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void rowShowsItemsHighlightsTheChosenOneAndReportsClicks() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		HorizontalScrollViewMenu menu = new HorizontalScrollViewMenu(act);
		ArrayList<HorizontalMenuItem> items = new ArrayList<HorizontalMenuItem>();
		for (String name : new String[] { "玄幻", "武侠", "都市", "历史", "科幻", "悬疑" }) {
			items.add(new HorizontalMenuItem(name));
		}
		menu.init(items);
		menu.setItemClick(new HorizontalScrollViewMenu.IMenuItemClick() {
			@Override
			public void itemClick(HorizontalMenuItem item) {
				mClicked.add(item);
			}
		});
		act.setContentView(menu);
		// Runs anything queued on the main thread while the menu was attached, before the row is
		// inspected.
		ShadowLooper.idleMainLooper();

		ViewGroup row = (ViewGroup) menu.findViewById(R.id.horizontal_menu_parent_layout);
		assertEquals(6, row.getChildCount());
		// Children of the row follow init's order, so index 1 holds "武侠".
		assertEquals("武侠", ((TextView) row.getChildAt(1).findViewById(R.id.item_name_tv)).getText().toString());

		row.getChildAt(1).performClick();
		assertEquals(1, mClicked.size());
		assertSame(items.get(1), mClicked.get(0));
		assertEquals(R.drawable.search_category_focus, backgroundRes(row.getChildAt(1)));
		// Only the chosen item carries search_category_focus; the rest, such as index 0, have
		// white_gray.
		assertEquals(R.drawable.white_gray, backgroundRes(row.getChildAt(0)));

		// chosen by code: the highlight moves, nothing is reported
		menu.setSelected(4);
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.search_category_focus, backgroundRes(row.getChildAt(4)));
		assertEquals(R.drawable.white_gray, backgroundRes(row.getChildAt(1)));
		// The size is still 1, so setSelected(4) moved the highlight without calling itemClick.
		assertEquals(1, mClicked.size());
	}
}
