/*
 * Handles message 1, which DelayedMessageTask posts, by starting the next screen and finishing
 * MainActivity; any other message code is ignored.
 */
package com.galbedor.powerhelp;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galbedor.powerhelp.activity.GuideActivity;
import com.galbedor.powerhelp.activity.HomeActivity;
import com.galbedor.powerhelp.activity.OrderActivity;
import com.galbedor.powerhelp.util.DataCache;
import com.galbedor.powerhelp.util.PrefsUtil;

class SplashHandler extends Handler {

    final MainActivity activity;

    SplashHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Intent intent;
        // The stored guide version is read on every message, including ones that end up ignored.
        int version = PrefsUtil.getInt(activity, "guide_version");
        switch (msg.what) {
            case 1:
                // A higher DataCache.guideVersion than the stored value, e.g. 3 against 2, opens
                // GuideActivity whatever pageFlag is; an equal or lower value falls through to
                // pageFlag.
                if (DataCache.guideVersion > version) {
                    intent = new Intent(activity, GuideActivity.class);
                } else {
                    // pageFlag 1, 2 or 3 opens OrderActivity carrying that same number as its
                    // "pageFlag" extra; any other value opens HomeActivity.
                    switch (activity.pageFlag) {
                        case 1:
                            intent = new Intent(activity, OrderActivity.class);
                            intent.putExtra("pageFlag", 1);
                            break;
                        case 2:
                            intent = new Intent(activity, OrderActivity.class);
                            intent.putExtra("pageFlag", 2);
                            break;
                        case 3:
                            intent = new Intent(activity, OrderActivity.class);
                            intent.putExtra("pageFlag", 3);
                            break;
                        default:
                            intent = new Intent(activity, HomeActivity.class);
                    }

                }
                activity.startActivity(intent);
                // Finishing right after starting the next screen keeps back navigation from
                // returning to this screen.
                activity.finish();
                break;
            default:
                break;
        }
    }

}
