/*
 * Checks the reminder service that launching Bubble starts. A Robolectric service controller runs
 * it, the test has it show its notification and inspects the icon, texts, sound and tap target,
 * then a second start command must clear that notification and swap in a new timer. The timer is
 * read through reflection on the private prevTimer field.
 */
package com.dralerix.diguo.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.g6677.android.angryn.Bubble;
import com.quadefen.kumaanzhi.Host;
import com.quadefen.kumaanzhi.R;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationServiceTest {
	@Before
	public void setUp() throws Exception {
		Host.reset();
	}

	/**
	 * Reflection ties this helper to the field name prevTimer; renaming the field makes
	 * getDeclaredField throw NoSuchFieldException.
	 */
	private static Timer timerOf(LocalNotificationService service) throws Exception {
		Field field = LocalNotificationService.class.getDeclaredField("prevTimer");
		field.setAccessible(true);
		return (Timer) field.get(service);
	}

	@Test
	public void launchStartsTheReminderAndEachStartPushesItBack() throws Exception {
		Host.launchBubble();
		// Launching Bubble must have queued this service start, and the intent is matched by its
		// action string.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.dralerix.diguo.template.LocalNotificationService", started.getAction());

		// startCommand(0, 1) delivers start id 1; the later call with id 2 plays a second start of
		// the same service.
		ServiceController<LocalNotificationService> controller = Robolectric.buildService(LocalNotificationService.class, started).create().startCommand(0, 1);
		LocalNotificationService service = controller.get();
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		service.showNotification();
		Notification notification = shadowOf(manager).getNotification(1021052);
		assertEquals(R.drawable.icon, notification.icon);
		assertEquals("Bubble", String.valueOf(shadowOf(notification).getContentTitle()));
		assertEquals(service.getString(R.string.app_desc), String.valueOf(shadowOf(notification).getContentText()));
		// The sound is expected as an android.resource URI built from the package name and the raw
		// resource id.
		assertEquals("android.resource://com.quadefen.kumaanzhi/" + R.raw.level_start_gudian, String.valueOf(notification.sound));
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Bubble.class.getName(), opened.getComponent().getClassName());

		Timer first = timerOf(service);
		controller.startCommand(0, 2);
		// A later start must remove the shown notification and replace the timer.
		assertNull(shadowOf(manager).getNotification(1021052));
		assertTrue(first != timerOf(service));
		// Timer.schedule throws IllegalStateException once the timer is cancelled, so reaching the
		// AssertionError means the first timer was never stopped.
		try {
			first.schedule(new TimerTask() {
				public void run() {
				}
			}, 1);
			throw new AssertionError("the first timer still runs");
		} catch (IllegalStateException cancelled) {
		}
	}
}
