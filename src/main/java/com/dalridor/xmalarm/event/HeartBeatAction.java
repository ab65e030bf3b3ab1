package com.dalridor.xmalarm.event;

/**
 * 心跳事件
 */

public class HeartBeatAction {
}
