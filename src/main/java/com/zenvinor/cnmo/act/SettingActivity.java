/*
 * Builds the settings screen. Its rows open the collection, about, app-recommendation and
 * share-settings screens, one row clears cached data, and one checks the version. On creation it
 * requests the server version only when a network is available. The handler enables the version
 * row once that result arrives, and a tap on the row then shows either an up-to-date notice or the
 * update text. Clearing the cache needs confirmation in a dialog. It then asks the PackageManager,
 * through reflection, to free storage equal to the data partition size minus one byte, and
 * rewrites the lastStartTime preference.
 */
package com.zenvinor.cnmo.act;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.os.StatFs;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenvinor.cnmo.R;
import com.zenvinor.cnmo.base.BaseActivity;
import com.zenvinor.cnmo.util.NetworkUtils;
import com.zenvinor.cnmo.util.SharePreferenceUtil;
import com.zenvinor.cnmo.util.VolleyTool;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 设置页面
 */
@SuppressLint("NewApi")
public class SettingActivity extends BaseActivity implements OnClickListener {
	private RelativeLayout clearCacheRL, shareSetRL, versionRL, about,
			softwareShare, collect;
	// 应用程序的PackagerManager对象
	private PackageManager pm;
	private LinearLayout back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// 各控件的初始化
		init();
		// Server and local versions are fetched only when NetworkUtils reports a connection, and
		// the server result arrives later on handler.
		if (NetworkUtils.getNetworkState(this) == NetworkUtils.TYPE_NO) {// 无网络时不请求服务器
			versionRL.setBackgroundResource(R.drawable.recommend_pressed_2);
		} else {
			getServerVersion(handler);// 获取服务器版本
			getCurrentVersion();
		}
	}

	/**
	 * 各控件的初始化
	 */
	private void init() {
		// The request queue comes from the shared VolleyTool instance. It is assigned here, before
		// onCreate calls getServerVersion.
		mRequestQueue = VolleyTool.getInstance(this).getRequestQueue();
		clearCacheRL = (RelativeLayout) findViewById(R.id.setting_clearcatch_rl);
		clearCacheRL.setOnClickListener(this);
		versionRL = (RelativeLayout) findViewById(R.id.setting_version_rl);
		// The row stays disabled until the handler gets GET_SERVER_VESION. With no network it is
		// never enabled and only its background changes.
		versionRL.setEnabled(false);
		versionRL.setOnClickListener(this);
		about = (RelativeLayout) findViewById(R.id.about);
		about.setOnClickListener(this);
		softwareShare = (RelativeLayout) findViewById(R.id.softwareShare);
		softwareShare.setOnClickListener(this);
		collect = (RelativeLayout) findViewById(R.id.collect);
		collect.setOnClickListener(this);
		shareSetRL = (RelativeLayout) findViewById(R.id.shareset);
		shareSetRL.setOnClickListener(this);
		// Kept for clearnCache, which calls a PackageManager method on it by reflection.
		pm = this.getPackageManager();

		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.setting_clearcatch_rl:
			showDialog("缓存文件可以帮您节省流量，但较大时会占用磁盘空间，确定清理吗？");// 显示对话框
			break;
		case R.id.collect:// 我的收藏
			Intent intentCollect = new Intent(this, MyCollectionAct.class);
			startActivity(intentCollect);
			break;
		case R.id.about:// 关于我们
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.softwareShare:// 软件分享
			intent = new Intent(this, RecommentActivity.class);
			startActivity(intent);
			break;
		case R.id.shareset:// 分享社交网络设置
			intent = new Intent(this, ShareSetActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_version_rl:// 新版下载更新
			// The second argument to showUpdateDialog is false for the up-to-date notice and true
			// when updateInfo is shown.
			if (isNewVersion()) {// 已是最新版本
				showUpdateDialog("\n已经是最新版本，无需更新!\n", false);
			} else {
				showUpdateDialog(updateInfo, true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 显示清理app缓存信息对话框
	 * 
	 * @param msg
	 */
	private void showDialog(String msg) {
		Dialog dialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage(msg)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						clearnCache();
					}
				}).create();
		dialog.show();
	}

	/**
	 * 清理系统缓存信息
	 */
	public void clearnCache() {
		try {
			Method method;
			// The method is looked up by name at run time. If the platform lacks it,
			// NoSuchMethodException leads to the failure toast below.
			method = pm.getClass().getMethod("freeStorageAndNotify",
					long.class, IPackageDataObserver.class);
			// Requests nearly the whole data partition: for example, 4096-byte blocks times
			// 1,000,000 blocks gives 4,096,000,000, and 4,095,999,999 bytes are requested.
			Long size = getEnvironmentSize() - 1;
			// The observer's callback does nothing, so success is reported as soon as invoke
			// returns without an exception.
			method.invoke(pm, size, new IPackageDataObserver.Stub() {
				@Override
				public void onRemoveCompleted(String packageName,
						boolean succeeded) throws RemoteException {
				}
			});
			// Stores a time 1,000,000,000 ms (about 11.6 days) before now as lastStartTime; this
			// runs only if invoke succeeded.
			SharePreferenceUtil.commitSharePreference(SettingActivity.this, "lastStartTime"
					, String.valueOf(System.currentTimeMillis() - 1000000000));
			Toast.makeText(getApplicationContext(), "清理缓存成功！",Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "清理缓存失败！",Toast.LENGTH_SHORT).show();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "清理缓存失败！",Toast.LENGTH_SHORT).show();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "清理缓存失败！",Toast.LENGTH_SHORT).show();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "清理缓存失败！",Toast.LENGTH_SHORT).show();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "清理缓存失败！",Toast.LENGTH_SHORT).show();
		}
	}

	// 获得数据分区的总大小，单位是字节
	private long getEnvironmentSize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		// Both values are held in long variables before multiplying, so a partition larger than 2
		// GB does not overflow int arithmetic.
		long blockSize = stat.getBlockSize();
		long blockCount = stat.getBlockCount();
		return blockSize * blockCount;
	}

	Handler handler = new Handler() {// 处理获取服务器版本的结果
		@Override
		public void handleMessage(android.os.Message msg) {
			// Any other message code is ignored.
			switch (msg.what) {
			case GET_SERVER_VESION: // 获取服务器版本标识，继续完成页面的初始化
				versionRL.setEnabled(true);// 获取服务器版本成功后点击事件 打开
				break;
			default:
				break;
			}
		}
	};

}
