/*
 * Shows a paged news list for the class id passed in the fragment arguments, fetching each page
 * from the server on an AsyncTask and parsing the JSON array with Gson. The first page loads when
 * the fragment becomes visible after onCreate, or from onCreateView if it became visible earlier.
 * Pull-down resets to page 1 and rebuilds newsDataList, and pull-up fetches the next page and
 * appends it through the adapter. The shared page counter advances only after a non-empty page.
 * Worker-thread results reach the views through hander messages.
 */
package com.quamenix.saleapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.adapter.NewsAdapter;
import com.quamenix.saleapp.config.Constants;
import com.quamenix.saleapp.entity.InfoList;
import com.quamenix.saleapp.entity.NewsEntity;
import com.quamenix.saleapp.ui.NewsDetailsActivity;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.utils.EmptyUtils;
import com.quamenix.saleapp.utils.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment {
	/**
	 * Message codes for hander: SET_NEWLIST binds the adapter and ends refreshing, MESSAGE toasts
	 * msg.obj, and CLEAR_NEWLIST detaches the adapter.
	 */
	public static final int SET_NEWLIST = 0;
	public static final int MESSAGE = 1;
	public static final int CLEAR_NEWLIST = 2;
	final String isClasses = "1";
	String classesId;
	private RequestQueue mQueue = null ;
	/**
	 * Backing list handed to newsAdapter; initSimpleData clears it and NewsClassesTask refills it,
	 * while pull-up pages are appended through the adapter instead.
	 */
	ArrayList<NewsEntity> newsDataList = new ArrayList<NewsEntity>();//新闻资讯
	/**
	 * Written by getNetworkData on the worker thread, and shown as the hint of item_textview when
	 * the first load ends with no data.
	 */
	String mErrorMsg;
	TextView headerPagerTitle;
	TextView item_textview;
	View headView;
	/**
	 * Next page to request, e.g. page 1 returns 10 items so page becomes 2 and a pull-up asks for
	 * page 2; a failed or empty load leaves it unchanged so the same page is retried.
	 */
	int page = 1;
	NewsAdapter newsAdapter;
	Activity activity;
	Gson gson = new Gson();
	PullToRefreshListView mPullRefreshListView;
	ListView mPullListView;
	ViewGroup mViewGroup;
	ProgressBar detail_loading;

	/**
	 * Set in onCreate; until then setUserVisibleHint cannot load and records the request in the
	 * arguments, which onCreate copies into isLoadData.
	 */
	boolean isCreated = false;
	boolean isLoadData = false;
	Handler hander = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_NEWLIST:
				item_textview.setHint("") ;
				detail_loading.setVisibility(View.GONE) ;
				// Created once and kept bound to newsDataList, so later reloads reuse the same
				// adapter over the refilled list.
				if(newsAdapter == null){
					newsAdapter = new NewsAdapter(activity,newsDataList);
				}
				mPullListView.setAdapter(newsAdapter);
				mPullListView.setOnScrollListener(newsAdapter);
				mPullListView.setOnItemClickListener(newsAdapter);
				
				// The pull listener is installed here, so pulling does nothing until a first page
				// has been bound.
				mPullRefreshListView.setOnRefreshListener(onUpDownRefresh);
				
				mPullRefreshListView.onRefreshComplete();
                break;
            case MESSAGE:
            	CommonTools.showShortToast(activity, (String)msg.obj);
                break;
            case CLEAR_NEWLIST:
            	if(mPullListView!=null)
            		mPullListView.setAdapter(null);
                break;
			}

			super.handleMessage(msg);
		}
	};
	PullToRefreshBase.OnRefreshListener<ListView> refresh = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(
				PullToRefreshBase<ListView> refreshView) {
			new RefreshTask().execute();
		}
	};
	PullToRefreshBase.OnRefreshListener2<ListView> onUpDownRefresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down starts over from page 1 and rebuilds the whole list.
			page = 1;
			initSimpleData();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Pull-up fetches the current value of page and appends it.
			new RefreshTask().execute();
		}
	};
	private void initSimpleData() {
		// Clearing first means a reload never mixes old and new pages; the guard then skips the
		// request when not attached or when no class id was given.
		newsDataList.clear();
		if(activity == null || TextUtils.isEmpty(classesId)) return ;
		new NewsClassesTask().execute();
	}

		

	
	private ArrayList<NewsEntity> getNetworkData(){
		ArrayList<NewsEntity> gsonList = null ;
		// E.g. classid 5 and page 2 give Constants.URL + "/mobile/Infolist.do?classid=5&page=2".
		String url =Constants.URL +"/mobile/Infolist.do?classid="+classesId+"&page="+page;
		Log.i("新闻资讯列表接口", url) ;
		try {
			HttpEntity entity = HttpUtils.getEntity(url, null, HttpUtils.METHOD_GET);
			
			String result = EntityUtils.toString(entity);
			JSONArray jarray = new JSONArray(result) ;
			// an element carrying "result" or "msg" is a server message instead of news data
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject jobj = jarray.getJSONObject(i) ;
				if( !jobj.isNull("result") || !jobj.isNull("msg") ){
					Message msg = new Message() ;
					msg.what = MESSAGE ;
					msg.obj =jobj.getString("msg") ;
					// Runs on the worker thread, so the toast goes through hander; returning null
					// here leaves page unchanged.
					hander.sendMessage(msg) ;
					return gsonList ;
				}
			}
			// Only an array whose first element has layoutType is parsed into NewsEntity;
			// otherwise gsonList stays null and the no-data message is set.
			if(jarray.length()>0&&!jarray.getJSONObject(0).isNull("layoutType"))
			gsonList = gson.fromJson(result, new TypeToken<ArrayList<NewsEntity>>(){}.getType()) ;
			
			
			if( !EmptyUtils.isEmptyList(gsonList) ){
				page = page + 1 ;
			}else{
				mErrorMsg = "没有数据";
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			mErrorMsg = "数据格式错误,点击刷新.";
		}catch(ConnectTimeoutException cte){
			// Caught before IOException because it is a subclass of it; the reverse order would
			// not compile.
			cte.printStackTrace() ;
			mErrorMsg = "连接超时,点击刷新.";
		}
		catch (IOException e) {
			e.printStackTrace();
			mErrorMsg = "IO流错误,点击刷新.";
		}
		return gsonList ;
	}


	/**
	 * Loads page 1 into the emptied newsDataList, showing the spinner meanwhile and the error hint
	 * if nothing arrives.
	 */
	private class NewsClassesTask extends
			AsyncTask<Void, Void, ArrayList<NewsEntity>> {

		@Override
		protected void onPreExecute() {
			item_textview.setHint("") ;
			detail_loading.setVisibility(View.VISIBLE) ;
			// Detaches the adapter while newsDataList is empty and loading, so the list does not
			// show stale rows.
			hander.obtainMessage(CLEAR_NEWLIST).sendToTarget();
			super.onPreExecute();
		}

		@Override
		protected ArrayList<NewsEntity> doInBackground(Void... arg0) {
			return getNetworkData();
		}

		@Override
		protected void onPostExecute(
				ArrayList<NewsEntity> result) {
			if (!EmptyUtils.isEmptyList(result)){
				newsDataList.addAll(result) ;
			}
			if (!EmptyUtils.isEmptyList(newsDataList)) {
				hander.obtainMessage(SET_NEWLIST).sendToTarget();
			} else {
				// With no rows, the spinner is hidden and mErrorMsg becomes the hint; tapping that
				// text reloads page 1.
				detail_loading.setVisibility(View.GONE) ;
				item_textview.setHint(mErrorMsg);
				mPullRefreshListView.onRefreshComplete();
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Appends one more page; newsAdapter is set by SET_NEWLIST before the pull listener that
	 * starts this task is installed.
	 */
	private class RefreshTask extends
			AsyncTask<Void, Void, ArrayList<NewsEntity>> {
		@Override
		protected ArrayList<NewsEntity> doInBackground(Void... arg0) {
			return getNetworkData() ;
		}
		
		@Override
		protected void onPostExecute(ArrayList<NewsEntity> result) {
			if (!EmptyUtils.isEmptyList(result)) {
				newsAdapter.addData(result);
			}
			mPullRefreshListView.post(new Runnable() {
				@Override
				public void run() {
					mPullRefreshListView.onRefreshComplete();
				}
			});
			super.onPostExecute(result);
		}
	}
	/**
	 * Opens NewsDetailsActivity with the clicked view's tag, which must be an InfoList, passed
	 * under "InfoListKey".
	 */
	View.OnClickListener pageClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent mIntent = new Intent();
			mIntent.setClass(activity, NewsDetailsActivity.class);
			Bundle pBundle = new Bundle();
			InfoList obj = (InfoList) v.getTag();
			pBundle.putSerializable("InfoListKey", obj);
			mIntent.putExtras(pBundle);
			activity.startActivity(mIntent);
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Without arguments classesId is empty, which makes initSimpleData skip every load.
		classesId = args != null ? args.getString("classesId") : "";
		if(mQueue==null){
			mQueue = Volley.newRequestQueue(getActivity()) ;
		}
		isCreated = true ;
		isLoadData = args != null && args.getBoolean("isLoadData",false);
		Log.i("------", "onCreate") ;
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onResume() {
		Log.i("onResume", "onResume") ;
		super.onResume();
	}
	@Override
	public void onPause() {
		Log.i("onPause", "onPause") ;
		super.onPause();
	}
	@Override
	public void onAttach(Activity activity) {
		Log.i("onAttach", "onAttach") ;
		// Kept for the adapter, toasts, inflation and the attached check in initSimpleData.
		this.activity = activity;
		super.onAttach(activity);
	}
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	Log.i("setUserVisibleHint", "setUserVisibleHint") ;
    	// Before onCreate the views do not exist yet, so visibility is stored in the arguments for
    	// onCreateView instead of loading.
    	if(isCreated){
	        //判断是否是当前显示的fragment
	        if (isVisibleToUser) {
	        	// Every time this page becomes visible it reloads from page 1.
	        	page = 1 ;
	        	 initSimpleData();
	        	   Log.i("initSimpleData", "initSimpleData") ;
	        }
	        super.setUserVisibleHint(isVisibleToUser);
    	} else if (getArguments() != null) {
    		getArguments().putBoolean("isLoadData", isVisibleToUser); // shown before created: load in onCreateView
    	}
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(activity).inflate(R.layout.news_fragment, container, false);
		Log.i("------", "onCreateView") ;
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list) ;
		// BOTH enables pull-down (reload) and pull-up (next page).
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullListView = mPullRefreshListView.getRefreshableView() ;

		detail_loading = (ProgressBar) view.findViewById(R.id.detail_loading);
		item_textview = (TextView)view.findViewById(R.id.item_textview);
		detail_loading.setVisibility(View.VISIBLE) ;
		item_textview.setText("");
		item_textview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				page = 1 ;
				initSimpleData();
			}
		});
		if(isLoadData){
			initSimpleData();
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		Log.i("onDestroyView", "onDestroyView") ;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		Log.i("onDestroy", "onDestroy") ;
		// Stops the Volley queue created in onCreate.
		mQueue.stop();
		super.onDestroy();
	}

}
