package uk.co.senab.photoview.sample;

import android.app.Activity;
import android.content.Intent;

public class ImageHelper {

    /**
     * Opens the image pager.
     * @param activity
     * @param imgIndex  index of the image shown first
     * @param imgUrls   urls of all images
     */
    public static void imageBrower(Activity activity, int imgIndex, String[] imgUrls){
        // Started from the given Activity, so the new screen joins its task without extra flags.
        Intent intent = new Intent(activity, ViewPagerActivity.class);
        intent.putExtra(ViewPagerActivity.EXTRA_IMAGE_URLS, imgUrls);
        intent.putExtra(ViewPagerActivity.EXTRA_IMAGE_INDEX, imgIndex);
        activity.startActivity(intent);
    }
}
