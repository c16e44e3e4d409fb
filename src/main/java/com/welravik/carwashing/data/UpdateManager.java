/*
 * Runs one version check per checkUpdate call: the reply is parsed into NewAppInfo, its version is
 * compared with the installed one by compareVersion, and a download dialog opens only when the
 * server's version is strictly newer and has a download URL. showLatest only decides whether the
 * quiet outcomes also show a toast.
 */
package com.welravik.carwashing.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.welravik.carwashing.AppInfo;
import com.welravik.carwashing.beans.NewAppInfo;
import com.welravik.carwashing.util.Utils;

import org.apache.http.Header;

/**
 * Asks the server for the latest app version and, when it is newer than this one, offers its
 * download address. With showLatest (the More screen) the user is also told when the app is up
 * to date or the check failed.
 */
public class UpdateManager {

	/**
	 * Used for toasts, the dialog and starting the browser; an Activity context is needed for the
	 * dialog to show.
	 */
	private final Context mContext;
	private final boolean showLatest;

	public UpdateManager(Context context, boolean showLatest) {
		this.mContext = context;
		this.showLatest = showLatest;
	}

	public void checkUpdate() {
		SHService.getLatestVersion(new SHResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					String responseString, SHResponseJson errorResponse) {
				if (showLatest) {
					AppInfo.showToast(mContext, "检查更新失败，请检查网络");
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String strResponse,
					SHResponseJson response) {
				super.onSuccess(statusCode, headers, strResponse, response);
				// A missing reply and a reply with success false both end here; with showLatest
				// the server's msg is shown in the second case.
				if (response == null || !response.isSuccess()) {
					if (showLatest) {
						AppInfo.showToast(mContext, response == null ? "检查更新失败，请检查网络"
								: response.getMsg());
					}
					return;
				}
				NewAppInfo info = null;
				try {
					// A body fastjson cannot parse leaves info null, which leads to the else
					// branch below.
					info = JSON.parseObject(response.getBody(), NewAppInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Equal versions give 0, so the same version opens no dialog; server 1.10 against
				// installed 1.9 gives 1 and shows it.
				if (info != null && !TextUtils.isEmpty(info.getDownloadUrl())
						&& compareVersion(info.getAndroidVersion(), Utils.getAppVersion()) > 0) {
					showUpdateDialog(info);
				} else if (showLatest) {
					AppInfo.showToast(mContext, "已是最新版本");
				}
			}
		});
	}

	private void showUpdateDialog(final NewAppInfo info) {
		// A finishing Activity can no longer show a dialog, so the offer is dropped.
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("发现新版本");
		builder.setMessage("最新版本：" + info.getAndroidVersion() + "\n下载地址：" + info.getDownloadUrl());
		builder.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getDownloadUrl()));
				// Starting an activity from a non-Activity context needs a new task, or
				// startActivity throws.
				if (!(mContext instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				try {
					// Catches the case where no installed app can open the URL.
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					AppInfo.showToast(mContext, "无法打开下载地址");
				}
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Compares dotted versions part by part as numbers ("1.10" &gt; "1.9"); a missing part counts
	 * as 0. Returns &gt; 0 when a is newer than b.
	 */
	static int compareVersion(String a, String b) {
		// A null version counts as no parts, so it compares equal to "0" or "0.0" and lower than
		// any version with a nonzero part.
		String[] pa = a == null ? new String[0] : a.trim().split("\\.");
		String[] pb = b == null ? new String[0] : b.trim().split("\\.");
		int len = Math.max(pa.length, pb.length);
		for (int i = 0; i < len; i++) {
			long va = i < pa.length ? leadingNumber(pa[i]) : 0;
			long vb = i < pb.length ? leadingNumber(pb[i]) : 0;
			if (va != vb) {
				return va > vb ? 1 : -1;
			}
		}
		return 0;
	}

	private static long leadingNumber(String part) {
		long value = 0;
		for (int i = 0; i < part.length(); i++) {
			char c = part.charAt(i);
			// Reads digits until the first non-digit, so "3beta" gives 3 and "" gives 0; stopping
			// once value passes 100000000 keeps the long far from overflow.
			if (c < '0' || c > '9' || value > 100000000L) {
				break;
			}
			value = value * 10 + (c - '0');
		}
		return value;
	}
}
