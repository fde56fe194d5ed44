/*
 * Binds each popup menu row by setting its title and toggling its badge image. The badge shows
 * only on row 0, and only while the owning activity's hxMessageNum is positive; when the message
 * entry is present, BaseActivity puts it at row 0. The count is read at bind time, so rebinding a
 * row picks up later changes.
 */
package com.galbedor.powerhelp.base;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.adapter.BaseListAdapter;
import com.galbedor.powerhelp.model.ViewHolder;

import java.util.List;

/**
 * top menu adapter
 */
class TopMenuAdapter extends BaseListAdapter<String> {
    final BaseActivity activity;

    TopMenuAdapter(BaseActivity baseActivity, Context context, List<String> items, int itemRes) {
        super(context, items, itemRes);
        this.activity = baseActivity;
    }

    @Override
    public void convert(ViewHolder viewHolder, String popupMenu, int position) {
        TextView menuTitle = (TextView) viewHolder
                .getView(R.id.item_popup_shopold_title);
        menuTitle.setText(popupMenu);

        ImageView imgView = (ImageView) viewHolder
                .getView(R.id.item_popup_topmenu_flag);
        if (position == 0 && activity.hxMessageNum > 0) {
            imgView.setVisibility(View.VISIBLE);
        } else {
            imgView.setVisibility(View.GONE);
        }
    }
}
