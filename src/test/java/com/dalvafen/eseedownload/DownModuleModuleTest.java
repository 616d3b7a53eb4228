/*
 * Runs DownModuleModule and DownProxy against a local HttpServer that serves 120007 seeded random
 * bytes, with a redirect at /go and Range support at /app.apk. Each ranged answer sends its first
 * head bytes and then blocks on the gate latch. A test can wait until all three download threads
 * are mid-transfer (held == 3) and then pause, stop or release them. It then checks the written
 * file against served, the bytes requested by range, the callbacks, the thread_info rows in
 * download.db, and DownProxy's notification and intents.
 */
package com.dalvafen.eseedownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollFunction;
import org.appcelerator.titanium.TiApplication;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TiApplication.class)
public class DownModuleModuleTest {
	/**
	 * Volatile because the server's handler threads read it while a test may replace it with a
	 * larger array.
	 */
	private volatile byte[] served = new byte[120007];
	/** False: every answer is the whole file (200), as from a server without ranges. */
	private volatile boolean ranges = true;
	/** Ranged answers send their first head bytes, then wait for the gate. */
	private volatile CountDownLatch gate = new CountDownLatch(1);
	private volatile int head = 4096;
	/**
	 * Counts the ranged answers waiting at the gate; three means each of the three threads has its
	 * range open.
	 */
	private final AtomicInteger held = new AtomicInteger();
	/**
	 * Counts the bytes promised in 206 answers since the last closeGate. A range is counted in
	 * full even if the client leaves before the rest is written.
	 */
	private final AtomicInteger rangedBytes = new AtomicInteger();
	/**
	 * There is one list per callback set in info(), and the tests wait on their sizes.
	 */
	private final List<HashMap> progress = new CopyOnWriteArrayList<>(), ended = new CopyOnWriteArrayList<>(),
			errors = new CopyOnWriteArrayList<>(), checked = new CopyOnWriteArrayList<>(),
			cancelled = new CopyOnWriteArrayList<>();
	private HttpServer server;
	private String base;
	private TiApplication app;
	private File dir;

	@Before
	public void setUp() throws IOException {
		new Random(7).nextBytes(served);
		DBHelp.mHelp = null;
		app = (TiApplication) RuntimeEnvironment.getApplication();
		dir = new File(Environment.getExternalStorageDirectory(), "dl");
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/go", ex -> {
			// The redirect carries no body (-1) and points at the ranged file, so a download
			// started at /go must follow a 302.
			ex.getResponseHeaders().add("Location", base + "/app.apk");
			ex.sendResponseHeaders(302, -1);
			ex.close();
		});
		server.createContext("/app.apk", this::serve);
		// Daemon threads keep handlers still blocked at a gate from holding the JVM open.
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}));
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		// Releases any handler still waiting before the server is stopped.
		gate.countDown();
		server.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		try (OutputStream out = ex.getResponseBody()) {
			// Without a Range header, or with ranges off, the whole file goes out as a 200 with
			// its length.
			if (range == null || !ranges) {
				ex.sendResponseHeaders(200, served.length);
				out.write(served);
				return;
			}
			String[] bounds = range.substring("bytes=".length()).split("-");
			// The end is clamped to the last byte: bytes=80000-130000 gets 80000 to 120006, which
			// is 40007 bytes.
			int start = Integer.parseInt(bounds[0]), end = Math.min(Integer.parseInt(bounds[1]), served.length - 1);
			// A start past the clamped end gets 416 with no body.
			if (start > end) {
				ex.sendResponseHeaders(416, -1);
				return;
			}
			rangedBytes.addAndGet(end - start + 1);
			ex.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + served.length);
			ex.sendResponseHeaders(206, end - start + 1);
			// first is head capped at the range length. A 1000-byte range with head 4096 sends all
			// 1000 bytes before waiting, and the second write then sends nothing.
			int first = Math.min(head, end - start + 1);
			out.write(served, start, first);
			// Flushing pushes the head bytes to the client before the handler blocks.
			out.flush();
			held.incrementAndGet();
			// gate is read here once, so a latch replaced by closeGate holds only the answers that
			// reach this line afterward.
			gate.await();
			out.write(served, start + first, end - start + 1 - first);
		} catch (IOException | InterruptedException e) {
			// the client left: paused or stopped
		}
	}

	/**
	 * Polls for up to 20 s and fails with "timed out" after that. Each round idles the main looper
	 * so work posted to the main thread runs.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Holds the next ranged answers at the gate again. */
	private void closeGate() {
		// A new latch is needed because a CountDownLatch cannot be closed again once counted down.
		gate = new CountDownLatch(1);
		held.set(0);
		rangedBytes.set(0);
	}

	/**
	 * Reads one aggregate over thread_info, such as rows("count(*)"), from download.db opened
	 * read-only.
	 */
	private long rows(String what) {
		File db = app.getDatabasePath("download.db");
		try (SQLiteDatabase read = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
			return DatabaseUtils.longForQuery(read, "select " + what + " from thread_info", null);
		}
	}

	private KrollDict info(String url, String name) {
		KrollDict dict = new KrollDict();
		dict.put("downUrl", url);
		dict.put("name", name);
		dict.put("file", "dl");
		// threadNum is given as a string; three threads give the three ranges the tests wait for.
		dict.put("threadNum", "3");
		dict.put("downing", (KrollFunction) (self, args) -> progress.add(args));
		dict.put("endDown", (KrollFunction) (self, args) -> ended.add(args));
		dict.put("error", (KrollFunction) (self, args) -> errors.add(args));
		dict.put("downover", (KrollFunction) (self, args) -> checked.add(args));
		dict.put("cancel", (KrollFunction) (self, args) -> cancelled.add(args));
		return dict;
	}

	private DownModuleModule module(String url, String name) {
		// onAppCreate is called again before each new module is made.
		DownModuleModule.onAppCreate(app);
		DownModuleModule module = new DownModuleModule();
		module.downInfo(info(url, name));
		return module;
	}

	@Test
	public void downloadsThroughTheRedirectInThreeRangesWithProgress() throws Exception {
		module(base + "/go", "app.apk").start();
		// All three threads have their ranges open and are held after the head bytes.
		await(() -> held.get() == 3);
		Thread.sleep(1500); // a thread reports its progress once more than a second has passed
		gate.countDown();
		await(() -> ended.size() == 1);

		File file = new File(dir, "app.apk");
		assertEquals(file.getPath(), ended.get(0).get("message"));
		assertArrayEquals(served, Files.readAllBytes(file.toPath()));
		// The 206 answers add up to the file length exactly, so the three ranges cover the file
		// once.
		assertEquals(served.length, rangedBytes.get());
		float percent = (Float) progress.get(0).get("progress");
		// The first report comes after the head bytes and before the finish, so it is above 0 and
		// at most 97.
		assertTrue(percent > 0 && percent <= 97);
		// The n_ file exists while a download is unfinished, as the pause test shows, and is gone
		// once the download ends.
		assertFalse(new File(dir, "n_app.apk").exists());
	}

	@Test
	public void pauseKeepsTheThreadRowsNextStartResumesStopDeletesAndADownServerErrs() throws Exception {
		head = 20000; // what the pause saves stays well under 97 %, so the resumed run reports progress
		DownModuleModule module = module(base + "/app.apk", "app.apk");
		module.start();
		await(() -> held.get() == 3);
		// pouse is the pause call; the rows it saves are checked next.
		module.pouse();
		gate.countDown();
		// Each of the three rows must show some bytes finished before saved is read.
		await(() -> rows("count(*)") == 3 && rows("min(finished)") > 0);
		assertTrue(new File(dir, "n_app.apk").exists());
		long saved = rows("sum(finished)");

		closeGate();
		head = 1024;
		module = module(base + "/app.apk", "app.apk"); // the app's next start
		module.start();
		await(() -> held.get() == 3);
		Thread.sleep(1500);
		gate.countDown();
		await(() -> ended.size() == 1);
		assertArrayEquals(served, Files.readAllBytes(new File(dir, "app.apk").toPath()));
		assertEquals(served.length - saved, rangedBytes.get()); // only what the rows said was missing
		// If saved were 60000, 100 × 60000 / 120007 = 49 in long division, and the first report
		// must be at least that.
		assertTrue((Float) progress.get(0).get("progress") >= 100 * saved / served.length);
		// The rows are removed once the download completes.
		assertEquals(0, rows("count(*)"));

		closeGate();
		module = module(base + "/app.apk", "other.apk");
		module.start();
		await(() -> held.get() == 3);
		module.stop();
		gate.countDown();
		// Unlike pause, stop removes the unfinished n_ file and leaves no rows.
		assertFalse(new File(dir, "n_other.apk").exists());
		assertEquals(0, rows("count(*)"));

		int port;
		// The socket is closed when the try-with-resources block ends, so nothing listens on the
		// port and connects to it fail.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = closed.getLocalPort();
		}
		module = module("http://127.0.0.1:" + port + "/app.apk", "down.apk");
		module.start();
		await(() -> errors.size() == 1);
		module.start(); // a start after the error tries again
		await(() -> errors.size() == 2);
	}

	@Test
	public void aServerWithoutRangesOrLengthErrsAndAStartTriesAgain() throws Exception {
		ranges = false;
		module(base + "/app.apk", "app.apk").start();
		await(() -> errors.size() == 3); // each thread got the whole file, not its part
		assertTrue(ended.isEmpty());
		assertFalse(new File(dir, "app.apk").exists());

		DownModuleModule module = module(base + "/none.apk", "none.apk"); // 404
		module.start();
		// The 404 gives one error per start, against three for the whole-file answers above.
		await(() -> errors.size() == 4);
		module.start();
		await(() -> errors.size() == 5);
	}

	@Test
	public void aResumedDownloadOverTwentyOneMegabytesReportsItsProgress() throws Exception {
		served = new byte[24000000];
		ThreadImpl dao = new ThreadImpl(app);
		for (int i = 0; i < 3; i++) // what a pause at 91 % saves
			dao.insertToTable(new ThreadInfo(i, base + "/app.apk", 8000000 * i, 8000000 * i + 7999999, 7300000), "n_big.apk");
		module(base + "/app.apk", "big.apk").start();
		await(() -> held.get() == 3);
		Thread.sleep(1500);
		gate.countDown();
		await(() -> ended.size() == 1);
		assertTrue((Float) progress.get(0).get("progress") > 90);
	}

	/**
	 * Sets the activity and creation dict, creates the view, then hands the same dict to downInfo.
	 */
	private static DownProxy proxy(Activity activity, KrollDict dict) {
		DownProxy proxy = new DownProxy();
		proxy.setActivity(activity);
		proxy.handleCreationDict(dict);
		proxy.getOrCreateView();
		proxy.downInfo(dict);
		return proxy;
	}

	private static int id(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	@Test
	public void proxyNotifiesProgressPausesAndResumesFromItsButtonsInstallsAndDeletes() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		KrollDict dict = info(base + "/app.apk", "app.apk");
		// The notification text is this word followed by the percent, such as "Downloaded 42%".
		dict.put("down_progress", "Downloaded");
		DownProxy proxy = proxy(activity, dict);
		proxy.start();
		await(() -> held.get() == 3);
		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		Notification notification = shadowOf(manager).getNotification(1);
		// The notification is marked ongoing while the download runs.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// The first button broadcast pauses, as the saved rows below show, and the second one
		// resumes.
		activity.sendBroadcast(new Intent(proxy.ACTION_BUTTON_POP));
		shadowOf(Looper.getMainLooper()).idle();
		gate.countDown();
		await(() -> rows("count(*)") == 3 && rows("min(finished)") > 0);
		closeGate();
		activity.sendBroadcast(new Intent(proxy.ACTION_BUTTON_POP));
		await(() -> held.get() == 3);
		Thread.sleep(1500);
		gate.countDown();
		await(() -> ended.size() == 1);

		File file = new File(dir, "app.apk");
		assertArrayEquals(served, Files.readAllBytes(file.toPath()));
		// Inflates the notification's RemoteViews to read the progress bar and text it last
		// showed.
		View shown = notification.contentView.apply(activity, null);
		assertTrue(((ProgressBar) shown.findViewById(id(activity, "pbDownload"))).getProgress() > 0);
		assertTrue(((TextView) shown.findViewById(id(activity, "tvProcess"))).getText().toString().matches("Downloaded [1-9]\\d*%"));
		// Completion starts an install: a VIEW intent for the file with the APK MIME type.
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		proxy.start();
		// A start once the file is complete calls downover with param 1.
		assertEquals(1, checked.get(checked.size() - 1).get("param"));
		// The delete button calls cancel once and removes the finished file.
		activity.sendBroadcast(new Intent(proxy.ACTION_BUTTON_DEL));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, cancelled.size());
		assertFalse(file.exists());
	}

	@Test
	public void proxyStopsAndLeavesBeforeAStartOpensTheAppAndKeepsANameWithTheMarker() throws Exception {
		// The gate is opened first, so no answer waits and the download runs straight through.
		gate.countDown();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DownProxy proxy = proxy(activity, info(base + "/app.apk", "scan_tool.apk"));
		// Calling stop and outApp before any start must not keep the later start from downloading.
		proxy.stop();
		proxy.outApp();
		proxy.start();
		Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		// The notification's content intent must resolve to an activity.
		assertNotNull(activity.getPackageManager().resolveActivity(open, 0));
		await(() -> ended.size() == 1);

		File file = new File(dir, "scan_tool.apk");
		assertEquals(file.getPath(), ended.get(0).get("message"));
		assertArrayEquals(served, Files.readAllBytes(file.toPath()));
		proxy.start();
		assertEquals(1, checked.get(checked.size() - 1).get("param"));
	}
}
