/*
 * Provides static helpers that read and write the app's ORMLite tables, getting each DAO and query
 * builder from OrmDBHelper. Alarms, reminders, limit entries and alarm detail rows are tied to a
 * user through the "uid" column, filled from UserManager's current user id on save and used as a
 * filter on most lookups. saveUserInfo keeps exactly one user row marked status 1, and on creating
 * a user it moves rows with uid -1 to that user through checkUserId. List saves run inside
 * callBatchTasks, and limit rules and holidays replace their old rows, while alarm detail rows are
 * pruned by time before each save.
 */
package com.dalridor.xmalarm.db;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.dalridor.commonlibs.utils.TimeUtils;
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
import com.dalridor.xmalarm.utils.UserManager;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 数据库工具类
 */
public final class OrmDBUtils {

    // 数据库操作的批处理工具
    public static <T> T batchOperations(Class<T> clazz, final Callable<Void> callable) {
        // Runs the callable through callBatchTasks on the DAO for clazz, so every write the
        // callable makes goes through one batch call instead of being issued separately.
        final RuntimeExceptionDao<T, Integer> dao = OrmDBHelper.getHelperDao(clazz);
        dao.callBatchTasks(callable);
        // The result is always null, and every caller in this class ignores it.
        return null;
    }

    /******************
     * AlarmInfo 相关的操作
     */
    public static RuntimeExceptionDao<AlarmInfo, Integer> getAlarmDao() {
        return OrmDBHelper.getHelperDao(AlarmInfo.class);
    }

    /**
     * 保存用户信息，首次保存时把用户id为-1的数据归到该用户
     */
    public static void saveUserInfo(final UserInfo userInfo) throws SQLException {
        // Loads every stored user with no filter, so the loop below sees all accounts, not only
        // the active one.
        RuntimeExceptionDao<UserInfo, Integer> dao = OrmDBHelper.getHelperDao(UserInfo.class);
        List<UserInfo> userInfos = OrmDBHelper.getQueryBuilder(UserInfo.class).query();
        // On an empty table the new user becomes the only row, and it is marked active.
        // checkUserId then moves any rows still tagged uid -1 over to this user.
        if (userInfos == null || userInfos.isEmpty()) {
            userInfo.setStatus(1);
            dao.create(userInfo);
            checkUserId();
        } else {
            boolean stored = false;
            for (UserInfo info : userInfos) {
                // getServerId() must not be null, or equals throws NullPointerException. The
                // serverId is the key that tells whether this account has been saved before.
                if (userInfo.getServerId().equals(info.getServerId())) {
                    stored = true;
                    // The stored userId is copied into the incoming object so that updating it
                    // keeps the same local user id. checkUserId is not called on this path.
                    int userId = info.getUserId();
                    userInfo.setStatus(1);
                    userInfo.setUserId(userId);
                    dao.update(userInfo);
                } else {
                    // Each stored row with a different serverId is set to status 0. After the loop
                    // only the matching or newly created row has status 1, which is the row
                    // currentUser() looks up.
                    info.setStatus(0);
                    dao.update(info);
                }
            }
            // A serverId that no stored row has is another account: it is created as the active
            // row, as with an empty table.
            if (!stored) {
                userInfo.setStatus(1);
                dao.create(userInfo);
                checkUserId();
            }
        }

    }

    /**
     * 查询当前的用户
     */
    public static UserInfo currentUser() throws SQLException {
        // Returns the first row with status 1, or null when no user has been saved. saveUserInfo
        // keeps a single such row.
        return OrmDBHelper.getQueryBuilder(UserInfo.class)
                .where().eq("status", 1).queryForFirst();
    }

    /**
     * 把用户id为-1的闹钟、提醒、限行和闹钟详情归到当前用户
     */
    private static void checkUserId() throws SQLException {
        UserInfo userInfo = currentUser();
        // It stops when there is no active user, or when that user's id is itself -1, since rows
        // would be moved from -1 to -1.
        if (userInfo == null || userInfo.getUserId() == -1) return;
        int userId = userInfo.getUserId();
        // Each of the four blocks below loads the uid -1 rows of one table, sets their uid, and
        // updates them one by one. The order of the blocks does not matter.
        List<AlarmInfo> alarmInfos = queryAllAlarms(-1);
        if (alarmInfos != null && !alarmInfos.isEmpty()) {
            RuntimeExceptionDao<AlarmInfo, Integer> dao = OrmDBHelper.getHelperDao(AlarmInfo.class);
            for (AlarmInfo info : alarmInfos) {
                info.setUserId(userId);
                dao.update(info);
            }
        }

        List<RemindInfo> remindInfos = queryAllReminds(-1);
        if (remindInfos != null && !remindInfos.isEmpty()) {
            RuntimeExceptionDao<RemindInfo, Integer> dao = OrmDBHelper.getHelperDao(RemindInfo.class);
            for (RemindInfo info : remindInfos) {
                info.setUserId(userId);
                dao.update(info);
            }
        }

        List<LimitInfo> limitInfos = queryAllLimits(-1);
        if (limitInfos != null && !limitInfos.isEmpty()) {
            RuntimeExceptionDao<LimitInfo, Integer> dao = OrmDBHelper.getHelperDao(LimitInfo.class);
            for (LimitInfo info : limitInfos) {
                info.setUserId(userId);
                dao.update(info);
            }
        }

        // queryAllLaterAlarm only returns detail rows whose alarmTime is now or later. Past detail
        // rows therefore keep uid -1.
        List<AlarmDetailInfo> detailInfos = queryAllLaterAlarm(-1);
        if (detailInfos != null && !detailInfos.isEmpty()) {
            RuntimeExceptionDao<AlarmDetailInfo, Integer> dao = OrmDBHelper.getHelperDao(AlarmDetailInfo.class);
            for (AlarmDetailInfo info : detailInfos) {
                info.setUserId(userId);
                dao.update(info);
            }
        }
    }

    /**
     * 保存一个闹钟
     */
    public static void saveAlarmInfo(AlarmInfo alarmInfo) throws SQLException {
        // 把闹钟的uid设为当前用户
        alarmInfo.setUserId(UserManager.getInstance().getUserId());
        // createOrUpdate inserts the row when its id is not stored yet, and updates the existing
        // row otherwise.
        getAlarmDao().createOrUpdate(alarmInfo);
    }

    /**
     * 保存一组闹钟
     */
    public static void saveAlarmInfos(final List<AlarmInfo> alarmInfos) {
        // Every alarm in the list is tagged with the current user id, just as saveAlarmInfo does
        // for a single alarm.
        batchOperations(AlarmInfo.class, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                RuntimeExceptionDao<AlarmInfo, Integer> dao = getAlarmDao();
                for (AlarmInfo alarmInfo : alarmInfos) {
                    // 把闹钟的uid设为当前用户
                    alarmInfo.setUserId(UserManager.getInstance().getUserId());
                    dao.createOrUpdate(alarmInfo);
                }
                return null;
            }
        });
    }

    /**
     * 保存一组自动闹钟
     */
    public static void saveCycleAlarmInfos(final List<CycleAlarmInfo> cycleAlarmInfos) {
        batchOperations(AlarmInfo.class, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The uid is not set here, and queryCycleAlarmById does not filter by user either.
                RuntimeExceptionDao<CycleAlarmInfo, Integer> dao = OrmDBHelper.getHelperDao(CycleAlarmInfo.class);
                for (CycleAlarmInfo info : cycleAlarmInfos) {
                    dao.createOrUpdate(info);
                }
                return null;
            }
        });
    }

    /**
     * 从本地数据库中查询出所有的闹钟
     */
    public static List<AlarmInfo> queryAllAlarms() throws SQLException {
        // Uses the current user's id. checkUserId calls the overload with -1 to find rows that
        // belong to no user.
        return queryAllAlarms(UserManager.getInstance().getUserId());
    }

    /**
     * 从本地数据库中查询出所有指定用户的闹钟消息
     */
    public static List<AlarmInfo> queryAllAlarms(int uid) throws SQLException {
        // Rows are sorted by alarmId ascending. The result is an empty list, not null, when the
        // user has no alarms.
        return OrmDBHelper.getQueryBuilder(AlarmInfo.class)
                .orderBy("alarmId", true)
                .where().eq("uid", uid)
                .query();
    }

    /**
     * 根据闹钟的id,查询该闹钟
     */
    public static AlarmInfo queryAlarmById(int alarmId) throws SQLException {
        QueryBuilder<AlarmInfo, Integer> queryBuilder = OrmDBHelper.getQueryBuilder(AlarmInfo.class);
        // The lookup is limited to the current user, so an alarmId stored under another uid gives
        // null.
        return queryBuilder
                .where().eq("uid", UserManager.getInstance().getUserId())
                .and().eq("alarmId", alarmId)
                .queryForFirst();
    }

    /**
     * 根据自动闹钟的id，获取该闹钟
     */
    public static CycleAlarmInfo queryCycleAlarmById(int cycleAlarmId) throws SQLException {
        QueryBuilder<CycleAlarmInfo, Integer> queryBuilder = OrmDBHelper.getQueryBuilder(CycleAlarmInfo.class);
        // Finds the cycle alarm by its id alone, with no uid filter, and returns null when none
        // matches.
        return queryBuilder
                .where().eq("cycleAlarmId", cycleAlarmId)
                .queryForFirst();

    }

    /**
     * 删除一个闹钟
     */
    public static int deleteAlarm(AlarmInfo alarmInfo) {
        // Deletes by the entity's id and returns the number of rows removed, 0 when none matched.
        return OrmDBHelper.getHelperDao(AlarmInfo.class).delete(alarmInfo);
    }

    /**
     * 根据自动闹钟，获取实际闹钟的alarmId
     */
    public static int queryAlarmInfoByCycleId(int cycleAlarmId) {
        // A SQLException is caught and printed, and then the lookup is treated as not found.
        CycleAlarmInfo info = null;
        try {
            info = OrmDBUtils.queryCycleAlarmById(cycleAlarmId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Returns -1 when the cycle alarm is missing, when the query failed, or when it has no
        // linked alarmInfo. Otherwise it returns the linked alarm's alarmId.
        return info != null && info.alarmInfo != null ? info.alarmInfo.getAlarmId() : -1;
    }

    /**
     * 保存一个生活提醒实体
     */
    public static void saveRemindInfo(RemindInfo remindInfo) throws SQLException {
        // Reminders are scoped by uid in the same way as alarms, so queryRemindById can find this
        // row again for the current user.
        remindInfo.setUserId(UserManager.getInstance().getUserId());
        OrmDBHelper.getHelperDao(RemindInfo.class)
                .createOrUpdate(remindInfo);
    }

    /**
     * 从本地数据库查询出所有的生活提醒消息
     */
    public static List<RemindInfo> queryAllReminds() throws SQLException {
        return queryAllReminds(UserManager.getInstance().getUserId());
    }

    /**
     * 从本地数据库查询出所有的生活提醒消息
     */
    public static List<RemindInfo> queryAllReminds(int uid) throws SQLException {
        // Sorted by remindId ascending. Passing -1 returns reminders that no user owns.
        return OrmDBHelper.getQueryBuilder(RemindInfo.class)
                .orderBy("remindId", true)
                .where().eq("uid", uid)
                .query();
    }

    /**
     * 根据提醒的id，查询提醒消息
     */
    public static RemindInfo queryRemindById(int remindId) throws SQLException {
        QueryBuilder<RemindInfo, Integer> queryBuilder = OrmDBHelper.getQueryBuilder(RemindInfo.class);
        // Both the current uid and remindId must match, and null is returned otherwise.
        return queryBuilder
                .where().eq("uid", UserManager.getInstance().getUserId())
                .and().eq("remindId", remindId)
                .queryForFirst();
    }

    /**
     * 删除一个提醒项
     */
    public static int deleteRemind(RemindInfo remindInfo) {
        return OrmDBHelper.getHelperDao(RemindInfo.class).delete(remindInfo);
    }

    /**
     * 保存一个限行实体
     */
    public static void saveLimitInfo(LimitInfo limitInfo) throws SQLException {
        limitInfo.setUserId(UserManager.getInstance().getUserId());
        OrmDBHelper.getHelperDao(LimitInfo.class).createOrUpdate(limitInfo);
    }

    /**
     * 从本地数据库查询出所有的限行消息
     */
    public static List<LimitInfo> queryAllLimits() throws SQLException {
        return queryAllLimits(UserManager.getInstance().getUserId());
    }

    /**
     * 从本地数据库查询出所有的限行消息
     */
    public static List<LimitInfo> queryAllLimits(int uid) throws SQLException {
        // Sorted by limitId ascending and filtered by uid, in the same pattern as alarms and
        // reminders.
        return OrmDBHelper.getQueryBuilder(LimitInfo.class)
                .orderBy("limitId", true).where()
                .eq("uid", uid)
                .query();
    }

    /**
     * 根据限行的id, 从本地数据库查询指定的限行消息
     */
    public static LimitInfo queryLimitById(int limitId) throws SQLException {
        QueryBuilder<LimitInfo, Integer> queryBuilder = OrmDBHelper.getQueryBuilder(LimitInfo.class);
        // Limited to the current user, so a matching limitId under another uid gives null.
        return queryBuilder
                .where().eq("uid", UserManager.getInstance().getUserId())
                .and().eq("limitId", limitId).queryForFirst();
    }

    /**
     * 删除一个限行提醒
     */
    public static int deleteLimit(LimitInfo limitInfo) {
        return OrmDBHelper.getHelperDao(LimitInfo.class).delete(limitInfo);
    }

    /**
     * 保存所有的限行规则实体
     */
    public static void saveLimitRules(final List<LimitRule> limitRules) throws SQLException {
        // For each rule, the steps run in a fixed order. First the rule row is created or updated
        // by serverId, then its old periods are deleted, and then its new periods are written.
        batchOperations(LimitRule.class, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                RuntimeExceptionDao<LimitRule, Integer> dao = OrmDBHelper.getHelperDao(LimitRule.class);
                for (LimitRule limitRule : limitRules) {
                    // 先查询是否有老的数据，有就删除下
                    createOrUpdateLimitRule(dao, limitRule);
                    // This step relies on createOrUpdateLimitRule() having just replaced periods
                    // with the stored rule's periods, so it removes the old time periods before
                    // the new list is written.
                    deletePeriod(limitRule);
                    createOrUpdatePeriod(limitRule);
                }
                return null;
            }
        });
    }

    /**
     * 删除一个规则的限行时间段
     */
    private static void deletePeriod(LimitRule limitRule) {
        // A rule that had no earlier stored row keeps its own periods field. When that field is
        // null there is nothing to delete.
        if (limitRule == null || limitRule.periods == null) return;
        RuntimeExceptionDao<LimitPeriod, Integer> dao = OrmDBHelper.getHelperDao(LimitPeriod.class);
        // Deletes the given collection of period rows by their ids.
        dao.delete(limitRule.periods);
    }

    /**
     * 保存一个规则的限行时间段
     */
    private static void createOrUpdatePeriod(LimitRule limitRule) {
        // A rule with a null or empty period list writes no periods, so after the earlier delete
        // it is left with none.
        if (limitRule.getLimitPeriods() == null || limitRule.getLimitPeriods().isEmpty()) return;
        RuntimeExceptionDao<LimitPeriod, Integer> dao = OrmDBHelper.getHelperDao(LimitPeriod.class);
        for (LimitPeriod limitPeriod : limitRule.getLimitPeriods()) {
            // Each period's back-reference is set to the rule just saved, so it is stored under
            // that rule's ruleId.
            limitPeriod.limitRule = limitRule;
            dao.createOrUpdate(limitPeriod);
        }
    }

    /**
     * 保存一个城市的限行规则实体
     */
    private static void createOrUpdateLimitRule(RuntimeExceptionDao<LimitRule, Integer> dao, LimitRule limitRule) throws SQLException {

        // Rules are matched by serverId across all rows, with no uid filter.
        LimitRule first =
                dao.queryBuilder()
                        .where().eq("serverId", limitRule.getServerId())
                        .queryForFirst();
        // -1 stands for no stored rule. For example, if a stored rule has serverId 7 and ruleId 3,
        // the incoming rule gets ruleId 3 and overwrites that row instead of adding a new one.
        int ruleId = first == null ? -1 : first.getRuleId();
        if (ruleId == -1) {
            dao.create(limitRule);
        } else {
            limitRule.setRuleId(ruleId);
            dao.update(limitRule);
        }
        // The stored rule's periods replace the incoming periods field, so deletePeriod removes
        // the old rows. The new list is still read through getLimitPeriods().
        if (first != null)
            limitRule.periods = first.periods;
    }

    /**
     * 查询所有的限行规则
     */
    public static List<LimitRule> queryAllLimitRules() throws SQLException {
        // Limit rules are shared across users: this query and the lookup by city have no uid
        // filter.
        return OrmDBHelper.getQueryBuilder(LimitRule.class)
                .orderBy("ruleId", true)
                .query();
    }

    /**
     * 根据城市id，从本地数据库查询限行规则
     */
    public static LimitRule queryLimitRuleByCityId(int cityId) throws SQLException {
        QueryBuilder<LimitRule, Integer> queryBuilder = OrmDBHelper.getQueryBuilder(LimitRule.class);
        // Returns the first rule for the city, or null when none exists.
        return queryBuilder
                .where().eq("cityId", cityId)
                .queryForFirst();
    }

    /**
     * 删除一个城市的限行规则实体
     */
    public static int deleteLimit(LimitRule limitRule) {
        // Only the rule row is deleted. Its LimitPeriod rows are not touched by this call.
        return OrmDBHelper.getHelperDao(LimitRule.class).delete(limitRule);
    }
    /************************* 城市 相关的 *******************/

    /**
     * 保存城市信息集合
     */
    public static void saveCities(final List<CityInfo> cityInfos) throws SQLException {
        // 保存城市列表
        batchOperations(CityInfo.class, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Cities are upserted by id, so rows not present in the new list stay in the
                // table.
                RuntimeExceptionDao<CityInfo, Integer> dao = OrmDBHelper.getHelperDao(CityInfo.class);
                for (CityInfo cityInfo : cityInfos) {
                    dao.createOrUpdate(cityInfo);
                }
                return null;
            }
        });
    }

    /**
     * 查询出所有的城市信息
     */
    public static List<CityInfo> queryAllCity() throws SQLException {
        // Sorted by the id column ascending. No uid filter applies.
        return OrmDBHelper.getQueryBuilder(CityInfo.class)
                .orderBy("id", true)
                .query();
    }

    /**
     * 根据拼音或者城市名称，查询出所有的相关的城市
     */
    public static List<CityInfo> queryCity(String key) throws SQLException {
        QueryBuilder<CityInfo, Integer> builder = OrmDBHelper.getQueryBuilder(CityInfo.class);
        // The key goes into LIKE as given. Callers must add % wildcards for partial matches;
        // without them, only whole values of name or pinyin match.
        return builder.where().like("name", key).or().like("pinyin", key).query();
    }

    /**
     * 保存所有的节假日信息
     */
    public static void saveHolidayInfos(final List<HolidayInfo> holidayInfos) throws SQLException {
        batchOperations(HolidayInfo.class, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The whole table is cleared before inserting, so after this call it holds only
                // the entries from this list.
                RuntimeExceptionDao<HolidayInfo, Integer> dao = OrmDBHelper.getHelperDao(HolidayInfo.class);
                // 先将之前的数据全部删除
                dao.deleteBuilder().delete();
                for (HolidayInfo holidayInfo : holidayInfos) {
                    Long holiday = holidayInfo.getHoliday();
                    // Entries with a null holiday value are skipped. This means they are dropped
                    // entirely, since the old rows were already deleted.
                    if (holiday == null) continue;
                    dao.createOrUpdate(holidayInfo);
                }
                return null;
            }
        });
    }

    /**
     * 查询从今天以后的节假日信息
     */
    public static List<HolidayInfo> queryAllLaterHoliday() throws SQLException {
        // The lower bound is computed by TimeUtils from the current time using SDF_YMD_OOO.
        // Holidays equal to that value count as later.
        return OrmDBHelper.getQueryBuilder(HolidayInfo.class)
                .orderBy("holiday", true)
                .where().ge("holiday", TimeUtils.getTimeToSeconds(TimeUtils.SDF_YMD_OOO, System.currentTimeMillis()))
                .query();
    }

    /**
     * 查询出所有的节假日信息
     */

    public static List<HolidayInfo> queryAllHoliday() throws SQLException {
        // Returns every holiday, past ones included, sorted ascending by the holiday value.
        return OrmDBHelper.getQueryBuilder(HolidayInfo.class)
                .orderBy("holiday", true)
                .query();
    }

    /**
     * 保存一个闹钟的详细信息到数据库
     */
    public static void saveAlarmDetailInfo(AlarmDetailInfo detailInfo) throws SQLException {
        // 保存前，先清理下数据库中已过期的数据
        cleanInvalidAlarm();
        // The uid is set after the cleanup, so a detail row whose alarmTime is already past is
        // still saved.
        detailInfo.setUserId(UserManager.getInstance().getUserId());
        RuntimeExceptionDao<AlarmDetailInfo, Integer> dao = OrmDBHelper.getHelperDao(AlarmDetailInfo.class);
        dao.createOrUpdate(detailInfo);
    }

    /**
     * 清理数据库中已过期的闹钟信息
     */
    public static void cleanInvalidAlarm() throws SQLException {
        DeleteBuilder<AlarmDetailInfo, Integer> deleteBuilder = OrmDBHelper.getDeleteBuilder(AlarmDetailInfo.class);
        // alarmTime is compared to System.currentTimeMillis(), so it must be stored in
        // milliseconds. The delete has no uid filter and removes past rows for every user.
        deleteBuilder.where().lt("alarmTime", System.currentTimeMillis());
        deleteBuilder.delete();
    }

    /**
     * 删除某个Action下指定闹钟的所有提醒时间点
     */
    public static void deleteAlarmDetailByAlarmId(String alarmAction, int alarmId) throws SQLException {
        DeleteBuilder<AlarmDetailInfo, Integer> deleteBuilder = OrmDBHelper.getDeleteBuilder(AlarmDetailInfo.class);
        // All three conditions must match. Only the current user's detail rows for this action and
        // alarmId are deleted, whatever their alarmTime.
        deleteBuilder
                .where().eq("uid", UserManager.getInstance().getUserId())
                .and().eq("alarmAction", alarmAction)
                .and().eq("alarmId", alarmId);
        deleteBuilder.delete();
    }

    /**
     * 查询出指定用户现在的时间之后的所有闹钟
     */
    public static List<AlarmDetailInfo> queryAllLaterAlarm(int uid) throws SQLException {
        // Uses ge, the opposite of the lt in cleanInvalidAlarm. A row whose alarmTime equals now
        // is kept by the cleanup and returned here.
        return
                OrmDBHelper.getQueryBuilder(AlarmDetailInfo.class)
                        .orderBy("alarmTime", true)
                        .where()
                        .eq("uid", uid)
                        .and().ge("alarmTime", System.currentTimeMillis())
                        .query();
    }

    /**
     * 查询出某个闹钟的所有提醒时间点
     */
    public static List<AlarmDetailInfo> queryAllLaterAlarm(String alarmAction, int alarmId) throws SQLException {
        // Fills in the current user's id and passes it to the three-argument overload.
        return queryAllLaterAlarm(UserManager.getInstance().getUserId(), alarmAction, alarmId);
    }

    /**
     * 查询出某个闹钟的所有提醒时间点
     */
    public static List<AlarmDetailInfo> queryAllLaterAlarm(int uid, String alarmAction, int alarmId) throws SQLException {
        // Returns the alarm's future detail rows in time order, earliest first, or an empty list
        // when none are left.
        return OrmDBHelper.getQueryBuilder(AlarmDetailInfo.class)
                .orderBy("alarmTime", true)
                .where().eq("uid", uid)
                .and().eq("alarmAction", alarmAction)
                .and().eq("alarmId", alarmId)
                .and()
                .ge("alarmTime", System.currentTimeMillis())
                .query();
    }

}
