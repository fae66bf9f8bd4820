/*
 * Shows whether a Sina Weibo and a Tencent Weibo account are bound and lets the user bind or
 * unbind each one. The two name labels double as state: the unbound marker "未绑定" makes a click
 * start authorization, while any other text opens an unbind confirmation. Binding ends by fetching
 * the account name and caching it under the same preference keys ShareEdit reads. Sina unbinding
 * clears its keys only after the logout request reports success, whereas Tencent unbinding clears
 * local data at once. onActivityResult routes returning results either to the Tencent path or to
 * the Sina SSO handler.
 */
package com.zenvinor.cnmo.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvinor.cnmo.R;
import com.zenvinor.cnmo.callback.ShareCallback;
import com.zenvinor.cnmo.callback.SinaAuthCallback;
import com.zenvinor.cnmo.util.SharePreferenceUtil;
import com.zenvinor.cnmo.util.ShareUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.LogoutAPI;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.weibo.sdk.android.api.UserAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 授权
 */
public class ShareSetActivity extends Activity implements View.OnClickListener {

	private LinearLayout sinaLL, tencentLL;
	private LinearLayout backLL;
	private UsersAPI mUsersAPI;
	private TextView sinaTv, tencentTv;
	private WeiboAuth mWeiboAuth;

	private UserAPI userAPI;
	/**
	 * Set only when a Sina bind starts; onActivityResult forwards non-Tencent results to it only
	 * when it exists.
	 */
	private SsoHandler mSsoHandler;
	/**
	 * Kept in a field so the dialog's negative button can dismiss it; it is assigned after the
	 * builder's listeners are set and before show.
	 */
	private AlertDialog quitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_set);
		sinaLL = (LinearLayout) findViewById(R.id.share_set_sina);
		tencentLL = (LinearLayout) findViewById(R.id.share_set_tencent);
		backLL = (LinearLayout) findViewById(R.id.share_set_back);
		sinaTv = (TextView) findViewById(R.id.share_set_sina_user);
		tencentTv = (TextView) findViewById(R.id.share_set_tencent_user);
		sinaLL.setOnClickListener(this);
		tencentLL.setOnClickListener(this);
		backLL.setOnClickListener(this);
		init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_set_back:
			finish();
			break;
		case R.id.share_set_sina:
			// Bound state is read from the label text; an empty label also counts as unbound,
			// because the marker ends with the empty string.
			String textStr = sinaTv.getText().toString();
			if (!"未绑定".endsWith(textStr)) {
				createCancelDialog("新浪微博");
			} else {
				// WeiboAuth carries the app key, redirect URL and requested scopes; SsoHandler
				// runs the authorization, and onActivityResult forwards its result back to it.
				mWeiboAuth = new WeiboAuth(this, "YOUR_SINA_APP_KEY",
						"http://api.sample.example/app/webapp/app_callback.php",
						"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
				mSsoHandler = new SsoHandler(this, mWeiboAuth);
				mSsoHandler.authorize(new AuthDialogListener(this,
						new SinaAuthCallback() {
							@Override
							public void shareSuccess(Object obj) {
								// Reads the token and uid back from preferences, so they must be
								// stored by the time this callback fires; the uid is parsed as a
								// long for UsersAPI.show, whose reply fills sinaTv through
								// mListener.
								String token = SharePreferenceUtil
										.obtainSharePreference(
												ShareSetActivity.this,
												"sina_token");
								String uid = SharePreferenceUtil
										.obtainSharePreference(
												ShareSetActivity.this,
												"sina_uid");
								Oauth2AccessToken oauth = new Oauth2AccessToken();
								oauth.setUid(uid);
								oauth.setToken(token);
								mUsersAPI = new UsersAPI(oauth);
								long uid1 = Long.parseLong(oauth.getUid());
								mUsersAPI.show(uid1, mListener);
							}
						}));
			}
			break;
		case R.id.share_set_tencent:
			String tencentText = tencentTv.getText().toString();
			if (!"未绑定".endsWith(tencentText)) {
				createCancelDialog("腾讯微博");
			} else {
				// The token handed to this callback is not used; getTencentNick reads the token
				// from the Tencent SDK store instead.
				ShareUtil.auth(this, new ShareCallback() {
					@Override
					public void shareSuccess(String token) {
						getTencentNick();
					}
				});
			}
			break;
		}
	}

	private void init() {
		// A cached name replaces its label only when it is non-empty; otherwise the label keeps
		// its text from the layout.
		String sina_name = SharePreferenceUtil.obtainSharePreference(this,
				"sina_screen_name");
		String tencent_name = SharePreferenceUtil.obtainSharePreference(this,
				"tencent_nick_name");
		if (!"".endsWith(sina_name)) {
			sinaTv.setText(sina_name);
		}
		if (!"".endsWith(tencent_name)) {
			tencentTv.setText(tencent_name);
		}
	}

	/**
	 * 是否取消绑定第三方帐号
	 */
	private void createCancelDialog(String str) {
		// The final copy lets the button listener see which platform to unbind.
		final String platform = str;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确定取消绑定" + str + "吗？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				quitDialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(DialogInterface dialog, int whichButton) {
				// Sina unbinding is remote: it sends a logout with the stored token and expiry,
				// and LogOutRequestListener clears local state only when that succeeds.
				if ("新浪微博".endsWith(platform)) {
					String expireTime = SharePreferenceUtil
							.obtainSharePreference(ShareSetActivity.this,
									"sina_expireTime");
					String token = SharePreferenceUtil.obtainSharePreference(
							ShareSetActivity.this, "sina_token");
					Oauth2AccessToken accessToken = new Oauth2AccessToken(
							token, expireTime);
					LogoutAPI logout = new LogoutAPI(accessToken);
					logout.logout(mLogoutListener);
				}
				// Tencent unbinding is purely local: the SDK's persistent store and the cached
				// nickname are cleared and the label is reset without any request.
				if ("腾讯微博".endsWith(platform)) {
					Util.clearSharePersistent(ShareSetActivity.this);
					SharePreferenceUtil.commitSharePreference(
							ShareSetActivity.this, "tencent_nick_name", "");
					Toast.makeText(ShareSetActivity.this, "注销成功",
							Toast.LENGTH_SHORT).show();
					tencentTv.setText("未绑定");
				}

			}
		});
		quitDialog = builder.create();
		quitDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 is handled as the return from Tencent authorization, which fetches the
		// nickname and undoes the AuthHelper registration. Any other code goes to the Sina SSO
		// handler and is dropped if no Sina bind was started.
		if (requestCode == 100) {
			getTencentNick();
			AuthHelper.unregister(this);
		} else if (mSsoHandler != null) {
			// SSO 授权回调
			System.out.println("mSsoHandler.authorizeCallBack>>>");
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 注销
	 */
	private class LogOutRequestListener implements RequestListener {
		/**
		 * Clears the four Sina preference keys and resets the label only when the reply's "result"
		 * field is "true", ignoring case; any other value or unparseable JSON leaves the binding
		 * unchanged.
		 */
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject obj = new JSONObject(response);
					String value = obj.getString("result");
					if ("true".equalsIgnoreCase(value)) {
						SharePreferenceUtil.commitSharePreference(
								ShareSetActivity.this, "sina_uid", "");
						SharePreferenceUtil.commitSharePreference(
								ShareSetActivity.this, "sina_token", "");
						SharePreferenceUtil.commitSharePreference(
								ShareSetActivity.this,
								"sina_expireTime", "");
						SharePreferenceUtil.commitSharePreference(
								ShareSetActivity.this, "sina_screen_name", "");
						Toast.makeText(ShareSetActivity.this, "注销成功！",
								Toast.LENGTH_SHORT).show();
						sinaTv.setText("未绑定");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * A failed logout leaves all stored Sina data in place, so the label and preferences still
		 * show the account as bound.
		 */
		public void onWeiboException(WeiboException e) {
			Toast.makeText(ShareSetActivity.this, "注销失败,请检查您的网络！",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Declared after the inner class but still built when the activity is constructed, before any
	 * dialog can use it.
	 */
	private LogOutRequestListener mLogoutListener = new LogOutRequestListener();

	/**
	 * Fills sinaTv after a Sina bind and caches screen_name for init and for ShareEdit. A reply
	 * that fails to parse, or an exception, resets the label to the unbound marker, so the next
	 * click starts authorization again.
	 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				// 调用 User#parse 将 JSON 串解析成 User 对象
				User user = User.parse(response);
				if (user != null) {
					SharePreferenceUtil.commitSharePreference(
							ShareSetActivity.this, "sina_screen_name",
							user.screen_name);
					sinaTv.setText(user.screen_name);
				} else {
					sinaTv.setText("未绑定");
					Toast.makeText(ShareSetActivity.this, response,
							Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			sinaTv.setText("未绑定");
			System.out.println("获取用户信息error》》》" + e.getMessage());
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			Toast.makeText(ShareSetActivity.this, info.toString(),
					Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Does nothing when the Tencent SDK store holds an empty token.
	 */
	private void getTencentNick() {
		String tencent_token = Util.getSharePersistent(getApplicationContext(),
				"ACCESS_TOKEN");
		if (!"".endsWith(tencent_token)) {
			AccountModel account = new AccountModel(tencent_token);
			userAPI = new UserAPI(account);
			// Unlike ShareEdit's lookup, a failed result here shows the unbound marker instead of
			// a fallback name, so the next click starts authorization again.
			userAPI.getUserInfo(ShareSetActivity.this, "json",
					new HttpCallback() {
						@Override
						public void onResult(Object object) {
							ModelResult retObj = (ModelResult) object;
							if (retObj != null && retObj.isSuccess()) {
								String jsonData = retObj.getObj().toString();
								JSONObject obj;
								try {
									obj = new JSONObject(jsonData)
											.getJSONObject("data");
									String nick = obj.getString("nick");
									tencentTv.setText(nick);
									SharePreferenceUtil
											.commitSharePreference(
													ShareSetActivity.this,
													"tencent_nick_name", nick);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								String errorMsg = retObj != null ? retObj.getError_message() : null;
								System.out
										.println("tencent getnick name error>>>>"
												+ errorMsg);
								tencentTv.setText("未绑定");
							}
						}
					}, null, 4);
		}
	}
}
