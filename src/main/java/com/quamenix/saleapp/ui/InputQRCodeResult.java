/*
 * Lets the user type a code by hand and hands it back to the activity that started this one for a
 * result. Confirm trims the text; when it is not empty, it returns the text as the "qrcode" extra
 * with RESULT_OK and closes, while an empty entry shows a toast and keeps the screen open.
 */
package com.quamenix.saleapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quamenix.saleapp.R;
import com.quamenix.saleapp.utils.CommonTools;
import com.quamenix.saleapp.utils.EmptyUtils;

public class InputQRCodeResult extends Activity{
	
	private EditText qrcode_input;
	private final int GET_CODE = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_inputqrcode);
		
		qrcode_input = (EditText) this.findViewById(R.id.qrcode_input);
		Button confirm_button = (Button) this.findViewById(R.id.confirm_button);
		Button cancel_button = (Button) this.findViewById(R.id.cancel_button);
		
		confirm_button.setOnClickListener(confirmClick);
		cancel_button.setOnClickListener(cancelClick);
	}
	
	private View.OnClickListener confirmClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			
			// Trimming first means that input made only of spaces counts as empty.
			String qrcode = qrcode_input.getText().toString().trim();
			
			if (!EmptyUtils.isEmptyString(qrcode)) {
				InputQRCodeResult.this.setResult(RESULT_OK, 
						new Intent(InputQRCodeResult.this, ExchangeActivity.class)
				        .putExtra("qrcode", qrcode));
				InputQRCodeResult.this.finish();
			} else {
				CommonTools.showShortToast(v.getContext(), "验证码不能为空");
			}
		}
	};
	
	private View.OnClickListener cancelClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Finishing without calling setResult leaves the result code at RESULT_CANCELED, so
			// the caller receives no code.
			InputQRCodeResult.this.finish();
		}
	};

}
