/*
 * Tests call reset in their setup, then launchBubble for a fully set-up activity, then waitFor to
 * poll for results that land on other threads or the main looper.
 */
package com.quadefen.kumaanzhi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import com.g6677.android.angryn.Bubble;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests share: a launch of Bubble on a device with GLES 2.0, a wait that runs the main
 * looper, and a reset of the app's singletons, which outlive a test in Robolectric's sandbox.
 */
public class Host {
	/**
	 * Sets the device's reported GLES version before building Bubble; 0x20000 means 2.0, and the
	 * no-argument overload uses it.
	 */
	public static ActivityController<Bubble> launchBubble(int glEsVersion) {
		ConfigurationInfo info = new ConfigurationInfo();
		info.reqGlEsVersion = glEsVersion;
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
		ActivityController<Bubble> controller = Robolectric.buildActivity(Bubble.class).setup();
		// Drains tasks the launch posted so callers see its effects at once.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	public static Bubble launchBubble() {
		return launchBubble(0x20000).get();
	}

	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		// Each pass checks the condition, fails once about 10 seconds have passed, runs the main
		// looper, then sleeps 10 ms so other threads can progress.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Nulls each singleton field by reflection; the class and field names must match the app code,
	 * or Class.forName or getDeclaredField throws.
	 */
	public static void reset() throws Exception {
		clear("com.g6677.spread.SpreadApi", "INSTANCE");
		clear("com.g6677.spread.service.PubShareService", "INSTANCE");
		clear("com.dralerix.diguo.template.PubShareService", "INSTANCE");
		clear("com.talvizo.myofferwall", "_instance");
	}

	private static void clear(String className, String fieldName) throws Exception {
		Field field = Class.forName(className).getDeclaredField(fieldName);
		field.setAccessible(true);
		// A null target is what sets a static field.
		field.set(null, null);
	}
}
