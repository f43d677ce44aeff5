/*
 * Stand-in for cocos2d-x's Java library (an engine, not rebuilt here): the game's GL view. It
 * keeps its renderer and text field and renders nothing; no GL thread runs, so queueEvent runs
 * the event at once.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private Cocos2dxRenderer mRenderer;
	private Cocos2dxEditText mTextField;

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only stores it, whereas cocos2d-x also calls setRenderer, which starts the GL thread.
	 */
	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
		mRenderer = renderer;
	}

	public Cocos2dxRenderer getCocos2dxRenderer() {
		return mRenderer;
	}

	public void setTextField(Cocos2dxEditText textField) {
		mTextField = textField;
	}

	public Cocos2dxEditText getTextField() {
		return mTextField;
	}

	@Override
	public void queueEvent(Runnable r) {
		r.run();
	}
}
