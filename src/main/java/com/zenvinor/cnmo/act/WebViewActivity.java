/*
 * Shows the web page named by the launching intent's "url" extra in a WebView, with a footer for
 * back, forward, share and collect, and swaps in a retry view when loading fails or the network is
 * off. WebView callbacks keep currentWebUrl and currentWebTitle up to date, and the collect
 * requests and every share target read those two fields. A share tap takes a screenshot, opens a
 * popup grid of eight targets and saves the screenshot on a background thread; cachePath and
 * saveImg pass that file to the share handlers. Share and auth results come back through
 * onNewIntent, onActivityResult and, for QQ Zone, a main-thread Handler.
 */
package com.zenvinor.cnmo.act;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zenvinor.cnmo.R;
import com.zenvinor.cnmo.base.BaseActivity;
import com.zenvinor.cnmo.callback.ShareCallback;
import com.zenvinor.cnmo.callback.SinaAuthCallback;
import com.zenvinor.cnmo.config.HttpConfig;
import com.zenvinor.cnmo.util.JsonCheck;
import com.zenvinor.cnmo.util.NetworkUtils;
import com.zenvinor.cnmo.util.SharePreferenceUtil;
import com.zenvinor.cnmo.util.ShareUtil;
import com.zenvinor.cnmo.util.VolleyTool;
import com.zenvinor.cnmo.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页浏览页面
 * 
 */
public class WebViewActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener , IWeiboHandler.Response{
private final static long PARAM2_NOT_EXIST = 1003; 
	
	private final static long PARAM1_NOT_EXIST = 1004; 
	
	/**
	 * Result code for a page that is already collected; collect() then sends the cancel request
	 * instead, so one button both adds and removes the page.
	 */
	private final static long COLLECTED = 60000013; //已经收藏
	
	private final static long COLLECT_FAILURE = 60000014; //收藏失败
	
	private final static long COLLECT_SUCCESS = 60000015; //收藏成功
	
	private final static long CANCEL_COLLECT = 60000016; //取消收藏成功
	
	private final static long ADDRESS_NOT_EXIST = 1015;
	
	private final static long TITLE_NOT_EXIST = 1016;
	
	private final static long PHONE_NOT_EXIST = 1017;  //手机不存在
	
	private WebView show;
	
	private Button restartBtn;
	
	private Dialog noNetDialog;
	
	private TextView title_tv;
	
	private LinearLayout back;
	
	private LinearLayout foot_show;
	
	private View refresh_network;
	
	private LinearLayout setting;
	
	private ImageView goBack,goForward,share,collect;
	
	
	/**
	 * The URL starts from the intent extra and is replaced on every intercepted link and history
	 * update. The title starts as "" and is set by onReceivedTitle, so a collect or share before
	 * any title arrives sends an empty title.
	 */
	private String currentWebUrl,currentWebTitle="";
	
	/**
	 * Filled once by initShareData and kept across popups; each entry's "index" value picks the
	 * branch in onItemClick, and its "txt" value becomes currentSharePlatform.
	 */
	private ArrayList <HashMap<String, Object>> shareData;
	
	private PopupWindow popWindow = null;
	
	private View popView = null;
	
	private RequestQueue mRequestQueue;
	
	private static final int REQUEST_CODE = 0;
	
	private Boolean flag_collect = true;
	
	/**
	 * Set when a load fails, so the onPageFinished that follows does not show the page again;
	 * cleared when a retry or a resume reloads the page.
	 */
	private Boolean isFailToGetData = false;

	// 分享微信
	private IWXAPI api;
	/**
	 * Label of the last chosen share entry; onNewIntent matches its suffix to decide which SDK
	 * receives a returned intent.
	 */
	private String currentSharePlatform;
	
	/** 微博分享的接口实例 */
	private IWeiboShareAPI  mWeiboShareAPI = null;
	
	/** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能  */
    private Oauth2AccessToken mAccessToken;
    /** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
    private SsoHandler mSsoHandler;

    private WeiboAuth mWeiboAuth;
    
 // QQ分享
 	public static QQAuth mQQAuth;
 	/**
 	 * Created on each QQ Zone share, then used by the thread that doShareToQzone starts.
 	 */
 	Tencent tencent = null;
 	
 	/**
 	 * Latest screenshot, replaced on each share tap; its monitor is shared with the save thread so
 	 * the bitmap is not recycled while it is being compressed.
 	 */
 	private Bitmap screenImg;
 	
 	/**
 	 * True only after the file for the newest screenshot has been written; the QQ Zone share
 	 * attaches the local image only while this is set.
 	 */
 	private boolean saveImg = false;
 	
 	/**
 	 * Path of the newest screenshot file; it is set before the write starts, so it can name a file
 	 * that is still incomplete, and saveImg tells the difference.
 	 */
 	private String cachePath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: init creates the WebView and starts the load, and initFoot assigns
		// goForward, which the WebView callbacks touch once loading events arrive on the main
		// thread after onCreate returns.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		init();
		initFoot();
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
		api.registerApp("YOUR_WEIXIN_APP_ID");
		// Passes the launching intent to the WeChat SDK with WXEntryActivity's instance as the
		// handler, so a result carried by this intent is processed.
		api.handleIntent(getIntent(), WXEntryActivity.getWXEntryActivity());
		
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(WebViewActivity.this, "YOUR_WEIBO_APP_KEY");

	}

	
	 @Override
	 protected void onResume(){
         super.onResume();
         // Checked on every resume, so coming back from the settings screen with a network
         // restores the page; a page that failed is loaded again, as the retry button does.
         if(NetworkUtils.getNetworkState(this) == NetworkUtils.TYPE_NO){
     		failToConnectNet();
     	}else{
     		if(isFailToGetData){
     			show.reload();
     			isFailToGetData = false;
     		}
     		sucessToConnectNet();
     	}
	 }
	 
	
	 
	/**
	 * Wires the views, applies the WebView settings, starts loading the intent URL and installs
	 * the clients that track the title, the URL, the forward button state and load failures.
	 */
	private void init()
	{
		mRequestQueue = VolleyTool.getInstance(this).getRequestQueue();
		refresh_network = findViewById(R.id.refresh_network);
		foot_show = (LinearLayout)findViewById(R.id.foot_show);
		show = (WebView) this.findViewById(R.id.show);
		restartBtn = (Button)findViewById(R.id.restart);
		currentWebUrl = getIntent().getStringExtra("url");
		// Settings are applied before loadUrl so the first request already runs with JavaScript
		// and the cache settings.
		setWebSetting();
		show.loadUrl(currentWebUrl);
		show.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				currentWebTitle = title;
			}
			
		});
		show.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
			
				// A tapped link may follow the retry view, so the page and footer are shown again
				// before the new load.
				sucessToConnectNet();
				Log.i("LL","OverrideUrl--"+url);
				// An .apk link goes to the system and is never loaded here; true tells the WebView
				// that the app handled the URL.
				if (isDownloadUrl(url)) {
					return true;
				}
				// Loads in this same WebView rather than an outside browser, and records the URL
				// so collect and share use the new page.
				view.loadUrl(url);
				currentWebUrl = url;
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				System.out.println("haode>>>error");
				// Hides the page and footer behind the retry view; the flag keeps the later
				// onPageFinished from undoing this.
				failToConnectNet();
				isFailToGetData = true;
			}
			
			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				// Forward button state is refreshed both here and in onPageStarted so it tracks
				// history after back and forward steps, as is the URL that collect and share send.
				currentWebUrl = url;
				if(show.canGoForward())
				{
					goForward.setImageResource(R.drawable.go);
					goForward.setEnabled(true);
				}else {
					goForward.setImageResource(R.drawable.go_1);
					goForward.setEnabled(false);
				}
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				System.out.println("haode>>>onPageFinished");
				if(!isFailToGetData)
				{
					sucessToConnectNet();
				}
				
			}
			
			@Override 
            public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				if(show.canGoForward())
				{
					goForward.setImageResource(R.drawable.go);
					goForward.setEnabled(true);
				}else {
					goForward.setImageResource(R.drawable.go_1);
					goForward.setEnabled(false);
				}

			}
			
			
		});
		
		title_tv = (TextView)findViewById(R.id.top_title_all_tv);
		// The bar title is cleared, and the received page title is only stored for collect and
		// share, never shown.
		title_tv.setText("");
		
		back = (LinearLayout)findViewById(R.id.top_title_all_back_iv);
		back.setOnClickListener(this);
		setting = (LinearLayout)findViewById(R.id.top_title_all_right_ll);
		setting.setOnClickListener(this);
		
	}
	
	
	
	/**
	 * Enables JavaScript and file access; on API 16 and above, pages loaded from file URLs may not
	 * reach other files or origins. LOAD_DEFAULT uses cached content while it is valid. The app
	 * cache is capped at 8*1024*1024 = 8,388,608 bytes in the internal cache directory.
	 */
	private void setWebSetting(){
        if(show != null){
                WebSettings webSetting = show.getSettings();
                webSetting.setJavaScriptEnabled(true);
                webSetting.setAllowFileAccess(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        webSetting.setAllowFileAccessFromFileURLs(false);
                        webSetting.setAllowUniversalAccessFromFileURLs(false);
                }
                webSetting.setAppCacheEnabled(true);
                webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
                webSetting.setAppCacheMaxSize(8*1024*1024);
                webSetting.setAppCachePath(getCacheDir().getAbsolutePath());
        }
	}
	
	/** 对URL进行判断 若符合下载地址格式，直接调用系统下载 */
	private boolean isDownloadUrl(String url) {
	        boolean b = false;
	        // The match is case-sensitive and looks only at the end, so "a/b.apk" is handed off
	        // while "a/b.APK" or "a/b.apk?x=1" loads normally.
	        if (url != null && url.endsWith(".apk")) {
	                try {
	                        Intent i = new Intent(Intent.ACTION_VIEW);
	                        i.setData(Uri.parse(url));
	                        // If no app can open the link, startActivity throws and the toast is
	                        // shown instead; the method still returns true, so the link is not
	                        // loaded in the page.
	                        startActivity(i);
	                } catch (Exception e) {
	        			
	                        Toast.makeText(getApplicationContext(), "下载链接错误!", Toast.LENGTH_SHORT).show();
	                }
	                b = true;
	        }
	        return b;
	}
	private void initFoot()
	{
		goBack = (ImageView)findViewById(R.id.back);
		goBack.setOnClickListener(this);
		goForward = (ImageView)findViewById(R.id.goForward);
		goForward.setOnClickListener(this);
		// Forward starts disabled; after this, doUpdateVisitedHistory and onPageStarted set its
		// image and enabled state from the WebView history.
		goForward.setImageResource(R.drawable.go_1);
		share = (ImageView)findViewById(R.id.share);
		share.setOnClickListener(this);
		collect = (ImageView)findViewById(R.id.collect);
		collect.setOnClickListener(this);
		// Created empty here and filled lazily by initShareData the first time the popup is built.
		shareData = new ArrayList<HashMap<String,Object>>();
	}
	
	/**
	 * Shows the retry view in place of the page and footer. The retry listener is set again on
	 * each failure; it reloads the page and clears the flag, and a failing reload sets the flag
	 * again through onReceivedError.
	 */
	private void failToConnectNet() {
    	foot_show.setVisibility(View.GONE);
    	show.setVisibility(View.GONE);
    	refresh_network.setVisibility(View.VISIBLE);
    	title_tv.setText("");
    	restartBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				show.reload();
				isFailToGetData = false;
			}
		});
    }
    
    /**
     * Restores the page and footer; it leaves isFailToGetData untouched, so callers clear or check
     * that flag themselves.
     */
    private void sucessToConnectNet() {
    	foot_show.setVisibility(View.VISIBLE);
    	show.setVisibility(View.VISIBLE);
    	refresh_network.setVisibility(View.GONE);
    	
    }
    
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first event of a held back key steps back one page; with no history left, the
		// default handling closes the activity.
		if (show.canGoBack()&& event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	        show.goBack(); // goBack()表示返回WebView的上一页面
	        return true;
	    }
		return super.onKeyDown(keyCode, event);
		
	}
	
	@Override
	public void onClick(View v)
	{
		// One listener serves the footer icons, the popup's cancel text and both title-bar areas,
		// dispatched by view id.
		switch (v.getId()) {
		case R.id.back:
			// Footer back walks the page history and closes the activity only when there is
			// nothing to go back to.
			if(show.canGoBack())
			{
				show.goBack();
			}else {
				 finish();
			}
			break;
		case R.id.goForward:
			show.goForward();
			break;
		case R.id.share:
			if(screenImg!=null){
				// The previous screenshot is recycled before a new one is taken, so only one
				// bitmap is held at a time; the lock waits for its save to finish compressing it.
				synchronized (screenImg) {
					screenImg.recycle();
				}
				screenImg = null;
			}
			// The screenshot is taken before the window is dimmed and the popup is shown; the save
			// starts afterwards, so its file may not be ready when a target is picked.
			screenImg = ShareUtil.takeScreenShot(this);
			setBgDim(0.5f);
			createPopWindowShow();
			popWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			saveImgToCacheDir(screenImg);
			break;
		case R.id.collect:
			collect();
			break;
		case R.id.share_popwindow_tv:
			// The popup is dropped after dismissal and rebuilt by createPopWindowShow on the next
			// share tap; dismissal also runs the dismiss listener, which restores the window
			// alpha.
			if(popWindow.isShowing()){
				popWindow.dismiss();
				popWindow = null;
			}
			setBgDim(1.0f);
			break;
		case R.id.top_title_all_back_iv:
			finish();
			break;
		case R.id.top_title_all_right_ll:
			Intent intent = new Intent(this,SettingActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Sends a GET built from the current URL, the encoded title and the phone identifier. On a
	 * correct response it toasts the server message. On an error response with code COLLECTED it
	 * cancels the collection instead, and any other error code is toasted. A network failure
	 * toasts a fixed message.
	 */
	private void collect()
	{
		if (null != currentWebTitle) {
			String pid = getPhoneAddress();
			String encodedTitle = HttpConfig.encode(currentWebTitle);
			String collectionUrl = HttpConfig.getCollectionUrl(currentWebUrl, encodedTitle, pid);
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Request.Method.GET, collectionUrl, null,  new Response.Listener<JSONObject>() {
						
						@Override
						public void onResponse(JSONObject response) {
							String temp = response.toString();
							System.out.println("test>>>temp>>"+temp);
							String msg = "";
							if (JsonCheck.isCorrect(response)) {
								try {
									// If the response has no "message" key, getString throws and
									// no toast is shown.
									msg = response.getString("message");
									
									Toast.makeText(WebViewActivity.this, msg, Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}else{
								try {
									msg = response.getString("message");
									
									long code = response.getLong("code");
									
									if(code == COLLECTED){
										cancelCollect();
									}else{
										Toast.makeText(WebViewActivity.this, msg, Toast.LENGTH_SHORT).show();
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
							
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(WebViewActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
						}
					});
			mRequestQueue.add(jsonRequest);
		}
	}
	
	/**
	 * Same request shape as collect, but to the cancel URL; the toast always shows the server
	 * "message", or an empty string when that key is missing.
	 */
	private void cancelCollect()
	{
		if(null != currentWebTitle) {
			String pid = getPhoneAddress();
			String encodedTitle = HttpConfig.encode(currentWebTitle);
			String cancel_collectionUrl = HttpConfig.getCancelCollectionUrl(currentWebUrl, encodedTitle, pid);
			System.out.println("test>>>cancelcollectionUrl>>"+cancel_collectionUrl);
			JsonObjectRequest jsonRequest = new JsonObjectRequest(
					Request.Method.GET, cancel_collectionUrl, null,  new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							String temp = response.toString();
							System.out.println("test>>>canceltemp>>"+temp);
							String msg = "";
							if (JsonCheck.isCorrect(response)) {
								try {
									msg = response.getString("message");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}else{
								try {
									msg = response.getString("message");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
							Toast.makeText(WebViewActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(WebViewActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
						}
					});
			
			mRequestQueue.add(jsonRequest);
		}
	}
	/**
	 * Builds a new popup each call: the grid lists shareData through the "img" and "txt" keys, the
	 * cancel text goes to onClick and items go to onItemClick. Focusable is set so the popup takes
	 * touches and the back key. The caller still has to show it.
	 */
	public void createPopWindowShow(){
		  
		LayoutInflater inflater = LayoutInflater.from(this);
		popView = inflater.inflate(R.layout.share_popwindow, null);
		GridView shareGv = (GridView)popView.findViewById(R.id.share_popwindow_gv);
		TextView shareTv = (TextView)popView.findViewById(R.id.share_popwindow_tv);
		
		
		initShareData();
		
		SimpleAdapter sAdapter = new SimpleAdapter(this, shareData, R.layout.share_pop_adapter, new String[]{"img","txt"}, new int[]{R.id.share_adapter_iv,R.id.share_adapter_tv});
		shareGv.setAdapter(sAdapter);
		shareTv.setOnClickListener(this);
		shareGv.setOnItemClickListener(this);
		
		popView.setFocusable(true);
		popView.setFocusableInTouchMode(true);
		  
		popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popWindow.setOutsideTouchable(false);
	    popWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	    popWindow.setFocusable(true);
	    // Any dismissal, including the back key, restores full window brightness here, so callers
	    // that dismiss need not do it.
	    popWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				setBgDim(1.0f);
			}});
	  
	}
	
	private void initShareData() {
		if(shareData.size() == 0){
			// The label and icon arrays are parallel and in the same order as the onItemClick
			// switch cases 0 to 7; adding a target means changing both arrays and the switch.
			String []txt = {"新浪微博","腾讯微博","QQ空间","微信朋友圈","微信好友","邮件","短信","复制链接"};
			int []img = {R.drawable.share_sina_weibo,R.drawable.share_qq_weibo,R.drawable.share_qq,
					R.drawable.share_friends,R.drawable.share_weixin,R.drawable.share_email,R.drawable.share_msg,R.drawable.share_link};
			// The size check lets only the first popup fill the list, so a second share tap still
			// shows eight entries and not sixteen.
			for (int i = 0; i < img.length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("img", img[i]);
				map.put("txt", txt[i]);
				map.put("index", i);
				shareData.add(map);
			}
		}
		
	}
	
	/**
	 * Sets the window alpha: 0.5 dims the activity behind the share popup and 1.0 restores it.
	 */
	private void setBgDim(float alpha) { 
	    WindowManager.LayoutParams lp = getWindow().getAttributes(); 
	    lp.alpha = alpha; 
	    getWindow().setAttributes(lp); 
	} 
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The popup is closed first so the chosen flow, such as an auth screen or the editor,
		// starts over a normal window.
		if(popWindow!=null&&popWindow.isShowing()){
			popWindow.dismiss();
			popWindow = null;
			setBgDim(1.0f);
		}
		int index = (Integer) shareData.get(position).get("index");
		currentSharePlatform = shareData.get(position).get("txt").toString();

			switch (index) {
			case 0://新浪微博 
				String sina_expireTime = SharePreferenceUtil.obtainSharePreference(this, "sina_expireTime");
		 		String sina_token = SharePreferenceUtil.obtainSharePreference(this, "sina_token");
		 		// "".endsWith(s) is true only when s is empty, so this opens the editor only when
		 		// both the stored expiry time and the stored token are non-empty.
		 		if(!"".endsWith(sina_expireTime)&&!"".endsWith(sina_token)){
		 			Intent intent = new Intent(this,ShareEdit.class);
		 			intent.putExtra("platform", "分享到新浪微博");
		 			intent.putExtra("content", currentWebTitle+"\n"+currentWebUrl);
		 			intent.putExtra("imagePath",cachePath);
		 			startActivity(intent);
		 		}else{
		        // With no stored Weibo token, SSO authorization runs; its result comes back
		        // through onActivityResult to authorizeCallBack, and on success the callback opens
		        // the same editor.
		        mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://api.app.example/app/webapp/app_callback.php",
		        		"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		         mSsoHandler = new SsoHandler(this, mWeiboAuth);
		         mSsoHandler.authorize(new AuthDialogListener(this, new SinaAuthCallback() {
					
					@Override
					public void shareSuccess(Object obj) {
			 			Intent intent = new Intent(WebViewActivity.this,ShareEdit.class);
			 			intent.putExtra("platform", "分享到新浪微博");
			 			intent.putExtra("content", currentWebTitle+"\n"+currentWebUrl);
			 			intent.putExtra("imagePath",cachePath);
			 			startActivity(intent);
					}
				}));
		 		}
				
				break;

			case 1://腾讯微博 
				
				// A stored Tencent Weibo token opens the editor directly; otherwise ShareUtil.auth
				// runs, and onActivityResult with request code 100 also opens the editor once a
				// token is stored.
				String token = Util.getSharePersistent(getApplicationContext() ,"ACCESS_TOKEN");
				if(token!=null&&!"".equals(token)){
					Intent intent1 = new Intent(this,ShareEdit.class);
					intent1.putExtra("platform", "分享到腾讯微博");
					intent1.putExtra("token", token);
					intent1.putExtra("content", currentWebTitle+"\n"+currentWebUrl);
					intent1.putExtra("imagePath",cachePath);
					startActivity(intent1);
				}else{
					ShareUtil.auth(this, new ShareCallback() {
						@Override
						public void shareSuccess(String token) {
							Intent intent1 = new Intent(WebViewActivity.this,ShareEdit.class);
							intent1.putExtra("platform", "分享到腾讯微博");
							intent1.putExtra("token", token);
							intent1.putExtra("content", currentWebTitle+"\n"+currentWebUrl);	
							intent1.putExtra("imagePath",cachePath);
							startActivity(intent1);
						}
					});
				}
				
				break;
			case 2://QQ空间 
        		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
        		
        		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        		final Bundle params = new Bundle();
        		// Sets req_type to 1 and uses the URL as both the summary and the target link.
        		params.putInt("req_type", 1); 
        		params.putString("title", currentWebTitle);//必填 分享的标题
        		params.putString("summary", currentWebUrl);//选填  摘要
        		params.putString("targetUrl", currentWebUrl);//必填 分享的链接
        		final ArrayList<String> imageUrls = new ArrayList<String>();
        		// With the QQ app installed, the local screenshot is attached only when the newest
        		// save has finished and the path is non-empty; without the app, a fixed remote
        		// image is sent instead.
        		if(ShareUtil.checkApkExist(this, "com.tencent.mobileqq")){
        			if(cachePath!=null&&!"".endsWith(cachePath)&&saveImg){
        				imageUrls.add(cachePath);
        			}
        		}else{
        			imageUrls.add("http://img.example/mobile_app/info.jpg");
        		}
        		
        		params.putStringArrayList("imageUrl", imageUrls);//必填 图片的链接
        		doShareToQzone(params);
				break;
			case 3://微信朋友圈
				if(api.isWXAppInstalled()){
					// Cases 3 and 4 differ only in the final flag: true here for the friends feed,
					// false for a single friend.
					ShareUtil.shareWeixin(api, this, currentWebUrl, currentWebTitle, ShareUtil.compressImage(cachePath),true);
				}else{
					Toast.makeText(this, "您未安装微信，请先安装微信！！", Toast.LENGTH_LONG).show();
				}
				break;
			case 4://微信好友
				if(api.isWXAppInstalled()){
					ShareUtil.shareWeixin(api, this, currentWebUrl, currentWebTitle, ShareUtil.compressImage(cachePath),false);
				}else{
					Toast.makeText(this, "您未安装微信，请先安装微信！！", Toast.LENGTH_LONG).show();
				}
				break;
			case 5://邮件
				Intent emailIntent  =  new Intent( android.content.Intent.ACTION_SEND);  
				    // 设置邮件默认标题  
				emailIntent .putExtra(android.content.Intent.EXTRA_SUBJECT, currentWebTitle);  
				    // 设置要默认发送的内容  
				emailIntent .putExtra(android.content.Intent.EXTRA_TEXT, currentWebTitle+currentWebUrl);  
				     //调用系统的邮件系统  
				emailIntent .setType( "text/plain");  
				// Title and URL are joined with no separator in the body; the chooser lets the
				// user pick any app that accepts plain text.
				startActivity(Intent.createChooser(emailIntent, "Send mail...")); 
				break;
			case 6://短信
				Uri uri = Uri.parse("smsto:");
				// "smsto:" with no number opens the messaging app with the body filled in and the
				// recipient left blank.
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra("sms_body", currentWebTitle+currentWebUrl);
				context.startActivity(it);
				break;
			case 7://复制链接
				// API 11 and above use the content ClipboardManager, older devices use the text
				// one; both copy the fixed invitation text below, not the current page.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("simple text", "最近发现了手机中国客户端，让小伙伴们拥有第一手手机资讯，开启全新的体验之旅，我正在使用手机中国客户端，你们还等神马呢，快快加入吧...http://www.app.example/app/download/");
				 cmb.setPrimaryClip(clip);
				}else {
				android.text.ClipboardManager cmb1 = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
				cmb1.setText("最近发现了手机中国客户端，让小伙伴们拥有第一手手机资讯，开启全新的体验之旅，我正在使用手机中国客户端，你们还等神马呢，快快加入吧...http://www.app.example/app/download/");
				}
				Toast.makeText(this, "已经成功复制到剪切板", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
	}
	
	/**
	 * Builds the no-network dialog: the back key closes the whole activity, one button opens the
	 * system settings, and the other only dismisses the dialog.
	 */
	private void showNoNetDialog() {
		noNetDialog = new Dialog(this, R.style.xiaojie_detail_Dialog);
		noNetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		noNetDialog.setContentView(R.layout.has_connect_net_dialog);
		((TextView)noNetDialog.findViewById(R.id.has_connect_dialog_text_content)).setText("亲，没有联网哦");
		Button btnOpenWifi = (Button)noNetDialog.findViewById(R.id.has_connect_dialog_btn_openwifi);
		btnOpenWifi.setText("打开网络");
		Button btnOk = (Button)noNetDialog.findViewById(R.id.has_connect_dialog_btn_exit);
		btnOk.setText("继续使用");
		noNetDialog.show();
		noNetDialog.setCanceledOnTouchOutside(false);
		noNetDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(KeyEvent.KEYCODE_BACK == event.getKeyCode()){
					finish();
					return true;
				}
				return false;
			}
		});
		btnOpenWifi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("android.settings.SETTINGS");
				startActivityForResult(intent, REQUEST_CODE);
				startActivity(intent);
				noNetDialog.dismiss();
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				noNetDialog.dismiss();
			}
		});
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A result intent from WeChat or Weibo is sent to the SDK of the last chosen platform,
        // matched by the label's suffix; setIntent makes getIntent return the new intent for the
        // WeChat path.
        if(currentSharePlatform!=null&&(currentSharePlatform.endsWith("微信好友")||currentSharePlatform.endsWith("微信朋友圈"))){
        	setIntent(intent);
            api.handleIntent(intent, WXEntryActivity.getWXEntryActivity());
        }else if(currentSharePlatform!=null&&currentSharePlatform.endsWith("新浪微博")){
        	
        	mWeiboShareAPI.handleWeiboResponse(intent, this);
        }
        
    }
	
	@Override
	public void onResponse(BaseResponse baseResp) {
		  // 0 成功，1 取消，2 失败
		  switch (baseResp.errCode) {
          case 0:
              Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
              break;
          case 1:
              Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
              break;
          case 2:
              Toast.makeText(this, "分享失败》》Error Message: " + baseResp.errMsg, 
                      Toast.LENGTH_LONG).show();
              System.out.println("Error Message>>>>" + baseResp.errMsg);
              break;
      }
	}
	
	// 分享QQ空间
		private void doShareToQzone(final Bundle params) {
			// shareToQzone runs on a new thread, and its callbacks post the text to handler so the
			// toast appears on the main thread; a cancel shows nothing.
			Thread myThread = new Thread(new Runnable() {
				@Override
				public void run() {
					tencent.shareToQzone(WebViewActivity.this, params, new IUiListener() {

						@Override
						public void onCancel() {
						}

						@Override
						public void onError(UiError e) {
							Message msg = handler.obtainMessage();
							msg.obj = "QQ空间分享出错！错误信息为：" + e.errorMessage;
							System.out.println(">>>>>" + msg.obj);
							handler.sendMessage(msg);
						}

						@Override
						public void onComplete(Object response) {
							Message msg = handler.obtainMessage();
							msg.obj = "QQ空间分享成功！";
							handler.sendMessage(msg);
						}
					});
				}
			});
			myThread.start();
		}

		/**
		 * Created with no Looper while the activity is being constructed on the main thread, so it
		 * binds to the main looper and handleMessage can show toasts.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Toast.makeText(WebViewActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		};
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			/** 100 为腾讯微博授权返回，其余交给新浪微博 SSO 处理 */
			if(requestCode == 100){
		    	String token = Util.getSharePersistent(this ,"ACCESS_TOKEN");
		    	if(token!=null&&token.length()!=0){
		    		Intent intent = new Intent(this,ShareEdit.class);
		    		intent.putExtra("platform", "分享到腾讯微博");
		    		intent.putExtra("content", currentWebTitle+currentWebUrl);
		    		intent.putExtra("imagePath",cachePath);
		    		startActivity(intent);
		    	}
		    	// The Tencent Weibo auth helper is unregistered after each request-100 result,
		    	// whether or not a token was stored.
		    	AuthHelper.unregister(this);
		    }else{
		        // The SSO handler exists only after a Weibo authorization has started, so other
		        // results are ignored here.
		        if(mSsoHandler != null){
		            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		        }
		    }
		}
		
		
		/**
		 * Saves a screenshot on a background thread. It compresses the bitmap to PNG bytes under
		 * the bitmap's lock, names the file from the current milliseconds, publishes the path in
		 * cachePath, prunes the directory and writes the file. saveImg becomes true only when this
		 * write is for the newest path.
		 */
		private void saveImgToCacheDir(final Bitmap bitmap){
			saveImg = false;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					ByteArrayOutputStream steam = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value 100 has no effect. A newer share tap
					// may have recycled this screenshot already; it is then not saved.
					synchronized (bitmap) {
						if (bitmap.isRecycled()) {
							return;
						}
						bitmap.compress(Bitmap.CompressFormat.PNG, 100 ,steam);
					}
					
					byte []b = steam.toByteArray();
					String key = System.currentTimeMillis()+".jpg";
					String cacheDir = getCachPath(context);
					String path = cacheDir+"/"+key;
					saveImg = false;
					// The path is published before the write, so a share chosen meanwhile gets a
					// path to an unfinished file while saveImg is still false.
					cachePath = path;
					File fileDir = new File(cacheDir);
					File []files = fileDir.listFiles();
					System.out.println("fileDir.isDirectory()>>>"+fileDir.isDirectory()+"files.length>>>"+files.length);
					//文件夹中的文件不少于5个，全部删除(干掉缓存文件太多，占用空间)
					if(fileDir.isDirectory()&&files.length>=5){
						for (int i = 0; i < files.length; i++) {
							files[i].delete();
						}
					}
					
					File file = new File(path);
					System.out.println("file directory>>>>"+path);
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(file);
						out.write(b);
						// An older save that ends after a newer one began leaves the flag to it.
						if (path.equals(cachePath)) {
							saveImg = true;
						}
						
						System.out.println("存入图片成功！！");
					} catch (Exception e) {
						saveImg = false;
						System.out.println("存入图片出现错误！！"+e.getMessage());
						e.printStackTrace();
					}finally{
						try {
							if(out != null){
								out.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
				}
			}).start();
			
		}
		
		/**
		 * Uses the external cache directory and falls back to the internal one when the external
		 * one is unavailable and getExternalCacheDir returns null.
		 */
		private String getCachPath(Context context) {
	        File cacheDir = context.getExternalCacheDir();
	        if (cacheDir == null) {
	            cacheDir = context.getCacheDir();
	        }
	        return cacheDir.getAbsolutePath();
	    }
}
