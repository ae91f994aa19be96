/*
 * Drives the content menu and its players under Robolectric against a stub server. A tile on
 * ContentMenuActivity opens ContentActivity, which lists items from the server; tapping the first
 * item opens the matching player, the system viewer or the radio link. Plays and banner taps are
 * checked through counters read from the server. Each counter is read before the action and
 * compared after it, because the server lives across tests. ContentActivity.isClick is static and
 * shared, so each test resets it, and a closed player must leave it false.
 */
package com.pelraren.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelraren.browser.BrowserActivity;
import com.pelraren.cscezone.R;
import com.pelraren.testsupport.StubServer;
import com.pelraren.testsupport.Ui;
import com.pelraren.util.Common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

	/**
	 * Media URLs served by the stub server.
	 */
	private static final String MEDIA = "http://www.brightlane.example/media/";
	private static final String PORTAL = "http://www.brightlane.example/portal.html";
	/**
	 * Radio link expected in both landing-page modes.
	 */
	private static final String RADIO = "http://www.radio.garden/live/";

	@BeforeClass
	public static void stubs() {
		StubServer.start();
	}

	@After
	public void serverBack() {
		// Restores the port changed by the server-down test, so later tests reach the stub again.
		Common.port_Number = 8080;
	}

	@Before
	public void user() {
		Common.location = "Bengaluru";
		// Static across tests, so it is reset before each one.
		ContentActivity.isClick = false;
		// Stored in the preferences file that the content screens read.
		prefs("language", "eng");
	}

	@Test
	public void pickCategory_listsItFromServer() throws Exception {
		ContentActivity songs = category(R.id.audio_layout);
		assertEquals("Songs", text(songs.findViewById(R.id.titletxt)));
		ListView list = (ListView) songs.findViewById(R.id.lvcontent);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Morning Raga", text(list.getChildAt(0).findViewById(R.id.contenttxt)));
		assertEquals(View.GONE, songs.findViewById(R.id.nocontenttxt).getVisibility());
	}

	@Test
	public void playSong_countedPlaysPausesSeeks_adsOpenAndCount_bannersWrap() throws Exception {
		// Content 501 is the song; banners 211 and 212 are the top offer and the bottom pager.
		int plays = count("content", 501), top = count("banners", 211), bottom = count("banners", 212);
		// A 600 000 ms stream with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + "sample.mp3"), new ShadowMediaPlayer.MediaInfo(600000, 0));
		final MediaPlayer[] mp = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((p, s) -> mp[0] = p);

		Intent play = tapFirst(category(R.id.audio_layout));
		// Opening the song counts a play before its player is even built.
		Ui.until(100, () -> count("content", 501) > plays);
		StreamingMp3Player player = Robolectric.buildActivity(StreamingMp3Player.class, play).setup().get();
		assertEquals("Morning Raga", text(player.findViewById(R.id.TextSongURL)));
		assertTrue(mp[0].isPlaying());
		ImageButton button = (ImageButton) player.findViewById(R.id.ButtonTestPlayPause);
		button.performClick();
		assertFalse(mp[0].isPlaying());
		// Pausing swaps the button to the play drawable.
		assertEquals(R.drawable.button_play, shadowOf(button.getDrawable()).getCreatedFromResId());
		button.performClick();
		assertTrue(mp[0].isPlaying());
		SeekBar seek = (SeekBar) player.findViewById(R.id.SeekBarTestPlay);
		seek.setProgress(40);
		// The seek follows the touch release, so ACTION_UP is sent after setting the progress; the
		// expected 240 s is 40 percent of the 600 s stream.
		seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(240, mp[0].getCurrentPosition() / 1000);

		// The offer image is tapped only once the bottom banner area becomes visible.
		Ui.until(100, () -> player.findViewById(R.id.bottom_ll).getVisibility() == View.VISIBLE);
		player.findViewById(R.id.offerImageView).performClick();
		assertEquals(PORTAL, Ui.nextActivity(0).getDataString());
		Ui.until(100, () -> count("banners", 211) > top);

		ViewPager pager = (ViewPager) player.findViewById(R.id.viewPager);
		Ui.until(100, () -> pager.getChildCount() > 0);
		pager.getChildAt(0).performClick();
		assertEquals(PORTAL, Ui.nextActivity(0).getDataString());
		Ui.until(100, () -> count("banners", 212) > bottom);

		// The timer is cancelled so that only manual ticks move the page; three ticks must never
		// push page past the adapter count, so the pages wrap.
		player.timer.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		StreamingMp3Player.RemindTask tick = player.new RemindTask();
		for (int i = 0; i < 3; i++) {
			tick.run();
			assertTrue("page index passed the last banner", player.page <= pager.getAdapter().getCount());
		}
	}

	@Test
	public void playSong_opensWhileStreamLoads_closedBeforeBanners_releasesPlayerStartsNoClock() throws Exception {
		// A 2 s preparation delay: the screen must open before it elapses.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + "sample.mp3"), new ShadowMediaPlayer.MediaInfo(600000, 2000));
		final MediaPlayer[] mp = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((p, s) -> mp[0] = p);
		Intent play = tapFirst(category(R.id.audio_layout));
		// The banners' background steps wait for the test, so they arrive after the user has left.
		final List<Runnable> held = new ArrayList<>();
		// The background steps of AsyncTasks are held in this list instead of running.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		long opened = SystemClock.uptimeMillis();
		ActivityController<StreamingMp3Player> screen = Robolectric.buildActivity(StreamingMp3Player.class, play).setup();
		assertTrue("the screen waited for the stream", SystemClock.uptimeMillis() - opened < 2000);
		Ui.until(100, () -> mp[0].isPlaying());
		// The user leaves before the banners arrive, and destroy must release the player.
		screen.get().onBackPressed();
		screen.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp[0]).getState());
		// The held tasks run only after the screen has closed: the banners still show, but no
		// timer may start.
		while (!held.isEmpty()) {
			held.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, screen.get().findViewById(R.id.bottom_ll).getVisibility());
		assertNull("banner clock started after the screen closed", screen.get().timer);
	}

	@Test
	public void playSong_streamUnreachable_playerCloses() throws Exception {
		// Setting the data source throws, so the player must finish.
		ShadowMediaPlayer.addException(DataSource.toDataSource(MEDIA + "sample.mp3"), new IOException("unreachable"));
		Intent play = tapFirst(category(R.id.audio_layout));
		closed(Robolectric.buildActivity(StreamingMp3Player.class, play).setup().get());
	}

	@Test
	public void watchVideoAndMovie_showsAndPlays_movieCounted_closesOnBackCompletionError() throws Exception {
		// Video 502 is never counted; movie 503 is.
		int video = count("content", 502), movie = count("content", 503);
		StreamingVideoPlayer v = player(R.id.video_layout);
		assertEquals("Crop Care", text(v.findViewById(R.id.TextVideoName)));
		assertEquals(MEDIA + "sample.mp4", view(v).getVideoURIString());
		assertEquals(ShadowVideoView.START, view(v).getCurrentVideoState());
		v.onBackPressed();
		closed(v);

		StreamingVideoPlayer m = player(R.id.movie_layout);
		assertEquals("Village Story", text(m.findViewById(R.id.TextVideoName)));
		Ui.until(100, () -> count("content", 503) > movie);
		// Completion closes the movie player.
		view(m).getOnCompletionListener().onCompletion(null);
		closed(m);

		StreamingVideoPlayer e = player(R.id.movie_layout);
		// onError returns true, meaning the error is handled, and the player closes.
		assertTrue(view(e).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
		closed(e);
		assertEquals(video, count("content", 502));
	}

	@Test
	public void openDocument_inSystemViewer_counted() throws Exception {
		int plays = count("content", 504);
		// Documents open in a system viewer and count a play.
		Intent open = tapFirst(category(R.id.elearning_layout));
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(MEDIA + "guide.txt", open.getDataString());
		Ui.until(100, () -> count("content", 504) > plays);
		assertFalse(ContentActivity.isClick);
	}

	@Test
	public void openRadio_inSystemBrowserWhenS_handedBackWhenB() throws Exception {
		ContentMenuActivity menu = menu();
		// With "S", the radio opens through ACTION_VIEW and the menu stays; with "B", the menu
		// finishes with the browser result code and the link as an extra.
		prefs("landingPage", "S");
		menu.findViewById(R.id.pdf_layout).performClick();
		Intent view = Ui.nextActivity(0);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(RADIO, view.getDataString());
		assertFalse(menu.isFinishing());

		prefs("landingPage", "B");
		menu.findViewById(R.id.pdf_layout).performClick();
		assertTrue(menu.isFinishing());
		assertEquals(BrowserActivity.eServiesResult, shadowOf(menu).getResultCode());
		assertEquals(RADIO, shadowOf(menu).getResultIntent().getStringExtra("link"));
	}

	@Test
	public void secondTapWhileSongOpens_startsNoSecondPlayer() throws Exception {
		ContentActivity songs = category(R.id.audio_layout);
		tapFirst(songs);
		ListView list = (ListView) songs.findViewById(R.id.lvcontent);
		// A second tap on the same row after tapFirst has already taken the first player intent;
		// nothing further may start.
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void serverDown_errorToastAndNoContentText() throws Exception {
		// Port 1 makes the request fail, so the test expects the error toast, the no-content text
		// and a hidden list.
		Common.port_Number = 1;
		menu().findViewById(R.id.video_layout).performClick();
		ContentActivity videos = Robolectric.buildActivity(ContentActivity.class, Ui.nextActivity(0)).setup().get();
		Ui.until(100, () -> videos.getString(R.string.connection_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, videos.findViewById(R.id.nocontenttxt).getVisibility());
		assertEquals(View.GONE, videos.findViewById(R.id.lvcontent).getVisibility());
	}

	private static ContentMenuActivity menu() {
		return Robolectric.buildActivity(ContentMenuActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ContentMenuActivity.class)).setup().get();
	}

	private static ContentActivity category(int tile) throws Exception {
		menu().findViewById(tile).performClick();
		// Waits until the list shows at least one row from the server.
		ContentActivity content = Robolectric.buildActivity(ContentActivity.class, Ui.nextActivity(0)).setup().get();
		ListView list = (ListView) content.findViewById(R.id.lvcontent);
		Ui.until(100, () -> list.getChildCount() > 0);
		return content;
	}

	private static Intent tapFirst(ContentActivity content) throws Exception {
		ListView list = (ListView) content.findViewById(R.id.lvcontent);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Returns whatever activity the tap started.
		return Ui.nextActivity(0);
	}

	private static StreamingVideoPlayer player(int tile) throws Exception {
		Intent watch = tapFirst(category(tile));
		// Both the video and the movie tiles use StreamingVideoPlayer.
		assertEquals(StreamingVideoPlayer.class.getName(), watch.getComponent().getClassName());
		return Robolectric.buildActivity(StreamingVideoPlayer.class, watch).setup().get();
	}

	private static ShadowVideoView view(Activity player) {
		return shadowOf((VideoView) player.findViewById(R.id.VideoView));
	}

	private static void closed(Activity player) {
		assertTrue(player.isFinishing());
		// A closed player must clear the click flag.
		assertFalse(ContentActivity.isClick);
	}

	private static int count(String kind, int id) throws Exception {
		// optInt gives 0 for an id that has not been counted yet.
		return new JSONObject(StubServer.counts()).getJSONObject(kind).optInt(String.valueOf(id));
	}

	private static void prefs(String key, String value) {
		RuntimeEnvironment.getApplication().getSharedPreferences("LoginPrefrenceSevasindhu", 0).edit().putString(key, value).commit();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
