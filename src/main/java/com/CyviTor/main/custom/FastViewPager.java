/*
 * Lets the owner turn swipe paging off. While pagingEnabled is false, both touch callbacks return
 * false without reaching ViewPager, so swipes are neither intercepted nor used to move pages.
 */
package com.CyviTor.main.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose touch paging can be switched off.
 */
public class FastViewPager extends ViewPager {
	private boolean pagingEnabled = true;

	public FastViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The && short-circuits, so ViewPager never sees the event while paging is off.
		return pagingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return pagingEnabled && super.onTouchEvent(ev);
	}
}
