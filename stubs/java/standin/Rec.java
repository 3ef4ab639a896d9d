// Stand-in for the recording files of the camera maker's native layer: written while recording, read back by playback.
package standin;

import com.cyrorex.mobilecam.Director;

import java.io.*;
import java.util.zip.*;

/** Header: magic, fps, sample rate, channels, frame count; then deflated chunks 'V' w h RGBA-bytes and 'A' n PCM-bytes. */
public class Rec {
	static final int MAGIC = 0x53524543; // "SREC"
	private final File file;
	private final DataOutputStream out;
	private int frames;
	private boolean closed;

	private Rec(File f) throws IOException {
		file = f;
		FileOutputStream fo = new FileOutputStream(f);
		DataOutputStream h = new DataOutputStream(fo);
		h.writeInt(MAGIC);
		h.writeInt(Cam.FPS);
		h.writeInt(Cam.RATE);
		h.writeInt(1);
		h.writeInt(0); // frame count, written by close
		h.flush();
		out = new DataOutputStream(new DeflaterOutputStream(fo, new Deflater(Deflater.BEST_SPEED)));
	}

	/** A new recording in f, or null when f can't be written. */
	static Rec create(File f) {
		try {
			return new Rec(f);
		} catch (IOException e) {
			return null;
		}
	}

	synchronized void write(byte[] frame, int w, int h, byte[] sound) {
		if (closed) return;
		try {
			out.writeByte('V');
			out.writeInt(w);
			out.writeInt(h);
			out.write(frame);
			out.writeByte('A');
			out.writeInt(sound.length);
			out.write(sound);
			frames++;
		} catch (IOException e) {
			closed = true;
		}
	}

	synchronized void close() {
		if (closed) return;
		closed = true;
		try {
			out.close();
			try (RandomAccessFile r = new RandomAccessFile(file, "rw")) {
				r.seek(16);
				r.writeInt(frames);
			}
		} catch (IOException e) {
		}
	}

	/** Opens a recording (local path or the camera's http URL) past its magic; the fps comes next. */
	static DataInputStream open(String path) throws IOException {
		InputStream in = path.startsWith("http://") ? Ndk1.local(path).openStream() : new FileInputStream(path);
		DataInputStream d = new DataInputStream(new BufferedInputStream(in));
		if (d.readInt() != MAGIC) {
			d.close();
			throw new IOException("not a recording: " + path);
		}
		return d;
	}

	/** Length in seconds from the header, -1 when path is no recording. */
	static int seconds(String path) {
		try (DataInputStream d = open(path)) {
			int fps = d.readInt();
			d.readInt();
			d.readInt();
			return d.readInt() / fps;
		} catch (IOException | RuntimeException e) {
			return -1;
		}
	}

	/** Playback thread body: sends the file's frames and sound at its fps while this thread is Ndk1.player. */
	static void play(String path) {
		Thread me = Thread.currentThread();
		try (DataInputStream h = open(path)) {
			int fps = h.readInt();
			h.readInt();
			h.readInt();
			h.readInt();
			DataInputStream d = new DataInputStream(new InflaterInputStream(h));
			boolean audio = false;
			for (int type; Ndk1.player == me && (type = d.read()) >= 0;) {
				if (type == 'V') {
					int w = d.readInt(), ht = d.readInt();
					byte[] f = new byte[w * ht * 4];
					d.readFully(f);
					Director.dplayVideoWrite(f, w, ht);
					Ndk1.sleep(1000 / fps);
				} else {
					byte[] s = new byte[d.readInt()];
					d.readFully(s);
					if (!audio) Director.playAudioStart();
					audio = true;
					Director.dplayAudioWrite(s, s.length);
				}
				while (Ndk1.pausing && Ndk1.player == me) Ndk1.sleep(50);
			}
		} catch (IOException | RuntimeException e) {
			// no file, unreadable or cut short (a recording still being written): ends here
		}
		if (Ndk1.player == me) {
			Ndk1.player = null;
			Ndk1.pausing = false;
			Director.playbackFinish();
		}
	}
}
