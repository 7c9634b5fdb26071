/*
 * Drives the app end to end on Robolectric through AppStart's helpers: launch the manifest's
 * launcher activity, start the services it requests, wait for the alarm broadcast, then inspect
 * the "test" log tag, the shadow status bar and the notification's tap intent.
 */
package com.su.sutest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.su.test.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/** What the app does, run as AppStart, the app's host here, joins its classes. */
@RunWith(RobolectricTestRunner.class)
public class AlarmAppTest {
	/**
	 * The alarm text the activity is expected to send; tests compare both the log line and the
	 * notification body against it character for character.
	 */
	private static final String MESSAGE = "Hello World 《Jump》出刊了 ^_^ ！";

	@Test
	public void launcherActivityShowsTheStartUpText() throws Exception {
		Intent launch = AppStart.launcherIntent();
		assertEquals(AlarmActivity.class.getName(), launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(AlarmActivity.class, launch).create().get();
		String shown = ((TextView) activity.findViewById(R.id.show)).getText().toString();
		// Only the prefix is checked, so the rest of the start-up text can change without breaking
		// this test.
		assertTrue(shown, shown.startsWith("（初学）以下为程序启动流程：\n1.开机启动AlarmService"));
	}

	@Test
	public void activityStartsAlarmServiceWhichRegistersForTheAlarm() throws Exception {
		Robolectric.buildActivity(AlarmActivity.class).create();
		// Creating the activity only queues the start request; this call drains the queue and runs
		// each service, and exactly one must come out.
		List<ServiceController<? extends Service>> started = AppStart.startRequestedServices();
		assertEquals(1, started.size());
		assertTrue(started.get(0).get() instanceof AlarmService);
		assertTrue(logged("启动服务"));
		assertTrue(shadowOf(AppStart.app()).hasReceiverForIntent(new Intent("com.su.receiveralarms")));
	}

	@Test
	public void alarmFromTheActivityIsPostedAsNotification() throws Exception {
		Notification notification = runUntilAlarm();
		assertTrue(logged("接受到报警消息:" + MESSAGE));
		assertEquals(R.drawable.ic_launcher, notification.icon);
		assertEquals("报警消息推送", notification.tickerText.toString());
		assertEquals("您有新消息了", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(MESSAGE, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Equality, not a mask: sound must be the only default, with no vibration or lights.
		assertEquals(Notification.DEFAULT_SOUND, notification.defaults);
		assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
		assertTrue(shadowOf(notification.contentIntent).isServiceIntent());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(LauncherService.class.getName(), tap.getComponent().getClassName());
		// The tap carries id 1000, the id under which the notification is looked up, so
		// LauncherService can cancel it.
		assertEquals(1000, tap.getIntExtra("notifyID", 0));
	}

	@Test
	public void laterAlarmReplacesTheEarlierNotification() throws Exception {
		runUntilAlarm();
		// Sent straight to the receiver rather than waiting for another alarm; idling the main
		// looper then delivers it.
		AppStart.app().sendBroadcast(new Intent("com.su.receiveralarms").putExtra("Alarm", "第二条"));
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> shown = AppStart.statusBar().getAllNotifications();
		// One entry with the new text means the later post replaced the earlier one instead of
		// adding beside it.
		assertEquals(1, shown.size());
		assertEquals("第二条", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void tapOnTheNotificationClosesItAndOpensTheActivity() throws Exception {
		// send() only records a service start request; startRequestedServices then runs
		// LauncherService's onStartCommand.
		runUntilAlarm().contentIntent.send();
		List<ServiceController<? extends Service>> started = AppStart.startRequestedServices();
		assertEquals(1, started.size());
		assertTrue(started.get(0).get() instanceof LauncherService);
		assertTrue(shadowOf(started.get(0).get()).isStoppedBySelf());
		// Gone because LauncherService cancelled the id from the tap's "notifyID" extra.
		assertNull(AppStart.statusBar().getNotification(1000));
		Intent opened = shadowOf(AppStart.app()).getNextStartedActivity();
		assertEquals(AlarmActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void stoppedServicePostsNoLaterAlarm() throws Exception {
		ActivityController<AlarmActivity> activity = Robolectric.buildActivity(AlarmActivity.class).create();
		// AlarmService is destroyed before the activity starts and resumes; the broadcast still
		// goes out, yet nothing may reach the status bar.
		AppStart.startRequestedServices().get(0).destroy();
		activity.start().resume();
		AppStart.awaitAlarm();
		assertFalse(shadowOf(AppStart.app()).getBroadcastIntents().isEmpty());
		assertTrue(AppStart.statusBar().getAllNotifications().isEmpty());
	}

	/** Launches the app as its host does and returns the notification that the activity's alarm posts. */
	private static Notification runUntilAlarm() throws Exception {
		AppStart.launch(AppStart.launcherIntent());
		AppStart.awaitAlarm();
		return AppStart.statusBar().getNotification(1000);
	}

	private static boolean logged(String message) {
		// Matches a whole message under the tag "test", not a substring.
		return ShadowLog.getLogsForTag("test").stream().anyMatch(log -> log.msg.equals(message));
	}
}
