/*
 * Owns one open text and the page currently shown over it. openbook decodes the file, setEndPost
 * or the turn methods choose which characters form the page, and drawContentsToBmp paints that
 * page on the canvas given by setCanvas. A page is kept as a character range plus its list of line
 * ranges, so moving to another page only re-runs line breaking from a character index. Byte
 * offsets are computed only when a position is converted in or out. Font size, line spacing and
 * colours live in preferences: they are read at construction and saved on every change. After a
 * size or spacing change, the page needs invalidateContent or a new turn before it shows the
 * change.
 */
package com.obnerel.reader.pageturn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.obnerel.commonsurport.util.NullUtil;
import com.obnerel.commonsurport.util.PhoneParams;
import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.reader.bean.Book;
import com.obnerel.reader.bean.Chapter;
import com.obnerel.reader.util.MyConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Lays a text file out into pages and draws the current page onto the canvas given by setCanvas.
 *
 * The file is read as UTF-8, or as GBK when it is not valid UTF-8. Lines are broken to the width
 * at the font size; a page holds the lines that fit the height at the line spacing. Positions
 * (setEndPost, getBeginPos) are byte offsets into the file, the unit of openbook's length, so a
 * saved position finds the same text again.
 *
 * Preferences: font_size (text size in px, the value the settings screen writes), linse_space
 * (px between lines), color_index (day background), sharePreference_reader_single (true = night).
 */
public class BookPageFactory {
	/** Day backgrounds that changeBgBmp steps through: paper, green, grey, pink. */
	private static final int[] DAY_BG_COLORS = { 0xFFF5EBCF, 0xFFCCE8CF, 0xFFE3E3E3, 0xFFF9DDE3 };
	private static final int DAY_TEXT_COLOR = 0xFF333333;
	private static final int DAY_INFO_COLOR = 0xFF8A6D3B;
	private static final int NIGHT_BG_COLOR = 0xFF1E1E1E;
	private static final int NIGHT_TEXT_COLOR = 0xFF9A9A9A;
	private static final int NIGHT_INFO_COLOR = 0xFF6E6E6E;
	/**
	 * Bounds and step sizes, in pixels, that setFontSize and setLineSpace clamp to and step by.
	 */
	private static final int MIN_FONT_SIZE = 12;
	private static final int MAX_FONT_SIZE = 120;
	private static final int FONT_STEP = 2;
	private static final int MAX_LINE_SPACE = 60;
	private static final int LINE_SPACE_STEP = 2;
	/** A line never holds more characters than this, so no paragraph is searched further. */
	private static final int MAX_LINE_CHARS = 1024;
	/** Turning back lays out at most this much of a long paragraph. */
	private static final int MAX_BACK_CHARS = 4096;

	private SPDataUtil mSpDataUtil;
	/**
	 * The page size given to the constructor, which never changes; a new screen size needs a new
	 * factory.
	 */
	private int mWidth;
	private int mHeight;
	/**
	 * Left and right margin; the text column is the width minus twice this.
	 */
	private int mMarginWidth;
	/**
	 * Text size of the title and footer. The lines start 2 info sizes below the top, and measure
	 * sets aside 4 info sizes in all.
	 */
	private int mInfoSize;
	private int mFontSize;
	private int mLineSpace;
	/**
	 * mTextWidth and mLinesPerPage are derived in measure and stay stale until measure runs again.
	 */
	private int mTextWidth;
	private int mLinesPerPage;
	private int mBgColor;
	private Paint mPaint;
	private Paint mInfoPaint;
	/**
	 * Nothing is drawn while this is null.
	 */
	private Canvas mCanvas;
	private Book mBook;
	private Chapter mChapter;

	/**
	 * The whole decoded file; it is empty until openbook runs.
	 */
	private String mText = "";
	/**
	 * Chooses the byte widths in byteLength: when true, every non-ASCII char counts as 2 bytes.
	 */
	private boolean mGbk = false;
	/** The text's end without trailing blanks: paging stops there. */
	private int mTextEnd = 0;
	/** Character range of the current page: mBegin inclusive, mEnd exclusive. */
	private int mBegin = 0;
	/**
	 * mEnd is also where the next page starts; after a backward turn it equals the start of the
	 * page that was left.
	 */
	private int mEnd = 0;
	/** The current page's lines, each {start, end} in characters. */
	private List<int[]> mLines = new ArrayList<int[]>();
	/**
	 * Set only by the turn methods and cleared by setEndPost, so they describe the last turn
	 * attempt, not the position in the text.
	 */
	private boolean mIsFirstPage = false;
	private boolean mIsLastPage = false;

	public BookPageFactory(Context context, int w, int h) {
		mSpDataUtil = new SPDataUtil(context);
		mWidth = w;
		mHeight = h;
		int density = PhoneParams.getPhoneDensity(context);
		// For example, a 720 px page gives 720/24 = 30 px margins; a narrow page still gets 8 px.
		mMarginWidth = Math.max(8, w / 24);
		// Scales with density: a density of 480 gives 480*12/160 = 36 px, never less than 10.
		mInfoSize = Math.max(10, density * 12 / 160);
		// The default size is the settings screen's 正常 (font_size_checked 1).
		mFontSize = clamp(mSpDataUtil.getIntValue(MyConstants.PREFERENCE_KEY_FONT_SIZE, density / 40 * 5),
				MIN_FONT_SIZE, MAX_FONT_SIZE);
		// Like the font default (480/40*5 = 60 px), the spacing default uses integer division:
		// 480/40*2 = 24 px. A stored value outside 0..60 is clamped.
		mLineSpace = clamp(mSpDataUtil.getIntValue(MyConstants.PREFERENCE_KEY_LINE_SPACE, density / 40 * 2), 0,
				MAX_LINE_SPACE);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mInfoPaint.setTextSize(mInfoSize);
		// setBgBmp colours mPaint and mInfoPaint, so it must run after they exist; measure then
		// sets the text size and the line count.
		setBgBmp();
		measure();
	}

	private static int clamp(int v, int min, int max) {
		return Math.max(min, Math.min(max, v));
	}

	/** Text size and line count follow the font size and line spacing. */
	private void measure() {
		mPaint.setTextSize(mFontSize);
		mTextWidth = Math.max(1, mWidth - mMarginWidth * 2);
		// Four info sizes are set aside: a header band of 2 above the first line and about 2 for
		// the footer.
		int textHeight = mHeight - mInfoSize * 4;
		// Every line takes the font size plus the spacing except the last, so one spacing is added
		// back to the height. For example, with height 1200, info 36, font 60 and spacing 24:
		// (1200-144+24)/84 = 12 lines.
		mLinesPerPage = Math.max(1, (textHeight + mLineSpace) / (mFontSize + mLineSpace));
	}

	public void setCanvas(Canvas canvas) {
		mCanvas = canvas;
	}

	public void setBook(Book book) {
		mBook = book;
	}

	public void setChapter(Chapter chapter) {
		mChapter = chapter;
	}

	/**
	 * Reads the whole file and shows its first page.
	 *
	 * @return the file's length in bytes
	 */
	public long openbook(String path) throws IOException {
		File file = new File(path);
		// The whole file is held in memory.
		byte[] data = readAll(file);
		try {
			// REPORT makes the decoder throw on bad bytes instead of substituting them, and that
			// exception is what sends invalid UTF-8 on to GBK.
			mText = Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data)).toString();
			mGbk = false;
		} catch (CharacterCodingException e) {
			// new String replaces bytes it cannot decode rather than throwing, so the GBK path
			// always yields text.
			mText = new String(data, "GBK");
			mGbk = true;
		}
		// Trailing whitespace is cut only from the paging end, so the last page is never blank;
		// mText keeps the whitespace.
		int end = mText.length();
		while (end > 0 && Character.isWhitespace(mText.charAt(end - 1))) {
			end--;
		}
		mTextEnd = end;
		// Lays out the first page and clears both edge flags.
		setEndPost(0);
		// The length comes from the file on disk, not from the decoded text.
		return file.length();
	}

	private static byte[] readAll(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			// The buffer is pre-sized to the file length, at least 16 bytes, so it does not have
			// to grow while reading.
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(16, file.length()));
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			// The finally closes the stream even when reading fails.
			in.close();
		}
	}

	/** Bytes that one character takes in the file. */
	private int byteLength(char c) {
		// ASCII takes one byte in both encodings.
		if (c < 0x80) {
			return 1;
		}
		// Each surrogate counts 2, so a supplementary character (a pair) counts 4, as in UTF-8.
		// Other UTF-8 chars count 2 below 0x800 and 3 from there up; in GBK, every non-ASCII char
		// counts 2.
		if (mGbk || c < 0x800 || Character.isSurrogate(c)) {
			return 2;
		}
		return 3;
	}

	/**
	 * Sums byteLength from the text's start, so the cost grows with the position; for example,
	 * "a中" in UTF-8 gives charToByte(2) = 1 + 3 = 4.
	 */
	private int charToByte(int charPos) {
		int bytes = 0;
		for (int i = 0; i < charPos && i < mText.length(); i++) {
			bytes += byteLength(mText.charAt(i));
		}
		return bytes;
	}

	/** The first character that starts at or after the byte offset. */
	private int byteToChar(int bytePos) {
		// Stops at the first char whose start byte is at or past bytePos. For "a中b" in UTF-8, byte
		// 2 lies inside 中 (bytes 1 to 3) and maps forward to char 2, the b.
		int bytes = 0;
		int i = 0;
		while (i < mText.length() && bytes < bytePos) {
			bytes += byteLength(mText.charAt(i));
			i++;
		}
		return i;
	}

	/** Starts the page at the byte offset pos; at or past the end the last page shows. */
	public void setEndPost(int pos) {
		int begin = byteToChar(Math.max(0, pos));
		// A start at or past the trimmed end would give an empty page, so the page is instead
		// built backwards to end at mTextEnd. When mTextEnd is 0 (empty or blank text), pageFrom
		// runs and finds no lines.
		if (begin >= mTextEnd && mTextEnd > 0) {
			pageBackFrom(mTextEnd);
		} else {
			pageFrom(begin);
		}
		// A jump clears both flags, so they only describe turns made after it.
		mIsFirstPage = false;
		mIsLastPage = false;
	}

	/** The byte offset where the current page starts. */
	public int getBeginPos() {
		// Converting back through charToByte gives a byte offset that setEndPost maps to the same
		// character.
		return charToByte(mBegin);
	}

	/** Moves to the next page; at the last page the position stays and isLastPage turns true. */
	public void getNextPageContents() {
		mIsFirstPage = false;
		// mEnd at or past mTextEnd means only trailing blanks, or nothing, remain, so the page
		// does not change.
		if (mEnd >= mTextEnd) {
			mIsLastPage = true;
			return;
		}
		mIsLastPage = false;
		pageFrom(mEnd);
	}

	/** Moves to the page before; at the first page the position stays and isFirstPage turns true. */
	public void getPrePageContents() {
		mIsLastPage = false;
		if (mBegin <= 0) {
			mIsFirstPage = true;
			return;
		}
		mIsFirstPage = false;
		// The previous page is laid out to end where this one begins. Its start can differ from
		// where that page began on the way forward.
		pageBackFrom(mBegin);
	}

	/** Whether the last getPrePageContents found no page before. */
	public boolean isFirstPage() {
		return mIsFirstPage;
	}

	/** Whether the last getNextPageContents found no page after. */
	public boolean isLastPage() {
		return mIsLastPage;
	}

	private void pageFrom(int begin) {
		// Clamping keeps any start index inside the text.
		mBegin = Math.max(0, Math.min(begin, mText.length()));
		mLines = new ArrayList<int[]>();
		int pos = mBegin;
		// Lines are broken against the full length, not mTextEnd, so a page can take in trailing
		// blanks. The loop ends once a line would start at or past mTextEnd.
		while (mLines.size() < mLinesPerPage && pos < mTextEnd) {
			pos = nextLine(pos, mText.length(), mLines);
		}
		// The next page begins here, after the last line's line break if that line took one.
		mEnd = pos;
	}

	/** Lays out the lines that end at end, as many as a page holds. */
	private void pageBackFrom(int end) {
		List<int[]> lines = new ArrayList<int[]>();
		int paraEnd = end;
		while (lines.size() < mLinesPerPage && paraEnd > 0) {
			// Searching from paraEnd - 2 skips the break at paraEnd - 1 that closes this
			// paragraph, so paraStart lands on the paragraph's first char. When no break is found,
			// -1 + 1 gives 0.
			int paraStart = mText.lastIndexOf('\n', paraEnd - 2) + 1;
			// A paragraph longer than MAX_BACK_CHARS is laid out only over its last 4096 chars, so
			// its line breaks can differ from those of a forward layout.
			paraStart = Math.max(paraStart, paraEnd - MAX_BACK_CHARS);
			List<int[]> para = new ArrayList<int[]>();
			int pos = paraStart;
			// Each paragraph is broken forwards from its start, because breakText measures only
			// forwards; its lines then go in front of the lines already found.
			while (pos < paraEnd) {
				pos = nextLine(pos, paraEnd, para);
			}
			lines.addAll(0, para);
			paraEnd = paraStart;
		}
		// Only the last mLinesPerPage lines are kept. For example, with 12 per page and paragraphs
		// of 8 and then an earlier 7 lines, the first 3 lines of the earlier paragraph are
		// dropped.
		while (lines.size() > mLinesPerPage) {
			lines.remove(0);
		}
		mLines = lines;
		// With no lines (end 0), the start is 0.
		mBegin = lines.isEmpty() ? 0 : lines.get(0)[0];
		// The page ends exactly at the given end, so a forward turn from here returns to the page
		// the backward turn started from.
		mEnd = end;
	}

	/**
	 * Adds the line that starts at pos (never past limit) and returns where the next line starts;
	 * a line that ends its paragraph also takes the line break.
	 */
	private int nextLine(int pos, int limit, List<int[]> out) {
		// Looks at most MAX_LINE_CHARS ahead, so a paragraph with no breaks is cut into chunks of
		// at most 1024 chars before width breaking.
		int max = Math.min(limit, pos + MAX_LINE_CHARS);
		int nl = pos;
		while (nl < max && mText.charAt(nl) != '\n') {
			nl++;
		}
		int shown = nl;
		// A CR just before the LF is not drawn.
		if (shown > pos && mText.charAt(shown - 1) == '\r') {
			shown--;
		}
		int end = pos;
		if (shown > pos) {
			int n = mPaint.breakText(mText, pos, shown, true, mTextWidth, null);
			// At least one char is taken even if it is wider than the column, so layout always
			// moves forward.
			end = pos + clamp(n, 1, shown - pos);
		}
		// An empty paragraph still adds an empty {pos, pos} line, so blank lines take up page
		// space.
		out.add(new int[] { pos, end });
		if (end >= shown) {
			// After a real line break, the next line starts past the LF; if the search stopped at
			// max without one, the next line starts there. For example, "ab\ncd" that fits the
			// width gives the line {0,2} and returns 3.
			return nl < max ? nl + 1 : nl;
		}
		// A line cut by width continues exactly where it stopped, and no char is skipped.
		return end;
	}

	/** Re-reads the day or night look (sharePreference_reader_single) and the day colour. */
	public void setBgBmp() {
		// The new colours apply from the next draw.
		boolean night = mSpDataUtil.getBooleanValue(MyConstants.PREFERENCE_NIGHT);
		if (night) {
			mBgColor = NIGHT_BG_COLOR;
			mPaint.setColor(NIGHT_TEXT_COLOR);
			mInfoPaint.setColor(NIGHT_INFO_COLOR);
		} else {
			int index = mSpDataUtil.getIntValue(MyConstants.PREFERENCE_KEY_COLOR_INDEX, 0);
			// abs and modulo keep any stored index in range: 5 picks entry 1, and -2 picks entry
			// 2.
			mBgColor = DAY_BG_COLORS[Math.abs(index) % DAY_BG_COLORS.length];
			mPaint.setColor(DAY_TEXT_COLOR);
			mInfoPaint.setColor(DAY_INFO_COLOR);
		}
	}

	/** Steps to the next day background and saves it in color_index. */
	public void changeBgBmp() {
		int index = mSpDataUtil.getIntValue(MyConstants.PREFERENCE_KEY_COLOR_INDEX, 0);
		// The index wraps, so from 3 it goes back to 0. It changes even in night mode, but the
		// night colours stay until night is turned off.
		mSpDataUtil.saveIntValue(MyConstants.PREFERENCE_KEY_COLOR_INDEX, (Math.abs(index) + 1) % DAY_BG_COLORS.length);
		setBgBmp();
	}

	public void addFontSize() {
		setFontSize(mFontSize + FONT_STEP);
	}

	public void nativeFontSize() {
		setFontSize(mFontSize - FONT_STEP);
	}

	private void setFontSize(int size) {
		mFontSize = clamp(size, MIN_FONT_SIZE, MAX_FONT_SIZE);
		// Saved so the next factory starts with this size. measure updates the line count, but the
		// current page keeps its old lines until pageFrom runs, as invalidateContent does.
		mSpDataUtil.saveIntValue(MyConstants.PREFERENCE_KEY_FONT_SIZE, mFontSize);
		measure();
	}

	public void addLineSpace() {
		setLineSpace(mLineSpace + LINE_SPACE_STEP);
	}

	public void nativeLineSpace() {
		setLineSpace(mLineSpace - LINE_SPACE_STEP);
	}

	private void setLineSpace(int space) {
		// Like the font size, this is saved and re-measured, but the current page is not laid out
		// again here.
		mLineSpace = clamp(space, 0, MAX_LINE_SPACE);
		mSpDataUtil.saveIntValue(MyConstants.PREFERENCE_KEY_LINE_SPACE, mLineSpace);
		measure();
	}

	/** Lays the current page out again from its start and draws it on the current canvas. */
	public void invalidateContent() {
		// Re-measuring first makes the new layout use the current line count. Starting from mBegin
		// keeps the page's first char in place while its end moves.
		measure();
		pageFrom(mBegin);
		drawContentsToBmp();
	}

	/** Draws the current page: background, title, lines and the reading percentage. */
	public void drawContentsToBmp() {
		// Nothing is drawn before setCanvas.
		if (mCanvas == null) {
			return;
		}
		mCanvas.drawColor(mBgColor);
		// The title baseline sits 1.5 info sizes down, inside the 2-info-size header band.
		mCanvas.drawText(getTitle(), mMarginWidth, mInfoSize * 3 / 2, mInfoPaint);
		// Each baseline is one font size below the previous line's spacing gap; with info 36, font
		// 60 and spacing 24, the baselines are 132, 216, 300 and so on.
		int y = mInfoSize * 2;
		for (int[] line : mLines) {
			y += mFontSize;
			// Draws chars line[0] to line[1] of mText directly, so no substring is made for each
			// line.
			mCanvas.drawText(mText, line[0], line[1], mMarginWidth, y, mPaint);
			y += mLineSpace;
		}
		// For example, 12.34 formats as "12.3%".
		String percent = new DecimalFormat("#0.0").format(getPercent()) + "%";
		// The footer baseline sits half an info size above the bottom; the book name is
		// right-aligned on the same line.
		mCanvas.drawText(percent, mMarginWidth, mHeight - mInfoSize / 2, mInfoPaint);
		if (mBook != null && !NullUtil.isNull(mBook.name)) {
			float w = mInfoPaint.measureText(mBook.name);
			mCanvas.drawText(mBook.name, mWidth - mMarginWidth - w, mHeight - mInfoSize / 2, mInfoPaint);
		}
	}

	private String getTitle() {
		// Chapter name first, then book name, else "", so drawText never receives null.
		if (mChapter != null && !NullUtil.isNull(mChapter.chapterName)) {
			return mChapter.chapterName;
		}
		if (mBook != null && !NullUtil.isNull(mBook.name)) {
			return mBook.name;
		}
		return "";
	}

	/** How much of the text has been read up to the end of the current page, 0 to 100. */
	private float getPercent() {
		// Empty or blank text reads as 0% instead of dividing by zero.
		if (mTextEnd <= 0) {
			return 0;
		}
		// Counts chars, not bytes: an mEnd of 450 with an mTextEnd of 1800 gives 25%. mEnd can
		// pass mTextEnd when a page takes trailing blanks, and the min caps the result at 100.
		return Math.min(100f, mEnd * 100f / mTextEnd);
	}
}
