/*
 * Shows the questionnaire the user picked on the list screen: its title comes from the paper that
 * screen stored in BaseApplication, and the question list view gets a
 * QuestionnaireQuestionAdapter. The back button does not leave directly; it opens a confirmation
 * dialog whose confirm button finishes the activity and whose cancel button only closes the
 * dialog.
 */
package com.quamenix.saleapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.adapter.QuestionnaireQuestionAdapter;
import com.quamenix.saleapp.entity.Quespaper;

public class QuestionnaireContextAcvitity extends Activity {

	TextView test_tv_title; //问卷标题
	TextView test_paper_description; //问卷描述
	ListView test_quest_listview; //试题容器
	LayoutInflater inflater; 
	QuestionnaireQuestionAdapter adapter; //问卷适配器
	Quespaper paper; //问卷
	Gson gson;  
	RequestQueue requestQueue; //volley请求队列
	View parentView;
	ImageButton test_back;
	AlertDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //去掉标题栏
        setContentView(R.layout.questionnaire_questions);
		requestQueue = Volley.newRequestQueue(this);
		gson = new Gson();
		test_tv_title = (TextView) findViewById(R.id.test_question_title);
		// Read from application state rather than the intent, so it must be set before this screen
		// starts, as QuestionnaireMainActivity does on item click.
		paper = BaseApplication.getInstance().getPaper();
		test_tv_title.setText(paper.getPapername());
        test_quest_listview = (ListView) findViewById(R.id.test_question_listview);
        adapter = new QuestionnaireQuestionAdapter(this);
        test_back = (ImageButton) findViewById(R.id.test_question_back);
        initData();
        init();
    }
	public void initData(){
		test_quest_listview.setAdapter(adapter);
	}
	public void init(){
		test_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				exitDialog();
			}
		});
	}
	public void exitDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this) ;    
		  builder.setTitle("问卷调查");  
		          builder.setMessage("放弃此次编辑 ?") ;    
		          builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  									
				@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				} );  
			  // A null listener means cancel only dismisses the dialog and the screen stays open.
			  builder.setNegativeButton("取消",null) ;    
			   // Kept in a field, so each back press replaces the reference with a new dialog.
			   dialog = builder.create() ;    
			  dialog.show() ;    
	}

}
