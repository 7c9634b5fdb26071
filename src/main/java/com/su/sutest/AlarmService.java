/*
 * A started, unbound service that listens for the alarm broadcast while it is alive and posts each
 * received message as a notification. The receiver is registered in onCreate and unregistered in
 * onDestroy, so it lives as long as the service instance. Its helper builds the notification using
 * the service as its context.
 */
package com.su.sutest;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.su.test.R;

public class AlarmService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service runs only through startService.
		return null;
	}
	@Override  
    public int onStartCommand(Intent intent, int flags, int startId) { 
		Log.d("test","启动服务");
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public void onCreate(){
    	super.onCreate();
    	// onCreate runs once per service instance, however often startService is called.
    	registerAlarmsReciver();
    }
    @Override
    public void onDestroy(){
    	// This must pair with the registration in onCreate, because unregistering a receiver that
    	// is not registered throws IllegalArgumentException.
    	this.unregisterReceiver(mAlarmsReceiver); 
    	super.onDestroy();
    }
    public BroadcastReceiver mAlarmsReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            if(intent.getAction().equals("com.su.receiveralarms")){
            	Log.d("test", "接受到报警消息:" + intent.getStringExtra("Alarm"));          	
            	showNotification(intent.getStringExtra("Alarm"));
            }
        }
    	private void showNotification(String revMsg){
			// A fixed ID makes each new message replace the previous notification instead of
			// stacking beside it.
			int notifyID = 1000;
			
			NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.ic_launcher, "报警消息推送", System.currentTimeMillis()); 

			Intent intent = new Intent(AlarmService.this, LauncherService.class);
			intent.putExtra("notifyID", notifyID);
			// Tapping the notification starts LauncherService with the ID. FLAG_CANCEL_CURRENT
			// drops any earlier PendingIntent with request code 0 for this intent, so the extras
			// are always the current ones.
			PendingIntent pendingIntent = PendingIntent.getService(AlarmService.this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			notification.setLatestEventInfo(AlarmService.this, "您有新消息了", revMsg, pendingIntent); 
			// Plain assignment replaces all flags, so the notification is removed when it is
			// tapped. The next line plays only the default sound.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_SOUND;
			
			notificationManager.cancel(notifyID);
			notificationManager.notify(notifyID, notification);
		}
    };
      private void registerAlarmsReciver(){  
          IntentFilter filter = new IntentFilter();   
          filter.addAction("com.su.receiveralarms");
          this.registerReceiver(mAlarmsReceiver,filter);
      }
}
