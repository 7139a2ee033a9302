/*
 * Tests ActPickImg and ActPicImgNoCrop: opening the pick dialog, the intent each of its two
 * buttons starts, and reading the picked picture back. A ContentProvider registered under the
 * media store authority answers the scan call made for the camera's file output. It records the
 * scanned path and returns a fixed content uri, and the tests match the camera intent's
 * EXTRA_OUTPUT and the file path against these. setUp mounts external storage and sets
 * PickImg.JPG_NAME before each test, because both are static and a test may have changed them.
 */
package com.sybera.actvity.pickimg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.xiao.bai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ActPickImgTest {

	/**
	 * The system's media store: for apps of this target SDK, Android hands the camera's file:// output
	 * to MediaStore.scanFile and gives the camera the media uri of that file instead.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Every call returns this uri, so the tests can expect exactly it as the camera's
		 * EXTRA_OUTPUT.
		 */
		static final Uri MEDIA_URI = Uri.parse("content://media/external/file/1");
		/**
		 * Holds the arg of the latest call; setUp never clears it, so a test sees whatever the
		 * last scan left.
		 */
		static String scannedPath;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scannedPath = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, MEDIA_URI);
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		// Registering under MediaStore.AUTHORITY makes resolver calls for the media store reach
		// this provider instead of failing.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PickImg.JPG_NAME = "pick_img.jpg";
	}

	/**
	 * Clicks a button of the newest dialog, then runs the main looper so that anything the click
	 * queued there has happened before the test looks at started activities.
	 */
	private static void tap(int buttonId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(buttonId).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void cameraPictureGoesToCropAndIsReadBack() throws Exception {
		ActPickImg act = Robolectric.buildActivity(ActPickImg.class).setup().get();
		// The test then expects the camera file to be named "avatar.jpg", not the JPG_NAME set in
		// setUp.
		act.setPicName("avatar.jpg");
		act.showDialogPick();
		assertEquals(true, ShadowDialog.getLatestDialog().isShowing());
		// dialog_enter_bt2 is the camera button here and dialog_enter_bt1 the album button, as the
		// started actions show.
		tap(R.id.dialog_enter_bt2);

		IntentForResult camera = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// receiveResult later finds this request code again through camera.intent, which is how
		// the activity tells a camera result apart.
		assertEquals(11565, camera.requestCode);
		File file = new File(PickImg.getInstance(act).getFileName(act));
		assertEquals("avatar.jpg", file.getName());
		assertEquals(MediaStoreProvider.MEDIA_URI, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The scanned path equals the camera file, tying the media uri given to the camera back to
		// that file.
		assertEquals(file.getAbsolutePath(), MediaStoreProvider.scannedPath);

		// a cancelled camera is not cropped
		shadowOf(act).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(act).getNextStartedActivityForResult());
		// the camera writes its picture into the file, then the crop is asked for the same file
		writePicture(file);
		shadowOf(act).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(act).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(file), crop.intent.getData());
		// The crop reads from and writes to the same file, so getPickBmpFile below names the
		// camera's file.
		assertEquals(Uri.fromFile(file), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		assertEquals(file, act.getPickBmpFile(act));
		Bitmap bmp = act.getPickBmp(act);
		assertNotNull(bmp);
		// The 20 is the width written by writePicture, showing that getPickBmp decoded that file.
		assertEquals(20, bmp.getWidth());
	}

	@Test
	public void albumAsksForACroppedPictureAndCameraNeedsStorage() {
		ActPickImg act = Robolectric.buildActivity(ActPickImg.class).setup().get();
		act.showDialogPick();
		tap(R.id.dialog_enter_bt1);
		IntentForResult album = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		assertEquals("image/*", album.intent.getType());
		// "crop" is passed as the string "true", and the album output is the same file that the
		// camera uses.
		assertEquals("true", album.intent.getStringExtra("crop"));
		assertEquals(Uri.fromFile(new File(PickImg.getInstance(act).getFileName(act))),
				album.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		// With the card removed, the camera button must start nothing, show the "没有SD卡" toast, and
		// still close the dialog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		act.showDialogPick();
		tap(R.id.dialog_enter_bt2);
		assertNull(shadowOf(act).getNextStartedActivityForResult());
		assertEquals("没有SD卡", ShadowToast.getTextOfLatestToast());
		assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void noCropDialogStartsAlbumAndCamera() throws Exception {
		ActPicImgNoCrop act = Robolectric.buildActivity(ActPicImgNoCrop.class).setup().get();
		act.showDialogPick();
		tap(R.id.dialog_enter_bt1);
		IntentForResult album = shadowOf(act).getNextStartedActivityForResult();
		// Without crop, the album button starts the custom action with request code 64218, and
		// nothing has been picked yet, so getPickBmpFile gives null.
		assertEquals("go.scan.photo.action", album.intent.getAction());
		assertEquals(64218, album.requestCode);
		assertNull(act.getPickBmpFile(act));

		act.showDialogPick();
		tap(R.id.dialog_enter_bt2);
		IntentForResult camera = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(11565, camera.requestCode);
		// the camera saves its photo where getPickBmp reads it
		assertEquals(MediaStoreProvider.MEDIA_URI, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		assertEquals(PickImg.getInstance(act).getFileName(act), MediaStoreProvider.scannedPath);

		// No result is delivered here; getPickBmp is expected to read the file once the picture
		// exists.
		writePicture(new File(PickImg.getInstance(act).getFileName(act)));
		assertNotNull(act.getPickBmp(act));
	}

	/**
	 * Creates the parent folders first, since the storage folder need not exist yet, then writes a
	 * 20 by 20 PNG whose width the first test checks.
	 */
	private static void writePicture(File file) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bmp = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
