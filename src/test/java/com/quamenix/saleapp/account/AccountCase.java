package com.quamenix.saleapp.account;

import com.quamenix.saleapp.AppTestCase;

/** The account tests' base. */
public abstract class AccountCase extends AppTestCase {

	protected String toast() {
		return lastToast();
	}
}
