/*
 * Shows an options picker from the pickerview library over the given entities and relays the
 * chosen positions to the caller's callback. A new picker is built and shown on every call, and
 * nothing is cached.
 */
package com.galbedor.managepro.util;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.view.OptionsPickerView;
import com.galbedor.managepro.callback.PickerViewSelectCallBack;
import com.galbedor.managepro.data.PickerOptionEntity;

import java.util.List;

/**
 *选择器工具封装
 */

public class PickerUtil {

    /**
     * 打开联动选择器
     */
    public static void showOptionsPicker(Context context,List<PickerOptionEntity> pickerData,final PickerViewSelectCallBack callBack){
        // 条件选择器
        OptionsPickerView pvOptions = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(context, new com.bigkoo.pickerview.listener.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                callBack.OnOptionSelect(options1,option2,options3,v);
            }
        }).build();
        // Only this one list is set, so options1 indexes pickerData; the two further positions
        // reach the callback unchanged.
        pvOptions.setPicker(pickerData);
        pvOptions.show();
    }
}
