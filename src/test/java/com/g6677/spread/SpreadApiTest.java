/*
 * Exercises the spread SDK against a local SpreadServer that records each request's query as a
 * map: first and later starts, the display list kept in preferences, cancelling a request, falling
 * back to the backup address, the weighted choice of app to promote, and the update and promo
 * alerts with their buttons. Host.reset clears the singletons before each test and tearDown stops
 * any server, so tests share no SDK state. Alerts are counted from ShadowDialog's list of every
 * dialog shown in the test, so their indices follow the order they appeared.
 */
package com.g6677.spread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.g6677.android.angryn.Bubble;
import com.g6677.spread.constance.Constance;
import com.g6677.spread.data.LocalDisplayAppDO;
import com.g6677.spread.data.UpdateDO;
import com.g6677.spread.service.NetService;
import com.g6677.spread.service.NetServiceDelegate;
import com.g6677.spread.service.PubShareService;
import com.g6677.spread.util.SpreadUtil;
import com.quadefen.kumaanzhi.Host;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import spreadserver.SpreadServer;

@RunWith(RobolectricTestRunner.class)
public class SpreadApiTest {
	private SpreadServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Iterates over a copy so the filter works on a snapshot of the server's list; matches keep
	 * their arrival order.
	 */
	private List<Map<String, String>> sent(String action) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> request : new ArrayList<Map<String, String>>(server.getRequests())) {
			if (action.equals(request.get("action"))) {
				found.add(request);
			}
		}
		return found;
	}

	/**
	 * Every shown dialog is cast to AlertDialog, so a dialog of another type would throw
	 * ClassCastException here.
	 */
	private static List<AlertDialog> shownAlerts() {
		List<AlertDialog> alerts = new ArrayList<AlertDialog>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			alerts.add((AlertDialog) dialog);
		}
		return alerts;
	}

	private static String title(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getTitle());
	}

	/**
	 * Drains the main looper so work the click posted has run before the caller checks the result.
	 */
	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * With puzzlebox and tinyracer installed, stardrop is the only app left to promote, so the
	 * second alert is its promo and the first is the update alert.
	 */
	private Bubble launchWithOnlyStarDropToPromote() throws Exception {
		server = new SpreadServer(18480);
		install("com.example.puzzlebox");
		install("com.example.tinyracer");
		Bubble bubble = Host.launchBubble();
		Host.waitFor(() -> shownAlerts().size() == 2);
		return bubble;
	}

	@Test
	public void firstStartSendsStartAndShowsUpdateAndPromo() throws Exception {
		server = new SpreadServer(18480);
		Host.launchBubble();
		// Waits for both alerts, one startApp report and the cleared first-start flag together,
		// since they arrive at different times.
		Host.waitFor(() -> shownAlerts().size() == 2 && sent("startApp").size() == 1 && !SpreadUtil.isAppFirstStarted(app));

		// A first start counts as start 1 and has no recorded displays to report, so viewAppId is
		// empty.
		assertEquals("1", sent("start").get(0).get("startTimes"));
		assertEquals("", sent("adsView").get(0).get("viewAppId"));
		assertEquals("Update to version: 1.1", title(shownAlerts().get(0)));
		assertEquals("New levels and smoother bubbles.", String.valueOf(shadowOf(shownAlerts().get(0)).getMessage()));
		String promo = title(shownAlerts().get(1));
		// The promoted app is chosen at random by weight, so any of the three titles is accepted.
		assertTrue(promo, promo.equals("Star Drop") || promo.equals("Puzzle Box") || promo.equals("Tiny Racer"));
		assertTrue(PubShareService.getInstance().getServerTime() != null);
	}

	@Test
	public void laterStartReportsRecordedDisplaysThenTrimsEarlierStarts() throws Exception {
		server = new SpreadServer(18480);
		// Seeds one earlier start and one display record from that start, with 2 shows of type 1.
		app.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE).edit()
				.putInt(Constance.APP_STARIT_TIMES, 1)
				.putString(Constance.LOCAL_AD_INFO_KEY, "{\"array\":[{\"appID\":\"com.example.old\",\"startTimes\":\"1\","
						+ "\"beginTime\":\"20260101120000\",\"showTimes\":\"2\",\"showType\":\"1\"}]}")
				.commit();
		Host.launchBubble();
		// Waits until the display report is sent and the stored list's first record carries start
		// count 2, the current start.
		Host.waitFor(() -> sent("adsView").size() == 1 && !SpreadUtil.getLocalAppInfoList(app).isEmpty()
				&& SpreadUtil.getLocalAppInfoList(app).get(0).getAppStartTimes().equals("2"));

		Map<String, String> report = sent("adsView").get(0);
		assertEquals("com.example.old", report.get("viewAppId"));
		assertEquals("2", report.get("viewShowTimes"));
		assertEquals("1", report.get("viewShowTypes"));
		// The stored count of 1 plus this launch gives startTimes 2, and no startApp report is
		// expected on a later start.
		assertEquals("2", sent("start").get(0).get("startTimes"));
		assertTrue(sent("startApp").isEmpty());
		// After the report, records from start 1 are expected to be gone, so every remaining
		// record belongs to start 2.
		for (LocalDisplayAppDO record : SpreadUtil.getLocalAppInfoList(app)) {
			assertEquals("2", record.getAppStartTimes());
		}
	}

	@Test
	public void unreadableDisplayRecordsAreDroppedAndRecordingGoesOn() throws Exception {
		server = new SpreadServer(18480);
		// The record has only an appID, so it can't be read in full and is expected to be dropped.
		app.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE).edit()
				.putString(Constance.LOCAL_AD_INFO_KEY, "{\"array\":[{\"appID\":\"com.example.old\"}]}").commit();
		Host.launchBubble();
		Host.waitFor(() -> shownAlerts().size() == 2 && sent("adsView").size() == 1);

		// The dropped record isn't reported, and this launch's promo starts a new list whose first
		// record shows once.
		assertEquals("", sent("adsView").get(0).get("viewAppId"));
		assertEquals("1", SpreadUtil.getLocalAppInfoList(app).get(0).getShowTimes());
	}

	@Test
	public void cancelledRequestTellsTheDelegate() {
		final List<String> told = new ArrayList<String>();
		// Used directly, without SpreadApi, so only the request and its cancel are under test.
		NetService service = new NetService();
		service.setDelegate(new NetServiceDelegate() {
			public void didReceiveResponse(String response, NetService netService) {
				told.add("response");
			}

			public void didFailToReceiveResponse(String response, NetService netService) {
				told.add("failure");
			}

			public void didCancelUrlConnectiong(NetService netService) {
				told.add("cancel");
			}
		});
		service.sendHttpRequest(Constance.SPREAD_SERVER_ADDRESS + "action=start", Constance.HTTP_RQUEST_TIME_OUT_INTERVAL);
		// Cancelling right after sending must end in the cancel callback alone, with no failure or
		// response reported.
		service.cancel();
		Host.waitFor(() -> !told.isEmpty());
		assertEquals(List.of("cancel"), told);
	}

	@Test
	public void failedStartSwitchesOnceToTheBackupAddress() throws Exception {
		// Only the backup port answers, so requests to the main address fail.
		server = new SpreadServer(18481);
		Host.launchBubble();
		Host.waitFor(() -> shownAlerts().size() == 2);

		// This server sees exactly one start request, sent through the backup address, and it
		// still counts as the first start.
		assertEquals(1, sent("start").size());
		assertEquals("1", sent("start").get(0).get("startTimes"));
		// The switch is kept in the service singleton for later requests.
		assertTrue(PubShareService.getInstance().isShoudUseBackupUrl());
	}

	@Test
	public void weightedPickSkipsInstalledAppsItselfAndZeroWeights() throws Exception {
		server = new SpreadServer(18480);
		// Installing stardrop takes it out of the candidates.
		install("com.example.stardrop");
		final List<String> picks = new ArrayList<String>();
		// The observer fires once per pick and reads the chosen app from SpreadApi; over 30 rounds
		// the set of picks must be exactly puzzlebox and tinyracer, so no other app ever comes up.
		PubShareService.getInstance().getObserverable().addObserver((o, arg) -> picks.add(SpreadApi.getInstance().getNormalAlertDO().getAppID()));
		for (int i = 1; i <= 30; i++) {
			final int n = i;
			SpreadApi.startSpread(app);
			// Each round waits for its own pick before the next startSpread, which keeps picks and
			// rounds in step.
			Host.waitFor(() -> picks.size() == n);
		}

		Set<String> kinds = new HashSet<String>(picks);
		assertEquals(new HashSet<String>(List.of("com.example.puzzlebox", "com.example.tinyracer")), kinds);
	}

	@Test
	public void updateAlertOpensTheMarketLinkOrTheAppsOwnPage() throws Exception {
		server = new SpreadServer(18480);
		Bubble bubble = Host.launchBubble();
		Host.waitFor(() -> shownAlerts().size() == 2);

		// The update alert's negative button is expected to open this app's own market details
		// page, both for the server's update and for an update whose address points at an apk.
		click(shownAlerts().get(0), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("market://details?id=com.quadefen.kumaanzhi", shadowOf(bubble).getNextStartedActivity().getDataString());

		UpdateDO update = new UpdateDO();
		update.setUpdateVersion("9.0");
		update.setUpdateAddress("http://localhost/bubble.apk");
		// Replaces the update data in the singleton so showUpdateAlert shows version 9.0.
		SpreadApi.getInstance().setUpdateDO(update);
		SpreadApi.showUpdateAlert();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Update to version: 9.0", title(alert));
		click(alert, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("market://details?id=com.quadefen.kumaanzhi", shadowOf(bubble).getNextStartedActivity().getDataString());

		SpreadApi.showUpdateAlert();
		alert = (AlertDialog) ShadowDialog.getLatestDialog();
		// The positive button only dismisses the alert; no activity is started.
		click(alert, AlertDialog.BUTTON_POSITIVE);
		assertFalse(alert.isShowing());
		assertEquals(null, shadowOf(bubble).getNextStartedActivity());
	}

	@Test
	public void promoAlertRecordsDisplaysReportsTheClickAndOpensTheMarket() throws Exception {
		Bubble bubble = launchWithOnlyStarDropToPromote();
		SpreadApi.showNormalAlert();
		// showNormalAlert adds a third dialog that promotes stardrop again.
		Host.waitFor(() -> shownAlerts().size() == 3);

		AlertDialog promo = shownAlerts().get(2);
		assertEquals("Star Drop", title(promo));
		assertEquals("Catch the falling stars.", String.valueOf(shadowOf(promo).getMessage()));
		// Each display is recorded, so after the launch's promo and this one, stardrop shows 2
		// times.
		LocalDisplayAppDO record = SpreadUtil.getLocalAppInfoList(app).get(0);
		assertEquals("com.example.stardrop", record.getAppID());
		assertEquals("2", record.getShowTimes());

		click(promo, AlertDialog.BUTTON_NEGATIVE);
		Host.waitFor(() -> shadowOf(bubble).peekNextStartedActivity() != null);
		assertEquals("market://details?id=com.example.stardrop", shadowOf(bubble).getNextStartedActivity().getDataString());
		Map<String, String> click = sent("adsClick").get(0);
		// The promo alert's click carries alertType 1, unlike the 4 the more-apps list sends.
		assertEquals("1", click.get("alertType"));
		assertEquals("com.example.stardrop", click.get("clickAppId"));
	}

	@Test
	public void alertsCloseWhenNoAppOpensMarketLinks() throws Exception {
		launchWithOnlyStarDropToPromote();
		// With no activity able to handle the market intent, each alert is expected to close
		// rather than fail.
		shadowOf(app).checkActivities(true);
		click(shownAlerts().get(0), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(shownAlerts().get(0).isShowing());

		click(shownAlerts().get(1), AlertDialog.BUTTON_NEGATIVE);
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Only the promo click is reported; the update alert sends no click.
		assertEquals(1, sent("adsClick").size());
	}

	@Test
	public void promoAlertLaunchesAnInstalledApp() throws Exception {
		Bubble bubble = launchWithOnlyStarDropToPromote();
		// Installing stardrop with a launcher activity after launch makes it openable, so the
		// promo is expected to start it instead of the market page.
		install("com.example.stardrop");
		ComponentName main = new ComponentName("com.example.stardrop", "com.example.stardrop.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);

		click(shownAlerts().get(1), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(main, shadowOf(bubble).getNextStartedActivity().getComponent());
		// Opening an installed app sends no click report.
		assertTrue(sent("adsClick").isEmpty());
	}

	@Test
	public void promoShowsAgainAfterThirtySecondsAway() throws Exception {
		server = new SpreadServer(18480);
		// Keeps the controller so the test can pause and resume the activity.
		ActivityController<Bubble> controller = Host.launchBubble(0x20000);
		Host.waitFor(() -> shownAlerts().size() == 2);

		controller.pause();
		// Ten seconds away is too short for the promo to return, so the dialog count stays at 2.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shownAlerts().size());

		controller.pause();
		// A 30-second absence brings the promo back, and it must show the same app as before.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, shownAlerts().size());
		assertEquals(title(shownAlerts().get(1)), title(shownAlerts().get(2)));
	}
}
