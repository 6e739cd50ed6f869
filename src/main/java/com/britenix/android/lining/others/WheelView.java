/*
 * Keeps the current index plus a pixel offset; item i rows from the middle is drawn at middle + i
 * * itemHeight + offset. Move events feed drag, which turns whole rows of offset into index
 * changes and keeps the remainder. Up and cancel events feed settle, which rounds the remainder to
 * the nearest row and clears it. Item height is the view's height divided by the visible rows, so
 * before layout the text-based fallback height is used.
 */
package com.britenix.android.lining.others;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.britenix.android.lining.R;
import com.britenix.android.lining.adapter.WheelAdapter;

import java.util.ArrayList;

/**
 * A scroll wheel: a column of its adapter's items with the current one in the middle band.
 * Dragging moves the items; whenever another item reaches the middle it becomes the current
 * one, and on release the wheel settles on the item nearest the middle. Every change of the
 * current item, by dragging or by setCurrentItem, is told to the changing listeners, so that a
 * listener that sets another wheel's item passes the change on (province, city, area).
 */
public class WheelView extends View {

	/** Text size of the items, in scaled pixels. */
	private static final int TEXT_SIZE = 18;

	/**
	 * May be null until setAdapter is called; every method then behaves as though there were no
	 * items.
	 */
	private WheelAdapter adapter;

	/**
	 * Index into the adapter, kept within 0..count-1 by setCurrentItem and drag; setAdapter resets
	 * it to 0.
	 */
	private int currentItem;

	private int visibleItems = 5;

	/** How far the items are dragged from their rest place, in pixels; down is positive. */
	private float offset;

	private float lastY;

	private Paint itemPaint;

	private Paint currentPaint;

	/** The band behind the current item. */
	private Drawable currentBand;

	private ArrayList<OnWheelChangedListener> changingListeners =
			new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE,
				getResources().getDisplayMetrics());
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(0xFF777777);
		// Copies the size, alignment and anti-aliasing of itemPaint, so only colour and weight
		// differ for the current item.
		currentPaint = new Paint(itemPaint);
		currentPaint.setColor(0xFF000000);
		currentPaint.setTypeface(Typeface.DEFAULT_BOLD);
		currentBand = getResources().getDrawable(R.anim.wheel_val);
		// A background given by the layout is kept.
		if (getBackground() == null) {
			setBackgroundResource(R.anim.wheel_bg);
		}
	}

	/**
	 * Shows another set of items, starting at the first one. No listener is told: the caller
	 * chooses the item to show next with setCurrentItem.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		offset = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * Sets how many items the wheel shows at once, the current one in the middle.
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	/**
	 * Moves the wheel to the item at index and tells the changing listeners if it was not there.
	 * An index that the adapter does not hold is ignored.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
			return;
		}
		offset = 0;
		changeItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void changeItem(int index) {
		// An unchanged index sends nothing, so setting the item already shown never starts a
		// cascade.
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/** The height of one item: the view's height shared out, or twice the text size unmeasured. */
	private int getItemHeight() {
		// Keeps the divisor at least 1 when visibleItems is zero or negative.
		int rows = Math.max(1, visibleItems);
		// A height below the row count means the view is not laid out yet (height 0). For example,
		// with 5 rows and 250 px, each item gets 50 px.
		if (getHeight() >= rows) {
			return getHeight() / rows;
		}
		return (int) (itemPaint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		// Items are mostly Chinese, one full-width character per letter.
		int width = (int) (currentPaint.measureText("字") * Math.max(2, maxLength));
		// The preferred height gives each visible row twice the text size; resolveSize then lets
		// an exact or smaller parent size win.
		int height = (int) (itemPaint.getTextSize() * 2) * Math.max(1, visibleItems);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		int middle = getHeight() / 2;
		currentBand.setBounds(0, middle - itemHeight / 2, getWidth(), middle + itemHeight / 2);
		currentBand.draw(canvas);
		int count = getCount();
		Paint.FontMetrics metrics = itemPaint.getFontMetrics();
		// Ascent is negative, so half of (ascent + descent), negated, moves the baseline down
		// until the glyphs are centred on y.
		float toBaseline = -(metrics.ascent + metrics.descent) / 2;
		// One more item each side than shows, so that items slide in while dragging.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			String text = index >= 0 && index < count ? adapter.getItem(index) : null;
			if (text != null) {
				float y = middle + i * itemHeight + offset + toBaseline;
				canvas.drawText(text, getWidth() / 2f, y, i == 0 ? currentPaint : itemPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false on a disabled or empty wheel lets the touch pass to the views behind it.
		if (!isEnabled() || getCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// The wheel sits in a scrolling page, which must not take the drag from it.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			drag(event.getY() - lastY);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			settle();
			break;
		}
		return true;
	}

	/**
	 * Moves the items by dy pixels. Each whole item passed makes the one now in the middle the
	 * current item. Past the first or last item the wheel gives a third of an item only.
	 */
	private void drag(float dy) {
		int itemHeight = getItemHeight();
		int last = getCount() - 1;
		offset += dy;
		// Each full itemHeight of downward offset moves the index back by one, truncating toward
		// zero. For example, item 3 with 50 px rows and offset 120 gives target 1, and the offset
		// becomes 120 - 100 = 20; an offset of -120 gives target 5.
		int target = currentItem - (int) (offset / itemHeight);
		// The target is clamped to the list, so dragging past an end keeps the leftover offset,
		// which is then capped below.
		target = Math.max(0, Math.min(last, target));
		offset -= (currentItem - target) * itemHeight;
		changeItem(target);
		// At the first item only a third of a row of downward pull remains, about 16.7 px for 50
		// px rows; the same limit applies upward at the last item.
		if (currentItem == 0) {
			offset = Math.min(offset, itemHeight / 3f);
		}
		if (currentItem == last) {
			offset = Math.max(offset, -itemHeight / 3f);
		}
		invalidate();
	}

	/** Lets go of a drag: the item nearest the middle becomes current and the wheel rests. */
	private void settle() {
		int itemHeight = getItemHeight();
		// More than half a row of leftover offset rounds to the neighbour. For example, an offset
		// of 30 on a 50 px row selects the previous item, while 20 returns to the current one.
		if (offset > itemHeight / 2f && currentItem > 0) {
			changeItem(currentItem - 1);
		} else if (offset < -itemHeight / 2f && currentItem < getCount() - 1) {
			changeItem(currentItem + 1);
		}
		offset = 0;
		invalidate();
	}
}
