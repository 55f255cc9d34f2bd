/*
 * Composes a news item in a rich-text EditText and publishes it as HTML. Toolbar buttons add
 * character spans to the selection or paragraph spans to whole paragraphs, or insert an image
 * placeholder or a link; every edit refreshes the preview with the raw HTML that Html.toHtml makes
 * from the editor. News classes are fetched with Volley when the screen opens and again if
 * publishing finds none. Publishing checks the title and body, takes a class (directly when there
 * is only one, otherwise from a dialog) and posts everything in PublishTask, closing the screen on
 * success.
 */
package com.quamenix.saleapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.config.Constants;
import com.quamenix.saleapp.entity.NewsClasses;
import com.quamenix.saleapp.ui.base.BaseActivity;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.utils.EmptyUtils;
import com.quamenix.saleapp.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻发布Activity: a title, a sub-title and a rich-text body (the editor's styles become the
 * HTML content, shown in the preview), published into a news class with mobile/newsPublish.do.
 */
public class NewsPublishActivity extends BaseActivity implements View.OnClickListener {

	/** 标题大小, h1 … h6 */
	private static final float[] HEADING_SIZES = { 2.0f, 1.5f, 1.17f, 1.0f, 0.83f, 0.67f };
	/**
	 * Kept in the same order as HEADING_SIZES: HEADING_IDS[i] gets HEADING_SIZES[i], so the third
	 * heading button scales text by 1.17.
	 */
	private static final int[] HEADING_IDS = { R.id.action_heading1, R.id.action_heading2, R.id.action_heading3,
			R.id.action_heading4, R.id.action_heading5, R.id.action_heading6 };
	/**
	 * initView gives each id here this activity as its click listener, and onClick sorts them out.
	 */
	private static final int[] ACTION_IDS = { R.id.action_bold, R.id.action_italic, R.id.action_underline,
			R.id.action_strikethrough, R.id.action_subscript, R.id.action_superscript, R.id.action_txt_color,
			R.id.action_bg_color, R.id.action_align_left, R.id.action_align_center, R.id.action_align_right,
			R.id.action_blockquote, R.id.action_insert_image, R.id.action_insert_link, R.id.bt_publish,
			R.id.btn_exit };

	private EditText etTitle, etSubTitle, editor;
	private TextView preview;
	private RequestQueue mQueue;
	private Gson gson = new Gson();
	/**
	 * Starts empty and is replaced only by a non-null parsed reply; publish refuses to go on while
	 * it is empty.
	 */
	private List<NewsClasses> classes = new ArrayList<NewsClasses>();
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_publish);
		// This queue serves only the class list; publishing goes through HttpUtils in an
		// AsyncTask.
		mQueue = Volley.newRequestQueue(this);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		etTitle = (EditText) findViewById(R.id.et_title);
		etSubTitle = (EditText) findViewById(R.id.et_sub_title);
		editor = (EditText) findViewById(R.id.editor);
		preview = (TextView) findViewById(R.id.preview);
	}

	@Override
	protected void initView() {
		for (int id : ACTION_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		for (int id : HEADING_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		editor.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing refreshes the preview here; span changes call updatePreview themselves.
				updatePreview();
			}
		});
		requestClasses();
	}

	/**
	 * 获取新闻分类 (mobile/infoclassList.do), the classes a news item can be published into.
	 */
	private void requestClasses() {
		StringRequest strRequest = new StringRequest(Constants.URL + "mobile/infoclassList.do",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						try {
							// A Gson parse error is a RuntimeException and is caught below; a null
							// result keeps the earlier list.
							List<NewsClasses> list = gson.fromJson(json, new TypeToken<List<NewsClasses>>() {}.getType());
							if (list != null) {
								classes = list;
							}
						} catch (RuntimeException e) {
							CommonTools.showShortToast(NewsPublishActivity.this, "获取新闻分类失败");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						CommonTools.showShortToast(NewsPublishActivity.this, "连接失败");
					}
				});
		mQueue.add(strRequest);
		mQueue.start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Headings are checked before the switch. A heading button scales the selection and then
		// bolds it, but adds no bold when nothing is selected, since setSpan has already reported
		// that.
		for (int i = 0; i < HEADING_IDS.length; i++) {
			if (id == HEADING_IDS[i]) {
				if (setSpan(new RelativeSizeSpan(HEADING_SIZES[i]))) {
					setSpan(new StyleSpan(Typeface.BOLD));
				}
				return;
			}
		}
		switch (id) {
		case R.id.btn_exit:
			finish();
			break;
		case R.id.action_bold:
			setSpan(new StyleSpan(Typeface.BOLD));
			break;
		case R.id.action_italic:
			setSpan(new StyleSpan(Typeface.ITALIC));
			break;
		case R.id.action_underline:
			setSpan(new UnderlineSpan());
			break;
		case R.id.action_strikethrough:
			setSpan(new StrikethroughSpan());
			break;
		case R.id.action_subscript:
			setSpan(new SubscriptSpan());
			break;
		case R.id.action_superscript:
			setSpan(new SuperscriptSpan());
			break;
		case R.id.action_txt_color:
			// Fixed colors: the text-color button always uses red and the background button always
			// uses yellow.
			setSpan(new ForegroundColorSpan(Color.RED));
			break;
		case R.id.action_bg_color:
			setSpan(new BackgroundColorSpan(Color.YELLOW));
			break;
		case R.id.action_align_left:
			setParagraphSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL));
			break;
		case R.id.action_align_center:
			setParagraphSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER));
			break;
		case R.id.action_align_right:
			// ALIGN_OPPOSITE is right alignment for left-to-right text.
			setParagraphSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE));
			break;
		case R.id.action_blockquote:
			setParagraphSpan(new QuoteSpan());
			break;
		case R.id.action_insert_image:
			askAddress("插入图片", "图片地址 http://…", true);
			break;
		case R.id.action_insert_link:
			askAddress("插入链接", "链接地址 http://…", false);
			break;
		case R.id.bt_publish:
			publish();
			break;
		default:
			break;
		}
	}

	/**
	 * Styles the selected text; returns false (and says so) when nothing is selected.
	 */
	private boolean setSpan(Object span) {
		// Min and max handle a selection made backwards; with no selection both positions are -1,
		// which start < 0 catches, and a plain cursor gives start == end.
		int start = Math.min(editor.getSelectionStart(), editor.getSelectionEnd());
		int end = Math.max(editor.getSelectionStart(), editor.getSelectionEnd());
		if (start < 0 || start == end) {
			CommonTools.showShortToast(this, "请先选择文字");
			return false;
		}
		// EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the style.
		editor.getText().setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		updatePreview();
		return true;
	}

	/**
	 * Styles the whole paragraphs that hold the cursor or the selection.
	 */
	private void setParagraphSpan(Object span) {
		Editable text = editor.getText();
		int start = Math.max(0, Math.min(editor.getSelectionStart(), editor.getSelectionEnd()));
		int end = Math.max(0, Math.max(editor.getSelectionStart(), editor.getSelectionEnd()));
		// Widens to paragraph bounds, as SPAN_PARAGRAPH needs. In "ab\ncd" with the cursor at 4,
		// start moves back to 3 and end forward to 5, so the span covers "cd".
		while (start > 0 && text.charAt(start - 1) != '\n') {
			start--;
		}
		while (end < text.length() && text.charAt(end) != '\n') {
			end++;
		}
		// Only an empty paragraph, or empty text, leaves start equal to end.
		if (start == end) {
			CommonTools.showShortToast(this, "请先输入文字");
			return;
		}
		// Earlier spans of the same class in this range are removed, so a new alignment or quote
		// replaces the old one instead of stacking on it.
		for (Object old : text.getSpans(start, end, span.getClass())) {
			text.removeSpan(old);
		}
		text.setSpan(span, start, end, Spannable.SPAN_PARAGRAPH);
		updatePreview();
	}

	private void askAddress(String title, String hint, final boolean image) {
		final EditText etAddress = new EditText(this);
		etAddress.setHint(hint);
		etAddress.setSingleLine(true);
		new AlertDialog.Builder(this).setTitle(title).setView(etAddress)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String address = etAddress.getText().toString().trim();
						if (EmptyUtils.isEmptyString(address)) {
							CommonTools.showShortToast(NewsPublishActivity.this, "地址不能为空");
						} else if (image) {
							insertImage(address);
						} else {
							insertLink(address);
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	private void insertImage(String src) {
		Editable text = editor.getText();
		int at = Math.max(0, editor.getSelectionEnd());
		Drawable d = new ColorDrawable(Color.LTGRAY);
		// The placeholder is half the editor's width at a 3:2 ratio; a width of 600 gives 300 ×
		// 200. Math.max keeps it at least 1 wide when the editor has no width yet.
		int w = Math.max(1, editor.getWidth() / 2);
		d.setBounds(0, 0, w, w * 2 / 3);
		// The object replacement character carries the ImageSpan; its source string is what
		// Html.toHtml writes as the image's src.
		text.insert(at, "\uFFFC");
		text.setSpan(new ImageSpan(d, src), at, at + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		updatePreview();
	}

	private void insertLink(String href) {
		int start = Math.min(editor.getSelectionStart(), editor.getSelectionEnd());
		int end = Math.max(editor.getSelectionStart(), editor.getSelectionEnd());
		Editable text = editor.getText();
		// With no selection at all, the link goes at the end of the text.
		if (start < 0) {
			start = end = text.length();
		}
		if (start == end) {
			// no text chosen: the address itself becomes the link's text
			text.insert(start, href);
			end = start + href.length();
		}
		text.setSpan(new URLSpan(href), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		updatePreview();
	}

	/**
	 * Shared by the preview and publish, so the previewed HTML is what gets sent.
	 */
	private String getHtml() {
		return Html.toHtml(editor.getText());
	}

	private void updatePreview() {
		preview.setText(getHtml());
	}

	private void publish() {
		final String title = etTitle.getText().toString().trim();
		final String subtitle = etSubTitle.getText().toString().trim();
		if (EmptyUtils.isEmptyString(title)) {
			CommonTools.showShortToast(this, "请输入标题");
			return;
		}
		if (EmptyUtils.isEmptyString(editor.getText().toString().trim())) {
			CommonTools.showShortToast(this, "请输入内容");
			return;
		}
		// Missing classes trigger a new fetch; the user has to tap publish again once it arrives.
		if (classes.isEmpty()) {
			CommonTools.showShortToast(this, "没有新闻分类,请稍后再试");
			requestClasses();
			return;
		}
		// The HTML is taken now, before any class dialog, so edits made while the dialog is open
		// are not published.
		final String content = getHtml();
		if (classes.size() == 1) {
			new PublishTask().execute(classes.get(0).getInfoclassid(), title, subtitle, content);
			return;
		}
		String[] names = new String[classes.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = classes.get(i).getInfoclassname();
		}
		new AlertDialog.Builder(this).setTitle("选择新闻分类").setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes names, which were built in the same order as classes.
				new PublishTask().execute(classes.get(which).getInfoclassid(), title, subtitle, content);
			}
		}).show();
	}

	/**
	 * POST memberid, infoclassid, title, subtitle, content; the reply is a result array.
	 */
	private class PublishTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			loadingDialog = CommonTools.createLoadingDialog(NewsPublishActivity.this);
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// With no signed-in user, memberid is sent empty.
			String memberid = "";
			if (BaseApplication.getInstance().getCurrentUser() != null) {
				memberid = String.valueOf(BaseApplication.getInstance().getCurrentUser().getId());
			}
			pairs.add(new BasicNameValuePair("memberid", memberid));
			pairs.add(new BasicNameValuePair("infoclassid", params[0]));
			pairs.add(new BasicNameValuePair("title", params[1]));
			pairs.add(new BasicNameValuePair("subtitle", params[2]));
			pairs.add(new BasicNameValuePair("content", params[3]));
			try {
				HttpEntity entity = HttpUtils.getEntity(Constants.URL + "mobile/newsPublish.do", pairs, HttpUtils.METHOD_POST);
				// The reply must be a JSON array and only its first object is read: result "true"
				// means success, otherwise its msg, or a default, is returned as the text to show.
				JSONObject jObj = new JSONArray(EntityUtils.toString(entity, "UTF-8")).getJSONObject(0);
				return jObj.getString("result").equals("true") ? "ok" : jObj.optString("msg", "发布失败");
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure here, a missing entity or bad JSON included, is reported with the
				// same timeout text.
				return "连接超时";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			loadingDialog.dismiss();
			// "ok" is the success marker that doInBackground returns; any other string is an error
			// text for the toast.
			if ("ok".equals(result)) {
				CommonTools.showShortToast(NewsPublishActivity.this, "发布成功");
				finish();
			} else {
				CommonTools.showShortToast(NewsPublishActivity.this, result);
			}
		}
	}
}
