// Stand-in for androidx.viewpager.widget.ViewPager (AndroidX ViewPager): a FrameLayout showing the current page's fragment.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
	private static final int SCROLL_STATE_IDLE = 0;
	private static final int SCROLL_STATE_SETTLING = 2;

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private FragmentStatePagerAdapter adapter;
	// Pages made so far (the current one and its neighbours, as the real pager keeps); kept until the adapter changes.
	private final SparseArray<Object> items = new SparseArray<>();
	private int current;
	private final List<OnPageChangeListener> listeners = new ArrayList<>();

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(FragmentStatePagerAdapter a) {
		if (adapter != null) {
			for (int i = 0; i < items.size(); i++)
				adapter.destroyItem(this, items.keyAt(i), items.valueAt(i));
			adapter.finishUpdate(this);
		}
		items.clear();
		adapter = a;
		current = 0;
		if (getId() == NO_ID)
			setId(generateViewId());
		populate();
	}

	public FragmentStatePagerAdapter getAdapter() {
		return adapter;
	}

	private void populate() {
		if (adapter == null || adapter.getCount() == 0)
			return;
		// Unlike AndroidX, which destroys pages beyond the offscreen limit, this stub never
		// destroys a page until setAdapter replaces the adapter.
		for (int p = Math.max(0, current - 1); p <= Math.min(adapter.getCount() - 1, current + 1); p++) {
			if (items.get(p) == null)
				items.put(p, adapter.instantiateItem(this, p));
		}
		adapter.setPrimaryItem(this, current, items.get(current));
		adapter.finishUpdate(this);
	}

	// A page may keep its view between screens and bring it back hidden: the current page's view shows when it comes in.
	@Override
	public void onViewAdded(View child) {
		Object page = items.get(current);
		if (page != null && ((Fragment) page).getView() == child)
			child.setVisibility(VISIBLE);
	}

	public int getCurrentItem() {
		return current;
	}

	public void setCurrentItem(int item) {
		// Always smooth here, so listeners get the settling and idle states; AndroidX scrolls
		// smoothly only once the pager has had its first layout.
		setCurrentItem(item, true);
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		if (adapter == null || adapter.getCount() == 0)
			return;
		item = Math.max(0, Math.min(item, adapter.getCount() - 1));
		if (item == current)
			return;
		current = item;
		populate();
		List<OnPageChangeListener> ls = new ArrayList<>(listeners);
		if (smoothScroll)
			for (OnPageChangeListener l : ls)
				l.onPageScrollStateChanged(SCROLL_STATE_SETTLING);
		for (OnPageChangeListener l : ls)
			l.onPageSelected(item);
		for (OnPageChangeListener l : ls)
			l.onPageScrolled(item, 0, 0);
		if (smoothScroll)
			for (OnPageChangeListener l : ls)
				l.onPageScrollStateChanged(SCROLL_STATE_IDLE);
	}

	public void addOnPageChangeListener(OnPageChangeListener listener) {
		listeners.add(listener);
	}

	public void removeOnPageChangeListener(OnPageChangeListener listener) {
		listeners.remove(listener);
	}
}
