// Stand-in for the wheel picker widget (kankan.wheel.widget.WheelView): a small vertical picker View.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/** Shows the adapter's items around the current one; a drag, a fling or a tap above/below the centre moves it. */
public class WheelView extends View {
    private ArrayWheelAdapter<?> adapter;
    private int currentItem;
    private int visibleItems = 5;
    /** How far the rows are drawn below their rest place while moving; within half a row. */
    private int offset;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandPaint = new Paint();
    private final int itemHeight, touchSlop, minFling;
    private final Scroller scroller;
    private VelocityTracker velocity;
    private float downY, lastY;
    private boolean dragging;
    private int lastFlingY;

    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            if (!scroller.computeScrollOffset()) {
                settle();
                return;
            }
            int y = scroller.getCurrY();
            scrollByPixels(y - lastFlingY);
            lastFlingY = y;
            postOnAnimation(this);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        itemHeight = Math.max(1, (int) (textPaint.getTextSize() * 2.2f));
        bandPaint.setColor(0xFFE8E8E8);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        scroller = new Scroller(context);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        stopFling();
        offset = 0;
        currentItem = Math.max(0, Math.min(currentItem, count() - 1));
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to index (kept within the items) and tells every listener when it changes. */
    public void setCurrentItem(int index) {
        int count = count();
        if (count == 0) return;
        // An index outside the items is clamped to the first or last item in this stub, so
        // setCurrentItem(-3) selects item 0. The library's WheelView, when not cyclic, ignores an
        // out-of-range index and keeps the current item.
        index = Math.max(0, Math.min(index, count - 1));
        if (index == currentItem) return;
        int old = currentItem;
        currentItem = index;
        invalidate();
        for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            l.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int centreY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (int i = 0; i < count(); i++) {
            textWidth = Math.max(textWidth, textPaint.measureText(adapter.getItemText(i).toString()));
        }
        int w = (int) textWidth + itemHeight + getPaddingLeft() + getPaddingRight();
        int h = visibleItems * itemHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centre = centreY();
        canvas.drawRect(0, centre - itemHeight / 2, getWidth(), centre + itemHeight / 2, bandPaint);
        int count = count();
        float x = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
        int textSpace = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2;
        int half = visibleItems / 2 + 1;
        for (int i = Math.max(0, currentItem - half); i <= currentItem + half && i < count; i++) {
            float y = centre + (i - currentItem) * itemHeight + offset;
            textPaint.setColor(i == currentItem ? 0xFF222222 : 0xFF999999);
            CharSequence text = TextUtils.ellipsize(adapter.getItemText(i), textPaint, textSpace,
                    TextUtils.TruncateAt.END);
            canvas.drawText(text, 0, text.length(), x, y + baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || count() == 0) return false;
        if (velocity == null) velocity = VelocityTracker.obtain();
        velocity.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopFling();
                downY = lastY = event.getY();
                dragging = false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) dragging = true;
                if (dragging) {
                    int dy = (int) (event.getY() - lastY);
                    lastY += dy;
                    scrollByPixels(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocity.computeCurrentVelocity(1000);
                    int vy = (int) velocity.getYVelocity();
                    if (Math.abs(vy) > minFling) fling(vy);
                    else settle();
                } else {
                    setCurrentItem(currentItem + Math.round((event.getY() - centreY()) / (float) itemHeight));
                    performClick();
                }
                recycleVelocity();
                break;
            case MotionEvent.ACTION_CANCEL:
                settle();
                recycleVelocity();
                break;
        }
        return true;
    }

    /** Moves the rows down by dy pixels; the row nearest the centre becomes current. */
    private void scrollByPixels(int dy) {
        offset += dy;
        int target = currentItem - Math.round(offset / (float) itemHeight);
        target = Math.max(0, Math.min(target, count() - 1));
        offset -= (currentItem - target) * itemHeight;
        setCurrentItem(target);
        if ((currentItem == 0 && offset > 0) || (currentItem == count() - 1 && offset < 0)) offset = 0;
        invalidate();
    }

    private void fling(int vy) {
        int range = itemHeight * count();
        scroller.fling(0, 0, 0, vy, 0, 0, -range, range);
        lastFlingY = 0;
        postOnAnimation(flingStep);
    }

    private void stopFling() {
        scroller.forceFinished(true);
        removeCallbacks(flingStep);
    }

    /** Puts the current row back on the centre. */
    private void settle() {
        offset = 0;
        invalidate();
    }

    private void recycleVelocity() {
        if (velocity != null) {
            velocity.recycle();
            velocity = null;
        }
    }
}
