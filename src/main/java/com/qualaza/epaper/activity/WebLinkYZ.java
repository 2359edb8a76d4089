/*
 * Hosts a YouzanFragment in a full-screen, immersive container with swipe-back disabled, handing
 * it the launching intent's extras unchanged as arguments. Back presses reach the fragment first
 * and close the activity only when the fragment does not keep the view.
 */
package com.qualaza.epaper.activity;

import android.os.Bundle;

import com.qualaza.epaper.R;
import com.qualaza.epaper.fragment.YouzanFragment;

public class WebLinkYZ extends BaseLinkActivity {
	public static final String URL = "url";
	private YouzanFragment youzanFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_link_yz);
		swipeBackLayout.setCanDragBack(false);
		setImmersive(true);
		youzanFragment = new YouzanFragment ();
		youzanFragment.setArguments(getIntent().getExtras());
		// commitAllowingStateLoss lets the replace go through even if the state has already been
		// saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, youzanFragment).commitAllowingStateLoss();
	}

	@Override
	public void onBackPressed() {
		// the fragment gets the first chance to handle the back key
		if (youzanFragment == null ||!youzanFragment.shouldRetainView()) {
			super.onBackPressed();
		}

	}


}
