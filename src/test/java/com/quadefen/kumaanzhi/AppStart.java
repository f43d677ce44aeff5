/*
 * Runs a full launch against a local SpreadServer and prints, without asserting, the two startup
 * dialogs, every service the launch started, and the more-apps screen's title and list. Each wait
 * drives the main looper so posted work and server replies land before printing, and the finally
 * block stops the server even when a wait times out.
 */
package com.quadefen.kumaanzhi;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.g6677.game.spread.TestMoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import spreadserver.SpreadServer;

/**
 * The start: launches the game against the spread stand-in and prints what a player sees.
 * Run it with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		SpreadServer server = new SpreadServer(18480);
		try {
			Host.launchBubble();
			Host.waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " / " + shadowOf((AlertDialog) dialog).getMessage());
			}
			// Each getNextStartedService call removes one intent from the queue, so the loop
			// empties it and ends on null.
			for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
				System.out.println("service started: " + service.getAction());
			}

			TestMoreActivity more = Robolectric.buildActivity(TestMoreActivity.class).setup().get();
			ListView list = (ListView) more.findViewById(R.id.content_listview);
			// The list fills only after the server's reply, so the test waits for a first row.
			Host.waitFor(() -> list.getAdapter().getCount() > 0);
			System.out.println(((TextView) more.findViewById(R.id.title_textview)).getText() + ":");
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				ImageView icon = (ImageView) row.findViewById(R.id.icon);
				// Icons are set after the row is built, so each row waits for its image, and
				// waitFor fails the run after 10 seconds.
				Host.waitFor(() -> icon.getDrawable() != null);
				System.out.println("  [icon] " + ((TextView) row.findViewById(R.id.app_name)).getText() + "  [FREE]");
			}
		} finally {
			server.stop();
		}
	}
}
