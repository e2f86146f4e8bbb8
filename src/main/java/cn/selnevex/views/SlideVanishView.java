package cn.selnevex.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import cn.selnevex.bean.Card;
import cn.selnevex.ui.RegChoseFunActivity;

import java.util.List;

/**
 * Stack of interest cards (one CardView per Card, the first on top, the next two peeking out
 * below it). A sideways swipe of more than a quarter of the width throws the top card away and
 * shows the next; the thrown card goes to the bottom, so the stack goes round. It registers itself
 * with its RegChoseFunActivity and redraws the label grids whenever the choice changes.
 */
public class SlideVanishView extends ViewGroup implements
		RegChoseFunActivity.OnLableChoseChangedListener {
	private final int touchSlop;
	private final int stackOffset;
	private float downX, downY;
	private boolean animating;

	public SlideVanishView(Context context) {
		this(context, null);
	}

	public SlideVanishView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideVanishView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		stackOffset = (int) (8 * getResources().getDisplayMetrics().density);
		if (context instanceof RegChoseFunActivity)
			((RegChoseFunActivity) context).setOnChoseChangedListener(this);
	}

	public void setData(List<Card> cards) {
		removeAllViews();
		for (int i = cards.size() - 1; i >= 0; i--) {
			CardView card = new CardView(getContext());
			card.setBackgroundColor(Color.WHITE);
			card.setData(cards.get(i));
			addView(card);
		}
	}

	@Override
	public void onLableChanged() {
		for (int i = 0; i < getChildCount(); i++)
			((CardView) getChildAt(i)).getSecAdapter().notifyDataSetChanged();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(w, h);
		int cw = Math.max(0, w - getPaddingLeft() - getPaddingRight());
		int ch = Math.max(0, h - getPaddingTop() - getPaddingBottom() - 2 * stackOffset);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cw, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(ch, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.layout(getPaddingLeft(), getPaddingTop(),
					getPaddingLeft() + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			// depth 0 is the top card (the last child)
			int depth = count - 1 - i;
			child.setVisibility(depth <= 2 ? VISIBLE : INVISIBLE);
			child.setTranslationY(Math.min(depth, 2) * stackOffset);
			child.setScaleX(1 - 0.05f * Math.min(depth, 2));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final View top = getChildAt(getChildCount() - 1);
		if (top == null || animating)
			return false;
		float dx = ev.getX() - downX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			getParent().requestDisallowInterceptTouchEvent(true);
			top.setTranslationX(dx);
			top.setRotation(10 * dx / getWidth());
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(dx) > getWidth() / 4) {
				vanish(top, dx > 0);
				break;
			}
			// a short swipe falls through: the card springs back
		case MotionEvent.ACTION_CANCEL:
			top.animate().translationX(0).rotation(0).setDuration(200);
			break;
		}
		return true;
	}

	/**
	 * Throws the top card out to one side, then puts it at the bottom of the stack.
	 */
	private void vanish(final View top, boolean toRight) {
		animating = true;
		top.animate().translationX((toRight ? 1.5f : -1.5f) * getWidth()).setDuration(200)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						removeView(top);
						top.setTranslationX(0);
						top.setRotation(0);
						addView(top, 0);
						animating = false;
					}
				});
	}
}
