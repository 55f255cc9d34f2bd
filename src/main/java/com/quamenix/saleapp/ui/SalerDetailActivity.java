/*
 * Shows a paged, pull-to-refresh list of SalerDetail rows for the SalerSingleLog passed in under
 * "SalerSingleLogKey". mRequest fetches detailListForSaler.do through Volley with that record's id
 * and the current page. onResponse parses the JSON array with Gson, turns any element carrying
 * both msg and result into an empty result, and hands the list to mAdapter; it then posts to
 * mHandler, which re-attaches the adapter. The page counter moves only on non-empty replies, and
 * setEmptyView swaps the initial progress-bar empty view for a "没有数据" hint once a reply comes back
 * empty.
 */
package com.quamenix.saleapp.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.adapter.SalerDetailAdapter;
import com.quamenix.saleapp.config.Constants;
import com.quamenix.saleapp.entity.SalerDetail;
import com.quamenix.saleapp.entity.SalerSingleLog;
import com.quamenix.saleapp.entity.User;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalerDetailActivity extends BaseActivity implements View.OnClickListener {
 
    private PullToRefreshListView pulllist;
    private TextView tvNone;
    /**
     * Next page to request, starting at 1; a pull in either direction asks for this page, so
     * pulling down does not restart from page 1.
     */
    private int page = 1;
    private String memberid;
    private RequestQueue mQueue;
    private ProgressBar progressBar1;
    private SalerDetailAdapter mAdapter;
    /**
     * Null until the first reply; the adapter is constructed with that null.
     */
    private List<com.quamenix.saleapp.entity.SalerDetail> list = null;
    private Gson gson = new Gson();
    /**
     * Whatever the message, re-sets mAdapter on the list; returning false lets Handler's own
     * handleMessage run as well.
     */
    public Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message arg0) {
            pulllist.setAdapter(mAdapter);
            return false;

        }
    }) ;
    
    private SalerSingleLog itemObj=null;
    
	//-------------------------小记录-------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saler_detail);
        mQueue = Volley.newRequestQueue(this);
        findViewById();
        initView();
    }

	@Override
    public void onClick(View arg0) {
    }

    @Override
    protected void findViewById() {
        pulllist = (PullToRefreshListView) findViewById(R.id.lv_list);
        pulllist.setMode(PullToRefreshBase.Mode.BOTH);
        tvNone = (TextView) findViewById(R.id.tv_none_data);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
    }

    @Override
    protected void initView() {
		// ------增加数据-----------
    	User user=BaseApplication.getInstance().getCurrentUser();
    	// The caller must supply a SalerSingleLog under this key; mRequest reads its id without a
    	// null check.
    	itemObj=(SalerSingleLog)this.getIntent().getSerializableExtra("SalerSingleLogKey");
		//初始化适配器，初始化数据

		mAdapter = new SalerDetailAdapter(this,list);
		pulllist.setAdapter(mAdapter);
		// The progress bar acts as the empty view until setEmptyView replaces it.
		pulllist.setEmptyView(progressBar1);

		memberid=user.getId() +"";
		mRequest(itemObj);
		pulllist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				mRequest(itemObj);
			}
		});
        pulllist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
            }

        });
    }
    
    /**
     * Closes the screen; the View parameter lets it serve as a click handler.
     */
    @SuppressWarnings("deprecation")
	public void finish(View view){
    	finish();
    }
    
    //获取列表。
    private void mRequest(SalerSingleLog item) {
    	// For an id of 42 on the first page this gives Constants.URL +
    	// "mobile/detailListForSaler.do?exchangeid=42&page=1".
    	String url=Constants.URL + "mobile/detailListForSaler.do?exchangeid=" + item.getId()+"&page=" + page;
        StringRequest strRequest = new StringRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String json) {
            	// Stops the refresh spinner first, on success here and on failure below.
            	pulllist.onRefreshComplete();
            	if(!TextUtils.isEmpty(json)){
            		list = gson.fromJson(json, new TypeToken<List<SalerDetail>>() {
                    }.getType());
                    //判断是否有错误信息
					if(!android.text.TextUtils.isEmpty(json)){
						try {
							// An element with non-null msg and result marks an error reply:
							// [{"msg":"x","result":"y"}] leaves list empty, so no rows are added
							// and page stays put.
							JSONArray jsonArr=new JSONArray(json);
							for (int i = 0; i < jsonArr.length(); i++) {
								
								if(!jsonArr.isNull(i)){
									JSONObject jsonObj=jsonArr.getJSONObject(i);
									if(!jsonObj.isNull("msg")&&!jsonObj.isNull("result")){
										list= new ArrayList<SalerDetail>();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
                    mAdapter.add(list);
                    // The what value is ignored; the callback re-attaches mAdapter so the list
                    // redraws.
                    mHandler.sendEmptyMessage(1);
                    // An empty page is not skipped; the next pull requests it again.
                    if(!list.isEmpty())page++ ;
                    setEmptyView(list);
            	}else{
            		// An empty body leaves the adapter alone and only updates the empty view.
            		list=new ArrayList<SalerDetail>();
            		setEmptyView(list);
            	}
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
            	// A network error leaves page and the adapter unchanged.
            	pulllist.onRefreshComplete();
            	CommonTools.showShortToast(SalerDetailActivity.this, "连接失败");
            }
        });
        mQueue.add(strRequest);
        mQueue.start();
    }
    
	// ------------------------------------------------------------------

	private void setEmptyView(List<SalerDetail> result) {
		if (progressBar1 != null) {
			progressBar1.setVisibility(View.GONE);
		}
		// The progress bar is hidden either way; the hint view is swapped in only when the result
		// is empty.
		if (EmptyUtils.isEmptyList(result)) {
			TextView emptyView = new TextView(this);
			emptyView.setGravity(Gravity.CENTER);
			emptyView.setHint("没有数据");
			pulllist.setEmptyView(emptyView);
		}
	}
}
