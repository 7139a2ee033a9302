/*
 * Robolectric tests for ScanSDFileTask on the emulated external storage directory. Each test
 * creates files, runs the task, waits for FINISHED and then drains the main looper so the task's
 * main-thread results are delivered. The found paths are read from MyApplication. Only regular
 * files whose names end in .txt, in any letter case and at any depth, must be collected. A match
 * opens ActQueryList; no match shows a toast and opens nothing.
 */
package com.obnerel.reader.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.obnerel.reader.MyApplication;
import com.obnerel.reader.TestSupport;
import com.obnerel.reader.ui.ActQueryList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanSDFileTaskTest {

	/**
	 * Creates the folders and an empty file; an existing file is left untouched.
	 */
	private static File touch(File dir, String name) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		f.createNewFile();
		return f;
	}

	private List<String> scan(Activity act) throws Exception {
		final ScanSDFileTask task = new ScanSDFileTask(act);
		task.execute();
		TestSupport.waitUntil("the scan", () -> task.getStatus() == android.os.AsyncTask.Status.FINISHED, 15000);
		// Runs the work queued on the main thread, such as the toast and the activity start,
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		// Copied and sorted so the comparison does not depend on the order the folders are walked.
		List<String> found = new ArrayList<String>(((MyApplication) act.getApplicationContext()).getFilepathList());
		Collections.sort(found);
		return found;
	}

	@Test
	public void findsTxtFilesInNestedFoldersAndNothingElse() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		List<String> expected = new ArrayList<String>();
		expected.add(touch(root, "a.txt").getAbsolutePath());
		// The upper-case B.TXT, nested three folders deep, shows that matching ignores case and
		// depth.
		expected.add(touch(new File(root, "books/old/deep"), "B.TXT").getAbsolutePath());
		expected.add(touch(new File(root, "books"), "c.txt").getAbsolutePath());
		touch(root, "notes.pdf");
		// The decoys: a file named just txt, a name ending in .txt.bak, and a directory named
		// folder.txt. None of them may be found.
		touch(new File(root, "books/old"), "txt");
		touch(new File(root, "books/old"), "d.txt.bak");
		new File(root, "folder.txt").mkdirs();
		Collections.sort(expected);
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(expected, scan(act));
		// With files found, the task starts ActQueryList from the given activity.
		assertEquals(ActQueryList.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noTxtFileToastsAndOpensNothing() throws Exception {
		// The only file on storage is not a .txt file.
		touch(new File(Environment.getExternalStorageDirectory(), "music"), "song.mp3");
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(0, scan(act).size());
		assertEquals("没有找到本地txt书籍！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());
	}
}
