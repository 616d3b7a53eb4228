/*
 * Stand-in for the camera SDK's native libraries (eseevideo, jnnat and the ffmpeg ones that
 * com.nordatra.video.videoconnect loads), which talk to cameras over the network and are not
 * available here: a Robolectric shadow of videoconnect playing a plain simulated camera. A caller
 * (a test or a run) puts simulated devices on its network with addDevice; the shadow keeps what it
 * is given and asked, and answers through the Java callbacks the real library calls on the
 * videoconnect instance (PresentMsg, MediaMsg, PresentTexture), later, on the main looper, as the
 * real library answers from its own threads.
 */
package com.ralnoto.a380ex.shadows;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import com.nordatra.eseenet.model.FileRecord;
import com.nordatra.eseenet.model.RecordFileInfo;
import com.nordatra.video.VideoRender;
import com.nordatra.video.videoconnect;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(videoconnect.class)
public class ShadowVideoconnect {
	/** PresentMsg's type for a connection's outcome; MediaMsg's for a picture or a recording. */
	public static final int MSG_CONNECT = 1;
	public static final int MSG_CAPTURE = 1;
	public static final int MSG_RECORD = 2;
	/** The audio the devices send: 8000 Hz, 16-bit mono PCM, in pieces of 20 ms. */
	public static final int AUDIO_RATE = 8000;
	public static final int AUDIO_PIECE_MS = 20;

	/** A simulated device on the network. */
	public static class Device {
		public final String id;
		public final String user;
		public final String password;
		public final int channels;
		/** Where the device says it is on the LAN, and its model, as searchdevice reports them. */
		public String ip = "127.0.0.1";
		public int port = 80;
		public String model = "IPC";
		/** The verify code connectEseeDevice2 logs in with; none is set at first. */
		public String verify;
		/** The recordings it holds, for record search and playback (times in the device's seconds). */
		public final List<FileRecord> recordings = new ArrayList<FileRecord>();

		Device(String id, String user, String password, int channels) {
			this.id = id;
			this.user = user;
			this.password = password;
			this.channels = channels;
		}
	}

	/** One live-view connection (a handle) to a device's channel, and what was asked of it. */
	public static class Connection {
		public final int handle;
		/** The device, or null when none has the id. */
		public final Device device;
		public final int channel;
		/** 0 once logged in, else the error PresentMsg reported. */
		public final int error;
		public int stream;
		public boolean playing;
		public boolean closed;
		public int texture;
		/** The file being recorded to, or null. */
		public String recording;
		/** Each ptzCtrl call's command and parameter, in order. */
		public final List<int[]> ptz = new ArrayList<int[]>();
		private final videoconnect connector;
		private long audioSent;
		private int audioPhase;

		Connection(int handle, Device device, int channel, int error, int stream, videoconnect connector) {
			this.handle = handle;
			this.device = device;
			this.channel = channel;
			this.error = error;
			this.stream = stream;
			this.connector = connector;
		}
	}

	private static final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	private static final Map<Integer, Connection> connections = new LinkedHashMap<Integer, Connection>();
	private static int nextHandle = 1;

	@RealObject
	private videoconnect realConnector;

	/** Puts a device on the simulated network; a device with the same id is replaced. */
	public static synchronized Device addDevice(String id, String user, String password, int channels) {
		Device device = new Device(id, user, password, channels);
		devices.put(id, device);
		return device;
	}

	public static synchronized Device device(String id) {
		return devices.get(id);
	}

	/** The connection of a handle, or null. */
	public static synchronized Connection connection(int handle) {
		return connections.get(handle);
	}

	/** Every connection made, in order. */
	public static synchronized List<Connection> connections() {
		return new ArrayList<Connection>(connections.values());
	}

	/** Forgets the devices and connections: a test calls it before it starts. */
	public static synchronized void reset() {
		devices.clear();
		connections.clear();
		nextHandle = 1;
		vcons.clear();
		smartLinkSent.clear();
		smartLinkQuits = 0;
		resetPlayback();
	}

	/** Runs a device's answer later on the main looper. */
	protected static void answer(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	protected static synchronized int newHandle() {
		return nextHandle++;
	}

	@Implementation
	protected int InitSDK() {
		return 0;
	}

	/**
	 * Starts a connection and returns its handle; an unknown id or channel, or a wrong user or
	 * password, is refused later through PresentMsg.
	 */
	@Implementation
	protected int ConnectVideo(String deviceId, String user, String pwd, String serverCode, int channel,
			int stream) {
		Device device = device(deviceId);
		int error = 0;
		if (device == null || channel < 0 || channel >= device.channels) {
			error = VideoRender.ERROR_CONNECT;
		} else if (!device.user.equals(user) || !device.password.equals(pwd)) {
			error = VideoRender.ERROR_PASSWORD;
		}
		final Connection connection = new Connection(newHandle(), device, channel, error, stream, realConnector);
		synchronized (ShadowVideoconnect.class) {
			connections.put(connection.handle, connection);
		}
		if (error != 0) {
			answer(() -> connection.connector.PresentMsg(connection.handle, MSG_CONNECT, connection.error));
		}
		return connection.handle;
	}

	/** Starts the connection's video, which PresentTexture announces; -1 when it cannot play. */
	@Implementation
	protected synchronized int OpenVideo(int handle) {
		final Connection connection = connection(handle);
		if (connection == null || connection.error != 0 || connection.closed) {
			return -1;
		}
		if (connection.texture == 0) {
			int[] texture = new int[1];
			GLES20.glGenTextures(1, texture, 0);
			connection.texture = texture[0];
		}
		connection.playing = true;
		answer(() -> connection.connector.PresentTexture(connection.handle, connection.texture));
		return 0;
	}

	@Implementation
	protected synchronized int StopVideo(int handle) {
		Connection connection = connection(handle);
		if (connection == null) {
			return -1;
		}
		connection.playing = false;
		return 0;
	}

	@Implementation
	protected synchronized int DisconnectVideo(int handle) {
		Connection connection = connection(handle);
		if (connection == null) {
			return -1;
		}
		connection.playing = false;
		connection.recording = null;
		connection.closed = true;
		return 0;
	}

	/** The texture of the connection's video while it plays, else 0. */
	@Implementation
	protected synchronized int GetTexture(int handle) {
		Connection connection = connection(handle);
		return connection != null && connection.playing ? connection.texture : 0;
	}

	@Implementation
	protected int GetTextureFishEye(int handle) {
		return GetTexture(handle);
	}

	@Implementation
	protected int ReleaseTexture(int texture) {
		return 0;
	}

	/**
	 * The next 20 ms of the device's sound (a 400 Hz tone) while its video plays, at the pace it
	 * comes over the network; null while none is due.
	 */
	@Implementation
	protected synchronized byte[] GetAudioBuffer(int handle) {
		Connection connection = connection(handle);
		long now = System.nanoTime() / 1000000;
		if (connection == null || !connection.playing || now - connection.audioSent < AUDIO_PIECE_MS) {
			return null;
		}
		connection.audioSent = now;
		int samples = AUDIO_RATE * AUDIO_PIECE_MS / 1000;
		byte[] pcm = new byte[samples * 2];
		for (int i = 0; i < samples; i++, connection.audioPhase++) {
			short sample = (short) (8000 * Math.sin(2 * Math.PI * 400 * connection.audioPhase / AUDIO_RATE));
			pcm[2 * i] = (byte) sample;
			pcm[2 * i + 1] = (byte) (sample >> 8);
		}
		return pcm;
	}

	/** Writes the video's current picture as a JPEG file; -1 when it does not play. */
	@Implementation
	protected synchronized int CaptureImage(int handle, String path) {
		final Connection connection = connection(handle);
		if (connection == null || !connection.playing || !writePicture(connection, path)) {
			return -1;
		}
		answer(() -> connection.connector.MediaMsg(connection.handle, MSG_CAPTURE, 0));
		return 0;
	}

	/**
	 * Starts recording the video into the file (its pictures, one JPEG after another), or stops
	 * the recording under way, whatever the path.
	 */
	@Implementation
	protected synchronized int RecordVideo(int handle, String path) {
		final Connection connection = connection(handle);
		if (connection == null || !connection.playing) {
			return -1;
		}
		if (connection.recording != null) {
			connection.recording = null;
			answer(() -> connection.connector.MediaMsg(connection.handle, MSG_RECORD, 0));
			return 0;
		}
		if (!writePicture(connection, path)) {
			return -1;
		}
		connection.recording = path;
		return 0;
	}

	@Implementation
	protected synchronized int SwitchBitrate(int handle, int rate) {
		Connection connection = connection(handle);
		if (connection == null) {
			return -1;
		}
		connection.stream = rate;
		return 0;
	}

	@Implementation
	protected synchronized int ptzCtrl(int handle, int cmd, int param) {
		Connection connection = connection(handle);
		if (connection == null) {
			return -1;
		}
		connection.ptz.add(new int[] { cmd, param });
		return 0;
	}

	/* LAN search, remote setup over a connection (vcon) and smart-link, for TiEseeCloudModule. */

	/** A remote-setup channel over a connection, and each request sent on it. */
	public static class Vcon {
		public final int handle;
		public final Connection connection;
		public final List<String> requests = new ArrayList<String>();
		public boolean destroyed;

		Vcon(int handle, Connection connection) {
			this.handle = handle;
			this.connection = connection;
		}
	}

	private static final Map<Integer, Vcon> vcons = new LinkedHashMap<Integer, Vcon>();
	private static final List<String> smartLinkSent = new ArrayList<String>();
	private static int smartLinkQuits;

	/** Every remote-setup channel made, in order. */
	public static synchronized List<Vcon> vcons() {
		return new ArrayList<Vcon>(vcons.values());
	}

	/** Each text smartLink sent, in order. */
	public static synchronized List<String> smartLinkSent() {
		return new ArrayList<String>(smartLinkSent);
	}

	public static synchronized int smartLinkQuits() {
		return smartLinkQuits;
	}

	/** Reports each device on the network, as the search finds it, then returns 0. */
	@Implementation
	protected int searchdevice() {
		List<Device> found;
		synchronized (ShadowVideoconnect.class) {
			found = new ArrayList<Device>(devices.values());
		}
		for (Device device : found) {
			realConnector.RecNativeSearchResult(device.id, device.ip, device.port, device.channels, device.model);
		}
		return 0;
	}

	/** Opens a remote-setup channel over a logged-in connection; -1 when there is none. */
	@Implementation
	protected int vconcreate(int handle, String smartId) {
		Connection connection = connection(handle);
		if (connection == null || connection.error != 0 || connection.closed) {
			return -1;
		}
		Vcon vcon = new Vcon(newHandle(), connection);
		synchronized (ShadowVideoconnect.class) {
			vcons.put(vcon.handle, vcon);
		}
		return vcon.handle;
	}

	/**
	 * Sends an HTTP request on the channel; the device answers it through callBackByNativeOnRecvVcon:
	 * a POST whose Content-Length is its body's gets 200 and the XML it sent back (the settings as
	 * the device now holds them), anything else 400 and no body.
	 */
	@Implementation
	protected int vconsend(int handle, int length, byte[] data) {
		final Vcon vcon;
		String request = new String(data, 0, length, StandardCharsets.UTF_8);
		synchronized (ShadowVideoconnect.class) {
			vcon = vcons.get(handle);
			if (vcon == null || vcon.destroyed) {
				return -1;
			}
			vcon.requests.add(request);
		}
		String[] parts = request.split("\r\n\r\n", 2);
		String reply = "HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n";
		if (parts.length == 2 && parts[0].startsWith("POST ") && (parts[0] + "\r\n").contains(
				"\r\nContent-Length: " + parts[1].getBytes(StandardCharsets.UTF_8).length + "\r\n")) {
			reply = "HTTP/1.1 200 OK\r\nContent-Length: " + parts[1].getBytes(StandardCharsets.UTF_8).length
					+ "\r\n\r\n" + parts[1];
		}
		final byte[] answer = reply.getBytes(StandardCharsets.UTF_8);
		final videoconnect connector = realConnector;
		answer(() -> {
			try {
				connector.callBackByNativeOnRecvVcon(vcon.connection.handle, answer);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		return 0;
	}

	@Implementation
	protected int vcondestory(int handle) {
		synchronized (ShadowVideoconnect.class) {
			Vcon vcon = vcons.get(handle);
			if (vcon == null) {
				return -1;
			}
			vcon.destroyed = true;
			return 0;
		}
	}

	/** Keeps the text; nothing goes over the air. */
	@Implementation
	protected void smartLink(String text) {
		synchronized (ShadowVideoconnect.class) {
			smartLinkSent.add(text);
		}
	}

	@Implementation
	protected void quitsmartLink() {
		synchronized (ShadowVideoconnect.class) {
			smartLinkQuits++;
		}
	}

	/** The device's picture: its channel's colour, a shade per stream. */
	private static boolean writePicture(Connection connection, String path) {
		Bitmap picture = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.HSVToColor(new float[] { connection.channel * 60 % 360, 0.6f,
				connection.stream == 0 ? 0.9f : 0.6f }));
		try (FileOutputStream out = new FileOutputStream(path)) {
			return picture.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			return false;
		}
	}

	/*
	 * Record playback. A p2p handle (createp2phandle) connects to a device and logs in; it then
	 * searches the device's recordings and plays them from a time. The playback buffer
	 * (InitPlaybackBuffer) holds the latest playback started: its picture, its time and its sound.
	 * Its time follows the pictures taken from the buffer, PICTURE_MS of recording each while it
	 * plays, so it plays as fast as the renderer takes them. The first picture is announced through
	 * PPresentTexture, later, on the main looper.
	 */

	/** What loginDevice answers for a wrong user or password. */
	public static final int LOGIN_REFUSED = 2;
	/** findFileNext hands the results of a search over this many at a time. */
	public static final int RECORDS_PER_BATCH = 2;
	/**
	 * The recording each picture taken from the buffer holds: the renderer takes one once more
	 * than 20 ms have passed, every other of the GL host's 16 ms frames, so 32 ms plays it at about
	 * real time.
	 */
	public static final int PICTURE_MS = 32;

	/** A p2p handle, the device it reached and whether it is logged in. */
	public static class P2p {
		public final int handle;
		public Device device;
		public boolean loggedIn;
		public boolean closed;

		P2p(int handle) {
			this.handle = handle;
		}
	}

	/** A playback of a device's recordings, and what was asked of it. */
	public static class Playback {
		public final int handle;
		public final P2p p2p;
		public final int channel;
		/** The times asked for, in the device's seconds. */
		public final long start;
		public final long end;
		public boolean paused;
		public boolean stopped;
		/** The pictures (textures) taken from the buffer. */
		public int frames;
		/** The file being recorded to, or null. */
		public String recording;
		private final int texture;
		/** Milliseconds of recording played. */
		private long played;
		private long audioSent;
		private int audioPhase;

		Playback(int handle, P2p p2p, int channel, long start, long end, int texture) {
			this.handle = handle;
			this.p2p = p2p;
			this.channel = channel;
			this.start = start;
			this.end = end;
			this.texture = texture;
		}

		/** The time it has reached, in the device's seconds. */
		public long time() {
			return Math.min(end, start + played / 1000);
		}
	}

	private static final Map<Integer, P2p> p2ps = new LinkedHashMap<Integer, P2p>();
	private static final Map<Integer, List<FileRecord>> searches = new LinkedHashMap<Integer, List<FileRecord>>();
	private static final Map<Integer, Playback> playbacks = new LinkedHashMap<Integer, Playback>();
	private static boolean playbackBuffer;
	private static Playback buffered;

	public static synchronized P2p p2p(int handle) {
		return p2ps.get(handle);
	}

	/** Every playback started, in order. */
	public static synchronized List<Playback> playbacks() {
		return new ArrayList<Playback>(playbacks.values());
	}

	public static synchronized boolean playbackBuffer() {
		return playbackBuffer;
	}

	private static synchronized void resetPlayback() {
		p2ps.clear();
		searches.clear();
		playbacks.clear();
		playbackBuffer = false;
		buffered = null;
	}

	/** The playback the buffer holds, or null. */
	private static Playback buffered() {
		return playbackBuffer && buffered != null && !buffered.stopped ? buffered : null;
	}

	/** The p2p handle when it is logged in to a device that has the channel, else null. */
	private static P2p loggedIn(int handle, char[] channel) {
		P2p p2p = p2p(handle);
		return p2p != null && p2p.loggedIn && !p2p.closed && channel[0] < p2p.device.channels ? p2p : null;
	}

	@Implementation
	protected synchronized int createp2phandle() {
		P2p p2p = new P2p(newHandle());
		p2ps.put(p2p.handle, p2p);
		return p2p.handle;
	}

	/**
	 * Connects the handle to the device of the id, or without an id to the device put on the
	 * network under the address (the third argument); -1 when no device answers.
	 */
	@Implementation
	protected synchronized int connectdevice3(int handle, String id, String ip, int port) {
		P2p p2p = p2p(handle);
		Device device = device(id != null ? id : ip);
		if (p2p == null || device == null) {
			return -1;
		}
		p2p.device = device;
		return 0;
	}

	/**
	 * Connects to the device of the id (the second argument), logged in at once by its verify code
	 * (the third); LOGIN_REFUSED for a code other than the device's.
	 */
	@Implementation
	protected synchronized int connectEseeDevice2(int handle, String deviceId, String verify) {
		int status = connectdevice3(handle, deviceId, null, 0);
		if (status != 0 || !verify.equals(p2p(handle).device.verify)) {
			return status != 0 ? status : LOGIN_REFUSED;
		}
		p2p(handle).loggedIn = true;
		return 0;
	}

	/** Logs the handle in: 0, LOGIN_REFUSED for a wrong user or password, -1 when not connected. */
	@Implementation
	protected synchronized int loginDevice(String user, String pwd, int handle) {
		P2p p2p = p2p(handle);
		if (p2p == null || p2p.device == null || p2p.closed) {
			return -1;
		}
		if (!p2p.device.user.equals(user) || !p2p.device.password.equals(pwd)) {
			return LOGIN_REFUSED;
		}
		p2p.loggedIn = true;
		return 0;
	}

	/** Closes the handle and stops its playbacks. */
	@Implementation
	protected synchronized void closeConnect(int handle) {
		P2p p2p = p2p(handle);
		if (p2p != null) {
			p2p.closed = true;
			p2p.loggedIn = false;
			for (Playback playback : playbacks.values()) {
				if (playback.p2p == p2p) {
					playback.stopped = true;
					playback.recording = null;
				}
			}
		}
	}

	/**
	 * Searches the device's recordings that reach into the times (the device's seconds), newest
	 * first; returns the search's handle, 0 when the handle is not logged in or lacks the channel.
	 */
	@Implementation
	protected synchronized int findFileTaskStart(int nLoginNo, char[] channel, int nChcount, long iTime,
			long iTimeEnd, int recordType) {
		P2p p2p = loggedIn(nLoginNo, channel);
		if (p2p == null) {
			return 0;
		}
		int search = newHandle();
		searches.put(search, recordings(p2p.device, iTime, iTimeEnd));
		return search;
	}

	/** The device's recordings that reach into the times, newest first. */
	private static List<FileRecord> recordings(Device device, long start, long end) {
		List<FileRecord> found = new ArrayList<FileRecord>();
		for (FileRecord record : device.recordings) {
			if (record.getEndTime() >= start && record.getStartTime() <= end) {
				found.add(record);
			}
		}
		found.sort((a, b) -> Long.compare(b.getStartTime(), a.getStartTime()));
		return found;
	}

	@Implementation
	protected synchronized int findFileCount(int nFindFileID) {
		List<FileRecord> found = searches.get(nFindFileID);
		return found == null ? 0 : found.size();
	}

	/** The search's next batch of records (a RecordFileInfo), taken off it; empty at its end. */
	@Implementation
	protected synchronized Object findFileNext(int nFindFileID) {
		List<FileRecord> found = searches.get(nFindFileID);
		List<FileRecord> batch = found == null ? new ArrayList<FileRecord>()
				: found.subList(0, Math.min(RECORDS_PER_BATCH, found.size()));
		RecordFileInfo info = new RecordFileInfo(batch.toArray(new FileRecord[0]));
		batch.clear();
		return info;
	}

	@Implementation
	protected synchronized int findFileTaskClose(int nFindFileID) {
		return searches.remove(nFindFileID) == null ? -1 : 0;
	}

	/**
	 * Plays the device's recordings from iTime to iTimeEnd (the device's seconds) into the buffer
	 * and returns the playback's handle; 0 when the handle is not logged in, lacks the channel or
	 * the device has no recording in the times.
	 */
	@Implementation
	protected synchronized int playbackStart(int nLoginNo, char[] channel, int nChn, long iTime, long iTimeEnd,
			int videoFormat) {
		P2p p2p = loggedIn(nLoginNo, channel);
		if (p2p == null || recordings(p2p.device, iTime, iTimeEnd).isEmpty()) {
			return 0;
		}
		int[] texture = new int[1];
		GLES20.glGenTextures(1, texture, 0);
		final Playback playback = new Playback(newHandle(), p2p, channel[0], iTime, iTimeEnd, texture[0]);
		playbacks.put(playback.handle, playback);
		buffered = playback;
		final videoconnect connector = realConnector;
		answer(() -> connector.PPresentTexture(playback.handle, playback.texture));
		return playback.handle;
	}

	@Implementation
	protected synchronized int playbackPause(int nPlayBackID) {
		Playback playback = playbacks.get(nPlayBackID);
		if (playback == null || playback.stopped) {
			return -1;
		}
		playback.paused = true;
		return 0;
	}

	@Implementation
	protected synchronized int playbackContinue(int nPlayBackID) {
		Playback playback = playbacks.get(nPlayBackID);
		if (playback == null || playback.stopped) {
			return -1;
		}
		playback.paused = false;
		return 0;
	}

	@Implementation
	protected synchronized int playbackStop(int nPlaybackID) {
		Playback playback = playbacks.get(nPlaybackID);
		if (playback == null || playback.stopped) {
			return -1;
		}
		playback.stopped = true;
		playback.recording = null;
		return 0;
	}

	@Implementation
	protected synchronized void InitPlaybackBuffer() {
		playbackBuffer = true;
	}

	@Implementation
	protected synchronized void ReleasePlaybackBuffer() {
		playbackBuffer = false;
	}

	/** The buffered playback's picture (a texture), else 0; while it plays, the next picture. */
	@Implementation
	protected synchronized int GetPlaybackTexture() {
		Playback playback = buffered();
		if (playback == null) {
			return 0;
		}
		playback.frames++;
		if (!playback.paused) {
			playback.played += PICTURE_MS;
		}
		return playback.texture;
	}

	/** The time the buffered playback has reached, in the device's seconds; 0 when none. */
	@Implementation
	protected synchronized int GetPlaybackTimestamp() {
		Playback playback = buffered();
		return playback == null ? 0 : (int) playback.time();
	}

	/**
	 * The next 20 ms of the buffered playback's sound (a 600 Hz tone, 8000 Hz 16-bit mono PCM)
	 * while it plays, at the pace it comes; null while none is due.
	 */
	@Implementation
	protected synchronized byte[] GetPlayBackAudioBuffer() {
		Playback playback = buffered();
		long now = System.nanoTime() / 1000000;
		if (playback == null || playback.paused || now - playback.audioSent < AUDIO_PIECE_MS) {
			return null;
		}
		playback.audioSent = now;
		byte[] pcm = new byte[AUDIO_RATE * AUDIO_PIECE_MS / 1000 * 2];
		for (int i = 0; i < pcm.length / 2; i++, playback.audioPhase++) {
			short sample = (short) (8000 * Math.sin(2 * Math.PI * 600 * playback.audioPhase / AUDIO_RATE));
			pcm[2 * i] = (byte) sample;
			pcm[2 * i + 1] = (byte) (sample >> 8);
		}
		return pcm;
	}

	/** Writes the buffered playback's picture as a JPEG file; -1 when none plays. */
	@Implementation
	protected synchronized int PCaptureImage(String file_path) {
		Playback playback = buffered();
		return playback != null && writePlaybackPicture(playback, file_path) ? 0 : -1;
	}

	/**
	 * Starts recording the buffered playback into the file (its picture), or stops the recording
	 * under way, whatever the path; -1 when none plays.
	 */
	@Implementation
	protected synchronized int PRecordVideo(String file_path) {
		Playback playback = buffered();
		if (playback == null) {
			return -1;
		}
		if (playback.recording != null) {
			playback.recording = null;
			return 0;
		}
		if (!writePlaybackPicture(playback, file_path)) {
			return -1;
		}
		playback.recording = file_path;
		return 0;
	}

	/** A recording's picture: its channel's colour, darker than the live one. */
	private static boolean writePlaybackPicture(Playback playback, String path) {
		Bitmap picture = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.HSVToColor(new float[] { playback.channel * 60 % 360, 0.6f, 0.4f }));
		try (FileOutputStream out = new FileOutputStream(path)) {
			return picture.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			return false;
		}
	}
}
