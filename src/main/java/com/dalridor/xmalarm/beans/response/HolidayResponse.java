/*
 * Response whose body is the list of holiday time values; getBody returns that parsed list itself,
 * not a copy.
 */
package com.dalridor.xmalarm.beans.response;

import com.dalridor.xmalarm.net.BaseResponse;

import java.util.List;

/**
 * 节假日列表
 */
public class HolidayResponse extends BaseResponse {

    /**
     * 每个节假日一个时间值，原样存入 HolidayInfo.holiday
     */
    private List<Long> body;

    public List<Long> getBody() {
        return body;
    }
}
