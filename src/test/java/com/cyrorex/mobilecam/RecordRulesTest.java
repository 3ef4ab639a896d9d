/*
 * Checks the rules under the phone's recorded-file list and the camera's SD file list: the two
 * file comparators, the length text shown for each phone file, the camera's raw file-list reply,
 * and the download URLs built for marked files. It borrows a RecordFilesTest instance for its
 * folder, app and connection, and uses that class's static helpers rows, lengthy, touch and shows.
 * Camera files are made by creating them in Ndk1.current's SD folder, and the screen only sees
 * them after the All button is tapped.
 */
package com.cyrorex.mobilecam;

import static com.cyrorex.mobilecam.RecordFilesTest.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.cyrorex.mobilecamp2p.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Comparator;

import standin.Ndk1;

/** The rules under the phone files, playback and camera files: sort order, the H:M:S length text, the camera's file-list reply, download URLs. */
@RunWith(RobolectricTestRunner.class)
public class RecordRulesTest {
	/**
	 * Gives the shared folder (t.dir) and app (t.app) that the helpers and assertions read; JUnit
	 * makes a new RecordRulesTest for each test, so each test gets a new one.
	 */
	final RecordFilesTest t = new RecordFilesTest();

	@Before
	public void setUp() {
		// JUnit runs @Before only on this class, so the borrowed instance's setUp has to be called
		// by hand; without it t.dir and t.app are never prepared.
		t.setUp();
	}

	@Test
	public void comparators() {
		Comparator<File> name = new LocalRecordFileListActivity.CompratorByFileName();
		Comparator<File> type = new LocalRecordFileListActivity.CompratorByFileType();
		// The name comparator puts "a.jpg" after "b.jpg", so it sorts names from high to low.
		assertTrue(name.compare(new File("a.jpg"), new File("b.jpg")) > 0);
		// By type, an .avi comes before a .jpg, and the names do not matter.
		assertEquals(-1, type.compare(new File("a.avi"), new File("b.jpg")));
		assertEquals(1, type.compare(new File("b.jpg"), new File("a.avi")));
		// A file named only ".jpg" compares equal to an .avi, where a real .jpg gives -1, so such
		// a name is not ordered as a .jpg.
		assertEquals(0, type.compare(new File("a.avi"), new File(".jpg")));
	}

	@Test
	public void lengthTextIsHoursMinutesSecondsForAviAndWav() throws Exception {
		lengthy(new File(t.dir, "y.wav"), 59);
		lengthy(new File(t.dir, "z.mov"), 3725);
		// An empty .avi has no length to read, yet its row must still appear, with blank length
		// text.
		new File(t.dir, "bad.avi").createNewFile();
		Activity a = Robolectric.buildActivity(LocalRecordFileListActivity.class).setup().get();
		// The rows run z, y, bad, which is the descending name order; only the .wav gets a length,
		// and 59 s reads 0:0:59, with no padding on hours or minutes.
		assertEquals("z.mov \ny.wav 0:0:59\nbad.avi \n", rows(a));
	}

	@Test
	public void fileListRepliesAndDownloadUrls() throws Exception {
		t.connect(UID, "1234");
		File sd = Ndk1.current.sdDir();
		ActivityController<DeviceRecordFileListActivity> c = t.sdList();
		DeviceRecordFileListActivity a = c.get();
		// Before any file is on the card the list has no rows.
		assertEquals("", rows(a));
		new File(sd, "a.jpg").createNewFile();
		// All asks the camera for its list again; a file made after the screen opened is only seen
		// after this tap.
		touch(a, R.id.Button_all);
		shows(a, "a.jpg  \n");
		new File(sd, "b.avi").createNewFile();
		new File(sd, "c.txt").createNewFile();
		touch(a, R.id.Button_all);
		// c.txt is on the card, but only the .jpg and .avi files become rows.
		shows(a, "a.jpg  \nb.avi  \n");
		// The raw reply is every name on the card, including c.txt, joined by spaces, then "sd"
		// and the count of names: three files give "sd 3".
		assertEquals("a.jpg b.avi c.txt sd 3", new RemoteDeviceInfo().getFileList());

		// With nothing marked, the URL list is null but the path string is empty.
		assertNull(a.getSelectedURLList());
		assertEquals("", a.getSelectPath());
		touch(a, R.id.Button_MarkAll);
		// In the default connect mode each URL carries the device's HTTP port.
		String at = "http://" + t.app.PlayingDeviceIP + ":" + t.app.PlayingDeviceHttpPort + "/sd/";
		// URLs are joined by single spaces, while the path string ends every URL with '#', the
		// last one included.
		assertEquals(at + "a.jpg " + at + "b.avi", a.getSelectedURLList());
		assertEquals(at + "a.jpg#" + at + "b.avi#", a.getSelectPath());
		// ConnectMode 1 drops the port from both strings, and the marked files stay marked.
		t.app.ConnectMode = 1;
		at = "http://" + t.app.PlayingDeviceIP + "/sd/";
		assertEquals(at + "a.jpg " + at + "b.avi", a.getSelectedURLList());
		assertEquals(at + "a.jpg#" + at + "b.avi#", a.getSelectPath());
		c.pause().stop();
	}

	@Test
	public void noSdCardSaysSo() throws Exception {
		t.connect("CYRXAAAA0000000000C3", "0000");
		ActivityController<DeviceRecordFileListActivity> c = t.sdList();
		// The camera behind this UID has no SD card, so its file-list reply is FAIL.
		assertEquals("FAIL", new RemoteDeviceInfo().getFileList());
		// The screen reports the missing card through the text of the MessageDialog singleton.
		assertEquals(c.get().getString(R.string.NotFoundSDCard), MessageDialog.getInstance().TextViewMessage.getText().toString());
		assertEquals("", rows(c.get()));
		c.pause().stop();
	}
}
