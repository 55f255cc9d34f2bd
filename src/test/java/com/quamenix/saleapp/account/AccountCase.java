package com.quamenix.saleapp.account;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quamenix.saleapp.AppTestCase;
import com.quamenix.saleapp.R;

import org.robolectric.shadows.ShadowToast;

/** The account tests' base: reads both the plain and the custom-view toast of CommonTools. */
public abstract class AccountCase extends AppTestCase {

	protected String toast() {
		Toast toast = ShadowToast.getLatestToast();
		View view = toast == null ? null : toast.getView();
		if (view != null && view.findViewById(R.id.toast_message) != null) {
			return ((TextView) view.findViewById(R.id.toast_message)).getText().toString();
		}
		return lastToast();
	}
}
