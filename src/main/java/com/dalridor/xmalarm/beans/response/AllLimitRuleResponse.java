/*
 * Carries a server reply whose body is a list of LimitRuleResponse entries, each of which its own
 * toDao turns into a stored LimitRule.
 */
package com.dalridor.xmalarm.beans.response;

import com.dalridor.xmalarm.net.BaseResponse;

import java.util.List;

/**
 * 获取所有城市的限行规则
 */

public class AllLimitRuleResponse extends BaseResponse{

    /**
     * Null until setBody runs; no copy is made.
     */
    private List<LimitRuleResponse> body;

    public List<LimitRuleResponse> getBody() {
        return body;
    }

    public void setBody(List<LimitRuleResponse> body) {
        this.body = body;
    }
}
