/*
 * Handles taps on the popup built by ShowTopMenu: it first dismisses the popup, then maps the
 * tapped position back to an action. With the message entry present, position 0 opens
 * LoginActivity when DataCache reports a login, position 1 dials the service number, and later
 * positions go to the callback. Without it, position 0 dials and the rest go to the callback.
 */
package com.galbedor.powerhelp.base;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.easemob.helpdeskdemo.activity.LoginActivity;
import com.galbedor.powerhelp.callback.IntValueListener;
import com.galbedor.powerhelp.util.DataCache;

class TopMenuItemClickListener implements AdapterView.OnItemClickListener {
    final BaseActivity activity;
    private final boolean hasMessages;
    private final IntValueListener callback;

    TopMenuItemClickListener(BaseActivity activityBase, boolean isHasMessage, IntValueListener listener) {
        activity = activityBase;
        hasMessages = isHasMessage;
        callback = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent,
                            View view, int position,
                            long id) {
        // rightMenuPopup is non-null here because ShowTopMenu assigns it when it shows the list.
        activity.rightMenuPopup.dismiss();
        if (hasMessages) {
            if (position == 0) {// im center
                if (DataCache.loggedIn) {
                    Intent msgIntent = new Intent(activity,
                            LoginActivity.class);
                    activity.startActivity(msgIntent);
                }
            } else if (position == 1) {// service number
                String serviceNum;
                // Uses the fixed number when no city is cached or its phone is empty;
                // getServicePhone must not return null.
                if (DataCache.currentCity == null
                        || DataCache.currentCity.getServicePhone().length() == 0) {
                    serviceNum = "400-000-0000";
                } else {
                    serviceNum = DataCache.currentCity.getServicePhone();
                }
                // The DIAL action opens the dialer with the number filled in but does not place
                // the call.
                Intent contactIntent = new Intent("android.intent.action.DIAL",
                        Uri.parse("tel:" + serviceNum));
                contactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(contactIntent);
            } else {
                // Subtracts the two built-in entries, so the callback gets an index into the
                // caller's list; position 3 becomes index 1.
                this.callback.onSelect(position - 2);// do call back
            }
        } else {
            // 客服电话
            if (position == 0) {
                String serviceNum;
                if (DataCache.currentCity == null
                        || DataCache.currentCity.getServicePhone().length() == 0) {
                    serviceNum = "400-000-0000";
                } else {
                    serviceNum = DataCache.currentCity.getServicePhone();
                }
                Intent contactIntent = new Intent("android.intent.action.DIAL",
                        Uri.parse("tel:" + serviceNum));
                contactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(contactIntent);
            } else {
                // Only one built-in entry comes first here, so position 2 becomes index 1.
                this.callback.onSelect(position - 1);
            }
        }
    }
}
