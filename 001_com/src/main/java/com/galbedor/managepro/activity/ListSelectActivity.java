/*
 * Lets the user pick ListSelect entries from a list passed in by the caller, and returns the
 * chosen ids. onCreate reads the "flag", "single", "pagedata" and "selectId" extras, then initView
 * sets the header and refreshList binds pageData, showing a mark on each row whose id is in
 * selectedIds. In single mode, tapping an unselected row returns it as a one-element "selectId"
 * list and finishes, while tapping the selected row clears the selection. In multi mode each tap
 * toggles the row's id. resultHandler finishes with an id and a city name split out of a
 * comma-separated message.
 */
package com.galbedor.managepro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbedor.managepro.R;
import com.galbedor.managepro.adapter.BindingListAdapter;
import com.galbedor.managepro.adapter.CommonViewHolder;
import com.galbedor.managepro.base.BaseActivity;
import com.galbedor.managepro.data.ListSelect;

import java.util.ArrayList;
import java.util.List;

public class ListSelectActivity extends BaseActivity {
    /**
     * Picks the header title. Only value 1 has its own title.
     */
    private int flag;
    /**
     * Defaults to true, meaning one choice that finishes on tap.
     */
    private boolean single;
    private List<ListSelect> pageData;
    /**
     * Ids of the chosen rows, not their positions. Row binding and the click handler share this
     * list.
     */
    private ArrayList<Integer> selectedIds;

    private ListView listView;
    private BindingListAdapter<ListSelect> adapter;
    private void refreshList() {
        if(adapter == null) {
            adapter = new BindingListAdapter<ListSelect>(this, pageData, R.layout.item_listselect) {
                @Override
                public void bindView(CommonViewHolder holder, ListSelect item, int position) {
                    TextView itemTxt = (TextView)holder.findView(R.id.item_listselect_title);
                    ImageView itemFlag = (ImageView)holder.findView(R.id.item_listselect_flag);
                    itemTxt.setText(item.getName());
                    if(selectedIds.contains(item.getId())) {
                        itemFlag.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the mark's space, so titles stay
                        // aligned whether a row is chosen or not.
                        itemFlag.setVisibility(View.INVISIBLE);
                    }
                    TextView itemNotic = (TextView)holder.findView(R.id.item_listselect_notic);
                    if(item.getNotic() == null || item.getNotic().length() == 0) {
                        // A null or empty notice removes its view from the row entirely.
                        itemNotic.setVisibility(View.GONE);
                    } else {
                        itemNotic.setVisibility(View.VISIBLE);
                        itemNotic.setText(item.getNotic());
                    }
                }
            };
            listView.setAdapter(adapter);
            // The click listener is attached together with the adapter, so it is set only once.
            listView.setOnItemClickListener(itemClickListener);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initView(int layoutResID) {
        super.initView(layoutResID);

        // getIntegerArrayListExtra gives null when "selectId" is absent, so an empty list is used
        // instead.
        if(selectedIds == null) {
            selectedIds = new ArrayList<>();
        }

        // This default title remains for any flag other than 1, including the default 0.
        String tmp = "界面异常";
        switch (flag) {
            case 1:
                tmp = "请选择要使用的代金券";
                break;
        }
        setHeadTitle(tmp);
        setHeadBack(true);
        // Only multi mode shows the "确认选择" header button.
        if(!single) {
            setHeadRBtn("确认选择");
        }

        listView = (ListView)findViewById(R.id.listselect_detail);
        refreshList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch(view.getId()) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flag = getIntent().getIntExtra("flag", 0);
        single = getIntent().getBooleanExtra("single", true);
        // The "pagedata" extra must be an ArrayList for this cast, and the intent must carry
        // extras at all.
        pageData = (ArrayList)getIntent().getExtras().get("pagedata");
        // This may be null. initView replaces null with an empty list.
        selectedIds = getIntent().getIntegerArrayListExtra("selectId");
        initView(R.layout.activity_listselect);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListSelect item = pageData.get(position);
            if(single) {
                // Tapping the already chosen row in single mode clears it and keeps the screen
                // open.
                if(selectedIds.contains(item.getId())) {
                    selectedIds.clear();
                    refreshList();
                    return;
                } else {
                    // Clearing before adding keeps at most one id in single mode.
                    selectedIds.clear();
                    selectedIds.add(item.getId());
                    Intent intent = new Intent();
                    // The list goes back under the same key it was read from, so the caller can
                    // pass it in again to preselect.
                    intent.putIntegerArrayListExtra("selectId", selectedIds);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
            } else {
                if(selectedIds.contains(item.getId())) {
                    // Removing by the index from indexOf takes out the first matching id, and does
                    // not treat the id itself as a position.
                    selectedIds.remove(selectedIds.indexOf(item.getId()));
                } else {
                    selectedIds.add(item.getId());
                }
            }
            // Multi-mode taps only redraw the marks. Nothing is returned until the screen is left.
            refreshList();
        }
    };

    /**
     * Only messages with what equal to 1 are handled. Any other message is ignored.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what != 1) {
                return ;
            }
            Intent intent = new Intent();
            // For example, obj "12,Beijing" returns selectId 12 and cityName "Beijing". A value
            // without a comma returns RESULT_OK with no data, and a first part that is not a
            // number throws NumberFormatException.
            String[] dates = String.valueOf(msg.obj).split(",");
            if(dates.length > 1) {
                intent.putExtra("selectId", Integer.parseInt(dates[0]));
                intent.putExtra("cityName", "" + dates[1]);
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_OK);
            }
            finish();
        }
    };
}
