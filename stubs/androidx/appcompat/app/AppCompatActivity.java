// Stand-in for androidx.appcompat.app.AppCompatActivity (AndroidX AppCompat): a platform Activity with getSupportFragmentManager().
package androidx.appcompat.app;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

public class AppCompatActivity extends Activity {
	private FragmentManager supportFragmentManager;

	public FragmentManager getSupportFragmentManager() {
		if (supportFragmentManager == null)
			supportFragmentManager = new FragmentManager(getFragmentManager());
		return supportFragmentManager;
	}
}
