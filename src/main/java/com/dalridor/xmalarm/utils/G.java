/*
 * Static app-wide values built once when the class loads: a web offline cache path, a map from
 * bundled ring resource ids to names, and a city-to-plate-abbreviation table. The cache path calls
 * XMApp.getInstance() at class load, so the application object must exist before G is first used.
 * LinkedHashMap keeps insertion order, which fixes both the ring order rawRingMap hands out and
 * the order in which getCityShortName tests cities.
 */
package com.dalridor.xmalarm.utils;

import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.XMApp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 全局常量与数据
 */
public final class G {

    /**
     * 网页离线缓存目录（应用缓存目录下）
     */
    public static final String DEFAULT_OFFLINE_CACHE_DIR =
            XMApp.getInstance().getCacheDir().getAbsolutePath() + "/webcache";

    /**
     * res/raw 中的铃声：资源id -> 名称，按铃声列表的顺序
     */
    private static final Map<Integer, String> RAW_RINGS = new LinkedHashMap<>();

    /**
     * 城市 -> 车牌省份简称（直辖市和省会，外加深圳）
     */
    private static final Map<String, String> CITY_SHORT_NAMES = new LinkedHashMap<>();

    static {
        // The order of these puts is the ring order callers of rawRingMap see.
        RAW_RINGS.put(R.raw.zhulinniaoyu, "竹林鸟语");
        RAW_RINGS.put(R.raw.hefengsongluan, "和风松峦");
        RAW_RINGS.put(R.raw.bowuqincheng, "薄雾琴城");
        RAW_RINGS.put(R.raw.limingxuanlv, "黎明旋律");
        RAW_RINGS.put(R.raw.poxiaozhiying, "破晓之影");
        RAW_RINGS.put(R.raw.chuxingtianlan, "初醒天籁");

        CITY_SHORT_NAMES.put("北京", "京");
        CITY_SHORT_NAMES.put("天津", "津");
        CITY_SHORT_NAMES.put("上海", "沪");
        CITY_SHORT_NAMES.put("重庆", "渝");
        CITY_SHORT_NAMES.put("石家庄", "冀");
        CITY_SHORT_NAMES.put("太原", "晋");
        CITY_SHORT_NAMES.put("呼和浩特", "蒙");
        CITY_SHORT_NAMES.put("沈阳", "辽");
        CITY_SHORT_NAMES.put("长春", "吉");
        CITY_SHORT_NAMES.put("哈尔滨", "黑");
        CITY_SHORT_NAMES.put("南京", "苏");
        CITY_SHORT_NAMES.put("杭州", "浙");
        CITY_SHORT_NAMES.put("合肥", "皖");
        CITY_SHORT_NAMES.put("福州", "闽");
        CITY_SHORT_NAMES.put("南昌", "赣");
        CITY_SHORT_NAMES.put("济南", "鲁");
        CITY_SHORT_NAMES.put("郑州", "豫");
        CITY_SHORT_NAMES.put("武汉", "鄂");
        CITY_SHORT_NAMES.put("长沙", "湘");
        CITY_SHORT_NAMES.put("广州", "粤");
        // Two keys may share a value; only the keys must differ, because a repeated put would
        // overwrite the earlier entry.
        CITY_SHORT_NAMES.put("深圳", "粤");
        CITY_SHORT_NAMES.put("南宁", "桂");
        CITY_SHORT_NAMES.put("海口", "琼");
        CITY_SHORT_NAMES.put("成都", "川");
        CITY_SHORT_NAMES.put("贵阳", "贵");
        CITY_SHORT_NAMES.put("昆明", "云");
        CITY_SHORT_NAMES.put("拉萨", "藏");
        CITY_SHORT_NAMES.put("西安", "陕");
        CITY_SHORT_NAMES.put("兰州", "甘");
        CITY_SHORT_NAMES.put("西宁", "青");
        CITY_SHORT_NAMES.put("银川", "宁");
        CITY_SHORT_NAMES.put("乌鲁木齐", "新");
    }

    private G() {
    }

    public static Map<Integer, String> rawRingMap() {
        // Returns the map itself, not a copy.
        return RAW_RINGS;
    }

    /**
     * raw铃声的名称，未知的id返回null
     */
    public static String getRawRingName(int rawResId) {
        return RAW_RINGS.get(rawResId);
    }

    /**
     * 城市所在省份的车牌简称，如 "北京市" -> "京"，未知城市返回null
     */
    public static String getCityShortName(String cityName) {
        // Null yields null rather than a NullPointerException from contains.
        if (cityName == null) return null;
        for (Map.Entry<String, String> entry : CITY_SHORT_NAMES.entrySet()) {
            // Substring test in table order: the first key found anywhere in cityName wins, so a
            // name containing two keys gets the earlier key's value.
            if (cityName.contains(entry.getKey())) return entry.getValue();
        }
        return null;
    }
}
