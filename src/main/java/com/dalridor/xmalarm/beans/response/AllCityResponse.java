/*
 * Carries a server reply whose body is a list of CityInfo records, on top of what BaseResponse
 * holds.
 */
package com.dalridor.xmalarm.beans.response;

import com.dalridor.xmalarm.db.dao.CityInfo;
import com.dalridor.xmalarm.net.BaseResponse;

import java.util.List;

/**
 * 获取所有城市
 */

public class AllCityResponse extends BaseResponse{

    /**
     * Null until setBody runs; the getter hands back this same list, not a copy.
     */
    private List<CityInfo> body;

    public List<CityInfo> getBody() {
        return body;
    }

    public void setBody(List<CityInfo> body) {
        this.body = body;
    }
}
