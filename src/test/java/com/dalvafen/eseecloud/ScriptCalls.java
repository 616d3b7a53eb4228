package com.dalvafen.eseecloud;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.robolectric.ParameterizedRobolectricTestRunner;

/**
 * The time bars' tests: the script's calls run on the main thread, then on a thread of their own,
 * at UTC+8.
 */
public abstract class ScriptCalls {
	/** 2024-01-15 12:03:00 at UTC+8, in seconds: the 600 px bar shows 11:33 to 12:33. */
	protected static final int NOON3 = 1705291380;
	/** The zone offset in seconds: recorded segments come in the camera's local seconds. */
	protected static final int ZONE = 8 * 60 * 60;

	/**
	 * Runs each test once per value of fromWorker, false first.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "fromWorker={0}")
	public static List<Object[]> threads() {
		return Arrays.asList(new Object[] { false }, new Object[] { true });
	}

	private final boolean fromWorker;
	private TimeZone zone;

	protected ScriptCalls(boolean fromWorker) {
		this.fromWorker = fromWorker;
	}

	@Before
	public void setZone() {
		zone = TimeZone.getDefault();
		// A fixed zone with no summer time, so ZONE holds all year.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Runs a script call, from the main thread or from another one, and lets the view draw. */
	protected void script(Runnable call) throws InterruptedException {
		if (fromWorker) {
			Thread thread = new Thread(call);
			thread.start();
			// Joins in 5 ms slices while idling the main looper, since the call may wait on the
			// main thread; about 5 s at most.
			for (int i = 0; i < 1000 && thread.isAlive(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				thread.join(5);
			}
			// Fails rather than leaving a stuck thread behind.
			assertFalse(thread.isAlive());
		} else {
			call.run();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
