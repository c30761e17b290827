/*
 * Static helpers shared by the Robolectric tests and StartApp. They run AppServer as an HTTP
 * proxy, launch the app's launcher activity, shift the wall clock through the default time zone,
 * register a notification sound and drive the main looper, dialogs and clicks. The server field is
 * the only state they keep, and it lives across tests in one JVM: serve stops the previous server
 * before binding a new one. Tests call serve or serveStubs in setup and reset afterwards to clear
 * the static picture lists and the image loader.
 */
package com.calnevan.stressbuster;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.security.Permission;
import java.time.Instant;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import server.AppServer;

/** The host's part, for the start and the tests: the replacement server and the main looper. */
class Host {
	/**
	 * The running replacement server, or null before the first serve; each serve replaces it.
	 */
	static HttpServer server;

	/** Starts the replacement server and points the JVM's proxy settings at it. */
	static void serve(String latestVersion, File pictures) throws Exception {
		if (server != null) {
			// Stopping with no delay frees the old server's port and thread before the new one is
			// bound.
			server.stop(0);
		}
		server = AppServer.start(latestVersion, pictures);
		// With these properties, HttpURLConnection sends each plain http request to this local
		// port, keeping the original host name in the request and its Host header.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	/** A notification sound, and stubs/pictures served with the app's own version as the latest. */
	static void serveStubs() throws Exception {
		notificationSound();
		serve(installedVersion(), new File("stubs/pictures"));
	}

	/**
	 * The installed app's versionName, read from its manifest through the package manager.
	 */
	static String installedVersion() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
	}

	/** Starts the activity that the manifest's MAIN/LAUNCHER entry names, as a launcher does. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The component is the class named by the manifest's launcher entry. The cast is
		// unchecked, so a wrong T shows up only where the caller assigns the result.
		Class<T> launcher = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup runs create, start, postCreate, resume and visible in that order, so the activity
		// is fully on screen when this returns.
		return Robolectric.buildActivity(launcher, intent).setup();
	}

	/** Gives the host a default notification sound of 3 s, as a device has. */
	static void notificationSound() {
		// MediaInfo(3000, 0) gives the default notification URI a 3000 ms duration and no
		// preparation delay. ShadowMediaPlayer needs such an entry for every data source it is
		// asked to play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new MediaInfo(3000, 0));
	}

	/** Clears what outlives a test in the same JVM. */
	static void reset() {
		// These lists are static, so they outlive an activity and would carry pictures into the
		// next test.
		ViewFlipperSampleActivity.jokeimage.clear();
		ViewFlipperSampleActivity.jokeimage2.clear();
		NewLayout.jokeimage.clear();
		// destroy is only called after init, so the next test's screen meets an uninitialised
		// loader.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	/** Sets the default time zone so that the wall clock reads this time of today (UTC's date). */
	static void at(int hour, int minute) {
		long day = 24L * 60 * 60 * 1000;
		long target = (hour * 60L + minute) * 60 * 1000;
		// The zone offset is the target time minus UTC's time of day. For example, at 14:00 UTC
		// (50,400,000 ms into the day), at(9, 30) gives 34,200,000 − 50,400,000 = −16,200,000 ms,
		// i.e. UTC−4:30, and the clock reads 9:30. The offset stays within ±24 h, so the int cast
		// holds. The clock keeps running after this call.
		TimeZone.setDefault(new SimpleTimeZone((int) (target - Instant.now().toEpochMilli() % day), "slot"));
	}

	/** The alarms that the app has scheduled. */
	static ShadowAlarmManager alarms() {
		// Robolectric's shadow of the application's AlarmManager records the alarms that were set
		// instead of firing them.
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	/** Clicks the view, which is to end the process: System.exit is caught and refused. */
	static boolean exits(View view) {
		SecurityManager old = System.getSecurityManager();
		// checkPermission is left empty so that everything else, including restoring the old
		// manager, stays allowed; only exit is refused.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// System.exit then throws here, and the exception unwinds out of performClick to
				// the catch below.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			view.performClick();
			// This is reached only if the click never called System.exit.
			return false;
		} catch (SecurityException e) {
			return true;
		} finally {
			// The old manager is always restored, or later tests in the JVM would keep one that
			// refuses exit.
			System.setSecurityManager(old);
		}
	}

	/** Clicks a dialog's button. */
	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs whatever the click posted to the main looper, so its effects are visible
		// when the test checks.
		shadowOf(getMainLooper()).idle();
	}

	/** Runs the main looper until done holds, for 20 s at most. */
	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		// 1000 rounds of idling plus a 20 ms sleep give about 20 s. The sleep lets background
		// threads such as network fetches and image loading move on between idles.
		for (int i = 0; i < 1000; i++) {
			shadowOf(getMainLooper()).idle();
			// The check comes after idle, so results that background work posted to the main
			// thread are already applied.
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** The shown dialog with this title, or null. */
	static AlertDialog dialog(String title) {
		// getShownDialogs keeps every dialog shown since the last reset, including dismissed ones,
		// hence the isShowing check.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing()
					&& title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	/** Whether the view shows a decoded picture: the placeholders are ARGB_8888, the loader decodes RGB_565. */
	static boolean loaded(View view) {
		// A null view, a view that is not an ImageView, or one whose drawable is not a
		// BitmapDrawable all count as not loaded.
		return view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getConfig() == Bitmap.Config.RGB_565;
	}
}
