/*
 * Robolectric tests of the main ViewFlipper screen, which gets its pictures from AppServer through
 * the proxy that Host sets up. Each test starts with Host.serveStubs and ends with Host.reset,
 * because the picture lists and the image loader are static. Tests that need another version or
 * other pictures call Host.serve again before start. Most checks go through Host.waitFor, because
 * version checks and pictures come back from background work and only take effect when the main
 * looper is idled.
 */
package com.calnevan.stressbuster;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Picture n is expected at PICTURES + n + ".png"; AppServer builds addresses from the
	 * request's Host header and folder.
	 */
	static final String PICTURES = "http://jokes.example/batteryapp/joke";
	Context app = RuntimeEnvironment.getApplication();
	ViewFlipperSampleActivity screen;
	ViewFlipper flipper;

	@Before
	public void serve() throws Exception {
		Host.serveStubs();
	}

	@After
	public void reset() {
		Host.reset();
	}

	void start() throws Exception {
		screen = Host.<ViewFlipperSampleActivity>launch().get();
		// The lookup works here because Host.launch has already run setup, so the layout is
		// inflated.
		flipper = screen.findViewById(R.id.view_flipper);
	}

	void startAndShowFirstPicture() throws Exception {
		start();
		// waitFor gives up after about 20 s, and the assertion then fails.
		assertTrue(Host.waitFor(() -> Host.loaded(flipper.getCurrentView())));
	}

	/**
	 * A swipe made of a down, a move to the middle and an up, 10 ms apart at y = 100. Going from
	 * 300 to 0 moves left, which the tests use for the next picture; going from 0 to 300 is used
	 * for the previous one.
	 */
	void fling(float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	/**
	 * Picture n must be child n − 1, with the flipper holding `children` views. For example, after
	 * one left swipe showsPicture(2, 2) expects joke2.png, two children and child 1 displayed.
	 */
	void showsPicture(int index, int children) throws Exception {
		assertTrue(Host.waitFor(() -> Host.loaded(flipper.getCurrentView())));
		// extraText is the screen's field holding the address of the picture shown.
		assertEquals(PICTURES + index + ".png", screen.extraText);
		assertEquals(children, flipper.getChildCount());
		assertEquals(index - 1, flipper.getDisplayedChild());
	}

	@Test
	public void startShowsHintHiddenRowsAndFirstPictureAndSchedulesReminder() throws Exception {
		startAndShowFirstPicture();
		assertEquals(View.VISIBLE, screen.overlay.getVisibility());
		assertEquals(View.GONE, screen.sharebuttonlay.getVisibility());
		assertEquals(View.GONE, screen.exitbuttonlay.getVisibility());
		// The Mint class logs under the tag "Mint", so a non-empty log shows that the session call
		// was made.
		assertFalse(ShadowLog.getLogsForTag("Mint").isEmpty());
		// The next alarm's PendingIntent must start MyService.
		assertEquals(MyService.class.getName(), shadowOf(Host.alarms().getNextScheduledAlarm().operation)
				.getSavedIntent().getComponent().getClassName());
		showsPicture(1, 1);
		// All three listed addresses are held even though only the first is in the flipper.
		assertEquals(3, ViewFlipperSampleActivity.jokeimage.size());
	}

	@Test
	public void newerVersionOnServerAsksForUpdate() throws Exception {
		// Serving "2.0" as the latest version is what brings up the update dialog checked below.
		Host.serve("2.0", new File("stubs/pictures"));
		start();
		assertTrue(Host.waitFor(() -> Host.dialog("Update the App Version") != null));
		Host.click(Host.dialog("Update the App Version"), AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.calnevan.stressbuster",
				shadowOf(screen).getNextStartedActivity().getDataString());
		assertTrue(screen.isFinishing());
		// Leaving for the store also empties the static picture list.
		assertTrue(ViewFlipperSampleActivity.jokeimage.isEmpty());

		// A second screen checks that the negative button finishes the screen too.
		start();
		assertTrue(Host.waitFor(() -> Host.dialog("Update the App Version") != null));
		Host.click(Host.dialog("Update the App Version"), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void listEntryHoldingJoinedAddressesIsSkipped() throws Exception {
		// Both files are empty. The entry for a.jpghttp must be dropped, and b.png can never
		// decode, so the test waits for the child count instead of a loaded picture.
		File pictures = java.nio.file.Files.createTempDirectory("pictures").toFile();
		new File(pictures, "a.jpghttp").createNewFile();
		new File(pictures, "b.png").createNewFile();
		Host.serve(Host.installedVersion(), pictures);
		start();
		assertTrue(Host.waitFor(() -> flipper.getChildCount() == 1));
		// Arrays.asList equals any List with the same elements in the same order.
		assertEquals(java.util.Arrays.asList("http://jokes.example/batteryapp/b.png"),
				ViewFlipperSampleActivity.jokeimage);
	}

	@Test
	public void emptyListShowsNoPicture() throws Exception {
		// An empty folder makes newad.php return an empty List array.
		Host.serve(Host.installedVersion(), java.nio.file.Files.createTempDirectory("none").toFile());
		start();
		// Running a GetJokes by hand gives a task whose FINISHED status the test can wait for.
		AsyncTask<String, String, JSONObject> task = screen.new GetJokes().execute();
		assertTrue(Host.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED));
		assertEquals(0, flipper.getChildCount());
	}

	@Test
	public void swipesShowNextAndPreviousPicture() throws Exception {
		startAndShowFirstPicture();
		fling(300, 0);
		showsPicture(2, 2);
		fling(300, 0);
		showsPicture(3, 3);
		// Going back leaves two children, so the screen drops the view it leaves.
		fling(0, 300);
		showsPicture(2, 2);
	}

	@Test
	public void swipeAtEitherEndChangesNothing() throws Exception {
		startAndShowFirstPicture();
		// Going back from the first picture keeps one child at index 0.
		fling(0, 300);
		showsPicture(1, 1);
		// Three forward swipes from picture 1 stop at picture 3, the last of the three listed.
		fling(300, 0);
		fling(300, 0);
		fling(300, 0);
		showsPicture(3, 3);
	}

	@Test
	public void shareButtonAndRowSendShownPicture() throws Exception {
		startAndShowFirstPicture();
		// The button and its row must both open a chooser wrapping the same share intent.
		for (View share : new View[] { screen.sharebutton, screen.sharebuttonlay }) {
			share.performClick();
			Intent chooser = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			// The shared text starts with the picture's address followed by a newline and the
			// promotional line.
			assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith(PICTURES + "1.png\n To view 1000s"));
		}
	}

	@Test
	public void settingsButtonAndRowShowAndHideRows() throws Exception {
		start();
		// The settings button shows both rows, and the settings row hides them again.
		screen.settingsbutton.performClick();
		assertEquals(View.VISIBLE, screen.sharebuttonlay.getVisibility());
		assertEquals(View.VISIBLE, screen.exitbuttonlay.getVisibility());
		screen.settingsbuttonlay.performClick();
		assertEquals(View.GONE, screen.sharebuttonlay.getVisibility());
		assertEquals(View.GONE, screen.exitbuttonlay.getVisibility());
	}

	@Test
	public void closeButtonAndExitRowEndTheApp() throws Exception {
		for (int row = 0; row < 2; row++) {
			// Each round needs a fresh screen, because the previous one is finishing.
			start();
			// Host.exits reports whether the click reached System.exit.
			assertTrue(Host.exits(row == 0 ? screen.closebutton : screen.exitbuttonlay));
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void tapOnHintHidesItForGood() throws Exception {
		start();
		screen.overlay.performClick();
		assertEquals(View.GONE, screen.overlay.getVisibility());
		// The second start is a new activity, so the hidden state must have been stored, not just
		// kept in the view.
		start();
		assertEquals(View.GONE, screen.overlay.getVisibility());
	}

	@Test
	public void reminderToggleStoresStateAndSchedulesOrCancels() throws Exception {
		start();
		// Unchecking must cancel the alarm that start scheduled.
		screen.toggle.setChecked(false);
		assertNull(Host.alarms().getNextScheduledAlarm());
		// The new screen must read the stored unchecked state and schedule nothing.
		start();
		assertFalse(screen.toggle.isChecked());
		assertNull(Host.alarms().getNextScheduledAlarm());
		screen.toggle.setChecked(true);
		// The state is stored as the string "true" under "checked" in the default preferences.
		assertEquals("true", PreferenceManager.getDefaultSharedPreferences(app).getString("checked", ""));
		assertNotNull(Host.alarms().getNextScheduledAlarm());
	}

	@Test
	public void noConnectionOffersSystemSettings() throws Exception {
		// With no active network, ConnectionDetector reports false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start();
		// No waitFor is used here, because the dialog is already shown by the time setup returns.
		Host.click(Host.dialog("No Internet Connection"), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
	}

	@Test
	public void rateReminderStoresAnswer() throws Exception {
		start();
		assertTrue(Host.waitFor(() -> Host.dialog("Stress Buster") != null));
		// The negative button stores RATE as true, closes the dialog and keeps the screen open.
		Host.click(Host.dialog("Stress Buster"), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(app.getSharedPreferences("Stressbuster", Context.MODE_PRIVATE).getBoolean("RATE", false));
		assertNull(Host.dialog("Stress Buster"));
		assertFalse(screen.isFinishing());

		// Clearing the preferences makes the rating dialog come back on the next start.
		app.getSharedPreferences("Stressbuster", Context.MODE_PRIVATE).edit().clear().commit();
		start();
		assertTrue(Host.waitFor(() -> Host.dialog("Stress Buster") != null));
		Host.click(Host.dialog("Stress Buster"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(app.getSharedPreferences("Stressbuster", Context.MODE_PRIVATE).getBoolean("RATE", false));
		assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void closedScreenStopsItsTimers() throws Exception {
		// A baseline, because Timer threads from earlier tests in the JVM may still be counted.
		long before = timers();
		ActivityController<ViewFlipperSampleActivity> controller = Host.launch();
		// Launching the screen must start exactly two timers.
		assertEquals(before + 2, timers());
		controller.pause().stop().destroy();
		// Cancelled timer threads end on their own, so the test waits for the count to drop back.
		assertTrue(Host.waitFor(() -> timers() == before));
	}

	static long timers() {
		// java.util.Timer threads that get no name are called "Timer-" followed by a number.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void overlayAdIsAskedFor() throws Exception {
		start();
		// The Prm class logs under the tag "Prm" when an overlay ad is requested.
		assertTrue(Host.waitFor(() -> !ShadowLog.getLogsForTag("Prm").isEmpty()));
	}

	@Test
	public void startSoundPlaysForThreeSeconds() throws Exception {
		start();
		assertTrue(screen.mMediaPlayer.isPlaying());
		// Three seconds is the 3000 ms duration registered by Host.notificationSound. END means
		// the player was released after it completed.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(screen.mMediaPlayer).getState());
	}

	@Test
	public void silentRingerModePlaysNothing() throws Exception {
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// In silent mode the player must exist but not play.
		start();
		assertFalse(screen.mMediaPlayer.isPlaying());
	}
}
