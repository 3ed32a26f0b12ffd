/*
 * Static helpers show dialogs and a click animation. The latest material dialog and progress
 * dialog are kept in two shared static fields. Each alert method replaces mMaterialDialog before
 * showing it, and the default button listeners dismiss whatever that field holds at click time.
 * showProgressDialog dismisses the previous progress dialog before creating a new one, so only one
 * stays visible.
 */
package com.lorvilio.dguard_android.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lorvilio.dguard_android.R;

import me.drakeet.materialdialog.MaterialDialog;

public class MiscUtil {

    public static ProgressDialog progressDialog;
    public static MaterialDialog mMaterialDialog;

    /**
     * Loads the image_click animation resource and plays it on the given view. Both view and
     * context must be non-null.
     */
    public static void makeAnimationImageView(View view, Context context) {
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.image_click);
        view.startAnimation(myFadeInAnimation);
    }

    /**
     * A null activity shows nothing. The title comes from the lbl_error string resource.
     */
    public static void alertDialogMaterialErro(String msg, Activity activity) {
        if (activity != null) {
            mMaterialDialog = new MaterialDialog(activity)
                    .setTitle(activity.getString(R.string.lbl_error))
                    .setMessage(msg)
                    .setPositiveButton("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMaterialDialog.dismiss();
                        }
                    });
            mMaterialDialog.show();
        }
    }

    /**
     * Unlike the error variant, this has no null check on the activity. The caller's listener
     * alone decides what OK does, since this method adds no dismiss of its own.
     */
    public static void alertDialogMaterialOk(String title, String msg, Activity activity, View.OnClickListener listener) {
        mMaterialDialog = new MaterialDialog(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("OK", listener);
        mMaterialDialog.show();
    }

    /**
     * Delegates with a listener that only dismisses the dialog stored in mMaterialDialog.
     */
    public static void alertDialogMaterialOk(String title, String msg, Activity activity) {
        alertDialogMaterialOk(title, msg, activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
            }
        });
    }

    /**
     * OK finishes the passed activity, which is why it is final for the inner class. Cancel only
     * dismisses the dialog.
     */
    public static void alertDialogMaterialCancel(String title, String msg, final Activity activity) {
        mMaterialDialog = new MaterialDialog(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                })
                .setNegativeButton(activity.getString(R.string.lbl_action_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                    }
                });
        mMaterialDialog.show();
    }

    public static void showProgressDialog(CharSequence mensagem, Context contexto) {
        // Dismissing first keeps an earlier dialog from staying on screen once the field is
        // overwritten.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(contexto);
        progressDialog.setIndeterminate(true);
        // The user can cancel it, for example with the back key.
        progressDialog.setCancelable(true);
        progressDialog.setMessage(mensagem);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        // The field is not cleared, so a second call dismisses the same dialog again.
        if (progressDialog != null) progressDialog.dismiss();
    }
}
