/*
 * A year, month and day picker that also shows the weekday of the chosen date. Years start at the
 * current year as of construction. The day list is rebuilt whenever the year or month changes, so
 * its length matches that month. Each wheel change goes through updateSelect, which reads all
 * three wheels back into the fields and refreshes the weekday text. Nothing is posted, so callers
 * read the getters.
 */
package com.dalridor.xmalarm.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.dalridor.commonlibs.utils.DensityUtil;
import com.dalridor.commonlibs.utils.TimeUtils;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.utils.TypeUtils;

import java.util.Calendar;

/**
 * function：日期选择控件
 * 日期选择控件
 */

public class DateWheelView extends LinearLayout {

    private static final int MIN_MONTH = 1;//最小，月

    private static final int MIN_DATE = 1;//最小，日

    private static final int MAX_MONTH = 12;//最大，月

    private TextView tvWeek;
    private AbstractWheel mYears;
    private AbstractWheel mMonths;
    private AbstractWheel mDays;
    private int selectedDate;
    private int selectedYear;
    private int selectedMonth;

    /**
     * This is the current year when the view is built and is the year wheel's item 0, so a
     * selected year is always minYear plus the item index.
     */
    private int minYear;//最小，年
    private Context context;

    // 实例化
    public DateWheelView(Context context) {
        this(context, null, System.currentTimeMillis());
    }

    public DateWheelView(Context context, long selectTime) {
        this(context, null, selectTime);
    }

    public DateWheelView(Context context, @Nullable AttributeSet attrs, long selectTime) {
        super(context, attrs);
        this.context = context;
        // It is read before initData runs, because initYearAdapter uses it as the wheel's first
        // year.
        minYear = TimeUtils.getYear(System.currentTimeMillis());
        inflate(context, R.layout.view_date_select, this);
        initView();
        initData(selectTime);
    }

    private void initView() {
        tvWeek = (TextView) findViewById(R.id.tv_select_week);
        mYears = (AbstractWheel) findViewById(R.id.years);
        mMonths = (AbstractWheel) findViewById(R.id.months);
        mDays = (AbstractWheel) findViewById(R.id.days);
    }

    private void initData(long selectTime) {
        //设置默认选中
        selectedYear = TimeUtils.getYear(selectTime);
        selectedMonth = TimeUtils.getMonth(selectTime);
        selectedDate = TimeUtils.getDate(selectTime);

        // Order matters: the day list needs the year and month fields, and updateView needs all
        // three to show the weekday at start.
        initYearAdapter();
        initMonthAdapter();
        initDateAdapter();
        updateView();
    }

    @SuppressWarnings("unchecked")
    private void initYearAdapter() {
        int selectYear = selectedYear;
        // At least two years are offered. With minYear Y, a selection of Y gives the range Y to
        // Y+1, and a selection of Y+3 gives Y to Y+3.
        int maxYear = Math.max(selectYear, minYear + 1);
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(context, minYear, maxYear, context.getString(R.string.year_label));
        yearAdapter.setTextColor(getResources().getColor(R.color.blue));
        yearAdapter.setTextTypeface(Typeface.DEFAULT);
        yearAdapter.setTextSize(20);
        yearAdapter.setItemPadding(DensityUtil.dip2px(10));
        mYears.setViewAdapter(yearAdapter);
        // The wheel is not cyclic, so it stops at both ends instead of wrapping from the last year
        // to the first.
        mYears.setCyclic(false);
        // A selected year before minYear falls back to item 0, the first year shown.
        int selPage = selectYear - minYear >= 0 ? selectYear - minYear : 0;
        mYears.setCurrentItem(selPage);
        mYears.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // The stored year is turned into an item index, so the rebuild runs only when the
                // year really changes.
                int page = selectedYear - minYear;
                if (page != newValue) {
                    selectedYear = newValue + minYear;
                    // A new year can give a month a different getMaxDate result, so the day list
                    // is rebuilt before the fields are read back.
                    initDateAdapter();
                    updateSelect();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void initMonthAdapter() {
        int selectMonth = selectedMonth;
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(context, MIN_MONTH, MAX_MONTH, context.getString(R.string.month_label));
        monthAdapter.setTextColor(getResources().getColor(R.color.blue));
        monthAdapter.setTextTypeface(Typeface.DEFAULT);
        monthAdapter.setTextSize(20);
        monthAdapter.setItemPadding(DensityUtil.dip2px(10));
        mMonths.setViewAdapter(monthAdapter);
        mMonths.setCyclic(true);
        mMonths.setCurrentItem(selectMonth);
        mMonths.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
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
        // Example: if getMaxDate gives 29, the wheel lists 1 to 29 and a stored day of 31 is
        // placed on item 28.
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
                if (oldValue != newValue) {
                    // This briefly stores the raw item index; updateSelect then overwrites it with
                    // the index plus one.
                    selectedDate = newValue;
                    updateSelect();
                }
            }
        });
    }

    private void updateSelect() {
        // All three fields are rebuilt from the wheels: the year is minYear plus the index, the
        // month stays an index and the day becomes 1-based.
        selectedYear = mYears.getCurrentItem() + minYear;
        selectedMonth = mMonths.getCurrentItem();
        selectedDate = mDays.getCurrentItem() + 1;

        // The weekday text is refreshed here on each wheel change, and once at construction.
        updateView();
    }

    private void updateView() {
        // The fresh Calendar holds the current time of day; only year, month and day are replaced
        // before the weekday is read.
        Calendar curTime = Calendar.getInstance();
        curTime.set(Calendar.YEAR, selectedYear);
        // Calendar.MONTH counts from 0, which matches the month wheel index kept in selectedMonth.
        curTime.set(Calendar.MONTH, selectedMonth);
        curTime.set(Calendar.DATE, selectedDate);

        // translateWeek counts Monday as 1, as TimeUtils.getWeek gives.
        int week = TimeUtils.getWeek(curTime);
        // The weekday name fills the placeholder in the ring_flag_week string.
        tvWeek.setText(String.format(context.getString(R.string.ring_flag_week), TypeUtils.translateWeek(week)));
    }

    public int getSelectedYear() {
        return selectedYear;
    }

    /**
     * Returns the month as a 0-based index, the same base as Calendar.MONTH.
     */
    public int getSelectedMonth() {
        return selectedMonth;
    }

    public int getSelectedDate() {
        return selectedDate;
    }
}
