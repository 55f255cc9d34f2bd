/*
 * Loads the questionnaires for the current user from the server and lists the ones of type 1;
 * tapping one stores it in BaseApplication and opens the questionnaire screen. initData sends a
 * Volley GET with the user's id, parses the response's "list" field with Gson and appends matching
 * papers to list_paper, which backs a new adapter. A failed response or a network error hides the
 * progress bar and shows the error layout with a refresh button when nothing is listed; refresh
 * clears list_paper and runs initData again. all_list_paper holds every parsed paper and
 * list_paper only the shown subset.
 */
package com.quamenix.saleapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.adapter.QuestionnaireAdapter;
import com.quamenix.saleapp.config.Constants;
import com.quamenix.saleapp.entity.Quespaper;
import com.quamenix.saleapp.entity.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Activity：问卷列表页面
 */
public class QuestionnaireMainActivity extends Activity{
	private LinearLayout error_layout;
	private ListView listView;
	ProgressBar pb;
	private QuestionnaireAdapter adapter;
	/**
	 * Papers shown in the list; item clicks index into it by row, so its order matches the
	 * adapter's rows.
	 */
	List<Quespaper> list_paper;
	List<Quespaper> all_list_paper; //所有问卷
	List<Quespaper> pp_list;
	private Button test_btn_refresh;

	private RequestQueue requestQueue;

	private Gson gson;

	private ImageButton back;
	private TextView test_write_txt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.questionnaire_activity);
        back = (ImageButton) findViewById(R.id.test_back);
        pb = (ProgressBar) findViewById(R.id.test_activity_pb);
        error_layout = (LinearLayout) findViewById(R.id.error_layout);
        listView = (ListView)findViewById(R.id.test_listview);
        test_btn_refresh = (Button) findViewById(R.id.test_btn_refresh);

        all_list_paper = new ArrayList<Quespaper>();
        list_paper = new ArrayList<Quespaper>();
 
        all_list_paper.clear();
        list_paper.clear();
        test_write_txt = new TextView(this);
        gson = new Gson();
        requestQueue = Volley.newRequestQueue(this);
        init();
        initData();
	}
	public void init(){
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 finish();
			}
		});
		//点击刷新事件
		test_btn_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				error_layout.setVisibility(View.GONE);
				pb.setVisibility(View.VISIBLE);
				// Cleared first because a successful load appends to list_paper instead of
				// replacing it; without this a second load would list each paper twice.
				if(list_paper!=null){
					list_paper.clear();
				}
				initData();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen paper is passed through application state, which
				// QuestionnaireContextAcvitity reads in onCreate.
				BaseApplication.getInstance().setPaper(list_paper.get(position));
				Intent intent = new Intent(QuestionnaireMainActivity.this, QuestionnaireContextAcvitity.class);
				startActivity(intent);
			}
		});
	}
	private void initData(){
		try {
			BaseApplication app = BaseApplication.getInstance();
			if(app !=null){
				User user = BaseApplication.getInstance().getCurrentUser();
				// If no current user is set, user.getId() throws, the outer catch logs it and no
				// request is sent.
				String url = Constants.URL+"mobile/getQuestion.do?memberid="+user.getId(); //拿出所有问卷
				JsonObjectRequest testRequest = new JsonObjectRequest(
						Request.Method.GET,
						url,
						null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject jsonObject) {
	                            // Volley delivers responses on the main thread, so views can be
	                            // changed here directly.
	                            pb.setVisibility(View.GONE);
							    try {
							    	boolean success = jsonObject.getBoolean("success");
							    	if(success){
										String data = jsonObject.getString("list");
										Log.i("testRequest", data); 
										// Replaces all_list_paper with the parsed papers; the
										// TypeToken gives Gson the generic element type of
										// List<Quespaper>.
										all_list_paper = gson.fromJson(data,
												new TypeToken<List<Quespaper>>() {
												}.getType());
										//筛选问卷：只保留类型为1的问卷
										for(int i=0;i<all_list_paper.size();i++){
											// For parsed types 1, 2, 1 the first and third papers
											// are appended, keeping the server's order.
											if(all_list_paper.get(i).getType()==1)
											list_paper.add(all_list_paper.get(i));
										}
										// A new adapter is set after each load rather than
										// notifying the old one.
										adapter = new QuestionnaireAdapter(QuestionnaireMainActivity.this,list_paper);
										listView.setAdapter(adapter);	
							    	}else{
										// Shown when the server answers with success false; the
										// list keeps whatever list_paper still holds.
										Toast.makeText(QuestionnaireMainActivity.this, "\ufffd\u02be\ufffd\ufffd\ufffd\ufffd\u077b\ufffd\u0221\u02a7\ufffd\ufffd,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
												Toast.LENGTH_SHORT).show();
										insert_data(false);
										// After a refresh list_paper is empty, so the error layout
										// and its refresh button appear; otherwise the papers
										// already held are shown again.
										if (list_paper.size() == 0) {
											error_layout.setVisibility(View.VISIBLE);
										} else {
											error_layout.setVisibility(View.GONE);
											adapter = new QuestionnaireAdapter(QuestionnaireMainActivity.this,list_paper);
											listView.setAdapter(adapter);	
										}
							    	}
								} catch (Exception e) {
									// Missing fields or unparsable data are only logged; the
									// progress bar was already hidden above.
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError volleyError) {
								// Network and HTTP errors arrive here instead of onResponse.
								Log.i("volleyErrorMsg", volleyError.toString());
								pb.setVisibility(View.GONE);
								insert_data(false);
								if (list_paper.size() == 0) {
									error_layout.setVisibility(View.VISIBLE);
								} else {
									error_layout.setVisibility(View.GONE);
									adapter = new QuestionnaireAdapter(QuestionnaireMainActivity.this,list_paper);
									listView.setAdapter(adapter);	
								}
							}
						});
				// Add the request to the RequestQueue.

				requestQueue.add(testRequest);
				requestQueue.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


	}
    public void insert_data(boolean success){
    	
    }
	@Override
	public void onPause() {
		super.onPause();
		
	}
	
    @Override
	public void onResume() {
		super.onResume();
		// Redraws the list when returning from the questionnaire screen; adapter stays null until
		// a load has set one.
		if(adapter!=null)
			adapter.notifyDataSetChanged();
	}
	
}
