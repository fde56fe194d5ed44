/*
 * Lets the user add a new shipping address, or edit one passed in as the "modifyAddress" extra,
 * choosing province, city and district through ListSelectActivity and saving through request
 * "209". Region rows come from the DataCache lists of string maps, which are loaded from the XML
 * assets when a list is missing. Each load method turns those rows into a PairInfo list for the
 * picker and an id-to-row map used to turn the returned id back into a name. onClick launches the
 * pickers with request codes 1 to 3, onActivityResult applies the chosen ids and clears the
 * dependent levels, and volleyResult reacts to the save reply.
 */
package com.galbedor.powerhelp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbedor.powerhelp.R;
import com.galbedor.powerhelp.base.BaseActivity;
import com.galbedor.powerhelp.model.PagedResult;
import com.galbedor.powerhelp.model.PairInfo;
import com.galbedor.powerhelp.model.ResponseWrapper;
import com.galbedor.powerhelp.model.SettingInfo;
import com.galbedor.managepro.view.ConfirmDialog;
import com.galbedor.powerhelp.util.DataCache;
import com.galbedor.powerhelp.util.XmlDataLoader;
import com.galbedor.managepro.view.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AddressEditActivity extends BaseActivity {

    private EditText nameEdit;

    private EditText telEdit;

    private RelativeLayout provinceLayout;

    private TextView provinceText;

    private RelativeLayout cityLayout;

    private TextView cityText;

    private RelativeLayout districtLayout;

    private TextView districtText;

    private EditText addressEdit;

    private EditText zipcodeEdit;

    private Button saveButton;

    private CheckBox defaultCheckBox;

    /**
     * Province id to its row, built once by loadProvinces and read in onActivityResult to get the
     * chosen province's name.
     */
    private Map<Integer, Map<String, String>> provinceMap;

    /**
     * Picker data for provinces in XML order, built together with provinceMap and never rebuilt
     * afterwards.
     */
    private List<PairInfo> provinceList;

    /**
     * City id to row across all provinces, so any id the city picker returns resolves; built once
     * by buildCityMap.
     */
    private Map<Integer, Map<String, String>> cityMap;

    /**
     * Cities of the current province only, cleared and refilled each time the city picker is
     * opened.
     */
    private List<PairInfo> cityList;

    /**
     * District id to row for every district, built once by buildDistrictMap for name lookup after
     * picking.
     */
    private Map<Integer, Map<String, String>> districtMap;

    /**
     * Districts of the current city only, cleared and refilled each time the district picker is
     * opened.
     */
    private List<PairInfo> districtList;

    /**
     * Address being edited, taken from the "modifyAddress" extra. Null means a new address is
     * being added, which changes the title, the addressId sent on save and whether delete is
     * offered.
     */
    SettingInfo address;

    /**
     * Chosen region ids; the default 0 means nothing is chosen, and both the picker checks and the
     * save checks treat it as unset.
     */
    private int provinceId, cityId, districtId;

    /**
     * Names shown in the region labels and sent in the save request, kept in step with the ids
     * above.
     */
    private String provinceName, cityName, districtName;

    private int initialSelection = -1;


    /**
     * Builds provinceMap and provinceList from DataCache.provinces on the first call only; later
     * calls reuse them, since the province set does not depend on any other choice. Each row's id
     * value is parsed with Integer.parseInt, so a missing or non-numeric value throws
     * NumberFormatException.
     */
    private void loadProvinces() {

        if (DataCache.cities == null) {
            DataCache.provinces = XmlDataLoader.load(this, "provinces.xml", "Province");
        }
        if (provinceMap == null) {
            provinceMap = new LinkedHashMap<>();
            provinceList = new ArrayList<>();
            for (Map<String, String> data : DataCache.provinces) {
                provinceMap.put(Integer.parseInt(data.get("")), data);

                PairInfo info = new PairInfo();
                info.setId(Integer.parseInt(data.get("")));
                // String.valueOf turns a missing name into the text "null" rather than throwing.
                info.setName(new StringBuilder(String.valueOf(data.get("ProvinceName"))).toString());
                provinceList.add(info);
            }
        }
    }


    /**
     * Refills cityList, in XML order, with only the rows whose PID equals provinceId; for example,
     * provinceId 5 keeps only rows with PID "5". Clearing instead of replacing keeps a single list
     * instance for the activity.
     */
    private void loadCities(int provinceId) {

        if (cityList == null) {
            cityList = new ArrayList<>();
        } else {
            cityList.clear();
        }

        if (DataCache.cities == null) {
            DataCache.cities = XmlDataLoader.load(this, "cities.xml", "City");
        }

        // cityMap covers every city, so it is built only once no matter which province is passed
        // in.
        if (cityMap == null) {
            buildCityMap();
        }

        for (Map<String, String> data : DataCache.cities) {
            int pid = Integer.parseInt(data.get("PID"));
            if (pid == provinceId) {
                PairInfo info = new PairInfo();
                info.setId(Integer.parseInt(data.get("")));
                info.setName(new StringBuilder(String.valueOf(data.get("CityName"))).toString());
                cityList.add(info);
            }
        }
    }


    /**
     * Maps the saved address's names back to ids: label is matched as the province name, hint as
     * the city name within that province, and note as the district name. Each level runs only when
     * the level above found an id above 0, so an unmatched province leaves all three ids at 0. Any
     * exception, such as a row missing its name field or a non-numeric id, is swallowed and keeps
     * whatever ids were already found.
     */
    private void restoreRegion(SettingInfo address) {
        try {
            // If any region name is missing or empty, nothing can be restored and the ids stay 0.
            if (address == null || address.getLabel() == null || address.getLabel().length() == 0 || address.getHint() == null
                    || address.getHint().length() == 0 || address.getNote() == null || address.getNote().length() == 0) {
                return;
            }

            if (DataCache.cities == null) {
                DataCache.provinces = XmlDataLoader.load(this, "provinces.xml", "Province");
            }

            for (Map<String, String> entry : DataCache.provinces) {
                // The first matching row wins; later rows with the same name are never checked.
                if (entry.get("ProvinceName").equals(address.getLabel())) {
                    provinceId = Integer.parseInt(entry.get(""));
                    provinceName = new StringBuilder(String.valueOf(entry.get("ProvinceName"))).toString();
                    break;
                }
            }

            if (provinceId <= 0) {
                return;
            }

            if (DataCache.cities == null) {
                DataCache.cities = XmlDataLoader.load(this, "cities.xml", "City");
            }
            for (Map<String, String> entry : DataCache.cities) {
                // City names are compared only within the found province, so a city with the same
                // name under another province does not match.
                if (Integer.parseInt(entry.get("PID")) == provinceId && entry.get("CityName").equals(address.getHint())) {
                    cityId = Integer.parseInt(entry.get(""));
                    cityName = new StringBuilder(String.valueOf(entry.get("CityName"))).toString();
                    break;
                }
            }

            if (cityId <= 0) {
                return;
            }

            if (DataCache.districts == null) {
                DataCache.districts = XmlDataLoader.load(this, "districts.xml", "District");
            }
            for (Map<String, String> entry : DataCache.districts) {
                if (Integer.parseInt(entry.get("")) == cityId && entry.get("DistrictName").equals(address.getNote())) {
                    districtId = Integer.parseInt(entry.get(""));
                    districtName = new StringBuilder(String.valueOf(entry.get("DistrictName"))).toString();
                    break;
                }
            }

        } catch (Exception ex) {

        }

    }


    /**
     * Indexes every city row by its parsed id. LinkedHashMap keeps XML order, and a repeated id
     * keeps the later row.
     */
    private void buildCityMap() {
        if (cityMap == null) {
            cityMap = new LinkedHashMap<>();
            for (Map<String, String> data : DataCache.cities) {
                cityMap.put(Integer.parseInt(data.get("")), data);
            }
        }
    }


    /**
     * Same pattern as loadCities, applied to districts: refills districtList with the rows matched
     * against cityId and makes sure districtMap exists before the picker opens.
     */
    private void loadDistricts(int cityId) {

        if (districtList == null) {
            districtList = new ArrayList<>();
        } else {
            districtList.clear();
        }

        if (DataCache.districts == null) {
            DataCache.districts = XmlDataLoader.load(this, "districts.xml", "District");
        }

        if (districtMap == null) {
            buildDistrictMap();
        }

        for (Map<String, String> data : DataCache.districts) {
            int cid = Integer.parseInt(data.get(""));
            if (cid == cityId) {
                PairInfo info = new PairInfo();
                info.setId(Integer.parseInt(data.get("")));
                info.setName(new StringBuilder(String.valueOf(data.get("DistrictName"))).toString());
                districtList.add(info);
            }
        }
    }


    /**
     * Indexes all district rows by id once, for the name lookup in onActivityResult request code
     * 3.
     */
    private void buildDistrictMap() {
        if (districtMap == null) {
            districtMap = new LinkedHashMap<>();
            for (Map<String, String> data : DataCache.districts) {
                districtMap.put(Integer.parseInt(data.get("")), data);
            }
        }
    }

    /**
     * Needs address to be set first, which onCreate does. It picks the edit or add title and calls
     * setHeadRBtn only in edit mode, matching the delete case in onClick, which also requires an
     * address.
     */
    @Override
    public void initView(int layoutId) {
        super.initView(layoutId);

        if (address != null) {
            setHeadBack("编辑收货地址");
            setHeadRBtn("");
        } else {
            setHeadBack("添加收货地址");
        }

        nameEdit = (EditText) findViewById(R.id.addressedit_name);
        telEdit = (EditText) findViewById(R.id.addressedit_tel);
        addressEdit = (EditText) findViewById(R.id.addressedit_address);
        zipcodeEdit = (EditText) findViewById(R.id.addressedit_zipcode);

        provinceLayout = (RelativeLayout) findViewById(R.id.addressedit_layout_provience);
        provinceLayout.setOnClickListener(this);
        provinceText = (TextView) findViewById(R.id.addressedit_txt_provience);

        cityLayout = (RelativeLayout) findViewById(R.id.addressedit_layout_city);
        cityText = (TextView) findViewById(R.id.addressedit_txt_city);
        cityLayout.setOnClickListener(this);

        districtLayout = (RelativeLayout) findViewById(R.id.addressedit_layout_districts);
        districtText = (TextView) findViewById(R.id.addressedit_txt_district);
        districtLayout.setOnClickListener(this);

        saveButton = (Button) findViewById(R.id.addressedit_save);
        saveButton.setOnClickListener(this);

        defaultCheckBox = (CheckBox) findViewById(R.id.addressedit_check_default);

        // Prefills the form from the SettingInfo: name, value as the phone, enabled as the default
        // flag, extra as the street address and key as the zipcode.
        if (address != null) {
            nameEdit.setText(address.getName());
            telEdit.setText(address.getValue());
            defaultCheckBox.setChecked(address.isEnabled());
            addressEdit.setText(address.getExtra());
            zipcodeEdit.setText(address.getKey());

            restoreRegion(address);

            // Only the levels that restoreRegion resolved are shown; the others keep the text from
            // the layout.
            if (provinceId > 0) {
                provinceText.setText(provinceName);
            }
            if (cityId > 0) {
                cityText.setText(cityName);
            }
            if (districtId > 0) {
                districtText.setText(districtName);
            }
        }

    }


    /**
     * Applies the picker's choice. Request codes 1, 2 and 3 match the province, city and district
     * launches in onClick. Only RESULT_OK is handled, so a cancelled picker changes nothing, and
     * only the first selected id is used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    ArrayList<Integer> selectId = data.getIntegerArrayListExtra("selectId");
                    if (selectId.size() > 0) {
                        int select = selectId.get(0);
                        // A different province invalidates the city and district, so both reset to
                        // 0 with placeholder text; for example, going from province 5 to 7 clears
                        // them, while picking 5 again keeps them.
                        if (select != provinceId) {
                            cityId = 0;
                            cityName = "";
                            cityText.setText(getResources().getString(R.string.order_13));
                            districtId = 0;
                            districtName = "";
                            districtText.setText(getResources().getString(R.string.order_14));
                        }
                        provinceId = select;
                        // provinceMap is built by loadProvinces before the picker opens, so the
                        // returned id is found in it.
                        provinceName = provinceMap.get(provinceId).get("ProvinceName");
                        provinceText.setText(provinceName);

                    }
                    break;
                case 2:
                    selectId = data.getIntegerArrayListExtra("selectId");
                    if (selectId.size() > 0) {
                        // selectId.get(0) is unboxed for the comparison; choosing a new city
                        // clears only the district.
                        if (selectId.get(0) != cityId) {
                            districtId = 0;
                            districtName = "";
                            districtText.setText(getResources().getString(R.string.order_14));
                        }
                        cityId = selectId.get(0);
                        cityName = cityMap.get(cityId).get("CityName");
                        cityText.setText(cityName);

                    }
                    break;
                case 3:
                    selectId = data.getIntegerArrayListExtra("selectId");
                    if (selectId.size() > 0) {
                        districtId = selectId.get(0);
                        // districtMap is built by loadDistricts before the district picker starts,
                        // so the lookup succeeds.
                        districtName = districtMap.get(districtId).get("DistrictName");
                        districtText.setText(districtName);
                    }
                    break;
            }
        }
    }

    /**
     * Launches ListSelectActivity in single-choice mode with a flag for each level (2 for
     * province, 3 for city, 4 for district), the PairInfo list as "pagedata" and the current id
     * preselected when above 0. It also validates and saves the form, and offers delete when
     * editing.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        Bundle bundle;
        switch (v.getId()) {

            case R.id.addressedit_layout_provience:
                loadProvinces();
                intent = new Intent(this, ListSelectActivity.class);
                bundle = new Bundle();
                bundle.putBoolean("single", true);
                bundle.putInt("flag", 2);
                bundle.putSerializable("pagedata", (Serializable) provinceList);
                if (provinceId > 0) {
                    ArrayList<Integer> selectIds = new ArrayList<>();
                    selectIds.add(provinceId);
                    bundle.putIntegerArrayList("selectId", selectIds);
                }
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                break;

            case R.id.addressedit_layout_city:
                // A city list needs a province, so without one only a dialog is shown; the
                // district case below likewise needs a city.
                if (provinceId == 0) {
                    ConfirmDialog.show(this, "", null);
                    break;
                }

                loadCities(provinceId);
                intent = new Intent(this, ListSelectActivity.class);
                bundle = new Bundle();
                bundle.putBoolean("single", true);
                bundle.putInt("flag", 3);
                bundle.putSerializable("pagedata", (Serializable) cityList);
                if (cityId > 0) {
                    ArrayList<Integer> selectIds = new ArrayList<>();
                    selectIds.add(cityId);
                    bundle.putIntegerArrayList("selectId", selectIds);
                }
                intent.putExtras(bundle);
                startActivityForResult(intent, 2);
                break;

            case R.id.addressedit_layout_districts:
                if (cityId == 0) {
                    ConfirmDialog.show(this, "", null);
                    break;
                }

                loadDistricts(cityId);
                intent = new Intent(this, ListSelectActivity.class);
                bundle = new Bundle();
                bundle.putBoolean("single", true);
                bundle.putInt("flag", 4);
                bundle.putSerializable("pagedata", (Serializable) districtList);
                if (districtId > 0) {
                    ArrayList<Integer> selectIds = new ArrayList<>();
                    selectIds.add(districtId);
                    bundle.putIntegerArrayList("selectId", selectIds);
                }
                intent.putExtras(bundle);
                startActivityForResult(intent, 3);
                break;

            case R.id.addressedit_save:
                // The checks run in order and stop at the first failure, which shows a dialog and
                // sends nothing: name 2 to 8 characters after trimming, phone at least 7, all
                // three region ids above 0, street address 5 to 60 and zipcode exactly 6. For
                // example, a 9-character name fails before the phone is looked at.
                String name = nameEdit.getText().toString().trim();
                if (name.length() < 2 || name.length() > 8) {
                    ConfirmDialog.show(this, "" + getResources().getString(R.string.order_10), null);
                    return;
                }

                String tel = telEdit.getText().toString().trim();

                if (tel.length() < 7) {
                    ConfirmDialog.show(this, "" + getResources().getString(R.string.order_11), null);
                    return;
                }

                if (provinceId <= 0) {
                    ConfirmDialog.show(this, "", null);
                    return;
                }
                if (cityId <= 0) {
                    ConfirmDialog.show(this, "", null);
                    return;
                }
                if (districtId <= 0) {
                    ConfirmDialog.show(this, "", null);
                    return;
                }
                // This local String shadows the SettingInfo field named address, so the field is
                // reached below as this.address.
                String address = addressEdit.getText().toString().trim();
                if (address.length() < 5 || address.length() > 60) {
                    ConfirmDialog.show(this, "", null);
                    return;
                }
                String zipcode = zipcodeEdit.getText().toString().trim();
                if (zipcode.length() != 6) {
                    ConfirmDialog.show(this, "", null);
                    return;
                }

                boolean bDefault = defaultCheckBox.isChecked();

                // The loading dialog stays up until volleyResult dismisses it. addressId is empty
                // when adding and the existing id when editing, and isdefault is sent as "1" or
                // "0".
                LoadingDialog.show(this, "");
                requestVolley("209", 0, new String[][]{
                        {"addressId", this.address == null ? "" : new StringBuilder().append(this.address.getId()).toString()},
                        {"name", name},
                        {"", tel},
                        {"province", provinceName},
                        {"city", cityName},
                        {"districts", districtName},
                        {"address", address},
                        {"zipcode", zipcode},
                        {"isdefault", bDefault ? "1" : "0"}
                }, false, true);

                break;
            case R.id.head_btn_right2:
                // Delete is offered only for an existing address, and the confirmation goes to
                // DeleteConfirmListener.
                if (this.address != null) {
                    ConfirmDialog.show(this, "是否删除该收货地址?", new DeleteConfirmListener(this));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView, because initView branches on whether address is null.
        address = (SettingInfo) getIntent().getSerializableExtra("modifyAddress");
        initView(R.layout.activity_addressedit);
    }

    /**
     * Closes the loading dialog, then lets PagedResult parse the reply. Only when its status is 1
     * does rw's status code choose the dialog: 0 uses SaveSuccessListener, 1 uses RetryListener,
     * and any other code shows nothing.
     */
    @Override
    protected void volleyResult(ResponseWrapper rw) {
        super.volleyResult(rw);
        LoadingDialog.dismiss();
        PagedResult r = new PagedResult();
        r.handleResponse(this, rw);
        if (r.getStatus() == 1) {
            switch (rw.getStatusCode()) {
                case 0:
                    ConfirmDialog.show(this, address == null ? "" : "", new SaveSuccessListener(this));
                    break;
                case 1:
                    ConfirmDialog.show(this, "", new RetryListener(this));
                    break;
            }
        }
    }


}
