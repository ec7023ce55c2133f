/*
 * Base of the SDK's screens. It also supplies helpers for toasts, view lookup, the keyboard, going
 * back and the default preferences.
 */
package com.uservoice.uservoicesdk.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.uservoice.uservoicesdk.util.CommonUtils;

/**
 * Base of the SDK's screens: inflates the layout, then runs init, setupView, setupAdapter and setupEvent in turn.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set in onCreateView; findViewById fails before that.
     */
    private View mRootView;

    protected abstract void init();

    protected abstract void setupView(View view);

    protected abstract void setupAdapter();

    protected abstract void setupEvent();

    protected abstract int setupLayout();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        mRootView = inflater.inflate(setupLayout(), container, false);
        // State is restored before init, so init and the setup steps see the restored values.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
        init();
        setupView(mRootView);
        setupAdapter();
        setupEvent();
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // reset runs first, before the base class's own teardown.
        reset();
        super.onDestroyView();
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    protected void reset() {
    }

    /**
     * @return true when the fragment handled the back key
     */
    public boolean onBackPressed() {
        return false;
    }

    protected SharedPreferences getSharedPreferences() {
        // Needs an attached activity. These are the app-wide default preferences, shared by every
        // screen.
        return PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    protected View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    protected void showToast(int resId) {
        CommonUtils.showShortToast(getActivity(), resId);
    }

    protected void showToast(String text) {
        CommonUtils.showShortToast(getActivity(), text);
    }

    /** Goes back a screen; the first screen closes its host. */
    protected void popBackStack() {
        // With no fragment manager (detached) or an empty back stack, the host activity is closed
        // instead; finish itself skips a missing activity.
        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    protected void hideKeyboard() {
        // There is nothing to hide when the fragment is detached or no view has focus. The input
        // method needs the focused view's window token.
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    protected void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
