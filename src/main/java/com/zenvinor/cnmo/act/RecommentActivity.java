/*
 * Shows four buttons that recommend the app through WeChat chat, WeChat Moments, Sina Weibo or
 * Tencent Weibo, each carrying the same fixed message and download link. The WeChat shares go
 * straight through ShareUtil with a bundled image, once the WeChat app is found installed. Each
 * Weibo path first looks for a saved token. With one it opens ShareEdit at once; without one it
 * runs authorization and opens ShareEdit from the callback. onActivityResult finishes both
 * authorization flows, and onNewIntent passes Sina share results to onResponse, which shows a
 * toast.
 */
package com.zenvinor.cnmo.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvinor.cnmo.R;
import com.zenvinor.cnmo.callback.ShareCallback;
import com.zenvinor.cnmo.callback.SinaAuthCallback;
import com.zenvinor.cnmo.util.SharePreferenceUtil;
import com.zenvinor.cnmo.util.ShareUtil;
import com.zenvinor.cnmo.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;

/**
 * 推荐应用
 */
public class RecommentActivity extends Activity implements OnClickListener,
		IWeiboHandler.Response {
	private LinearLayout back;
	private TextView shareWeixin, shareFriend, shareSina, shareTencent;
	// 微信api
	private IWXAPI api;
	/**
	 * Created in onCreate and used only by onNewIntent to route Sina Weibo share responses back to
	 * onResponse.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	/**
	 * Set only when shareSina finds no saved Sina authorization; onActivityResult forwards results
	 * to it only while it is non-null.
	 */
	private SsoHandler mSsoHandler;
	private WeiboAuth mWeiboAuth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recomment);
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 初始化微信api及分享到朋友圈及朋友
		shareWeixin = (TextView) findViewById(R.id.recomment_weixin);
		shareFriend = (TextView) findViewById(R.id.recomment_friends);
		shareSina = (TextView) findViewById(R.id.recomment_sina);
		shareTencent = (TextView) findViewById(R.id.recomment_tencent);
		shareWeixin.setOnClickListener(this);
		shareFriend.setOnClickListener(this);
		shareSina.setOnClickListener(this);
		shareTencent.setOnClickListener(this);

		// 分享到微信
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
		// Hands the intent that started this screen to the WeChat SDK, with WXEntryActivity's
		// handler as the receiver of any event it carries.
		api.handleIntent(getIntent(), WXEntryActivity.getWXEntryActivity());
		// 分享到新浪微博
		mWeiboShareAPI = WeiboShareSDK
				.createWeiboAPI(this, "YOUR_SINA_APP_KEY");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 分享到微信好友
		case R.id.recomment_weixin:
			// The two WeChat cases differ only in the last argument to ShareUtil.shareWeixin:
			// false here, true for Moments below. Without WeChat installed, only a toast appears.
			if (api.isWXAppInstalled()) {
				ShareUtil
						.shareWeixin(
								api,
								this,
								"http://www.app-home.example/app/download/",
								"最近发现了手机中国客户端，让小伙伴们拥有第一手手机资讯，开启全新的体验之旅，我正在使用手机中国客户端，你们还等神马呢，快快加入吧...",
								BitmapFactory.decodeResource(getResources(),
										R.drawable.info_mid), false);
			} else {
				Toast.makeText(this, "您未安装微信，请先安装微信！！", Toast.LENGTH_LONG)
						.show();
			}
			break;
		// 分享到微信朋友圈
		case R.id.recomment_friends:
			if (api.isWXAppInstalled()) {
				ShareUtil.shareWeixin(
								api,
								this,
								"http://www.app-home.example/app/download/",
								"最近发现了手机中国客户端，让小伙伴们拥有第一手手机资讯，开启全新的体验之旅，我正在使用手机中国客户端，你们还等神马呢，快快加入吧...",
								BitmapFactory.decodeResource(getResources(),
										R.drawable.info_mid), true);
			} else {
				Toast.makeText(this, "您未安装微信，请先安装微信！！", Toast.LENGTH_LONG)
						.show();
			}
			break;
		// 分享到新浪微博
		case R.id.recomment_sina:
			shareSina();
			break;
		// 分享到腾讯微博
		case R.id.recomment_tencent:
			shareTencent();
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转到新浪微博分享界面
	 */
	private void shareSina() {
		// Both saved values must be present to skip authorization; if either the token or the
		// expiry is missing, the user goes through SSO first.
		String sina_expireTime = SharePreferenceUtil.obtainSharePreference(
				this, "sina_expireTime");
		String sina_token = SharePreferenceUtil.obtainSharePreference(this,
				"sina_token");
		// "".endsWith(x) is true only when x is the empty string, so this tests whether either
		// stored preference is empty.
		if ("".endsWith(sina_expireTime) || "".endsWith(sina_token)) {
			// 未保存授权信息，先进行新浪微博授权
			mWeiboAuth = new WeiboAuth(this, "YOUR_SINA_APP_KEY",
					"http://api.app-home.example/app/webapp/app_callback.php",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			mSsoHandler = new SsoHandler(this, mWeiboAuth);
			// The callback receives the new Oauth2AccessToken and passes its token and expiry time
			// to ShareEdit, under the same extra keys the saved-token branch below uses.
			mSsoHandler
					.authorize(new AuthDialogListener(this, new SinaAuthCallback() {
						@Override
						public void shareSuccess(Object obj) {
							Intent intent = new Intent(RecommentActivity.this,
									ShareEdit.class);
							intent.putExtra("platform", "分享到新浪微博");
							intent.putExtra("sina_token",
									((Oauth2AccessToken) obj).getToken());
							intent.putExtra("sina_expireTime",
									((Oauth2AccessToken) obj).getExpiresTime());
							intent.putExtra("content", "最近发现了手机中国客户端，让小伙伴们拥有第一手手机资讯，开启全新的体验之旅，我正在使用手机中国客户端，你们还等神马呢，快快加入吧...\nhttp://www.app-home.example/app/download/");
							intent.putExtra("imagePath", "");
							startActivity(intent);
						}
					}));
		} else {
			Intent intent = new Intent(this, ShareEdit.class);
			intent.putExtra("platform", "分享到新浪微博");
			intent.putExtra("sina_token", sina_token);
			intent.putExtra("sina_expireTime", sina_expireTime);
			intent.putExtra("content", "最近发现了手机中国客户端，让小伙伴们拥有第一手手机资讯，开启全新的体验之旅，我正在使用手机中国客户端，你们还等神马呢，快快加入吧...\nhttp://www.app-home.example/app/download/");
			intent.putExtra("imagePath", "");
			startActivity(intent);
		}
	}

	/**
	 * 分享到腾讯微博编辑界面
	 */
	private void shareTencent() {
		// Reads the token stored by the Tencent Weibo SDK; null or empty means no authorization
		// has been saved yet.
		String accessToken = Util.getSharePersistent(getApplicationContext(),
				"ACCESS_TOKEN");
		if (accessToken == null || "".equals(accessToken)) {
			// When the auth callback fires with a token, ShareEdit opens with the same extras the
			// saved-token branch sends.
			ShareUtil.auth(this, new ShareCallback() {
				@Override
				public void shareSuccess(String accessToken) {
					Intent intent = new Intent(RecommentActivity.this,
							ShareEdit.class);
					intent.putExtra("platform", "分享到腾讯微博");
					intent.putExtra("token", accessToken);
					intent.putExtra("content", "最近发现了手机中国客户端，让小伙伴们拥有第一手手机资讯，开启全新的体验之旅，我正在使用手机中国客户端，你们还等神马呢，快快加入吧...http://www.app-home.example/app/download/");
					intent.putExtra("imagePath", "");
					startActivity(intent);
				}
			});
		} else {
			Intent intent = new Intent(this, ShareEdit.class);
			intent.putExtra("platform", "分享到腾讯微博");
			intent.putExtra("token", accessToken);
			intent.putExtra("content", "最近发现了手机中国客户端，让小伙伴们拥有第一手手机资讯，开启全新的体验之旅，我正在使用手机中国客户端，你们还等神马呢，快快加入吧...http://www.app-home.example/app/download/");
			intent.putExtra("imagePath", "");
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 100 is treated as the return from Tencent authorization. The token is read again
		// from storage, and ShareEdit opens only if it is non-empty. The AuthHelper registration
		// is then dropped whether or not a token was found.
		if (requestCode == 100) {
			String token = Util.getSharePersistent(this, "ACCESS_TOKEN");
			if (token != null && token.length() != 0) {
				Intent intent = new Intent(this, ShareEdit.class);
				intent.putExtra("platform", "分享到腾讯微博");
				intent.putExtra("token", token);
				intent.putExtra("content", "最近发现了手机中国客户端，让小伙伴们拥有第一手手机资讯，开启全新的体验之旅，我正在使用手机中国客户端，你们还等神马呢，快快加入吧...http://www.app-home.example/app/download/");
				intent.putExtra("imagePath", "");
				startActivity(intent);
			}
			AuthHelper.unregister(this);
		} else {
			// SSO 授权回调
			// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResults
			if (mSsoHandler != null) {
				// Completes Sina SSO, after which the token reaches the listener that shareSina
				// passed to authorize.
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * @see {@link Activity#onNewIntent}
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// 从相应的 Activity 接收到 Intent
		// 来调用 handleWeiboResponse 来相应微博分享的结果
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Codes other than 0, 1 and 2 are ignored without a toast.
		switch (baseResp.errCode) {
		case 0: // 成功
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			break;
		case 1: // 取消
			Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
			break;
		case 2: // 失败
			Toast.makeText(this, "分享失败》》Error Message: " + baseResp.errMsg,
					Toast.LENGTH_LONG).show();
			// Besides the toast, the error message is also written to standard output.
			System.out.println("Error Message>>>>" + baseResp.errMsg);
			break;
		default:
			break;
		}
	}

}
