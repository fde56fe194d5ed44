/*
 * RequestCallback that hands every ResponseWrapper it receives unchanged to the held
 * MainActivity's handleResponse, so the activity does all handling.
 */
package com.galbedor.powerhelp;

import com.galbedor.powerhelp.model.ResponseWrapper;
import com.galbedor.powerhelp.net.RequestCallback;

class MainResultCallback implements RequestCallback {

    final MainActivity activity;

    MainResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVolleyResult(ResponseWrapper rw) {
        activity.handleResponse(rw);
    }

}
