package com.su.sutest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.su.test.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The app's start. Robolectric stands in for the phone, and this class does the host's part: it
 * launches the manifest's launcher activity, starts the services that the app asks for, lets the
 * one-second alarm come, prints the screen and the status bar, then taps the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(AppStart.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Activity activity = launch(launcherIntent());
		printScreen(activity);
		awaitAlarm();
		printStatusBar();

		System.out.println("Tapping the notification");
		statusBar().getNotification(1000).contentIntent.send();
		startRequestedServices();
		printStatusBar();
		Intent opened = shadowOf(app()).getNextStartedActivity();
		System.out.println("Opened activity: " + opened.getComponent().getShortClassName());
		printScreen(launch(opened));
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static ShadowNotificationManager statusBar() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The intent with which Android starts the app: the manifest's MAIN/LAUNCHER activity. */
	static Intent launcherIntent() {
		return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
	}

	/**
	 * Creates the activity that the intent names, starts the services that its onCreate asks for, then
	 * starts and resumes it, so that they run before anything that the activity sends once resumed.
	 */
	static Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> activity = Robolectric.buildActivity(type, intent).create();
		startRequestedServices();
		return activity.start().postCreate(null).resume().visible().get();
	}

	/** Starts, in the order asked, each service that the app asked for since the last call. */
	static List<ServiceController<? extends Service>> startRequestedServices() throws ClassNotFoundException {
		List<ServiceController<? extends Service>> started = new ArrayList<>();
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			started.add(Robolectric.buildService(type, intent).create().startCommand(0, started.size() + 1));
			System.out.println("Started service: " + type.getSimpleName());
		}
		return started;
	}

	/**
	 * Waits, five seconds at most, for the activity's alarm broadcast, gives the sending thread a moment
	 * to hand it to the receivers' main looper (Robolectric records the intent first), and runs that looper.
	 */
	static void awaitAlarm() throws InterruptedException {
		long deadline = System.currentTimeMillis() + 5000;
		while (shadowOf(app()).getBroadcastIntents().isEmpty() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void printScreen(Activity activity) {
		TextView show = activity.findViewById(R.id.show);
		System.out.println("Screen of " + activity.getClass().getSimpleName() + ":\n" + show.getText());
	}

	static void printStatusBar() {
		List<Notification> notifications = statusBar().getAllNotifications();
		System.out.println("Status bar: " + notifications.size() + " notification(s)");
		for (Notification notification : notifications) {
			System.out.println("  ticker: " + notification.tickerText
					+ " | title: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " | text: " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}
}
