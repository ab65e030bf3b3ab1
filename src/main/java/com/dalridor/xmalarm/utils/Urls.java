/*
 * Holds the server endpoint addresses as static constants, each built by appending a path to
 * BASE_URL. Because they are computed once, changing the host property later does not change them.
 * SHARE_URL is a fixed address and does not follow the host.
 */
package com.dalridor.xmalarm.utils;

public class Urls {

    // 系统属性 xmalarm.host 可换成别的服务器（如 stubs 中的替身），在本类加载时读取
    public static final String BASE_HOST = System.getProperty("xmalarm.host", "https://api.alarmservice.example");
    /**
     * Every endpoint below follows the host: a host H makes POST_LOGIN equal to H +
     * "/service/login".
     */
    public static final String BASE_URL = BASE_HOST+ "/service";
    public static final String POST_CHECK_VERSION = BASE_URL+"/checkVersion";//检查升级
    public static final String POST_SAVE_SUGGREST = BASE_URL +"/saveSuggest";//保存意见
    public static final String POST_UPLOAD_INFO = BASE_URL + "/uploadAlarmNum";//上传闹钟数量
    public static final String POST_REGISTER = BASE_URL + "/register";//注册
    public static final String POST_LOGIN = BASE_URL + "/login";//登录
    public static final String POST_MODIFY_PWD = BASE_URL + "/modifyPwd";//修改密码
    public static final String POST_RESET_PWD = BASE_URL + "/resetPwd";//重置密码
    public static final String GET_HOLIDAY_LIST = BASE_URL + "/holidayList";//节假日列表
    public static final String GET_ALL_CITY = BASE_URL + "/cityList";
    public static final String GET_LIMIT_CITY = BASE_URL + "/limitCityList";
    public static final String SHARE_URL = "http://www.alarmservice.example/share.html";

}
