/*
 * Shows a promotion dialog built from the SDK's normal alert data. When the user accepts, it
 * either opens the installed app or reports the click to the server and then opens the app's store
 * page. show posts the dialog creation to the handler and keeps the data and context in fields.
 * The OK button sends the click request with this observer as delegate and starts a 3-second
 * timer. Whichever comes first, a successful response or the timer, calls openUrl, and
 * startedUrlActivity lets only one of them open the store page.
 */
package com.g6677.spread.observer;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.g6677.spread.SpreadApi;
import com.g6677.spread.constance.Constance;
import com.g6677.spread.data.NormalAlertDO;
import com.g6677.spread.service.NetService;
import com.g6677.spread.service.NetServiceDelegate;
import com.g6677.spread.util.LanguageUtil;
import com.g6677.spread.util.SpreadUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class NormalAlertObserver extends MyAlertObserver implements NetServiceDelegate {
	/**
	 * Set by show and read back by didReceiveResponse, because the network callback carries no
	 * alert data.
	 */
	private NormalAlertDO currentAlertDO;
	private Context currentContext;
	/**
	 * Bound to the thread that creates this observer, and show and openUrl post their UI work
	 * through it.
	 */
	private Handler mHandler = new Handler();
	private boolean startedUrlActivity;
	private Timer timer;

	private AlertDialog getAlert(final NormalAlertDO alertDO, final Context ctx) {
		// Reset for each new dialog so the store page can be opened again for this alert.
		startedUrlActivity = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(alertDO.getAppName())
				.setMessage(alertDO.getAppDesc())
				.setCancelable(false)
				.setNegativeButton(LanguageUtil.getStringByKey("ok"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												 int id) {
								// An installed copy of the promoted app is opened directly, with
								// no click report and no store page.
								if (SpreadUtil.checkApkExist(ctx,
										alertDO.getAppID())) {
									SpreadUtil.openApp(alertDO.getAppLocalUrl(), ctx);
								} else {
									// should count
									NetService netService = new NetService();
									netService
											.setDelegate(NormalAlertObserver.this);
									HashMap<String, String> params = new HashMap<String, String>();
									// Alert type 1 matches the type saved with the display in
									// show. The pairs come after the common query string, e.g.
									// "...&action=adsClick&clickAppId=<id>", in map order.
									params.put("alertType", "1");
									params.put("action", "adsClick");
									params.put("clickAppId", alertDO.getAppID());
									String url = NetService
											.appendUrlWithParams(
													NetService
															.getCommonRequestStringComponent(ctx),
													params);
									netService.sendHttpRequest(url,
											Constance.HTTP_RQUEST_TIME_OUT_INTERVAL);
									// Fallback: if no response arrives within 3000 ms, the store
									// page opens anyway. The failure and cancel callbacks do
									// nothing, so in those cases this timer is the only path to
									// the store.
									timer = new Timer();
									TimerTask task = new TimerTask() {
										@Override
										public void run() {
											// should open market
											openUrl(alertDO, ctx);
											// Cancelling inside its own task ends the timer thread
											// after this single run.
											timer.cancel();
										}
									};
									timer.schedule(task, 3000);
									dialog.dismiss();
									// The indicator stays up until the runnable posted by openUrl
									// dismisses it.
									SpreadUtil.showLoadingIndicatorInView(ctx,
											LanguageUtil.getStringByKey("loading"),
											LanguageUtil.getStringByKey("wait"));
								}
							}
						})
				.setPositiveButton(LanguageUtil.getStringByKey("cancel"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												 int id) {
								dialog.cancel();
							}
						});
		// builder.show() both creates and displays the dialog.
		return builder.show();
	}

	@Override
	public void didCancelUrlConnectiong(NetService service) {
	}

	@Override
	public void didFailToReceiveResponse(String response, NetService service) {
	}

	@Override
	public void didReceiveResponse(String response, NetService service) {
		// Stops the pending fallback. If the fallback already ran, the flag in openUrl prevents a
		// second launch.
		if (timer != null) {
			timer.cancel();
		}
		openUrl(currentAlertDO, currentContext);
	}

	public void openUrl(final NormalAlertDO alertDO, final Context ctx) {
		// The flag is set only inside the posted runnable, on the handler's thread, and checked
		// there again, so only the first posted runnable opens the page.
		if (!startedUrlActivity) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if (startedUrlActivity) {
						return;
					}
					SpreadUtil.dismissLoadingIndicatorFromView(currentContext);

					startedUrlActivity = true;
					String constructUrl = null;
					String url = alertDO.getAppAddress();
					if (url.startsWith("market://details?id=") == false) {
						constructUrl = "market://details?id="
								+ alertDO.getAppID();
					} else {
						constructUrl = url;
					}
					Uri uri = Uri.parse(constructUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						ctx.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}

				}
			};
			mHandler.post(runnable);
		}
	}

	@Override
	public void show(final Context ctx) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				NormalAlertDO alertDO = SpreadApi.getInstance()
						.getNormalAlertDO();
				// Without normal alert data, nothing is saved or shown.
				if (alertDO != null) {
					// The display is recorded with alert type 1 before the dialog appears.
					SpreadUtil.saveDisplayInfoWithAppIDAndAlertType(
							alertDO.getAppID(), "1", ctx);
					currentAlertDO = alertDO;
					currentContext = ctx;
					getAlert(alertDO, ctx);
				}
			}
		};
		mHandler.post(runnable);
	}
}
