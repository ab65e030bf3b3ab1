package com.dalridor.xmalarm.event;

/**
 * 循环数据变更事件
 */

public class CycleDataChangeEvent {

}
