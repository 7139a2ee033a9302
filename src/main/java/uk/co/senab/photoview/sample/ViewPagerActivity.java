/*
 * Full-screen image gallery. onCreate reads the URL array and the start index from the intent and
 * sets up an ImgCacheManager that uses one drawable for both loading and failure. It then gives a
 * PagerAdapter to a ViewPager built in code. The adapter creates one ImageView per page, asks the
 * cache manager to fill it, and removes the view when the pager drops that page.
 */
package uk.co.senab.photoview.sample;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obnerel.commonsurport.imgcache.ImgCacheManager;
import com.obnerel.commonsurport.resource.ResUtil;

/**
 * Pages through the images of the "image_urls" extra, starting at "image_index"; each page loads
 * its image through ImgCacheManager.
 */
public class ViewPagerActivity extends Activity {

	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private ViewPager mViewPager;
	private String[] mImgUrls;
	private ImgCacheManager mImgCacheManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImgUrls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		if (mImgUrls == null) {
			// A missing array becomes an empty one, so the adapter's count is 0 instead of failing
			// on null.
			mImgUrls = new String[0];
		}
		int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

		mImgCacheManager = ImgCacheManager.create(this);
		int loading = ResUtil.getDrawableId(this, "loading");
		mImgCacheManager.configLoadingImage(loading);
		mImgCacheManager.configLoadfailImage(loading);

		mViewPager = new ViewPager(this);
		setContentView(mViewPager);
		mViewPager.setAdapter(new ImagePagerAdapter());
		// An out-of-range index is ignored and the gallery opens at the first image; index 0 needs
		// no move.
		if (index > 0 && index < mImgUrls.length) {
			mViewPager.setCurrentItem(index);
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImgUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so comparing identity
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ViewPagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mImgCacheManager.display(imageView, mImgUrls[position]);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
