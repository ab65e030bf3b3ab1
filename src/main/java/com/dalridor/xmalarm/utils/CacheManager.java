/*
 * Lazily created singleton holding two in-memory caches: the limit being edited and the city list.
 * getInstance uses double-checked locking on the class, and the edit-limit accessors synchronize
 * on the instance. The city list is a volatile field with plain reads and writes.
 */
package com.dalridor.xmalarm.utils;

import com.dalridor.xmalarm.beans.Cities;
import com.dalridor.xmalarm.beans.EditLimit;

import java.util.List;

/**
 * 内存缓存(单例)：正在编辑的限行数据、城市列表
 */
public final class CacheManager {

    private EditLimit cacheEditLimit;

    /**
     * 在后台线程读取、在主线程写入
     */
    private volatile List<Cities> cacheCities;

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        if (sInstance == null) {
            synchronized (CacheManager.class) {
                if (sInstance == null) {
                    sInstance = new CacheManager();
                }
            }
        }
        return sInstance;
    }

    private static CacheManager sInstance;

    /**
     * 不会返回null；没有缓存时新建一个，城市id为-1（未设置）
     */
    public synchronized EditLimit getCacheEditLimit() {
        if (cacheEditLimit == null) {
            // The first read, or the first read after setCacheEditLimit(null), makes a fresh
            // limit. Later reads return that same object, so changes to it are shared by every
            // caller.
            cacheEditLimit = new EditLimit(-1, null, null);
        }
        return cacheEditLimit;
    }

    public synchronized void setCacheEditLimit(EditLimit editLimit) {
        this.cacheEditLimit = editLimit;
    }

    /**
     * 未缓存时返回null
     */
    public List<Cities> getCacheCities() {
        return cacheCities;
    }

    public void setCacheCities(List<Cities> cities) {
        this.cacheCities = cities;
    }
}
