/*
 * Click listener that first calls DialogHelper.dismiss() and then calls finish() on the
 * MainActivity passed to its constructor.
 */
package com.galbedor.powerhelp;

import android.view.View;

import com.galbedor.powerhelp.view.DialogHelper;

class ConfirmExitListener implements View.OnClickListener {

    final MainActivity activity;

    ConfirmExitListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DialogHelper.dismiss();
        activity.finish();
    }

}
