/*
 * A RelativeLayout that forces itself square, with each side equal to the height it is offered.
 */
package cn.selnevex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SquareLayoutFormH extends RelativeLayout {

	public SquareLayoutFormH(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SquareLayoutFormH(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareLayoutFormH(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This first measures the view from the parent's specs alone, without its children, just
		// to learn the height. Children are then measured against an exact square, for example 300
		// by 300 for a height of 300 even if the width offered was 500.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));

		// square sized from the measured height
		widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
				getMeasuredHeight(), View.MeasureSpec.EXACTLY);
		heightMeasureSpec = widthMeasureSpec;

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
