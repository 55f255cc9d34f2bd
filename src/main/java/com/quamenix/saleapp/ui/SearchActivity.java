/*
 * Search screen that lists industry categories, areas and past keywords in an expandable list, and
 * turns a typed keyword or a tapped item into a shop search. Keyword history lives in the shared
 * FileMessage singleton: initData loads it from the cache file SearchHistory only when the
 * singleton has none yet, the search and clear buttons edit it, and onDestroy writes it back.
 * initData must run before initView because the adapter is filled from that singleton. Each search
 * runs in SearchTask off the main thread and, when shops come back, opens SearcherResultActivity
 * with the results, the URL used and the keyword.
 */
package com.quamenix.saleapp.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.quamenix.saleapp.R;
import com.quamenix.saleapp.adapter.ExpandListAdapter;
import com.quamenix.saleapp.adapter.WrapperExpandableListAdapter;
import com.quamenix.saleapp.bll.UserService;
import com.quamenix.saleapp.bll.impl.UserServiceImpl;
import com.quamenix.saleapp.config.Constants;
import com.quamenix.saleapp.entity.Area;
import com.quamenix.saleapp.entity.Category;
import com.quamenix.saleapp.entity.FileMessage;
import com.quamenix.saleapp.entity.Shop;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.widgets.AutoClearEditText;
import com.quamenix.saleapp.widgets.FloatingGroupExpandableListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 搜索页面，按组显示行业、地区和搜索历史。
 * 
 * 用户输入关键字或点击某个子项，执行搜索任务；搜索历史保存在缓存目录中。
 * 
 */
public class SearchActivity extends BaseActivity {

	private AutoClearEditText mEditText = null;
	private ImageButton mImageButton = null;
	private FloatingGroupExpandableListView elType = null;
	private ExpandListAdapter adapter;
	private Button btnHistoryClear;
	/**
	 * Shared singleton that holds categories, areas and the keyword history; this screen edits its
	 * history list in place.
	 */
	private FileMessage fileMessage = null;
	/**
	 * Page sent by searches started here; it is only ever set to 1, so every search from this
	 * screen asks for the first page and later pages are fetched by the result screen.
	 */
	private int page = 1;
	/**
	 * Assigned by each SearchTask when its background work starts.
	 */
	private UserService service;
	/**
	 * Filter URL built from the last tapped category or area; only used for groups 0 and 1.
	 */
	private String cateUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		findViewById();
		initData();
		initView();
	}

	@Override
	protected void findViewById() {
		mEditText = (AutoClearEditText) findViewById(R.id.search_edit);
		mImageButton = (ImageButton) findViewById(R.id.search_button);
		elType = (FloatingGroupExpandableListView) findViewById(R.id.list_type);
		btnHistoryClear = (Button) findViewById(R.id.btn_history_clear);
	}

	@Override
	protected void initView() {
		btnHistoryClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the list in place, so the singleton and the adapter keep sharing the
				// same, now empty, list, which onDestroy then saves.
				fileMessage.getHistory().clear();
				adapter.refreshHistoryData(fileMessage.getHistory());
				btnHistoryClear.setVisibility(View.GONE);

			}
		});

		mImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Adds the keyword to history only if it is not already there, e.g. searching
				// shoes twice leaves one entry; the search itself always runs.
				boolean isContain = false;
				String key = mEditText.getText().toString();
				if (fileMessage.getHistory() != null) {
					for (String k : fileMessage.getHistory()) {
						if (k.equals(key)) {
							isContain = true;
						}
					}
				} else {
					// Creates the history list on first use so the add below has a list to work
					// on.
					fileMessage.setHistory(new ArrayList<String>());
				}
				if (!isContain) {
					fileMessage.getHistory().add(key);
				}
				adapter.refreshHistoryData(fileMessage.getHistory());
				page = 1;
				// With no URL given, the task falls back to the default keyword search address.
				new SearchTask().execute(key, String.valueOf(page));
				btnHistoryClear.setVisibility(View.VISIBLE);
			}
		});

		elType.setGroupIndicator(null);
		adapter = new ExpandListAdapter(this);
		adapter.setIndustry(fileMessage.getCategory());
		adapter.setAreaData(fileMessage.getAreas());
		adapter.setHistory(fileMessage.getHistory());
		WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(adapter);
		// 设置按组展开
		elType.setAdapter(wrapperAdapter);
		// Opens group 2, the history group, by default.
		elType.expandGroup(2);
		elType.setClickable(true);

		// 二级父菜单展开点击事件，单击子项触发搜索
		elType.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Group 0 holds Category items and group 1 Area items; each builds a filter URL
				// from the item id, e.g. id 7 in group 0 gives ...shopselectlist.do?categoryId=7,
				// which is searched with an empty keyword. Any other group holds history strings,
				// which are searched as keywords at the default URL.
				if (groupPosition == 0) {
					Category item = (Category) adapter.getChild(groupPosition, childPosition);
					cateUrl = Constants.URL + "webapp/site/shopselectlist.do?categoryId=" + item.getId();
				} else if (groupPosition == 1) {
					Area item = (Area) adapter.getChild(groupPosition, childPosition);
					cateUrl = Constants.URL + "webapp/site/shopselectlist.do?areaId=" + item.getId();
				} else {
					String item = (String) adapter.getChild(groupPosition, childPosition);
					page = 1;
					new SearchTask().execute(item, String.valueOf(page));
					return true;
				}
				new SearchTask(cateUrl).execute("", String.valueOf(page));
				return true;
			}

		});

	}

	private void initData() {
		fileMessage = FileMessage.getInstance();
		// Reads the file only when the singleton has no history yet, so a list already in memory
		// from an earlier visit is kept rather than replaced. Any read or cast failure is printed
		// and leaves history null; the search button then creates an empty list.
		if (fileMessage.getHistory() == null) {
			File file = new File(getCacheDir().getPath() + File.separator + "SearchHistory");
			try {
				if (file.exists()) {
					try (ObjectInputStream inputStream = new ObjectInputStream(new FileInputStream(file))) {
						ArrayList<String> history = (ArrayList<String>) inputStream.readObject();
						if (history != null) {
							fileMessage.setHistory(history);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Saves history on a background thread: the old file is deleted and the current list, null
		// included, is written as one serialized object. Write errors are printed, and the file
		// may then be left missing.
		new AsyncTask<Void, Void, Void>() {

			@SuppressWarnings("resource")
			@Override
			protected Void doInBackground(Void... params) {
				File saveFile = new File(getCacheDir().getPath() + File.separator + "SearchHistory");
				if (saveFile.exists()) {
					saveFile.delete();
				}
				try {
					ObjectOutputStream outputStream = new ObjectOutputStream(new FileOutputStream(saveFile));
					outputStream.writeObject(fileMessage.getHistory());
					outputStream.flush();
					outputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Re-reads history, categories and areas from the singleton each time the screen returns,
		// and shows the clear button only when history has at least one entry.
		adapter.refreshHistoryData(fileMessage.getHistory());
		if (fileMessage.getHistory() != null && fileMessage.getHistory().size() > 0) {
			btnHistoryClear.setVisibility(View.VISIBLE);
		} else {
			btnHistoryClear.setVisibility(View.GONE);
		}
		adapter.setIndustry(fileMessage.getCategory());
		adapter.setAreaData(fileMessage.getAreas());
		super.onResume();
	}

	/**
	 * Runs one search: shows a loading dialog, calls UserService.search with URL, keyword and
	 * page, and on a non-empty result opens the result screen; a null result from a failed call
	 * and an empty list both give the same toast.
	 */
	public class SearchTask extends AsyncTask<String, Void, ArrayList<Shop>> {
		private String url;
		private String keyWord;
		private Dialog loadingDialog;

		public SearchTask(String url) {
			super();
			this.url = url;
		}

		public SearchTask() {
			super();
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = CommonTools.createLoadingDialog(SearchActivity.this);
			loadingDialog.show();
		}

		@Override
		protected ArrayList<Shop> doInBackground(String... params) {
			ArrayList<Shop> shops = null;
			keyWord = params[0];
			service = new UserServiceImpl();
			try {
				// The default is stored in the field, so the URL passed to the result screen is
				// the one actually used and later pages are fetched from it.
				if (url == null) {
					url = Constants.URL + "webapp/site/shopselect/index.html";
				}
				shops = service.search(url, params[0], params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return shops;
		}

		@Override
		protected void onPostExecute(ArrayList<Shop> result) {
			loadingDialog.dismiss();
			if (result == null || result.size() == 0) {
				CommonTools.showShortToast(SearchActivity.this, "抱歉，没有相关结果");
			} else {
				// Passes the results, URL and keyword so the result screen can request further
				// pages of the same search.
				Intent intent = new Intent(SearchActivity.this, SearcherResultActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("shops", result);
				b.putString("url", url);
				b.putString("key", keyWord);
				intent.putExtras(b);
				startActivity(intent);
			}

		}

	}
}
