package com.fentelin.qxkj.util;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/**
 * Shows dialog fragments on an activity.
 */
public class UIHelper {

    public static void showDialog(FragmentActivity activity, DialogFragment dialog, String tag) {
        dialog.show(activity.getSupportFragmentManager(), tag);
    }

    /**
     * For a dialog shown from a callback that may come after the activity saved its state.
     */
    public static void showDialogAllowingStateLoss(FragmentActivity activity, DialogFragment dialog, String tag) {
        activity.getSupportFragmentManager().beginTransaction().add(dialog, tag).commitAllowingStateLoss();
    }
}
