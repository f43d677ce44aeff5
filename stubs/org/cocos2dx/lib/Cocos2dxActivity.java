/*
 * Stand-in for cocos2d-x's Java library (an engine, not rebuilt here): the activity the game
 * extends. Nothing here reads the package name, so setPackageName does nothing.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
	protected void setPackageName(String packageName) {
	}
}
