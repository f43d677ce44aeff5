/*
 * Static helpers for the spread feature. They keep a launch counter and a first-start flag in one
 * private preferences file, and a JSON list of per-app display records in that same file. A server
 * clock is estimated from a server/local time pair held in PubShareService, and the rest are
 * device, locale and package queries. saveDisplayInfoWithAppIDAndAlertType ties these together: it
 * reads the current launch count and the estimated server time, merges a record into the stored
 * list and writes the list back. calculateCurrentServerTime reads the pair that saveServerTime
 * stored, and dismissLoadingIndicatorFromView reads the dialog that showLoadingIndicatorInView
 * stored.
 */
package com.g6677.spread.util;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;

import com.g6677.spread.constance.Constance;
import com.g6677.spread.data.LocalDisplayAppDO;
import com.g6677.spread.service.PubShareService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Some utility method
 */
public class SpreadUtil {
	
	/**
	 * Reads the flag written by setIsAppFirstStart, and gives false when nothing has been stored
	 * yet.
	 */
	public static boolean isAppFirstStarted(Context context)
	{
		SharedPreferences lSharedPreferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
		return lSharedPreferences.getBoolean(Constance.APP_IS_FIRST_START, false);
	}
	
	public static void setIsAppFirstStart(boolean isFirst,Context context)
	{
		SharedPreferences lSharedPreferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
		SharedPreferences.Editor lEditor = lSharedPreferences.edit();
		lEditor.putBoolean(Constance.APP_IS_FIRST_START, isFirst);
		lEditor.commit();
	}
	
	/**
	 * Launch count as a decimal string, "0" before the first count;
	 * saveDisplayInfoWithAppIDAndAlertType compares it with each record's startTimes string to
	 * pick records of the current launch.
	 */
	public static String getStartTimes(Context context)
	{
		SharedPreferences lSharedPreferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
		return String.valueOf(lSharedPreferences.getInt(Constance.APP_STARIT_TIMES, 0));
	}
	
	public static void countAndSaveStartTimes(Context context)
	{
		
		SharedPreferences lSharedPreferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
		// Read-increment-write of the stored count; commit writes synchronously, so a
		// getStartTimes call right after sees the new value.
		int l2nCount = lSharedPreferences.getInt(Constance.APP_STARIT_TIMES, 0);
		l2nCount ++;
		SharedPreferences.Editor lEditor = lSharedPreferences.edit();
		lEditor.putInt(Constance.APP_STARIT_TIMES, l2nCount);
		lEditor.commit();
		
		// Only the launch that turns the count from 0 into 1 sets the first-start flag; later
		// launches leave the flag as it is.
		if (l2nCount<=1) {
			setIsAppFirstStart(true, context);
		}
		
	}
	
	/**
	 * Returns an empty list when nothing is stored, or when the stored text fails to parse or a
	 * record lacks a field. The stored form is {"array":[{appID, startTimes, beginTime,
	 * showTimes, showType}]}, all values strings.
	 */
	public static ArrayList<LocalDisplayAppDO> getLocalAppInfoList(Context context)
	{
		ArrayList<LocalDisplayAppDO>  lLocalAppArrayList = new ArrayList<LocalDisplayAppDO>();
		String lString ="";
		SharedPreferences lSharedPreferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
		lString = lSharedPreferences.getString(Constance.LOCAL_AD_INFO_KEY, "");
		// An empty stored string skips parsing and yields the empty list.
		if (lString.length()>0) {
			// change to jsonObject
			try {
				JSONObject lJsonObject = new JSONObject(lString);

				JSONArray array = lJsonObject.getJSONArray("array");
				for (int i = 0; i < array.length(); i++) {
					JSONObject lJsonObject2 =  (JSONObject) array.get(i);
					LocalDisplayAppDO lLocalDisplayAppDO = new LocalDisplayAppDO();
					// getString throws JSONException when a field is missing, and the catch then
					// discards every record already read, not only the bad one.
					lLocalDisplayAppDO.setAppID(lJsonObject2.getString("appID"));
					lLocalDisplayAppDO.setAppStartTimes(lJsonObject2.getString("startTimes"));
					lLocalDisplayAppDO.setBeginTime(lJsonObject2.getString("beginTime"));
					lLocalDisplayAppDO.setShowTimes(lJsonObject2.getString("showTimes"));
					lLocalDisplayAppDO.setShowType(lJsonObject2.getString("showType"));
					lLocalAppArrayList.add(lLocalDisplayAppDO);
				}

			} catch (JSONException e) {
				lLocalAppArrayList = new ArrayList<LocalDisplayAppDO>();
				e.printStackTrace();
			}
			}


		return lLocalAppArrayList;
	}


	/**
	 * Replaces the whole stored list with lDOlist, in the same JSON shape getLocalAppInfoList
	 * reads; on a JSONException nothing is written and the previous value stays.
	 */
	public static void saveLocalAppInfoList(List<LocalDisplayAppDO> lDOlist,Context context)
	{
		SharedPreferences lSharedPreferences = context.getSharedPreferences(Constance.SHARED_PRENFERENCE_LOCAL_ADDRESS, Context.MODE_PRIVATE);
		JSONArray lJsonArray = new JSONArray();
		try {
			for (LocalDisplayAppDO lDisplayAppDO : lDOlist) {
				JSONObject lJsonObject = new JSONObject();
				lJsonObject.put("appID", lDisplayAppDO.getAppID());
				lJsonObject.put("startTimes", lDisplayAppDO.getAppStartTimes());
				lJsonObject.put("beginTime", lDisplayAppDO.getBeginTime());
				lJsonObject.put("showTimes", lDisplayAppDO.getShowTimes());
				lJsonObject.put("showType", lDisplayAppDO.getShowType());
				lJsonArray.put(lJsonObject);

			}

			JSONObject lJsonObject2 = new JSONObject();
			lJsonObject2.put("array", lJsonArray);

			SharedPreferences.Editor lEditor = lSharedPreferences.edit();
			lEditor.putString(Constance.LOCAL_AD_INFO_KEY, lJsonObject2.toString());
			lEditor.commit();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts one display of appID with showType in the current launch. A record matches when its
	 * startTimes equals the current launch count and its appID and showType match. Each match has
	 * its showTimes raised by one, e.g. "3" becomes "4". With no match a new record is added with
	 * showTimes "1" and the estimated server time as beginTime. Records from earlier launches stay
	 * in the list.
	 */
	public static void saveDisplayInfoWithAppIDAndAlertType(String appID,String showType,Context context)
	{
		List<LocalDisplayAppDO> lLocalDisplayApps = getLocalAppInfoList(context);
		boolean isHasRecord = false;
		
		for (LocalDisplayAppDO lDisplayAppDO : lLocalDisplayApps) {
			if (lDisplayAppDO.getAppStartTimes().equals(getStartTimes(context))) {
				
				if (lDisplayAppDO.getAppID().equals(appID)) {
					if (lDisplayAppDO.getShowType().equals(showType)) {
						isHasRecord = true;
						// showTimes must be a decimal integer string, or parseInt throws
						// NumberFormatException.
						int i2showTime = Integer.parseInt(lDisplayAppDO.getShowTimes());
						i2showTime ++;
						lDisplayAppDO.setShowTimes(String.valueOf(i2showTime));
						
						
					}
					
				}
			}
		}
		
		if (!isHasRecord) {
			LocalDisplayAppDO lLocalDisplayAppDO = new LocalDisplayAppDO();
			lLocalDisplayAppDO.setAppID(appID);
			lLocalDisplayAppDO.setAppStartTimes(SpreadUtil.getStartTimes(context));
			
			lLocalDisplayAppDO.setShowTimes("1");
			// calculateCurrentServerTime uses the times stored by saveServerTime.
			lLocalDisplayAppDO.setBeginTime(SpreadUtil.calculateCurrentServerTime());
			lLocalDisplayAppDO.setShowType(showType);
			lLocalDisplayApps.add(lLocalDisplayAppDO);
		}
		
		saveLocalAppInfoList(lLocalDisplayApps, context);
		
	}
	
	/**
	 * Builds a new SimpleDateFormat per call, in the default locale; parse throws ParseException
	 * when the start of text does not match the pattern.
	 */
	public static Date getDateFromTextAndFormate(String text,String formate) throws ParseException
	{
		SimpleDateFormat lSimpleDateFormat = new SimpleDateFormat(formate);
		return lSimpleDateFormat.parse(text);
	}
	
	public static String getTextFromDateAndFormate(Date date,String formate)
	{
		return DateFormat.format(formate, date).toString();
	}
	
	/**
	 * Records the server time and the local time of the same moment so calculateCurrentServerTime
	 * can later add the local time elapsed since then. Unparseable text throws before anything is
	 * stored.
	 */
	public static void saveServerTime(String text) throws ParseException
	{
		Date lDateFromTextAndFormate = getDateFromTextAndFormate(text, Constance.DATE_FORMAT_STRING);
		Date lnowDate = new Date();
		
		if (lDateFromTextAndFormate == null) {
			lDateFromTextAndFormate = lnowDate;
		}
		PubShareService.getInstance().setServerTime(lDateFromTextAndFormate);
		PubShareService.getInstance().setLocalTime(lnowDate);
		
	}
	
	/**
	 * Estimates server time as the server time at sync plus the local time elapsed since sync.
	 * Example: synced at server 12:00:00 with local 11:58:00; at local 11:59:30 the offset is 90
	 * s, so the result is 12:01:30 in DATE_FORMAT_STRING. A change to the local clock after the
	 * sync shifts the result by the same amount.
	 */
	public static String calculateCurrentServerTime()
	{
		Date lnowDate = new Date();
		Date localDate = PubShareService.getInstance().getLocalTime();
		long l2nOffsetLong = lnowDate.getTime()-localDate.getTime();
		Date serverTime = PubShareService.getInstance().getServerTime();
		
		return getTextFromDateAndFormate(new Date(serverTime.getTime()+l2nOffsetLong), Constance.DATE_FORMAT_STRING);
	}
	
	
	/**
	 * Language code of the default locale; LanguageUtil picks Japanese strings only when this
	 * equals "ja".
	 */
	public static String getSystemLanguage()
	{
		return Locale.getDefault().getLanguage();
	}
	
	public static String getSystemCountry()
	{
		return Locale.getDefault().getCountry();
	}
	
	
	/**
	 * Starts the first launcher activity found in packageName, and does nothing when the package
	 * is missing or has no launcher activity.
	 */
	public static void openApp(String packageName ,Context context)
	{
		boolean b = checkApkExist(context, packageName);
		
		if (b) {
			PackageInfo pi = null;
			try {
				pi = context.getPackageManager().getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return;
			}

			// Create an intent to launch the app outside your application.
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			
			// Limiting the query to the package makes queryIntentActivities return only that app's
			// launcher entries.
			intent.setPackage(pi.packageName);
			List<ResolveInfo> ril = context.getPackageManager().queryIntentActivities(intent, 0);
			// an installed package may have no launcher activity
			ResolveInfo resolveInfo = ril.isEmpty() ? null : ril.get(0);
			
			if(resolveInfo != null)
			{
				String packageName2 = resolveInfo.activityInfo.packageName;
				String className = resolveInfo.activityInfo.name;
				
				
				Intent launcher = new Intent(Intent.ACTION_MAIN);
				launcher.addCategory(Intent.CATEGORY_LAUNCHER);
				
				// An explicit component targets exactly the activity resolved above.
				launcher.setComponent(new ComponentName(packageName2, className));
				
				context.startActivity(launcher);
			}
			
			
		}
	}
	
	
	/**
	 * Returns false for a null or empty name without asking the package manager. Otherwise it
	 * returns true exactly when getApplicationInfo finds the package, and GET_UNINSTALLED_PACKAGES
	 * also matches packages that were uninstalled but kept their data.
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		  final PackageManager packageManager = context.getPackageManager();
		  boolean b = false;
		  if(packageName == null || "".equals(packageName))
			  return b;
		  
		  try {
			  packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES );
			  b = true;
		} catch (PackageManager.NameNotFoundException e) {
			b = false;
		}
		  return b;
	}
	
	
	public static String getWifiMac(Context c){
	    WifiManager wifi = (WifiManager)c.getSystemService(Context.WIFI_SERVICE);
	    return wifi.getConnectionInfo().getMacAddress();
	}
	
	public static String getAppID(Context c){
	    return c.getPackageName();
	}
	
	
	public static String getDeviceID(Context c){
	    TelephonyManager tm = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
	    String  szImei= tm.getDeviceId();
	    // An absent device ID becomes the empty string rather than null.
	    if(szImei==null)
	    	szImei = "";
	    return szImei;
	}
	
	public static String getAppVersion(Context context)
	{
	    PackageManager manager = context.getPackageManager();
	    
	    // "1.0.0" is returned only when the app's own package cannot be found.
	    String version = "1.0.0";
	    try {
	        PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
	        version = info.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	
	    return version;
	}
	
	
	public static String getDeviceType(){
	    return "2";
	}
	
	/**
	 * Shows an indeterminate progress dialog and stores it in PubShareService so
	 * dismissLoadingIndicatorFromView can close it. A second call replaces the stored dialog, and
	 * the earlier dialog then has no reference here.
	 */
	public static void showLoadingIndicatorInView(Context context,String title,String message)
	{
		ProgressDialog lProgressDialog = new ProgressDialog(context);
		lProgressDialog.setTitle(title);
		lProgressDialog.setMessage(message);
		lProgressDialog.setIndeterminate(true);
		lProgressDialog.show();
		
		PubShareService.getInstance().setPubLoadingView(lProgressDialog);
	}
	
	/**
	 * Dismisses the dialog stored by the most recent showLoadingIndicatorInView; the context
	 * argument is not used.
	 */
	public static void dismissLoadingIndicatorFromView(Context context){
		PubShareService.getInstance().getPubLoadingView().dismiss();
	}
	
}
