/*
 * Click listener that only finishes the MainActivity it holds, without calling any dialog helper
 * first.
 */
package com.galbedor.powerhelp;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

    final MainActivity activity;

    FinishClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
