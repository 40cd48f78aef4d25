// Stand-in for androidx.fragment.app.FragmentTransaction (AndroidX Fragment): hands on to the platform's FragmentTransaction.
package androidx.fragment.app;

public class FragmentTransaction {
	final android.app.FragmentTransaction ft;

	FragmentTransaction(android.app.FragmentTransaction ft) {
		this.ft = ft;
	}

	public FragmentTransaction add(int containerViewId, Fragment fragment) {
		ft.add(containerViewId, fragment);
		return this;
	}

	// Allows state loss: callers commit from data callbacks that may arrive after onSaveInstanceState.
	public int commit() {
		return ft.commitAllowingStateLoss();
	}
}
