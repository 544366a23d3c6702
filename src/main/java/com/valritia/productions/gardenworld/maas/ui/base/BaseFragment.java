/*
 * Base tab page whose subclasses pass a layout id. onCreateView sets the application, the screen
 * size and the loading dialog, inflates the layout into view and calls initFragment. loadFragment
 * runs later, once the host activity has been created. findViewById searches only the inflated
 * view, so it works only after onCreateView has run.
 */
package com.valritia.productions.gardenworld.maas.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maaslib.R;

/**
 * 页签基类：构造时给出布局，创建视图时调用 initFragment，视图建好后调用 loadFragment
 */
public abstract class BaseFragment extends Fragment {

    private final int layoutId;
    protected View view;
    protected BaseApplication baseApplication;
    protected FlippingLoadingDialog mLoadingDialog;
    protected int mScreenWidth;
    protected int mScreenHeight;

    public BaseFragment(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseApplication = BaseApplication.getInstance();
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;
        mLoadingDialog = new FlippingLoadingDialog(getActivity(), getString(R.string.dataprocessing) + ".\t.\t.");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(layoutId, container, false);
        initFragment();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so the views set up in initFragment already exist when
        // loadFragment uses them.
        loadFragment();
    }

    protected void initFragment() {
    }

    protected abstract void loadFragment();

    protected void startActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    protected View findViewById(int id) {
        return view.findViewById(id);
    }

    protected void showLoadingDialog() {
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    protected void showLoadingDialog(String text) {
        // As in the activity base class, the old dialog is dismissed before a new one with
        // different text replaces it.
        dismissLoadingDialog();
        mLoadingDialog = new FlippingLoadingDialog(getActivity(), text);
        mLoadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}
