// Stand-in for the camera maker's native layer over its P2P tunnel: Director's natives land here through stubs/native/ndk1.c.
package standin;

import android.app.ActivityThread;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.cyrorex.mobilecam.Camera;
import com.cyrorex.mobilecam.Director;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;

public class Ndk1 {
	/** Where the stand-in cameras answer (setting "standin.camera.host"): this machine by default. */
	public static final String HOST = System.getProperty("standin.camera.host", "127.0.0.1");
	/** The cameras at the far end by UID, in the data file's order. */
	public static volatile Map<String, Cam> cameras = Cam.load();
	/** Saved cameras {uid, name, user, password, showpassword}, kept in the file setUIDFilePath names. */
	static final List<String[]> saved = new ArrayList<>();
	static File uidFile;

	/** The connected camera (null: none); p2pMode 1 by UID, 2 direct by address; status: Director.CAMERA_STATUS_*. */
	public static volatile Cam current;
	public static volatile int p2pMode, status = Director.CAMERA_STATUS_INIT, resolution = 1, deviceNumber, pushType;
	public static volatile boolean live, notSend, recording, pausing, onlineCheck, robot;
	static volatile boolean audioStarted;
	/** Frames sent to the live view, microphone bytes taken while talking. */
	public static volatile long framesSent, talkBytes;
	public static volatile String robotAction, pushImei, pushRegId;
	public static volatile Loop events, gps, talk, searcher;
	public static volatile Thread player;
	static volatile Rec rec;
	static volatile String playPath, savePath;
	/** Download percent by URL as the app passed it. */
	public static final Map<String, Integer> downloads = new ConcurrentHashMap<>();
	static final Queue<String> queue = new ConcurrentLinkedQueue<>();
	static volatile Thread downloader;
	static HttpServer server;

	/** A daemon thread running body(n) every ms milliseconds until stopped. */
	public static final class Loop extends Thread {
		volatile boolean on = true;
		private final int ms;
		private final IntConsumer body;

		Loop(int ms, IntConsumer body) {
			this.ms = ms;
			this.body = body;
			setDaemon(true);
			start();
		}

		public void run() {
			for (int n = 0; on; n++) {
				body.accept(n);
				Ndk1.sleep(ms);
			}
		}

		static Loop stop(Loop l) {
			if (l != null) l.on = false;
			return null;
		}
	}

	static Thread daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
		return t;
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** For tests: no connection, no threads, no downloads, the cameras as the data file lists them (empty SD cards). */
	public static void reset() {
		init();
		downloads.clear();
		for (Cam c : cameras.values()) {
			c.online = false;
			c.stopSdRec();
		}
		searcher = Loop.stop(searcher);
		cameras = Cam.load();
	}

	public static void init() {
		stopCurConnecting();
		closePlayback();
		stopDownloadHttpFile();
	}

	// ---- saved cameras

	public static int setUIDFilePath(String path) {
		synchronized (saved) {
			uidFile = new File(path);
			saved.clear();
			try {
				if (uidFile.isFile())
					for (String l : Files.readAllLines(uidFile.toPath()))
						if (!l.isEmpty()) saved.add(l.split("\t", -1));
			} catch (IOException e) {
				return -1;
			}
			return 0;
		}
	}

	/** Writes the saved list and tells the app; the caller holds the lock. */
	private static int save() {
		StringBuilder b = new StringBuilder();
		for (String[] s : saved) b.append(String.join("\t", s)).append('\n');
		try {
			Files.write(uidFile.toPath(), b.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			return -1;
		}
		Director.cameraUpdate();
		return 0;
	}

	private static String[] find(String uid) {
		for (String[] s : saved)
			if (s[0].equals(uid)) return s;
		return null;
	}

	public static int getCameraCount() {
		synchronized (saved) {
			return saved.size();
		}
	}

	public static Camera getCameraAt(int i) {
		synchronized (saved) {
			if (i < 0 || i >= saved.size()) return null;
			String[] s = saved.get(i);
			Cam c = cameras.get(s[0]);
			return new Camera(s[0], s[1], HOST, s[2], s[3], port(), c != null && c.online ? 1 : 0, Integer.parseInt(s[4]));
		}
	}

	/** 1 added, 0 already saved, -1 the file can't be written. */
	public static int addUID(String uid, String name, String did) {
		synchronized (saved) {
			if (find(uid) != null) return 0;
			saved.add(new String[] { uid, name, "admin", "", "0" });
			return save() == 0 ? 1 : -1;
		}
	}

	/** Tells the camera first (it forgets this phone's push registration): -1 when it can't be reached. */
	public static int deleteUID(String uid) {
		Cam c = cameras.get(uid);
		if (c == null || !c.online) return -1;
		c.kv.remove("system noticeid " + pushType + " " + pushImei);
		return deleteUIDForce(uid);
	}

	public static int deleteUIDForce(String uid) {
		synchronized (saved) {
			String[] s = find(uid);
			if (s == null) return -1;
			saved.remove(s);
			return save();
		}
	}

	public static int modifyUserNamePasswordByUID(String uid, String user, String password) { return edit(uid, 2, user, password); }
	public static int setShowPasswordByUID(String uid, int type) { return edit(uid, 4, "" + type); }

	private static int edit(String uid, int at, String... values) {
		synchronized (saved) {
			String[] s = find(uid);
			if (s == null) return -1;
			System.arraycopy(values, 0, s, at, values.length);
			return save();
		}
	}

	/** While the online check is on, a change of a saved camera's reachability refreshes the list. */
	public static void startSearcher() {
		searcher = Loop.stop(searcher);
		String[] last = { null };
		searcher = new Loop(500, n -> {
			StringBuilder now = new StringBuilder();
			synchronized (saved) {
				for (String[] s : saved) now.append(cameras.containsKey(s[0]) && cameras.get(s[0]).online ? '1' : '0');
			}
			if (onlineCheck && !now.toString().equals(last[0])) {
				last[0] = now.toString();
				Director.cameraUpdate();
			}
		});
	}

	public static void stopSearcher() { searcher = Loop.stop(searcher); }
	public static void setCameraOnlineCheck(int on) { onlineCheck = on != 0; }
	public static int setPushNoticeType(int type) { pushType = type; return 0; }
	public static int setPushNoticeImei(String imei) { pushImei = imei; return 0; }
	public static int setPushNoticeRegId(String regId) { pushRegId = regId; return 0; }

	/** Registers (sta 1) or removes (0) this phone for the connected camera's push notices: 1 done, -1 no camera. */
	public static int setCurUIDPushNoticeSta(int sta) {
		Cam c = current;
		if (c == null || !c.online) return -1;
		String key = "system noticeid " + pushType + " " + pushImei;
		if (sta != 0) c.kv.put(key, pushType + ":" + pushRegId);
		else c.kv.remove(key);
		return 1;
	}

	// ---- connection and CLI

	/** 1 connected, -1 unknown or unreachable camera, 0 wrong user name or password (the ones saved for the UID). */
	public static int setCameraConnectUID(String uid) {
		stopCurConnecting();
		Cam c = cameras.get(uid);
		String[] s;
		synchronized (saved) {
			s = find(uid);
		}
		if (c == null || !c.online) return -1;
		if (s == null || !c.user.equals(s[2]) || !c.password.equals(s[3])) return 0;
		connect(c, 1);
		return 1;
	}

	/** Direct Wi-Fi: the address named is never contacted; the camera whose own network ("wlan ssid") the phone is on answers on HOST. */
	public static void setCameraIPAndPort(String host, int port) {
		stopCurConnecting();
		WifiInfo w = ((WifiManager) ActivityThread.currentApplication().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		String ssid = w == null ? "" : String.valueOf(w.getSSID()).replace("\"", "");
		for (Cam c : cameras.values())
			if (c.online && ssid.equals(c.kv.get("wlan ssid"))) {
				connect(c, 2);
				return;
			}
	}

	private static void connect(Cam c, int mode) {
		current = c;
		p2pMode = mode;
		setStatus(Director.CAMERA_STATUS_CONNECTED);
	}

	public static void stopCurConnecting() {
		closeCam();
		stopEventChannel();
		stopGpsEvent();
		stopTalkBack();
		robot = false;
		current = null;
		p2pMode = 0;
		status = Director.CAMERA_STATUS_INIT;
	}

	public static int getCurP2PMode() { return p2pMode; }
	/** In direct mode the app builds file URLs from the host alone (port 80 implied), so there the host names the file server's port. */
	public static String getCameraHost(int index) { return p2pMode == 2 ? HOST + ":" + port() : HOST; }
	public static int getCameraPort(int index) { return port(); }
	public static int setDeviceNumber(int num) { deviceNumber = num; return 0; }

	/** Sends the NUL-ended command frame to the connected camera; its reply goes to buf: length, or -1 no camera. */
	public static int executeCliChannel(byte[] prefix, byte[] buf, int len) {
		Cam c = current;
		if (c == null || !c.online) return -1;
		int n = 0;
		while (n < prefix.length && prefix[n] != 0) n++;
		byte[] r = c.cli(new String(prefix, 0, n, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
		n = Math.min(r.length, Math.min(len, buf.length));
		System.arraycopy(r, 0, buf, 0, n);
		return n;
	}

	// ---- live view, sound, talkback

	static void setStatus(int s) {
		status = s;
		Director.statusUpdate();
	}

	public static int getCameraStatus() { return status; }

	public static synchronized void connectServerAt(int index) {
		Cam c = current;
		if (c == null || !c.online) {
			setStatus(Director.CAMERA_STATUS_FAILURE);
			return;
		}
		setStatus(Director.CAMERA_STATUS_CONNECT);
		audioStarted = false;
		live = true;
		c.start();
	}

	/** Also ends a pending reconnect after a drop. */
	public static synchronized void closeCam() {
		if (live || status == Director.CAMERA_STATUS_INTERRUPT) {
			live = false;
			setStatus(Director.CAMERA_STATUS_CLOSED);
		}
	}

	/** Called by the camera's thread for each live frame. */
	static void show(byte[] frame, int w, int h, byte[] sound) {
		if (status != Director.CAMERA_STATUS_LIVEVIEW) setStatus(Director.CAMERA_STATUS_LIVEVIEW);
		if (notSend) return;
		if (!audioStarted) Director.playAudioStart();
		audioStarted = true;
		Director.dplayVideoWrite(frame, w, h);
		Director.dplayAudioWrite(sound, sound.length);
		Rec r = rec;
		if (recording && r != null) r.write(frame, w, h, sound);
		framesSent++;
	}

	/** Called by a camera's thread when the camera went out of reach: the link is retried until the camera answers again or the app closes it. */
	static void dropped(Cam c) {
		if (current == c && live) {
			live = false;
			setStatus(Director.CAMERA_STATUS_INTERRUPT);
			daemon(() -> {
				while (!c.online && current == c && status == Director.CAMERA_STATUS_INTERRUPT) sleep(200);
				synchronized (Ndk1.class) {
					if (current == c && status == Director.CAMERA_STATUS_INTERRUPT) connectServerAt(0);
				}
			});
		}
	}

	public static void setResolution(int index) { resolution = Math.floorMod(index, Cam.RES.length); }
	public static void setNotSendVideoAudioData(boolean notsend) { notSend = notsend; }
	public static int getAudioSamplerate() { return Cam.RATE; }
	public static int getAudioChannels() { return 1; }

	public static void startTalkBack() {
		if (current == null) return;
		talk = Loop.stop(talk);
		Director.setTalkBackStatus(1);
		byte[] buf = new byte[1024];
		talk = new Loop(20, n -> {
			int got = Director.getTalkBackdData(buf, buf.length);
			if (got > 0) talkBytes += got;
		});
	}

	public static void stopTalkBack() {
		if (talk != null) Director.setTalkBackStatus(0);
		talk = Loop.stop(talk);
	}

	// ---- recording and playback

	public static boolean setRecordFile(String path) {
		Rec r = Rec.create(new File(path)), old = rec;
		if (r == null) return false;
		rec = r;
		if (old != null) old.close();
		return true;
	}

	public static void setIsRecording(boolean on) {
		recording = on && rec != null;
		Rec r = rec;
		if (!on && r != null) {
			rec = null;
			r.close();
		}
	}

	public static boolean isRecording() { return recording; }
	public static int getAVIFilePlayTime(String filename) { return Rec.seconds(filename); }
	public static boolean setPlaybackFilepath(String path) { playPath = path; return Rec.seconds(path) >= 0; }

	public static void startPlayback() {
		closePlayback();
		String p = playPath;
		Thread t = new Thread(() -> Rec.play(p));
		t.setDaemon(true);
		player = t;
		t.start();
	}

	public static void closePlayback() {
		player = null;
		pausing = false;
	}

	public static boolean isPlaybackPlaying() { return player != null; }
	public static boolean isPlaybackPausing() { return pausing; }

	public static void setPlaybackPausing(boolean p) {
		if (pausing != p) {
			pausing = p;
			Director.showPlaybackPausing(p);
		}
	}

	// ---- the camera's HTTP file server and downloads

	/** Port of the connected camera's file server on HOST (started from a daemon thread, so its threads are daemons). */
	static synchronized int port() {
		if (server == null) {
			Thread t = daemon(() -> {
				try {
					server = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
					server.createContext("/", Ndk1::serve);
					server.start();
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			});
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return server.getAddress().getPort();
	}

	private static void serve(HttpExchange x) throws IOException {
		Cam c = current;
		String p = x.getRequestURI().getPath();
		File f = c == null || !c.online ? null : new File(c.sdDir(), p.substring(p.lastIndexOf('/') + 1));
		if (f == null || !p.equals("/" + Cam.HTTPDIR + "/" + f.getName()) || !f.isFile()) {
			x.sendResponseHeaders(404, -1);
		} else {
			x.sendResponseHeaders(200, f.length());
			try (OutputStream o = x.getResponseBody()) {
				Files.copy(f.toPath(), o);
			}
		}
		x.close();
	}

	/** The camera's URL as the app names it (any host, port or none), pointed at the file server. */
	static URL local(String url) throws IOException {
		String rest = url.substring(url.indexOf("//") + 2);
		return new URL("http", HOST, port(), rest.substring(rest.indexOf('/')));
	}
	public static int setHttpFileSavePath(String path) { savePath = path; return 0; }

	/** Queues the URLs ('#'- or space-separated) for download into the save path; answers how many. */
	public static int startDownloadHttpFile(String list) {
		int n = 0;
		for (String u : list.split("[#\\s]+"))
			if (u.startsWith("http://")) {
				downloads.put(u, 0);
				queue.add(u);
				n++;
			}
		synchronized (queue) {
			if (downloader == null && n > 0) downloader = daemon(Ndk1::download);
		}
		return n;
	}

	private static void download() {
		Thread me = Thread.currentThread();
		while (true) {
			String u;
			synchronized (queue) {
				u = downloader == me ? queue.poll() : null;
				if (u == null) {
					if (downloader == me) downloader = null;
					return;
				}
			}
			String name = u.substring(u.lastIndexOf('/') + 1);
			File out = new File(savePath, name);
			out.getParentFile().mkdirs();
			int p = 0;
			try {
				HttpURLConnection con = (HttpURLConnection) local(u).openConnection();
				long len = con.getContentLengthLong(), got = 0;
				try (InputStream in = con.getInputStream(); OutputStream o = new FileOutputStream(out)) {
					byte[] b = new byte[16 * 1024];
					for (int k; downloader == me && (k = in.read(b)) > 0;) {
						o.write(b, 0, k);
						got += k;
						if (got < len && (int) (got * 100 / len) != p) {
							downloads.put(u, p = (int) (got * 100 / len));
							Director.updateDownloadPercent(name, p);
						}
					}
				}
				if (downloader == me) {
					downloads.put(u, p = 100);
					Director.updateDownloadPercent(name, p);
				}
			} catch (IOException e) {
				p = -1;
			}
			if (p < 100) { // stopped or failed
				downloads.remove(u);
				out.delete();
				Director.updateDownloadPercent(name, -1);
			}
		}
	}

	public static int getDownloadPercent(String url) { return downloads.getOrDefault(url, -1); }

	public static void stopDownloadHttpFile() {
		synchronized (queue) {
			for (String u : queue) downloads.remove(u);
			queue.clear();
			downloader = null;
		}
	}

	// ---- events and robot

	public static void startEventChannel(int index) {
		events = Loop.stop(events);
		events = new Loop(1000, n -> {
			Cam c = current;
			if (c != null && c.online) Director.eventReady(c.status());
		});
	}

	public static void stopEventChannel() { events = Loop.stop(events); }

	public static void startGpsEvent() {
		gps = Loop.stop(gps);
		gps = new Loop(500, n -> {
			Cam c = current;
			if (c != null && c.online) Director.eventReady(c.gps(n));
		});
	}

	public static void stopGpsEvent() { gps = Loop.stop(gps); }

	public static boolean CreateRobotHandler() {
		Director.callBackRobotStatus(Director.ROBOT_STATUS_BEGIN_CB);
		Cam c = current;
		robot = c != null && c.online;
		Director.callBackRobotStatus(robot ? Director.ROBOT_STATUS_READY_CB : Director.ROBOT_STATUS_CONNECT_FAIL_CB);
		return robot;
	}

	public static void DestroyRobotHandler() {
		robot = false;
		Director.callBackRobotStatus(Director.ROBOT_STATUS_END_CB);
	}

	private static boolean drive(String action) {
		Cam c = current;
		boolean ok = robot && c != null && c.online;
		if (ok) robotAction = action;
		Director.callBackRobotStatus(ok ? Director.ROBOT_STATUS_SEND_OK_CB : Director.ROBOT_STATUS_SEND_FAIL_CB);
		return ok;
	}

	public static boolean setRobotActionStop() { return drive("stop"); }
	public static boolean setRobotActionForward() { return drive("forward"); }
	public static boolean setRobotActionBackwards() { return drive("backwards"); }
	public static boolean setRobotActionTurnLeft() { return drive("left"); }
	public static boolean setRobotActionTurnRight() { return drive("right"); }
}
