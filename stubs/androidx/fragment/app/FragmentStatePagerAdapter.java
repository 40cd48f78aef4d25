// Stand-in for androidx.fragment.app.FragmentStatePagerAdapter (AndroidX Fragment): puts the pages' fragments into a ViewPager.
package androidx.fragment.app;

import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter {
	private final FragmentManager fm;
	private android.app.FragmentTransaction cur;
	private Fragment primary;

	public FragmentStatePagerAdapter(FragmentManager fm) {
		this.fm = fm;
	}

	public abstract Fragment getItem(int position);

	public abstract int getCount();

	public CharSequence getPageTitle(int position) {
		return null;
	}

	private android.app.FragmentTransaction transaction() {
		if (cur == null)
			cur = fm.fm.beginTransaction();
		return cur;
	}

	// A new page goes into the pager's container hidden; setPrimaryItem shows the current one.
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment f = getItem(position);
		transaction().add(container.getId(), f).hide(f);
		return f;
	}

	/**
	 * Unlike AndroidX, which saves a removed fragment's state and restores it when its page is
	 * made again, this stub keeps none.
	 */
	public void destroyItem(ViewGroup container, int position, Object object) {
		transaction().remove((Fragment) object);
		if (object == primary)
			primary = null;
	}

	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		if (object == primary)
			return;
		if (primary != null)
			transaction().hide(primary);
		primary = (Fragment) object;
		transaction().show(primary);
	}

	public void finishUpdate(ViewGroup container) {
		if (cur != null) {
			cur.commitAllowingStateLoss();
			cur = null;
		}
	}
}
