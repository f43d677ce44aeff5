package com.g6677.android.angryn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.quadefen.kumaanzhi.Host;
import com.quadefen.kumaanzhi.R;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

		assertTrue(Host.launchBubble(0x10000).get().isFinishing());
	}
}
