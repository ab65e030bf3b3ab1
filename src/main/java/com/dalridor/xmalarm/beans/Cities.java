/*
 * Groups cities under one pinyin first letter. A group's identity is the letter alone, so a list
 * of groups can be searched with a new instance holding just the letter, and the found group's
 * list is then filled in place.
 */
package com.dalridor.xmalarm.beans;

import com.dalridor.xmalarm.db.dao.CityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 按拼音首字母分组的城市
 */
public class Cities {

    private final String firstLetter;
    private final List<CityInfo> cityInfos = new ArrayList<>();

    public Cities(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    /**
     * 非空、可修改的列表，调用方直接往里添加城市
     */
    public List<CityInfo> getCityInfos() {
        return cityInfos;
    }

    // 以首字母判等，便于 indexOf(new Cities(letter)) 查找分组
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Cities)) return false;
        Cities other = (Cities) o;
        // Groups with the same letter are equal even when their city lists differ; a null letter
        // equals only another null letter.
        return firstLetter == null ? other.firstLetter == null : firstLetter.equals(other.firstLetter);
    }

    @Override
    public int hashCode() {
        // Matches equals: the hash uses only the letter, and is 0 for null.
        return firstLetter == null ? 0 : firstLetter.hashCode();
    }
}
