package com.dalridor.xmalarm.event;

/**
 * 新增或修改了闹钟、提醒、限行事件
 */

public class AddAlarmAction {

    // 闹钟广播的 action
    private final String action;
    // 该 action 下的闹钟类型
    private final int type;

    public AddAlarmAction(String action, int type) {
        this.action = action;
        this.type = type;
    }
}
