/*
 * Hosts the main screen: a two-page pager (a main page and a results page), a navigation drawer, a
 * banner ad and in-app purchases for removing ads and unlocking widgets. Requests built from the
 * saved coin state run on a background task. That task fetches the request URL, stores the code,
 * text and timestamp in preferences, then hands the response to the results page. The pager
 * adapter records live fragments by position so the activity can call into them, and those calls
 * are wrapped so a page that is not yet created is only logged. Purchase state is mirrored into
 * the "remove_ads" and "unlock_widgets" preferences, which decide ad visibility and which drawer
 * entries appear.
 */
package com.l.dan.dpmonitor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ActivityMain extends AppCompatActivity implements BillingProcessor.IBillingHandler
{
	private DrawerLayout layoutDrawer;
	private ViewPager mViewPager;
	private SectionsPagerAdapter mSectionsPagerAdapter;
	private BillingProcessor bp;
	/**
	 * Set only once billing initialization completes; both drawer purchase entries check it before
	 * calling purchase.
	 */
	private boolean readyToPurchase = false;
	/**
	 * Set to null by RemoveAds, so every later use checks for null first.
	 */
	private AdView mAdView;

	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		SetupActivity();

		// This activity is passed as the billing handler, so purchase and initialization results
		// arrive in the callbacks below.
		bp = new BillingProcessor(this, getString(R.string.iap_id), this);
		bp.loadOwnedPurchasesFromGoogle();
		bp.getPurchaseListingDetails(Constants.REMOVE_ADS_PRODUCT_ID);

		MobileAds.initialize(this, getString(R.string.banner_ad_app_id));
		mAdView = findViewById(R.id.adView);
		// The cached preference decides ads at launch; onBillingInitialized later reconciles it
		// with the purchases the account actually owns.
		if (!MyApplication.GetBooleanPref("remove_ads", false, getApplicationContext()))
			ShowAds();

		// Rate dialog options
		AppRate.with(this)
				.setInstallDays(10)
				.setLaunchTimes(10)
				.setRemindInterval(2)
				.setShowLaterButton(true)
				.setDebug(false)
				.setOnClickButtonListener(new OnClickButtonListener()
				{
					@Override
					public void onClickButton (int which)
					{
						// Only the positive button opens the store page; other buttons do nothing
						// here.
						if (which == Dialog.BUTTON_POSITIVE)
							MyApplication.OpenRateApp(getApplicationContext());
					}
				})
				.monitor();

		// Show a dialog if meets conditions
		AppRate.showRateDialogIfMeetsConditions(this);
	}

	/**
	 * Starts the request on a background task, then, while it runs, moves focus to a placeholder
	 * view, hides the keyboard, puts the results page into its requesting state and switches to
	 * that page. The response arrives later through onPostExecute.
	 */
	public void CreateRequest (APIRequest request, boolean refresh)
	{
		new WebClient().execute(request);
		View dummyView = findViewById(R.id.dummyView);
		if (dummyView != null)
			dummyView.requestFocus();

		// Hide keyboard
		View focusView = getCurrentFocus();
		if (focusView != null)
		{
			InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// Failures while hiding the keyboard are ignored so the request flow still continues.
			try
			{
				inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
			}
			catch (Exception ignored) {}
		}

		FragmentOther_setStateRequesting(refresh);
		GotoFragmentOther();
	}

	/**
	 * Position 1 is the results page. If it is not instantiated the lookup returns null and the
	 * resulting exception is only logged, so the page misses the result, though the result is
	 * still kept in preferences.
	 */
	private void FragmentOther_setRequestResult (APIResponse result)
	{
		try
		{
			FragmentOther fragment = (FragmentOther)mSectionsPagerAdapter.getRegisteredFragment(1);
			fragment.setRequestResult(result);
		}
		catch (Exception ex)
		{
			Log.d("ActivityMain", "FragmentOther_setRequestResult: " + ex.toString());
		}
	}

	/**
	 * Same lookup as above; with no live results page the state change is skipped and logged.
	 */
	private void FragmentOther_setStateRequesting (boolean refresh)
	{
		try
		{
			FragmentOther fragment = (FragmentOther)mSectionsPagerAdapter.getRegisteredFragment(1);
			fragment.setStateRequesting(refresh);
		}
		catch (Exception ex)
		{
			Log.d("ActivityMain", "FragmentOther_setStateRequesting: " + ex.toString());
		}
	}

	/**
	 * The chosen ID is saved first, so the main page reads the new coin when notified; if the main
	 * page is not live, only the save happens.
	 */
	private void CoinSelected (int coinID)
	{
		CoinState.saveCoinID(coinID, getApplicationContext(), true);
		try
		{
			FragmentMain fragment = (FragmentMain)mSectionsPagerAdapter.getRegisteredFragment(0);
			fragment.NewCoinSelected();
		}
		catch (Exception ex)
		{
			Log.d("ActivityMain", "FragmentMain_NewCoinSelected: " + ex.toString());
		}
	}

	/**
	 * The drawer is closed first; the chosen coin comes back through onActivityResult under the
	 * coin-select request code.
	 */
	private void OpenCoinSelection ()
	{
		if (layoutDrawer != null && layoutDrawer.isDrawerOpen(Gravity.START))
			layoutDrawer.closeDrawer(Gravity.START);

		Intent launchActivity = new Intent(this, ActivityCoinSelect.class);
		startActivityForResult(launchActivity, Constants.COINSELECT_ACTIVITY_REQUEST_CODE);
	}

	/**
	 * With widgets unlocked, this stores the label, coin, wallet and email plus a setup flag for
	 * the next widget setup; otherwise it starts the unlock purchase instead.
	 */
	public void AssignWidget (String currentLabel, int coinID, String wallet, String email)
	{
		if (MyApplication.GetBooleanPref("unlock_widgets", false, getApplicationContext()))
		{
			MyApplication.PutStringPref(Constants.PREF_WIDGET_SETUP_LABEL, currentLabel, getApplicationContext());
			MyApplication.PutIntPref(Constants.PREF_WIDGET_SETUP_COINID, coinID, getApplicationContext());
			MyApplication.PutStringPref(Constants.PREF_WIDGET_SETUP_WALLET, wallet, getApplicationContext());
			MyApplication.PutStringPref(Constants.PREF_WIDGET_SETUP_EMAIL, email, getApplicationContext());
			MyApplication.PutBooleanPref(Constants.PREF_WIDGET_SETUP, true, getApplicationContext());
			Toast.makeText(getApplicationContext(), "Next widget setup for this configuration", Toast.LENGTH_LONG).show();
		}
		else
		{
			DrawerItemUnlockWidgets();
		}
	}

	// -------------------------------------------------------------------------
	// BillingProcessor
	@Override
	public void onProductPurchased (@NonNull String productID, @Nullable TransactionDetails details)
	{
		// Each known product updates its preference and rebuilds the drawer so the bought entry
		// disappears; any other product ID is ignored.
		if (productID.equals(Constants.REMOVE_ADS_PRODUCT_ID))
		{
			MyApplication.PutBooleanPref("remove_ads", true, getApplicationContext());
			RemoveAds();
			SetupDrawer();
			Toast.makeText(getApplicationContext(), "Ads are now removed! Thank you for your support.", Toast.LENGTH_LONG).show();
		}
		else if (productID.equals(Constants.UNLOCK_WIDGETS_PRODUCT_ID))
		{
			MyApplication.PutBooleanPref("unlock_widgets", true, getApplicationContext());
			SetupDrawer();
			Toast.makeText(getApplicationContext(), "Widgets are now unlocked! Thank you for your support.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPurchaseHistoryRestored ()
	{
	}

	@Override
	public void onBillingError (int errorCode, @Nullable Throwable error)
	{
	}

	/**
	 * Reconciles each cached flag with the owned purchases. If the product is owned the flag is
	 * set true; if it is not owned but cached true, the flag is reset and, for ads, ads are shown
	 * again. Example: remove-ads owned, widgets never bought with the flag false, gives update
	 * true from the first check and no change from the second, so the drawer is rebuilt once.
	 */
	@Override
	public void onBillingInitialized ()
	{
		// From here on the drawer purchase entries call the processor instead of showing the
		// unavailable toast.
		readyToPurchase = true;
		boolean update = false;
		if (bp.isPurchased(Constants.REMOVE_ADS_PRODUCT_ID))
		{
			MyApplication.PutBooleanPref("remove_ads", true, getApplicationContext());
			RemoveAds();
			update = true;
		}
		else if (MyApplication.GetBooleanPref("remove_ads", false, getApplicationContext()))
		{
			MyApplication.PutBooleanPref("remove_ads", false, getApplicationContext());
			ShowAds();
			update = true;
		}

		if (bp.isPurchased(Constants.UNLOCK_WIDGETS_PRODUCT_ID))
		{
			MyApplication.PutBooleanPref("unlock_widgets", true, getApplicationContext());
			update = true;
		}
		else if (MyApplication.GetBooleanPref("unlock_widgets", false, getApplicationContext()))
		{
			MyApplication.PutBooleanPref("unlock_widgets", false, getApplicationContext());
			update = true;
		}

		if (update)
			SetupDrawer();
	}
	// EndOf: BillingProcessor
	// -------------------------------------------------------------------------

	public void ShowAds ()
	{
		// Does nothing once RemoveAds has set the view to null.
		if (mAdView != null)
		{
			mAdView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}
	}

	/**
	 * Destroys the view and drops the reference, so the lifecycle callbacks below skip it
	 * afterwards.
	 */
	public void RemoveAds ()
	{
		if (mAdView != null)
		{
			mAdView.setVisibility(View.GONE);
			mAdView.destroy();
			mAdView = null;
		}
	}

	private void DrawerItemRemoveAds ()
	{
		// Until billing initialization completes, a purchase is refused with a toast.
		if (!readyToPurchase)
		{
			Toast.makeText(getApplicationContext(), R.string.inapp_billing_not_available, Toast.LENGTH_SHORT).show();
			return;
		}

		bp.purchase(this, Constants.REMOVE_ADS_PRODUCT_ID);
	}

	private void DrawerItemUnlockWidgets ()
	{
		if (!readyToPurchase)
		{
			Toast.makeText(getApplicationContext(), R.string.inapp_billing_not_available, Toast.LENGTH_SHORT).show();
			return;
		}

		bp.purchase(this, Constants.UNLOCK_WIDGETS_PRODUCT_ID);
	}

	/**
	 * Rebuilds the drawer list on each call from the current preferences. About, rate, share and
	 * more are always present; remove-ads and unlock-widgets appear only while not owned. Icons
	 * are resolved by drawable name at runtime.
	 */
	private void SetupDrawer ()
	{
		layoutDrawer = findViewById(R.id.layoutDrawer);

		Resources resources = getResources();
		String packageName = getPackageName();
		ArrayList<DrawerItem> listDrawerItems = new ArrayList<>();
		listDrawerItems.add(new DrawerItem(Constants.DRAWER_ITEM_ABOUT, getString(R.string.about), resources.getIdentifier("ic_info_white_48dp", "drawable", packageName)));
		if (!MyApplication.GetBooleanPref("remove_ads", false, getApplicationContext()))
			listDrawerItems.add(new DrawerItem(Constants.DRAWER_ITEM_REMOVE_ADS, getString(R.string.remove_ads), resources.getIdentifier("ic_block_white_48dp", "drawable", packageName)));
		if (!MyApplication.GetBooleanPref("unlock_widgets", false, getApplicationContext()))
			listDrawerItems.add(new DrawerItem(Constants.DRAWER_ITEM_UNLOCK_WIDGETS, getString(R.string.unlock_widgets), resources.getIdentifier("ic_widgets_white_48dp", "drawable", packageName)));
		listDrawerItems.add(new DrawerItem(Constants.DRAWER_ITEM_RATE_APP, getString(R.string.rate_this_app), resources.getIdentifier("ic_rate_review_white_48dp", "drawable", packageName)));
		listDrawerItems.add(new DrawerItem(Constants.DRAWER_ITEM_SHARE, "Share", resources.getIdentifier("ic_share_white_48dp", "drawable", packageName)));
		listDrawerItems.add(new DrawerItem(Constants.DRAWER_ITEM_MORE, getString(R.string.more_solutions), resources.getIdentifier("ic_more_white_48dp", "drawable", packageName)));

		ListView lvDrawerItems = findViewById(R.id.listViewDrawer);
		lvDrawerItems.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick (AdapterView<?> parent, View v, int position, long id)
			{
				// The adapter's item ID is the drawer constant, so clicks are dispatched by item
				// kind rather than by list position, which shifts when entries are hidden.
				DrawerItemOnClick((int)id);
			}
		});
		lvDrawerItems.setAdapter(new DrawerItemAdapter(listDrawerItems));
	}

	/**
	 * IDs that match no case fall through, and the drawer is closed after every click.
	 */
	private void DrawerItemOnClick (int id)
	{
		switch (id)
		{
			case Constants.DRAWER_ITEM_ABOUT:
				Intent launchActivity = new Intent(this, ActivityAbout.class);
				startActivity(launchActivity);
				break;
			case Constants.DRAWER_ITEM_REMOVE_ADS:
				DrawerItemRemoveAds();
				break;
			case Constants.DRAWER_ITEM_UNLOCK_WIDGETS:
				DrawerItemUnlockWidgets();
				break;
			case Constants.DRAWER_ITEM_RATE_APP:
				MyApplication.OpenRateApp(getApplicationContext());
				break;
			case Constants.DRAWER_ITEM_SHARE:
				MyApplication.ShareApp(getApplicationContext());
				break;
			case Constants.DRAWER_ITEM_MORE:
				MyApplication.OpenDeveloperPage(getApplicationContext());
				break;
		}

		layoutDrawer.closeDrawer(Gravity.START);
	}

	/**
	 * Fragments are set up before the drawer, and then focus moves to the placeholder view.
	 */
	private void SetupActivity ()
	{
		SetupFragments();
		SetupDrawer();
		View dummyView = findViewById(R.id.dummyView);
		if (dummyView != null)
			dummyView.requestFocus();
	}

	/**
	 * The adapter keeps the application context so it can read the screen width for page sizing.
	 */
	private void SetupFragments ()
	{
		FragmentManager fm = getSupportFragmentManager();
		mSectionsPagerAdapter = new SectionsPagerAdapter(fm, getApplicationContext());
		mViewPager = findViewById(R.id.container);
		mViewPager.setAdapter(mSectionsPagerAdapter);
	}

	/**
	 * Index 1 is the results page created by the adapter.
	 */
	public void GotoFragmentOther ()
	{
		mViewPager.setCurrentItem(1);
	}

	/**
	 * Back first closes an open drawer. On a narrow screen (width at or below the threshold) it
	 * then returns from the results page to the main page. It leaves the activity only when
	 * neither case applies, so on wide screens, where both pages show at half width, it exits
	 * directly.
	 */
	public void onBackPressed ()
	{
		if (layoutDrawer != null && layoutDrawer.isDrawerOpen(Gravity.START))
		{
			layoutDrawer.closeDrawer(Gravity.START);
		}
		else
		{
			if (mViewPager.getCurrentItem() == 1)
			{
				boolean smallScreen = getResources().getConfiguration().screenWidthDp <= Constants.doublePaneDPThreshold;
				if (smallScreen)
					mViewPager.setCurrentItem(0);
				else
					super.onBackPressed();
			}
			else
			{
				super.onBackPressed();
			}
		}
	}

	public void ButtonClickHandler (View view)
	{
		switch (view.getId())
		{
			case R.id.btnRefresh:
			{
				// Refresh rebuilds the request from the stored coin state, so it repeats the last
				// saved coin, wallet and email.
				CoinState coinState = new CoinState(getApplicationContext(), false);
				APIRequest request = new APIRequest();
				request.setCoinID(coinState.coinID);
				request.setWallet(coinState.wallet);
				request.setEmail(coinState.email);
				CreateRequest(request, true);
				break;
			}
			case R.id.txtCoin:
				OpenCoinSelection();
				break;
		}
	}

	public boolean onCreateOptionsMenu (Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	public boolean onOptionsItemSelected (MenuItem item)
	{
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// The menu button toggles the drawer; with no drawer it does nothing.
		if (id == R.id.action_menu)
		{
			if (layoutDrawer != null)
			{
				if (layoutDrawer.isDrawerOpen(Gravity.START))
					layoutDrawer.closeDrawer(Gravity.START);
				else
					layoutDrawer.openDrawer(Gravity.START);
			}
		}
		else if (id == R.id.action_favourites)
		{
			if (layoutDrawer != null && layoutDrawer.isDrawerOpen(Gravity.START))
				layoutDrawer.closeDrawer(Gravity.START);

			Intent launchActivity = new Intent(this, ActivityFavourites.class);
			startActivityForResult(launchActivity, Constants.FAVOURITES_ACTIVITY_REQUEST_CODE);
		}

		// Both handled items still fall through to the default handling.
		return super.onOptionsItemSelected(item);
	}

	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		// Billing gets the result first; only results it does not consume are treated as returns
		// from the favourites or coin selection screens.
		if (!bp.handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == Constants.FAVOURITES_ACTIVITY_REQUEST_CODE)
			{
				// Handle returned result
				if (resultCode == Activity.RESULT_OK)
				{
					// Whatever the result code, the last saved coin ID is read again and applied,
					// so returning without a choice reapplies the current coin.
					int newCoinID = CoinState.getLastCoinID(getApplicationContext(), true);
					CoinSelected(newCoinID);
				}
				else
				{
					int newCoinID = CoinState.getLastCoinID(getApplicationContext(), true);
					CoinSelected(newCoinID);
				}
			}
			else if (requestCode == Constants.COINSELECT_ACTIVITY_REQUEST_CODE)
			{
				// Handle returned result
				if (resultCode == Activity.RESULT_OK)
				{
					int newCoinID = CoinState.getLastCoinID(getApplicationContext(), true);
					CoinSelected(newCoinID);
				}
				else
				{
					int newCoinID = CoinState.getLastCoinID(getApplicationContext(), true);
					CoinSelected(newCoinID);
				}
			}
		}
	}

	@Override
	public void onResume ()
	{
		super.onResume();
		if (mAdView != null)
			mAdView.resume();
	}

	@Override
	public void onPause ()
	{
		// The ad is paused before super.onPause, while onResume resumes it after super.onResume.
		if (mAdView != null)
			mAdView.pause();
		super.onPause();
	}

	/**
	 * Releases the ad view and the billing connection; both are null-checked because ads may have
	 * been removed.
	 */
	public void onDestroy ()
	{
		if (mAdView != null)
			mAdView.destroy();
		if (bp != null)
			bp.release();
		super.onDestroy();
	}

	/**
	 * Supplies the two pages and keeps a position-to-fragment map of live pages so the activity
	 * can call into them.
	 */
	public static class SectionsPagerAdapter extends FragmentPagerAdapter
	{
		/**
		 * Filled in instantiateItem and cleared in destroyItem, so lookups return null for pages
		 * that are not currently attached.
		 */
		private SparseArray<Fragment> registeredFragments = new SparseArray<>();
		private Context mContext;

		public SectionsPagerAdapter (FragmentManager fm, Context context)
		{
			super(fm);
			this.mContext = context;
		}

		@Override
		public Fragment getItem (int position)
		{
			// Fragments receive a one-based section number: page 0 gets 1 and page 1 gets 2.
			if (position == 0)
				return FragmentMain.newInstance(position + 1);
			else
				return FragmentOther.newInstance(position + 1);
		}

		@Override
		public float getPageWidth (int position)
		{
			// At or below the threshold width each page fills the screen; above it each page takes
			// half, so both show side by side. Example: a screen wider than the threshold gives
			// 0.5 for each page.
			boolean smallScreen = mContext.getResources().getConfiguration().screenWidthDp <= Constants.doublePaneDPThreshold;
			return smallScreen ? 1f : .5f;
		}

		@Override
		public Object instantiateItem (ViewGroup container, int position)
		{
			// The superclass may return a fragment already held by the fragment manager instead of
			// calling getItem, so registering here also covers restored pages.
			Fragment fragment = (Fragment)super.instantiateItem(container, position);
			registeredFragments.put(position, fragment);
			return fragment;
		}

		@Override
		public void destroyItem (ViewGroup container, int position, Object object)
		{
			registeredFragments.remove(position);
			super.destroyItem(container, position, object);
		}

		public Fragment getRegisteredFragment (int position)
		{
			return registeredFragments.get(position);
		}

		@Override
		public int getCount ()
		{
			return 2;
		}

		@Override
		public CharSequence getPageTitle (int position)
		{
			switch (position)
			{
				case 0:
					return "Main";
				case 1:
					return "Other";
			}
			return null;
		}
	}

	/**
	 * An inner class, so it can use the activity's system services and context for inflation and
	 * colors.
	 */
	private class DrawerItemAdapter extends BaseAdapter
	{
		private ArrayList<DrawerItem> drawerItems = new ArrayList<>();
		private LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public DrawerItemAdapter (ArrayList<DrawerItem> drawerItems)
		{
			this.drawerItems = drawerItems;
		}

		@Override
		public int getCount ()
		{
			return drawerItems.size();
		}

		@Override
		public Object getItem (int position)
		{
			return drawerItems.get(position);
		}

		@Override
		public long getItemId (int position)
		{
			// Returns the drawer constant, which the click listener uses as the item's action.
			return drawerItems.get(position).getId();
		}

		@Override
		public View getView (int position, View convertView, ViewGroup parent)
		{
			DrawerItem item = drawerItems.get(position);
			View view = convertView;
			// Recycled rows are reused; only new rows are inflated.
			if (view == null)
				view = mInflater.inflate(R.layout.lv_item_drawer, null);
			ImageView imgIcon = view.findViewById(R.id.imgIcon);
			if (imgIcon != null)
			{
				imgIcon.setImageResource(item.getIcon());
				// Each icon is tinted with the drawer icon color.
				imgIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorDrawerIcon));
			}
			TextView txtTitle = view.findViewById(R.id.txtTitle);
			if (txtTitle != null)
				txtTitle.setText(item.getTitle());
			return view;
		}
	}

	/**
	 * Runs one request per execution off the UI thread; the result reaches the results page
	 * through onPostExecute on the UI thread.
	 */
	public class WebClient extends AsyncTask<APIRequest, Void, APIResponse>
	{
		protected APIResponse doInBackground (APIRequest... params)
		{
			// Only the first request passed in is used.
			APIRequest request = params[0];
			String responseText = "";
			// -1 marks a failure that happened before or while reading a response.
			int responseCode = -1;
			HttpURLConnection connection = null;
			try
			{
				String requestURL = request.getRequestURL();
				URL url = new URL(requestURL);

				connection = (HttpURLConnection)url.openConnection();
				connection.setRequestMethod(request.getRequestMethod());
				// No request body is sent; only the response is read.
				connection.setDoOutput(false);
				responseCode = connection.getResponseCode();
				StringBuilder stringBuilder = new StringBuilder();
				BufferedReader bufferedReader;
				// For 400 and above the body comes from the error stream, since the normal input
				// stream throws for those codes. With no body the error stream is null and the text
				// stays empty.
				InputStream errorStream = connection.getErrorStream();
				if (responseCode >= 400)
					bufferedReader = new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0])));
				else
					bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String line;
				// Lines are joined without separators, so line breaks in the body are dropped.
				while ((line = bufferedReader.readLine()) != null)
				{
					stringBuilder.append(line);
				}
				bufferedReader.close();
				responseText = stringBuilder.toString();
			}
			catch (Exception ex)
			{
				// Any failure replaces the text with the exception message, which may be null, and
				// resets the code to -1.
				responseText = ex.getMessage();
				responseCode = -1;
			}
			finally
			{
				if (connection != null)
					connection.disconnect();
			}

			// The last response is stored in preferences even when it failed, so it is kept after
			// the activity is gone.
			MyApplication.PutIntPref(Constants.PREF_LAST_RESPONSE_CODE, responseCode, getApplicationContext());
			MyApplication.PutStringPref(Constants.PREF_LAST_RESPONSE_TEXT, responseText, getApplicationContext());

			// The timestamp uses the device's default locale and time zone.
			SimpleDateFormat dateFormat = new SimpleDateFormat("E d MMM yyyy HH:mm:ss");
			String today = dateFormat.format(Calendar.getInstance().getTime());
			MyApplication.PutStringPref(Constants.PREF_LAST_RESPONSE_TIMESTAMP, today, getApplicationContext());

			return new APIResponse(responseCode, responseText, today);
		}

		protected void onPostExecute (APIResponse result)
		{
			// Failed results are delivered too, marked by code -1.
			FragmentOther_setRequestResult(result);
		}
	}
}
