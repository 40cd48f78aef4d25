// Stand-in for androidx.fragment.app.FragmentManager (AndroidX Fragment): hands on to the platform's FragmentManager.
package androidx.fragment.app;

public class FragmentManager {
	final android.app.FragmentManager fm;

	public FragmentManager(android.app.FragmentManager fm) {
		this.fm = fm;
	}

	public FragmentTransaction beginTransaction() {
		return new FragmentTransaction(fm.beginTransaction());
	}

	public Fragment findFragmentById(int id) {
		return (Fragment) fm.findFragmentById(id);
	}
}
