/*
 * Drives Bubble, the game activity, through Host: a full-screen launch with a working GL view and
 * the early finish on a GLES 1.0 device, moving the ad bar, reading a picked photo's path through
 * a content provider, and crediting earned coins to the template PubShareService. The main looper
 * is drained after calls whose effects may be posted, such as setADLayoutUp and the points
 * callbacks.
 */
package com.g6677.android.angryn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dralerix.diguo.template.PubShareService;

import com.quadefen.kumaanzhi.Host;
import com.quadefen.kumaanzhi.R;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BubbleTest {
	@Before
	public void setUp() throws Exception {
		Host.reset();
	}

	@Test
	public void launchShowsTheGameFullScreenOrClosesWithoutGles2() {
		Bubble bubble = Host.launchBubble();
		assertTrue((bubble.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		Cocos2dxGLSurfaceView glView = (Cocos2dxGLSurfaceView) bubble.findViewById(R.id.game_gl_surfaceview);
		assertTrue(glView.getCocos2dxRenderer() != null);
		assertSame(bubble.findViewById(R.id.textField), glView.getTextField());
		assertTrue(!bubble.isFinishing());

		// 0x10000 is GLES 1.0 in reqGlEsVersion's major/minor packing, so Bubble is expected to
		// finish right away.
		assertTrue(Host.launchBubble(0x10000).get().isFinishing());
	}

	@Test
	public void adBarMovesToTopOrBottom() {
		Bubble bubble = Host.launchBubble();
		// The bar must be 320 by 50 dp; converting with the activity's own display metrics keeps
		// the check density-independent, e.g. at density 1.5, 320 dp gives 480 px after the int
		// cast.
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, bubble.getResources().getDisplayMetrics());
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, bubble.getResources().getDisplayMetrics());

		for (boolean up : new boolean[] { true, false }) {
			bubble.setADLayoutUp(up);
			// The change may be posted to the main thread, so the looper is drained before the
			// params are read.
			shadowOf(Looper.getMainLooper()).idle();
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bubble.findViewById(R.id.adContentLayout).getLayoutParams();
			assertEquals(width, lp.width);
			assertEquals(height, lp.height);
			// RelativeLayout stores a set rule as TRUE (-1) and an unset one as 0, so exactly one
			// of the two alignments may be on.
			assertEquals(up ? RelativeLayout.TRUE : 0, lp.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
			assertEquals(up ? 0 : RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		}
	}

	/**
	 * Written by the cursor's getString so the test sees which column value Bubble read; static
	 * because Robolectric creates the provider instance itself.
	 */
	static String readPath;

	public static class Photos extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// A null projection falls back to all three columns; the overridden getString records
			// every value it returns.
			MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] { "_id", "title", "_data" }) {
				public String getString(int column) {
					readPath = super.getString(column);
					return readPath;
				}
			};
			// Only one row, so whatever Bubble reads comes from it; the _data path is the value
			// the test expects to reach the GL side.
			cursor.newRow().add("_id", 7).add("title", "picked").add("_data", "/sdcard/DCIM/picked.jpg");
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void pickedPhotoPathGoesToTheGlThread() {
		// Registers the provider under authority "photos" so the content URI used below resolves
		// to it.
		Robolectric.setupContentProvider(Photos.class, "photos");
		Bubble bubble = Host.launchBubble();
		readPath = null;
		// A cancelled pick with no data must read nothing from the provider.
		bubble.onActivityResult(Bubble.REQUEST_SELECT_PHOTO, Activity.RESULT_CANCELED, null);
		assertEquals(null, readPath);

		bubble.onActivityResult(Bubble.REQUEST_SELECT_PHOTO, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos/7")));
		assertEquals("/sdcard/DCIM/picked.jpg", readPath);
	}

	@Test
	public void earnedPointsAreCreditedOnceWithACongratulation() {
		Bubble bubble = Host.launchBubble();
		int before = PubShareService.getInstance().getTotalMoney();
		// getUpdatePoints reports 30, and the spend response that follows is expected to credit
		// those coins once and show one congratulation.
		bubble.getUpdatePoints("", 30);
		bubble.getSpendPointsResponse("", 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + 30, PubShareService.getInstance().getTotalMoney());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Congratulations! You have earned 30 coins!", String.valueOf(shadowOf(dialog).getMessage()));

		// A second spend response must neither add the 30 again nor show another dialog, which the
		// unchanged total and the single shown dialog confirm.
		bubble.getSpendPointsResponse("", 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + 30, PubShareService.getInstance().getTotalMoney());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
