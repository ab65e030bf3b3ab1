package com.dalridor.xmalarm.db.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 城市信息，由服务器返回后原样存储
 *
 */
@DatabaseTable(tableName = CityInfo.TABLE_NAME)
public class CityInfo {
    public static final String TABLE_NAME = "cityInfo";

    /**
     * The server's city id is the key, so saving the list again updates rows instead of adding
     * new ones.
     */
    @DatabaseField(columnName = "id", id = true)
    private int id;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "pinyin")
    private String pinyin;

    // 限行规则中的城市id（LimitRule.cityId）
    @DatabaseField(columnName = "mid")
    private int mid;

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public int getMid() {
        return mid;
    }
}
