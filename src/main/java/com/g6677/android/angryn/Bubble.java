/*
 * Hosts the Cocos2d-x game view, whose native code comes from the "game" library. onCreate
 * registers the activity with PubShareService and goes full screen with the screen kept on. Only
 * on a device with OpenGL ES 2.0 does it wire the GL view, start the offer wall, call
 * DDJni.removeAD and restart the reminder service. Point callbacks store a count in addPoint, then
 * credit it and show a dialog through mHandler.
 */
package com.g6677.android.angryn;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadefen.kumaanzhi.R;
import com.dralerix.diguo.template.DDJni;
import com.dralerix.diguo.template.GameHandlerInterface;
import com.dralerix.diguo.template.PubShareService;
import com.g6677.spread.SpreadApi;
import com.g6677.spread.util.LanguageUtil;
import com.g6677.spread.util.SpreadUtil;
import com.talvizo.myofferwall;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class Bubble extends Cocos2dxActivity implements GameHandlerInterface{

	static {
		// The static initializer loads the library when the class loads, before native methods
		// such as nativePhotoIsPickedWithPath can run.
		System.loadLibrary("game");
	}
	
	public static final int REQUEST_SELECT_PHOTO = 1;
	
	private Cocos2dxGLSurfaceView mGLView;
    
    /**
     * The Handler is created with the activity on the main thread, so posted tasks run on the UI
     * thread.
     */
    public Handler mHandler = new Handler();
    
    /**
     * Set when the object is created and on each onPause. onResume compares against it.
     */
    long prevTime = System.currentTimeMillis();
    /**
     * Count stored by getUpdatePoints. The posted dialog task resets it to zero.
     */
    private int addPoint=0;
	/**
	 * Becomes true on the first onResume, so the startup spread alerts run once per activity
	 * instance.
	 */
	private boolean isFirstLaunch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PubShareService.getInstance().setGameHandler(this);
		SpreadUtil.getDeviceID(this);

		// requestWindowFeature must come before setContentView, which is called below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//不锁屏
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Without ES 2.0 the activity finishes, and the ad, DDJni and service steps are skipped.
		if (detectOpenGLES20()) {
			// get the packet name
			super.setPackageName(getApplication().getPackageName());

			this.setContentView(R.layout.game_demo);

			this.mGLView = (Cocos2dxGLSurfaceView) this
					.findViewById(R.id.game_gl_surfaceview);
			// The client version is set before the renderer is attached, as GLSurfaceView
			// requires.
			this.mGLView.setEGLContextClientVersion(2);
			this.mGLView.setCocos2dxRenderer(new Cocos2dxRenderer());
			this.mGLView.setTextField((Cocos2dxEditText) this
					.findViewById(R.id.textField));
			
			loadAD();
			DDJni.removeAD();
			
			// setPackage limits this action intent to this app. Each launch restarts the service's
			// three-day timer.
			Intent intent = new Intent("com.dralerix.diguo.template.LocalNotificationService");
			intent.setPackage(getPackageName());
			startService(intent);
			
		} else {
			Log.d("activity", "don't support gles2.0");
			finish();
		}
	}


	private boolean detectOpenGLES20() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// The high 16 bits hold the major version and the low 16 bits the minor. 0x30000 (3.0)
		// passes; 0x10001 (1.1) fails.
		return (info.reqGlEsVersion >= 0x20000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		long t2 = System.currentTimeMillis();
		if(!isFirstLaunch){
			isFirstLaunch = true;
			//第一次显示广告
			Runnable task = new Runnable(){
				@Override
				public void run() {

	    			SpreadApi.startSpread(Bubble.this);
					SpreadApi.showUpdateAlert();
					SpreadApi.showNormalAlert();
				}
			};
			// Posted, so the alerts run on the main thread after onResume returns.
			loadHandlerPostMethod(task);
		}else if(t2-prevTime>=30000){
			SpreadApi.showNormalAlertAgain(Bubble.this);
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		prevTime=System.currentTimeMillis();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void loadHandlerPostMethod(Runnable task){
		this.mHandler.post(task);
	}
	
	public void getSpendPointsResponse(String response, int status) {
		// Runs only after getUpdatePoints stored a positive count. The money is credited at once,
		// before the dialog task runs.
		if(addPoint>0){
			PubShareService.getInstance().changeTotalMoney(addPoint);
			final Activity act = this;
			Runnable task = new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new Builder(act);
					builder.setTitle("Free Coins!")
					.setMessage("Congratulations! You have earned "+addPoint+" coins!")
					.setCancelable(true)
					.setNegativeButton(LanguageUtil.getStringByKey("ok"), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					
					AlertDialog dialog = builder.create();
					dialog.show();
					
					// Reset after the message has read addPoint, so the dialog shows the credited
					// amount.
					addPoint=0;
				}
			};
			
			loadHandlerPostMethod(task);
		}
	}
	
	public void getSpendPointsResponseFailed(String message) {
	}

	public void getUpdatePoints(String response, int status) {
		// The status argument is taken as the number of points earned.
		addPoint = status;
	}

	public void getUpdatePointsFailed(String message) {
		System.out.println("error");
	}
	
   @Override
 public void setADLayoutUp(final boolean isUp) {
 	final LinearLayout adContentLayout = (LinearLayout)findViewById(R.id.adContentLayout);
 	// A 320×50 dp banner in pixels for this screen's density. At density 2.0 that is 640×100 px.
 	final int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
 	final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
   
 	Runnable task = new Runnable() {
 		@Override
         public void run() {
 			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
 			if(isUp){
 				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
 			}else{
 				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
 			}
 			adContentLayout.setLayoutParams(lp);
         }
 	};
 	// Posted through mHandler, so the layout change runs on the main thread.
 	this.mHandler.post(task);
 }
 
 private void loadAD(){
 	myofferwall.instance().init(this, mHandler);
 }
 
 private void initChartBoost(){
 }

 /**
  * Implemented in the native "game" library.
  */
 private native void nativePhotoIsPickedWithPath(final String path);
 
 @Override
 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 	// Any request code is accepted; only RESULT_OK results are handled.
 	if(resultCode == Activity.RESULT_OK){
         Uri uri = data.getData();
         // Reads the MediaStore DATA column for the returned URI. managedQuery ties the cursor to
         // the activity's lifecycle.
         final Cursor cursor = this.managedQuery(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
         // An empty result skips the native call.
         if (cursor.moveToFirst()) {
         	// The native call runs on the GL thread and reads the path column of the first row there.
         	mGLView.queueEvent(new Runnable() {
 				public void run() {
 					nativePhotoIsPickedWithPath(cursor.getString(0));
 				}
 			});
         }
     }
 }
}
