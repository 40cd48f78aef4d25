/*
 * Hosts the app's main tabbed screen. It holds a pager of 4 or 5 fragment tabs, a call-modes
 * fragment in the bottom container, and callback, local and contact-info overlays. onCreate
 * fetches app settings, re-registers with the server when the device language changed, and asks
 * for contacts access. It then picks the starting tab from an intent "screenID", and applySkin
 * builds the pager. The tab count depends on whether ServicesSettings("5") reports active "1", and
 * updateIM rebuilds the pager whenever that flag changes. onResume starts a Timer that polls
 * online status and onPause cancels it, while a static instance lets other classes reach the
 * activity through getInstance.
 */
package com.CyviTor.main.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.CyviTor.main.Const;
import com.CyviTor.main.FNApplication;
import com.CyviTor.main.Interaction;
import com.CyviTor.main.Interaction.RequestListener;
import com.CyviTor.main.Logger;
import com.CyviTor.main.R;
import com.CyviTor.main.custom.FastViewPager;
import com.CyviTor.main.fcm.FCMService;
import com.CyviTor.main.frag.AccountFragment;
import com.CyviTor.main.frag.BaseFrag;
import com.CyviTor.main.frag.CallModesFragment;
import com.CyviTor.main.frag.ContactsFragment;
import com.CyviTor.main.frag.InternationalTopup;
import com.CyviTor.main.frag.MyAccTabFragment;
import com.CyviTor.main.frag.PaymentTabFragment;
import com.CyviTor.main.frag.RecentFragment;
import com.CyviTor.main.frag.ServicesFragment;
import com.CyviTor.main.model.ServicesSettings;
import com.CyviTor.main.utils.DBController;
import com.CyviTor.main.utils.FNskin;
import com.CyviTor.main.utils.PhoneUtil;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.pjsip.pjsua2.app.FNMain;

public class FNTabActivity extends FNMain {
	public View callModesView;
	public View localOverlay;
	public View popupOverlay;
	public View cbOverlay;
	/**
	 * Tri-state: null until the first onResume, false while resumed, and true after a pause that
	 * was not flagged by pushReceived.
	 */
	public Boolean isSuspend = null;
	private FastViewPager mViewPager;
	private SectionsPagerAdapter mSectionsPagerAdapter;
	private TabLayout tabLayout;
	public RecentFragment recentFragment;
	public MyAccTabFragment myAccFrag;
	public ContactsFragment contactsFragment;
	public CallModesFragment callModes;
	public InternationalTopup internationalTopUp;
	public PaymentTabFragment paymentTab;
	private View btnsContainer;
	public boolean isPopUpShown;
	public BaseFrag accountFragment;
	/**
	 * Set externally to keep isSuspend from turning true on the next onPause, and cleared after
	 * every pause so it covers only one pause.
	 */
	public boolean pushReceived = false;

	private View contactInfo;
	public ServicesFragment servicesFragment;
	/**
	 * Static and shared by every instance. It is written by the page listener and by onCreate from
	 * the intent, and read by updateIM and onBackPressed. Its meaning depends on the tab count,
	 * because the same index maps to a different fragment in the 4-tab and 5-tab layouts.
	 */
	public static int selectedTab;
	private ServicesSettings imSettings;
	/**
	 * Assigned in onCreate and again on each onResume; it is never cleared in this class, so
	 * getInstance returns null only before the first onCreate.
	 */
	private static FNTabActivity thiz;
	public static FNTabActivity getInstance() {
		return thiz;
	}

	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/**
	 * Only acts on API 23 and later. It colours this activity's window status bar from FNskin, and
	 * for TEMPLATE 1 it sets the light-status-bar flag on the given view so the status icons are
	 * drawn dark.
	 */
	public void setLightStatusBar(View view, Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(FNskin.getStatusBarColor());

			if (FNskin.TEMPLATE == 1) {
				// setSystemUiVisibility replaces every other system UI flag on that view with this
				// single flag.
				view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
		}
	}
	
	private RelativeLayout rlProgressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab);

		rlProgressBar = findViewById(R.id.rl_progress_bar);

		// One listener serves both the initial settings fetch and later settings pushes; each
		// delivery hides the spinner and reapplies Const's settings.
		RequestListener reqListener = new RequestListener() {
			
			@Override
			public void onReceived(JSONObject json) {
				rlProgressBar.setVisibility(View.GONE);
				Const.updateSettings();
			}
		};
		
		// The blocking spinner appears only while PREF_IS_UPDATED is not stored as true, which
		// lets a launch with stored settings start without it.
		if (!PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext()).getBoolean(Const.PREF_IS_UPDATED, false))
			rlProgressBar.setVisibility(View.VISIBLE);
		Interaction.getInstance().getAppSettings(reqListener);
		Interaction.getInstance().setSettingsListener(reqListener);

		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(FNApplication.getAppContext());
		String lang = settings.getString("lang", "");		
		final String currLang = Locale.getDefault().getLanguage();
		// An empty stored language, as on the very first run, skips the request. For example,
		// stored "en" and device "de" sends an update with "de" and the current app version.
		if (lang.length() > 0 && !lang.equals(currLang)) {
			String url = String.format(Const.UPDATE_SETTINGS, Const.APP_ID, Const.getAppVer(), currLang);
			HashMap<String, String> params = new HashMap<>();
			params.put("pushId", Const.getPushTockn());
			params.put("deviceId", Const.getDeviceId());
			

			Interaction.getInstance().sendRequestA(false, url, params,  new RequestListener() {
				@Override
				public void onReceived(JSONObject json) {
					try {
						// The app version is saved only when "error" is the string "false". A
						// missing key throws a JSONException, which is caught and printed, so the
						// version stays unsaved and can be resent later.
						if (json.getString("error").equals("false"))
							Const.saveAppVer();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		// The current language is stored right after the request is sent, whatever its outcome, so
		// the next launch compares against it and does not resend.
		settings.edit().putString("lang", currLang).apply();
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction=fragmentManager.beginTransaction();
		// The call-modes fragment is added before the pager exists. commit() is asynchronous, so
		// the fragment is attached later, during the main loop.
		callModes = FNskin.newCallModes();
		transaction.add(R.id.btnsContainer, callModes);
		transaction.commit();
		// When contacts access is missing, the result arrives in onRequestPermissionsResult under
		// CONTACTS_PERMISSIONS_REQUEST; otherwise the app's own contact entry is updated at once
		// with the stored callback number.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{
							Manifest.permission.READ_CONTACTS},
					CONTACTS_PERMISSIONS_REQUEST);
		}
		else {
			PhoneUtil.updateContact(FNTabActivity.this, Const.appName, DBController.getInstance().getGeneralProperty("callbackNumber"));
		}
		
		
		// A defaultBGColor of 0 is taken to mean the skin colours are not loaded yet.
		if(FNskin.defaultBGColor==0){
			FNskin.update();
		}
		thiz = this;
		btnsContainer = findViewById(R.id.btnsContainer);
		setLightStatusBar(findViewById(R.id.appbar),this);

		tabLayout = findViewById(R.id.tabs);
		mViewPager = findViewById(R.id.container);

		cbOverlay = findViewById(R.id.cbOverlay);
		localOverlay = findViewById(R.id.localOverlay);


		tabLayout.setSmoothScrollingEnabled(false);
		setLightStatusBar(btnsContainer,this);
		
		imSettings = new ServicesSettings("5");
		if (imSettings.getActive().equals("1")) {
			selectedTab = 1;
		}
		// disableDeathOnFileUriExposure is looked up by name through reflection and invoked as a
		// static method; any failure is only printed and creation continues.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
				m.invoke(null);
			} catch(Exception e){
			e.printStackTrace();
			}
		}
		
		callModesView = findViewById(R.id.popupContainer);
		popupOverlay = findViewById(R.id.popupOverlay);

		contactInfo = findViewById(R.id.contactInfo);
		contactInfo.setVisibility(View.GONE);

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Fires repeatedly during a drag with the leftmost visible page, so selectedTab
				// can briefly differ from the page that finally settles.
				selectedTab = position;
			}

			@Override
			public void onPageSelected(int p) {
				selectedTab = p;
				
				
				// Every tab icon is first tinted with the inactive colour, then only the selected
				// one gets the active colour; this needs every tab to have an icon.
				for (int i = 0; i < tabLayout.getTabCount(); i++) 
				{
					tabLayout.getTabAt(i).getIcon().setColorFilter(FNskin.tabInac, PorterDuff.Mode.SRC_IN);
				}
				
				tabLayout.getTabAt(selectedTab).getIcon().setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
				showCallModes(false);

				showContactInfo(false);
				
				// Hides the soft keyboard when switching pages; if nothing has focus there is no
				// window token to use, so the method returns early.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        View view = getCurrentFocus();
		        if (view == null) {
		            return;
		        }
		        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);


			}

			@Override
			public void onPageScrollStateChanged(int p) {
				
			}
		});
		
		Interaction.getInstance().setSkinListener(skinUpdateListener);
		popupOverlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCallModes(false);
			}
		});

		// Tab 1 is the default. The checks below run in order and a later match overrides an
		// earlier one, so a prefix match on SCREENS[6] or SCREENS[5] wins over an exact match.
		selectedTab = 1;
		if (getIntent().getStringExtra("screenID") != null) {
			String screenId = getIntent().getStringExtra("screenID");
			if (screenId.equals(FCMService.SCREENS[4])) {
				selectedTab = 4;
			}
			if (screenId.equals(FCMService.SCREENS[3])) {
				selectedTab = 3;
			}
			if (screenId.equals(FCMService.SCREENS[2])) {
				selectedTab = 2;
			}
			if (screenId.equals(FCMService.SCREENS[1])) {
				selectedTab = 1;
			}
			if (screenId.equals(FCMService.SCREENS[0])) {
				selectedTab = 0;
			}
			if (screenId.startsWith(FCMService.SCREENS[6])) {
				selectedTab = 3;
				try {
					// The text after the first underscore is parsed as the service index, e.g.
					// "x_7" and "x_7_y" both give 7. A non-numeric part throws
					// NumberFormatException, which is caught, leaving only the tab switch to 3.
					ServicesFragment.serviceToStart = Integer.parseInt(screenId.split("_")[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (screenId.startsWith(FCMService.SCREENS[5])) {
				selectedTab = 4;
				// The whole screen id, prefix included, is handed to AccountFragment.
				AccountFragment.serviceToStart = screenId;
			}
		}

		// applySkin builds the pager adapter and, with the 5-tab layout, jumps to selectedTab.
		applySkin();
	}

	public void selectTopup() {
		// Page 3 is the services fragment in the 5-tab layout but the account fragment in the
		// 4-tab layout.
		mViewPager.setCurrentItem(3);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_fntab, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings menu item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void onclickover(View v) {
	}
	
	public void onOverlayClick(View v) {
		showCallModes(false);
	}

	public void onCBCancel(View v) {
		cbOverlay.setVisibility(View.GONE);
	}

	public void onLocalCancel(View v) {
		localOverlay.setVisibility(View.GONE);
	}

	public static final int CONTACTS_PERMISSIONS_REQUEST = 105;
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 100: {
				try {
					// Index 0 is skipped. If a later permission was denied and its rationale would
					// not be shown, the user is sent to the app's settings.
					boolean ok = true;

					for (int i = 0; i < grantResults.length; i++) {
						// The first permission is not checked
						if (i == 0) continue;

						// shouldShowRequestPermissionRationale returns false when the user chose
						// not to be asked again. Only then does a denial send the user to system
						// settings; a plain denial is ignored.
						if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(permissions[i])) {
							ok = false;
							break;
						}
					}
					if (ok == false) {
						Toast.makeText(FNTabActivity.this, "Please grant the permissions.", Toast.LENGTH_SHORT).show();
						Const.openPermissionSettings(this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case CONTACTS_PERMISSIONS_REQUEST: {
				try {
					// The contacts list is refreshed only when the contacts fragment already
					// exists; otherwise the grant has no immediate effect here.
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						// Permission granted
						if (contactsFragment != null) {
							contactsFragment.notAllowed.setVisibility(View.GONE);
							PhoneUtil.fetchContacts(this);
							contactsFragment.updateInterface();
							contactsFragment.init();
						}
					} else {
						// A denial that can still be explained in-app does nothing; a permanent
						// denial shows a toast and opens the app's permission settings.
						if (shouldShowRequestPermissionRationale(permissions[0])) {
						} else {
							Toast.makeText(FNTabActivity.this, "Please grant the permission for contacts.", Toast.LENGTH_SHORT).show();
							Const.openPermissionSettings(this);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Registered as the skin listener in onCreate. applySkin rebuilds the whole pager, and each
	 * fragment refresh sits in its own try so that a fragment that is still null or failing does
	 * not stop the rest.
	 */
	RequestListener skinUpdateListener = new RequestListener() {
		@Override
		public void onReceived(JSONObject json) {
			applySkin();
			((TextView) findViewById(R.id.willCB)).setText(String.format(getString(R.string.will_call_you_back), Const.appName));
			showCallModes(false);
			
			try {
				contactsFragment.updateInterface();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				recentFragment.updateInterface();
			} catch (Exception e) {
			}
			
			try {
				accountFragment.updateInterface();
			} catch (Exception e) {
			}
			
			try {
				servicesFragment.updateInterface();
			} catch (Exception e) {
			}
			
		}
	};

	/**
	 * Each existing fragment is refreshed on its own, with failures only printed. A fresh
	 * ServicesSettings("5") is then compared with the snapshot from the last updateIM. For
	 * example, a change from "0" to "1" rebuilds the pager from 4 to 5 tabs.
	 */
	public void updateData() {
		if (contactsFragment != null) {
			try {
				contactsFragment.updateData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (recentFragment!= null) {
			try {
				recentFragment.updateData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (accountFragment != null) {
			try {
				accountFragment.updateData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (servicesFragment != null) {
			try {
				servicesFragment.updateData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ServicesSettings ss = new ServicesSettings("5");
		if (!imSettings.getActive().equals(ss.getActive())) {
			updateIM();
		}
		try {
			getCallModesFragment().refreshRates();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Turns swipe paging on or off in the custom pager; tab taps are handled separately by
	 * TabLayout.
	 */
	public void enableScroll(boolean isScrollEnabled) {
		mViewPager.setPagingEnabled(isScrollEnabled);
	}
	
	private int needUpdateOnline = 1;

	/**
	 * Cancels the Timer that onlineListener created on the last resume. Timer.cancel may be called
	 * more than once, and a fresh Timer is made on every resume.
	 */
	public void stopTimer() {
		if (checkOnlineTimer != null)
			try {
				checkOnlineTimer.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	public String getDialogToStart() {
		return dialogToStart;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isSuspend = false;
		thiz = this;

		// A null global contact list sends the user back through the splash activity, which is
		// expected to load it; this activity then finishes.
		if (PhoneUtil.gContactList == null) {
			startActivity(new Intent(this, FNSplashActivity.class));
			finish();
		}
		try {
			if (recentFragment != null)
				recentFragment.updateRecent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Interaction.getInstance().loadBalance();

		// Starts a new polling Timer; onPause cancels it, so only one poller runs while the
		// activity is in the foreground.
		onlineListener();

		try {
			if (accountFragment != null)
				accountFragment.updateInterface();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// When the stored app version differs from the current one, the app re-registers its push
		// token and device id with the current language. On an "error" value of "false" the
		// version is saved, which stops this from repeating.
		if (Const.isAppVerrChange()) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("pushId", Const.getPushTockn());
			params.put("deviceId", Const.getDeviceId());
			String currLang = Locale.getDefault().getLanguage();
			final String url = String.format(Const.UPDATE_SETTINGS, Const.APP_ID, Const.getAppVer(), currLang);
			Interaction.getInstance().sendRequestA(false, url, params,  new RequestListener() {
				@Override
				public void onReceived(JSONObject json) {
					try {
						if (json.getString("error").equals("false"))
							Const.saveAppVer();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	protected void onPause() {
		checkOnlineTimer.cancel();
				
		if (false == pushReceived) {
			isSuspend = true;
		}
		pushReceived = false;
		
		// The callback overlay does not survive a pause, while the local overlay is left as it is.
		if (cbOverlay.getVisibility() == View.VISIBLE)
			cbOverlay.setVisibility(View.GONE);
		
		needUpdateOnline = 1;
		super.onPause();
	}

	/**
	 * These icons are only defaults; updateIM replaces the array with FNskin.getTabIcons before
	 * any icon is set.
	 */
	private Integer[] imageResId = {
			R.drawable.chat,
			R.drawable.contacts_ico,
			R.drawable.dialpad_ico,
			R.drawable.settings_ico,
			R.drawable.services_ico,
	};

	/**
	 * Applies the skin colours to the tab bar and the callback text, then rebuilds the tabs.
	 */
	private void applySkin() {
		tabLayout.setBackgroundColor(FNskin.getStatusBarColor());
		tabLayout.setSelectedTabIndicatorColor(FNskin.defaultBGColor);
		
		((TextView)findViewById(R.id.willCB)).setText(String.format(getString(R.string.will_call_you_back), Const.appName));
		
		updateIM();
	}
	
	/**
	 * Stores a new settings snapshot for updateData to compare against, then installs a new
	 * adapter so that getItem rebuilds every page. The icon array is indexed by tab position, so
	 * it must hold at least getTabCount entries.
	 */
	private void updateIM() {
		imSettings = new ServicesSettings("5");
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mSectionsPagerAdapter);
		tabLayout.setupWithViewPager(mViewPager);
		imageResId = FNskin.getTabIcons(imSettings.getActive().equals("1"));
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			tabLayout.getTabAt(i).setIcon(imageResId[i]);
			// Titles are cleared because the adapter's page titles are placeholder section names.
			tabLayout.getTabAt(i).setText("");
		}

		for(int i = 0; i < mSectionsPagerAdapter.getCount(); i++){
			tabLayout.getTabAt(i).getIcon().setColorFilter(FNskin.tabInac, PorterDuff.Mode.SRC_IN);
		}
	  	 
		try {
			// Tab 0 gets the active tint here whatever page is selected; the page listener
			// corrects the tints on the next page change.
			tabLayout.getTabAt(0).getIcon().setColorFilter(FNskin.defaultBGColor, PorterDuff.Mode.SRC_IN);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only the 5-tab layout jumps to selectedTab. The jump is repeated after 2000 ms if the
		// pager is on another page by then, using a Handler created on the UI thread.
		if (imSettings.getActive().equals("1")) {
			mViewPager.setCurrentItem(selectedTab, false);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mViewPager.getCurrentItem() != selectedTab) {
						mViewPager.setCurrentItem(selectedTab, false);
					}
				}
			}, 2000);
		}
	}

	@Override
	public void onBackPressed() {
		if (cbOverlay.getVisibility() == View.VISIBLE) {
			cbOverlay.setVisibility(View.GONE);
			return;
		}
		if (localOverlay.getVisibility() == View.VISIBLE) {
			localOverlay.setVisibility(View.GONE);
			return;
		}
		if (contactInfo.getVisibility() == View.VISIBLE) {
			showContactInfo(false);
			return;
		}
		
		if (callModes.isPopUpShown) {
			showCallModes(false);
			return;
		}
		try {
			if (RecentFragment.isDialpadshown && selectedTab == 1) {
				recentFragment.showDialpad(false);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (internationalTopUp != null) {
			internationalTopUp.currentTab = -1;
		}
		
		super.onBackPressed();
	}

	public CallModesFragment getCallModesFragment(){
		return callModes;
	}
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

		private long baseId = 0;

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Logger.d(thiz, "on get item " + position);

			if (imSettings.getActive().equals("1")) {
				if (position == 1) 
					return FNskin.newContactsFrag();
				else if (position == 2) 
					return FNskin.newRecentFrag(); 
				else if (position == 3) 
					return FNskin.newServicesFrag(); 
				else if (position == 4) 
					return FNskin.newAccountFrag(); 
			} else {
				if (position == 0) 
					return FNskin.newContactsFrag(); 
				else if (position == 1) 
					return FNskin.newRecentFrag(); 
				else if (position == 2) 
					return FNskin.newServicesFrag(); 
				else if (position == 3) 
					return FNskin.newAccountFrag(); 
			}
			
			return PlaceholderFragment.newInstance(position + 1);
		}

		@Override
		public int getCount() {
			if (imSettings.getActive().equals("1"))
				return 5;
			else 
				return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0:
					return "SECTION 1";
				case 1:
					return "SECTION 2";
				case 2:
					return "SECTION 3";
				case 3:
				case 4:
					return "SECTION 4";
			}
			return null;
		}
	}

	public void showCallModes(boolean show) {
		callModes.selfShow(this, show);
	}
	
	/**
	 * Counts the enabled call modes, where local counts only if the call-modes fragment is not
	 * already local. Zero shows an error and returns true, and more than one returns false without
	 * clicking anything. Exactly one clicks that mode's button and returns true. For example,
	 * callback on, local on but already local, and Wi-Fi off gives 1, so callback is clicked.
	 */
	public boolean forceCall() {
		int c = 0;
		if (Const.isEnableCB())
			c++;
		if (Const.isEnableLocal() && !getCallModesFragment().isLocal())
			c++;
		if (Const.isEnableWifi())
			c++;
		
		if (c == 0) {
			Const.showErrorDialog(FNTabActivity.this, getString(R.string.selectCallMode));
			return true;
		} 
		
		if (c > 1) {
			return false;
		} 
		
		
		if (Const.isEnableCB()) 
			getCallModesFragment().callBack.performClick();
		if (Const.isEnableLocal() && !getCallModesFragment().isLocal())
			getCallModesFragment().localCall.performClick();
		if (Const.isEnableWifi())
			getCallModesFragment().inetCall.performClick();		
		
		return true;
	}
	
	/**
	 * Returns false, after showing the select-call-mode error, only when all three call modes are
	 * disabled.
	 */
	private boolean checkState() {
		if (!Const.isEnableCB() && !Const.isEnableLocal() && !Const.isEnableWifi()) {
			Const.showErrorDialog(FNTabActivity.this, getString(R.string.selectCallMode));
			return false;
			
		}
		return true;
	}

	/**
	 * Fallback page that shows its 1-based section number; getItem returns it for any position it
	 * does not map.
	 */
	public static class PlaceholderFragment extends Fragment {

		private static final String ARG_SECTION_NUMBER = "section_number";

		public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_tab, container, false);
			TextView textView = rootView.findViewById(R.id.section_label);
			// Without arguments, as when the no-argument constructor is used directly, the label
			// keeps its layout text.
			if (getArguments() != null) {
				textView.setText(getString(R.string.section_format, getArguments().getInt(ARG_SECTION_NUMBER)));
			}
			return rootView;
		}
	}

	public void showContactInfo(boolean show) {
		if (show)
			contactInfo.setVisibility(View.VISIBLE);
		else
			contactInfo.setVisibility(View.GONE);
	}


	private Timer checkOnlineTimer;
	/**
	 * The task runs on the Timer's own background thread, starting at once and then every
	 * Const.ONLINE_TIMER_UPDATE milliseconds. Each reply refreshes the contacts list only if that
	 * fragment exists.
	 */
	private void onlineListener() {
		checkOnlineTimer = new Timer();
		TimerTask checkOnlineTask = new TimerTask () {
			@Override
			public void run () {
				Interaction.getInstance().checkOnline(new RequestListener() {
					
					@Override
					public void onReceived(JSONObject json) {
						if (contactsFragment != null )
							contactsFragment.updateList();
					}
				});
			}
		};

		// First check runs immediately, then every 30 s on the Timer's background thread.
		checkOnlineTimer.schedule (checkOnlineTask, 0l, Const.ONLINE_TIMER_UPDATE);
	}

	/**
	 * Returned by getDialogToStart; it is not assigned anywhere in this class, so the getter
	 * returns null here.
	 */
	private String dialogToStart = null;
	private int cbRequest = -1;
}
