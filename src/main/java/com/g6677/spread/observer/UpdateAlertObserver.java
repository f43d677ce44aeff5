/*
 * Shows a non-cancelable dialog offering the update from the SDK's update data. Accepting opens a
 * store page and cancelling only closes the dialog, and show does nothing when there is no update
 * data.
 */
package com.g6677.spread.observer;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.g6677.spread.SpreadApi;
import com.g6677.spread.data.UpdateDO;
import com.g6677.spread.util.LanguageUtil;

public class UpdateAlertObserver extends MyAlertObserver {

	private AlertDialog getAlert(final UpdateDO alertDO, final Context ctx) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		// The localized prefix is joined directly to the version string, with no separator added.
		builder.setTitle(LanguageUtil.getStringByKey("updateToVersion") + alertDO.getUpdateVersion())
				.setMessage(alertDO.getUpdateDesc())
				.setCancelable(false)
				.setNegativeButton(LanguageUtil.getStringByKey("ok"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								String url = alertDO.getUpdateAddress();
								if (url.startsWith("market://details?id=") == false) {
									url = "market://details?id=" + ctx.getPackageName();
								}
								Uri uri = Uri.parse(url);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								try {
									ctx.startActivity(intent);
								} catch (ActivityNotFoundException e) {
									e.printStackTrace();
								}
								// The dialog is dismissed whether or not the store activity could
								// be started.
								dialog.dismiss();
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
		// Here the dialog is only created; show is what displays it.
		return builder.create();
	}

	@Override
	public void show(Context ctx) {
		UpdateDO alertDO = SpreadApi.getInstance().getUpdateDO();
		if (alertDO != null) {
			getAlert(alertDO, ctx).show();
		}
	}
}
