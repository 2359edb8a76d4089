/*
 * Base fragment that hosts a YouzanBrowser. Subclasses place it by giving a layout and the
 * browser's view id. Pause and resume are forwarded to the browser, and onDestroy destroys and
 * releases the last one. viewCreated follows the view's lifetime, so getBrowser returns null
 * between onDestroyView and the next onCreateView.
 */
package com.qualaza.epaper.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.youzan.androidsdk.basic.YouzanBrowser;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;

public abstract class WebViewFragment extends Fragment {

	private YouzanBrowser browser;
	private boolean viewCreated;

	protected abstract @LayoutRes int getLayoutResId();
	
	protected abstract @IdRes int getBrowserViewId();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// A browser left from an earlier view is destroyed before the new layout replaces it.
		if (browser != null) {
			browser.destroy();
		}
		View layout = inflater.inflate(getLayoutResId(), container, false);
		browser = (YouzanBrowser) layout.findViewById(getBrowserViewId());
		viewCreated = true;
		return layout;
	}

	@Override
	public void onPause() {
		super.onPause();
		browser.onPause();
	}

	@Override
	public void onResume() {
		browser.onResume();
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		viewCreated = false;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (browser != null) {
			browser.destroy();
			browser = null;
		}

		super.onDestroy();
	}

	public boolean shouldRetainView() {
		return false;
	}

	public YouzanBrowser getBrowser() {
		if (viewCreated) {
			return browser;
		} else {
			return null;
		}
	}
}
