/*
 * Runs a promotion flow through one shared instance. startSpread stores a Context and sends a
 * "start" request; a reply with a success status is parsed into an optional update offer and one
 * weighted-random app alert, and observers of the shared observable are then told "Display".
 * Handling that reply also sends follow-up requests that report the first launch and the locally
 * recorded ad views, and their replies clear the first-start flag and prune the stored view
 * records. A failed start request is retried once with the backup-URL flag set. The show methods
 * read globalCtx, so startSpread or changeContext must run before them.
 */
package com.g6677.spread;

import android.content.Context;

import com.g6677.spread.constance.Constance;
import com.g6677.spread.data.LocalDisplayAppDO;
import com.g6677.spread.data.NormalAlertDO;
import com.g6677.spread.data.UpdateDO;
import com.g6677.spread.observer.NormalAlertObserver;
import com.g6677.spread.observer.UpdateAlertObserver;
import com.g6677.spread.service.NetService;
import com.g6677.spread.service.NetServiceDelegate;
import com.g6677.spread.service.PubShareService;
import com.g6677.spread.util.SpreadUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpreadApi implements NetServiceDelegate {

	/**
	 * Set once a successful start reply has been parsed and observers notified; nothing shown
	 * resets it.
	 */
	private boolean preparedToShowAlert;
	
	private static SpreadApi INSTANCE = null; 

	/**
	 * The stored Context is used by every later request and alert, so this call must come before
	 * the show methods.
	 */
	public static void startSpread(Context context){
		SpreadApi api = getInstance();
		api.globalCtx = context;
		api.startRequest();
	}
	
	
	public static void showUpdateAlert(){
		SpreadApi api = getInstance();
		api.updateAlertObserver = new UpdateAlertObserver();
		api.updateAlertObserver.showAlert(api.globalCtx);
	}
	
	public static void showNormalAlert(){
		SpreadApi api = getInstance();
		api.normalAlertObserver = new NormalAlertObserver();
		api.normalAlertObserver.showAlert(api.globalCtx);
	}
	
	/**
	 * Must follow showNormalAlert, which creates the observer this reuses with a new Context.
	 */
	public static void showNormalAlertAgain(Context context){
		getInstance().normalAlertObserver.showAlert(context);
	}

	
//	============================================
//			Public Method
//	============================================	

	public static void changeContext(Context context) {
		getInstance().setGlobalCtx(context);
	}

	
//	============================================
//			Private Method
//	============================================		
	
	private SpreadApi (){
		
	}

	public static SpreadApi getInstance() {
		// Locking on the class makes concurrent first calls share one instance.
		synchronized (SpreadApi.class){
			if (INSTANCE == null){
				INSTANCE = new SpreadApi();
			}
			return SpreadApi.INSTANCE;
		}
	}

	/**
	 * Picks one entry with probability weight / totalWeight, using the (min, max] ranges built by
	 * generateNormaAppAlert; returns null when totalWeight is 0 or no range matches.
	 */
	private NormalAlertDO getNormalAppAlertByPercentFromList(
			ArrayList<NormalAlertDO> originalList, int totalWeight) {

		if (totalWeight > 0){
			// The remainder of nextInt lies strictly between -totalWeight and totalWeight, so the
			// absolute value is 0..totalWeight-1 and randomX is 1..totalWeight.
			int randomX = Math.abs((new Random()).nextInt() % totalWeight) + 1;
	         
			for (NormalAlertDO alertDO : originalList) {
				
				int begin = alertDO.getMinNumber();
				int end = alertDO.getMaxNumber();
	           
				// An entry owns the values above its min up to and including its max: weights 3
				// and 5 give ranges 0-3 and 3-8, total 8, so randomX 3 picks the first and 4 picks
				// the second.
				if (randomX > begin && randomX < end + 1) {
					return alertDO;            
				}
	        }
		} 
		
		return null;
	}

	
	/**
	 * Handles the start reply: stores an update offer if flagged, saves the server time, builds
	 * the alert from each type-1 list, then notifies observers.
	 */
	private void handleCommonServiceWithResponse(
			NetService netService, String response) throws JSONException,
			ParseException {

		JSONObject responseDic = new JSONObject(response);
		
		boolean needUpdate = false;
		
		
		String updateStatusString = responseDic.getString("updateStatus");
		
		if (updateStatusString != null) {
			int status = Integer.parseInt(updateStatusString);
			// Only status 1 creates an UpdateDO; any other value leaves the previous one in place.
			if (status == 1) {
				needUpdate = true;
			}
		}

		if (needUpdate) {
			UpdateDO updateDO = new UpdateDO();
			updateDO.setUpdateVersion(responseDic.getString("updateVersion"));
			updateDO.setUpdateDesc(responseDic.getString("updateVerDesc"));
			updateDO.setUpdateAddress(responseDic.getString("updateAppUrl"));
			this.setUpdateDO(updateDO);
		} 

		SpreadUtil.saveServerTime(responseDic.getString("serverTime"));
		JSONArray alertList = responseDic.getJSONArray("alertList");

		for (int i = 0; i < alertList.length(); i++) {
			JSONObject alertDic = alertList.getJSONObject(i);

			int alertType = -1;
			String alertTypeString = alertDic.getString("alertType");
			if (alertTypeString != null) {
				alertType = Integer.parseInt(alertTypeString);
			}

			JSONArray appList = alertDic.getJSONArray("appList");

			// Only alert type 1 is handled; if several type-1 entries arrive, each call overwrites
			// normalAlertDO, so the pick from the last one stands.
			if (alertType == 1) {
				generateNormaAppAlert(appList);
			}

		}
	
		// Runs even when there is no update and no alert, so observers hear "Display" after every
		// successful start reply.
		prepareToShowAlerts();
	}


	private void handleDlServiceWithResponse(NetService netService,
			String response) {
		// Clearing the first-start flag stops later startRequest calls from sending "startApp"
		// again.
		didReceiveDlResponse = true;
		SpreadUtil.setIsAppFirstStart(false, globalCtx);
	}

 

	private void handleLocalInfoServiceWithResponse(NetService netService,
			String response) {
		didReceiveLocalInfoResponse = true;
		// The view records were just reported, so the old ones are pruned now.
		removePreviousAppInfo();
	}
	
	private void prepareToShowAlerts() {
		this.preparedToShowAlert = true;		
        PubShareService.getInstance().getObserverable().setHasChanged();

		PubShareService.getInstance().getObserverable().notifyObservers("Display");
	}

	/**
	 * Keeps only records whose start count equals the current count: with current count "5",
	 * records tagged "4" are dropped and those tagged "5" are kept.
	 */
	private void removePreviousAppInfo() {

		List<LocalDisplayAppDO> appList = SpreadUtil.getLocalAppInfoList(this.globalCtx);
		List<LocalDisplayAppDO> findedList = new ArrayList<LocalDisplayAppDO>();
		
		for (LocalDisplayAppDO appInfo : appList) {
			if (!appInfo.getAppStartTimes().equals(SpreadUtil.getStartTimes(globalCtx))) {
				findedList.add(appInfo);
			} 
		}
		
		// Removal runs in a second pass so the list is not changed while the first loop iterates
		// over it.
		for (LocalDisplayAppDO appDO: findedList) {
			if (appList.contains(appDO)) {
				appList.remove(appDO);
			}
		}
		
		SpreadUtil.saveLocalAppInfoList(appList, globalCtx);
	}
	
	private void startAdditionalRequest() {
		// "startApp" goes out only while the first-start flag is still set; the view report is
		// sent every time, even with an empty list.
		if (SpreadUtil.isAppFirstStarted(globalCtx)) {
			sendDownloadSuccessRequest();
		}
		sendLocalDisplayInfoRequest(SpreadUtil.getLocalAppInfoList(globalCtx));
	}

	private void sendDownloadSuccessRequest() {
		dlSuccessService = new NetService();
		dlSuccessService.setDelegate(this);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "startApp");

		String serviceUrl = NetService
				.appendUrlWithParams(NetService.getCommonRequestStringComponent(globalCtx), params);
		dlSuccessService.sendHttpRequest(serviceUrl,
				Constance.HTTP_RQUEST_TIME_OUT_INTERVAL);

	}

	private void sendEveryTimeStartRequest() {
		commonService = new NetService();
		commonService.setDelegate(this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "start");
		// The start count sent here is the one startRequest may have just incremented.
		params.put("startTimes", SpreadUtil.getStartTimes(globalCtx));

		String serviceUrl = NetService
				.appendUrlWithParams(NetService.getCommonRequestStringComponent(globalCtx), params);
		commonService.sendHttpRequest(serviceUrl,
				Constance.HTTP_RQUEST_TIME_OUT_INTERVAL);
	}

	private void sendLocalDisplayInfoRequest(List<LocalDisplayAppDO> appList) {
		localInfoService = new NetService();
		localInfoService.setDelegate(this);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "adsView");

		StringBuffer appIdString = new StringBuffer("");
		StringBuffer beginTimeString = new StringBuffer("");
		StringBuffer showTimesString = new StringBuffer("");
		StringBuffer showTypeString = new StringBuffer("");

		// Builds four parallel comma-joined values in which the same position refers to the same
		// record; two records give "a,b" for each field, and an empty list gives four empty
		// values.
		for (int i = 0; i < appList.size(); i++) {
			LocalDisplayAppDO appInfo = appList.get(i);

			if (i == 0) {
				appIdString.append(appInfo.getAppID());
				beginTimeString.append(appInfo.getBeginTime());
				showTimesString.append(appInfo.getShowTimes());
				showTypeString.append(appInfo.getShowType());
			} else {
				appIdString.append(",");
				appIdString.append(appInfo.getAppID());

				beginTimeString.append(",");
				beginTimeString.append(appInfo.getBeginTime());

				showTimesString.append(",");
				showTimesString.append(appInfo.getShowTimes());

				showTypeString.append(",");
				showTypeString.append(appInfo.getShowType());
			}

		}

		params.put("viewAppId", appIdString.toString());
		params.put("viewBeginTime", beginTimeString.toString());
		params.put("viewShowTimes", showTimesString.toString());
		params.put("viewShowTypes", showTypeString.toString());

		String serviceUrl = NetService
				.appendUrlWithParams(NetService.getCommonRequestStringComponent(globalCtx),
						params);
		localInfoService.sendHttpRequest(serviceUrl,
				Constance.HTTP_RQUEST_TIME_OUT_INTERVAL);

	}
	
	
	/**
	 * Turns one server app list into cumulative weight ranges and draws one alert from them.
	 */
	private void generateNormaAppAlert(JSONArray appList) throws JSONException {
		normalDicList = appList; 
		
		ArrayList<NormalAlertDO> appMutualList = new ArrayList<NormalAlertDO>();

		int totalWeight = 0;
		for (int i = 0; i < appList.length(); i++) {
			JSONObject appDic = appList.getJSONObject(i);
			
			NormalAlertDO alertDO = new NormalAlertDO(); 

			if (!appDic.isNull("appID")) {
				alertDO.setAppID(appDic.getString("appID"));

				// Apps already installed and the host app itself are skipped; skipped entries add
				// no weight and get no range, so they can never be drawn. Entries without appID
				// are not skipped.
				if (SpreadUtil.checkApkExist(globalCtx, alertDO.getAppID())) {
					continue;
				} else if (alertDO.getAppID().equals(SpreadUtil.getAppID(globalCtx))) {
					continue;
				}
			}
			
			if (!appDic.isNull("appLocalUrl")) {
				alertDO.setAppLocalUrl(appDic.getString("appLocalUrl"));
			}			
			
			if (!appDic.isNull("appName")) {
				alertDO.setAppName(appDic.getString("appName"));
			}		
		
			if (!appDic.isNull("appAddress")) {
				alertDO.setAppAddress(appDic.getString("appAddress"));
			}			
			
			if (!appDic.isNull("appDesc")) {
				alertDO.setAppDesc(appDic.getString("appDesc"));
			}			
				
			if (!appDic.isNull("appVersion")) {
				alertDO.setAppVersion(appDic.getString("appVersion"));
			}			
			
			if (!appDic.isNull("appWeight")) {
				alertDO.setAppWeight(appDic.getString("appWeight"));
			}			
			
			// min is the running total before this entry and max the total after it, so the ranges
			// touch without overlapping.
			alertDO.setMinNumber(totalWeight);
			
			int weight = Integer.parseInt(alertDO.getAppWeight());
		
			totalWeight = totalWeight + weight;
			
			alertDO.setMaxNumber(totalWeight);
					
			appMutualList.add(alertDO);			
	
		}
	
		normalAlertDO = getNormalAppAlertByPercentFromList(appMutualList, totalWeight);
		
		
	}	

	@Override
	public void didCancelUrlConnectiong(NetService netService) {
	}

	@Override
	public void didFailToReceiveResponse(String response, NetService netService) {
		// Only a failed start request is retried. The flag is set before the retry, so a second
		// failure does not retry again.
		if (netService == this.commonService) {
			if (!PubShareService.getInstance().isShoudUseBackupUrl()) {
				PubShareService.getInstance().setShoudUseBackupUrl(true);
				startRequest();
			}
		}
	}

	@Override
	public void didReceiveResponse(String response, NetService netService) {
		try {
			JSONObject jobj = new JSONObject(response);
			
			boolean isSuccess = false;
			
			String statusString = jobj.getString("status");
			if (statusString != null) {
				int status = Integer.parseInt(statusString);
				if ( status == 1) {
					isSuccess = true;
				}
			}

			// Replies are matched by NetService identity; each send replaces the field, so a reply
			// from an earlier instance matches no branch.
			if (isSuccess) {
				if (netService == this.commonService) {
					// The follow-up requests go out before the reply is parsed, so they are sent
					// even if parsing then throws.
					startAdditionalRequest();
					handleCommonServiceWithResponse(netService, response);
				} else if (netService == this.dlSuccessService) {
					handleDlServiceWithResponse(netService, response);
				} else if (netService == this.localInfoService) {
					handleLocalInfoServiceWithResponse(netService, response);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	
//	============================================
//			Getter & Setter
//	============================================	
	
	public Context getGlobalCtx() {
		return globalCtx;
	}

	public void setGlobalCtx(Context globalCtx) {
		this.globalCtx = globalCtx;
	}

	

	public void setUpdateDO(UpdateDO updateDO) {
		this.updateDO = updateDO;
	}

	
//	============================================
//			start request
//	============================================	
	
	public void startRequest() {
		
		// While the backup flag is set, the start count is not incremented, so the retry after a
		// failure does not count as another start.
		if (!PubShareService.getInstance().isShoudUseBackupUrl()) {
			SpreadUtil.countAndSaveStartTimes(globalCtx);
		}
		
		sendEveryTimeStartRequest();
	}	

	public NormalAlertDO getNormalAlertDO() {
		return normalAlertDO;
	}


	public UpdateDO getUpdateDO() {
		return updateDO;
	}


	public boolean isPreparedToShowAlert() {
		return preparedToShowAlert;
	}
	
	
//	additional data
	
	/**
	 * 通用请求的Service
	 */
	private NetService commonService;
		

	/**
	 * 下载成功之后的请求的Service
	 */
	private NetService dlSuccessService;
	
	
	/**
	 * 服务器返回的广告数据
	 */
	private NormalAlertDO normalAlertDO;
	
	private boolean didReceiveLocalInfoResponse;
	private boolean didReceiveDlResponse;

	private NormalAlertObserver normalAlertObserver;
	
	/**
	 * 更新的对象
	 */
	private UpdateDO updateDO;

	private UpdateAlertObserver updateAlertObserver;

	private NetService localInfoService;

	private JSONArray normalDicList = null;

	private Context globalCtx;

}
