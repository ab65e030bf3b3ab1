/*
 * Lets the user pick a city and then hands it to EditCarActivity. Each onStart with a network
 * connection requests the hot limit-rule cities, saves them to the database and reads them back
 * for the grid. A failed request falls back to the rows already stored, and if there are none an
 * error dialog closes the page. After the grid is filled, the full city list is taken from
 * CacheManager or the database and grouped by the first pinyin letter. If that list is empty it is
 * fetched from the server once automatically, and after that only through the reload button.
 * Search runs over the CitySearchTool data set up in updateCity. Tapping a city looks up its rule,
 * shows a dialog when needed, stores the city in CacheManager and opens the edit page.
 */
package com.dalridor.xmalarm.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalridor.commonlibs.utils.AlertDialogUtils;
import com.dalridor.commonlibs.utils.DBAsyncTask;
import com.dalridor.commonlibs.utils.DensityUtil;
import com.dalridor.commonlibs.utils.Utility;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.beans.Cities;
import com.dalridor.xmalarm.beans.GridSpacingItemDecoration;
import com.dalridor.xmalarm.beans.UiCheckItem;
import com.dalridor.xmalarm.beans.response.AllCityResponse;
import com.dalridor.xmalarm.beans.response.AllLimitRuleResponse;
import com.dalridor.xmalarm.beans.response.LimitRuleResponse;
import com.dalridor.xmalarm.db.OrmDBUtils;
import com.dalridor.xmalarm.db.dao.CityInfo;
import com.dalridor.xmalarm.db.dao.LimitRule;
import com.dalridor.xmalarm.net.BaseCallBack;
import com.dalridor.xmalarm.net.RequestManager;
import com.dalridor.xmalarm.ui.adapter.AllCityAdapter;
import com.dalridor.xmalarm.ui.adapter.MainCityAdapter;
import com.dalridor.xmalarm.ui.adapter.TextAdapter;
import com.dalridor.xmalarm.utils.CacheManager;
import com.dalridor.xmalarm.utils.CitySearchTool;
import com.dalridor.xmalarm.utils.Urls;
import com.dalridor.xmalarm.utils.ViewUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择城市页
 */
public class SelectCityActivity extends BaseActivity {

    // ui
    private EditText etSearch;
    private TextView tvNoFoundHint;
    private View cityListView;
    private RecyclerView rvAllCity;
    private RecyclerView rvSearch;
    private ProgressBar loadCityBar;
    private Button btnReload;

    //adapter
    private MainCityAdapter limitAdapter;
    private AllCityAdapter cityAdapter;
    private TextAdapter searchAdapter;

    // DATA
    private CitySearchTool searchTool = new CitySearchTool();
    /**
     * A single list reused by every search; searchCity clears it first.
     */
    private List<UiCheckItem> searchItems = new ArrayList<>();
    /**
     * Makes sure an empty local city list triggers at most one automatic server fetch per activity
     * instance. Without it, an empty save followed by a local reload could loop back to the
     * server.
     */
    private boolean isLoadedCity = false;

    // CONST
    private static final int DEFAULT_ITEM_COLUMNS = 4;
    private static final int DEFAULT_SPACE_DIP = 14;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);

        initView();
    }

    private void initView() {
        titleView.setTitle(getString(R.string.select_limit_city));
        etSearch = (EditText) findViewById(R.id.et_search_city);
        tvNoFoundHint = (TextView) findViewById(R.id.tv_no_found_city);
        cityListView = findViewById(R.id.view_city_list);
        loadCityBar = (ProgressBar) findViewById(R.id.pb_load_city);
        btnReload = (Button) findViewById(R.id.btn_reload);

        // 热点限行城市
        RecyclerView rvLimit = (RecyclerView) findViewById(R.id.rv_limit_city);
        GridLayoutManager layoutManager = new GridLayoutManager(this, DEFAULT_ITEM_COLUMNS);
        rvLimit.setLayoutManager(layoutManager);
        rvLimit.addItemDecoration(new GridSpacingItemDecoration(DensityUtil.dip2px(DEFAULT_SPACE_DIP)));
        limitAdapter = new MainCityAdapter(this);
        rvLimit.setAdapter(limitAdapter);

        // 所有城市
        rvAllCity = (RecyclerView) findViewById(R.id.rv_all_city);
        cityAdapter = new AllCityAdapter(this);
        LinearLayoutManager linearManager = new LinearLayoutManager(this);
        linearManager.setSmoothScrollbarEnabled(true);
        linearManager.setAutoMeasureEnabled(true);
        rvAllCity.setLayoutManager(linearManager);
        ViewUtils.addRecyclerDivideLine(rvAllCity);
        rvAllCity.setAdapter(cityAdapter);

        // 搜索到的城市
        rvSearch = (RecyclerView) findViewById(R.id.rv_search_city);
        rvSearch.setLayoutManager(new LinearLayoutManager(this));
        searchAdapter = new TextAdapter(this);
        rvSearch.setAdapter(searchAdapter);
        ViewUtils.addRecyclerDivideLine(rvSearch);

        addListener();
    }

    private void addListener() {
        // 搜索框
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every edit runs the loose search; the Enter key below runs the exact search.
                searchCity(charSequence.toString(), false);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // 搜索操作事件
        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the key-down Enter is handled, so one press searches once; returning true
                // consumes the event.
                if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // 如果点击了回车
                    searchCity(etSearch.getText().toString(), true);
                    return true;
                }
                return false;
            }
        });
        // 点击已搜索城市的回调，跳转编辑
        searchAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
            @Override
            public void onRecycleItemClick(UiCheckItem data) {
                // The cast holds because searchCity builds every search item with a CityInfo as
                // its object.
                CityInfo info = (CityInfo) data.getObj();
                showSelectedCityDialog(data.getContent(), info.getMid());
            }
        });
        // 点击热点城市的回调，跳转编辑
        limitAdapter.setOnItemClickListener(new MainCityAdapter.OnItemClickListener() {
            @Override
            public void onRecycleItemClick(UiCheckItem<LimitRule> data) {
                // Hot cities pass the rule's cityId, while the other lists pass the CityInfo mid.
                showSelectedCityDialog(data.getContent(), data.getObj().getCityId());
            }
        });
        // 点击所有城市的回调，跳转编辑
        cityAdapter.setOnItemClickListener(new AllCityAdapter.OnItemClickListener() {
            @Override
            public void onRecycleItemClick(CityInfo cityInfo) {
                showSelectedCityDialog(cityInfo.getName(), cityInfo.getMid());
            }
        });
        // 重新加载城市列表
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCityFromServer();
            }
        });
    }

    /**
     * 展示限行规则
     */
    private void showSelectedCityDialog(final String cityName, final int cityId) {
        // The defaults mean a city with no stored rule: it is not a main limit city and its mode
        // is -1.
        boolean isMainLimitCity = false;
        int limitMode = -1;
        LimitRule rule = null;
        try {
            // A SQLException leaves rule null, so the city is treated as having no rule and gets
            // the no-limit message.
            rule = OrmDBUtils.queryLimitRuleByCityId(cityId);
            if (null != rule) {
                isMainLimitCity = true;
                limitMode = rule.getLimitMode();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        String msg = "";
        // For a city with a rule, the message is the rule's tip, or the built-in text when the tip
        // is empty, but only when the name contains one of three city names. A city with a rule
        // whose name matches none of them keeps msg empty and goes straight to startEditCar.
        if (isMainLimitCity) {
            if (TextUtils.isEmpty(msg)) {
                if (cityName.contains(getString(R.string.guangezhou))) {
                    msg = TextUtils.isEmpty(rule.getLimitTip()) ? getString(R.string.guangzhou_limit_rule) : rule.getLimitTip();
                } else if (cityName.contains(getString(R.string.shenzhen))) {
                    msg = TextUtils.isEmpty(rule.getLimitTip()) ? getString(R.string.shenzhen_limit_rule) : rule.getLimitTip();
                } else if (cityName.contains(getString(R.string.shanghai))) {
                    msg = TextUtils.isEmpty(rule.getLimitTip()) ? getString(R.string.shanghai_limit_rule) : rule.getLimitTip();
                }
            }
        } else {
            // With no rule the dialog still shows, but its confirm button does nothing because
            // finalIsMainLimitCity is false.
            msg = String.format(getString(R.string.no_limit_rule), cityName);
        }
        if (!TextUtils.isEmpty(msg)) {
            // Final copies so the anonymous listener can read them.
            final boolean finalIsMainLimitCity = isMainLimitCity;
            final int finalLimitMode = limitMode;
            AlertDialogUtils.showDoubleBtnDialog(this, getString(R.string.limit_city), msg, null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Confirming opens the edit page only for a rule whose mode is not
                    // LIMIT_MODE_SIX; in the other cases the dialog simply closes.
                    if (finalIsMainLimitCity && finalLimitMode != LimitRule.LIMIT_MODE_SIX) {
                        startEditCar(cityName, cityId);
                    }
                }
            });
        } else {
            // An empty message skips the dialog and goes straight to editing.
            startEditCar(cityName, cityId);
        }
    }

    private void startEditCar(String cityName, int cityId) {
        // The chosen name and id reach EditCarActivity through CacheManager, not intent extras;
        // finish removes this page from the back stack.
        CacheManager.getInstance().getCacheEditLimit().setCacheCityName(cityName);
        CacheManager.getInstance().getCacheEditLimit().setCacheCityId(cityId);
        startActivity(new Intent(this, EditCarActivity.class));
        finish();
    }

    /**
     * 搜索城市
     *
     * @param key         传入搜索码
     * @param isFullMatch 是否完全匹配
     */
    private void searchCity(String key, boolean isFullMatch) {
        // An empty list is pushed before branching, so old results disappear even when the key is
        // empty or nothing matches.
        searchItems.clear();
        searchAdapter.setContents(searchItems);
        if (TextUtils.isEmpty(key)) {
            // 若是空串，则展示所有城市列表
            tvNoFoundHint.setVisibility(View.GONE);
            rvSearch.setVisibility(View.GONE);
            cityListView.setVisibility(View.VISIBLE);
        } else {
            rvSearch.setVisibility(View.VISIBLE);
            cityListView.setVisibility(View.GONE);
            // Enter runs searchAccurateCities and typing runs searchCities, both on the data
            // passed to searchTool.init in updateCity.
            List<CityInfo> infos = isFullMatch ? searchTool.searchAccurateCities(key) : searchTool.searchCities(key);
            if (infos.isEmpty()) {
                // 若无搜索到的城市
                tvNoFoundHint.setVisibility(View.VISIBLE);
            } else {
                tvNoFoundHint.setVisibility(View.GONE);
                for (CityInfo info : infos) {
                    UiCheckItem<CityInfo> item = new UiCheckItem<>(info.getName());
                    item.setObj(info);
                    searchItems.add(item);
                }
                searchAdapter.setContents(searchItems);
            }
        }
    }

    /**
     * Closes the page when the no-network prompt is answered.
     */
    private DialogInterface.OnClickListener cancelNetListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            finish();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // 若没网络，则提示并退回上一页
        if (Utility.checkNet(this, cancelNetListener)) {
            // 加载热点限行城市
            loadLimitCityFromServer();
        }
    }

    /**
     * 请求热点限行城市
     */
    private void loadLimitCityFromServer() {
        // The dialog stays open until loadLimitCityFromLocal finishes, whichever path reaches it.
        showLoadingDialog(true, false, getString(R.string.loading_city));
        RequestManager.getInstance().get(Urls.GET_LIMIT_CITY, new BaseCallBack<AllLimitRuleResponse>() {
            @Override
            public void onSuccess(int statusCode, AllLimitRuleResponse response, long id) {
                // Server data is written to the database and then read back, so the grid always
                // shows database content.
                saveLimitCity(response.getBody());
            }

            @Override
            public void onFailure(int statusCode, String response, long id, Throwable error) {
                loadLimitCityFromLocal();
            }
        });
    }

    /**
     * 储存热点限行数据
     */
    private void saveLimitCity(List<LimitRuleResponse> datas) {
        // A null or empty reply, or a failed save, still falls back to whatever rows the database
        // already holds.
        if (datas == null || datas.isEmpty()) {
            loadLimitCityFromLocal();
        } else {
            List<LimitRule> rules = new ArrayList<>();
            for (LimitRuleResponse response : datas) {
                rules.add(response.toDao());
            }
            try {
                OrmDBUtils.saveLimitRules(rules);
                loadLimitCityFromLocal();
            } catch (SQLException e) {
                e.printStackTrace();
                loadLimitCityFromLocal();
            }
        }
    }

    /**
     * 加载热点限行城市
     */
    private void loadLimitCityFromLocal() {
        new DBAsyncTask<>(new DBAsyncTask.IDBAsync<List<LimitRule>>() {
            @Override
            public List<LimitRule> execute() {
                // A SQLException returns null, which executeFinish treats the same as an empty
                // result.
                List<LimitRule> list = null;
                try {
                    list = OrmDBUtils.queryAllLimitRules();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                return list;
            }

            @Override
            public void executeFinish(List<LimitRule> result) {
                showLoadingDialog(false);
                // With no hot cities the error dialog ends the page and the full city list is
                // never loaded.
                if (result == null || result.isEmpty()) {
                    // 若无热点限行城市则提示并退出当前页
                    showCityDataErrorDialog();
                } else {
                    List<UiCheckItem<LimitRule>> items = new ArrayList<>();
                    for (LimitRule rule : result) {
                        UiCheckItem<LimitRule> item = new UiCheckItem<>(rule.getCityName());
                        item.setObj(rule);
                        items.add(item);
                    }
                    // The full city list is loaded only after the hot cities load successfully.
                    limitAdapter.setCities(items);
                    // 加载城市
                    loadCityData();
                }
            }
        }).execute();
    }

    /**
     * 加载城市列表
     */
    private void loadCityData() {
        loadCityFromLocal();
    }

    /**
     * 从本地加载
     */
    private void loadCityFromLocal() {
        loadCityBar.setVisibility(View.VISIBLE);
        new DBAsyncTask<>(new DBAsyncTask.IDBAsync<List<Cities>>() {
            @Override
            public List<Cities> execute() {
                // The cached grouped list is used when it is present; the database is read only
                // when the cache is null or empty.
                List<Cities> citiesList = CacheManager.getInstance().getCacheCities();
                if (citiesList == null || citiesList.isEmpty()) {
                    if (citiesList == null) {
                        citiesList = new ArrayList<>();
                    }
                    // 储存在本地或初始化后的所有城市列表
                    List<CityInfo> cityInfos = null;
                    try {
                        cityInfos = OrmDBUtils.queryAllCity();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // 若初始化城市未成功，则返回空列表
                    if (cityInfos != null && !cityInfos.isEmpty()) {
                        // 对城市排序，方便提取首个字母
                        Collections.sort(cityInfos, new Comparator<CityInfo>() {
                            @Override
                            public int compare(CityInfo lh, CityInfo rh) {
                                String lhFirstChar = lh.getPinyin().substring(0, 1);
                                String rhFirstChar = rh.getPinyin().substring(0, 1);
                                return lhFirstChar.compareTo(rhFirstChar);
                            }
                        });
                        for (CityInfo info : cityInfos) {
                            // The group key is the upper-cased first pinyin letter; for example
                            // "shanghai" goes into group "S".
                            String firstChar = info.getPinyin().substring(0, 1).toUpperCase();
                            Cities cts = new Cities(firstChar);
                            // 按首字母分组，如果该分组已存在于列表中，则加入该分组，否则新建分组
                            int index = citiesList.indexOf(cts);
                            if (index != -1) {
                                List<CityInfo> cities = citiesList.get(index).getCityInfos();
                                // A city already in its group is not added twice.
                                if (!cities.contains(info)) {
                                    cities.add(info);
                                }
                            } else {
                                cts.getCityInfos().add(info);
                                citiesList.add(cts);
                            }
                        }
                    }
                }
                // The list is empty when the cache and database are both empty or the query
                // failed.
                return citiesList;
            }

            @Override
            public void executeFinish(List<Cities> result) {
                if (!result.isEmpty()) {
                    updateCity(result);
                } else if (!isLoadedCity) {
                    // The flag is set together with the single automatic fetch, so a later empty
                    // result does not call the server again.
                    loadCityFromServer();
                    isLoadedCity = true;
                }
            }
        }).execute();
    }

    /**
     * 更新城市列表的UI
     */
    private void updateCity(List<Cities> citiesList) {
        loadCityBar.setVisibility(View.GONE);
        btnReload.setVisibility(View.GONE);
        rvAllCity.setVisibility(View.VISIBLE);
        cityAdapter.setCityInfos(citiesList);
        // Caching the grouped list lets the next load skip the database, and the search tool gets
        // the flattened cities, so search has data only after this runs.
        CacheManager.getInstance().setCacheCities(citiesList);
        List<CityInfo> infos = new ArrayList<>();
        for (Cities cts : citiesList) {
            infos.addAll(cts.getCityInfos());
        }
        searchTool.init(infos);
    }

    /**
     * 从服务器端加载城市列表
     */
    private void loadCityFromServer() {
        loadCityBar.setVisibility(View.VISIBLE);
        // The reload button is hidden while the request is in flight and comes back through
        // loadCityFail.
        btnReload.setVisibility(View.GONE);
        RequestManager.getInstance().get(Urls.GET_ALL_CITY, new BaseCallBack<AllCityResponse>() {
            @Override
            public void onSuccess(int statusCode, AllCityResponse response, long id) {
                loadCityBar.setVisibility(View.GONE);
                saveCity(response.getBody());
            }

            @Override
            public void onFailure(int statusCode, String response, long id, Throwable error) {
                loadCityBar.setVisibility(View.GONE);
                loadCityFail();
            }
        });
    }

    /**
     * 存储城市信息到本地
     */
    private void saveCity(List<CityInfo> datas) {
        // Saved cities are reloaded through loadCityFromLocal to rebuild the groups; a null or
        // empty reply, or a failed save, shows the failure UI.
        if (datas != null && !datas.isEmpty()) {
            try {
                OrmDBUtils.saveCities(datas);
                loadCityFromLocal();
            } catch (SQLException e) {
                e.printStackTrace();
                loadCityFail();
            }
        } else {
            loadCityFail();
        }
    }

    /**
     * 加载城市列表失败UI
     */
    private void loadCityFail() {
        // The reload button calls loadCityFromServer directly, so manual retries are not limited
        // by isLoadedCity.
        rvAllCity.setVisibility(View.GONE);
        btnReload.setVisibility(View.VISIBLE);
    }

    /**
     * 城市数据错误提示对话框
     */
    private void showCityDataErrorDialog() {
        AlertDialogUtils.showSingleBtnDialog(this, R.string.limit_city, R.string.city_data_error, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // RESULT_CANCELED is set before finishing so the caller can tell no city was
                // chosen.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
