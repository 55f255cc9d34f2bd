/*
 * Renders a questionnaire as one scrolling list and keeps its answers in memory until they are
 * posted. getCount and getItemViewType map each position to a row kind: position 0 is the
 * description, the last position is the contact-and-submit row, and each position between is
 * question position - 1, routed by its type to a single-choice, multiple-choice or free-text
 * builder. Each builder reads the stored answer for its question index to restore a recycled row,
 * then installs listeners that write changes back into the maps. submit reads those maps through
 * answerOf, requires every choice question and both contact fields, and sends everything in one
 * Volley request.
 */
package com.quamenix.saleapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quamenix.saleapp.BaseApplication;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.config.Constants;
import com.quamenix.saleapp.entity.Quespaper;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.utils.EmptyUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers the questionnaire chosen in QuestionnaireMainActivity (BaseApplication.getPaper()).
 * Rows: the paper's description (questionnaire_list_first), one row per question
 * (questionnaire_list_single, _multiple or _answer by the question type) and a last row with the
 * name, the phone and the submit button (questionnaire_list_last). The answers are kept here and
 * sent with POST mobile/submitQuestion.do.
 */
public class QuestionnaireQuestionAdapter extends BaseAdapter {
	/**
	 * Row kinds from getItemViewType; they must stay within 0..4 because getViewTypeCount reports
	 * 5 and the list picks recycled rows by them.
	 */
	private static final int TYPE_FIRST = 0;
	private static final int TYPE_SINGLE = 1;
	private static final int TYPE_MULTIPLE = 2;
	private static final int TYPE_ANSWER = 3;
	private static final int TYPE_LAST = 4;

	private Context mContext;
	private LayoutInflater inflater;
	private Quespaper paper;
	private List<Quespaper.Question> questions;
	private RequestQueue requestQueue;

	// Answers by question index: the chosen option id, the checked option ids, the written text.
	private Map<Integer, Integer> singleAnswers = new HashMap<Integer, Integer>();
	/**
	 * Sets are created by getMultipleView and then reused, so its check-box listeners change the
	 * same set that answerOf later reads.
	 */
	private Map<Integer, Set<Integer>> multipleAnswers = new HashMap<Integer, Set<Integer>>();
	private Map<Integer, String> writtenAnswers = new HashMap<Integer, String>();
	/**
	 * Empty until typed in the last row; trimmed only when checked and sent.
	 */
	private String customname = "";
	private String phone = "";

	public QuestionnaireQuestionAdapter(Context context) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		this.paper = BaseApplication.getInstance().getPaper();
		// A null paper or null question list gives an empty question list, so the list still shows
		// the description and submit rows.
		if (paper != null && paper.getQuestions() != null) {
			questions = paper.getQuestions();
		} else {
			questions = new ArrayList<Quespaper.Question>();
		}
	}

	@Override
	public int getCount() {
		// The description row, the questions and the last row.
		return questions.size() + 2;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 yields the paper, which may be null, and the last position yields null; with
		// 3 questions, positions 1..3 map to questions 0..2.
		if (position == 0) {
			return paper;
		} else if (position == getCount() - 1) {
			return null;
		}
		return questions.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return TYPE_FIRST;
		} else if (position == getCount() - 1) {
			return TYPE_LAST;
		}
		// Any other question type, including unknown values, becomes a free-text row.
		switch (questions.get(position - 1).getType()) {
		case Quespaper.Question.TYPE_SINGLE:
			return TYPE_SINGLE;
		case Quespaper.Question.TYPE_MULTIPLE:
			return TYPE_MULTIPLE;
		default:
			return TYPE_ANSWER;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Builders get position - 1 so every map shares the 0-based index used by questions and
		// answerOf.
		switch (getItemViewType(position)) {
		case TYPE_FIRST:
			return getFirstView(convertView, parent);
		case TYPE_SINGLE:
			return getSingleView(position - 1, convertView, parent);
		case TYPE_MULTIPLE:
			return getMultipleView(position - 1, convertView, parent);
		case TYPE_ANSWER:
			return getAnswerView(position - 1, convertView, parent);
		default:
			return getLastView(convertView, parent);
		}
	}

	private View getFirstView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.questionnaire_list_first, parent, false);
		}
		TextView tvDescription = (TextView) convertView.findViewById(R.id.test_paper_description);
		tvDescription.setText(paper == null ? "" : paper.getDescription());
		return convertView;
	}

	private View getSingleView(final int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.questionnaire_list_single, parent, false);
		}
		TextView tvTitle = (TextView) convertView.findViewById(R.id.test_single_timu);
		RadioGroup group = (RadioGroup) convertView.findViewById(R.id.test_single_radiogroup);
		final Quespaper.Question question = questions.get(index);
		tvTitle.setText(title(index, question));
		// The row may be a recycled one: its buttons are built again for this question.
		group.setOnCheckedChangeListener(null);
		// the group keeps the checked id of the removed buttons, which would block check() below
		group.clearCheck();
		group.removeAllViews();
		final List<Quespaper.Option> options = options(question);
		// Because the listener was detached above, clearCheck and the check() in this loop do not
		// reach singleAnswers, so rebuilding a row neither erases nor rewrites its stored choice.
		Integer chosen = singleAnswers.get(index);
		for (int i = 0; i < options.size(); i++) {
			RadioButton rb = new RadioButton(mContext);
			// Ids inside the group are the option's place plus one.
			rb.setId(i + 1);
			rb.setText(options.get(i).getContent());
			group.addView(rb);
			if (chosen != null && chosen == options.get(i).getId()) {
				// A stored option id is mapped back to its button by place: if it matches the
				// third option, button id 3 is checked.
				group.check(i + 1);
			}
		}
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is -1 when the group is cleared; the range check ignores it, so a
				// stored choice can be replaced but not removed.
				if (checkedId > 0 && checkedId <= options.size()) {
					// Stores the option's own id, not the button id: button 2 stores
					// options.get(1).getId().
					singleAnswers.put(index, options.get(checkedId - 1).getId());
				}
			}
		});
		return convertView;
	}

	private View getMultipleView(final int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.questionnaire_list_multiple, parent, false);
		}
		TextView tvTitle = (TextView) convertView.findViewById(R.id.test_multiple_timu);
		LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.test_multiple_layout);
		final Quespaper.Question question = questions.get(index);
		tvTitle.setText(title(index, question));
		layout.removeAllViews();
		Set<Integer> checked = multipleAnswers.get(index);
		// Storing an empty set here means a shown multiple-choice question always has an entry,
		// which answerOf still treats as unanswered while empty.
		if (checked == null) {
			checked = new HashSet<Integer>();
			multipleAnswers.put(index, checked);
		}
		final Set<Integer> answer = checked;
		for (final Quespaper.Option option : options(question)) {
			CheckBox cb = new CheckBox(mContext);
			cb.setText(option.getContent());
			// Set before the listener is attached, so restoring the state fires no callback.
			cb.setChecked(answer.contains(option.getId()));
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// Ticking and then unticking a box leaves the shared set as it was.
						answer.add(option.getId());
					} else {
						answer.remove(option.getId());
					}
				}
			});
			layout.addView(cb);
		}
		return convertView;
	}

	private View getAnswerView(final int index, View convertView, ViewGroup parent) {
		final AnswerHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.questionnaire_list_answer, parent, false);
			holder = new AnswerHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.test_answer_timu);
			holder.etAnswer = (EditText) convertView.findViewById(R.id.test_answer_edit);
			convertView.setTag(holder);
		} else {
			holder = (AnswerHolder) convertView.getTag();
		}
		holder.tvTitle.setText(title(index, questions.get(index)));
		// The watcher of the question this row showed before must not see the new text.
		if (holder.watcher != null) {
			holder.etAnswer.removeTextChangedListener(holder.watcher);
		}
		String text = writtenAnswers.get(index);
		// The stored text is loaded while no watcher is attached, so it is not written back into
		// writtenAnswers.
		holder.etAnswer.setText(text == null ? "" : text);
		// The new watcher captures this call's index, so edits go to the question the row now
		// shows.
		holder.watcher = new SimpleWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				writtenAnswers.put(index, s.toString());
			}
		};
		holder.etAnswer.addTextChangedListener(holder.watcher);
		return convertView;
	}

	private View getLastView(View convertView, ViewGroup parent) {
		// The fields are filled from customname and phone and given watchers only when the row is
		// inflated; a recycled last row keeps its own text and listeners.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.questionnaire_list_last, parent, false);
			EditText etName = (EditText) convertView.findViewById(R.id.test_customname);
			EditText etPhone = (EditText) convertView.findViewById(R.id.test_phone);
			etName.setText(customname);
			etPhone.setText(phone);
			etName.addTextChangedListener(new SimpleWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					customname = s.toString();
				}
			});
			etPhone.addTextChangedListener(new SimpleWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					phone = s.toString();
				}
			});
			final Button btnCommit = (Button) convertView.findViewById(R.id.test_comit_btn);
			btnCommit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the button so submit can disable it while the request is in flight.
					submit(btnCommit);
				}
			});
		}
		return convertView;
	}

	private String title(int index, Quespaper.Question question) {
		// Numbers from 1 with the "、" separator: index 0 with title "Age" gives "1、Age".
		return (index + 1) + "、" + question.getTitle();
	}

	private List<Quespaper.Option> options(Quespaper.Question question) {
		// A null option list becomes empty so callers can iterate it; such a choice question then
		// always yields null from answerOf.
		return question.getOptions() != null ? question.getOptions() : new ArrayList<Quespaper.Option>();
	}

	/**
	 * The answer of a question as it is sent: the written text, or the chosen option ids joined
	 * by ",". Null when a choice question has no answer yet.
	 */
	private String answerOf(int index) {
		Quespaper.Question question = questions.get(index);
		switch (question.getType()) {
		case Quespaper.Question.TYPE_SINGLE:
			Integer chosen = singleAnswers.get(index);
			return chosen == null ? null : String.valueOf(chosen);
		case Quespaper.Question.TYPE_MULTIPLE:
			Set<Integer> checked = multipleAnswers.get(index);
			if (checked == null || checked.isEmpty()) {
				return null;
			}
			// In the order of the options.
			StringBuilder sb = new StringBuilder();
			// Options with ids 7, 3, 9 and checked {9, 7} give "7,9", whatever order the boxes
			// were ticked in.
			for (Quespaper.Option option : options(question)) {
				if (checked.contains(option.getId())) {
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append(option.getId());
				}
			}
			return sb.toString();
		default:
			// A written answer may stay empty.
			String text = writtenAnswers.get(index);
			// Whitespace-only input is sent as "".
			return text == null ? "" : text.trim();
		}
	}

	private void submit(final Button btnCommit) {
		// Built before the contact checks; the first unanswered question, numbered from 1 in the
		// toast, stops the submission before name and phone are looked at.
		final JSONArray answers = new JSONArray();
		try {
			for (int i = 0; i < questions.size(); i++) {
				String answer = answerOf(i);
				if (answer == null) {
					CommonTools.showShortToast(mContext, "请回答第" + (i + 1) + "题");
					return;
				}
				JSONObject obj = new JSONObject();
				obj.put("questionid", questions.get(i).getId());
				obj.put("answer", answer);
				answers.put(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		if (customname.trim().length() == 0) {
			CommonTools.showShortToast(mContext, "请输入姓名");
			return;
		}
		if (phone.trim().length() == 0) {
			CommonTools.showShortToast(mContext, "请输入联系电话");
			return;
		}
		final String memberid = String.valueOf(BaseApplication.getInstance().getCurrentUser().getId());
		// Both the response and the error listener enable the button again, so it stays off only
		// while one request is pending.
		btnCommit.setEnabled(false);
		StringRequest request = new StringRequest(Request.Method.POST, Constants.URL + "mobile/submitQuestion.do",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						btnCommit.setEnabled(true);
						try {
							JSONObject result = new JSONObject(json);
							// A missing or false success counts as failure; optString gives "" for
							// an absent msg, which falls back to the default text.
							if (result.optBoolean("success")) {
								CommonTools.showShortToast(mContext, "提交成功");
								// The screen is closed only when the adapter was built with an
								// Activity context.
								if (mContext instanceof Activity) {
									((Activity) mContext).finish();
								}
							} else {
								String msg = result.optString("msg");
								CommonTools.showShortToast(mContext, EmptyUtils.isEmptyString(msg) ? "提交失败" : msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							CommonTools.showShortToast(mContext, "提交失败");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						btnCommit.setEnabled(true);
						CommonTools.showShortToast(mContext, "网络连接失败");
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// Volley calls getParams when it builds the POST body, so name and phone are read
				// at that moment, while answers was fixed before queuing.
				Map<String, String> params = new HashMap<String, String>();
				params.put("memberid", memberid);
				params.put("paperid", String.valueOf(paper.getId()));
				params.put("customname", customname.trim());
				params.put("phone", phone.trim());
				// A JSON array of {questionid, answer} objects, one per question in list order.
				params.put("answers", answers.toString());
				return params;
			}
		};
		// Created on the first submission and reused for later ones.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(mContext);
		}
		requestQueue.add(request);
	}

	private class AnswerHolder {
		TextView tvTitle;
		EditText etAnswer;
		TextWatcher watcher;
	}

	private abstract static class SimpleWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
}
