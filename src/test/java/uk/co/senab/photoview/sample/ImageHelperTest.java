/*
 * Tests ImageHelper.imageBrower and ViewPagerActivity against the local test server. The helper
 * must start the pager activity with the urls under "image_urls". The pager must open at the given
 * index, or at 0 when that index is out of range. Each page must show its own url's picture, or
 * the loading placeholder when the picture is missing. Pictures arrive after download, so the
 * tests poll; pictureWidthAt finds a page by its position and counts only bitmaps that did not
 * come from a resource.
 */
package uk.co.senab.photoview.sample;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obnerel.reader.TestSupport;
import com.xiao.bai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImageHelperTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/** Width of the downloaded picture the pager shows at position, or -1 (not made / still loading). */
	private static int pictureWidthAt(ViewPager pager, int position) {
		// Pages are matched by left edge, which is position times the pager width: position 2 in a
		// 480-pixel pager sits at 960. Drawables made from a resource have a positive id, so the
		// placeholder never counts as a downloaded picture.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView page = (ImageView) pager.getChildAt(i);
			Drawable d = page.getDrawable();
			if (page.getLeft() == position * pager.getWidth() && d instanceof BitmapDrawable
					&& shadowOf(d).getCreatedFromResId() <= 0) {
				return ((BitmapDrawable) d).getBitmap().getWidth();
			}
		}
		return -1;
	}

	@Test
	public void imageBrowerPagesThroughTheUrlsFromTheGivenIndex() throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// a 60x80 cover, the 90x160 splash picture, another cover
		String[] urls = { TestSupport.STORE1 + "/cover/1001.png", "http://127.0.0.1:30700/img/splash.png",
				TestSupport.STORE2 + "/cover/2002.png" };
		// Index 1 asks the pager to open on the splash picture, the middle of the three.
		ImageHelper.imageBrower(caller, 1, urls);

		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertEquals(ViewPagerActivity.class.getName(), intent.getComponent().getClassName());
		assertArrayEquals(urls, intent.getStringArrayExtra("image_urls"));
		// The pager activity is started with the exact intent that the helper sent.
		ViewPagerActivity act = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
		final ViewPager pager = (ViewPager) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(3, pager.getAdapter().getCount());
		// With ViewPager's default of one page kept on each side, current item 1 keeps pages 0 and
		// 2 alive, so all three can finish loading.
		TestSupport.waitUntil("the pictures", () -> pictureWidthAt(pager, 0) > 0 && pictureWidthAt(pager, 1) > 0
				&& pictureWidthAt(pager, 2) > 0, 10000);
		// A scroll of one page width means the pager rests on position 1.
		assertEquals(pager.getWidth(), pager.getScrollX());
		assertEquals(60, pictureWidthAt(pager, 0));
		assertEquals(90, pictureWidthAt(pager, 1));
		assertEquals(60, pictureWidthAt(pager, 2));
	}

	@Test
	public void anIndexOutOfRangeStartsAtTheFirstPictureAndAMissingOneShowsThePlaceholder() throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// Index 3 is out of range for a single url, and none.png does not exist on the server.
		ImageHelper.imageBrower(caller, 3, new String[] { TestSupport.STORE1 + "/cover/none.png" });
		ViewPagerActivity act = Robolectric.buildActivity(ViewPagerActivity.class,
				shadowOf(caller).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(0, pager.getCurrentItem());
		// Runs the main looper so the pager has created its page before the page is read.
		ShadowLooper.idleMainLooper();
		final ImageView page = (ImageView) pager.getChildAt(0);
		// The placeholder appears only after the failed load, so the test waits for a drawable to
		// be set.
		TestSupport.waitUntil("the placeholder", () -> page.getDrawable() != null, 5000);
		assertEquals(R.drawable.loading, shadowOf(page.getDrawable()).getCreatedFromResId());
	}
}
