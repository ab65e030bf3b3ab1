/*
 * Lets the user pick a plate's province from a grid and type the rest of the plate, then checks
 * the full plate against the cached city's driving limits before saving it. initData prefills the
 * plate and preselects a province from CacheManager's edit-limit cache; the title's right button
 * triggers validation. A city-specific handler either saves the plate to that cache and finishes,
 * or shows a limit tip whose confirm button caches the plate and opens SelectCityActivity. Tips
 * come lazily from a LimitRule looked up by the cached city id, with string resources as fallback.
 */
package com.dalridor.xmalarm.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalridor.commonlibs.utils.AlertDialogUtils;
import com.dalridor.commonlibs.utils.DensityUtil;
import com.dalridor.commonlibs.utils.InputLowerToUpper;
import com.dalridor.commonlibs.utils.Utility;
import com.dalridor.commonlibs.views.CustomAlertDialog;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.beans.GridSpacingItemDecoration;
import com.dalridor.xmalarm.beans.UiCheckItem;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.LimitRule;
import com.dalridor.xmalarm.ui.adapter.ProvinceAdapter;
import com.dalridor.xmalarm.utils.CacheManager;
import com.dalridor.xmalarm.utils.G;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EditCarActivity extends BaseActivity {

    /**
     * Column count of the province grid.
     */
    public static final int DEFAULT_ITEM_COLUMNS = 9;
    /**
     * Gap between grid items in dip, converted to pixels for GridSpacingItemDecoration.
     */
    public static final int DEFAULT_SPACE_DIP = 8;
    private TextView tvProvince;
    private EditText etCarNum;
    private RecyclerView rvProvince;
    private ProvinceAdapter provinceAdapter;
    /**
     * Loaded lazily by loadLimitRule and kept once non-null, so the database is queried at most
     * once per successful load.
     */
    private LimitRule limitRule; // 限号实体类
    /**
     * Read from the cache in initData; null or empty makes validation save any valid plate without
     * city checks.
     */
    private String cityName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_car);
        initView();
        initData();
    }

    private void initData() {
        String carNum = CacheManager.getInstance().getCacheEditLimit().getCacheCar(); // 车牌号
        cityName = CacheManager.getInstance().getCacheEditLimit().getCacheCityName(); // 城市名
        String province = null;
        if (Utility.carNumIsValid(carNum)) {
            // Only reached after carNumIsValid passes, so the first character is taken as the
            // province and the rest goes into the input field.
            province = carNum.substring(0, 1); // 车牌号省份的简写
            String num = carNum.substring(1);
            etCarNum.setText(num);
            // Places the cursor after the prefilled text.
            etCarNum.setSelection(num.length());
        }
        String[] provinces = getResources().getStringArray(R.array.all_province);
        List<UiCheckItem> items = new ArrayList<>(); // 转换数据
        // -1 means no grid item is preselected, which is why check() is skipped below in that
        // case.
        int checedIndex = -1; // 默认没有选中的省份
        // With no province from a cached plate, a non-empty result of G.getCityShortName for the
        // city is used instead.
        if (TextUtils.isEmpty(province)) {
            province = G.getCityShortName(cityName); // 也可能城市名来给出默认值
        }
        for (int i = 0; i < provinces.length; i++) {
            UiCheckItem item = new UiCheckItem(provinces[i]);
            // If a province is known, the matching array entry is selected; with no match
            // checedIndex stays -1.
            if (!TextUtils.isEmpty(province)) {
                if (provinces[i].equals(province)) checedIndex = i;
            } else {
                // No province is known here: the last item is preselected when cityName is
                // contained in one of three city literals, otherwise the first item.
                if (cityName != null && ("北京".contains(cityName) || "天津".contains(cityName) || "石家庄".contains(cityName))){
                    if (i == provinces.length - 1)
                        checedIndex = i;
                }else {
                    if (i == 0)
                        checedIndex = i;
                }
            }
            items.add(item);
        }
        provinceAdapter.setProvinces(items);
        if (checedIndex != -1) {
            // Uses the item instance from the list the adapter now holds.
            provinceAdapter.check(items.get(checedIndex)); // 选中指定省份
        }
    }

    private void initView() {
        titleView.setTitle(getString(R.string.car_num));
        titleView.setRightText(getString(R.string.sure));
        tvProvince = (TextView) findViewById(R.id.tv_car_area);
        etCarNum = (EditText) findViewById(R.id.et_car_num);
        etCarNum.setTransformationMethod(new InputLowerToUpper()); // 设置全部大写
        rvProvince = (RecyclerView) findViewById(R.id.rv_province);
        rvProvince.setLayoutManager(new GridLayoutManager(this, DEFAULT_ITEM_COLUMNS)); // 9个列表项
        rvProvince.addItemDecoration(new GridSpacingItemDecoration(DensityUtil.dip2px(DEFAULT_SPACE_DIP)));
        provinceAdapter = new ProvinceAdapter(this);
        rvProvince.setAdapter(provinceAdapter);
        addListener();
    }

    private void addListener() {
        tvProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.showSoftInput(EditCarActivity.this, etCarNum, false);
            }
        });

        provinceAdapter.setOnItemClickListener(new ProvinceAdapter.OnItemClickListener() {
            @Override
            public void onRecycleItemClick(UiCheckItem bean) {
                tvProvince.setText(bean.getContent());
                etCarNum.requestFocus();
                // Enables the field before focusing it and moving the cursor to the end, so typing
                // continues after any existing text.
                etCarNum.setEnabled(true);
                etCarNum.setSelection(etCarNum.getText().length());
                Utility.showSoftInputImplicitly(EditCarActivity.this, etCarNum,true); // 弹出键盘
            }
        });

        titleView.setRightClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                showProvinceHintDialog();
            }
        });
    }

    private void showProvinceHintDialog() {
        // The plate is the province label text plus the typed part forced to upper case; the
        // province comes from the label, not from the adapter's checked item.
        final String carNum = tvProvince.getText().toString() + etCarNum.getText().toString().toUpperCase();
        if (!Utility.carNumIsValid(carNum)){
            AlertDialogUtils.showSingleBtnDialog(this,R.string.car_num,R.string.input_full_car,null);
            return;
        }
        // City branches are tested in order with contains, so the first matching name wins; an
        // unlisted city saves the plate as is.
        if (TextUtils.isEmpty(cityName)) {
            setResult(carNum); // 没有城市名直接返回
        } else if (cityName.contains("北京")) {
            beijingHandle(carNum);
        } else if (cityName.contains("石家庄")) {
            shijiazhuangHandle(carNum);
        } else if (cityName.contains("杭州")) {
            hangZhouHandle(carNum);
        } else if (cityName.contains("贵阳")) {
            guiyangHandle(carNum);
        } else if (cityName.contains("长春")) {
            changChunHandle(carNum);
        } else if (cityName.contains("兰州")) {
            lanzhouHandle(carNum);
        } else {
            setResult(carNum);
        }
    }

    /**
     * Any plate not containing the local prefix gets the rule's limit tip; contains means the
     * prefix may appear at any position.
     */
    private void lanzhouHandle(String carNum) {
        if (!carNum.contains("甘A")) {
            String limitTip = getLimitTip();
            if (TextUtils.isEmpty(limitTip)){
                limitTip = getString(R.string.langzhou_hint);
            }
            showLimitCityDialog(limitTip);
        } else {
            setResult(carNum);
        }
    }

    /**
     * Unlike the other prefix checks, this one uses the rule's other tip instead of the limit tip.
     */
    private void changChunHandle(String carNum) {
        if (!carNum.contains("吉A")) {
            String limitTip = getOtherTip();
            if (TextUtils.isEmpty(limitTip)){
                limitTip = getString(R.string.changchun_a_hint);
            }
            showLimitCityDialog(limitTip);
        } else {
            setResult(carNum);
        }
    }

    /**
     * Local plates are judged by their last character; other plates first get a yes/no question.
     */
    private void guiyangHandle(final String carNum) {
        if (carNum.contains("贵A")) {
            // Example: a plate ending in a letter takes the tip dialog, one ending in a digit is
            // saved directly.
            char endChar = carNum.charAt(carNum.length() - 1);
            if (Character.isLetter(endChar)) { // 尾号为字母为限行车辆
                String otherTip = getOtherTip();
                if (TextUtils.isEmpty(otherTip)){
                    otherTip = getString(R.string.guizhou_a_hint);
                }
                showLimitCityDialog(otherTip);
            } else {
                setResult(carNum); // 尾号为数字就说明不限行
            }
        } else { // 无贵A牌照，提醒用户
            // The first listener shows the no-plate limit tip and the second saves the plate; the
            // labels are set afterwards to "no" and "yes".
            CustomAlertDialog dialog = AlertDialogUtils.showDoubleBtnDialog(this, R.string.car_num,
                    R.string.guizhou_car_hint, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String limitTip = getLimitTip();
                    if (TextUtils.isEmpty(limitTip)){
                        limitTip = getString(R.string.guizhou_no_plate_hint);
                    }
                    showLimitCityDialog(limitTip);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResult(carNum);
                }
            });
            dialog.setLeftText(R.string.no);
            dialog.setRightText(R.string.yes);
        }
    }

    /**
     * Same pattern as the other prefix checks: mismatch shows the limit tip, match saves.
     */
    private void hangZhouHandle(String carNum) {
        if (!carNum.contains("浙A")) {
            String limitTip = getLimitTip();
            if (TextUtils.isEmpty(limitTip)){
                limitTip = getString(R.string.hangzhou_hint);
            }
            showLimitCityDialog(limitTip);
        } else {
            setResult(carNum);
        }
    }

    private void shijiazhuangHandle(String carNum) {
        if (!carNum.contains("冀A")) {
            String limitTip = getLimitTip();
            if (TextUtils.isEmpty(limitTip)){
                limitTip = getString(R.string.shijiazhuage_hint);
            }
            showLimitCityDialog(limitTip);
        } else {
            setResult(carNum);
        }
    }

    /**
     * Any plate containing the region character is saved at once; otherwise the user is asked
     * through a yes/no dialog like the one for the Guiyang case.
     */
    private void beijingHandle(final String carNum) {
        if (!carNum.contains("京")) {
            CustomAlertDialog dialog = AlertDialogUtils.showDoubleBtnDialog(this, R.string.car_num, R.string.beijing_car_hint, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String limitTip = getLimitTip();
                    if (TextUtils.isEmpty(limitTip)){
                        limitTip = getString(R.string.beijing_no_plate_hint);
                    }
                    showLimitCityDialog(limitTip);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResult(carNum);
                }
            });

            dialog.setLeftText(R.string.no);
            dialog.setRightText(R.string.yes);
        } else {
            setResult(carNum);
        }
    }

    /**
     * Confirming caches the current plate before leaving, so it is kept for the next screen even
     * though it was not accepted for this city.
     */
    private void showLimitCityDialog(String limitTip) {
        AlertDialogUtils.showSingleBtnDialog(this, getString(R.string.reminder), limitTip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CacheManager.getInstance().getCacheEditLimit()
                        .setCacheCar(tvProvince.getText().toString() + etCarNum.getText().toString().toUpperCase());
                startActivity(new Intent(EditCarActivity.this,SelectCityActivity.class));
                finish();
            }
        });
    }

    /**
     * Returns "" when no rule could be loaded, which makes callers fall back to their string
     * resource.
     */
    private String getLimitTip(){
        loadLimitRule();
        return limitRule != null ? limitRule.getLimitTip() : "";
    }

    private String getOtherTip(){
        loadLimitRule();
        return limitRule != null ? limitRule.getOtherTip() : "";
    }

    /**
     * On SQLException the field stays null, so the next tip request queries again.
     */
    private void loadLimitRule() {
        if (limitRule == null) {
            int cityId = CacheManager.getInstance().getCacheEditLimit().getCacheCityId();
            try {
                limitRule = OrmDBUtils.queryLimitRuleByCityId(cityId);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overloads Activity.setResult by parameter type; the plate is handed back only through the
     * CacheManager edit-limit cache, with no result intent.
     */
    private void setResult(String carNum){
        CacheManager.getInstance().getCacheEditLimit().setCacheCar(carNum);
        finish();
    }

}
