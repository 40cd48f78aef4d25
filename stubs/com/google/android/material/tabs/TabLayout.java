// Stand-in for com.google.android.material.tabs.TabLayout (Material Components): a row of tabs kept in step with a ViewPager.
package com.google.android.material.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class TabLayout extends LinearLayout {
	private final ArrayList<Tab> tabs = new ArrayList<>();
	private final Paint indicator = new Paint();
	private ViewPager pager;
	private int selected = -1;

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		// Scroll offsets are ignored, so the indicator jumps to a tab when its page is selected;
		// the library's TabLayout slides it along while the pager scrolls.
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			select(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	public class Tab {
		final TextView view;
		final int position;
		private Drawable icon;

		Tab(int position) {
			this.position = position;
			view = new TextView(getContext());
			view.setGravity(Gravity.CENTER);
			int pad = dp(8);
			view.setPadding(pad, pad, pad, pad);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pager != null)
						pager.setCurrentItem(Tab.this.position);
				}
			});
		}

		// mutate() so a colour filter set on one tab's icon leaves the others alone.
		public Tab setIcon(int resId) {
			icon = getContext().getDrawable(resId).mutate();
			int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : dp(24);
			int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : dp(24);
			icon.setBounds(0, 0, w, h);
			view.setCompoundDrawables(null, icon, null, null);
			return this;
		}

		public Drawable getIcon() {
			return icon;
		}

		public Tab setText(CharSequence text) {
			view.setText(text);
			return this;
		}
	}

	public TabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
	}

	private int dp(int v) {
		return Math.round(v * getResources().getDisplayMetrics().density);
	}

	// One tab per adapter page, titled with the page title; the selected tab follows the pager.
	public void setupWithViewPager(ViewPager viewPager) {
		if (pager != null)
			pager.removeOnPageChangeListener(pageListener);
		pager = viewPager;
		tabs.clear();
		removeAllViews();
		selected = -1;
		if (pager == null)
			return;
		pager.addOnPageChangeListener(pageListener);
		FragmentStatePagerAdapter adapter = pager.getAdapter();
		// Tabs are built once from the adapter; the library also rebuilds them when the adapter's
		// data set changes, which this stub does not watch.
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				Tab tab = new Tab(i);
				tab.setText(adapter.getPageTitle(i));
				tabs.add(tab);
				addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			}
		}
		select(pager.getCurrentItem());
	}

	private void select(int position) {
		selected = position;
		for (int i = 0; i < tabs.size(); i++)
			tabs.get(i).view.setSelected(i == position);
		invalidate();
	}

	public int getTabCount() {
		return tabs.size();
	}

	public Tab getTabAt(int index) {
		return index < 0 || index >= tabs.size() ? null : tabs.get(index);
	}

	public void setSmoothScrollingEnabled(boolean smoothScrollingEnabled) {
		// The tab row never scrolls here (each tab takes an equal share), so there is nothing to smooth.
	}

	public void setSelectedTabIndicatorColor(int color) {
		indicator.setColor(color);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (selected >= 0 && selected < tabs.size()) {
			View v = tabs.get(selected).view;
			canvas.drawRect(v.getLeft(), getHeight() - dp(2), v.getRight(), getHeight(), indicator);
		}
	}
}
