/*
 * Shows the current user's exchange log as a paged list that grows with every pull. initView binds
 * an adapter and starts GetDataTask for page 1. A pull from either end runs GetDataTask again with
 * the current page, and each non-null response is appended and advances page. Tapping an entry
 * opens SalerSingleExchangeLogActivity with that entry serialized under "CouponExchangeVokey".
 */
package com.quamenix.saleapp.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.adapter.BuyerDetailAdapter;
import com.quamenix.saleapp.bll.UserService;
import com.quamenix.saleapp.bll.impl.UserServiceImpl;
import com.quamenix.saleapp.entity.CouponExchangeVo;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.CommonTools;

import java.io.IOException;
import java.net.SocketException;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONException;

/**
 * 兑换金额查询Activity
 */
public class ExchangeListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Recreated by each GetDataTask run before its request.
     */
    private UserService service;
    /**
     * Registered as the list's empty view, and also shown or hidden directly after each load.
     */
    private TextView tvNone;
    private PullToRefreshListView pullList;
    private BuyerDetailAdapter adapter;
    private ListView lvList;
    private ImageView btExit;
    /**
     * Reassigned by every GetDataTask in onPreExecute and dismissed in onPostExecute.
     */
    private Dialog loadingDialog;
    private BaseApplication application;
    /**
     * Next page to request, starting at 1. It advances in onPostExecute and is never reset.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyer_detail);
        application = BaseApplication.getInstance();
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        pullList = (PullToRefreshListView) findViewById(R.id.lv_list);
        lvList = pullList.getRefreshableView();
        // BOTH allows pulling from the top and the bottom, and both directions call the same
        // listener below.
        pullList.setMode(PullToRefreshBase.Mode.BOTH);
        tvNone = (TextView) findViewById(R.id.tv_none_data);
        pullList.setEmptyView(tvNone);
        btExit = (ImageView) findViewById(R.id.btn_exit);
    }

    @Override
    protected void initView() {
        btExit.setOnClickListener(this);
        adapter = new BuyerDetailAdapter(this);
        adapter.setData(null);
        lvList.setAdapter(adapter);
        // The first page loads at once, keyed by the logged-in user's id.
        new GetDataTask().execute(String.valueOf(application.getCurrentUser().getId()), String.valueOf(page));
        // A pull-down does not reload from page 1. Every pull requests the current page and
        // appends it, and overlapping pulls send the same page number because page changes only
        // when a task finishes.
        pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                new GetDataTask().execute(String.valueOf(application.getCurrentUser().getId()), String.valueOf(page));
            }
        });

        pullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Null items are skipped; otherwise the entry is passed whole as a Serializable
                // extra.
                CouponExchangeVo obj = (CouponExchangeVo) parent.getAdapter().getItem(position);
                if (obj != null) {
                    Intent intent = new Intent(ExchangeListActivity.this, SalerSingleExchangeLogActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("CouponExchangeVokey", obj);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_exit:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Loads one page of the log; the arguments are the user id and then the page number.
     */
    private class GetDataTask extends AsyncTask<String, Void, List<CouponExchangeVo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = CommonTools.createLoadingDialog(ExchangeListActivity.this);
            loadingDialog.show();
        }

        @Override
        protected List<CouponExchangeVo> doInBackground(String... params) {
            // On any caught exception null is returned, so page stays for the next pull and the
            // empty view logic still runs.
            List<CouponExchangeVo> obj = null;
            service = new UserServiceImpl();
            // Parse and JSON errors toast a data error and SocketException toasts a timeout, while
            // other IOExceptions are only logged. The SocketException catch must come before
            // IOException because it is a subclass.
            try {
                obj = service.getSalerExchangeLog(params[0], params[1]);
            } catch (ParseException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        CommonTools.showShortToast(ExchangeListActivity.this, "数据异常");
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        CommonTools.showShortToast(ExchangeListActivity.this, "数据异常");
                    }
                });

            } catch (SocketException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        CommonTools.showShortToast(ExchangeListActivity.this, "连接超时");
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        protected void onPostExecute(List<CouponExchangeVo> result) {
            super.onPostExecute(result);
            loadingDialog.dismiss();
            if (result != null) {
                page++;
                // Appends rather than replaces, so the adapter accumulates every page loaded.
                adapter.add(result);
                tvNone.setVisibility(View.GONE);
            }
            // The empty text appears only when the adapter holds nothing, even after a failed
            // load.
            if (adapter.getCount() == 0) {
                tvNone.setVisibility(View.VISIBLE);
            }

            // Ends the pull animation whether or not data arrived.
            pullList.onRefreshComplete();
        }
    }
}
