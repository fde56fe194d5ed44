/*
 * Reads a server reply held in a ResultBean as JSON and records the outcome in public fields.
 * handleResult must run first. It sets state to 1 and stores data when rstate is 1. It sets state
 * to 0, copying msg if present, for any other rstate. It sets state to 2 when the request failed
 * or the body could not be read. parseData then maps one key of the stored JSON with a Gson
 * created on first use.
 */
package com.galbedor.managepro.util;

import android.content.Context;

import com.google.gson.Gson;
import com.galbedor.managepro.data.ResultBean;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口返回的 json 解析
 *
 */
public class ResponseParser {

    public int state; //1 正常 0 逻辑异常 2 数据异常
    public int rstate;
    public String message;
    public String data;
    public JSONObject json;
    private Gson gson;

    public ResponseParser() {
        gson = null;
    }

    public void setMessage(String s) {
        message = s;
    }

    public void setRstate(int i) {
        rstate = i;
    }

    /**
     * json and rstate are set before data is read, so if rstate is 1 but data is missing, both
     * stay set while state drops to 2 with message 数据异常. On failure, fields from an earlier call
     * are not cleared.
     */
    public void handleResult(Context context, ResultBean resultbean) {
        if (resultbean.isSucceed()) {
            String s = resultbean.getStr_result();
            CommonUtils.debugLog((new StringBuilder()).append("数据获取完毕:>>>").append(s).toString());
            try {
                JSONObject jsonobject = new JSONObject(s);
                int k = jsonobject.getInt("rstate");
                json = jsonobject;
                setRstate(k);
                if (k == 1) {
                    setData(jsonobject.getString("data"));
                    state = 1;
                } else {
                    if (jsonobject.has("msg")) {
                        setMessage(jsonobject.getString("msg"));
                    }
                    state = 0;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                setMessage("数据异常");
                state = 2;
            }
        } else {
            setMessage("网络连接异常,请检测网络连接状态");
            state = 2;
        }
    }

    public void setData(String s) {
        data = s;
    }

    public int getState() {
        return state;
    }

    public int getRstate() {
        return rstate;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public JSONObject getJson() {
        return json;
    }

    /**
     * Requires handleResult to have stored json; returns null when key is absent. For example,
     * parseData("list", type) maps the text under list to type.
     */
    public <T> T parseData(String key,Type typeOfT) {
        if(gson == null){
            gson = new Gson();
        }
        try {
            return gson.fromJson(json.getString(key), typeOfT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
