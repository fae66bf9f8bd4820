/*
 * Receives the Sina Weibo authorization result, saves the granted uid, token and expiry time to
 * preferences, and hands the token to the given callback. Cancellation, an invalid session and
 * exceptions only show a toast and never call the callback.
 */
package com.zenvinor.cnmo.act;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenvinor.cnmo.callback.SinaAuthCallback;
import com.zenvinor.cnmo.util.SharePreferenceUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class AuthDialogListener implements WeiboAuthListener {
	private Activity activity;
	private SinaAuthCallback callback;
	public AuthDialogListener(Activity activity,SinaAuthCallback callback){
		this.activity=activity;
		this.callback=callback;
		System.out.println("AuthDialogListener");
	}
    @Override
    public void onCancel() {
    	   System.out.println("onCancel>>>>");
           Toast.makeText(activity, "新浪微博授权取消", Toast.LENGTH_LONG).show();    
    }
    @Override
    public void onComplete(Bundle values) {
    	   System.out.println("onComplete>>>>");
           Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
           // Preferences are written before the callback runs, because AboutActivity's callback
           // reads sina_token and sina_uid back from them. The expiry time is stored as text
           // through string concatenation.
           if (mAccessToken.isSessionValid()) {
        	   SharePreferenceUtil.commitSharePreference(activity, "sina_uid", mAccessToken.getUid());
        	   SharePreferenceUtil.commitSharePreference(activity, "sina_token", mAccessToken.getToken());
        	   SharePreferenceUtil.commitSharePreference(activity, "sina_expireTime", mAccessToken.getExpiresTime()+"");
               
               Toast.makeText(activity, "新浪微博授权成功", Toast.LENGTH_SHORT).show();
               callback.shareSuccess(mAccessToken);
           } else {
               // An invalid session may still carry an authorization code in the bundle; the code
               // is appended to the message only when it is non-empty.
               String code = values.getString("code");
               String message = "新浪微博授权失败";
               if (!TextUtils.isEmpty(code)) {
                   message = message + "\nObtained the code: " + code;
               }
               Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
           }
    }
    @Override
    public void onWeiboException(WeiboException e) {
        Toast.makeText(activity, "新浪微博 Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
    }
}
