/*
 * A FrameLayout that holds a fixed width-to-height ratio, read from the aspectRate attribute
 * (default 1). When only one dimension is given exactly, it works out the other from the ratio and
 * measures as if both were exact. Otherwise it measures normally.
 */
package com.welvoza.shopapp.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.welvoza.shopapp.R;

public class FixedAspectFrameLayout extends FrameLayout {
	/**
	 * The ratio of width to height; 1.5 means the width is one and a half times the height.
	 */
	private float mAspectRate;

	public FixedAspectFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.attr_FixedAspectFrameLayout);
		mAspectRate = a.getFloat(R.styleable.attr_FixedAspectFrameLayout_aspectRate, 1F);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode  = View.MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		if(widthMode==View.MeasureSpec.EXACTLY && heightMode!=View.MeasureSpec.EXACTLY) {
			// Example: an exact width of 600 with a ratio of 1.5 gives an exact height of 600 /
			// 1.5 = 400. The int cast truncates any fraction.
			super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec((int)(View.MeasureSpec.getSize(widthMeasureSpec)/mAspectRate), View.MeasureSpec.EXACTLY));
		}else if(widthMode!=View.MeasureSpec.EXACTLY && heightMode==View.MeasureSpec.EXACTLY) {
			// Example: an exact height of 400 with a ratio of 1.5 gives an exact width of 600.
			super.onMeasure(View.MeasureSpec.makeMeasureSpec((int)(View.MeasureSpec.getSize(heightMeasureSpec)*mAspectRate), View.MeasureSpec.EXACTLY), heightMeasureSpec);
		}else {
			// When both dimensions are exact, or neither is, the ratio is not applied at all.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
