/*
 * Gives the sign-in fragments long toasts by resource id or by text, and a way to tell their host
 * that loading has started.
 */
package com.wellaren.auth.fragment;

import android.app.Fragment;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthOnLoadingListener;

/** The base of the sign-in screens: toasts, and the loading state told to the host. */
public abstract class AuthFragmentBase extends Fragment {
	/**
	 * Nothing here assigns this field. A subclass has to set it before calling startLoading, which
	 * calls it without a null check.
	 */
	protected AuthOnLoadingListener onLoadingListener;

	protected void showToast(int id) {
		showToast(getString(id));
	}

	protected void showToast(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}

	protected void startLoading() {
		onLoadingListener.onLoadingStart();
	}
}
