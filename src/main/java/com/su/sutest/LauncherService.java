/*
 * Handles a tap on the alarm notification: cancels the notification whose id comes in the
 * "notifyID" extra, opens AlarmActivity, and stops itself at once.
 */
package com.su.sutest;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class LauncherService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override  
    public int onStartCommand(Intent intent, int flags, int startId) { 
		// A tap on the alarm notification lands here: close that notification and open the app.
		int notifyID = intent.getIntExtra("notifyID", 0);
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notifyID);
		Intent activityIntent = new Intent(this, AlarmActivity.class);
		// A service has no task of its own, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(activityIntent);
		stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
