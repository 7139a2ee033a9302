/*
 * Robolectric tests of the shelf list adapter. Books are written through ProviderBooks, rows are
 * built by calling getView directly with a detached ListView, and the delete button's confirm
 * dialog is driven through ShadowAlertDialog. The first test checks the row text, that cancel
 * keeps a book, and that confirm removes it from the database, the adapter and the shelf
 * activity's grid. The second checks that a recycled row is fully rebound for a book with no intro
 * and no store.
 */
package com.obnerel.reader.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnerel.reader.TestSupport;
import com.obnerel.reader.bean.Book;
import com.obnerel.reader.sqlite.ProviderBooks;
import com.obnerel.reader.ui.ActYsShelf;
import com.obnerel.reader.util.HostUtil;
import com.xiao.bai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YsShelfAdapterTest {

	private ProviderBooks mBooks;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// Points the app at the first store before any book is written.
		HostUtil.setUrlHost(RuntimeEnvironment.getApplication(), TestSupport.STORE1, "青竹书城");
		mBooks = new ProviderBooks(RuntimeEnvironment.getApplication());
	}

	/**
	 * Every book gets the same author, category, padded intro, size of 1286000 and 42 percent
	 * read; only the id, name and store differ.
	 */
	private static Book book(int id, String name, String host, String store) {
		Book b = new Book();
		b.id = id;
		b.name = name;
		b.author = "林间月";
		b.caption = "武侠";
		b.intro = "  竹林深处，一柄旧剑。 ";
		b.bookSize = 1286000;
		b.readPercent = 42;
		b.bookStoreHost = host;
		b.bookStoreName = store;
		return b;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The confirm text is asserted on every press, so a tap that opens some other dialog fails
	 * here.
	 */
	private static AlertDialog pressDelete(View row) {
		row.findViewById(R.id.bookrack_unread_tip_imgbtn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要从书架删除吗？", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void rowShowsTheBookAndDeleteAsksThenRemovesItFromTheShelf() throws Exception {
		mBooks.insertBookToDB(book(1001, "青竹剑", TestSupport.STORE1, "青竹书城"));
		mBooks.insertBookToDB(book(2002, "古城谜案", TestSupport.STORE2, "北辰书屋"));
		// The shelf activity is opened after the inserts so that it reads both books; idling runs
		// whatever it posted to the main looper.
		ActYsShelf act = Robolectric.buildActivity(ActYsShelf.class).setup().get();
		ShadowLooper.idleMainLooper();

		List<Book> shelf = mBooks.queryBookList();
		YsShelfAdapter adapter = new YsShelfAdapter(shelf, act);
		adapter.setAct(act);
		ListView list = new ListView(act);
		// The test does not rely on query order; it looks up the position of book 2002.
		int pos = shelf.get(0).id == 2002 ? 0 : 1;
		View row = adapter.getView(pos, null, list);
		assertEquals("古城谜案", text(row, R.id.bookrack_name));
		assertEquals("1.2M", text(row, R.id.bookrack_unread));
		// The intro is shown with its surrounding spaces trimmed.
		assertEquals("竹林深处，一柄旧剑。", text(row, R.id.bookrack_lastest));
		assertEquals("林间月", text(row, R.id.bookrack_chapter_num));
		assertEquals("来源书城：北辰书屋", text(row, R.id.come_from_tv));

		// cancel keeps the book
		pressDelete(row).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, mBooks.queryBookList().size());

		pressDelete(row).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		List<Book> left = mBooks.queryBookList();
		assertEquals(1, left.size());
		assertEquals(1001, left.get(0).id);
		// the shelf screen shows the book that is left and its add cell
		assertEquals(2, ((AdapterView<?>) act.findViewById(R.id.book_shel_gridview)).getAdapter().getCount());
		// queryBook gives a book with a null name, not null, when nothing matches.
		assertEquals(null, mBooks.queryBook(2002, TestSupport.STORE2).name);
		// the row is gone from the list, and the next delete removes the book of the row tapped
		assertEquals(1, adapter.getCount());
		// The old row view is passed back as convertView, so the next delete checks that the row
		// now points to the book at its new position.
		row = adapter.getView(0, row, list);
		assertEquals("青竹剑", text(row, R.id.bookrack_name));
		pressDelete(row).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, adapter.getCount());
		assertEquals(0, mBooks.queryBookList().size());
	}

	@Test
	public void recycledRowIsReboundWithoutIntroOrStore() {
		ActYsShelf act = Robolectric.buildActivity(ActYsShelf.class).setup().get();
		Book plain = book(7, "无名", null, null);
		plain.intro = null;
		List<Book> books = java.util.Arrays.asList(book(1001, "青竹剑", TestSupport.STORE1, "青竹书城"), plain);
		YsShelfAdapter adapter = new YsShelfAdapter(books, act);
		ListView list = new ListView(act);
		// The row built for position 0 is passed in for position 1; getting the same view back
		// shows the adapter rebinds convertView instead of inflating a new one.
		View row = adapter.getView(0, null, list);
		assertEquals(row, adapter.getView(1, row, list));
		assertEquals("无名", text(row, R.id.bookrack_name));
		// A null intro leaves only the label and a null store shows the unknown-store text, so
		// nothing from the first book is left on the row.
		assertEquals("内容介绍:", text(row, R.id.bookrack_lastest));
		assertEquals("来源书城：未知", text(row, R.id.come_from_tv));
	}
}
