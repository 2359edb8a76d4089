/*
 * Confirms a fund purchase: the subscribe button opens the PasswordDialog instance with a fixed
 * payment label, and the listener set in initViews shows a masked toast, then after 500 ms
 * dismisses the dialog, opens FundApplyAccount and closes this screen.
 */
package com.qualaza.epaper.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.qualaza.epaper.R;

import unnamed.PasswordDialog;

public class FundCastSurelyActivity extends BaseActivity implements View.OnClickListener {

	private Button payButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fund_castsuerly);
		initViews();
	}

	private void initViews() {
		setTopBar(R.string.top_bar_title_castsurely, false, -1, -1, -1, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);
		payButton = (Button) findViewById(R.id.btn_subscribe);
		payButton.setOnClickListener(this);
		// The listener is set on the instance returned for this activity during setup, before
		// startPayment can show the dialog.
		PasswordDialog.getInstance(this).setOnPasswordListener(new PasswordDialog.OnPasswordListener() {

			@Override
			public void onPasswordEntered(final Dialog dialog, String password) {

				// replaceAll with the pattern "." turns each character into an asterisk, so a
				// six-digit password shows as six stars.
				showToast("密码是==" + password.replaceAll(".", "*"));
				// The follow-up waits 500 ms before dismissing the dialog passed to the listener.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						showToast("支付成功");
						dialog.dismiss();
						Intent intent = new Intent(FundCastSurelyActivity.this, FundApplyAccount.class);
						startActivity(intent);
						FundCastSurelyActivity.this.finish();
					}
				}, 500);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_subscribe:
			startPayment();
			break;

		default:
			break;
		}
	}

	private void startPayment() {

		// false and the label are passed straight to the dialog's show method.
		PasswordDialog.getInstance(this).show(false, "支付100元");
	}
}
