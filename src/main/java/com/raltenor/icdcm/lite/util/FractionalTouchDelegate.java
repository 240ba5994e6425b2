package com.raltenor.icdcm.lite.util;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Sends the touches that fall in a fraction of the parent's area (fractions of its width and
 * height, so the area follows the parent's size) to the delegate view.
 */
public class FractionalTouchDelegate extends TouchDelegate {

	private final View mParent;
	private final View mDelegate;
	private final RectF mFraction;

	/** Whether the gesture under way began inside the area. */
	private boolean mDelegateTargeted;

	public FractionalTouchDelegate(View parent, View delegate, RectF fraction) {
		// The base class gets empty bounds. The area is worked out here on each ACTION_DOWN
		// instead, from the parent's size at that moment.
		super(new Rect(), delegate);
		mParent = parent;
		mDelegate = delegate;
		mFraction = fraction;
	}

	public static void setupDelegate(View parent, View delegate, RectF fraction) {
		parent.setTouchDelegate(new FractionalTouchDelegate(parent, delegate, fraction));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The flag is read before the switch, so the ACTION_UP that clears it is still passed on
		// to the delegate.
		boolean targeted = mDelegateTargeted;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int width = mParent.getWidth();
			int height = mParent.getHeight();
			// Fractions (0.5, 0, 1, 1) on a 200x80 parent give Rect(100, 0, 200, 80). contains()
			// includes left and top but not right and bottom, so x=200 misses.
			Rect area = new Rect((int) (mFraction.left * width), (int) (mFraction.top * height),
					(int) (mFraction.right * width), (int) (mFraction.bottom * height));
			targeted = mDelegateTargeted = area.contains((int) event.getX(), (int) event.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDelegateTargeted = false;
			break;
		default:
			break;
		}
		// All events of a gesture that began outside the area are left to the parent.
		if (!targeted)
			return false;
		// the delegate sees the touch at its own centre, so it takes it as its own
		event.setLocation(mDelegate.getWidth() / 2f, mDelegate.getHeight() / 2f);
		return mDelegate.dispatchTouchEvent(event);
	}
}
