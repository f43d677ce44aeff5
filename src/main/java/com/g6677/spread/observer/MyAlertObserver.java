/*
 * Base for alerts that wait until the SDK is ready. showAlert shows the alert at once if the SDK
 * is ready; otherwise it registers with the shared observable and tries again when notified with
 * "Display".
 */
package com.g6677.spread.observer;

import android.content.Context;

import com.g6677.spread.SpreadApi;
import com.g6677.spread.service.PubShareService;

import java.util.Observable;
import java.util.Observer;

abstract public class MyAlertObserver implements Observer {

	/**
	 * Starts as the SDK's global context and is replaced by each showAlert call.
	 */
	private Context mainContext = SpreadApi.getInstance().getGlobalCtx();

	public Context getMainContext() {
		return mainContext;
	}

	public void setMainContext(Context mainContext) {
		this.mainContext = mainContext;
	}

	abstract public void show(Context ctx);

	/**
	 * @param ctx : context
	 */
	public void showAlert(Context ctx) {
		setMainContext(ctx);
		// Unregistering first means the observer stays registered only while it is still waiting,
		// and stops getting notices once shown.
		PubShareService.getInstance().getObserverable().deleteObserver(this);
		if (SpreadApi.getInstance().isPreparedToShowAlert()) {
			show(ctx);
		} else {
			PubShareService.getInstance().getObserverable().addObserver(this);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Any other value is ignored, and the context from the last showAlert is reused.
		if (data.equals("Display")) {
			showAlert(mainContext);
		}
	}
}
