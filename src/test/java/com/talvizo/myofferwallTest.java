/*
 * Tests the myofferwall singleton, whose switches come from a digit string saved under the
 * "myconfig" preference, along with its start delay, its spot ad request and the ad-free purchase
 * that sets the MyCoder key. tearDown resets the static sShowMDdelay flag, which would otherwise
 * carry into later tests.
 */
package com.talvizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import com.base.MyCoder;
import com.g6677.android.angryn.Bubble;
import com.quadefen.kumaanzhi.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class myofferwallTest {
	private Context ctx;
	private myofferwall wall;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		ctx = RuntimeEnvironment.getApplication();
		wall = myofferwall.instance();
	}

	@After
	public void tearDown() {
		myofferwall.sShowMDdelay = false;
	}

	/**
	 * Saves the switch string through the wall's own preference helper, the same store its
	 * switches read.
	 */
	private void config(String digits) {
		wall.SaveStringPreference(ctx, "myconfig", digits);
	}

	@Test
	public void switchesFollowTheConfigDigits() {
		// With no config saved, these defaults are expected.
		assertFalse(wall.Isforcejifen(ctx));
		assertTrue(wall.Isshowyjf(ctx));
		assertTrue(wall.Isshowvgao(ctx));
		assertFalse(wall.Isshowkg(ctx));

		// Under this config the first two calls answer false and the third true, and the freecount
		// preference then reads 2.
		config("1020000000");
		assertFalse(wall.Isforcejifen(ctx));
		assertFalse(wall.Isforcejifen(ctx));
		assertTrue(wall.Isforcejifen(ctx));
		assertEquals(2, wall.getIntPreferencesValue(ctx, "freecount", 0));

		// A config holding non-digit characters is still expected to force.
		config("1x1x0000");
		assertTrue(wall.Isforcejifen(ctx));

		config("0100111004");
		assertTrue(wall.Isshowmoreg(ctx));
		assertTrue(wall.Isshowkuzai(ctx));
		assertTrue(wall.Isshowkumiedia(ctx));
		assertTrue(wall.Isshowkg(ctx));
		assertFalse(wall.Isshowyjf(ctx));
		assertFalse(wall.Isshowvgao(ctx));
	}

	@Test
	public void startDelayPassesAfterFiveMinutesOrBySwitch() {
		// On a fresh start the delay isn't over, and asking again doesn't end it.
		assertFalse(wall.isdelayok(ctx));
		assertFalse(wall.isdelayok(ctx));
		// The start time is kept in whole seconds as an int; 301 seconds back is just past five
		// minutes.
		int now = (int) (System.currentTimeMillis() / 1000);
		wall.SaveIntPreference(ctx, "startup", now - 301);
		assertTrue(wall.isdelayok(ctx));

		wall.SaveIntPreference(ctx, "startup", now);
		// This config is expected to skip the delay even with a start time of now.
		config("0000000100");
		assertTrue(wall.isdelayok(ctx));
	}

	@Test
	public void spotAdIsRequestedOnceInitialisedAndAfterTheDelay() {
		Bubble bubble = Host.launchBubble();
		assertTrue(wall.showmdmedia(bubble));
		assertEquals("Spot ad", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// With the delay flag on and a recent start, no spot ad is requested and no toast appears.
		myofferwall.sShowMDdelay = true;
		assertFalse(wall.showmdmedia(bubble));
		assertEquals(null, ShadowToast.getLatestToast());
		// Moving the start time 301 seconds back ends the delay, so the request goes through.
		wall.SaveIntPreference(bubble, "startup", (int) (System.currentTimeMillis() / 1000) - 301);
		assertTrue(wall.showmdmedia(bubble));
	}

	@Test
	public void adFreeActivationGrantsTheKeyOrSaysTheSpendFailed() {
		Bubble bubble = Host.launchBubble();
		// On a fresh install both checks pass and freeguanggao shows no dialog yet.
		assertTrue(wall.canfreeplay(bubble));
		assertTrue(wall.freeguanggao(bubble));
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		assertFalse(MyCoder.instance().isKeyValid(bubble));

		// A successful spend for 3 months grants the key and shows the success title; the
		// youmipoint preference then reads 50.
		wall.doFree(bubble, true, 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("免广告成功", String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
		assertTrue(MyCoder.instance().isKeyValid(bubble));
		assertEquals(50, wall.getIntPreferencesValue(bubble, "youmipoint", 0));

		// A failed spend shows the failure title instead.
		wall.doFree(bubble, false, 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("积分消费失败", String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));

		// A key ending a month ago is no longer valid.
		MyCoder.instance().getKey(bubble, -1);
		assertFalse(MyCoder.instance().isKeyValid(bubble));
	}
}
