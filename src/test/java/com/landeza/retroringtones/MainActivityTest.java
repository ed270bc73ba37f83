package com.landeza.retroringtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.PagerTitleStrip;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.landeza.retroringtones.device.Device;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String RINGTONES = "/sdcard/media/audio/Ringtones/";
	private static final String CONFIG = "/sdcard/landeza/retroringtones/config.dat";

	@Before
	@After
	public void removeWhatTheAppWrote() {
		// The seven phones' copies are named retroringtone01.wav to retroringtone07.wav, so n = 3
		// gives retroringtone03.wav.
		for (int n = 1; n <= 7; n++) {
			new File(RINGTONES + "retroringtone0" + n + ".wav").delete();
		}
		// Folders go only once empty.
		for (String path : new String[] { CONFIG, "/sdcard/landeza/retroringtones", "/sdcard/landeza", RINGTONES,
				"/sdcard/media/audio", "/sdcard/media", "/sdcard" }) {
			// File.delete returns false on a folder that still has entries, so the list runs from
			// the deepest folder up to /sdcard.
			new File(path).delete();
		}
		// These properties are set only by the first-run test; if left in place they would send
		// later requests to its stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		// The static field survives from one test to the next; the last test shows that the app
		// itself resets it to -1.
		MainActivity.ValChoosed = -1;
	}

	@Before
	public void setUpDevice() {
		Device.setUp();
	}

	private static MainActivity launch() throws Exception {
		// setup() has already taken the activity through create, start and resume, so its views
		// and pager exist on return.
		return (MainActivity) Device.launch().get();
	}

	/** Moves to page n (1 to 7) and returns its view. */
	private static View page(MainActivity activity, int n) {
		// Passing false for smooth scrolling makes the pager build the page's fragment at once, so
		// the lookup below finds it.
		activity.mViewPager.setCurrentItem(n - 1, false);
		// FragmentPagerAdapter tags each fragment as "android:switcher:" + pager id + ":" +
		// position, so page 3 has the tag ending in ":2".
		return activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + (n - 1)).getView();
	}

	private static void tick() {
		// Runs every main-looper task due within the next 100 ms, including work the activity
		// posted or delayed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Waits until the stats task, if one was started, has finished. */
	private static void awaitStats() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs its tasks in order, so this countdown runs only after any
		// AsyncTask queued earlier has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// The 30-second limit makes a stuck stats task fail the test instead of hanging it.
		assertTrue(done.await(30, TimeUnit.SECONDS));
	}

	private static void assertPhone(MainActivity activity, int n, int picture, String title) {
		ImageView phone = page(activity, n).findViewById(R.id.imvPhone);
		// Compares the resource id the drawable was built from, not its pixels.
		assertEquals(picture, shadowOf(phone.getDrawable()).getCreatedFromResId());
		// The title strip is the pager's first child. Its children are the previous, current and
		// next titles, so index 1 is the current page's title.
		PagerTitleStrip strip = (PagerTitleStrip) activity.mViewPager.getChildAt(0);
		assertEquals(title, ((TextView) strip.getChildAt(1)).getText().toString());
	}

	private static void assertOpensHomepage(Activity activity) {
		// Each call removes the intent it returns, so back-to-back checks see successive launches.
		Intent homepage = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, homepage.getAction());
		assertEquals(Uri.parse("http://www.ringapps.example"), homepage.getData());
	}

	@Test
	public void mainScreenShowsSevenPhonesWithPicturesAndTitles() throws Exception {
		MainActivity activity = launch();
		assertEquals(7, activity.mViewPager.getAdapter().getCount());
		assertPhone(activity, 1, R.drawable.socotels63, "SOCOTEL S63");
		assertPhone(activity, 7, R.drawable.classicphone03, "CLASSIC PHONE 3");
		assertTrue(page(activity, 7).findViewById(R.id.buttonPreview).isShown());
	}

	@Test
	public void unusableCardWarnsAndFinishes() throws Exception {
		// With the card removed, the app must warn and finish before it writes its config.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MainActivity activity = launch();
		assertEquals("Warning: can't read/write on your SDcard. Please check your SDcard is mounted",
				ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertFalse(new File(CONFIG).exists());
	}

	@Test
	public void cardStatesThatCountAsUsable() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		// MEDIA_MOUNTED_READ_ONLY and MEDIA_CHECKING are accepted but MEDIA_SHARED is not.
		assertTrue(MainActivity.testerSDCard());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
		assertFalse(MainActivity.testerSDCard());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_CHECKING);
		assertTrue(MainActivity.testerSDCard());
	}

	@Test
	public void firstRunMakesConfigAndSendsSetupOnce() throws Exception {
		List<String> requests = new ArrayList<>();
		// Port 0 makes the system choose a free port, which is read back for the proxy property.
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			// A length of -1 sends the 200 response with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		proxy.start();
		// HttpURLConnection routes plain HTTP through these properties, so the request reaches
		// this local server with the full URL as its request URI.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
		try {
			launch();
			awaitStats();
			assertTrue(new File(CONFIG).exists());
			assertEquals(List.of("http://www.ringapps.example/setup.php?soft=RetroRingtones"), requests);
			launch();
			awaitStats();
			// The second launch finds the config file and sends no request, so the count stays at
			// 1.
			assertEquals(1, requests.size());
		} finally {
			proxy.stop(0);
		}
	}

	@Test
	public void optionsMenuOpensAboutAndHomepage() throws Exception {
		MainActivity activity = launch();
		Window window = activity.getWindow();
		// Acts as if the user had picked the item from the options menu.
		assertTrue(window.performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menuAbout, 0));
		assertEquals(aboutcls.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(window.performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_homepage, 0));
		assertOpensHomepage(activity);
	}

	@Test
	public void aboutLogoTapOpensHomepage() {
		aboutcls about = Robolectric.buildActivity(aboutcls.class).setup().get();
		ImageView logo = about.findViewById(R.id.landeza);
		assertEquals(R.drawable.landeza, shadowOf(logo.getDrawable()).getCreatedFromResId());
		logo.performClick();
		assertOpensHomepage(about);
	}

	@Test
	public void previewPlaysThePagesSound() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// The listener records the shadow of every MediaPlayer the app creates; Device.setUp lets
		// any source be prepared.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		MainActivity activity = launch();
		page(activity, 3).findViewById(R.id.buttonPreview).performClick();
		assertEquals(1, players.size());
		// The app plays the raw resource through an android.resource URI built from the package
		// and the resource id.
		assertEquals(DataSource.toDataSource("android.resource://com.landeza.retroringtones/" + R.raw.rotaryphonepreview),
				players.get(0).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}

	private static Cursor rows(String title) {
		return RuntimeEnvironment.getApplication().getContentResolver().query(
				Uri.parse("content://media/external/audio/media"), new String[] { "_id" }, "title = ?",
				new String[] { title }, null);
	}

	private static String defaultRingtone() {
		// Null when the app has never set the system ringtone.
		return Settings.System.getString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.System.RINGTONE);
	}

	@Test
	public void setCopiesRegistersAndMakesTheSoundTheRingtone() throws Exception {
		MainActivity activity = launch();
		page(activity, 2).findViewById(R.id.ButtonSet).performClick();
		// Lets the copy, the MediaStore insert and the settings write that the click posted run.
		tick();
		byte[] sound;
		try (InputStream raw = activity.getResources().openRawResource(R.raw.we500)) {
			sound = raw.readAllBytes();
		}
		assertArrayEquals(sound, Files.readAllBytes(new File(RINGTONES + "retroringtone02.wav").toPath()));
		try (Cursor row = rows("retroringtone02")) {
			assertTrue(row.moveToFirst());
			assertEquals("content://media/internal/audio/media/" + row.getLong(0), defaultRingtone());
		}
		assertEquals("Ringtone Saved!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void secondSetReusesTheListedEntry() throws Exception {
		MainActivity activity = launch();
		View set = page(activity, 4).findViewById(R.id.ButtonSet);
		set.performClick();
		tick();
		set.performClick();
		tick();
		try (Cursor row = rows("retroringtone04")) {
			// A single row shows that the second click reused the existing entry instead of
			// inserting a second one.
			assertEquals(1, row.getCount());
			row.moveToFirst();
			// After the reuse, the ringtone points at the external volume with the same row id.
			assertEquals("content://media/external/audio/media/" + row.getLong(0), defaultRingtone());
		}
	}

	@Test
	public void copyThatCannotBeWrittenIsNeitherRegisteredNorSet() throws Exception {
		MainActivity activity = launch();
		// A folder where the copy should go makes the write fail.
		assertTrue(new File(RINGTONES + "retroringtone01.wav").mkdirs());
		page(activity, 1).findViewById(R.id.ButtonSet).performClick();
		tick();
		try (Cursor row = rows("retroringtone01")) {
			assertEquals(0, row.getCount());
		}
		assertNull(defaultRingtone());
		assertEquals("Error - Can't save ringtone!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void destroyedScreenNoLongerAppliesChoices() throws Exception {
		// Takes the activity through its whole lifecycle to destroy.
		Device.launch().pause().stop().destroy();
		MainActivity.ValChoosed = 1;
		tick();
		// The value stays at 1 because nothing left running reads or clears the choice after
		// destroy.
		assertEquals(1, MainActivity.ValChoosed);
	}

	@Test
	public void choiceOutsideTheSevenPhonesIsClearedAndIgnored() throws Exception {
		launch();
		// 8 is past the seven phones, so the app clears it to -1 and sets no ringtone and shows no
		// toast.
		MainActivity.ValChoosed = 8;
		tick();
		assertEquals(-1, MainActivity.ValChoosed);
		assertNull(defaultRingtone());
		assertNull(ShadowToast.getLatestToast());
	}
}
