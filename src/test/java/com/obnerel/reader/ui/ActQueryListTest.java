/*
 * Tests the local file list. The shelf's last cell opens it with the .txt files found on external
 * storage, and tapping a file opens ActReading at chapter -1 and stores the book so its place is
 * kept. The long-press menu adds a file to the shelf only once and deletes it only after the
 * dialog is confirmed. setUp saves a registered user and writes two text files, one in a
 * subfolder. list() puts both paths on the application's file list before building the activity,
 * so the later tests do not depend on the scan.
 */
package com.obnerel.reader.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnerel.commonsurport.util.FileUtil;
import com.obnerel.reader.MyApplication;
import com.obnerel.reader.TestSupport;
import com.obnerel.reader.bean.Book;
import com.obnerel.reader.http.NetDataUtil;
import com.obnerel.reader.pageturn.ActReading;
import com.obnerel.reader.sqlite.ProviderBooks;
import com.obnerel.reader.util.LoginInfoUtilNew;
import com.xiao.bai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActQueryListTest {
	private Application app;
	/**
	 * The long file, in a subfolder, with enough text for several pages.
	 */
	private File one;
	/**
	 * The short file, in the storage root.
	 */
	private File two;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		LoginInfoUtilNew.saveUserInfo(app, NetDataUtil.newRegister(app).resultData);
		// A subfolder, so the scan has to look inside folders to find this file.
		File dir = new File(Environment.getExternalStorageDirectory(), "novels/old");
		StringBuilder sb = new StringBuilder();
		// 40 numbered lines give the reader several pages; the test expects at least 4.
		for (int i = 0; i < 40; i++) {
			sb.append("第").append(i).append("段 灯火长街上，卖糖人的老人收起了摊子，巷口只剩一盏灯。\n");
		}
		one = new File(dir, "长街.txt");
		FileUtil.saveAsFileAppend(sb.toString(), one.getPath());
		two = new File(Environment.getExternalStorageDirectory(), "雪.txt");
		FileUtil.saveAsFileAppend("雪落山门。", two.getPath());
	}

	private Intent started(final String cls) throws Exception {
		final Intent[] i = new Intent[1];
		// Each getNextStartedActivity call takes one intent off the queue, so starts of other
		// classes are consumed until one for cls appears.
		TestSupport.waitUntil("start of " + cls, () -> (i[0] = shadowOf(app).getNextStartedActivity()) != null
				&& cls.equals(i[0].getComponent().getClassName()), 15000);
		return i[0];
	}

	/**
	 * Adds both paths to MyApplication's list each time it is called, so a test calls it once.
	 */
	private ActQueryList list() {
		((MyApplication) app).getFilepathList().add(one.getPath());
		((MyApplication) app).getFilepathList().add(two.getPath());
		return Robolectric.buildActivity(ActQueryList.class).setup().get();
	}

	private static String name(ListView lv, int pos) {
		// Builds the row view for pos and reads its book name field.
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(R.id.local_book_name_TV)).getText().toString();
	}

	@Test
	public void shelfAddCellScansStorageAndListsTheBooks() throws Exception {
		ActYsShelf shelf = Robolectric.buildActivity(ActYsShelf.class).setup().get();
		GridView grid = (GridView) shelf.findViewById(R.id.book_shel_gridview);
		// The add cell is the last cell of the shelf grid.
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(null, add, add);
		Intent intent = started(ActQueryList.class.getName());
		// Builds the list screen from the intent the shelf started.
		ActQueryList act = Robolectric.buildActivity(ActQueryList.class, intent).setup().get();
		ListView lv = (ListView) act.findViewById(R.id.query_listView);
		assertEquals(2, lv.getAdapter().getCount());
		// Compared as sets because the scan order is not fixed.
		assertEquals(new HashSet<String>(Arrays.asList("长街.txt", "雪.txt")),
				new HashSet<String>(Arrays.asList(name(lv, 0), name(lv, 1))));
	}

	@Test
	public void tapReadsTheFileWithChapterMinusOneAndKeepsItsPlace() throws Exception {
		ActQueryList act = list();
		ListView lv = (ListView) act.findViewById(R.id.query_listView);
		// Row 0 is the long file, which list() adds first.
		lv.performItemClick(null, 0, 0);
		Intent read = started(ActReading.class.getName());
		// Chapter -1 marks a local file.
		assertEquals(-1, read.getIntExtra("chapter", 0));
		assertEquals(one.getPath(), read.getStringExtra("filePath"));
		String host = act.getString(R.string.default_url_host);
		// Tapping stores the book before the reader opens. Local books here sit under the default
		// host with id -10000 for row 0 and -9999 for row 1.
		assertEquals("tapping stores it", "长街.txt", new ProviderBooks(app).queryBook(-10000, host).name);
		ActReading reader = Robolectric.buildActivity(ActReading.class, read).setup().get();
		int pages = 0;
		// Cleared so the loop ends only on a toast from the reader.
		ShadowToast.reset();
		// Each volume-down press turns a page. The loop stops at the first toast or after 40
		// presses, so a reader that never toasts cannot spin forever.
		while (ShadowToast.getTextOfLatestToast() == null && pages < 40) {
			reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
			// Moves the main looper clock a second so work posted by the page turn runs before the
			// next press.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			pages++;
		}
		assertEquals("已到达最后一页!", ShadowToast.getTextOfLatestToast());
		assertTrue("pages " + pages, pages >= 4 && pages < 40);
		// At the last page of a local file the reader stays open, as there is no next chapter.
		assertFalse("no next chapter", reader.isFinishing());
		reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// After one page back and the back key, the stored book keeps chapter -1 and a positive
		// readPercent.
		Book saved = new ProviderBooks(app).queryBook(-10000, host);
		assertEquals(-1, saved.chapterID);
		assertTrue(saved.readPercent > 0);
		lv.performItemClick(null, 0, 0);
		// A second tap passes the stored readPercent as readedCount, so reading resumes at that
		// place.
		assertEquals(saved.readPercent, started(ActReading.class.getName()).getIntExtra("readedCount", -1));
	}

	@Test
	public void longPressMenuAddsToTheShelfOnceAndDeletesAfterConfirming() throws Exception {
		ActQueryList act = list();
		ListView lv = (ListView) act.findViewById(R.id.query_listView);
		// Long-pressing row 1 chooses the short file for the context menu.
		act.onItemLongClick(lv, null, 1, 1);
		// Menu.FIRST + 1 adds the file to the shelf; a second add only toasts that it is already
		// there.
		act.onContextItemSelected(new RoboMenuItem(Menu.FIRST + 1));
		assertEquals("图书添加成功！", ShadowToast.getTextOfLatestToast());
		act.onContextItemSelected(new RoboMenuItem(Menu.FIRST + 1));
		assertEquals("书架中已经添加了本书！", ShadowToast.getTextOfLatestToast());
		assertEquals("雪.txt", new ProviderBooks(app).queryBook(-9999, act.getString(R.string.default_url_host)).name);
		// Menu.FIRST + 3 asks to delete; the file stays until the dialog is confirmed.
		act.onContextItemSelected(new RoboMenuItem(Menu.FIRST + 3));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(two.exists());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the confirm click.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(two.exists());
		assertEquals("删除文件成功", ShadowToast.getTextOfLatestToast());
		// The deleted file's row is gone, leaving one.
		assertEquals(1, lv.getAdapter().getCount());
		act.onItemLongClick(lv, null, 0, 0);
		// The file is removed first, so the confirmed delete fails.
		one.delete();
		act.onContextItemSelected(new RoboMenuItem(Menu.FIRST + 3));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("删除文件失败或不存在", ShadowToast.getTextOfLatestToast());
		// A failed delete keeps the row in the list.
		assertEquals(1, lv.getAdapter().getCount());
	}
}
