/*
 * Runs a page turn in three phases. A drag follows the finger, touchUp starts a Scroller toward a
 * full page width, and a main-thread Runnable steps that Scroller every frame until finishTurn
 * switches to the next bitmap. Callers set the direction with calcCornerXY before the drag and can
 * read it back with DragToRight; doTouchEvent forwards raw touch events. onDraw chooses what to
 * show only from the dragging, animating and mShowNext flags, so the caller must pass fresh
 * bitmaps through setBitmaps for every new page.
 */
package com.obnerel.reader.pageturn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * Shows the reader's page bitmap and turns pages with a plain slide. setBitmaps gives the page
 * being left (cur) and the page turned to (next); a forward turn slides cur off to the left over
 * next, a backward turn slides next in from the left over cur. Once a turn is done the widget
 * shows next until setBitmaps is called again.
 */
public class PageWidget extends View {
	/**
	 * The slide lasts DURATION ms, and a step every FRAME_MS gives about 60 frames a second.
	 */
	private static final int DURATION = 300;
	private static final int FRAME_MS = 16;

	private int mWidth;
	private Bitmap mCurPageBitmap;
	private Bitmap mNextPageBitmap;
	/** true when the drag started on the left half: the turn goes back a page. */
	private boolean mToRight = false;
	private float mDownX;
	/**
	 * Horizontal shift of the moving page in px: 0 or more for back turns, 0 or less for forward
	 * turns.
	 */
	private float mOffset;
	private boolean mDragging = false;
	private boolean mAnimating = false;
	/** The turn is over and the next bitmap is the one shown. */
	private boolean mShowNext = false;
	private Scroller mScroller;
	/**
	 * Bound to the main looper, so every step and its invalidate run on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mStep = new Runnable() {
		public void run() {
			// A step that is already running when the animation stops exits here.
			if (!mAnimating) {
				return;
			}
			// computeScrollOffset turns false once the duration has passed, which ends the loop
			// through finishTurn.
			if (mScroller.computeScrollOffset()) {
				mOffset = mScroller.getCurrX();
				invalidate();
				mHandler.postDelayed(this, FRAME_MS);
			} else {
				finishTurn();
			}
		}
	};

	public PageWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public void init(int w, int h) {
		// A width of 0 or less makes pageWidth fall back to the view's own width.
		mWidth = w;
	}

	public void setBitmaps(Bitmap cur, Bitmap next) {
		// A running slide is stopped without finishTurn, so the new bitmaps show at once with no
		// leftover offset.
		stopAnimation();
		mCurPageBitmap = cur;
		mNextPageBitmap = next;
		mShowNext = false;
		mDragging = false;
		mOffset = 0;
		invalidate();
	}

	/** Chooses the turn direction from the touched point: the left half turns back. */
	public void calcCornerXY(float x, float y) {
		// A touch exactly at the midpoint turns forward.
		mToRight = x < pageWidth() / 2f;
	}

	public boolean DragToRight() {
		return mToRight;
	}

	public void touchDown(float x, float y) {
		mDownX = x;
		// touchMove reads mToRight, so calcCornerXY must run before the moves arrive.
		mOffset = 0;
		mDragging = true;
		invalidate();
	}

	private void touchMove(float x, float y) {
		if (!mDragging) {
			return;
		}
		float dx = x - mDownX;
		// The offset is clipped to the turn's direction, so dragging right on a forward turn keeps
		// it at 0. For example, on a back turn, down at 100 and a move to 340 gives 240.
		mOffset = mToRight ? Math.max(0, dx) : Math.min(0, dx);
		invalidate();
	}

	/** Ends the drag; the turn then slides to its end. */
	public void touchUp(float x, float y) {
		if (!mDragging) {
			return;
		}
		// The last move is applied first, so the slide starts from where the finger lifted.
		touchMove(x, y);
		mDragging = false;
		int start = (int) mOffset;
		// The slide always runs to a full width with no snap back, so even a short drag turns the
		// page. For example, with width 720 and offset -200, the scroll runs by -520 to -720.
		int end = mToRight ? pageWidth() : -pageWidth();
		mScroller.startScroll(start, 0, end - start, 0, DURATION);
		mAnimating = true;
		// Removing before posting keeps just one step chain running.
		mHandler.removeCallbacks(mStep);
		mHandler.post(mStep);
		invalidate();
	}

	/** Ends a running turn at once; the next page is then shown. */
	public void abortAnimation() {
		if (mAnimating) {
			// Jumps straight to the finished state, so the next bitmap shows even though the slide
			// was cut short.
			finishTurn();
		}
	}

	public boolean doTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDown(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			touchMove(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchUp(event.getX(), event.getY());
			break;
		default:
			break;
		}
		// Returns true for every action so the view keeps receiving the gesture after ACTION_DOWN.
		return true;
	}

	private void finishTurn() {
		stopAnimation();
		// mShowNext is what keeps the next bitmap on screen once both motion flags are false.
		mShowNext = true;
		mOffset = 0;
		invalidate();
	}

	private void stopAnimation() {
		mAnimating = false;
		mHandler.removeCallbacks(mStep);
		// forceFinished makes a later computeScrollOffset report the scroll as done.
		if (!mScroller.isFinished()) {
			mScroller.forceFinished(true);
		}
	}

	private int pageWidth() {
		if (mWidth > 0) {
			return mWidth;
		}
		return getWidth();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// White fills any area the sliding bitmaps leave uncovered.
		canvas.drawColor(Color.WHITE);
		if (mCurPageBitmap == null) {
			return;
		}
		// At rest only one bitmap is drawn; mShowNext without a next bitmap falls back to cur.
		if (!mDragging && !mAnimating) {
			Bitmap shown = (mShowNext && mNextPageBitmap != null) ? mNextPageBitmap : mCurPageBitmap;
			canvas.drawBitmap(shown, 0, 0, null);
			return;
		}
		// A turn without a next bitmap shows cur without moving it.
		if (mNextPageBitmap == null) {
			canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
			return;
		}
		if (mToRight) {
			canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
			// On a back turn, next starts one width to the left and slides in on top as mOffset
			// grows; for example, offset 240 of 720 draws it at -480.
			canvas.drawBitmap(mNextPageBitmap, mOffset - pageWidth(), 0, null);
		} else {
			canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
			// On a forward turn, cur lies on top and moves left by the negative offset, uncovering
			// next beneath it.
			canvas.drawBitmap(mCurPageBitmap, mOffset, 0, null);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the step chain so nothing is posted after the view leaves the window.
		stopAnimation();
		super.onDetachedFromWindow();
	}
}
