/*
 * A ViewPager that disables a companion view, set with setSrl, once a gesture looks horizontal. It
 * restores the companion's earlier enabled state when the finger lifts or the gesture is
 * cancelled. dispatchTouchEvent records the press point and the companion's state on each
 * ACTION_DOWN, and onTouchEvent uses them on later moves.
 */
package cn.selnevex.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private View srl;
	private float downX;
	private float downY;
	
	private boolean checkDirection = true;
	private boolean srlEnable;

	public void setSrl(View view) {
		this.srl = view;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (srl != null) {
			switch (action) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// This restores the state saved at press time rather than forcing true, so a
				// companion that was already disabled stays disabled.
				srl.setEnabled(srlEnable);
				break;
			case MotionEvent.ACTION_MOVE:
				if (checkDirection) {
					// Counts as horizontal when doubled horizontal travel beats vertical travel,
					// e.g. dx 30 and dy 50 gives 60 > 50. It is checked once per gesture because
					// checkDirection turns false.
					if (Math.abs(downX - ev.getX()) * 2 > Math.abs(downY - ev.getY())) {
						srl.setEnabled(false);
						checkDirection = false;
					} 
				}
				break;

			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (srl != null) {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				checkDirection = true;
				downX = ev.getX();
				downY = ev.getY();
				
				srlEnable = srl.isEnabled();
				break;

			default:
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

}
