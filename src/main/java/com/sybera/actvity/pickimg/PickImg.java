/*
 * A process-wide singleton that owns one output Uri. startFromCamera, startFromPhoto and
 * afterCameraForCrop all point their intents at that Uri, each with its own request code. The
 * caller's onActivityResult picks the next step by that code and then reads the file with
 * decodeUriAsBitmap.
 */
package com.sybera.actvity.pickimg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a picture from the camera or the album into one file on external storage, named by
 * JPG_NAME. After the camera (request 11565) the file goes to the system crop, which writes the
 * cropped picture back to the same file; the album pick is cropped by the picker into that file.
 */
public class PickImg {

	/** The name of the picture file; static, so a change holds for every user. */
	public static String JPG_NAME = "pick_img.jpg";

	public static final int REQUEST_CAMERA = 11565;
	public static final int REQUEST_PHOTO = 64218;
	public static final int REQUEST_CROP = 11566;

	private static final int CROP_SIZE = 300;

	private static PickImg mInstance;

	/**
	 * Built from JPG_NAME on first use and not rebuilt when JPG_NAME changes, until setUri runs
	 * again.
	 */
	private Uri mUri;

	private PickImg() {
	}

	/**
	 * The context is not used; every caller shares the single instance.
	 */
	public static synchronized PickImg getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new PickImg();
		}
		return mInstance;
	}

	/** The full path of the picture file. */
	public String getFileName(Context context) {
		// The context is not used here either; e.g. a JPG_NAME of pick_img.jpg gives pick_img.jpg
		// in the root of external storage.
		return new File(Environment.getExternalStorageDirectory(), JPG_NAME).getAbsolutePath();
	}

	/** Points the camera, the album and the crop at the picture file. */
	public void setUri(Activity act) {
		mUri = Uri.fromFile(new File(getFileName(act)));
	}

	private Uri getUri(Activity act) {
		if (mUri == null) {
			setUri(act);
		}
		return mUri;
	}

	public void startFromCamera(Activity act) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri(act));
		act.startActivityForResult(intent, REQUEST_CAMERA);
	}

	public void startFromPhoto(Activity act) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		putCropExtras(intent, getUri(act));
		act.startActivityForResult(intent, REQUEST_PHOTO);
	}

	/** Hands the camera's picture to the system crop, which overwrites the file. */
	public void afterCameraForCrop(Activity act) {
		Uri uri = getUri(act);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		putCropExtras(intent, uri);
		act.startActivityForResult(intent, REQUEST_CROP);
	}

	private void putCropExtras(Intent intent, Uri output) {
		// The album pick and the crop get the same extras: a 1:1 frame scaled to 300 by 300 and
		// saved as JPEG to output. return-data false keeps the picture out of the result Intent,
		// so it is read from the file instead.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_SIZE);
		intent.putExtra("outputY", CROP_SIZE);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	}

	/** The picture behind the uri, or null when it can't be read. */
	public Bitmap decodeUriAsBitmap(Uri uri, Context context) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			// A missing file gives null. BitmapFactory also returns null for a file it can't
			// decode, and the stream is closed either way.
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
