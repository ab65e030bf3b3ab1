package com.dalridor.xmalarm.event;

/**
 * 用户信息发生变化事件
 */

public class UserInfoChangeEvent {
}
