/*
 * Lets the user edit and send a share to one platform, Sina Weibo or Tencent Weibo, picked by the
 * "platform" intent extra. onCreate binds the views and a text watcher, then init reads the
 * extras, shows the account name, and loads the image. The name comes either from
 * SharedPreferences or from a network lookup that then caches it. Sending checks the weighted
 * length against CONTENT_NUM and hands the text and image to ShareUtil. The Tencent account built
 * in init is reused at send time, so init must run before any send.
 */
package com.zenvinor.cnmo.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvinor.cnmo.R;
import com.zenvinor.cnmo.base.BaseApplication;
import com.zenvinor.cnmo.util.SharePreferenceUtil;
import com.zenvinor.cnmo.util.ShareUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.weibo.sdk.android.api.UserAPI;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享到指定的平台
 */
public class ShareEdit extends Activity implements View.OnClickListener {

	private EditText contentEdt;
	private ImageView contentImg;

	private Intent intent;

	private TextView cancleTv;
	private TextView sendTv;
	private TextView platformTv;
	private TextView userNameTv;
	private TextView contentNumTv;

	/**
	 * Label from the "platform" extra; init and onClick both match it against the two Chinese
	 * labels to pick the Sina or Tencent path.
	 */
	private String platform;

	/**
	 * Set only in init's Tencent branch and used to build weiboAPI when sending.
	 */
	private AccountModel account;
	private UserAPI userAPI;
	private WeiboAPI weiboAPI;

	// 新浪分享
	private String sina_token;
	private String sina_expireTime;
	private String sina_uid;
	private String sina_screen_name;
	private UsersAPI mUsersAPI;

	private String tencent_token;
	private String tencent_nick_name;

	/**
	 * Bitmap sent with the share: the file decoded from "imagePath", or the bundled info drawable
	 * when that path is empty.
	 */
	private Bitmap image;
	/**
	 * Limit in the weighted units of calculateLength, where two ASCII characters make one unit;
	 * also the starting point of the remaining-count label.
	 */
	private static final int CONTENT_NUM = 140;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_edit);
		cancleTv = (TextView) findViewById(R.id.share__edit_cancle_tv);
		sendTv = (TextView) findViewById(R.id.share__edit_send_tv);
		platformTv = (TextView) findViewById(R.id.share_edit_tv);
		userNameTv = (TextView) findViewById(R.id.share_edit_user_tv);
		contentEdt = (EditText) findViewById(R.id.share__edit_content);
		contentImg = (ImageView) findViewById(R.id.share__edit_image);
		contentNumTv = (TextView) findViewById(R.id.share_edit_num);
		cancleTv.setOnClickListener(this);
		sendTv.setOnClickListener(this);
		// Registered before init, so init's setText on the editor already fires afterTextChanged
		// and fills the remaining-count label.
		contentEdt.addTextChangedListener(new MyTextWatcher());
		init();
		// 将光标置于文本末尾
		contentEdt.setSelection(contentEdt.length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share__edit_cancle_tv:
			finish();
			break;
		case R.id.share__edit_send_tv:
			String content = contentEdt.getText().toString();
			// Uses the same rounded weight as the counter, so sending is refused only once the
			// counter would read negative, e.g. 141 units shows -1.
			if (calculateLength(content) > CONTENT_NUM) {
				Toast.makeText(this, "输入字数超出限制！", Toast.LENGTH_SHORT).show();
			} else {
				// The two platform checks run independently, and the platform label decides which
				// SDK receives the content.
				if ("分享到新浪微博".endsWith(platform)) {
					Oauth2AccessToken accessToken = new Oauth2AccessToken(
							sina_token, sina_expireTime);
					ShareUtil.shareSina(accessToken, BaseApplication.getContext(), content, image);
				}
				if ("分享到腾讯微博".endsWith(platform)) {
					// account comes from init's Tencent branch, so this path depends on init
					// having read the Tencent token.
					weiboAPI = new WeiboAPI(account);
					ShareUtil.shareTencent(weiboAPI, BaseApplication.getContext(), image, content);
				}
				// The activity closes right after the share call returns; the editor is not kept
				// open for a retry.
				finish();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		intent = getIntent();
		platform = intent.getStringExtra("platform");
		if ("分享到新浪微博".endsWith(platform)) {
			sina_screen_name = SharePreferenceUtil.obtainSharePreference(this,
					"sina_screen_name");
			sina_token = SharePreferenceUtil.obtainSharePreference(this,
					"sina_token");
			sina_uid = SharePreferenceUtil.obtainSharePreference(this,
					"sina_uid");
			// "".endsWith(x) is true only when x is the empty string, meaning no screen name has
			// been cached yet, so the name is fetched through UsersAPI.show and mListener caches
			// it.
			if ("".endsWith(sina_screen_name)) {
				Oauth2AccessToken accessToken = new Oauth2AccessToken();
				// 获取用户信息接口
				accessToken.setUid(sina_uid);
				accessToken.setToken(sina_token);
				mUsersAPI = new UsersAPI(accessToken);
				// The stored uid must be numeric text, because it is parsed as a long before the
				// request.
				long uid = Long.parseLong(accessToken.getUid());
				mUsersAPI.show(uid, mListener);
			} else {
				userNameTv.setText(sina_screen_name);
			}
		}
		if ("分享到腾讯微博".endsWith(platform)) {
			// The token comes from the Tencent SDK's own persistent store, while the nickname is
			// cached in this app's preferences.
			tencent_token = Util.getSharePersistent(getApplicationContext(),
					"ACCESS_TOKEN");
			tencent_nick_name = SharePreferenceUtil.obtainSharePreference(this,
					"tencent_nick_name");
			account = new AccountModel(tencent_token);
			if ("".endsWith(tencent_nick_name)) {
				userAPI = new UserAPI(account);
				// Fetches user info as JSON; on success the nick under "data" is shown and cached,
				// on failure the SDK-stored NAME is shown instead.
				userAPI.getUserInfo(ShareEdit.this, "json",
						new HttpCallback() {

							@Override
							public void onResult(Object object) {
								ModelResult retObj = (ModelResult) object;
								if (null != retObj && retObj.isSuccess()) {
									String jsonData = retObj.getObj()
											.toString();
									JSONObject obj;
									try {
										obj = new JSONObject(jsonData)
												.getJSONObject("data");
										String nick = obj.getString("nick");
										userNameTv.setText(nick);
										SharePreferenceUtil.commitSharePreference(
												ShareEdit.this,"tencent_nick_name",nick);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									// retObj may be null on this branch, so the message is read
									// only when a result object exists.
									String errorMsg = retObj != null ? retObj.getError_message() : null;
									System.out
											.println("tencent getnick name error>>>>"
													+ errorMsg);
									String tencent_user_name = Util
											.getSharePersistent(
													getApplicationContext(),
													"NAME");
									userNameTv.setText(tencent_user_name);
								}
							}
						}, null, 4);
			} else {
				userNameTv.setText(tencent_nick_name);
			}

		}
		String content = intent.getStringExtra("content");
		String imgPath = intent.getStringExtra("imagePath");
		platformTv.setText(platform);
		contentEdt.setText(content);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentImg
				.getLayoutParams();
		// With no image path the view wraps a bundled default drawable; with a path, the view is
		// sized to a fifth of the usable screen.
		if ("".endsWith(imgPath)) {
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin=ShareUtil.dip2px(this,10);
			contentImg.setLayoutParams(params);
			image = BitmapFactory.decodeResource(getResources(),
					R.drawable.info);
		} else {
			Rect frame = new Rect();   //获取通知栏高度
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			// The status bar height is taken as the top edge of the window's visible frame.
			int statusBarHeight = frame.top;			
			// Example: on a 1080x1920 display with a 75 px status bar and dip2px(50) returning
			// 150, the box is 1080/5 = 216 wide and (1920-150-75)/5 = 339 high.
			int width = getWindowManager().getDefaultDisplay().getWidth() / 5;
			int height = (getWindowManager().getDefaultDisplay().getHeight() - ShareUtil.dip2px(this, 50)
					- statusBarHeight) / 5;
			params = new LinearLayout.LayoutParams(width, height);
			params.topMargin=ShareUtil.dip2px(this,10);
			contentImg.setLayoutParams(params);
			image = BitmapFactory.decodeFile(imgPath);
		}
		// The bitmap stays in the field because onClick sends this same image.
		contentImg.setImageBitmap(image);
	}

	// 计算分享内容的字数，一个汉字=两个英文字母，一个中文标点=两个英文标点
	// 注意：该函数的不适用于对单个字符进行计算，因为单个字符四舍五入后的结果不符合要求
	private long calculateLength(CharSequence c) {
		// Characters with codes 1 to 126 add 0.5 and every other char adds 1; Math.round rounds
		// halves up, so "ab中" gives 0.5+0.5+1 = 2 and "abc" gives 1.5, returned as 2.
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}

	/**
	 * Only afterTextChanged does any work: it writes CONTENT_NUM minus the current weighted
	 * length, which goes negative once the text is over the limit.
	 */
	private class MyTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			contentNumTv.setText(String.valueOf(CONTENT_NUM
					- calculateLength(s.toString())));
		}

	}

	/**
	 * Built with the activity, so it exists before init uses it. A parsed user's screen_name is
	 * cached under "sina_screen_name" and init shows it from preferences next time. A reply that
	 * does not parse into a user clears the name and toasts the raw response, and an empty reply
	 * changes nothing.
	 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				// 调用 User#parse 将 JSON 串解析成 User 对象
				User user = User.parse(response);
				if (user != null) {
					SharePreferenceUtil.commitSharePreference(
							ShareEdit.this, "sina_screen_name",
							user.screen_name);
					userNameTv.setText(user.screen_name);
				} else {
					userNameTv.setText("");
					Toast.makeText(ShareEdit.this, response,
							Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// On request failure the name is cleared and the exception message is parsed into
			// ErrorInfo for the toast.
			userNameTv.setText("");
			System.out.println("获取用户信息error》》》" + e.getMessage());
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			Toast.makeText(ShareEdit.this, info.toString(), Toast.LENGTH_LONG)
					.show();
		}
	};

}
