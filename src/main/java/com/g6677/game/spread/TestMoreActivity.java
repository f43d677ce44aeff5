/*
 * Customizes the spread library's "more" list screen. The three style hooks are left empty, so the
 * defaults apply. The top bar, main background and close button take images from this package's
 * drawables. On each resume the activity hands itself to SpreadApi as its Context.
 */
package com.g6677.game.spread;

import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.TextView;

import com.g6677.spread.SpreadApi;
import com.g6677.spread.activity.SpreadMoreListActivity;

public class TestMoreActivity extends SpreadMoreListActivity {

	/* (non-Javadoc)
	 * @see com.g6677.spread.activity.SpreadMoreListActivity#setAppNameStyle(android.widget.TextView)
	 */
	@Override
	public void setAppNameStyle(TextView view) {

	}

	/* (non-Javadoc)
	 * @see com.g6677.spread.activity.SpreadMoreListActivity#setCloseButtonStyle(android.widget.Button)
	 */
	@Override
	public void setCloseButtonStyle(Button view) {

	}
	
	/* (non-Javadoc)
	 * @see com.g6677.spread.activity.SpreadMoreListActivity#setFreeButtonStyle(android.widget.Button)
	 */
	@Override
	public void setFreeButtonStyle(Button view) {

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//更换Context
		SpreadApi.changeContext(this);
	}

	/*返回topbar图片
	 * @see com.g6677.spread.activity.SpreadMoreListActivity#getTopbarBG()
	 */
	@Override
	public Drawable getTopbarBG() {
		// R here is com.g6677.game.spread.R, not the game's own resource class.
		return getResources().getDrawable(R.drawable.slt_bg);
	}
	
	@Override
	public Drawable getMainBG() {
		return getResources().getDrawable(R.drawable.dt_bg);
	}

	@Override
	public Drawable getCloseButtonImage() {
		return getResources().getDrawable(R.drawable.ht_btn);
	}
}
