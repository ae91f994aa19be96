package com.pelraren.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** Runs the main looper (and its clock) while the app's background work and server calls finish. */
public class Ui {

	/** Idles the main looper, advancing its clock by stepMillis each round, until done returns true (at most ~20 s). */
	public static void until(long stepMillis, Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
			if (done.call()) return;
			Thread.sleep(50);
		}
		throw new AssertionError("condition not reached");
	}

	public static void until(Callable<Boolean> done) throws Exception {
		until(0, done);
	}

	/** Waits for the next activity the app starts, advancing the clock by stepMillis each round. */
	public static Intent nextActivity(long stepMillis) throws Exception {
		final Intent[] next = new Intent[1];
		until(stepMillis, new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}
}
