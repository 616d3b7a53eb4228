/*
 * Checks that MinimodemModule plays a text's modem signal again and again on one background thread
 * until it is stopped. A Robolectric AudioTrack listener records every write, with its time and
 * its writing thread, into three parallel lists, and awaitWrites polls them. The first test checks
 * the half-second spacing and the single loop, and that a second start swaps the signal and stop
 * ends the loop. The second test starts another text from a different thread during a write and
 * checks that the bytes being played are not overwritten.
 */
package com.dalvafen.minimodem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvafen.transfer.AudioTransfer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.appcelerator.titanium.TiApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = TiApplication.class)
public class MinimodemModuleTest {
	/**
	 * Entry i of writes, times and writers describes the same write. The listener adds to them on
	 * the playback thread, so all reads and writes lock on writes.
	 */
	private final List<byte[]> writes = new ArrayList<>();
	private final List<Long> times = new ArrayList<>();
	private final List<Thread> writers = new ArrayList<>();

	/**
	 * StartMinimodem fills the 2,048,000-byte scratch buffer and returns how many bytes it used,
	 * so the copy is exactly the signal the module should write for the same text.
	 */
	private static byte[] signal(String text) {
		byte[] buffer = new byte[2048000];
		return Arrays.copyOf(buffer, new AudioTransfer().StartMinimodem(text, buffer));
	}

	/**
	 * Wraps the text under "audioInfo" in the raw map shape that startAudioTransfer takes.
	 */
	private static HashMap audioInfo(String text) {
		HashMap rec = new HashMap();
		rec.put("audioInfo", text);
		return rec;
	}

	/**
	 * Polls under the lock every 10 ms, 500 times (about five seconds), and fails with an
	 * AssertionError if the count is never reached.
	 */
	private void awaitWrites(int count) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			synchronized (writes) {
				if (writes.size() >= count) {
					return;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("fewer than " + count + " writes");
	}

	@Test
	public void playsTheTextsSignalEveryHalfSecondInOneLoopUntilStopped() throws Exception {
		byte[] home = signal("S:home;P:secret");
		byte[] office = signal("S:office;P:other1");
		// The two texts must encode differently, or the later checks could not tell which signal
		// was written.
		assertFalse(Arrays.equals(home, office));
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			synchronized (writes) {
				times.add(System.nanoTime());
				writers.add(Thread.currentThread());
				writes.add(data);
			}
		});
		MinimodemModule.onAppCreate((TiApplication) RuntimeEnvironment.getApplication());
		MinimodemModule module = new MinimodemModule();

		module.startAudioTransfer(audioInfo("S:home;P:secret"));
		awaitWrites(2);
		// A second start while playing rewrites the signal but starts no second loop.
		module.startAudioTransfer(audioInfo("S:office;P:other1"));
		awaitWrites(4);
		module.stopAudioTransfer();
		// The thread of the first write is the playback loop, and it must have finished within two
		// seconds of the stop.
		Thread loop = writers.get(0);
		loop.join(2000);
		assertFalse(loop.isAlive());

		synchronized (writes) {
			assertArrayEquals(home, writes.get(0));
			assertArrayEquals(home, writes.get(1));
			// Only the fourth write is pinned to the new text, because the second start can land
			// before or after the third write.
			assertArrayEquals(office, writes.get(3));
			for (int i = 1; i < writes.size(); i++) {
				assertEquals(loop, writers.get(i));
				// The 450 ms floor allows 50 ms of slack on the half-second period, and every
				// write must come from the same loop thread.
				assertTrue(times.get(i) - times.get(i - 1) >= 450_000_000L);
			}
		}
	}

	@Test
	public void aSecondStartLeavesThePlayingSignalWhole() throws Exception {
		byte[] home = signal("S:home;P:secret");
		MinimodemModule module = new MinimodemModule();
		// The module's private buffer, read by reflection, is the array the loop plays from, so
		// the listener can inspect it in the middle of a write.
		byte[] buffer = ReflectionHelpers.getField(module, "audioBuffer");
		List<Boolean> whole = new ArrayList<>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			// Only the first write starts the competing transfer, so whole ends up with exactly
			// one entry.
			if (whole.isEmpty()) {
				// the signal is still playing when the script starts another
				Thread second = new Thread(() -> module.startAudioTransfer(audioInfo("S:office;P:other1")));
				second.start();
				try {
					// The listener runs inside the write, so a start that waits for that write to
					// finish would never return; the 300 ms cap keeps the listener from hanging.
					second.join(300);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
				// Records whether the buffer's first home.length bytes still hold the home signal
				// after the other start.
				whole.add(Arrays.equals(home, Arrays.copyOf(buffer, home.length)));
			}
			synchronized (writes) {
				writes.add(data);
			}
		});
		module.startAudioTransfer(audioInfo("S:home;P:secret"));
		awaitWrites(2);
		module.stopAudioTransfer();
		synchronized (writes) {
			assertEquals(Arrays.asList(true), whole);
		}
	}
}
