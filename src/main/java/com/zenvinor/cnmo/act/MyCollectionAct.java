/*
 * Shows the user's collection page in a WebView, with an error panel and retry button instead when
 * offline or when a load fails. Link taps load inside the WebView and update currentCollectionUrl,
 * which the back button uses to decide between leaving and stepping back in history.
 */
package com.zenvinor.cnmo.act;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.zenvinor.cnmo.R;
import com.zenvinor.cnmo.base.BaseActivity;
import com.zenvinor.cnmo.config.HttpConfig;
import com.zenvinor.cnmo.util.NetworkUtils;

public class MyCollectionAct extends BaseActivity {

	private ImageView back;
	private WebView show;
	private String currentCollectionUrl;
	private View refresh_network;
	private Button restartBtn;
	private Boolean isFailToGetData = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycollection);

		back = (ImageView) findViewById(R.id.back);
		refresh_network = findViewById(R.id.refresh_network);
		restartBtn = (Button) findViewById(R.id.restart);
		show = (WebView) findViewById(R.id.show);
		// The start URL; back compares against it to tell the first page from later ones.
		currentCollectionUrl = HttpConfig.myCollect + getPhoneAddress();
		
		setWebSetting();

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only shouldOverrideUrlLoading changes currentCollectionUrl, so after opening any
				// link back steps through WebView history until none is left.
				if (currentCollectionUrl.equals(HttpConfig.myCollect
						+ getPhoneAddress())) {
					finish();
				} else {
					if (show.canGoBack()) {
						show.goBack();
					} else {
						finish();
					}
				}
			}
		});

		if (NetworkUtils.getNetworkState(MyCollectionAct.this) == NetworkUtils.TYPE_NO) {
			failToConnectNet();
		} else {
			sucessToConnectNet();
			show.loadUrl(currentCollectionUrl);
		}

		show.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading here keeps links inside this WebView and records the URL for back.
				sucessToConnectNet();
				view.loadUrl(url);
				currentCollectionUrl = url;
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				failToConnectNet();
				// onPageFinished still runs after an error; the flag stops it from hiding the
				// error panel again.
				isFailToGetData = true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (!isFailToGetData) {
					sucessToConnectNet();
				}
			}
		});

	}

	private void sucessToConnectNet() {
		show.setVisibility(View.VISIBLE);
		refresh_network.setVisibility(View.GONE);
	}

	private void failToConnectNet() {
		show.setVisibility(View.GONE);
		refresh_network.setVisibility(View.VISIBLE);
		restartBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleared so the next finished page can show the WebView again.
				isFailToGetData = false;
				// Opened offline, nothing was loaded yet, so there is nothing to reload.
				if (show.getUrl() == null) {
					show.loadUrl(currentCollectionUrl);
				} else {
					show.reload();
				}
			}
		});
	}

	private void setWebSetting() {
		if (show != null) {
			WebSettings webSetting = show.getSettings();
			webSetting.setJavaScriptEnabled(true);
			webSetting.setAllowFileAccess(true);
			webSetting.setAppCacheEnabled(true);
			webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
			// 8 MB application cache, stored in the app's cache directory.
			webSetting.setAppCacheMaxSize(1024 * 1024 * 8);
			webSetting.setAppCachePath(getCacheDir().getAbsolutePath());
		}
	}

}
