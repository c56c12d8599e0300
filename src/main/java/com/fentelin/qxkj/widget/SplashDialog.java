package com.fentelin.qxkj.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.fentelin.qxkj.R;

/**
 * First-run guide, shown full screen. Its enter button (splash_in) closes the guide and hands the click on to
 * the host activity when it listens for clicks (WelcomeActivity then goes on with the login check).
 */
public class SplashDialog extends DialogFragment implements View.OnClickListener {

    public static SplashDialog newInstance() {
        return new SplashDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.common_dialog);
        dialog.setContentView(R.layout.dialog_splash);
        dialog.findViewById(R.id.splash_in).setOnClickListener(this);
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity host = getActivity();
        dismissAllowingStateLoss();
        if (host instanceof View.OnClickListener) {
            ((View.OnClickListener) host).onClick(v);
        }
    }
}
