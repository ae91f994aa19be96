package com.pelraren.browser;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.pelraren.content.ContentMenuActivity;
import com.pelraren.cscezone.LogInActivity;
import com.pelraren.cscezone.MyService;
import com.pelraren.cscezone.R;
import com.pelraren.cscezone.ScheduleAdService;
import com.pelraren.eservices.ImportantLinkActivity;
import com.pelraren.mapview.CatMainActivity;
import com.pelraren.notification.NotificationActivity;
import com.pelraren.offer.CouponsActivity;
import com.pelraren.packages.PackagesActivity;
import com.pelraren.profile_page.UpdateProfileActivity;
import com.pelraren.speedtest.SpeedTestLauncher;
import com.pelraren.util.BaseActivity;
import com.pelraren.util.Common;

import java.util.ArrayList;

/**
 * The hub after login: shows Common.url in an in-app WebView, the dashboard pager and a row of
 * buttons that open the other screens. Its first start also starts the ad services.
 * Opened with the extras isNative, isActivityAd, isScheduleAd (booleans) and project_id (int).
 */
public class BrowserActivity extends BaseActivity {

	/**
	 * Result code with which ContentMenuActivity and ImportantLinkActivity hand back the extra
	 * "link" (when landingPage is "B"); the link is then loaded here.
	 */
	public static final int eServiesResult = 10;

	private static final int CONTENT_REQUEST_CODE = 11;
	private static final int ESERVICE_REQUEST_CODE = 12;
	// The value CatMainActivity keeps as its own REQUEST_CODE.
	private static final int CATEGORY_REQUEST_CODE = 20;

	// Menu buttons, their English and Kannada labels, the screens they open and the request code
	// (0 = plain startActivity). Index i of every array is the same entry.
	private static final int[] menuIds = {R.id.hub_offers_btn, R.id.hub_notification_btn, R.id.hub_packages_btn,
			R.id.hub_content_btn, R.id.hub_eservice_btn, R.id.hub_speedtest_btn, R.id.hub_profile_btn,
			R.id.hub_category_btn, R.id.hub_login_btn};
	private static final int[] menuLabels_en = {R.string.eventoffer_en, R.string.notification_en, R.string.packages_en,
			R.string.digital_content_en, R.string.eservice_en, R.string.hub_speedtest_en, R.string.updateProfiletxt,
			R.string.choose_category_en, R.string.hub_login_en};
	private static final int[] menuLabels_kan = {R.string.eventoffer_kan, R.string.notification_kan, R.string.packages_kan,
			R.string.digital_content_kan, R.string.eservice_kan, R.string.hub_speedtest_kan, R.string.updateProfiletxt_kan,
			R.string.choose_category_kan, R.string.hub_login_kan};
	private static final Class<?>[] menuScreens = {CouponsActivity.class, NotificationActivity.class, PackagesActivity.class,
			ContentMenuActivity.class, ImportantLinkActivity.class, SpeedTestLauncher.class, UpdateProfileActivity.class,
			CatMainActivity.class, LogInActivity.class};
	private static final int[] menuRequestCodes = {0, 0, 0,
			CONTENT_REQUEST_CODE, ESERVICE_REQUEST_CODE, 0, 0,
			CATEGORY_REQUEST_CODE, 0};

	private WebView browser_webview;
	private ViewPager dashboard_pager;
	private SharedPreferences loginSavedPrefrence;

	private int project_id = 0;
	private boolean isScheduleAd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		loginSavedPrefrence = getApplicationContext().getSharedPreferences("LoginPrefrenceSevasindhu", MODE_PRIVATE);

		isScheduleAd = getIntent().getBooleanExtra("isScheduleAd", false);
		project_id = getIntent().getIntExtra("project_id", 0);

		// The page named by the login answer, kept in this WebView: links open here too.
		browser_webview = (WebView) findViewById(R.id.browser_webview);
		browser_webview.setWebViewClient(new WebViewClient());
		browser_webview.loadUrl(Common.url);

		// Static dashboard images.
		ArrayList<DashboardItem> dashboardItemArrayList = new ArrayList<DashboardItem>();
		dashboardItemArrayList.add(new DashboardItem(R.drawable.rounded_cell_cat1));
		dashboardItemArrayList.add(new DashboardItem(R.drawable.rounded_cell_cat2));
		dashboardItemArrayList.add(new DashboardItem(R.drawable.rounded_cell_cat3));
		dashboard_pager = (ViewPager) findViewById(R.id.dashboard_pager);
		dashboard_pager.setAdapter(new DashboardItemPagerAdapter(this, dashboardItemArrayList));

		for (int i = 0; i < menuIds.length; i++) {
			final int position = i;
			Button menuButton = (Button) findViewById(menuIds[i]);
			menuButton.setTypeface(Common.zentaBoldFont);
			menuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openMenuScreen(position);
				}
			});
		}

		// Only on the first creation: MyService restarts itself after that, and a recreated
		// screen must not start the services again.
		if (savedInstanceState == null) {
			Intent serviceIntent = new Intent(this, MyService.class);
			serviceIntent.putExtra("project_id", project_id);
			startService(serviceIntent);
			// Common.scheduleTime is set only when isScheduleAd.
			if (isScheduleAd) {
				Intent scheduleIntent = new Intent(this, ScheduleAdService.class);
				scheduleIntent.putExtra("project_id", project_id);
				startService(scheduleIntent);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// UpdateProfileActivity can change the language, so the labels are set on every return.
		String language = loginSavedPrefrence.getString("language", "");
		for (int i = 0; i < menuIds.length; i++) {
			Button menuButton = (Button) findViewById(menuIds[i]);
			if (language.equalsIgnoreCase("eng")) {
				menuButton.setText(getResources().getString(menuLabels_en[i]));
			} else {
				menuButton.setText(getResources().getString(menuLabels_kan[i]));
			}
		}
	}

	private void openMenuScreen(int position) {
		Intent intent = new Intent(BrowserActivity.this, menuScreens[position]);
		if (menuRequestCodes[position] == 0) {
			startActivity(intent);
		} else {
			startActivityForResult(intent, menuRequestCodes[position]);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A link from the content menu's radio tile or the e-service list opens in this browser.
		// CatMainActivity's "result"/"feeds" are saved by CatMainActivity itself; nothing more is
		// done with them here.
		if (resultCode == eServiesResult && data != null) {
			browser_webview.loadUrl(data.getStringExtra("link"));
		}
	}
}
