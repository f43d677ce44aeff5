/*
 * Keeps one delayed reminder per start. Each start cancels the pending timer and any reminder on
 * screen, then schedules a notification for three days later. The notification plays a bundled
 * sound, and tapping it opens Bubble with its parent back stack. prevTimer is the state shared
 * between starts, and ID 1021052 ties the cancel to the notify.
 */
package com.dralerix.diguo.template;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.quadefen.kumaanzhi.R;
import com.g6677.android.angryn.Bubble;

import java.util.Timer;
import java.util.TimerTask;

public class LocalNotificationService extends Service {
	private static final String TAG = "LocalService";
	/**
	 * Null until the first start. After that it holds the last timer so the next start can drop
	 * its pending task.
	 */
	private Timer prevTimer = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Timer.cancel discards the scheduled task, so repeated starts leave at most one reminder
		// pending.
		if (prevTimer != null) {
			prevTimer.cancel();
		}
		
		NotificationManager n = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Same ID as in showNotification, so starting the service removes a reminder already
        // shown.
        n.cancel(1021052);

		// 3天 = 259200
		prevTimer = new Timer();
		// 259200000 ms is 259200 s times 1000, which is 72 hours. The task runs on the Timer's own
		// thread.
		prevTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				showNotification();
			}

		}, 259200000L);
		return super.onStartCommand(intent, flags, startId);
	}

	public void showNotification() {
		NotificationCompat.Builder b = new NotificationCompat.Builder(this);
		b.setSmallIcon(R.drawable.icon);
		b.setContentTitle(getString(R.string.app_name));
		b.setContentText(getString(R.string.app_desc));
        // Builds an android.resource URI from the package name and the raw resource ID.
        b.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.level_start_gudian));

		Intent resultIntent = new Intent(this, Bubble.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(Bubble.class);
        stackBuilder.addNextIntent(resultIntent);
        // With FLAG_UPDATE_CURRENT, a pending intent with request code 0 that already exists gets
        // this intent's extras.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
            0,
            PendingIntent.FLAG_UPDATE_CURRENT
        );

        b.setContentIntent(resultPendingIntent);
        NotificationManager n = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        
        // The fixed ID makes a new reminder replace an earlier one.
        n.notify(1021052, b.build());
	}
}
