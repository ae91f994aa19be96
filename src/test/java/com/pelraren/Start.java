/*
 * Launches the app's launcher activity under Robolectric and follows each activity it starts,
 * printing every screen's visible texts and any dialog still showing, until a screen starts
 * nothing more. While it runs, System.out is replaced by a stream that discards every byte, so
 * only lines written through OUT appear; the finally block puts the real stream back. On each pass
 * the loop pauses the current screen, builds and sets up the next one from the recorded intent,
 * and only then stops the old one, destroying it if it is finishing.
 */
package com.pelraren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelraren.testsupport.StubServer;
import com.pelraren.testsupport.Ui;

import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * Starts the app as a user opens it (README "Start"): brings up the stand-ins, grants the pop-up permission, launches
 * the manifest's launcher and follows the screens it opens, printing each one, until a screen waits for the user.
 * The app's own log lines (System.out) are left out.
 * Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * Holds the real System.out, captured when the class loads and before start() swaps it out, so
	 * show and texts can still print.
	 */
	private static final PrintStream OUT = System.out;

	@Test
	public void start() throws Exception {
		StubServer.start();
		// Set before launch so the first screen already finds the permission granted.
		ShadowSettings.setCanDrawOverlays(true);
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {}
		}));
		try {
			Application app = RuntimeEnvironment.getApplication();
			// The package manager resolves the manifest's launcher entry; the loop below runs only
			// while an intent is present.
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			ActivityController<? extends Activity> screen = null;
			while (intent != null) {
				// Pausing the old screen before the next one is set up follows the lifecycle order
				// of a real activity switch.
				if (screen != null) screen.pause();
				ActivityController<? extends Activity> next = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
				// stop().get() returns the stopped activity; only one that is finishing is
				// destroyed, and any other stays stopped behind the new screen.
				if (screen != null && screen.stop().get().isFinishing()) screen.destroy();
				screen = next;
				show(screen.get());
				// One-element arrays let the lambda write results, because locals captured by a
				// lambda must be effectively final.
				Intent[] started = new Intent[1];
				int[] rounds = {0};
				// The assignment runs on every evaluation, and getNextStartedActivity consumes the
				// recorded start. If the screen starts nothing, rounds reaches 20, started[0]
				// stays null and the outer loop ends.
				Ui.until(1000, () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null || ++rounds[0] >= 20);
				intent = started[0];
			}
			OUT.println("== waiting for the user on " + screen.get().getClass().getSimpleName());
		} finally {
			System.setOut(OUT);
		}
	}

	/**
	 * The activity's own views are printed first. The latest dialog is printed only if it is still
	 * showing, so a dismissed one is skipped.
	 */
	private static void show(Activity activity) {
		OUT.println("== " + activity.getClass().getName());
		texts(activity.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			OUT.println("  [dialog]");
			texts(dialog.getWindow().getDecorView());
		}
	}

	/**
	 * Depth-first walk in which an invisible view returns before its children are visited, so its
	 * whole subtree is skipped. Text is trimmed and printed only if non-blank. An empty EditText
	 * with a hint prints the hint in brackets, for example "EditText: (Mobile)".
	 */
	private static void texts(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().toString();
			if (v instanceof EditText && text.isEmpty() && t.getHint() != null) text = "(" + t.getHint() + ")";
			if (!text.trim().isEmpty()) OUT.println("  " + v.getClass().getSimpleName() + ": " + text.trim());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
		}
	}
}
