/*
 * Opens the app's SQLite database through OrmLite and hands out data access objects for its
 * tables. getInstance creates one helper lazily from the application object. The static
 * getHelperDao, getQueryBuilder and getDeleteBuilder all go through that instance, so their
 * callers share one connection source. On first creation onCreate builds one table per record
 * class; onUpgrade is empty, so raising the version leaves existing tables as they are.
 */
package com.dalridor.xmalarm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.dalridor.xmalarm.XMApp;
import com.dalridor.xmalarm.db.dao.AlarmDetailInfo;
import com.dalridor.xmalarm.db.dao.AlarmInfo;
import com.dalridor.xmalarm.db.dao.CityInfo;
import com.dalridor.xmalarm.db.dao.CycleAlarmInfo;
import com.dalridor.xmalarm.db.dao.HolidayInfo;
import com.dalridor.xmalarm.db.dao.LimitInfo;
import com.dalridor.xmalarm.db.dao.LimitPeriod;
import com.dalridor.xmalarm.db.dao.LimitRule;
import com.dalridor.xmalarm.db.dao.RemindInfo;
import com.dalridor.xmalarm.db.dao.UserInfo;

import java.sql.SQLException;

public class OrmDBHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Changing this name makes the app open a new, empty database file and leave the old one
     * behind.
     */
    private static final String DB_NAME = "xmm_alarm";

    /**
     * Raising this number makes existing installs run onUpgrade, and since that is empty, schema
     * changes reach only databases that onCreate builds fresh.
     */
    private static final int DB_CURRENT_VERSION = 5;


    public OrmDBHelper(Context context) {
        this(context, DB_NAME, null, DB_CURRENT_VERSION);
    }

    public OrmDBHelper(Context context, String databaseName,
                       SQLiteDatabase.CursorFactory factory,
                       int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
        // The first failing createTable stops the remaining calls and is only printed, so the
        // database still opens with just the tables made before the failure.
        try {
            //创建表
            TableUtils.createTable(cs, AlarmInfo.class);
            TableUtils.createTable(cs, CycleAlarmInfo.class);
            TableUtils.createTable(cs, RemindInfo.class);
            TableUtils.createTable(cs, LimitInfo.class);
            TableUtils.createTable(cs, LimitRule.class);
            TableUtils.createTable(cs, LimitPeriod.class);
            TableUtils.createTable(cs, CityInfo.class);
            TableUtils.createTable(cs, UserInfo.class);
            TableUtils.createTable(cs, HolidayInfo.class);
            TableUtils.createTable(cs, AlarmDetailInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {

    }


    /**
     * Marked volatile so that the double-checked lock in getInstance publishes a fully built
     * helper to other threads.
     */
    private static volatile OrmDBHelper sInstance;

    public static OrmDBHelper getInstance() {
        if (sInstance == null) {
            synchronized (OrmDBHelper.class) {
                if (sInstance == null) {
                    // Built from the application object rather than a caller's context, so the
                    // helper does not hold on to any activity.
                    sInstance = new OrmDBHelper(XMApp.getInstance());
                }
            }
        }
        return sInstance;
    }

    /**
     * Assumes Integer ids for every record class; RuntimeExceptionDao rethrows SQLException as a
     * RuntimeException instead of a checked exception.
     */
    public static <T> RuntimeExceptionDao<T, Integer> getHelperDao(Class<T> clazz) {
        return getInstance().getRuntimeExceptionDao(clazz);
    }

    /**
     * Each call returns a new builder, so conditions set on one query do not carry over to the
     * next.
     */
    public static  <T> QueryBuilder<T, Integer> getQueryBuilder(Class<T> clazz) {
        return getHelperDao(clazz).queryBuilder();
    }

    /**
     * Also a new builder per call; a delete built with no where clause removes every row of the
     * table.
     */
    public static <T> DeleteBuilder<T, Integer> getDeleteBuilder(Class<T> clazz) {
        return getHelperDao(clazz).deleteBuilder();
    }


}
