/*
 * An image view that slides its content down by raising its top padding while the user drags
 * downward. Each constructor runs initView, which sets a starting top padding 20 pixels below the
 * measured height. Touch handling then adds the drag distance to that starting value rather than
 * to the current padding.
 */
package cn.selnevex.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * 自定义进度条
 * 
 * @ClassName: MyRefreshImageView
 */
@SuppressLint("NewApi")
public class MyRefreshImageView extends ImageView {
	private View view;
	private int measuredHeight;
	private int measuredWidth;
	private int paddingTop;
	private int startY;

	public MyRefreshImageView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context);
		initView();
	}
	public MyRefreshImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs,defStyleAttr);
		initView();
	}
	public MyRefreshImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public MyRefreshImageView(Context context) {
		super(context);
		initView();
	}
	public void initView() {
		view = this;
		this.measuredHeight = getMeasuredHeight();
		this.measuredWidth = getMeasuredWidth();
		
		paddingTop = measuredHeight - 20;
		
		setPadding(0, paddingTop, 0, 0);
	}
	
	private void initAnimation() {
		ScaleAnimation sa = new ScaleAnimation(0, 1.4f, 0, 1.4f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		view.setAnimation(sa);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The press point is the reference for every later move in the same gesture.
			startY = (int) event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY == -1) {
				startY = (int) event.getY();
			}
			int endY = (int) event.getY();
			int dY = endY - startY; // 移动偏移量
			// Only downward drags (positive dY) are applied and consumed. For example, a starting
			// padding of 80 and a drag from y 100 to 140 sets the padding to 120. Upward drags and
			// other actions fall through to ImageView.
			if (dY > 0 && paddingTop <= measuredHeight) {
				view.setPadding(0, paddingTop + dY, 0, 0);
				return true; // 处理过了当前事件
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

}
