/*
 * Base fragment that keeps the attached Context and Activity and owns a single loading dialog for
 * subclasses. onHeartBeat is an empty hook that subclasses override to refresh their lists.
 */
package com.dalridor.xmalarm.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.view.LoadingView;

public class BaseFragment extends Fragment {

    protected Context context;
    /**
     * Set in onAttach(Activity). showLoadingDialog needs it both to build the dialog and for its
     * isFinishing checks.
     */
    protected Activity act;

    private Dialog loadingDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.act = activity;
    }

    public void onHeartBeat() {

    }

    protected void showLoadingDialog(boolean isShow) {
        showLoadingDialog(isShow, true, null);
    }

    /**
     * The dialog is built once, on the first call, so the loadText of that first call stays. Later
     * calls only change whether it can be cancelled and show or dismiss it. Both steps are skipped
     * while the activity is finishing.
     */
    protected void showLoadingDialog(boolean isShow, boolean isCancel, String loadText) {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(act, R.style.dialog);
            LoadingView loadingView = new LoadingView(act);
            loadingView.setLoadText(loadText);
            loadingDialog.setContentView(loadingView);
        }
        loadingDialog.setCancelable(isCancel);
        if (isShow) {
            if (!act.isFinishing()) {
                loadingDialog.show();
            }
        } else {
            if (!act.isFinishing()) {
                loadingDialog.dismiss();
            }
        }
    }
}
