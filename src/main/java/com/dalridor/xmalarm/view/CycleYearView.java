/*
 * A month-and-day picker with no year wheel. The year is read once from the start time and only
 * decides how long each month is. The constructor inflates the layout, hides the years wheel and
 * reads year, month and day from the time. It then builds the month wheel before the day wheel,
 * because the day list length depends on the month. Changing the month rebuilds the day list; any
 * change reads both wheels back into the fields and posts a change event on the default EventBus.
 * The event carries no data, so subscribers read selectedMonth() and selectedDate().
 */
package com.dalridor.xmalarm.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.dalridor.commonlibs.utils.DensityUtil;
import com.dalridor.commonlibs.utils.TimeUtils;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.event.CycleDataChangeEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * function：日期选择控件
 * 日期选择控件
 */

public class CycleYearView extends LinearLayout {

    private static final int MIN_MONTH = 1;//最小，月

    private static final int MIN_DATE = 1;//最小，日

    private static final int MAX_MONTH = 12;//最大，月

    private AbstractWheel mMonths;
    private Context context;
    private AbstractWheel mDays;
    /**
     * selectedDate is 1-based (wheel item plus one). selectedMonth is the month wheel's item
     * index, 0 for the first label. selectedYear is not changed after construction.
     */
    private int selectedDate;
    private int selectedYear;
    private int selectedMonth;

    public CycleYearView(Context context) {
        this(context, null, System.currentTimeMillis());
    }

    public CycleYearView(Context context, long selectTime) {
        this(context, null, selectTime);
    }

    public CycleYearView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, System.currentTimeMillis());
    }

    public CycleYearView(Context context, @Nullable AttributeSet attrs, long selectTime) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.view_date_wheel, this);
        initView();
        initData(selectTime);
    }

    /**
     * 默认选择的日期
     * @param month
     * @param date
     */
    public void selectDate(int month, int date) {
        // The month listener rebuilds the day list for the new month, keeping selectedDate.
        selectedDate = date;
        // This must run before the day is set, because the day index below has to fit the day list
        // of the new month. month is an item index and date is 1-based, so date 3 becomes item 2.
        mMonths.setCurrentItem(month, false);
        mDays.setCurrentItem(date - 1, false);
    }

    private void initView() {
        // The shared layout also has a years wheel; it is hidden here and not read anywhere in
        // this view.
        findViewById(R.id.years).setVisibility(GONE);
        mMonths = (AbstractWheel) findViewById(R.id.months);
        mDays = (AbstractWheel) findViewById(R.id.days);
    }

    private void initData(long selectTime) {
        selectedYear = TimeUtils.getYear(selectTime);
        selectedMonth = TimeUtils.getMonth(selectTime);
        selectedDate = TimeUtils.getDate(selectTime);

        initMonthAdapter();
        initDateAdapter();
    }

    @SuppressWarnings("unchecked")
    private void initMonthAdapter() {
        int selectMonth = selectedMonth;
        // Labels run from 1 to 12, so item 0 shows 1; the stored month is used directly as the
        // item index.
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(context, MIN_MONTH, MAX_MONTH, context.getString(R.string.month_label));
        monthAdapter.setTextColor(getResources().getColor(R.color.blue));
        monthAdapter.setTextTypeface(Typeface.DEFAULT);
        monthAdapter.setTextSize(20);
        monthAdapter.setItemPadding(DensityUtil.dip2px(10));
        mMonths.setViewAdapter(monthAdapter);
        // The wheel is cyclic, so scrolling past the last month wraps round to the first.
        mMonths.setCyclic(true);
        mMonths.setCurrentItem(selectMonth);
        mMonths.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // The rebuild is skipped when the stored month already matches, as happens after
                // updateSelect has set it.
                if (selectedMonth != newValue) {
                    selectedMonth = newValue;
                    initDateAdapter();
                    updateSelect();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void initDateAdapter() {
        int selectYear = selectedYear;
        int selectMonth = selectedMonth;
        int selectDate = selectedDate;

        // The upper bound comes from the selected year and month. For example, if getMaxDate
        // returns 30 the list runs from 1 to 30, and a stored day of 31 lands on item 29, shown as
        // 30.
        NumericWheelAdapter dateAdapter = new NumericWheelAdapter(context, MIN_DATE, TimeUtils.getMaxDate(selectYear, selectMonth), context.getString(R.string.date_label));
        dateAdapter.setTextColor(getResources().getColor(R.color.blue));
        dateAdapter.setTextTypeface(Typeface.DEFAULT);
        dateAdapter.setTextSize(20);
        dateAdapter.setItemPadding(DensityUtil.dip2px(10));
        mDays.setViewAdapter(dateAdapter);
        mDays.setCyclic(true);
        // a day the month lacks moves to its last day instead of wrapping round the cyclic wheel
        mDays.setCurrentItem(Math.min(selectDate, dateAdapter.getItemsCount()) - 1);
        mDays.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // newValue is an item index; updateSelect below reads the wheel again and stores
                // the index plus one.
                if (oldValue != newValue) {
                    selectedDate = newValue;
                    updateSelect();
                }
            }
        });
    }

    private void updateSelect() {
        // Both fields are read back from the wheels rather than taken from the listener values, so
        // they stay in step with what is shown.
        selectedMonth = mMonths.getCurrentItem();
        selectedDate = mDays.getCurrentItem() + 1;

        //通知日期发生变化
        EventBus.getDefault().post(new CycleDataChangeEvent());
    }

    /**
     * Returns the month wheel's item index, not a 1-based month.
     */
    public int selectedMonth() {
        return selectedMonth;
    }

    public int selectedDate() {
        return selectedDate;
    }
}
