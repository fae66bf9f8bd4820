/*
 * Builds the home screen from three JSON feeds: a focus carousel, a grid of items and up to four
 * navigation buttons, each opening its url in WebViewActivity. Online, each Volley reply is
 * checked, saved to a file, parsed into its list of picurl/url/title maps and announced to the
 * handler. Offline, the saved files are parsed instead and the same handler messages are posted.
 * All view building happens in the handler on the main thread. A background thread polls
 * connectivity each second to show or hide the offline banner.
 */
package com.zenvinor.cnmo.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.zenvinor.cnmo.R;
import com.zenvinor.cnmo.adapter.SodukuAdapter;
import com.zenvinor.cnmo.base.BaseActivity;
import com.zenvinor.cnmo.config.HttpConfig;
import com.zenvinor.cnmo.util.FileUtils;
import com.zenvinor.cnmo.util.JsonCheck;
import com.zenvinor.cnmo.util.NetworkUtils;
import com.zenvinor.cnmo.util.VolleyTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

	private RequestQueue mRequestQueue;

	private ViewPager mViewPage;
	private LinearLayout navLL;/* 四个导航 */
	private LinearLayout idotLL;/* 焦点图的点 */
	private ArrayList<HashMap<String, String>> navigation_data;
	private ArrayList<HashMap<String, String>> sudoku_data;
	private ArrayList<HashMap<String, String>> focus_data;
	private GridView mGridView;

	private List<View> myList;

	private SodukuAdapter sodukuAdapter;

	private TextView focus_title;

	private ImageView[] imageViewPageIndicator;

	private String navigationFileName = "navigation";
	private String sodukuFileName = "soduku";
	private String focusFileName = "focus";

	private FocusAdapter focusAdapter;

	/**
	 * Message code for the connectivity result, kept apart from the page codes 0 to 3.
	 */
	private static final int NETWORK_STATE = 123;

	/**
	 * True when the last check found a connection; starts true, so the banner stays hidden until
	 * the first check.
	 */
	private boolean flag = true;

	/** Set in onDestroy; ends the network-check thread. */
	private volatile boolean destroyed = false;

	private ImageView setting;

	private RelativeLayout noNet;

	/**
	 * Created on the main thread, so every case runs there. 0 builds navigation views, 1 refreshes
	 * the grid, 2 builds dots and pages and starts auto-advance, 3 moves one page, NETWORK_STATE
	 * toggles the offline banner, and GET_SERVER_VESION may show the update dialog.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initNavigation();
				break;

			case 1:
				sodukuAdapter.notifyDataSetChanged();
				break;

			case 2:
				initFocusIdot();
				initMylist();
				focusAdapter.notifyDataSetChanged();
				handler.sendEmptyMessageDelayed(3, 3000);
				break;

			case 3:
				if (focus_data.size() > 0) {
					mViewPage.setCurrentItem((mViewPage.getCurrentItem() + 1)
							% focus_data.size());
				}
				break;

			case NETWORK_STATE:
				if (!flag) {
					noNet.setVisibility(View.VISIBLE);
				} else {
					noNet.setVisibility(View.GONE);
				}
				break;
			case GET_SERVER_VESION:
				if(!isNewVersion()) {
					showUpdateDialog(updateInfo, true);
				}
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		init();

		// Started before any data loads, so the banner reflects the current state from the start.
		isNetworkStateChanged();

		// Offline: rebuild from the responses saved by the last successful requests. Each parse
		// has its own try, so a missing or corrupt file leaves only its own section empty.
		if (NetworkUtils.getNetworkState(this) == NetworkUtils.TYPE_NO) {

			String focus_dataString = FileUtils.read(this, focusFileName);
			String navigation_dataString = FileUtils.read(this,
					navigationFileName);

			String soduku_dataString = FileUtils.read(this, sodukuFileName);

			try {
				focusJsonParse(new JSONObject(focus_dataString));
			} catch (JSONException e) {
				e.printStackTrace();
				System.out.println("test>>出错啦");
			}
			try {
				jsonParse(new JSONObject(navigation_dataString),
						navigationFileName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				jsonParse(new JSONObject(soduku_dataString), sodukuFileName);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Posted after all three parses, so each case runs on filled lists; the messages are
			// handled in the order sent.
			handler.sendEmptyMessage(2);
			handler.sendEmptyMessage(1);
			handler.sendEmptyMessage(0);

		} else {
			// The three requests reply in any order; each reply posts only its own build message,
			// so sections appear independently.
			getFocusJson();
			getSodukuJson();
			getNavigationJson();

			/* 检查服务器的版本信息 */
			getServerVersion(handler);
			/* 获取当前版本 */
			getCurrentVersion();
			
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the network check and drops the pending carousel advance with the screen.
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * 网络状态改变的线程
	 */
	private void isNetworkStateChanged() {
		// Checks connectivity every second, until the screen is destroyed, and posts the result,
		// so the banner is changed on the main thread. flag is written here and read in the handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (!destroyed) {
					if (NetworkUtils.getNetworkState(HomeActivity.this) == NetworkUtils.TYPE_NO) {
						flag = false;
					} else {
						flag = true;
					}
					handler.sendEmptyMessage(NETWORK_STATE);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	private void init() {
		mRequestQueue = VolleyTool.getInstance(this).getRequestQueue();
		noNet = (RelativeLayout) findViewById(R.id.no_net_flag);
		focus_title = (TextView) findViewById(R.id.home_focus_text);

		navigation_data = new ArrayList<HashMap<String, String>>();
		sudoku_data = new ArrayList<HashMap<String, String>>();
		focus_data = new ArrayList<HashMap<String, String>>();

		myList = new ArrayList<View>();

		/* 一定要有adapter */
		mGridView = (GridView) findViewById(R.id.home_gv);
		sodukuAdapter = new SodukuAdapter(this, sudoku_data);
		mGridView.setAdapter(sodukuAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes sudoku_data, the same list the adapter renders.
				HashMap<String, String> item = sudoku_data.get(position);
				Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);
				intent.putExtra("url", item.get("url"));
				startActivity(intent);
			}
		});

		mViewPage = (ViewPager) findViewById(R.id.home_vp);
		focusAdapter = new FocusAdapter();
		mViewPage.setAdapter(focusAdapter);
		mViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Only the chosen dot is highlighted and its title shown; the array comes from
				// initFocusIdot, built in case 2 before any page exists.
				imageViewPageIndicator[position].setImageResource(R.drawable.indicator_focused);
				focus_title.setText(focus_data.get(position).get("title"));
				for (int i = 0; i < focus_data.size(); i++) {
					if (position != i) {
						imageViewPageIndicator[i].setImageResource(R.drawable.indicator);
					}
				}
				// Dropping the pending advance before rescheduling keeps at most one queued, so
				// each page, swiped or automatic, gets a full 3 seconds; e.g. a swipe at 2.5 s
				// restarts the wait.
				if(handler.hasMessages(3)) {
					handler.removeMessages(3);
				}
				handler.sendEmptyMessageDelayed(3, 3000);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Auto-advance pauses while the user drags.
				if (ViewPager.SCROLL_STATE_DRAGGING == state) {
					if(handler.hasMessages(3))
					handler.removeMessages(3);
				}
			}
		});

		navLL = (LinearLayout) findViewById(R.id.home_navigate_ll);

		idotLL = (LinearLayout) findViewById(R.id.home_idot_ll);

		setting = (ImageView) findViewById(R.id.setting);
		setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this,
						SettingActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 进行请求
	 */
	private void getFocusJson() {
		System.out.println("test>>url>>>" + HttpConfig.focus_url);
		/* 异步进行加载 .json url null Listener */
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, HttpConfig.focus_url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Only responses accepted by JsonCheck.isCorrect are saved, so an offline start
				// reads the last accepted body; otherwise the server's message is toasted.
				if(JsonCheck.isCorrect(response)) {
					FileUtils.write(HomeActivity.this, focusFileName, response.toString());
					focusJsonParse(response);
					handler.sendEmptyMessage(2);
				} else {
					try {
						String msg = response.getString("message");
						Toast.makeText(HomeActivity.this, msg, Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}

		}, null);
		mRequestQueue.add(jsonRequest);
	}

	private void getNavigationJson() {
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, HttpConfig.footer_navigation_url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (JsonCheck.isCorrect(response)) {
					FileUtils.write(HomeActivity.this, navigationFileName, response.toString());
					jsonParse(response, navigationFileName);
					handler.sendEmptyMessage(0);
				} else {
					try {
						String msg = response.getString("message");
						Toast.makeText(HomeActivity.this, msg, Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
		}, null);
		mRequestQueue.add(jsonRequest);
	}

	private void getSodukuJson() {
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, HttpConfig.sudoku_url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if(JsonCheck.isCorrect(response)) {
					FileUtils.write(HomeActivity.this, sodukuFileName, response.toString());
					jsonParse(response, sodukuFileName);
					handler.sendEmptyMessage(1);
				} else {
					try {
						String msg = response.getString("message");
						Toast.makeText(HomeActivity.this, msg, Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
			}
		}, null);
		mRequestQueue.add(jsonRequest);
	}

	/**
	 * 焦点图数据解析
	 */
	private void focusJsonParse(JSONObject response) {
		try {
			// The focus feed keeps its items directly under data, with capitalised keys PicUrl,
			// Url and Title; they are stored under the lowercase keys the other lists use. A
			// missing key throws and ends the loop, keeping items already added.
			JSONArray data = response.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				String picurl = item.getString("PicUrl");
				String url = item.getString("Url");
				String title = item.getString("Title");
				map.put("picurl", picurl);
				map.put("url", url);
				map.put("title", title);
				// Items are appended without clearing, so a second parse adds to the existing
				// entries.
				focus_data.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 导航和soduku的数据解析
	 */
	private void jsonParse(JSONObject response, String flag) {
		try {
			// Navigation and grid feeds nest their items under data.result with lowercase keys.
			JSONObject data = response.getJSONObject("data");
			JSONArray result = data.getJSONArray("result");
			for (int i = 0; i < result.length(); i++) {
				JSONObject item = result.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				String picurl = item.getString("picurl");
				String url = item.getString("url");
				String title = item.getString("title");
				map.put("picurl", picurl);
				map.put("url", url);
				map.put("title", title);
				// This parameter, not the connectivity field, picks the target list by comparing
				// with the file-name fields; any other value parses but stores nothing.
				if (flag.equals(navigationFileName)) {
					navigation_data.add(map);
				} else if (flag.equals(sodukuFileName)) {
					sudoku_data.add(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/* 最多显示四个导航 */
	private void initNavigation() {
		int num = 0;
		// For example 6 items give num = 4, while 3 items give 3.
		if (navigation_data.size() <= 4) {
			num = navigation_data.size();
		} else {
			num = 4;
		}
		for (int i = 0; i < num; i++) {
			final HashMap<String, String> item = navigation_data.get(i);
			// Inflated with no parent, so getLayoutParams is normally null and the fallback below
			// supplies params; weight 1 gives every button the same share of navLL.
			View view = LayoutInflater.from(this).inflate(R.layout.navigation,
					null);

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view
					.getLayoutParams();
			if (lp == null) {
				lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			lp.weight = 1;
			view.setLayoutParams(lp);

			ImageView iv = (ImageView) view.findViewById(R.id.iv);
			TextView tv = (TextView) view.findViewById(R.id.tv);

			tv.setText(item.get("title"));
			// The icon arrives asynchronously and may be set after the view is already on screen.
			getImage(iv, item.get("picurl"));

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HomeActivity.this,
							WebViewActivity.class);
					intent.putExtra("url", item.get("url"));
					startActivity(intent);
				}

			});
			navLL.addView(view);
		}

	}

	/**
	 * 生成焦点图的图片
	 */
	private void initMylist() {
		// myList keeps the order of focus_data, so a page index is also the data index used for
		// titles, dots and clicks.
		for (int i = 0; i < focus_data.size(); i++) {
			String imageUrl = focus_data.get(i).get("picurl");

			NetworkImageView image = new NetworkImageView(this);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) image.getLayoutParams();
			if(lp == null) {
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			}
			image.setLayoutParams(lp);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			// Loading goes through the shared ImageLoader, which fetches and sets the bitmap
			// itself.
			image.setImageUrl(imageUrl, VolleyTool.getInstance(this).getmImageLoader());
			myList.add(image);
		}

	}

	/**
	 * 放置焦点图的点
	 */
	private void initFocusIdot() {
		// Sized to focus_data so onPageSelected can index it by page position; an empty list gives
		// an empty array and no dots.
		imageViewPageIndicator = new ImageView[focus_data.size()];

		for (int i = 0; i < focus_data.size(); i++) {
			imageViewPageIndicator[i] = new ImageView(this);

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageViewPageIndicator[i]
					.getLayoutParams();
			if (lp == null) {
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			// Margins are in pixels, not dp.
			lp.setMargins(8, 5, 8, 5);
			imageViewPageIndicator[i].setLayoutParams(lp);

			// ViewPager starts on page 0, so the first dot and title are set here directly.
			if (i == 0) {
				/* 第一个点选中，设置焦点图的标题 */
				focus_title.setText(focus_data.get(i).get("title"));
				imageViewPageIndicator[i]
						.setImageResource(R.drawable.indicator_focused);
			} else {
				imageViewPageIndicator[i]
						.setImageResource(R.drawable.indicator);
			}

			idotLL.addView(imageViewPageIndicator[i]);
		}
	}

	/**
	 * 加载网络图片
	 */
	private void getImage(final ImageView iv, String imageUrl) {

		// Max width 300 and max height 0, which Volley treats as unbounded, so the bitmap is
		// scaled down to 300 wide keeping its aspect ratio; on error the ImageView keeps its
		// layout image.
		ImageRequest imageRequest = new ImageRequest(imageUrl,
				new Response.Listener<Bitmap>() {

					@Override
					public void onResponse(Bitmap response) {
						iv.setImageBitmap(response);
					}
				}, 300, 0, null, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});

		/* 设置缓存 */
		imageRequest.setShouldCache(true);

		mRequestQueue.add(imageRequest);
	}

	/**
	 * Serves the carousel pages straight from myList; each page view is added when needed, removed
	 * when it scrolls away, and used as its own key object.
	 */
	class FocusAdapter extends PagerAdapter {
		/**
		 * 返回页卡总数
		 */
		@Override
		public int getCount() {
			return myList.size();
		}

		/**
		 * 判断是否时由对象生成页卡
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * 添加进入view
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The click listener reads focus_data at the same position, relying on myList and
			// focus_data sharing order.
			View view = myList.get(position);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HomeActivity.this,
							WebViewActivity.class);
					final String url = focus_data.get(position).get("url");
					intent.putExtra("url", url);
					startActivity(intent);
				}
			});

			((ViewPager) container).addView(myList.get(position), 0);
			// Returning the view itself makes the identity check in isViewFromObject match it.
			return myList.get(position);
		}

		/**
		 * 销毁滑出屏幕的条目
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(myList.get(position));
		}

	}

}
