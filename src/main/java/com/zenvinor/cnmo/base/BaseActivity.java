/*
 * Common base for the app's activities. It registers each activity with the application's activity
 * manager on resume and removes it on destroy. On listed top-level screens it turns the back key
 * into a press-again-to-exit check. It also supplies an update flow whose calls must run in order:
 * getCurrentVersion, then getServerVersion (which posts GET_SERVER_VESION to the caller's
 * handler), then isNewVersion, showUpdateDialog, downLoad through DownLoadAsync, and finally
 * update to install cnmo.apk. The shared progressDialog links the user to the download: dismissing
 * it sets isInterupt, which the download loop checks.
 */
package com.zenvinor.cnmo.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zenvinor.cnmo.R;
import com.zenvinor.cnmo.config.Constant;
import com.zenvinor.cnmo.config.HttpConfig;
import com.zenvinor.cnmo.util.Exit;
import com.zenvinor.cnmo.util.MD5Utils;
import com.zenvinor.cnmo.util.VolleyTool;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity {

	public RequestQueue mRequestQueue;
	private Exit exit = new Exit();
	public Context context;
	/**
	 * Shows download progress in KB. Any dismissal sets isInterupt through the listener added in
	 * onCreate.
	 */
	public ProgressDialog progressDialog;
	/**
	 * getCurrentVersion fills currentVersionCode and parseVersonJson fills the other three.
	 * isNewVersion and downLoad read these fields, so the filling calls must come first.
	 */
	public String currentVersionCode, updateVersionCode, updateInfo,
			downloadUrl;
	/**
	 * Both flags start true and nothing in this class changes them, so every BaseActivity is
	 * pushed on resume and popped on destroy.
	 */
	private boolean isPushStack = true, isPopStack = true;
	/**
	 * isInterupt asks the download loop to stop. isFileDownload becomes true only when a download
	 * reaches the end without a stop. onPostExecute installs only when the two flags agree.
	 */
	public boolean isInterupt = false, isFileDownload = false;
	public Dialog errorDialog;
	public Dialog dialog, updateDialog;
	/**
	 * GET_SERVER_VESION goes to the handler passed to getServerVersion, and INTENET_ERROR goes to
	 * handlerBase.
	 */
	public final static int GET_SERVER_VESION = 0x124,
			INTENET_ERROR = 0x88;

	public Handler handlerBase;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		progressDialog = new ProgressDialog(BaseActivity.this);
		
		mRequestQueue = VolleyTool.getInstance(BaseActivity.this).getRequestQueue();

		// Created on the main thread in onCreate, so DownLoadAsync can post INTENET_ERROR from its
		// background thread and the toast still shows on the main thread.
		handlerBase = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == INTENET_ERROR)
					Toast.makeText(BaseActivity.this, "当前网络不给力，请检查您的网络！",
							Toast.LENGTH_SHORT).show();
				super.handleMessage(msg);
			}
		};

		// Any dismissal counts, including onPostExecute's own. The flag stays set until the update
		// button clears it.
		progressDialog
				.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						System.out.println("!!!!onDismiss>>>>");
						isInterupt = true;
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cast requires the application class to be BaseApplication.
		if (isPushStack) {
			((BaseApplication) getApplication()).getActivityManager()
					.pushActivity(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isPopStack) {
			((BaseApplication) getApplication()).getActivityManager().popActivity(
					this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("!!!!base onKeyDown");
		boolean isExitFlag = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BaseApplication app = (BaseApplication) getApplication();
			String activityName = app.getActivityManager().getCurrentActivityName();
			isExitFlag = isTopActivity(activityName);
			if (isExitFlag) {
				return true;
			} else {
				app.getActivityManager().popActivity(this);
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return false;
		}

	}

	/**
	 * Exact string comparison. On the first match it calls pressAgainExit as a side effect.
	 */
	private boolean isTopActivity(String _activityName) {
		boolean result = false;
		for (int i = 0, len = Constant.TOP_ACTIVITY_NAME.length; i < len; i++) {
			if (_activityName.equals(Constant.TOP_ACTIVITY_NAME[i])) {
				pressAgainExit();
				result = true;
				break;// 跳出循环
			}

		}

		return result;

	}

	private void pressAgainExit() {
		if (exit.isExit()) {
			// 发送退出广播
			Intent intent = new Intent();
			intent.setAction("android.intent.action.Exit_App");
			sendBroadcast(intent);
			finish(); // 结束本 Activity
		} else {
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			exit.doExitInOneSecond();
		}
	}

	/**
	 * 获取手机联网地址md5值
	 * 
	 * @return
	 */
	public String getPhoneAddress() {
		// Java string concatenation writes null as the text "null", so a missing MAC or IMEI still
		// produces a hash.
		String phoneAddress = getMac() + getImei();
		return MD5Utils.md5(phoneAddress);
	}

	/**
	 * 获取网卡地址
	 * 
	 * @return
	 */
	public String getMac() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();

	}

	/**
	 * 获取手机的imei
	 * 
	 * @return
	 */
	public String getImei() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();

	}

	/**
	 * 获取当前版本号
	 * 
	 * @return
	 */
	public String getCurrentVersion() {
		// If the package lookup fails, this returns the empty string and leaves currentVersionCode
		// unchanged.
		String versionName = "";
		PackageManager pm = getPackageManager();
		try {
			PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);
			versionName = packInfo.versionName;
			// For example, 2.1 becomes V2.1. isNewVersion compares against this prefixed value.
			currentVersionCode = "V" + versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 下载apk
	 */
	public void downLoad() {

		// 如果有存储扩展卡
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File apkFile = new File(
					Environment.getExternalStorageDirectory(), "cnmo.apk");
			// Only a non-empty file is deleted. A zero-length file is truncated anyway when
			// FileOutputStream opens it.
			if (apkFile.length() != 0) {// apk 不为空
				System.out.println("file delete");
				apkFile.delete();// 如果存在,删除，重新下载
			}
			// downloadUrl must already have been set by parseVersonJson.
			new DownLoadAsync().execute(downloadUrl);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("正在下载更新");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

		} else {
			Toast.makeText(BaseActivity.this, "没有存储卡，请加入存储卡！",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 是否是最新版本，对比当前版本和服务器版本
	 * 
	 * @return true表示最新版本，false表示需要更新
	 */
	public boolean isNewVersion() {
		// Returns true (no update) unless both versions are known. For example, current V2.1 with
		// server 2.1 passes endsWith and gives true, while server 2.2 gives false.
		if (currentVersionCode != null && updateVersionCode != null) {
			if (currentVersionCode.endsWith(updateVersionCode)) {// 版本一致，最新版本
				System.out.println("!!!!version>>" + currentVersionCode + "/"
						+ updateVersionCode);
				return true;// 版本号一致，表示无更新
			}
			return false;
		}
		return true;
	}

	/**
	 * 从网络获取服务器版本号
	 */
	public void getServerVersion(final Handler handler) {

		// The error listener is empty, so on failure the caller's handler receives nothing.
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.GET,
				HttpConfig.update_url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						parseVersonJson(response, handler);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		mRequestQueue.add(jsonRequest);
	}

	/**
	 * Only status "1" is handled; any other status sends no message. A missing field throws
	 * JSONException, which is caught, so no message is sent. Fields assigned before the failing
	 * one keep their new values.
	 */
	public void parseVersonJson(JSONObject jsonObject, Handler handler) {
		String versionCode, status;

		try {
			status = jsonObject.getString("status");
			if ("1".equals(status)) {
				JSONObject data = jsonObject.getJSONObject("data");

				versionCode = data.getString("versionCode");
				updateInfo = data.getString("updateInfo");
				downloadUrl = data.getString("downloadUrl");

				if (versionCode != null) {
					updateVersionCode = versionCode;// 获取服务器版本号
				}
				handler.sendEmptyMessage(GET_SERVER_VESION);// 给发送消息，来更新ui

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 显示更新dialog
	 * 
	 * @param content
	 * @param isHasUpdate
	 *            true表示有更新。false表示无更新
	 */
	public void showUpdateDialog(String content, boolean isHasUpdate) {

		updateDialog = new Dialog(this, R.style.xiaojie_detail_Dialog);
		updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		updateDialog.setContentView(R.layout.update_dialog);

		TextView tv = (TextView) updateDialog.findViewById(R.id.update_dialog_tv);
		// content is rendered as HTML.
		tv.setText(Html.fromHtml(content));

		LinearLayout unknowLL = (LinearLayout) updateDialog
				.findViewById(R.id.update_unknow_ll);
		Button updateBtn = (Button) updateDialog.findViewById(R.id.update_yes_btn);
		Button unUpdateBtn = (Button) updateDialog.findViewById(R.id.update_no_btn);

		Button knowBtn = (Button) updateDialog.findViewById(R.id.update_know_bt);

		updateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(BaseActivity.this, "更新", Toast.LENGTH_LONG).show();
				// Reset first, because a dismissal of progressDialog during an earlier download
				// leaves isInterupt true, and that would stop the new loop at its first chunk.
				isInterupt = false;
				isFileDownload = false;
				// 更新
				downLoad();

				updateDialog.dismiss();
			}
		});

		unUpdateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(BaseActivity.this, "不更新", Toast.LENGTH_LONG).show();
				updateDialog.dismiss();
			}
		});

		knowBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateDialog.dismiss();
			}
		});
		// With an update, the update and skip buttons are shown; otherwise only the acknowledge
		// button is.
		if (isHasUpdate) {// 有更新
			unknowLL.setVisibility(View.VISIBLE);
			knowBtn.setVisibility(View.GONE);
		} else {
			unknowLL.setVisibility(View.GONE);
			knowBtn.setVisibility(View.VISIBLE);
		}

		updateDialog.show();

	}

	/**
	 * 执行安装
	 */
	public void update() {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Same file path that downLoad and DownLoadAsync use.
		intent.setDataAndType(
				Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
						"cnmo.apk")), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Downloads params[0] into cnmo.apk on external storage, with progress counted in KB.
	 */
	class DownLoadAsync extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			try {
				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				// getContentLength returns -1 when the size is unknown, giving a max of 0. A
				// 2,560,000-byte file gives 2500.
				progressDialog.setMax((conn.getContentLength() / 1024));// kb

				InputStream is = conn.getInputStream();
				File savePath = new File(
						Environment.getExternalStorageDirectory(), "cnmo.apk");
				FileOutputStream fos = new FileOutputStream(savePath);
				BufferedInputStream bis = new BufferedInputStream(is);

				int len;
				byte[] buffer = new byte[1024];
				int total = 0;

				while ((len = bis.read(buffer)) != -1) {
					// Checked after each read and before its write, so once a stop is requested,
					// the chunk just read is not saved.
					if (isInterupt) {
						break;
					}

					fos.write(buffer, 0, len);
					total += len;
					// Integer division: after 3,000 bytes the dialog shows 2.
					publishProgress(total / 1024);// kb
				}

				fos.flush();
				fos.close();
				bis.close();
				is.close();

				// Runs after the streams close, so onPostExecute sees the final state.
				if (isInterupt) {
					isFileDownload = false;
				} else {

					isFileDownload = true;
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// An IOException skips the flag update, leaving isFileDownload at the false the
				// update button set.
				e.printStackTrace();
				// 发消息提示网络不稳定，请重新操作
				handlerBase.sendEmptyMessage(INTENET_ERROR);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			progressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			System.out.println("!!!!isInterupt444>>" + isInterupt
					+ "  isFileDownload>>>>" + isFileDownload);
			// Installs only when the loop ran to the end with no stop request.
			if (!isInterupt && isFileDownload) {// 如果没有取消
				update();// 自动安装。

			}
		}
	}

}
