/*
 * Runs as a started service that checks the wall clock once a second on a background thread and
 * posts a local notification at fixed times. The times are 12:00 and 18:00 every day, 12:30 every
 * day, and 20:15 on Fridays. After each notification the thread sleeps a further minute so that
 * the same minute cannot fire twice. onDestroy interrupts the thread, and the resulting
 * InterruptedException ends the loop. Every notification uses id 1000, so each new one replaces
 * the previous one.
 */
package com.zallador.CloverDemo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;

public class push_service extends Service {
	
	private int CurDate = 0;
	private int CurMinute = 0;
	private int CurHours = 0;
	private Thread pollThread;
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null makes binding unavailable; the service only runs through startService.
		return null;
	}
	
	@Override
    public void onCreate() {
    	super.onCreate();
    	
    	Log.i("push_service", "push_service onCreate");
    	
    }
	
	@Override
	public void onStart(Intent intent, int startid)
	{
		super.onStart(intent, startid);
		
		Log.i("push_service", "push_service onStart");

        pollThread = new Thread(new Runnable(){

            @Override
            public void run() {
                try {
                    while(true){
                        // Polling every second means each matching minute is caught within about a
                        // second of its start.
                        Thread.sleep(1000);

                        // 现在
                        Calendar c = Calendar.getInstance();
                        final int year = c.get(Calendar.YEAR) ;         //年份
                        final int Month = c.get(Calendar.MONTH) + 1;    //月份
                        final int Day = c.get(Calendar.DAY_OF_MONTH);   //日期
                        // DAY_OF_WEEK counts Sunday as 1, so subtracting 1 gives 0 for Sunday
                        // through 6 for Saturday, and 5 means Friday.
                        final int WeekDay = c.get(Calendar.DAY_OF_WEEK) - 1;    //星期几
                        final int Hour = c.get(Calendar.HOUR_OF_DAY);   //小时
                        final int Minute = c.get(Calendar.MINUTE);      //分钟
                        if((Hour == 12 || Hour == 18) && Minute == 0)
                        {

                            // %d does not pad, so 12:00 on a Friday prints as "12:0" with weekday
                            // 5.
                            String textContext =String.format("当前时间【%d-%d-%d %d:%d 星期%d】可以领取体力了",year,Month,Day,Hour,Minute,WeekDay);
                            SendNotification(1000,"定时通知",textContext);

                            // Sleeping past the matching minute prevents a repeat; for example, a
                            // notification at 12:00:01 resumes checking at about 12:01:02. The
                            // later checks in the same pass still use the stale 12:00 values, so
                            // they cannot match.
                            Thread.sleep(60 * 1000);
                        }

                        if(Hour == 12 && Minute == 30)
                        {

                            String textContext =String.format("当前时间【%d-%d-%d %d:%d 星期%d】世界BOSS开始了",year,Month,Day,Hour,Minute,WeekDay);
                            SendNotification(1000,"定时通知",textContext);

                            Thread.sleep(60 * 1000);
                        }

                        if(WeekDay == 5 && Hour == 20 && Minute == 15)
                        {

                            String textContext =String.format("当前时间【%d-%d-%d %d:%d 星期%d】军团争夺战开始了",year,Month,Day,Hour,Minute,WeekDay);
                            SendNotification(1000,"定时通知",textContext);

                            Thread.sleep(60 * 1000);
                        }
                    }
                }catch (InterruptedException e){
                    // The interrupt from onDestroy lands here, leaves the while loop and ends the
                    // thread.
                    e.printStackTrace();}
            }

        });
        pollThread.start();
	}
	
	public void onDestroy()
	{
    	super.onDestroy();
    	if (pollThread != null)
    		pollThread.interrupt();
    	Log.i("push_service", "push_service OnDestroy");
    }
	
		//发送Notification
	public void SendNotification(int ID,String title,String text)
	{
		//声明NotificationManager
		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		//将要推送的信息作为notification的参数传入
		Notification n = new Notification(R.drawable.app_icon,"通知", System.currentTimeMillis());
		//点击通知打开MainActivity
		Intent intent = new Intent(getApplicationContext(),MainActivity.class);
		// Tapping the notification opens MainActivity; request code 0 and flags 0 are used.
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
		//指定该相应的点击事件
		n.setLatestEventInfo(getApplicationContext(), title, text,pi);
		// Only the default sound is enabled; there are no default vibration or lights.
		n.defaults=Notification.DEFAULT_SOUND;
		//推送信息
		nm.notify(ID, n);
	}
}
