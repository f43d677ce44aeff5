/*
 * Tests the more-apps screen against a local SpreadServer on the main address's port: a Loading
 * dialog, a list of promoted apps that aren't installed, each with a FREE button, opening the
 * tapped app's market page while reporting the click, and closing on the close button. A second
 * test runs with no server to check the error toast and the Japanese loading title.
 */
package com.g6677.game.spread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quadefen.kumaanzhi.Host;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import spreadserver.SpreadServer;

@RunWith(RobolectricTestRunner.class)
public class TestMoreActivityTest {
	/**
	 * Captured at construction so tearDown can restore the default locale a test changes.
	 */
	private final Locale locale = Locale.getDefault();
	private SpreadServer server;

	@Before
	public void setUp() throws Exception {
		Host.reset();
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
		if (server != null) {
			server.stop();
		}
	}

	private static String loadingTitle() {
		return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
	}

	/**
	 * Builds a fresh row view; every row must carry a FREE button, and the app name is returned.
	 */
	private static String name(ListView list, int pos) {
		View row = list.getAdapter().getView(pos, null, list);
		assertEquals("FREE", ((Button) row.findViewById(R.id.free_button)).getText().toString());
		return ((TextView) row.findViewById(R.id.app_name)).getText().toString();
	}

	@Test
	public void listsAppsNotInstalledAndOpensTheTappedOne() throws Exception {
		server = new SpreadServer(18480);
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.tinyracer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		TestMoreActivity more = Robolectric.buildActivity(TestMoreActivity.class).setup().get();
		assertEquals("Loading", loadingTitle());
		final ListView list = (ListView) more.findViewById(R.id.content_listview);
		// With com.example.tinyracer installed, three rows are expected once the server's list
		// arrives.
		Host.waitFor(() -> list.getAdapter().getCount() == 3);

		// The first two rows may come in either order, so they are compared as a set; Sleepy Sheep
		// must be third.
		assertEquals(new HashSet<String>(List.of("Star Drop", "Puzzle Box")), new HashSet<String>(List.of(name(list, 0), name(list, 1))));
		assertEquals("Sleepy Sheep", name(list, 2));

		// Finds whichever of the first two rows is Puzzle Box.
		int puzzle = name(list, 0).equals("Puzzle Box") ? 0 : 1;
		list.performItemClick(list.getAdapter().getView(puzzle, null, list), puzzle, puzzle);
		Host.waitFor(() -> shadowOf(more).peekNextStartedActivity() != null);
		assertEquals("market://details?id=com.example.puzzlebox", shadowOf(more).getNextStartedActivity().getDataString());
		// Index 1 is the second request the server received, expected to be the click report with
		// alertType 4.
		assertEquals("4", server.getRequests().get(1).get("alertType"));
		assertEquals("adsClick", server.getRequests().get(1).get("action"));

		// checkActivities(true) makes startActivity throw when no activity handles the intent; the
		// screen is then expected to close its dialog rather than fail.
		shadowOf(more.getApplication()).checkActivities(true);
		list.performItemClick(list.getAdapter().getView(puzzle, null, list), puzzle, puzzle);
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		more.findViewById(R.id.close_button).performClick();
		assertTrue(more.isFinishing());
	}

	@Test
	public void serverErrorSaysSoInJapaneseToo() {
		// No server runs in this test, so the request fails and an English error toast is
		// expected.
		Locale.setDefault(Locale.US);
		Robolectric.buildActivity(TestMoreActivity.class).setup();
		Host.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Get app list error!", ShadowToast.getTextOfLatestToast());

		Locale.setDefault(Locale.JAPAN);
		// Under the Japan locale the loading dialog's title is expected in Japanese.
		Robolectric.buildActivity(TestMoreActivity.class).setup();
		assertEquals("読み込み中", loadingTitle());
	}
}
