package com.g6677.spread.util;

import com.g6677.spread.service.PubShareService;

import java.util.HashMap;

public class LanguageUtil {

	/**
	 * Both maps must use identical keys, since callers look strings up by these exact keys.
	 */
	public static HashMap<String,String> creatEnglishMap()
	{
		HashMap<String, String> lMap = new HashMap<String, String>();
		lMap.put("ok", "OK");//Ok
		lMap.put("cancel", "Cancel");//Cancel
		lMap.put("wait", "Please wait...");//Please wait...
		lMap.put("loading", "Loading");//Loading
		lMap.put("updateToVersion", "Update to version: ");//Update to version:
		lMap.put("Error", "Error");//Error
		lMap.put("connection_error", "Get app list error!");//Get app list error!
		lMap.put("back", "Back");//Back
		lMap.put("free", "FREE");//FREE
		lMap.put("more_app", "More Apps");//More Apps
		return lMap;
	}
	
	public static HashMap<String,String> creatJapaneseMap()
	{
		HashMap<String, String> lMap = new HashMap<String, String>();
		lMap.put("ok", "はい");//Ok
		lMap.put("cancel", "キャンセル");//Cancel
		lMap.put("wait", "しばらくお待ち下さい...");//Please wait...
		lMap.put("loading", "読み込み中");//Loading
		lMap.put("updateToVersion", "バージョン更新:");//Update to version:
		lMap.put("Error", "エラー");//Error
		lMap.put("connection_error", "アプリ情報を読み込みに失敗しました!");//Get app list error!
		lMap.put("back", "戻る");//Back
		lMap.put("free", "無料");//FREE
		lMap.put("more_app", "もっとアプリ");//More Apps
		return lMap;
	}
	
	/**
	 * A key with no entry is returned unchanged, so a missing translation shows the key itself.
	 */
	public static String getEnglishStringByKey(String key) {
		String lString = null;
		HashMap<String, String> lEnStringMap = PubShareService.getInstance().getEnLanguageMap();
		lString = lEnStringMap.get(key);
		if (lString!=null) {
			return lString;
		}
		return key;
	}
	
	public static String getJapaneseStringByKey(String key) {
		String lString = null;
		HashMap<String, String> lJaStringMap = PubShareService.getInstance().getJaLanguageMap();
		lString = lJaStringMap.get(key);
		if (lString!=null) {
			return lString;
		}
		return key;
	}
	
	public static String getStringByKey(String key){
		// Only the "ja" language code selects Japanese; every other locale uses English.
		if (SpreadUtil.getSystemLanguage().equals("ja")) {
			return getJapaneseStringByKey(key);
			
		}else {
			return getEnglishStringByKey(key);
		}
	}
}
