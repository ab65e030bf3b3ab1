/*
 * Keeps its own copy of a city list and answers each query with a linear scan, returning a new
 * list in stored order. Before init the list is empty, and each init replaces it.
 */
package com.dalridor.xmalarm.utils;

import com.dalridor.xmalarm.db.dao.CityInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 城市搜索：按名称或拼音查找，未初始化时结果为空列表
 */
public class CitySearchTool {

    private List<CityInfo> cityInfos = new ArrayList<>();

    public void init(List<CityInfo> infos) {
        // Copying keeps later changes to the caller's list out of searches; a null list throws
        // NullPointerException.
        cityInfos = new ArrayList<>(infos);
    }

    /**
     * 模糊搜索：名称包含关键字，或拼音包含关键字（不分大小写）
     */
    public List<CityInfo> searchCities(String key) {
        String lowerKey = key.toLowerCase(Locale.ENGLISH);
        List<CityInfo> result = new ArrayList<>();
        for (CityInfo info : cityInfos) {
            // An empty key matches every city. The name test is case-sensitive, while pinyin and
            // key are both lowercased under Locale.ENGLISH, so "Bei" finds "beijing" whatever the
            // device locale.
            if (info.getName().contains(key) || info.getPinyin().toLowerCase(Locale.ENGLISH).contains(lowerKey)) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * 精确搜索：名称或拼音与关键字相同（拼音不分大小写）
     */
    public List<CityInfo> searchAccurateCities(String key) {
        List<CityInfo> result = new ArrayList<>();
        for (CityInfo info : cityInfos) {
            // A null key throws here.
            if (key.equals(info.getName()) || key.equalsIgnoreCase(info.getPinyin())) {
                result.add(info);
            }
        }
        return result;
    }
}
