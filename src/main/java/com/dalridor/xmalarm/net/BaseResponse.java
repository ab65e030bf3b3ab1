package com.dalridor.xmalarm.net;

/**
 * 服务器返回的公共部分，code 为 100 表示成功。
 * 子类各自声明 body，这里不能再声明，否则 Gson 会报重复字段
 */
public class BaseResponse {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }
}
