/*
 * Holds one row of a checkable list: its text, a checked flag, an optional payload of type T, a
 * resource id and an optional Activity class to open. The mutex flag is only stored here; no
 * method of this class unchecks other items.
 */
package com.dalridor.xmalarm.beans;

import android.app.Activity;

/**
 * 列表中可勾选的一项
 *
 * @param <T> 附带的数据
 */
public class UiCheckItem<T> {

    private int id;
    private String content;
    private boolean checked;
    // 互斥项（如"只响一次"），选中时其他项取消
    private boolean mutex;
    /**
     * Payload carried with the row, of the type given by T; null unless set.
     */
    private T obj;
    private int resId;
    // 点击后要打开的页面
    private Class<? extends Activity> activity;

    public UiCheckItem() {
    }

    public UiCheckItem(String content) {
        this.content = content;
    }

    /**
     * For rows that open a page. The activity can be set only through this constructor, since the
     * class has no setter for it.
     */
    public UiCheckItem(String content, Class<? extends Activity> activity) {
        this.content = content;
        this.activity = activity;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isMutex() {
        return mutex;
    }

    public void setMutex(boolean mutex) {
        this.mutex = mutex;
    }

    public T getObj() {
        return obj;
    }

    public void setObj(T obj) {
        this.obj = obj;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public Class<? extends Activity> getActivity() {
        return activity;
    }
}
