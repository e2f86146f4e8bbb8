package cn.selnevex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView that is as tall as all its rows (it sits in list rows and scrolling pages). A tap that
 * ends on no cell goes to the OnTouchBlankPositionListener, if one is set.
 */
public class MyGridView extends GridView {

	public interface OnTouchBlankPositionListener {
		/**
		 * @return the value onTouchEvent returns for that touch
		 */
		boolean onTouchBlankPosition();
	}

	private OnTouchBlankPositionListener onTouchBlankPositionListener;

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
		onTouchBlankPositionListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (onTouchBlankPositionListener != null
				&& ev.getActionMasked() == MotionEvent.ACTION_UP
				&& pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
			super.onTouchEvent(ev);
			return onTouchBlankPositionListener.onTouchBlankPosition();
		}
		return super.onTouchEvent(ev);
	}
}
