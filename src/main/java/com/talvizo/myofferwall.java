/*
 * Singleton wrapper around the AdSpotManager spot-ad SDK. It shows ads only when the SDK class is
 * present and, optionally, after a delay, and it keeps the Handler and context passed to init for
 * later dialogs and preference access. Most decisions read one string stored under "myconfig" in
 * the default shared preferences, where each character position is a separate switch and each Is*
 * method reads one or two positions. init must run before doFree, since the posted work uses the
 * stored Handler and context. Preference helpers fall back to the stored context when passed null,
 * and return the default or write nothing when both are null.
 */
package com.talvizo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.base.MyCoder;
import net.miidi.ad.spot.AdSpotManager;

public class myofferwall {
	
	/**
	 * Credentials passed to AdSpotManager.init by initmd; public and static so callers can set
	 * them before init.
	 */
	public static String sStrMdId = "YOUR_MD_APP_ID";
    public static String sStrMdMIMA = "YOUR_MD_APP_SECRET";
    
    /**
     * When true, showmdmedia also requires isdelayok; sdelaytime is the delay in seconds that
     * isdelayok compares against the saved startup time.
     */
    public static boolean sShowMDdelay = false;
		public static int sdelaytime = 300;

    Handler mHandler = null;
    Context mActivity = null;
    /**
     * Balance shown in dialog text; nothing in this class changes it from 0.
     */
    float    mfPoints = 0.0f;
	public static myofferwall instance()
	{
		if (_instance == null)
			_instance = new myofferwall();
		return _instance;
	}
	
	public boolean checkvalid()
	{
		return false;
	}
	
	/**
	 * True when AdSpotManager loads by reflection, so callers never touch the SDK when its class
	 * is absent; the failure is only logged.
	 */
	public boolean checkmdvalid()
	{
		boolean bvalid = false;
		try
		{
			Class c;
			c= Class.forName("net.miidi.ad.spot.AdSpotManager");
			bvalid = (c != null);
		}
		catch (ClassNotFoundException e1) 
		{
            e1.printStackTrace();
            Log.v("", "newpush InitPush2 error");
		}
		return bvalid;
	}
	
	void initmd(Activity ctx)
	{
		if (checkmdvalid())
		{
			AdSpotManager.init(ctx, sStrMdId, sStrMdMIMA); 
		}
	}
	
	public boolean showmdmedia(Context ctx)
	{
		boolean breturn = false;
		if (checkmdvalid())
		{
			// With the delay switched off isdelayok is not consulted; otherwise it must pass. The
			// SDK's own isAllowShow must also agree before an ad is shown.
			if (!sShowMDdelay || isdelayok(ctx))
			{
				if (AdSpotManager.isAllowShow(ctx))
				{
					AdSpotManager.showSpotAd(ctx);
					breturn = true;
				}
			}
		}
		return breturn;
	}
	
	/**
	 * Stores the context and Handler used by later dialog and preference calls, then initializes
	 * the SDK when its class is present.
	 */
	public void init(Activity ctx, 
			Handler handler)
	{
		mActivity = ctx;
		mHandler = handler;
		initmd(ctx);
	}
	
	public void showwall(Context ctx)
	{
	}
	static myofferwall _instance = null;

	void doFree(final Activity ctx,boolean bIsOk,final int nmonths)
	{
		// Posts the result handling to the stored Handler, so the dialogs are built on that
		// Handler's thread; mHandler is null until init runs.
		mHandler.post(new Runnable(){
			public void run()
	        {
				_doFree(ctx,bIsOk,nmonths);
	        }
		});
	}
	
	private void showMessageBox(final Context ctx, final String title, final String msg)
    {
        // Skips silently without a Handler or context, and any exception while building the dialog
        // is swallowed.
        if (mHandler!=null && ctx!=null)
        mHandler.post(new Runnable()
        {
                public void run()
                {
                	try{
                new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton("确定", null)
                .show();
                }
                catch (Exception e) {
				}
                }
        });
    }
	
	
	
	/**
	 * On success shows a confirmation, asks MyCoder for a key covering nmonths, and adds 50 to the
	 * stored "youmipoint" integer, e.g. 20 becomes 70. On failure it shows a dialog whose first
	 * button calls showwall.
	 */
	void _doFree(final Activity ctx,boolean bIsOk,final int nmonths)
	{
		if (bIsOk)
		{
			showMessageBox(ctx,"免广告成功","谢谢您的支持，重启后生效");
			MyCoder.instance().getKey(ctx,nmonths);
			
			// Uses mActivity rather than ctx, so the count lives in mActivity's default
			// preferences.
			int nTime = getIntPreferencesValue(mActivity, "youmipoint", 0);
			nTime += 50;
			SaveIntPreference(mActivity, "youmipoint", nTime);
		}
		else
		{
			
			 new AlertDialog.Builder(mActivity)
		     .setTitle("积分消费失败")
		     .setMessage("您的积分余额不足")
		     .setNegativeButton("获取积分", new DialogInterface.OnClickListener(){
		
		           public void onClick(DialogInterface arg0, int arg1) {
		            	 showwall(ctx);
		           }
		     })
		     .setPositiveButton("以后再说", null)
		     .show();
			
			
		}
	}
	
	
	/**
	 * Returns true whenever checkvalid is false or MyCoder reports a valid key; otherwise shows
	 * the activation dialog and returns false.
	 */
	public boolean canfreeplay(final Activity ctx)
	{
		if (checkvalid())
		{
			
			
			if (!MyCoder.instance().isKeyValid(ctx))
			{
				 new AlertDialog.Builder(mActivity)
			     .setTitle("游戏尚未激活")
			     .setMessage("只需要获取50积分即可激活，你当前的积分为:"+ mfPoints)
			     .setNegativeButton("获取积分", new DialogInterface.OnClickListener(){
			
			           public void onClick(DialogInterface arg0, int arg1) {
			            	 showwall(ctx);
			           }
			     })
			     .setNeutralButton("激活", new DialogInterface.OnClickListener(){
					
				           public void onClick(DialogInterface arg0, int arg1) {
				            	   free(ctx);
				           }
				     })
			     .setPositiveButton("以后再说", null)
			     .show();
				 
				 return false;
			}
		}
		
		return true;
	}
	
	public boolean freeguanggao(final Activity ctx)
	{
	
		// Returns false only when checkvalid is true and no valid key exists, after showing the
		// prompt; with a valid key it shows the balance and returns true.
		if (checkvalid())
		{
			if (MyCoder.instance().isKeyValid(ctx))
			{
				
				 new AlertDialog.Builder(mActivity)
			     .setTitle("激活成功")
			     .setMessage("你已经免除广告，剩余积分为:"+ mfPoints)
			     .setPositiveButton("确定", null)
			     .show();
				
			}
			else
			{
				 new AlertDialog.Builder(mActivity)
			     .setTitle("游戏尚未激活")
			     .setMessage("只需要获取50积分即可免除广告，你当前的积分为:"+ mfPoints)
			     .setNegativeButton("获取积分", new DialogInterface.OnClickListener(){
			
			           public void onClick(DialogInterface arg0, int arg1) {
			            	 showwall(ctx);
			           }
			     })
			     .setNeutralButton("激活", new DialogInterface.OnClickListener(){
					
				           public void onClick(DialogInterface arg0, int arg1) {
				            	   free(ctx);
				           }
				     })
			     .setPositiveButton("以后再说", null)
			     .show();
				 
				 return false;
			}
		}
		return true;
	
	}
	public void chaxun(Context ctx)
    {
		if (!checkvalid())
		{

			return;
		}
    }
	
	public void free(Activity ctx)
    {
		if (!checkvalid())
		{

			return;
		}
    }
	
	/**
	 * Each Save*Preference commits synchronously, so a following get*PreferencesValue call sees
	 * the written value.
	 */
	public void SaveDoublePreference(Context ctx,String strKey,Float fValue)
    {
		if (ctx == null)
			ctx = mActivity;
		if (ctx != null)
		{
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat(strKey, fValue);
        editor.commit();
		}
    }
	
	public Float  getDoublePreferencesValue(Context ctx, String key, Float defvalue) 
	{
		if (ctx == null)
			ctx = mActivity;
		if (ctx != null)
		{
		SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(ctx);
		defvalue= settings.getFloat(key, defvalue);
		}
		return defvalue;
	}
	

	
	public void SaveStringPreference(Context ctx,String strKey,String value)
    {
		if (ctx == null)
			ctx = mActivity;
		if (ctx != null)
		{
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(strKey, value);
        editor.commit();
		}
    }
	 	
	
	public String getPreferencesValue(Context ctx, String key, String defvalue) 
	{
		if (ctx == null)
			ctx = mActivity;
		if (ctx != null)
		{
		SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(ctx);
		defvalue= settings.getString(key, defvalue);
		}
		return defvalue;
	}
	
	
	public void SaveIntPreference(Context ctx,String strKey,int value)
    {
		if (ctx == null)
			ctx = mActivity;
		if (ctx != null)
		{
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(strKey, value);
        editor.commit();
		}
    }
	
	public boolean getBoolPreferencesValue(Context ctx, String key, Boolean defvalue) 
	{
		// defvalue is unboxed here, so it must not be null.
		boolean b = defvalue;
		if (ctx == null)
			ctx = mActivity;
		if (ctx != null)
		{
		SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(ctx);
		b= settings.getBoolean(key, defvalue);
		}
		return b;
	}
	
	public void SaveBoolPreference(Context ctx,String strKey,Boolean value)
    {
		if (ctx == null)
			ctx = mActivity;
		if (ctx != null)
		{
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(strKey, value);
        editor.commit();
		}
    }
	
	public int 	getIntPreferencesValue(Context ctx, String key, int defvalue) 
	{
		if (ctx == null)
			ctx = mActivity;
		if (ctx != null)
		{
		SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(ctx);
		defvalue= settings.getInt(key, defvalue);
		}
		return defvalue;
	}
	
	
	/**
	 * Decides whether to force payment from "myconfig". When position 0 is "0", payment is never
	 * forced. Otherwise positions 3 and 2 form a two-digit count; e.g. "1052000000" gives "25".
	 * While the stored "freecount" is below that count it is incremented and false returned, so
	 * the first 25 checks pass free and the 26th returns true. When nothing is stored, the default
	 * string gives false.
	 */
	public boolean Isforcejifen(Context ctx)
	{
		//判断强制收费的开关是否开启
		String strosTXT = "0000000000";
		String mesItem = "";
		
		strosTXT =  getPreferencesValue(ctx, "myconfig", strosTXT);
		
		if (strosTXT != null && strosTXT.length() > 0)
		{
			mesItem = ""+strosTXT.charAt(0);
			
			if (mesItem.equals("0"))
			{
				return false;
			}
		}
		//判断超过多少次强制收费
		if (strosTXT != null && strosTXT.length() > 2)
		{
			mesItem = "" + strosTXT.charAt(2);
			if (strosTXT.length() > 3)
			{
				mesItem = strosTXT.charAt(3) + mesItem;
			}
			
			int ict = 0;
			try
			{
			  // A non-numeric pair leaves ict at 0, so no free checks remain and payment is
			  // forced.
			  ict = Integer.parseInt(mesItem);
			}
			catch (Exception e) {
			}
			
			int nfreetime = getIntPreferencesValue(ctx, "freecount", 0);
			if (nfreetime < ict)
			{
				SaveIntPreference(ctx, "freecount", nfreetime + 1);
				return false;
			}
		}
		
		//否则强制收费
		return true;
	}
	
	public boolean Isshowmoreg(Context ctx)
	{
		//开关是否开启
		String strosTXT = "0000000000";
		String mesItem = "";
		strosTXT =  getPreferencesValue(ctx, "myconfig", strosTXT);
	
		// Position 1 equal to "1" enables this switch; a string of two characters or fewer gives
		// false.
		if (strosTXT != null && strosTXT.length() > 1)
		{
			mesItem = ""+strosTXT.charAt(1);
			
			return mesItem.equals("1");
		}
		
		return false;
	}
	
	public boolean Isshowkuzai(Context ctx)
	{
		//开关是否开启
		String strosTXT = "0000000000";
		String mesItem = "";
		strosTXT =  getPreferencesValue(ctx, "myconfig", strosTXT);
		
		// Position 4 equal to "1" enables this switch.
		if (strosTXT != null && strosTXT.length() > 4)
		{
			mesItem = ""+strosTXT.charAt(4);
			
			return mesItem.equals("1");
			
			
		}
		
		return false;
	}
	
	public boolean Isshowkumiedia(Context ctx)
	{
		//开关是否开启
		String strosTXT = "0000000000";
		String mesItem = "";
		strosTXT =  getPreferencesValue(ctx, "myconfig", strosTXT);
		
		// Position 5 equal to "1" enables this switch.
		if (strosTXT != null && strosTXT.length() > 5)
		{
			mesItem = ""+strosTXT.charAt(5);
			
			return mesItem.equals("1");
		}
		
		return false;
	}
	
	public boolean Isshowyjf(Context ctx)
	{
		//开关是否开启
		String strosTXT = "0000002000";
		String mesItem = "";
		strosTXT =  getPreferencesValue(ctx, "myconfig", strosTXT);
		
		// Position 6 enables this switch when it is "2", where Isshowkg enables on "1". The
		// default has "2" there, so with no stored config this returns true.
		if (strosTXT != null && strosTXT.length() > 6)
		{
			mesItem = ""+strosTXT.charAt(6);
			
			return mesItem.equals("2");
		}
		return false;
	}
	
	public boolean Isshowvgao(Context ctx)
	{
		//开关是否开启
		String strosTXT = "0000002000";
		String mesItem = "";
		strosTXT =  getPreferencesValue(ctx, "myconfig", strosTXT);
		
		// Inverted switch: true unless position 9 is "4", so it is also true when the string is
		// shorter than ten characters.
		if (strosTXT != null && strosTXT.length() > 9)
		{
			mesItem = ""+strosTXT.charAt(9);
			
			return !mesItem.equals("4");
		}
		return true;
	}
	
	public boolean Isshowkg(Context ctx)
	{
		//开关是否开启
		String strosTXT = "0000000000";
		String mesItem = "";
		strosTXT =  getPreferencesValue(ctx, "myconfig", strosTXT);
		
		// Position 6 equal to "1" enables this switch; the default string gives false.
		if (strosTXT != null && strosTXT.length() > 6)
		{
			mesItem = ""+strosTXT.charAt(6);
			
			return mesItem.equals("1");
		}
		return false;
	}
	
	// a non-zero eighth config digit skips the startup delay
	public boolean isdelayok(Context ctx)
	{
		String strosTXT = "0000000000";
		String mesItem = "";
		strosTXT =  getPreferencesValue(ctx, "myconfig", strosTXT);
		if (strosTXT != null && strosTXT.length() > 7)
		{
		
			mesItem = ""+strosTXT.charAt(7);
			if (!mesItem.equals("0"))
			{ 
				return true;
			}
			
		}
		
		// Seconds since the epoch, cast to int. The first call with no saved "startup" stores now
		// and returns false. Later calls return true once more than sdelaytime seconds (300 by
		// default) separate now from that saved time, e.g. saved 1000 and now 1301 gives 301 >
		// 300. The saved time is written only while it is 0, so the delay counts from the first
		// check ever made, not from each launch.
		int  ncurrentime = (int)(java.lang.System.currentTimeMillis() / 1000);
		int nstartup = getIntPreferencesValue(ctx, "startup",  0);
		
		if (nstartup == 0)
	    { 
	    	SaveIntPreference(ctx, "startup", ncurrentime);
	    	return false;
	    }
		
		if (Math.abs(nstartup - ncurrentime) > sdelaytime)
		{
			return true;
		}
		
		return false;
	}
	
	}
