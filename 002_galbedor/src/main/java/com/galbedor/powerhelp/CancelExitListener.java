/*
 * Click listener that calls DialogHelper.dismiss() and then finishes the MainActivity it was built
 * with, in that order.
 */
package com.galbedor.powerhelp;

import android.view.View;

import com.galbedor.powerhelp.view.DialogHelper;

class CancelExitListener implements View.OnClickListener {

    final MainActivity activity;

    CancelExitListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DialogHelper.dismiss();
        activity.finish();
    }

}
