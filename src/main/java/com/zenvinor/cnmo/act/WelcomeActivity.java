/*
 * Splash screen that picks, from the network state and a logo URL kept in shared preferences,
 * between a no-network dialog and an image shown before moving on to HomeActivity. init() chooses
 * the branch, then starts a background thread whatever the branch. That thread asks the server for
 * the current logo URL, saves the answer to preferences and fetches the image without displaying
 * it, so the new image appears only after init() runs again and reads it. Showing an image, or
 * failing to, posts to handler, which opens HomeActivity one second later. Both dialogs can send
 * the user to system settings, and onActivityResult then re-checks the network to show the dialog
 * again or leave.
 */
package com.zenvinor.cnmo.act;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zenvinor.cnmo.R;
import com.zenvinor.cnmo.base.BaseActivity;
import com.zenvinor.cnmo.config.HttpConfig;
import com.zenvinor.cnmo.util.CheckNet;
import com.zenvinor.cnmo.util.JsonCheck;
import com.zenvinor.cnmo.util.NetworkUtils;
import com.zenvinor.cnmo.util.SharePreferenceUtil;
import com.zenvinor.cnmo.util.VolleyTool;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

	/**
	 * Records which dialog was shown while offline, so onActivityResult can show the same one
	 * again after the user returns from settings.
	 */
	private Boolean first = false;
	private Dialog firstNoNetDialog;
	private Dialog noNetDialog;
	/**
	 * Request code used by both dialogs when opening system settings; onActivityResult acts only
	 * on this value.
	 */
	private static final int REQUEST_CODE = 0;
	/**
	 * Read once in init(); the continue button of the no-network dialog reloads this same value,
	 * not the URL saved later by getStartImageUrl.
	 */
	private String logoSrc;
	private ImageView iv;
	private RequestQueue mRequestQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		init();

	}

	private void init() {
		
		iv = (ImageView) findViewById(R.id.welcome);
		mRequestQueue = VolleyTool.getInstance(this).getRequestQueue();
		
		// When offline, an empty stored value selects the first-use dialog. When online, it
		// selects the bundled loading drawable.
		logoSrc = SharePreferenceUtil.obtainSharePreference(this, "logoSrc");
		if (NetworkUtils.getNetworkState(this) == NetworkUtils.TYPE_NO) {
			if(logoSrc.equals("")){
				first = true;
				showFirstNoNetDialog();
			}else{
				first = false;
				showNoNetDialog();
			}
			
		}else{
			if(logoSrc.equals("")){
				iv.setImageResource(R.drawable.loading);
				// There is no URL to load, so this posts to handler at once, and HomeActivity
				// opens after the one-second delay.
				handler.sendEmptyMessage(0);
			}else{
				// Passing true makes the image callbacks display the result and then post to
				// handler.
				getStartImage(logoSrc, true );
			}
		}
		
		// The thread only enqueues a Volley request, and Volley delivers its callbacks on the main
		// thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				getStartImageUrl();
				
			}
		}).start();
		
		
		
	}

	private boolean tag = true;

	/**
	 * When JsonCheck accepts the response, the URL under data.logoSrc is saved to preferences and
	 * loaded with tag false, which touches neither the screen nor the handler. Otherwise the
	 * response's message field is shown as a toast. The error listener argument is null, so a
	 * failed request gives no callback here.
	 */
	private void getStartImageUrl() {
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Method.GET,
				HttpConfig.startup_logo_url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if(JsonCheck.isCorrect(response)){
							String _logoSrc;
							try {
								JSONObject data = response.getJSONObject("data");
								_logoSrc = data.getString("logoSrc");
								SharePreferenceUtil.commitSharePreference(WelcomeActivity.this, "logoSrc", _logoSrc);
								getStartImage(_logoSrc, false);
								data.getString("picMd5");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							try {
								String msg = response.getString("message");
								Toast.makeText(WelcomeActivity.this, msg, Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
					}
				}, null);
		mRequestQueue.add(jsonRequest);
		
	}
	
	/**
	 * Decodes to at most 300 px wide, with 0 meaning no height limit, and caches the response. The
	 * parameter tag shadows the field of the same name. When it is true, success and failure both
	 * end with an image on screen (the bitmap or the loading drawable) and a message to handler,
	 * so the splash moves on even if the download fails. When it is false, both callbacks do
	 * nothing.
	 */
	private void getStartImage(String _logoSrc, Boolean tag){
		
		
	    ImageRequest imageRequest = new ImageRequest(_logoSrc,
	    		new Response.Listener<Bitmap>() {
	        @Override
	        public void onResponse(Bitmap response) {
	        	if(tag){
	        		iv.setImageBitmap(response);		        		
	        		handler.sendEmptyMessage(0);
	        	}
	        	
	            
	        }
	    }, 300, 0,  null,
	    new Response.ErrorListener() {
	        public void onErrorResponse(VolleyError error) {
	        	if(tag){
	        		iv.setImageDrawable(getResources().getDrawable(R.drawable.loading));
	        		handler.sendEmptyMessage(0);
	        	}
	            
	        }
	    });
	    imageRequest.setShouldCache(true);
	    mRequestQueue.add(imageRequest);
	}

	/**
	 * Every message, whatever its what value, creates a one-shot Timer. After 1000 ms the Timer
	 * starts HomeActivity and finishes this activity. The task runs on the Timer's own thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Timer time = new Timer();
			TimerTask task = new TimerTask() {
				public void run() {
					Intent intent = new Intent(WelcomeActivity.this,
							HomeActivity.class);
					startActivity(intent);
					finish();
				}
			};
			time.schedule(task, 1000);
		};
	};

	/**
	 * Shown when offline with no stored logo URL. A touch outside does not close it. The
	 * open-network button opens settings for a result, and the exit button finishes the activity.
	 */
	private void showFirstNoNetDialog() {
		firstNoNetDialog = new Dialog(this,
				R.style.xiaojie_detail_Dialog);
		firstNoNetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		firstNoNetDialog.setContentView(R.layout.has_connect_net_dialog);

		TextView tv = (TextView) firstNoNetDialog
				.findViewById(R.id.has_connect_dialog_text_content);
		tv.setText("\u4eb2\uff0c\u7b2c\u4e00\u6b21\u4f7f\u7528\u9700\u8981\u8054\u7f51\u54e6");

		Button openWifiBtn = (Button) firstNoNetDialog
				.findViewById(R.id.has_connect_dialog_btn_openwifi);
		openWifiBtn.setText("\u6253\u5f00\u7f51\u7edc");
		Button exitBtn = (Button) firstNoNetDialog
				.findViewById(R.id.has_connect_dialog_btn_exit);
		exitBtn.setText("\u9000\u51fa\u7a0b\u5e8f");
		firstNoNetDialog.show();
		firstNoNetDialog.setCanceledOnTouchOutside(false);
		firstNoNetDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// The listener receives both the down and up events of the back key. Either one
				// finishes the activity, and returning true stops the dialog's own back handling.
				if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
					finish();
					return true;
				}
				return false;
			}
		});
		openWifiBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_SETTINGS);
				// The result arrives in onActivityResult, which checks the network again.
				startActivityForResult(intent, REQUEST_CODE);
				firstNoNetDialog.dismiss();
			}
		});

		exitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				firstNoNetDialog.dismiss();
				finish();
			}
		});
	}

	/**
	 * Shown when offline with a stored logo URL. It matches showFirstNoNetDialog except for its
	 * texts and its second button, which continues offline instead of exiting.
	 */
	private void showNoNetDialog() {
		noNetDialog = new Dialog(this,
				R.style.xiaojie_detail_Dialog);
		noNetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		noNetDialog.setContentView(R.layout.has_connect_net_dialog);

		TextView tv = (TextView) noNetDialog
				.findViewById(R.id.has_connect_dialog_text_content);
		tv.setText("\u4eb2\uff0c\u6ca1\u6709\u8054\u7f51\u54e6");

		Button openWifiBtn = (Button) noNetDialog
				.findViewById(R.id.has_connect_dialog_btn_openwifi);
		openWifiBtn.setText("\u6253\u5f00\u7f51\u7edc");
		Button exitBtn = (Button) noNetDialog
				.findViewById(R.id.has_connect_dialog_btn_exit);
		exitBtn.setText("\u7ee7\u7eed\u4f7f\u7528");
		noNetDialog.show();
		noNetDialog.setCanceledOnTouchOutside(false);
		noNetDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
					finish();
					return true;
				}
				return false;
			}
		});
		openWifiBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_SETTINGS);
				startActivityForResult(intent, REQUEST_CODE);
				noNetDialog.dismiss();
			}
		});

		exitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				noNetDialog.dismiss();
				// Loads the stored logo with tag true. Success or failure then posts to handler,
				// so the app reaches HomeActivity without a network.
				getStartImage(logoSrc, true);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If CheckNet.netType returns 0, the dialog chosen by first is shown again. Any other
		// value opens HomeActivity and finishes this activity.
		if (requestCode == REQUEST_CODE) {
			System.out.println("onActivityResult");
			finishActivity(resultCode);
			int netType = CheckNet.netType(this);
			if (netType == 0) {
				if (first) {
					showFirstNoNetDialog();
				} else {
					showNoNetDialog();
				}
			} else {
				finish();
				startActivity(new Intent(WelcomeActivity.this,
						HomeActivity.class));
				finish();
			}
		}
	}
}
