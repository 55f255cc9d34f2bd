/*
 * Drives the questionnaire flow end to end under Robolectric. openFirstPaper logs in, goes from
 * the personal centre to the list of papers and opens the first paper. Each test then works the
 * paper's ListView adapter directly, building rows with getView to answer questions and fill the
 * contact fields before pressing submit. The back button's confirmation dialog is checked with
 * both of its buttons. Afterwards the paper list is opened again and counted, so each test checks
 * the backend's record through the app rather than through the activity it just used.
 */
package com.quamenix.saleapp.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quamenix.saleapp.AppTestCase;
import com.quamenix.saleapp.R;
import com.quamenix.saleapp.ui.PersonalActivity;
import com.quamenix.saleapp.ui.QuestionnaireContextAcvitity;
import com.quamenix.saleapp.ui.QuestionnaireMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** Q1: the questionnaires from the personal centre; one answered and submitted; the back button's dialog. */
public class QuestionnaireTest extends AppTestCase {

	@Test
	public void answerAndSubmit() {
		QuestionnaireContextAcvitity paper = openFirstPaper();
		assertEquals("顾客满意度调查", text(paper, R.id.test_question_title));
		// back asks first; 取消 stays on the paper
		click(paper, R.id.test_question_back);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("放弃此次编辑 ?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Running the main looper's queued work lets the dialog dismissal and anything it posts
		// finish before isFinishing is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(paper.isFinishing());

		ListView lv = (ListView) paper.findViewById(R.id.test_question_listview);
		ListAdapter adapter = lv.getAdapter();
		// Five adapter rows. Rows 1 to 3 hold the single-choice, multiple-choice and text
		// questions, and row 4 holds the name and phone fields with the submit button; row 0 is
		// not touched by this test.
		assertEquals(5, adapter.getCount());
		View singleRow = adapter.getView(1, null, lv);
		RadioGroup single = (RadioGroup) singleRow.findViewById(R.id.test_single_radiogroup);
		single.getChildAt(1).performClick();
		// the row scrolled away and back (the list hands the same view in again) still shows the choice
		adapter.getView(1, singleRow, lv);
		assertTrue(((RadioButton) single.getChildAt(1)).isChecked());
		LinearLayout multiple = (LinearLayout) adapter.getView(2, null, lv).findViewById(R.id.test_multiple_layout);
		multiple.getChildAt(0).performClick();
		// Children 0 and 2 are ticked, leaving 1 unticked, so the answer is a proper subset of the
		// options.
		multiple.getChildAt(2).performClick();
		((EditText) adapter.getView(3, null, lv).findViewById(R.id.test_answer_edit)).setText("希望延长营业时间");
		View last = adapter.getView(4, null, lv);
		((EditText) last.findViewById(R.id.test_customname)).setText("李四");
		((EditText) last.findViewById(R.id.test_phone)).setText("13900000002");
		last.findViewById(R.id.test_comit_btn).performClick();
		// Submission goes over the network, so waitUntil polls until the activity finishes, and
		// only then is the toast read.
		waitUntil(paper::isFinishing);
		assertEquals("提交成功", lastToast());

		// the stand-in recorded it: the answered paper is no longer offered
		QuestionnaireMainActivity main = start(QuestionnaireMainActivity.class);
		ListView papers = (ListView) main.findViewById(R.id.test_listview);
		waitUntil(() -> papers.getAdapter() != null);
		// Only the other paper is still listed once this one is answered.
		assertEquals(1, papers.getAdapter().getCount());
		assertEquals("新品需求调查", title(papers, 0));
	}

	@Test
	public void unansweredOrNamelessIsNotSent() {
		QuestionnaireContextAcvitity paper = openFirstPaper();
		ListView lv = (ListView) paper.findViewById(R.id.test_question_listview);
		ListAdapter adapter = lv.getAdapter();
		View last = adapter.getView(4, null, lv);
		((EditText) last.findViewById(R.id.test_customname)).setText("李四");
		((EditText) last.findViewById(R.id.test_phone)).setText("13900000002");
		((RadioGroup) adapter.getView(1, null, lv).findViewById(R.id.test_single_radiogroup)).getChildAt(0).performClick();
		// Question 1 is answered but the multiple-choice row is not, so validation stops there
		// before it looks at the contact fields.
		last.findViewById(R.id.test_comit_btn).performClick();
		assertEquals("请回答第2题", lastToast());
		((LinearLayout) adapter.getView(2, null, lv).findViewById(R.id.test_multiple_layout)).getChildAt(1).performClick();
		((EditText) last.findViewById(R.id.test_customname)).setText(" ");
		last.findViewById(R.id.test_comit_btn).performClick();
		assertEquals("请输入姓名", lastToast());
		// A refused submit leaves the button enabled so the member can correct the answers and try
		// again.
		assertTrue(last.findViewById(R.id.test_comit_btn).isEnabled());
		// 确定 on the back dialog leaves without sending
		click(paper, R.id.test_question_back);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button finishes the paper without sending any answers.
		assertTrue(paper.isFinishing());
		QuestionnaireMainActivity main = start(QuestionnaireMainActivity.class);
		ListView papers = (ListView) main.findViewById(R.id.test_listview);
		waitUntil(() -> papers.getAdapter() != null);
		// Both papers are still offered because nothing was submitted.
		assertEquals(2, papers.getAdapter().getCount());
	}

	private QuestionnaireContextAcvitity openFirstPaper() {
		login("buyer01", "123456");
		PersonalActivity personal = start(PersonalActivity.class);
		click(personal, R.id.ib_questionnaire);
		// next returns the activity that the click on the personal centre started.
		QuestionnaireMainActivity main = next(personal, QuestionnaireMainActivity.class);
		ListView papers = (ListView) main.findViewById(R.id.test_listview);
		// The adapter is set only after the paper list arrives from the server.
		waitUntil(() -> papers.getAdapter() != null);
		// the staff-only paper (type 2) is not listed
		assertEquals(2, papers.getAdapter().getCount());
		assertEquals("顾客满意度调查", title(papers, 0));
		// A null view is enough for performItemClick; position 0 opens the first listed paper.
		papers.performItemClick(null, 0, 0);
		return next(main, QuestionnaireContextAcvitity.class);
	}

	private static String title(ListView lv, int row) {
		// Builds a fresh row for the given position and reads its title, so it works whether or
		// not that row is on screen.
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(R.id.test_item_title)).getText().toString();
	}
}
