/*
 * Process-wide singleton for state shared across the SDK. It holds the lazily built English and
 * Japanese string maps, the observable that waiting alert observers register with, a loading
 * dialog, local and server times, and the flag that selects the backup server address.
 */
package com.g6677.spread.service;

import android.app.ProgressDialog;

import com.g6677.spread.observer.ShareObserverable;
import com.g6677.spread.util.LanguageUtil;

import java.util.Date;
import java.util.HashMap;

public class PubShareService {
	private static PubShareService INSTANCE = null;

	private HashMap<String, String> enLanguageMap;
	private HashMap<String, String> jaLanguageMap;
	private Date localTime;
	private ShareObserverable observerable;
	private ProgressDialog pubLoadingView;
	private Date serverTime;
	private boolean shoudUseBackupUrl;

	private PubShareService() {
	}

	public static PubShareService getInstance() {
		// Locking on the class ensures concurrent first calls create a single instance; only this
		// creation step is locked.
		synchronized (PubShareService.class) {
			if (INSTANCE == null) {
				INSTANCE = new PubShareService();
			}
		}
		return INSTANCE;
	}

	public HashMap<String, String> getEnLanguageMap() {
		if (enLanguageMap == null) {
			// Built on the first request and then reused, so later calls return the same map
			// object.
			enLanguageMap = LanguageUtil.creatEnglishMap();
		}
		return enLanguageMap;
	}

	public HashMap<String, String> getJaLanguageMap() {
		if (jaLanguageMap == null) {
			jaLanguageMap = LanguageUtil.creatJapaneseMap();
		}
		return jaLanguageMap;
	}

	public Date getLocalTime() {
		return localTime;
	}

	public ShareObserverable getObserverable() {
		// Created once on demand, and each MyAlertObserver registers with and is removed from this
		// same instance.
		if (observerable == null) {
			observerable = new ShareObserverable();
		}
		return observerable;
	}

	public ProgressDialog getPubLoadingView() {
		return pubLoadingView;
	}

	public Date getServerTime() {
		return serverTime;
	}

	/**
	 * NetService reads this each time it builds a request URL, so a change affects only URLs built
	 * afterwards.
	 */
	public boolean isShoudUseBackupUrl() {
		return shoudUseBackupUrl;
	}

	public void setLocalTime(Date localTime) {
		this.localTime = localTime;
	}

	public void setPubLoadingView(ProgressDialog pubLoadingView) {
		this.pubLoadingView = pubLoadingView;
	}

	public void setServerTime(Date serverTime) {
		this.serverTime = serverTime;
	}

	public void setShoudUseBackupUrl(boolean shoudUseBackupUrl) {
		this.shoudUseBackupUrl = shoudUseBackupUrl;
	}
}
