// Stand-in for a camera at the far end of the P2P tunnel: its CLI settings store, SD card files, picture and sound.
package standin;

import java.awt.image.*;
import java.io.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import javax.imageio.*;

public class Cam {
	/** Folder of the HTTP path under which the camera serves its SD card files. */
	public static final String HTTPDIR = "sd";
	/** Play resolutions by code: 0 D1, 1 CIF, 2 QCIF, 3 720P, 4 1080P. */
	public static final int[][] RES = { { 720, 480 }, { 352, 288 }, { 176, 144 }, { 1280, 720 }, { 1920, 1080 } };
	/** Sound: 8000 Hz mono 16-bit; pictures: FPS frames a second. */
	public static final int RATE = 8000, FPS = 10;
	/** Set keys whose arguments hold a qualifier besides the value: true when it comes first, false when last. */
	static final Map<String, Boolean> QUALIFIED = Map.of("video framerate", false, "video codectype", false,
			"video osdenable", false, "video osdtimelabel", false, "video osdtext", false, "video motionwinenable", true);

	public final String uid, user, password;
	private final Map<String, String> initial;
	/** CLI values by "module key" (or "module key qualifier"). */
	public final Map<String, String> kv = new ConcurrentHashMap<>();
	/** False: the camera can't be reached (tests may switch it). */
	public volatile boolean online = true;
	/** Frames made so far: the picture moves with it. */
	public volatile int tick;
	/** Recording on the SD card, null when none runs. */
	volatile Rec sdRec;
	private File sd;
	private Thread thread;

	Cam(String uid, String user, String password, Map<String, String> initial) {
		this.uid = uid;
		this.user = user;
		this.password = password;
		this.initial = initial;
		kv.putAll(initial);
	}

	/** Reads /standin/cameras.txt: [UID] sections of key=value lines, [*] shared by all. */
	static Map<String, Cam> load() {
		Map<String, Map<String, String>> sections = new LinkedHashMap<>();
		Map<String, String> sec = null;
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				Cam.class.getResourceAsStream("/standin/cameras.txt"), StandardCharsets.UTF_8))) {
			for (String l; (l = r.readLine()) != null;) {
				l = l.trim();
				if (l.startsWith("[")) sections.put(l.substring(1, l.length() - 1), sec = new LinkedHashMap<>());
				else if (!l.isEmpty() && !l.startsWith("#"))
					sec.put(l.substring(0, l.indexOf('=')), l.substring(l.indexOf('=') + 1));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Map<String, String> all = sections.remove("*");
		Map<String, Cam> cams = new LinkedHashMap<>();
		sections.forEach((uid, s) -> {
			Map<String, String> m = new HashMap<>(all);
			m.putAll(s);
			cams.put(uid, new Cam(uid, m.remove("user"), m.remove("password"), m));
		});
		return cams;
	}

	/** Answers one "begin#<module> set|show <key> [args]#...#end#" frame: "OK\r\n" per set, "value#" per show. */
	public synchronized String cli(String frame) {
		StringBuilder r = new StringBuilder();
		int chunks = 0; // play_list sets of this frame: its chunks make one list
		for (String c : frame.split("#")) {
			String[] w = c.trim().split(" ", 4);
			if (w.length < 3)
				continue; // begin, end, empty
			String key = w[0] + " " + w[2], args = w.length > 3 ? w[3] : "";
			if (w[1].equals("set") && key.equals("audio play_list")) {
				// the unchanged list is resent as its last chunk with an empty line at its end: the list stays
				if (!("\n" + c.replaceFirst("^audio set play_list ?", "")).endsWith("\n\n"))
					kv.put(key, (chunks++ > 0 ? kv.get(key) + "\n" : "") + args);
				r.append("OK\r\n");
			} else if (w[1].equals("set")) r.append(set(key, args) ? "OK\r\n" : "FAIL\r\n");
			else if (w[1].equals("show")) r.append(show(key, args)).append('#');
			else r.append("CMDERROR#");
		}
		return r.length() == 0 ? "" : r.append("\r\n").toString();
	}

	private String show(String key, String args) {
		switch (key) {
		case "vrec vrec_search": { // "name name ... <http folder> <count>"
			if (total() == 0) return "FAIL";
			StringBuilder b = new StringBuilder();
			File[] fs = files();
			for (File f : fs) b.append(f.getName()).append(' ');
			return b.append(HTTPDIR).append(' ').append(fs.length).toString();
		}
		case "audio play_search": { // the card's sound files, then the http folder and their count, '\n'-separated
			StringBuilder b = new StringBuilder();
			int n = 0;
			for (File f : files())
				if (f.getName().endsWith(".wav")) {
					b.append(f.getName()).append('\n');
					n++;
				}
			return b.append(HTTPDIR).append('\n').append(n).toString();
		}
		case "vrec sd_usedsize":
			return "" + used();
		case "vrec sd_percent":
			return "" + (total() == 0 ? 0 : used() * 100 / total());
		case "vrec isfull":
			return "" + isFull();
		case "vrec vrec_status":
			return sdRec != null ? "1" : "0";
		}
		String v = kv.get(args.isEmpty() ? key : key + " " + args);
		if (v == null) v = kv.get(key);
		return v == null ? "NO FOUND" : v;
	}

	private boolean set(String key, String args) {
		switch (key) {
		case "video snapshot":
			return isFull() == 0 && snapshot();
		case "vrec enable": // continuous mode records at once, motion mode while the scene moves (run)
			if (args.equals("1") && sdRec == null && !motion() && (isFull() != 0 || (sdRec = Rec.create(next("REC_", ".avi"))) == null))
				return false;
			kv.put(key, args);
			if (!args.equals("1")) stopSdRec();
			else start();
			return true;
		case "vrec vrec_remove":
			return new File(sdDir(), new File(args).getName()).delete();
		case "vrec sd_format":
			if (total() == 0) return false;
			stopSdRec();
			for (File f : files()) f.delete();
			kv.put(key, "0");
			return true;
		case "system restore":
			stopSdRec();
			kv.clear();
			kv.putAll(initial);
			return true;
		case "system sdupgrade":
			return total() > 0;
		case "audio play_enable": { // playing goes on with the current file if the play list holds it, else its first
			List<String> list = Arrays.asList(kv.getOrDefault("audio play_list", "").split("\n"));
			String cur = kv.getOrDefault("audio curplay", "");
			kv.put("audio curplay", !args.equals("1") ? "" : list.contains(cur) ? cur : list.get(0));
			break;
		}
		case "wlan restart": // the Wi-Fi comes back as access point (1) or as client of the wpassid network (2)
			kv.put("wlan connectmode", args);
			return true;
		}
		Boolean first = QUALIFIED.get(key);
		int sp = first == null ? -1 : first ? args.indexOf(' ') : args.lastIndexOf(' ');
		if (sp < 0) kv.put(key, args);
		else if (first) kv.put(key + " " + args.substring(0, sp), args.substring(sp + 1));
		else kv.put(key + " " + args.substring(sp + 1), args.substring(0, sp));
		return true;
	}

	int num(String key) {
		try {
			return Integer.parseInt(kv.get(key).trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** The SD card: a temporary folder of this machine, made on first use. */
	public synchronized File sdDir() {
		if (sd == null)
			try {
				sd = Files.createTempDirectory("standin-sd-" + uid).toFile();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		return sd;
	}

	File[] files() {
		File[] fs = sdDir().listFiles(File::isFile);
		Arrays.sort(fs);
		return fs;
	}

	long total() {
		return num("vrec sd_totalsize");
	}

	long used() {
		long n = 0;
		for (File f : files()) n += f.length();
		return n / 1024;
	}

	/** 0 room left, 1 full (less than 200 MB free), 2 no card. */
	int isFull() {
		return total() == 0 ? 2 : total() - used() < 200 * 1024 ? 1 : 0;
	}

	File next(String prefix, String ext) {
		int n = 1;
		while (new File(sdDir(), String.format(Locale.US, "%s%04d%s", prefix, n, ext)).exists()) n++;
		return new File(sdDir(), String.format(Locale.US, "%s%04d%s", prefix, n, ext));
	}

	/** Motion recording chosen (record mode 1). */
	boolean motion() {
		return "1".equals(kv.get("vrec mode"));
	}

	boolean armed() {
		return motion() && "1".equals(kv.get("vrec enable"));
	}

	void stopSdRec() {
		Rec r = sdRec;
		sdRec = null;
		if (r != null) r.close();
	}

	private boolean snapshot() {
		int[] r = RES[Math.floorMod(num("video play_resolution"), RES.length)];
		byte[] f = frame(r[0], r[1], tick);
		BufferedImage img = new BufferedImage(r[0], r[1], BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < r[0] * r[1]; i++)
			img.setRGB(i % r[0], i / r[0], (f[4 * i] & 255) << 16 | (f[4 * i + 1] & 255) << 8 | (f[4 * i + 2] & 255));
		try {
			return ImageIO.write(img, "jpg", next("IMG_", ".jpg"));
		} catch (IOException e) {
			return false;
		}
	}

	/** Event channel line: SD recording state (0 off, 1 recording, 2 armed, 3 recording on motion), battery, record resolution, SD space, Wi-Fi link. */
	String status() {
		int sdState = !"1".equals(kv.get("vrec enable")) ? 0 : sdRec == null ? 2 : motion() ? 3 : 1;
		return "SD" + sdState + "\r\nBATTERY" + kv.get("system battery") + "," + kv.get("system charging") + ","
				+ kv.get("system voltage") + "\r\nRECRES" + kv.get("module recordchannel") + "\r\nS-DVOL:"
				+ Math.max(0, total() - used()) + "," + total() + "\r\nWIFILINKSTAT" + kv.get("wlan linkstat") + "\r\n";
	}

	/** GPS fix n of a circle around the camera's origin. */
	String gps(int n) {
		String[] o = kv.get("gps origin").split(",");
		double a = n * Math.PI / 36;
		return String.format(Locale.US, "JWD:%.6f,%.6f\n", Double.parseDouble(o[0]) + 0.002 * Math.sin(a),
				Double.parseDouble(o[1]) + 0.002 * Math.cos(a));
	}

	/** The scene's time at frame t: it moves for 3 seconds, then stands still for 3, and so on. */
	static int scene(int t) {
		int p = 3 * FPS;
		return t / (2 * p) * p + Math.min(t % (2 * p), p);
	}

	/** Picture of frame t, RGBA bytes: colour ramps under a white bar that moves with the scene, with brightness, contrast, flip and mirror applied. */
	byte[] frame(int w, int h, int t) {
		t = scene(t);
		int br = num("video brightness"), ct = num("video contrast") + 128;
		boolean flip = num("image flip_enable") == 1, mirror = num("image mirror_enable") == 1;
		byte[] b = new byte[w * h * 4];
		for (int y = 0, i = 0; y < h; y++)
			for (int x = 0; x < w; x++, i += 4) {
				int xs = mirror ? w - 1 - x : x, ys = flip ? h - 1 - y : y;
				boolean bar = Math.floorMod(xs - t * 4, w) < w / 16;
				b[i] = px(bar ? 255 : xs * 255 / w, br, ct);
				b[i + 1] = px(bar ? 255 : ys * 255 / h, br, ct);
				b[i + 2] = px(bar ? 255 : (t * 8) & 255, br, ct);
				b[i + 3] = (byte) 255;
			}
		return b;
	}

	private static byte px(int v, int br, int ct) {
		return (byte) Math.max(0, Math.min(255, (v - 128) * ct / 128 + 128 + br));
	}

	/** Sound for frame t: a 440 Hz tone, 16-bit little-endian. */
	static byte[] sound(int t) {
		int n = RATE / FPS;
		byte[] b = new byte[2 * n];
		for (int i = 0; i < n; i++) {
			int s = (int) (6000 * Math.sin(2 * Math.PI * 440 * (t * n + i) / RATE));
			b[2 * i] = (byte) s;
			b[2 * i + 1] = (byte) (s >> 8);
		}
		return b;
	}

	/** Starts the camera's picture thread unless it runs: it lives while the phone watches, the SD card records or motion recording is armed. */
	synchronized void start() {
		if (thread == null) thread = Ndk1.daemon(this::run);
	}

	private void run() {
		while (true) {
			boolean live;
			int t;
			synchronized (this) {
				live = Ndk1.live && Ndk1.current == this;
				if (!online || !(live || sdRec != null || armed())) {
					thread = null;
					break;
				}
				t = ++tick;
				if (armed() && scene(t) == scene(t - 1)) stopSdRec();
				else if (armed() && sdRec == null && isFull() == 0) sdRec = Rec.create(next("REC_", ".avi"));
			}
			int[] r = RES[live ? Ndk1.resolution : Math.floorMod(num("video play_resolution"), RES.length)];
			byte[] f = frame(r[0], r[1], t), s = sound(t);
			Rec sr = sdRec;
			if (sr != null) sr.write(f, r[0], r[1], s);
			if (live) Ndk1.show(f, r[0], r[1], s);
			Ndk1.sleep(1000 / FPS);
		}
		if (!online) Ndk1.dropped(this);
	}
}
