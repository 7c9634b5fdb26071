/*
 * Starts AlarmService when the screen is created and shows a fixed explanatory text. On every
 * resume, a background thread waits one second and then broadcasts a message in the Alarm extra
 * under the action the service listens for. The service turns that message into a status-bar
 * notification, so it has to be started before the broadcast is sent.
 */
package com.su.sutest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.su.test.R;

public class AlarmActivity extends Activity {
    private TextView showTextView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_main);
          // Runs before onResume, so the service has already been requested when the first delayed
          // broadcast goes out.
          startAlarmService();
          initViews();
          initValues();
          initListeners();
      }
      @Override
      protected void onResume() {  
          super.onResume();
          // Send the alarm broadcast one second after the activity resumes
          new Thread(new Runnable(){
        	   @Override
        	   public void run() {
        		try {
        			Thread.sleep(1000);
        			Intent intent = new Intent("com.su.receiveralarms");   
        			intent.putExtra("Alarm", "Hello World 《Jump》出刊了 ^_^ ！");  
        			AlarmActivity.this.sendBroadcast(intent);  
        		} catch (InterruptedException e) {
        			e.printStackTrace();
        		} 
        	   }}).start();
      }
      @Override
      protected void onDestroy() {  
          super.onDestroy();
      }
      private void startAlarmService() {
    	  Intent serviceintent = new Intent(this,AlarmService.class);
    	  startService(serviceintent);
      }
      private void initViews() {
    	  showTextView = findViewById(R.id.show);
      }
  	private void initValues() { 
  		showTextView.setText("（初学）以下为程序启动流程：\n"
  				+"1.开机启动AlarmService\n"
  				+"2.AlarmActivity一秒后发送一条系统广播\n"
  				+"3.AlarmService接受该系统广播\n"
  				+"4.请在系统状态栏查看接收到的消息\n"
  				+"小知识:BroadCast、Service、Notification");
      }  
      private void initListeners() {
	
      }

}
