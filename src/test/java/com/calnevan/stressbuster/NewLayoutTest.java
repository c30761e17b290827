/*
 * Robolectric tests of NewLayout, the ViewPager variant of the picture screen, using the same stub
 * server and reset as MainScreenTest. The screen is started directly by class instead of as the
 * launcher, and its pictures land in the static list NewLayout.jokeimage.
 */
package com.calnevan.stressbuster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class NewLayoutTest {
	Context app = RuntimeEnvironment.getApplication();
	NewLayout screen;

	@Before
	public void serve() throws Exception {
		Host.serveStubs();
	}

	@After
	public void reset() {
		Host.reset();
	}

	void start() {
		// The screen is built from an explicit intent, since it is not the launcher activity that
		// Host.launch starts.
		screen = Robolectric.buildActivity(NewLayout.class, new Intent(app, NewLayout.class)).setup().get();
	}

	@Test
	public void pagerShowsAPagePerPictureWithSmiley() throws Exception {
		start();
		// The wait ends once the pager has created its first page and that page's image has a
		// drawable.
		assertTrue(Host.waitFor(() -> screen.viewPager.getChildCount() > 0
				&& ((ImageView) screen.viewPager.getChildAt(0).findViewById(R.id.image)).getDrawable() != null));
		assertEquals(3, screen.adapter.getCount());
		// This screen's addresses use the ads.example host; AppServer echoes whichever Host header
		// it receives.
		assertEquals("http://ads.example/batteryapp/joke1.png", NewLayout.jokeimage.get(0));
		View page = screen.viewPager.getChildAt(0);
		// getCreatedFromResId shows which resource the background drawable was loaded from.
		assertEquals(R.drawable.smiley, shadowOf(page.findViewById(R.id.imageView1).getBackground()).getCreatedFromResId());
		// A second start must still give three pages, so the static list is not doubled when it is
		// not cleared.
		start();
		assertTrue(Host.waitFor(() -> screen.adapter != null));
		assertEquals(3, screen.adapter.getCount());
	}

	@Test
	public void emptyListShowsNoPage() throws Exception {
		Host.serve(Host.installedVersion(), Files.createTempDirectory("none").toFile());
		start();
		// The adapter is set even when the list is empty.
		assertTrue(Host.waitFor(() -> screen.adapter != null));
		assertEquals(0, screen.adapter.getCount());
		assertEquals(0, screen.viewPager.getChildCount());
	}

	@Test
	public void noConnectionOffersSystemSettings() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start();
		// No waitFor is used here, because the dialog is up by the time setup returns.
		assertNotNull(Host.dialog("No Internet Connection"));
	}

	@Test
	public void controlsMenuAndSoundWorkAsOnMainScreen() throws Exception {
		start();
		assertTrue(screen.mMediaPlayer.isPlaying());
		Menu menu = new RoboMenu(screen);
		// RoboMenu lets onCreateOptionsMenu run without a real window.
		assertTrue(screen.onCreateOptionsMenu(menu));
		assertEquals("Settings", menu.getItem(0).getTitle());
		screen.settingsbutton.performClick();
		assertEquals(View.VISIBLE, screen.sharebuttonlay.getVisibility());
		assertEquals(View.VISIBLE, screen.exitbuttonlay.getVisibility());
		screen.sharebutton.performClick();
		Intent sent = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Unlike the main screen, this screen's share text is fixed and carries no picture
		// address.
		assertEquals("http://facebook.com/sampledev using Stress Buster, Download Now:Google Play",
				sent.getStringExtra(Intent.EXTRA_TEXT).trim());
		// Sharing also hides the share row again.
		assertEquals(View.GONE, screen.sharebuttonlay.getVisibility());
		screen.toggle.setChecked(false);
		assertNull(Host.alarms().getNextScheduledAlarm());
		// A new screen must read back the unchecked reminder state and schedule no alarm.
		start();
		assertFalse(screen.toggle.isChecked());
		assertNull(Host.alarms().getNextScheduledAlarm());
		assertTrue(Host.exits(screen.closebutton));
		assertTrue(screen.isFinishing());
	}
}
