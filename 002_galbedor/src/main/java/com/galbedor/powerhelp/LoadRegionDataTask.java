/*
 * Background task that fills the shared DataCache province, city and district lists from their XML
 * assets, then decides where the app goes next. doInBackground loads only the lists that are still
 * null, so lists already loaded elsewhere, such as by AddressEditActivity, are kept and not
 * reread. onPostExecute runs on the UI thread after loading, hides the activity's indeterminate
 * progress indicator, and then either opens HomeActivity when ToastUtil.hasData is set or sends
 * request "902" through the activity's sendRequest.
 */
package com.galbedor.powerhelp;

import android.content.Intent;
import android.os.AsyncTask;

import com.galbedor.powerhelp.activity.HomeActivity;
import com.galbedor.powerhelp.util.DataCache;
import com.galbedor.powerhelp.util.ToastUtil;
import com.galbedor.powerhelp.util.XmlDataLoader;

class LoadRegionDataTask extends AsyncTask<Object, Void, Object> {

    final MainActivity activity;

    LoadRegionDataTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object... params) {

        if (DataCache.provinces == null) {
            DataCache.provinces = XmlDataLoader.load(activity, "provinces.xml", "Province");
        }
        if (DataCache.cities == null) {
            DataCache.cities = XmlDataLoader.load(activity, "cities.xml", "City");
        }
        if (DataCache.districts == null) {
            DataCache.districts = XmlDataLoader.load(activity, "districts.xml", "District");
        }

        return null;
    }


    @Override
    protected void onProgressUpdate(Void... values) {
        updateProgress(values);
    }


    public void updateProgress(Void... values) {
    }


    @Override
    protected void onPostExecute(Object result) {
        activity.setProgressBarIndeterminateVisibility(false);

        if (ToastUtil.hasData) {
            Intent intent = new Intent(activity, HomeActivity.class);
            activity.startActivity(intent);
        } else {
            activity.sendRequest("902", 2, null, false, false);
        }

    }


}
