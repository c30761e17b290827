/*
 * Robolectric tests of the reminder services MyService and CopyOfMyService and of the Exit
 * activity. On their first start the services draw the day's times. On later start commands they
 * open a screen when the wall clock, set through Host.at, matches a drawn hour and minute; the
 * tests overwrite the drawn fields to force or avoid a match. The static count fields are zeroed
 * before each test, and the default time zone that Host.at changes is restored afterwards.
 */
package com.calnevan.stressbuster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	Application app = RuntimeEnvironment.getApplication();
	ShadowApplication shadowApp = shadowOf(app);
	/**
	 * The zone in force before the test, restored in reset.
	 */
	TimeZone zone = TimeZone.getDefault();

	@Before
	public void freshDay() {
		// These counters are static and would otherwise carry over between tests in the same JVM.
		MyService.count = MyService.count1 = MyService.count2 = 0;
		CopyOfMyService.count = CopyOfMyService.count1 = CopyOfMyService.count2 = 0;
		Host.notificationSound();
	}

	@After
	public void reset() {
		TimeZone.setDefault(zone);
		Host.reset();
	}

	/** Starts the service, as the main screen's alarm does, at 9:30 am: it draws the day's times. */
	ServiceController<MyService> startFromAlarm() throws Exception {
		// Launching the main screen is what schedules the alarm.
		Host.launch().get();
		// Sending the PendingIntent makes the shadow application record the service intent instead
		// of starting the service.
		Host.alarms().getNextScheduledAlarm().operation.send();
		ServiceController<MyService> service = Robolectric.buildService(MyService.class, shadowApp.getNextStartedService());
		// The clock is set before create, so the times are drawn from 9:30.
		Host.at(9, 30);
		service.create().startCommand(0, 1);
		// At 9:30 nothing is opened yet.
		assertNull(shadowApp.getNextStartedActivity());
		return service;
	}

	@Test
	public void alarmStartsReminderThatOpensMainScreenInDrawnMinute() throws Exception {
		ServiceController<MyService> service = startFromAlarm();
		// The first drawn slot is forced to 10:30, and the clock is moved there.
		service.get().hour1 = 10;
		service.get().minute1 = 30;
		Host.at(10, 30);
		service.startCommand(0, 2);
		Intent opened = shadowApp.getNextStartedActivity();
		assertEquals(ViewFlipperSampleActivity.class.getName(), opened.getComponent().getClassName());
		// The extra is the string "true", not a boolean.
		assertEquals("true", opened.getStringExtra("fromservice"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("next time for popup"));
		assertTrue(Robolectric.buildActivity(ViewFlipperSampleActivity.class, opened).setup().get().mMediaPlayer.isPlaying());
		service.destroy();
		assertEquals("Service destroyed...", ShadowToast.getTextOfLatestToast());
		// A service created with the clock at 10:30 must draw its first hour no earlier than 10.
		assertTrue(Robolectric.buildService(MyService.class).create().startCommand(0, 3).get().hour1 >= 10);
	}

	@Test
	public void reminderOpensNothingOutsideItsHoursNorTwicePerDraw() throws Exception {
		ServiceController<MyService> service = startFromAlarm();
		// At 22:30, with these fields set, nothing opens.
		service.get().hour3 = 10;
		service.get().minute1 = 30;
		Host.at(22, 30);
		service.startCommand(0, 2);
		assertNull(shadowApp.getNextStartedActivity());

		service.get().hour1 = 10;
		Host.at(10, 30);
		service.startCommand(0, 3);
		assertEquals(ViewFlipperSampleActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
		// With hour2 set to 1 and the clock at 13:30, nothing further opens after the screen
		// above.
		service.get().hour2 = 1;
		Host.at(13, 30);
		service.startCommand(0, 4);
		assertNull(shadowApp.getNextStartedActivity());
	}

	@Test
	public void olderTwinOpensPagerScreenInDrawnMinute() {
		// The service is built directly, with no alarm in between.
		ServiceController<CopyOfMyService> service = Robolectric.buildService(CopyOfMyService.class,
				new Intent(app, CopyOfMyService.class));
		Host.at(9, 30);
		service.create().startCommand(0, 1);
		assertNull(shadowApp.getNextStartedActivity());
		service.get().hour1 = 10;
		service.get().minute1 = 30;
		Host.at(10, 30);
		service.startCommand(0, 2);
		// This service opens NewLayout instead of the main screen.
		assertEquals(NewLayout.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
		service.destroy();
		assertTrue(Robolectric.buildService(CopyOfMyService.class).create().startCommand(0, 3).get().hour1 >= 10);
	}

	@Test
	public void exitClosesAtOnce() {
		// create alone is enough for the Exit activity to finish.
		assertTrue(Robolectric.buildActivity(Exit.class, new Intent(app, Exit.class)).create().get().isFinishing());
	}
}
