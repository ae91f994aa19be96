/*
 * Drives the two ad services end to end under Robolectric, against a stub server started once for
 * the class. Each test picks an ad set and starts MyService (periodic) or ScheduleAdService
 * (scheduled), then waits for the player activity or the chooser dialog, builds that activity and
 * works its dialogs. Feedback is checked through per-ad counters read from the stub server. Each
 * counter is read before the interaction and compared after it, because the server and its counts
 * live across all tests. Most tests end by asserting that the service which handed over the ad is
 * started again with the same project id.
 */
package com.pelraren.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelraren.cscezone.AudioViewActivity;
import com.pelraren.cscezone.ImageViewActivity;
import com.pelraren.cscezone.MyService;
import com.pelraren.cscezone.R;
import com.pelraren.cscezone.ScheduleAdService;
import com.pelraren.cscezone.VideoViewActivity;
import com.pelraren.testsupport.StubServer;
import com.pelraren.testsupport.Ui;
import com.pelraren.util.Common;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

/** Issue 9: the pop-up ads of MyService and ScheduleAdService, their players and the feedback. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

	/**
	 * Project id written to preferences in setUp and passed as the "project_id" extra; every
	 * restart and player intent is checked to carry it back.
	 */
	private static final int PID = 7;
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Before
	public void setUp() {
		Common.location = "Bengaluru";
		// nextInt(899999999) gives 0 to 899999998, so the suffix spans 100000000 to 999999998 and
		// the number always has ten digits and starts with 9; each test gets a fresh one.
		Common.mobileNumber = "9" + (100000000 + new Random().nextInt(899999999));
		// One-minute trigger: the periodic static test expects at least 60 s before the ad, and
		// the reply test expects this value to survive.
		Common.triggerTime = "1";
		Common.isPeriodic = Common.isSchedule = false;
		// Lets the services draw their chooser as a system alert window, which the scheduled
		// chooser test asserts.
		ShadowSettings.setCanDrawOverlays(true);
		// The project id must be committed to this preferences file before any service starts.
		app.getSharedPreferences("LoginPrefrenceSevasindhu", 0).edit().putInt("project_id", PID).commit();
	}

	@After
	public void tearDown() {
		StubServer.useAdSet("");
	}

	@Test
	public void periodicStaticAdShowsItsTimeThenFeedbackRestartsService() throws Exception {
		long start = SystemClock.uptimeMillis();
		startPeriodic("static");
		Intent ad = Ui.nextActivity(10_000);
		// With trigger time "1", the first ad must not appear before 60 000 ms of uptime have
		// passed.
		assertTrue(SystemClock.uptimeMillis() - start >= 60_000);
		assertEquals(ImageViewActivity.class.getName(), ad.getComponent().getClassName());
		// The ad reply replaces the trigger time, here with "5".
		assertEquals("5", Common.triggerTime);
		// Ads 11 and 12 make up the static set; the like goes to the first row and the rating to
		// the second.
		int likes = count(11, "likes"), points = count(12, "points");
		ImageViewActivity a = Robolectric.buildActivity(ImageViewActivity.class, ad).setup().get();
		final Dialog ads = ShadowDialog.getLatestDialog();
		assertEquals(2, ((ListView) ads.findViewById(R.id.adlist_view)).getAdapter().getCount());
		// After nine seconds the ad list is still the latest dialog and still showing; soon after,
		// the rating dialog replaces it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertTrue(ads == ShadowDialog.getLatestDialog() && ads.isShowing());
		Ui.until(1000, () -> ShadowDialog.getLatestDialog() != ads);
		Dialog rate = ShadowDialog.getLatestDialog();
		final ListView rows = rate.findViewById(R.id.ratelist_view);
		// There is one feedback row per ad shown, two here, so the rows are used only once both
		// are laid out.
		Ui.until(100, () -> rows.getChildCount() == 2);
		rows.getChildAt(0).findViewById(R.id.cadbtnlike).performClick();
		((RatingBar) rows.getChildAt(1).findViewById(R.id.ratingBar)).setRating(4);
		rate.findViewById(R.id.cadbtnOk).performClick();
		// OK sends the feedback and restarts MyService, and the ad activity must be finishing.
		assertRestarted(MyService.class);
		assertTrue(a.isFinishing());
		assertEquals(likes + 1, count(11, "likes"));
		// A rating of 4 adds 4 points to ad 12, and the like adds one like to ad 11.
		assertEquals(points + 4, count(12, "points"));
	}

	@Test
	public void periodicServiceInBackgroundOnlyRestartsItself() throws Exception {
		// An empty running-process list makes the app look as if it is not in the foreground, so
		// after the minute the service must restart itself and open no ad activity.
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
		startPeriodic("static");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		Intent again = shadowOf(app).getNextStartedService();
		assertEquals(MyService.class.getName(), again.getComponent().getClassName());
		assertEquals(PID, again.getIntExtra("project_id", 0));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void tappedStaticAdOpensLinkAndReportsThatAd() throws Exception {
		// The "all" set shows a chooser dialog instead of a player.
		startPeriodic("all");
		chooser().findViewById(R.id.cadbtnstatic).performClick();
		Intent ad = shadowOf(app).getNextStartedActivity();
		int first = count(11, "likes"), tapped = count(12, "likes");
		Robolectric.buildActivity(ImageViewActivity.class, ad).setup();
		final ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.adlist_view);
		Ui.until(100, () -> list.getChildCount() == 2);
		// Tapping the second row opens that ad's link, counts a like on ad 12 only and restarts
		// MyService.
		shadowOf(list).performItemClick(1);
		Intent link = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.brightlane.example/portal.html", link.getDataString());
		assertRestarted(MyService.class);
		assertEquals(tapped + 1, count(12, "likes"));
		assertEquals(first, count(11, "likes"));
	}

	@Test
	public void scheduledAdChooserOffersEachTypeAndOpensItsPlayer() throws Exception {
		startScheduled("all", 60_000);
		Dialog chooser = chooser();
		// The chooser is an overlay window, which the overlay setting in setUp permits.
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, chooser.getWindow().getAttributes().type);
		int[] buttons = {R.id.cadbtnvideo, R.id.cadbtnstatic, R.id.cadbtnaudio};
		Class<?>[] players = {VideoViewActivity.class, ImageViewActivity.class, AudioViewActivity.class};
		Intent video = null;
		// Buttons and player classes are paired by index: video, static, audio.
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(View.VISIBLE, chooser.findViewById(buttons[i]).getVisibility());
			chooser.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals(players[i].getName(), next.getComponent().getClassName());
			assertEquals(PID, next.getIntExtra("project_id", 0));
			// Keeps the first intent, the video one, so its skip time can be checked afterwards.
			video = video == null ? next : video;
		}
		assertEquals(3, video.getIntExtra("skipTime", 0));
		// Any choice dismisses the chooser, yet its purchase button still works on the dismissed
		// view.
		assertFalse(chooser.isShowing());
		chooser.findViewById(R.id.cadbtnpurchase).performClick();
		assertEquals("http://www.brightlane.example/portal.html?buy=1", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void pastScheduleTimeWaitsUntilNextDay() throws Exception {
		long start = SystemClock.uptimeMillis();
		// The HH:mm format drops seconds, so one minute back is always already past today. For
		// example, at 10:30:40 the schedule becomes "10:29", which is next due about 23 h 58 min
		// later, well above the 22 h bound.
		startScheduled("static", -60_000);
		Intent ad = Ui.nextActivity(3_600_000);
		assertEquals(ImageViewActivity.class.getName(), ad.getComponent().getClassName());
		assertTrue(SystemClock.uptimeMillis() - start > 22 * 3_600_000L);
	}

	@Test
	public void videoAdShowsSkipAtSkipTimeThenFeedback() throws Exception {
		startPeriodic("video");
		Intent ad = Ui.nextActivity(60_000);
		int likes = count(21, "likes"), points = count(21, "points");
		Robolectric.buildActivity(VideoViewActivity.class, ad).setup();
		Dialog player = ShadowDialog.getLatestDialog();
		VideoView video = player.findViewById(R.id.VideoView);
		final TextView progress = player.findViewById(R.id.myTextProgress);
		final View skip = player.findViewById(R.id.skiptxt);
		// With a 10 s duration, the progress text reads "00:00 / 00:10" at the start; the skip
		// control is hidden then and must show after seeking to 5 s.
		shadowOf(video).setDuration(10_000);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		playUntil(() -> progress.getText().toString().equals("00:00 / 00:10"));
		assertEquals(View.GONE, skip.getVisibility());
		video.seekTo(5_000);
		playUntil(() -> skip.getVisibility() == View.VISIBLE);
		// Skipping ends the video and opens a rating dialog for that single ad.
		skip.performClick();
		Dialog rate = ShadowDialog.getLatestDialog();
		rate.findViewById(R.id.cadbtnlike).performClick();
		((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(3);
		rate.findViewById(R.id.cadbtnOk).performClick();
		assertRestarted(MyService.class);
		assertEquals(likes + 1, count(21, "likes"));
		assertEquals(points + 3, count(21, "points"));
	}

	@Test
	public void audioAdAsksFeedbackWhenItEnds() throws Exception {
		// The MediaInfo gives a 5 s clip with no preparation delay, so the audio ends on its own.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://www.brightlane.example/media/sample.mp3"),
				new ShadowMediaPlayer.MediaInfo(5_000, 0));
		startPeriodic("audio");
		Intent ad = Ui.nextActivity(60_000);
		int dislikes = count(31, "dislikes");
		Robolectric.buildActivity(AudioViewActivity.class, ad).setup();
		final Dialog player = ShadowDialog.getLatestDialog();
		// At four seconds the player is still showing; the rating dialog follows once the 5 s clip
		// completes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(player == ShadowDialog.getLatestDialog() && player.isShowing());
		Ui.until(1000, () -> ShadowDialog.getLatestDialog() != player);
		Dialog rate = ShadowDialog.getLatestDialog();
		// A dislike with no rating counts one dislike on ad 31.
		rate.findViewById(R.id.cadbtndislike).performClick();
		rate.findViewById(R.id.cadbtnOk).performClick();
		assertRestarted(MyService.class);
		assertEquals(dislikes + 1, count(31, "dislikes"));
	}

	@Test
	public void audioAdBuffersWithoutHoldingTheMainThread() throws Exception {
		// A 3 s preparation delay: setup must return before it elapses, with the player still
		// PREPARING, and only idling the looper past the delay brings it to STARTED.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://www.brightlane.example/media/sample.mp3"),
				new ShadowMediaPlayer.MediaInfo(5_000, 3_000));
		final ShadowMediaPlayer[] audio = new ShadowMediaPlayer[1];
		// Captures the shadow of the player that the activity creates.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> audio[0] = shadow);
		startPeriodic("audio");
		Intent ad = Ui.nextActivity(60_000);
		long start = SystemClock.uptimeMillis();
		Robolectric.buildActivity(AudioViewActivity.class, ad).setup();
		assertTrue(SystemClock.uptimeMillis() - start < 3_000);
		assertEquals(ShadowMediaPlayer.State.PREPARING, audio[0].getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(ShadowMediaPlayer.State.STARTED, audio[0].getState());
	}

	@Test
	public void periodicChooserPurchaseOpensPurchasePage() throws Exception {
		startPeriodic("all");
		Dialog chooser = chooser();
		chooser.findViewById(R.id.cadbtnpurchase).performClick();
		Intent buy = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertEquals("http://www.brightlane.example/portal.html?buy=1", buy.getDataString());
		assertFalse(chooser.isShowing());
	}

	@Test
	public void incomingCallEndsAdWithDefaultFeedback() throws Exception {
		startPeriodic("static");
		Intent ad = Ui.nextActivity(60_000);
		int points11 = count(11, "points"), points12 = count(12, "points");
		ImageViewActivity a = Robolectric.buildActivity(ImageViewActivity.class, ad).setup().get();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call finishes the ad, restarts the service and sends default feedback of 5
		// points to each shown ad.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		assertTrue(a.isFinishing());
		assertRestarted(MyService.class);
		assertEquals(points11 + 5, count(11, "points"));
		assertEquals(points12 + 5, count(12, "points"));
	}

	@Test
	public void reusedFeedbackRowShowsItsOwnItemsVoteAndRating() throws Exception {
		startPeriodic("static");
		Robolectric.buildActivity(ImageViewActivity.class, Ui.nextActivity(60_000)).setup();
		final Dialog ads = ShadowDialog.getLatestDialog();
		Ui.until(1000, () -> ShadowDialog.getLatestDialog() != ads);
		ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.ratelist_view);
		// A null convertView builds a fresh row; the same row is then rebound to position 1 and
		// back to 0, so the vote and rating must come from per-item state, not from the view.
		View row = rows.getAdapter().getView(0, null, rows);
		row.findViewById(R.id.cadbtnlike).performClick();
		((RatingBar) row.findViewById(R.id.ratingBar)).setRating(4);
		rows.getAdapter().getView(1, row, rows);
		assertTrue(row.findViewById(R.id.cadbtnlike).isEnabled());
		assertEquals(0, ((RatingBar) row.findViewById(R.id.ratingBar)).getRating(), 0);
		rows.getAdapter().getView(0, row, rows);
		// After rebinding, the like on row 0 still leaves its dislike button disabled, and the
		// rating is back at 4.
		assertFalse(row.findViewById(R.id.cadbtndislike).isEnabled());
		assertEquals(4, ((RatingBar) row.findViewById(R.id.ratingBar)).getRating(), 0);
	}

	/** A task queued after the paused ad's progress task runs, and the rebuilt ad plays again. */
	@Test
	public void videoAdPausedWhilePlayingPlaysAgainOnResume() throws Exception {
		startPeriodic("video");
		ActivityController<VideoViewActivity> c = Robolectric.buildActivity(VideoViewActivity.class, Ui.nextActivity(60_000)).setup();
		for (int i = 0; i < 2; i++) {
			// Looked up on each pass, since resume rebuilds the player dialog with a new
			// VideoView.
			final VideoView video = ShadowDialog.getLatestDialog().findViewById(R.id.VideoView);
			shadowOf(video).setDuration(10_000);
			shadowOf(video).getOnPreparedListener().onPrepared(null);
			await(() -> video.isPlaying());
			c.pause();
			final boolean[] queued = new boolean[1];
			// SERIAL_EXECUTOR runs tasks one after another, so this marker runs only once the
			// paused ad's progress task has returned.
			AsyncTask.SERIAL_EXECUTOR.execute(() -> queued[0] = true);
			await(() -> queued[0]);
			c.resume();
		}
	}

	@Test
	public void closedAdsReleaseTheirPlayerAndStopListeningForCalls() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://www.brightlane.example/media/sample.mp3"),
				new ShadowMediaPlayer.MediaInfo(5_000, 0));
		final ShadowMediaPlayer[] audio = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> audio[0] = shadow);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		startPeriodic("all");
		Dialog chooser = chooser();
		// The static ad comes first and is closed with its close button; the video and audio ads
		// are then ended by a call.
		chooser.findViewById(R.id.cadbtnstatic).performClick();
		ActivityController<?> ad = Robolectric.buildActivity(ImageViewActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		ShadowDialog.getLatestDialog().findViewById(R.id.closebtnimg).performClick();
		ad.pause().stop().destroy();
		// Once the ad is destroyed, it no longer listens for call state.
		assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(tm).getEventFlags());
		int[] buttons = {R.id.cadbtnvideo, R.id.cadbtnaudio};
		Class<?>[] players = {VideoViewActivity.class, AudioViewActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			chooser.findViewById(buttons[i]).performClick();
			ad = Robolectric.buildActivity(players[i].asSubclass(Activity.class), shadowOf(app).getNextStartedActivity()).setup();
			// While an ad is open, it listens for call state.
			assertEquals(PhoneStateListener.LISTEN_CALL_STATE, shadowOf(tm).getEventFlags());
			shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
			// Ringing then idle: the ad must be finishing from the ringing event.
			shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
			assertTrue(ad.get().isFinishing());
			ad.pause().stop().destroy();
			assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(tm).getEventFlags());
		}
		// The player created for the audio ad must be released by the end.
		assertEquals(ShadowMediaPlayer.State.END, audio[0].getState());
	}

	@Test
	public void adReplyWithoutTriggerTimeOpensItsPlayerAndKeepsTheDelay() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://www.brightlane.example/media/sample.mp3"),
				new ShadowMediaPlayer.MediaInfo(5_000, 0));
		// Started directly so the test can feed a reply itself rather than through the stub
		// server.
		MyService service = Robolectric.buildService(MyService.class, new Intent(app, MyService.class).putExtra("project_id", PID))
				.create().startCommand(0, 1).get();
		// The reply has no trigger time, so Common.triggerTime keeps the "1" from setUp while the
		// audio player still opens.
		service.parseResponseJSONObject(new JSONObject("{\"isAudio\":true,\"audioAdId\":31,\"audioFreeMinute\":\"1\","
				+ "\"audioAdUrl\":\"http://www.brightlane.example/media/sample.mp3\"}"));
		Intent ad = Ui.nextActivity(0);
		assertEquals("1", Common.triggerTime);
		Robolectric.buildActivity(AudioViewActivity.class, ad).setup();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Waits on the test thread alone: a running progress task floods the main looper. */
	private static void await(Callable<Boolean> done) throws Exception {
		// Up to 100 checks 20 ms apart, about two seconds of real time, then a final assertion.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	/** The player's progress task posts without pause until the ad ends, so the looper is run one task at a time. */
	private static void playUntil(Callable<Boolean> shown) throws Exception {
		// Up to 100 000 single tasks, with the condition checked after each one so the loop stops
		// at the first match.
		for (int i = 0; i < 100_000 && !shown.call(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(shown.call());
	}

	private void startPeriodic(String adSet) {
		StubServer.useAdSet(adSet);
		Robolectric.buildService(MyService.class, new Intent(app, MyService.class).putExtra("project_id", PID))
				.create().startCommand(0, 1);
	}

	private void startScheduled(String adSet, long fromNow) {
		StubServer.useAdSet(adSet);
		// Wall-clock time plus the offset, formatted as HH:mm; a negative offset puts the schedule
		// in the past.
		Common.scheduleTime = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + fromNow));
		Robolectric.buildService(ScheduleAdService.class, new Intent(app, ScheduleAdService.class).putExtra("project_id", PID))
				.create().startCommand(0, 1);
	}

	private Dialog chooser() throws Exception {
		// Waits for any dialog; in these tests the first dialog shown is the chooser.
		Ui.until(60_000, () -> ShadowDialog.getLatestDialog() != null);
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertTrue(chooser.isShowing());
		return chooser;
	}

	/** Waits for the feedback task: it restarts the service that handed the ad over. */
	private void assertRestarted(Class<?> service) throws Exception {
		final Intent[] next = new Intent[1];
		// Each poll takes the next started service off the queue and keeps it for the checks
		// below.
		Ui.until(100, () -> (next[0] = shadowOf(app).getNextStartedService()) != null);
		assertEquals(service.getName(), next[0].getComponent().getClassName());
		assertEquals(PID, next[0].getIntExtra("project_id", 0));
	}

	private static int count(int adId, String key) throws Exception {
		JSONObject ads = new JSONObject(StubServer.counts()).getJSONObject("ads");
		// An ad the server has never counted reads as 0.
		return ads.has("" + adId) ? ads.getJSONObject("" + adId).getInt(key) : 0;
	}
}
