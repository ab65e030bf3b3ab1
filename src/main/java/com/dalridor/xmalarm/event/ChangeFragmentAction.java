package com.dalridor.xmalarm.event;

/**
 * 首页切换 tab 事件
 */

public class ChangeFragmentAction {

    // 0 - 闹钟 1 - 提醒 2 - 限行
    private final int index;

    public ChangeFragmentAction(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
