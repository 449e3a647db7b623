/*
 * Keeps a background service running that posts reminders from stored push entries. onCreate
 * schedules an hourly wake-up alarm that starts this same service again, builds the shared static
 * data manager, and registers a receiver for the once-a-minute time-tick broadcast, handing it
 * this service. MakeNotificationForActivity takes one due entry from the manager and posts it
 * unless the app is on screen, judged through GetAppStatus and the task checks. onDestroy drops
 * the manager and receiver and, before Android 8.0, restarts the service.
 */
package com.special.warship.push;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.special.warship.MainActivity;

import java.util.List;

public class PushService extends Service {
	static public String IntentKey = "KEY_FROM";
	static public final String TAG = "WarshipStartPushService";
	/**
	 * Static so it can be reached without the instance; it is set in onCreate and cleared in
	 * onDestroy, and while it is null MakeNotificationForActivity posts nothing.
	 */
	static public PushServiceDataManager dm;
	//每分钟接收一次时间广播的接收者
   	private DataChangeReceiver receiver;
	/**
	 * Both the first delay and the repeat period of the alarm; INTERVAL_HOUR is 3,600,000 ms.
	 */
	static public long millis = AlarmManager.INTERVAL_HOUR; //一小时触发一次
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "in " + this.getClass().getSimpleName() + " onCreate");
		StartAlarmManager();
		dm = new PushServiceDataManager(PushService.this);
		//注册一个广播接收器的广播接收者
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		receiver = new DataChangeReceiver();
		receiver.service = this;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_TIME_TICK);   //每当分钟改变时触发
		// Time-tick is only delivered to receivers registered in code, which is why it is
		// registered here and must be unregistered in onDestroy.
		registerReceiver(receiver, intentFilter);
		super.onCreate();
	}

	private void StartAlarmManager(){
		try {
			// Cancels any alarm for the same PendingIntent first, so a re-created service restarts
			// the hour-long countdown instead of keeping the old schedule.
			StopAlarmManager();
			//定时器工具类 -> 做后台定时操作
			AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
			// Elapsed realtime counts from boot and ignores wall-clock changes; with
			// elapsedRealtime at 10,000 ms the first wake-up is at 3,610,000 ms, then hourly.
			long triggerAtTime = SystemClock.elapsedRealtime() + millis;
			alarmManager.setRepeating(
					AlarmManager.ELAPSED_REALTIME_WAKEUP,
					triggerAtTime,
					millis,
					GetPendingIntent()
			);
		}catch (Exception e){
		}
	}

	private void StopAlarmManager(){
		//定时器工具类 -> 做后台定时操作
		AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
		alarmManager.cancel(GetPendingIntent());
	}

	private PendingIntent GetPendingIntent(){
		//定时器 定时要做的事情
		Intent i = new Intent(PushService.this, PushService.class);
		i.putExtra(PushService.IntentKey, "from AlarmManager");
		return  PendingIntent.getService(
				PushService.this,
				0,
				i,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
		);
	}
	
	@Override
 	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null){
			intent.getStringExtra(PushService.IntentKey);
		}
		
		return super.onStartCommand(intent, Service.START_STICKY, startId);
   	}
	@Override
	public void onDestroy() {
		dm = null;
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		Intent restartIntent = new Intent();
		restartIntent.setClass(this, this.getClass());
   		try {
			// Background apps on Android 8.0 and later may not start services, so the restart is
			// tried only on older releases.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { // 8.0 以下才重启
				startService(restartIntent);
			}
        } catch (Exception e) {
    		Log.d(TAG, "onDestroy restart service error : " + e.toString());
        }
	}
	
	 //适当时机唤醒程序
    public void MakeNotificationForActivity(){
    	AppStatus appStatus = GetAppStatus(PushService.this);
		Log.d(TAG, "appStatus == " + appStatus);
    	boolean appForeground = (appStatus == AppStatus.InFront);
    	boolean isTopActivity = isTopActivity(PushService.this);
            // The notification is skipped only when both checks agree; InBackground, or InFront
            // with another package's task on top, still goes on.
            if (appForeground && isTopActivity) {    //程序在前台且位于最顶层时不发通知
            	return;
            }
            if (dm != null){
				// GetDueData removes the entry it returns from memory and storage, so each call
				// posts at most one notification and never the same entry twice.
				PushServiceDataManager.PushData pd = dm.GetDueData();
				if (pd != null){
					Log.d(TAG, "data != null");
					Intent intent = new Intent();
					intent.setClass(PushService.this, MainActivity.class);
					// This id is the entry's storage slot number, 0 to 99.
					intent.putExtra("NotificationID", pd.getId()); //每条消息对应不同的ID
					new MakeNotification().CreateNotificationMsg(this, intent, pd);

				}
				return;
            }
			Log.d(TAG, "in MakeNotificationForActivity PushService.dm == null");
    }
    /**
     * 判断传入的context当前activity是否位于前台activity stack栈顶
     */
    private boolean isTopActivity(Context context) {
        String packageName=context.getPackageName();
        ActivityManager activityManager=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the most recent task and compares its top activity's package with this
        // app's.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos=activityManager.getRunningTasks(1);
        if(runningTaskInfos!=null && runningTaskInfos.size()>=1){
            if(packageName.equals(runningTaskInfos.get(0).topActivity.getPackageName())){
                return true;
            }
        }
        return false;
    }

    public static boolean isActivityRunning(Context context){
        String packageName=context.getPackageName(); //包名

        ActivityManager manager = (ActivityManager) context.
                getSystemService(Context.ACTIVITY_SERVICE);
        // True when any of up to 100 tasks has a root activity from this package, whether or not
        // it is visible.
        List<ActivityManager.RunningTaskInfo> taskList = manager.getRunningTasks(100);
        for(ActivityManager.RunningTaskInfo info : taskList){
            if(info.baseActivity.getPackageName().equals(packageName))
                return true;
        }
        return false;
    }


    /**
     * 判断前台、不可见程序、已关闭
     * @param context
     * @return
     */
    public static AppStatus GetAppStatus(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if(mActivityManager == null){
            return AppStatus.Closed;
        }
        List<ActivityManager.RunningAppProcessInfo> allProcesses = mActivityManager.getRunningAppProcesses();
        if (allProcesses == null){
            return AppStatus.Closed;
        }
        // 判断前台
        for (ActivityManager.RunningAppProcessInfo appProcess : allProcesses) {
            String packageName = appProcess.processName;
            // Only the process named exactly like the package counts. A non-foreground match is
            // InBackground if a task of the app exists and Closed otherwise; no matching process
            // also gives Closed.
            if (packageName.equals(context.getPackageName())) {
                // 判断进程的哪种状态包括后台
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    // 判断acticity的可视状态-正在运行
                    if (isActivityRunning(context)) {
                        return AppStatus.InBackground;
                    } else {
                        return AppStatus.Closed;
                    }
                }
                // 当前应用程序位于前台-正常运行
                return AppStatus.InFront;
            }
        }
        return AppStatus.Closed;
    }

	/**
     * 推送状态
     */
	public enum  AppStatus{
    	InFront, //前台
    	InBackground,  //在后台但仍有activity运行
    	Closed //完全关闭
    }

}
