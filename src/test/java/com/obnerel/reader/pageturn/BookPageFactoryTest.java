/*
 * Robolectric tests for BookPageFactory paging over a temporary text file written in UTF-8 and in
 * GBK. A helper rewinds to byte offset 0, turns pages forward and records each page's begin
 * offset. The tests check three things against those offsets: turning back revisits them in
 * reverse and stops at the start, and a saved offset reopens its page. They also check that font
 * size and line spacing are stored in shared preferences, change the page count once the content
 * is invalidated, and are picked up by a newly built factory.
 */
package com.obnerel.reader.pageturn;

import static org.junit.Assert.*;

import android.content.Context;

import com.obnerel.commonsurport.util.SPDataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookPageFactoryTest {
	/**
	 * Shared by the temp-file helper, the factories and the preferences utility; Robolectric
	 * provides one application per test.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	private static String text() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 40; i++) {
			// Forty numbered lines, each ending in a newline, give enough text for the three or
			// more pages the first test requires at 320x480.
			sb.append("第").append(i).append("段 山门前的石阶上落了第一场雪，他扫得很慢，一级一级地扫。\n");
		}
		return sb.toString();
	}

	private String file(String charset) throws Exception {
		// Each call creates a new file in the cache directory, so the two charsets never share a
		// file.
		File f = File.createTempFile("book", ".txt", ctx.getCacheDir());
		FileOutputStream out = new FileOutputStream(f);
		// Encoding with the given charset makes the byte length, and so every page offset, differ
		// between UTF-8 and GBK.
		out.write(text().getBytes(charset));
		out.close();
		return f.getPath();
	}

	/** Begin positions of every page, turning forward from the start until isLastPage. */
	private static List<Integer> pagesForward(BookPageFactory f) {
		List<Integer> begins = new ArrayList<Integer>();
		// Rewinding first lets the helper run repeatedly on one factory; the last test pages the
		// same factory several times.
		f.setEndPost(0);
		begins.add(f.getBeginPos());
		while (true) {
			f.getNextPageContents();
			// The turn that reports the last page adds nothing, because that turn keeps the
			// current page, which is already recorded.
			if (f.isLastPage()) {
				return begins;
			}
			begins.add(f.getBeginPos());
		}
	}

	@Test
	public void pagesForwardAndBackMeetAndStopAtTheEnds() throws Exception {
		for (String charset : new String[] { "UTF-8", "GBK" }) {
			BookPageFactory f = new BookPageFactory(ctx, 320, 480);
			String path = file(charset);
			long len = f.openbook(path);
			assertEquals(new File(path).length(), len);
			List<Integer> begins = pagesForward(f);
			assertTrue(charset + " pages " + begins, begins.size() >= 3);
			int last = begins.get(begins.size() - 1);
			assertEquals("the last turn keeps the page", last, f.getBeginPos());
			// Starts at the second-to-last page because the factory already shows the last; every
			// backward turn must land exactly on the offset recorded going forward.
			for (int i = begins.size() - 2; i >= 0; i--) {
				f.getPrePageContents();
				assertFalse(f.isFirstPage());
				assertEquals(charset, (int) begins.get(i), f.getBeginPos());
			}
			// One more backward turn from offset 0 stays on the first page and reports it as
			// first.
			f.getPrePageContents();
			assertTrue(f.isFirstPage());
			assertEquals(0, f.getBeginPos());
			// a saved position (byte offset) finds its page again
			f.setEndPost(begins.get(1));
			assertEquals((int) begins.get(1), f.getBeginPos());
			// going back into a chapter starts 198 bytes before the end: that is its last page
			f.setEndPost((int) (len - 198));
			f.getNextPageContents();
			assertTrue(charset, f.isLastPage());
		}
	}

	@Test
	public void fontSizeAndLineSpacingChangeThePagesAndAreSaved() throws Exception {
		SPDataUtil sp = new SPDataUtil(ctx);
		// With these starting values the steps can be traced: 20 plus one increase gives 22, two
		// decreases give 18, and spacing 4 plus one increase gives 6.
		sp.saveIntValue("font_size", 20);
		sp.saveIntValue("linse_space", 4);
		String path = file("UTF-8");
		BookPageFactory f = new BookPageFactory(ctx, 320, 480);
		f.openbook(path);
		int pages = pagesForward(f).size();
		f.addFontSize();
		assertEquals(22, sp.getIntValue("font_size", -1));
		// Pages are laid out again only after invalidateContent, so without it the count would
		// still reflect the old size.
		f.invalidateContent();
		int bigger = pagesForward(f).size();
		assertTrue(pages + " < " + bigger, bigger > pages);
		f.nativeFontSize();
		f.nativeFontSize();
		assertEquals(18, sp.getIntValue("font_size", -1));
		f.addLineSpace();
		assertEquals(6, sp.getIntValue("linse_space", -1));
		f.invalidateContent();
		int spaced = pagesForward(f).size();
		// Spacing falls from 6 to 4, 2 and 0 in three steps; the two extra calls show it does not
		// go below 0.
		for (int i = 0; i < 5; i++) {
			f.nativeLineSpace();
		}
		assertEquals("spacing stops at 0", 0, sp.getIntValue("linse_space", -1));
		f.invalidateContent();
		assertTrue(pagesForward(f).size() < spaced);
		// a new factory (the next open) lays out with the saved values
		BookPageFactory again = new BookPageFactory(ctx, 320, 480);
		again.openbook(path);
		// Both counts use the last saved values: f has them in memory, and the new factory reads
		// them from preferences.
		assertEquals(pagesForward(f).size(), pagesForward(again).size());
	}
}
