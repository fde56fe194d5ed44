/*
 * Forwards each network response delivered through RequestCallback to the owning BaseActivity's
 * volleyResult, which subclasses override to handle results.
 */
package com.galbedor.powerhelp.base;

import com.galbedor.powerhelp.model.ResponseWrapper;
import com.galbedor.powerhelp.net.RequestCallback;

class VolleyResultListener implements RequestCallback {
        final BaseActivity activity;
        VolleyResultListener(BaseActivity a){
            activity = a;
        }
        @Override
        public void onVolleyResult(ResponseWrapper rw) {
            activity.volleyResult(rw);
        }
    }
