/*
 * Stand-in for cocos2d-x's Java library (an engine, not rebuilt here): the activity the game
 * extends. It keeps the package name and does nothing else.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
	private static String packageName;

	protected void setPackageName(String packageName) {
		Cocos2dxActivity.packageName = packageName;
	}
}
