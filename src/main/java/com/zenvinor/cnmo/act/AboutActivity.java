/*
 * Shows the app version and lets the user follow a fixed account on Sina Weibo or Tencent Weibo
 * from two rows of the about screen. For either service a stored token is used if one is present;
 * otherwise authorization runs first, and its callback resumes the follow with the new token. The
 * Sina path checks the existing friendship with a GET before sending a follow POST, and each
 * outcome reaches the screen as a toast through the handler created in onCreate.
 */
package com.zenvinor.cnmo.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvinor.cnmo.R;
import com.zenvinor.cnmo.base.BaseActivity;
import com.zenvinor.cnmo.callback.ShareCallback;
import com.zenvinor.cnmo.callback.SinaAuthCallback;
import com.zenvinor.cnmo.util.SharePreferenceUtil;
import com.zenvinor.cnmo.util.ShareUtil;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.tencent.weibo.sdk.android.api.FriendAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于界面
 * 
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout centerSinaLL; // 新浪微博关注
	private LinearLayout centerTencentLL; // 腾讯微博关注
	private LinearLayout homeback;
	private TextView version;

	/**
	 * These are kept as fields so onActivityResult can hand the SSO result back. mSsoHandler stays
	 * null unless SSO was started, and in that case onActivityResult skips forwarding.
	 */
	private WeiboAuth mWeiboAuth;
	private SsoHandler mSsoHandler;
	private Handler handler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about3);
		homeback = (LinearLayout) findViewById(R.id.back);
		homeback.setOnClickListener(this);
		version=(TextView) findViewById(R.id.version);
		String currentVersion=getCurrentVersion();
		// The version is shown with a "V " prefix, so a version of 1.2 displays as "V 1.2".
		version.setText("V "+currentVersion);

		centerSinaLL = (LinearLayout) findViewById(R.id.about_center1_ll);
		centerTencentLL = (LinearLayout) findViewById(R.id.about_center2_ll);
		centerSinaLL.setOnClickListener(this);
		centerTencentLL.setOnClickListener(this);
		// The handler is created with no Looper argument inside onCreate, so it is bound to the
		// main thread. The request listeners below post their text here, and the toast is shown on
		// that thread.
		handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// msg.obj must be non-null, and every sender in this class sets it to a string.
				Toast.makeText(AboutActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				System.out.println("message>>>"+msg.toString());
			}

		};

	}

	@Override
	public void onClick(View v) {
		String sina_token;
		String source_id;
		String accessToken;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.about_center1_ll://新浪微博关注
			sina_token=SharePreferenceUtil.obtainSharePreference(this,"sina_token");
			source_id=SharePreferenceUtil.obtainSharePreference(this,"sina_uid");
			// "".endsWith(x) is true only when x is the empty string. Authorization therefore runs
			// only when the stored token or uid is empty; otherwise the stored pair is used
			// directly.
			if("".endsWith(sina_token)||"".endsWith(source_id)){
				authSinaWeibo();
			}else{
				centerSina(sina_token,source_id,"示例账号");
			}
			break;
		case R.id.about_center2_ll:
			// The token is read through the Tencent SDK helper under ACCESS_TOKEN. A null or empty
			// value starts authorization, and its callback then adds the friend with the returned
			// token.
			accessToken = Util.getSharePersistent(getApplicationContext(),"ACCESS_TOKEN");
			if (accessToken == null || "".equals(accessToken)) {


				ShareUtil.auth(this, new ShareCallback() {

					@Override
					public void shareSuccess(String token) {
						addfriend(token, "sample-account");
					}
				});
			}else{
				addfriend(accessToken, "sample-account");
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 添加好友
	 */
	private void addfriend(String token, String name){

		// The API is built from the given token alone. The outcome, success or failure, is
		// reported only as a toast in the callback.
		FriendAPI api = new FriendAPI(new AccountModel(token));
		api.addFriend(AboutActivity.this, "json", name, null, new HttpCallback() {

			@Override
			public void onResult(Object object) {
				ModelResult retObj = (ModelResult) object;
				// A null or unsuccessful result is reported as a failure with the server's reason.
				if(retObj != null && retObj.isSuccess()){
					Toast.makeText(AboutActivity.this, "添加腾讯微博关注成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(AboutActivity.this, "添加腾讯微博关注失败：" + (retObj != null ? retObj.getError_message() : ""), Toast.LENGTH_SHORT).show();
				}
			}
		}, null, 4);
	}


	/**
	 * Request code 100 reads the Tencent token back, adds the friend if the token is non-empty,
	 * and unregisters the auth helper whether or not a token was found. Any other code goes to the
	 * Sina SSO handler so it can finish authorization and call the listener.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//请求码100：腾讯微博授权返回
		if(requestCode == 100){
			String token= Util.getSharePersistent(this, "ACCESS_TOKEN");
			if(token!=null && token.length()!=0){
				addfriend(token, "sample-account");
			}
			AuthHelper.unregister(this);
		}else if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	/**
	 * 新浪微博认证
	 * **/
	private void authSinaWeibo(){
		// 创建授权入口
		mWeiboAuth = new WeiboAuth(this, "YOUR_SINA_APP_KEY", "http://api.example/app/webapp/app_callback.php",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// SSO is used from API level 11 up, and web authorization otherwise. Both paths pass a
		// listener that, after the token is stored, reads the token and uid back from preferences
		// and continues with centerSina.
		if (Build.VERSION.SDK_INT >= 11) {
			mSsoHandler = new SsoHandler(this, mWeiboAuth); // 单点登录
			mSsoHandler.authorize(new AuthDialogListener(this,new SinaAuthCallback() {

				@Override
				public void shareSuccess(Object obj) {
					String sina_token=SharePreferenceUtil.obtainSharePreference(AboutActivity.this,"sina_token");
					String source_id=SharePreferenceUtil.obtainSharePreference(AboutActivity.this,"sina_uid");
					centerSina(sina_token,source_id,"示例账号");

				}
			}));
		} else {
			mWeiboAuth.anthorize(new AuthDialogListener(this,new SinaAuthCallback() {
				@Override
				public void shareSuccess(Object obj) {
					String sina_token=SharePreferenceUtil.obtainSharePreference(AboutActivity.this,"sina_token");
					String source_id=SharePreferenceUtil.obtainSharePreference(AboutActivity.this,"sina_uid");
					centerSina(sina_token,source_id,"示例账号");
				}
			}));
		}
	}


	/**
	 * This runs two chained asynchronous requests. The first is a GET for the relationship between
	 * source_id and the target; then, only if source.following is false, a POST creates the follow
	 * with the same token. Each outcome is posted to the handler as text rather than returned.
	 */
	private void centerSina(final String access_token,String source_id,final String target_screen_name){
		WeiboParameters getParams = new WeiboParameters();
		getParams.put("access_token", access_token);
		getParams.put("source_id", source_id);
		getParams.put("target_screen_name", target_screen_name);
		AsyncWeiboRunner.requestAsync("https://api.weibo.com/2/friendships/show.json", getParams, "GET", new RequestListener() {

			@Override
			public void onWeiboException(WeiboException e) {
				Message message=handler.obtainMessage();
				message.obj=" 出错  ： "+ e.getMessage();
				handler.sendMessage(message);
			}

			@Override
			public void onComplete(String result) {
				try {
					JSONObject resultObj=new JSONObject(result);
					// A response without "source" or "following" throws JSONException, which is
					// shown as an error, like a failed request.
					JSONObject source=resultObj.getJSONObject("source");
					boolean following=source.getBoolean("following");
					Message message=null;
					// When the user already follows the account, no follow request is made and
					// only a notice is shown.
					if(following){
						message=handler.obtainMessage();
						message.obj="您已关注此用户，无需重新添加！！";
						handler.sendMessage(message);
					}else{
						//添加关注
						WeiboParameters weiboParameters = new WeiboParameters();
						weiboParameters.put("access_token", access_token);
						weiboParameters.put("screen_name", target_screen_name);
						AsyncWeiboRunner.requestAsync("https://api.weibo.com/2/friendships/create.json", weiboParameters, "POST", new MyRequestListener("添加关注"));
					}
				} catch (JSONException e) {

					e.printStackTrace();
					Message message=handler.obtainMessage();
					message.obj=" 出错  ： "+ e.getMessage();
					handler.sendMessage(message);
				}
			}

		});
	}
	/**
	 * Any completed request is reported as the label plus "成功" without reading the response body,
	 * so "添加关注" yields "添加关注成功". Exceptions use the same error text as centerSina.
	 */
	class MyRequestListener implements RequestListener {
		private String msg;

		public MyRequestListener(String msg){
			this.msg = msg;
		}

		@Override
		public void onComplete(String response) {
			Message message=handler.obtainMessage();
			message.obj=msg+"成功";
			handler.sendMessage(message);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Message message=handler.obtainMessage();
			message.obj=" 出错  ： "+ e.getMessage();
			handler.sendMessage(message);
		}
	}
}
