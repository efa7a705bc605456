/*
 * Subclass of the platform horizontal scroller that adds no behavior; each constructor passes
 * straight to the matching super constructor.
 */
package com.valdenor.pro;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The row scroller that layouts name as com.valdenor.pro.HorizontalScrollView.
 */
public class HorizontalScrollView extends android.widget.HorizontalScrollView {

	public HorizontalScrollView(Context context) {
		super(context);
	}

	/**
	 * Used when the view is inflated from XML; the attributes go on to the platform view.
	 */
	public HorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
