/*
 * Robolectric tests that drive the hub screen (BrowserActivity) and the screens its buttons open,
 * checking what each screen shows, which activity or service it starts and what a finished screen
 * hands back. A test builds the hub with hub(), and open() clicks a button, checks the captured
 * intent's target and builds that screen from the same intent. handBack() then delivers the
 * screen's result to the hub, so the hub's reaction (usually the address its web view loads) can
 * be asserted. State is shared through static Common fields, the "LoginPrefrenceSevasindhu"
 * preferences that user() resets before each test, and the local server that StubServer starts
 * once per class.
 */
package com.pelraren.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.pelraren.browser.BrowserActivity;
import com.pelraren.content.ContentMenuActivity;
import com.pelraren.cscezone.LogInActivity;
import com.pelraren.cscezone.MyService;
import com.pelraren.cscezone.R;
import com.pelraren.cscezone.ScheduleAdService;
import com.pelraren.eservices.ImportantLinkActivity;
import com.pelraren.mapview.CatMainActivity;
import com.pelraren.notification.NotificationActivity;
import com.pelraren.offer.CoupanDetailActivity;
import com.pelraren.offer.CouponsActivity;
import com.pelraren.packages.PackagesActivity;
import com.pelraren.profile_page.UpdateProfileActivity;
import com.pelraren.speedtest.SpeedTestLauncher;
import com.pelraren.testsupport.StubServer;
import com.pelraren.testsupport.Ui;
import com.pelraren.util.Common;

import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HubJobsTest {

	/**
	 * user() sets this as Common.url before every test, and several tests compare the hub's loaded
	 * address or an outgoing view intent against it.
	 */
	private static final String PORTAL = "http://www.brightlane.example/portal.html";

	/**
	 * Once per class is enough, because StubServer.start() returns at once when something already
	 * listens on 8080.
	 */
	@BeforeClass
	public static void stubs() {
		StubServer.start();
	}

	@After
	public void serverBack() {
		// The server-down test points Common.port_Number at port 1; since Common is static and
		// outlives the test, it must be set back or every later test would also fail to connect.
		Common.port_Number = 8080;
	}

	/**
	 * Each test starts in English with landing page "B", which the e-service test shows makes
	 * picked links open inside the hub rather than in the system browser.
	 */
	@Before
	public void user() {
		Common.location = "Bengaluru";
		Common.url = PORTAL;
		prefs("language", "eng");
		prefs("landingPage", "B");
		// nextInt(999999999) gives 0..999999998, so the number falls in 7000000000..7999999998 and
		// each test most likely acts as a new user, keeping what the server remembers per user,
		// such as deleted notifications, out of later tests.
		prefs("mobileNumber", String.valueOf(7000000000L + new Random().nextInt(999999999)));
	}

	/**
	 * Checks the hub's first load, its three-page dashboard, its English label, the services it
	 * starts and where each menu button leads, then a content-menu pick that the hub loads.
	 */
	@Test
	public void landOnHub_pageDashboardMenuServices_radioLinkLoadsInHub() throws Exception {
		// isScheduleAd is true here, so two services are expected: MyService and then
		// ScheduleAdService, each carrying project_id 7 from the hub's intent.
		BrowserActivity hub = hub(true);
		assertEquals(PORTAL, shadowOf(web(hub)).getLastLoadedUrl());
		final ViewPager pager = (ViewPager) hub.findViewById(R.id.dashboard_pager);
		assertEquals(3, pager.getAdapter().getCount());
		// The adapter reporting three pages does not mean any page view exists yet, so this waits
		// for at least one to be laid out.
		Ui.until(100, () -> pager.getChildCount() > 0);
		assertEquals("Events & Offers", ((Button) hub.findViewById(R.id.hub_offers_btn)).getText().toString());
		// getNextStartedService removes the intent it returns, so the two calls read the started
		// services in the order they were started.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MyService.class.getName(), service.getComponent().getClassName());
		assertEquals(7, service.getIntExtra("project_id", 0));
		service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ScheduleAdService.class.getName(), service.getComponent().getClassName());
		assertEquals(7, service.getIntExtra("project_id", 0));

		// The arrays are parallel: clicking ids[i] must start screens[i]. Each click's intent is
		// consumed by Ui.nextActivity, so the next pass sees only its own.
		int[] ids = {R.id.hub_speedtest_btn, R.id.hub_profile_btn, R.id.hub_login_btn};
		Class<?>[] screens = {SpeedTestLauncher.class, UpdateProfileActivity.class, LogInActivity.class};
		for (int i = 0; i < ids.length; i++) {
			hub.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), Ui.nextActivity(0).getComponent().getClassName());
		}

		ContentMenuActivity menu = open(hub, R.id.hub_content_btn, ContentMenuActivity.class);
		menu.findViewById(R.id.pdf_layout).performClick();
		// The pdf entry finishes the content menu with a result; once it is delivered, the hub is
		// expected to load that entry's address into its web view.
		handBack(hub, menu);
		assertEquals("http://www.radio.garden/live/", shadowOf(web(hub)).getLastLoadedUrl());
	}

	/**
	 * Without an intent, isScheduleAd is not set, so only MyService may start, which the null
	 * second service confirms. After the switch back to English, the same button object must read
	 * "Events & Offers", so the hub has to set its labels again somewhere in the stop, restart,
	 * start and resume callbacks.
	 */
	@Test
	public void hubInKannadaWithoutScheduleAd_relabelsWhenLanguageChanges() throws Exception {
		prefs("language", "kan");
		ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class).setup();
		BrowserActivity hub = controller.get();
		Button offers = (Button) hub.findViewById(R.id.hub_offers_btn);
		assertEquals(hub.getString(R.string.eventoffer_kan), offers.getText().toString());
		assertEquals(MyService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		prefs("language", "eng");
		controller.pause().stop().restart().start().resume();
		assertEquals("Events & Offers", offers.getText().toString());
	}

	/**
	 * Offers come from the server as two rows. Tapping the first opens its detail with title,
	 * validity and description, and the second row's share icon opens a chooser around an
	 * ACTION_SEND whose text holds a store link.
	 */
	@Test
	public void browseOffers_openOne_shareApp() throws Exception {
		CouponsActivity offers = open(hub(false), R.id.hub_offers_btn, CouponsActivity.class);
		AbsListView list = (AbsListView) offers.findViewById(R.id.lvCoupons);
		rows(list, 2);
		assertEquals("Free Wi-Fi Week", text(list.getChildAt(0), R.id.offertxt));

		list.performItemClick(list.getChildAt(0), 0, 0);
		// The detail screen is built from the captured intent, so it can show only what the list
		// put into that intent.
		CoupanDetailActivity detail = Robolectric.buildActivity(CoupanDetailActivity.class, Ui.nextActivity(0)).setup().get();
		assertEquals("Free Wi-Fi Week", text(detail.getWindow().getDecorView(), R.id.title_itemnametxt));
		assertEquals("Valid From :01-01-2024 To :31-12-2030", text(detail.getWindow().getDecorView(), R.id.valid_itemnametxt));
		assertEquals("Two extra free hours every day this week.", text(detail.getWindow().getDecorView(), R.id.description_itemnametxt));

		list.getChildAt(1).findViewById(R.id.imgvshare).performClick();
		Intent chooser = Ui.nextActivity(0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));
	}

	/**
	 * Deleting "Welcome" from two notifications leaves "Maintenance". A fresh NotificationActivity
	 * opened from the same hub, with the same mobile number, must still list only one row, so the
	 * deletion outlives the screen.
	 */
	@Test
	public void viewNotificationsOnline_deleteOne_serverRemembersForThisUser() throws Exception {
		BrowserActivity hub = hub(false);
		NotificationActivity notes = open(hub, R.id.hub_notification_btn, NotificationActivity.class);
		final AbsListView list = (AbsListView) notes.findViewById(R.id.lvCoupons);
		rows(list, 2);
		list.getChildAt(0).findViewById(R.id.delete_img).performClick();
		// rows() also checks the adapter's count, so this waits until the deleted row has left the
		// data as well as the layout.
		rows(list, 1);
		assertEquals("Maintenance", text(list.getChildAt(0), R.id.headingtxt));

		notes = open(hub, R.id.hub_notification_btn, NotificationActivity.class);
		AbsListView again = (AbsListView) notes.findViewById(R.id.lvCoupons);
		rows(again, 1);
		assertEquals("Maintenance", text(again.getChildAt(0), R.id.headingtxt));
	}

	/**
	 * A notification saved twice must toast two different messages and leave exactly one row in
	 * the local notification_saved table. In the saved tab, opened with officialbtn, the row hides
	 * its save icon, and deleting it empties both the list and the table.
	 */
	@Test
	public void saveNotification_viewSavedTab_deleteSaved() throws Exception {
		NotificationActivity notes = open(hub(false), R.id.hub_notification_btn, NotificationActivity.class);
		AbsListView online = (AbsListView) notes.findViewById(R.id.lvCoupons);
		rows(online, 2);
		View save = online.getChildAt(0).findViewById(R.id.save_img);
		save.performClick();
		assertEquals("Notification Saved.", ShadowToast.getTextOfLatestToast());
		save.performClick();
		assertEquals("Notification Already Saved.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, savedRows());

		notes.findViewById(R.id.officialbtn).performClick();
		AbsListView saved = (AbsListView) notes.findViewById(R.id.savelvCoupons_notification);
		assertEquals(View.GONE, online.getVisibility());
		rows(saved, 1);
		assertEquals("Welcome", text(saved.getChildAt(0), R.id.headingtxt));
		assertEquals(View.GONE, saved.getChildAt(0).findViewById(R.id.save_img).getVisibility());

		saved.getChildAt(0).findViewById(R.id.delete_img).performClick();
		rows(saved, 0);
		assertEquals(0, savedRows());
	}

	/**
	 * Position and id 1 select the second package, whose link is expected to leave the app as an
	 * ACTION_VIEW for PORTAL.
	 */
	@Test
	public void browsePackages_openOnesLink() throws Exception {
		PackagesActivity packages = open(hub(false), R.id.hub_packages_btn, PackagesActivity.class);
		AbsListView list = (AbsListView) packages.findViewById(R.id.lvCoupons);
		rows(list, 2);
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent view = Ui.nextActivity(0);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(PORTAL, view.getDataString());
	}

	/**
	 * The landing-page preference is changed after the list has loaded, so the link screen must
	 * read it on each click. With "S", the link goes to the system browser and the screen stays
	 * open. With "B", the screen finishes and hands the address to the hub, which loads it.
	 */
	@Test
	public void openEServiceLink_inSystemBrowserWhenS_inHubWhenB() throws Exception {
		BrowserActivity hub = hub(false);
		ImportantLinkActivity links = open(hub, R.id.hub_eservice_btn, ImportantLinkActivity.class);
		AbsListView list = (AbsListView) links.findViewById(R.id.importantlinkslist_view);
		rows(list, 2);

		prefs("landingPage", "S");
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent view = Ui.nextActivity(0);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(PORTAL, view.getDataString());
		assertFalse(links.isFinishing());

		prefs("landingPage", "B");
		list.performItemClick(list.getChildAt(1), 1, 1);
		handBack(hub, links);
		assertEquals("https://www.extreme-ip-lookup.com/json/", shadowOf(web(hub)).getLastLoadedUrl());
	}

	/**
	 * Picking grid item 1 and pressing letsurf_btn must finish with RESULT_OK, a "result" of place
	 * types each followed by "|", and a "feeds" label; the hub keeps PORTAL loaded afterwards.
	 * Reopening shows item 1 still checked and item 0 not, so the pick is stored.
	 */
	@Test
	public void choosePlaceCategory_savedAndHandedBack() throws Exception {
		BrowserActivity hub = hub(false);
		CatMainActivity cats = open(hub, R.id.hub_category_btn, CatMainActivity.class);
		AbsListView grid = (AbsListView) cats.findViewById(R.id.gridView1);
		// The grid's size isn't fixed by the test, so -1 waits only until some cells are laid out.
		rows(grid, -1);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		cats.findViewById(R.id.letsurf_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cats).getResultCode());
		assertEquals("zoo|aquarium|park|", shadowOf(cats).getResultIntent().getStringExtra("result"));
		assertEquals("Nature Wildlife", shadowOf(cats).getResultIntent().getStringExtra("feeds"));
		handBack(hub, cats);
		assertEquals(PORTAL, shadowOf(web(hub)).getLastLoadedUrl());

		cats = open(hub, R.id.hub_category_btn, CatMainActivity.class);
		AbsListView again = (AbsListView) cats.findViewById(R.id.gridView1);
		rows(again, -1);
		assertEquals(View.VISIBLE, again.getChildAt(1).findViewById(R.id.category1_checked_img).getVisibility());
		assertEquals(View.INVISIBLE, again.getChildAt(0).findViewById(R.id.category1_checked_img).getVisibility());

		// The choice saved in English reads back in Kannada.
		prefs("language", "kan");
		cats = open(hub, R.id.hub_category_btn, CatMainActivity.class);
		AbsListView kannada = (AbsListView) cats.findViewById(R.id.gridView1);
		rows(kannada, -1);
		assertEquals(View.VISIBLE, kannada.getChildAt(1).findViewById(R.id.category1_checked_img).getVisibility());
		// Pressing letsurf_btn in Kannada must hand back the same place types as in English, so
		// what gets stored does not depend on the language of the labels.
		cats.findViewById(R.id.letsurf_btn).performClick();
		assertEquals("zoo|aquarium|park|", shadowOf(cats).getResultIntent().getStringExtra("result"));
	}

	/**
	 * Two visits with nothing picked must each hand back an empty "result" and be delivered to the
	 * hub. A third visit then picks item 2 and must hand back its two place types.
	 */
	@Test
	public void choosePlaceCategory_noChoiceTwiceHandsBackNothing_sightSeeingHandsBackPlaceTypes() throws Exception {
		BrowserActivity hub = hub(false);
		for (int visit = 0; visit < 2; visit++) {
			CatMainActivity cats = open(hub, R.id.hub_category_btn, CatMainActivity.class);
			cats.findViewById(R.id.letsurf_btn).performClick();
			assertEquals("", shadowOf(cats).getResultIntent().getStringExtra("result"));
			handBack(hub, cats);
		}
		CatMainActivity cats = open(hub, R.id.hub_category_btn, CatMainActivity.class);
		AbsListView grid = (AbsListView) cats.findViewById(R.id.gridView1);
		rows(grid, -1);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		cats.findViewById(R.id.letsurf_btn).performClick();
		assertEquals("amusement_park|natural_feature|", shadowOf(cats).getResultIntent().getStringExtra("result"));
	}

	/**
	 * With port 1, connections to the app's server fail. Offers must then show its empty-text
	 * view, hide the list and toast connection_error, and packages must show the same empty state.
	 */
	@Test
	public void serverDown_offersAndPackagesShowErrorAndEmptyText() throws Exception {
		Common.port_Number = 1;
		BrowserActivity hub = hub(false);
		CouponsActivity offers = open(hub, R.id.hub_offers_btn, CouponsActivity.class);
		Ui.until(100, () -> offers.findViewById(R.id.nooffertxt).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, offers.findViewById(R.id.lvCoupons).getVisibility());
		assertEquals(offers.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
		PackagesActivity packages = open(hub, R.id.hub_packages_btn, PackagesActivity.class);
		Ui.until(100, () -> packages.findViewById(R.id.nooffertxt).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, packages.findViewById(R.id.lvCoupons).getVisibility());
	}

	private static void prefs(String key, String value) {
		// commit() writes at once, so the next screen built, or the next click handled, reads the
		// new value.
		RuntimeEnvironment.getApplication().getSharedPreferences("LoginPrefrenceSevasindhu", 0).edit().putString(key, value).commit();
	}

	/**
	 * setup() runs create, start and resume, so the hub has already loaded its page and started
	 * its services when this returns. isScheduleAd decides whether ScheduleAdService starts as
	 * well.
	 */
	private static BrowserActivity hub(boolean isScheduleAd) {
		Intent login = new Intent().putExtra("isNative", true).putExtra("isActivityAd", false)
				.putExtra("isScheduleAd", isScheduleAd).putExtra("project_id", 7);
		return Robolectric.buildActivity(BrowserActivity.class, login).setup().get();
	}

	/**
	 * Building the screen from the captured intent passes on the extras the caller set, and
	 * handBack later relies on that same intent.
	 */
	private static <T extends Activity> T open(Activity from, int button, Class<T> screen) throws Exception {
		from.findViewById(button).performClick();
		Intent next = Ui.nextActivity(0);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Delivers the finished screen's result to the hub for the request that opened it. */
	private static void handBack(BrowserActivity hub, Activity screen) {
		// A screen that has not called finish() has no result to hand back, so the test stops here
		// instead of delivering defaults.
		assertTrue(screen.isFinishing());
		shadowOf(hub).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static WebView web(Activity hub) {
		return (WebView) hub.findViewById(R.id.browser_webview);
	}

	/** Waits until the list has laid out n rows (n < 0: any). */
	private static void rows(final AbsListView list, final int n) throws Exception {
		// For n >= 0, both the laid-out child count and the adapter count must equal n, so a list
		// still showing a removed row keeps waiting. For n < 0, any non-empty layout is enough.
		Ui.until(100, () -> n < 0 ? list.getChildCount() > 0 : list.getChildCount() == n && list.getAdapter().getCount() == n);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int savedRows() {
		// Reads the app's own table through the shared Common.dbHelper rather than through the
		// screen, and closes the cursor once it has counted the rows.
		Cursor c = Common.dbHelper.getAllData("notification_saved");
		int n = c.getCount();
		c.close();
		return n;
	}
}
