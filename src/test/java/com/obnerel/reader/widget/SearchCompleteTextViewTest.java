/*
 * Builds a SearchCompleteTextView by hand, as a layout inflater would, and checks its inner views,
 * the suggestions it offers for Chinese and Latin text, and its clear button. Suggestions come
 * from an AutoCompleteTextView filter, which finishes on a worker thread. The adapter's count
 * therefore changes some time after setText, so every check first polls that count with
 * TestSupport.waitUntil and only then reads items.
 */
package com.obnerel.reader.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obnerel.reader.TestSupport;
import com.xiao.bai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchCompleteTextViewTest {

	@Test
	public void inflatedItShowsTheBoxAndSuggestsMatchingEntries() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// what LayoutInflater does for <com.obnerel.reader.widget.SearchCompleteTextView .../> in a
		// caller's layout (Robolectric inflates only layouts compiled into the app)
		SearchCompleteTextView search = new SearchCompleteTextView(act, Robolectric.buildAttributeSet().build());
		// No LayoutInflater runs here, so its last callback is made by hand before the view is
		// attached or its children are looked up.
		search.onFinishInflate();
		act.setContentView(search);

		final AutoCompleteTextView text = search.getAutoCompleteTextView();
		assertNotNull(search.findViewById(R.id.searchDelete_layout));
		assertEquals(text, search.findViewById(R.id.searchText));
		search.setAdapter(new AutoCompleteAdapter(act, Arrays.asList("青竹剑", "The Lighthouse Keeper", "剑影江湖", "灯火长街")));
		// A threshold of 1 lets the single character "剑" start filtering.
		search.setThreshold(1);
		text.requestFocus();
		text.setText("剑");
		// The test expects the wrapper's setAdapter to reach the inner AutoCompleteTextView, so
		// the adapter read back from it is the list that shows the suggestions.
		final ListAdapter shown = text.getAdapter();
		TestSupport.waitUntil("the suggestions", () -> shown.getCount() == 2, 5000);
		// entries that start with the text come first
		assertEquals("剑影江湖", shown.getItem(0));
		// Of the four entries, only "剑影江湖" and "青竹剑" contain 剑, which gives the count of 2; "青竹剑"
		// has it last, so it comes second.
		assertEquals("青竹剑", ((TextView) shown.getView(1, null, search)).getText().toString());

		// Capital "LIGHT" still finds "The Lighthouse Keeper", so matching ignores case and is not
		// tied to the start of the entry.
		text.setText("LIGHT");
		TestSupport.waitUntil("the suggestion", () -> shown.getCount() == 1, 5000);
		assertEquals("The Lighthouse Keeper", shown.getItem(0));
		// 长 alone occurs in "灯火长街", but "长安" does not, so the whole text must match and the count
		// drops to 0.
		text.setText("长安");
		TestSupport.waitUntil("no suggestions", () -> shown.getCount() == 0, 5000);
		// 清除 empties the field
		search.findViewById(R.id.searchDelete_layout).performClick();
		assertEquals("", text.getText().toString());
	}
}
