/*
 * Robolectric tests of TiEseeCloudModule's script methods: QR code creation and scanning, SSID
 * lookup, UDP probes, LAN search, remote settings and smart link. The camera library is faked by
 * ShadowVideoconnect and Android services by Robolectric shadows. setUp resets the shadow, runs
 * onAppCreate on the test application, makes an activity and a module, and adds every event's args
 * map to one list. Module work finishes on its own threads, so tests poll that list or the shadow
 * with await.
 */
package com.dalvafen.eseecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.dalvafen.qr.BarCodeActivity;
import com.cz.zxingactivity.MainActivityTest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nordatra.video.XmlUtil;
import com.nordatra.video.videoconnect;
import com.ralnoto.a380ex.shadows.ShadowVideoconnect;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.appcelerator.titanium.TiApplication;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = TiApplication.class)
public class TiEseeCloudModuleTest {
	private Activity activity;
	private TiEseeCloudModule module;
	/**
	 * Raw maps, one per fired event in firing order; synchronized because module threads add to
	 * it.
	 */
	private final List<HashMap> events = Collections.synchronizedList(new ArrayList<HashMap>());

	@Before
	public void setUp() {
		ShadowVideoconnect.reset();
		TiEseeCloudModule.onAppCreate((TiApplication) RuntimeEnvironment.getApplication());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		module = new TiEseeCloudModule();
		// All five events share one list, so tests read results by position.
		for (String event : new String[] { "CreateBarcode", "ScanBarcode", "SendMessage", "lanSearchAllDev", "romoteResult" }) {
			module.addEventListener(event, (self, args) -> events.add(args));
		}
	}

	/** Waits up to five seconds for what the module's threads do. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 500 polls 10 ms apart, about five seconds.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		// The last check fails the test when the condition never held.
		assertTrue(done.getAsBoolean());
	}

	/** The sockets this process holds open. */
	private static long sockets() {
		// Lists the process's file descriptors and counts those whose link target starts with
		// "socket:". This needs /proc, as on Linux.
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).toString().startsWith("socket:");
				} catch (IOException closed) {
					// A descriptor closed between the listing and the read is not counted.
					return false;
				}
			}).count();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Pairs keys with the values that follow them; an odd count of arguments throws.
	 */
	private static HashMap map(Object... keysAndValues) {
		HashMap map = new HashMap();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	@Test
	public void createBarcodeWritesAPngOfTheTextInTheExternalFilesDir() throws Exception {
		module.CreateBarcode(new Object[] { "V380:ABC123" });

		assertEquals("QRCode", events.get(0).get("format"));
		File file = new File((String) events.get(0).get("file"));
		// The PNG is written directly in the module's external files directory, which must exist.
		assertEquals(module.getExternalFilesDir(), file.getParent());
		assertTrue(file.getParentFile().isDirectory());
		// Decodes the written PNG with ZXing to check that the code holds the text given.
		BufferedImage png = ImageIO.read(file);
		int[] pixels = png.getRGB(0, 0, png.getWidth(), png.getHeight(), null, 0, png.getWidth());
		RGBLuminanceSource source = new RGBLuminanceSource(png.getWidth(), png.getHeight(), pixels);
		assertEquals("V380:ABC123", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
	}

	@Test
	public void scanBarcodeOpensTheScannerWithTheHintAndFiresTheScannedText() throws Exception {
		// Registers camera 0, so the scanner has a camera to open.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		module.ScanBarcode(map("barHint", "Scan the code on the camera", "barSize", 18));

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BarCodeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Scan the code on the camera", intent.getStringExtra("barHint"));
		// Starts the scanner from the captured intent, as the system would.
		BarCodeActivity scanner = Robolectric.buildActivity(BarCodeActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<View> hint = new ArrayList<>();
		scanner.getWindow().getDecorView().findViewsWithText(hint, "Scan the code on the camera", View.FIND_VIEWS_WITH_TEXT);
		assertTrue(hint.get(0).isShown());
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		// Feeds one preview frame holding a QR code of the text; the scan fires ScanBarcode and
		// finishes the scanner.
		shadowOf(camera).invokePreviewCallback(MainActivityTest.frame("V380:ABC123", BarcodeFormat.QR_CODE));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("V380:ABC123", events.get(0).get("text"));
		assertTrue(scanner.isFinishing());
	}

	@Test
	public void getSsidStripsTheQuotesAndSaysNotFoundWithWifiOff() {
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The SSID is set without quotes, so GetSSID returns "Home" unchanged. With wifi off it
		// returns "NOT FOUND".
		shadowOf(info).setSSID("Home");
		shadowOf(wifi).setConnectionInfo(info);
		wifi.setWifiEnabled(true);
		assertEquals("Home", module.GetSSID(new Object[0]));
		wifi.setWifiEnabled(false);
		assertEquals("NOT FOUND", module.GetSSID(new Object[0]));
	}

	@Test
	public void sendMessageFiresTheReplyToEachProbe() throws Exception {
		// A device of the test's own, on this machine. It takes 127.0.0.2: the multicast probe's
		// socket listens on the probe's port on every address here and sends from 127.0.0.1, so
		// the device's replies reach it there and its requests reach the device.
		final DatagramSocket device = new DatagramSocket(null);
		// Address reuse must be set before bind. Port 0 lets the system pick a free port, which is
		// read back below.
		device.setReuseAddress(true);
		device.bind(new InetSocketAddress("127.0.0.2", 0));
		final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
		new Thread(() -> {
			try {
				while (true) {
					DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
					device.receive(packet);
					String request = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
					requests.add(request);
					byte[] reply = ("I heard " + request).getBytes("UTF-8");
					device.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
				}
			} catch (Exception closed) {
			}
		}).start();
		// Points the module's probes at the test device; cleared in finally so other tests are
		// unaffected.
		System.setProperty("eseecloud.probeAddress", "127.0.0.2");
		// Socket count before the call, compared below to show the probe sockets were closed.
		long open = sockets();
		try {
			module.SendMessage(new Object[] { new Object[] { "who is there", "0", String.valueOf(device.getLocalPort()) } });
			// Two probes, each answered once, give two events.
			await(() -> events.size() == 2);
			// Each probe's socket is closed when its wait for more replies times out.
			await(() -> sockets() <= open);
		} finally {
			System.clearProperty("eseecloud.probeAddress");
			device.close();
		}
		assertEquals(Arrays.asList("who is there", "who is there"), requests);
		assertEquals("I heard who is there", events.get(0).get("data"));
		assertEquals("I heard who is there", events.get(1).get("data"));
	}

	@Test
	public void lanSearchFiresEachDeviceThenSearchEnding() throws Exception {
		// Two devices: a one-channel camera and an eight-channel device with port 8080 and model
		// "NVR".
		ShadowVideoconnect.addDevice("10001", "admin", "", 1);
		ShadowVideoconnect.Device nvr = ShadowVideoconnect.addDevice("10002", "admin", "", 8);
		nvr.port = 8080;
		nvr.model = "NVR";
		module.lanSearchAllDev();
		await(() -> events.size() == 3);

		// Each device arrives as a deviceInfo JSON string with searchEnding false. A final event
		// has searchEnding true and no deviceInfo.
		assertEquals(false, events.get(0).get("searchEnding"));
		assertEquals("10001", new JSONObject((String) events.get(0).get("deviceInfo")).getString("id"));
		JSONObject second = new JSONObject((String) events.get(1).get("deviceInfo"));
		assertEquals("10002", second.getString("id"));
		assertEquals(8080, second.getInt("port"));
		assertEquals(8, second.getInt("maxChlCount"));
		assertEquals("NVR", second.getString("devType"));
		assertEquals(true, events.get(2).get("searchEnding"));
		assertFalse(events.get(2).containsKey("deviceInfo"));
	}

	@Test
	public void romoteSendsTheRequestAndFiresTheDevicesReplyAsJsonUntilReleased() throws Exception {
		ShadowVideoconnect.addDevice("10001", "admin", "pw", 1);
		// Opens a connection through the library singleton to get a real p2p handle.
		int p2pHandle = videoconnect.getInstance().P_ConnectVideo("10001", "admin", "pw", "", 0, 0);
		// initRomote without a p2pHandle throws IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> module.initRomote(map()));
		module.initRomote(map("p2pHandle", p2pHandle));
		String xml = "<juan><color channel=\"0\" brightness=\"60\"/><osd title=\"Door\"/></juan>";
		module.romote(map("romoteXml", xml));
		shadowOf(Looper.getMainLooper()).idle();

		ShadowVideoconnect.Vcon vcon = ShadowVideoconnect.vcons().get(0);
		assertEquals(p2pHandle, vcon.connection.handle);
		// The device receives the script's XML as converted by XmlUtil.xmlParserhttp, read back as
		// UTF-8.
		assertEquals(Arrays.asList(new String(XmlUtil.xmlParserhttp(xml), "UTF-8")), vcon.requests);
		JSONObject result = (JSONObject) events.get(0).get("romoteResult");
		// In the reply, color comes back as a JSON array and osd as a single object.
		assertEquals("60", result.getJSONArray("color").getJSONObject(0).getString("brightness"));
		assertEquals("Door", result.getJSONObject("osd").getString("title"));

		// After release the connection is destroyed and a further romote fires nothing, so only
		// one event remains.
		module.releaseRomote();
		module.romote(map("romoteXml", xml));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(vcon.destroyed);
		assertEquals(1, events.size());
	}

	@Test
	public void smartLinkSendsUntilEndSmartLinkOrUntilItsTimeRunsOut() throws Exception {
		// Sends for up to 60 s with 20 ms pauses, so only endSmartLink can stop it within the
		// test.
		module.startSmartLink(map("smartLinkMsg", "S:home;P:secret", "smartLinkTime", 60000, "sleepTime", 20));
		await(() -> ShadowVideoconnect.smartLinkSent().size() >= 2);
		module.endSmartLink();
		// After 60 ms for the loop to stop, the sent count must not grow over another 60 ms, and
		// the quit happens exactly once.
		Thread.sleep(60);
		int sent = ShadowVideoconnect.smartLinkSent().size();
		Thread.sleep(60);
		assertEquals(sent, ShadowVideoconnect.smartLinkSent().size());
		assertEquals(1, ShadowVideoconnect.smartLinkQuits());

		// Resetting the shadow clears the sent list and the quit count before the timed run.
		ShadowVideoconnect.reset();
		// 100 ms in rounds of 30 ms: sends at 100, 70, 40 and 10 ms left, then quits.
		module.startSmartLink(map("smartLinkMsg", "S:office;P:other", "smartLinkTime", 100, "sleepTime", 30));
		await(() -> ShadowVideoconnect.smartLinkQuits() == 1);
		assertEquals(Collections.nCopies(4, "S:office;P:other"), ShadowVideoconnect.smartLinkSent());
	}
}
