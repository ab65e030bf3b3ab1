/*
 * Holds the city id, city name and car string of a restriction entry being edited, as a mutable
 * bean that can be filled field by field through setters or all at once through the three-argument
 * constructor.
 */
package com.dalridor.xmalarm.beans;

/**
 * 用于记录需要编辑的限行数据
 */
public class EditLimit {

    private int cacheCityId;

    private String cacheCityName;

    private String cacheCar;

    public EditLimit() {
    }

    /**
     * Fills every field in one step; the no-argument constructor instead leaves the id at 0 and
     * both strings null until the setters run.
     */
    public EditLimit(int cacheCityId, String cacheCityName, String cacheCar) {
        this.cacheCityId = cacheCityId;
        this.cacheCityName = cacheCityName;
        this.cacheCar = cacheCar;
    }

    public int getCacheCityId() {
        return cacheCityId;
    }

    public void setCacheCityId(int cacheCityId) {
        this.cacheCityId = cacheCityId;
    }

    public String getCacheCityName() {
        return cacheCityName;
    }

    public void setCacheCityName(String cacheCityName) {
        this.cacheCityName = cacheCityName;
    }

    public String getCacheCar() {
        return cacheCar;
    }

    public void setCacheCar(String cacheCar) {
        this.cacheCar = cacheCar;
    }

}
