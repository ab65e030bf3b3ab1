/*
 * Offers a three-column grid of preset later values from LimitUtils.defaultWakeLaterTimes, plus an
 * item with no value that opens a dialog holding a WakeTimeWheelView. A preset tap stores its
 * value in laterTime and clears selectTime, and confirming the dialog stores the chosen hours and
 * minutes in selectTime. Both paths report through the optional OnSelectedTimeListener.
 * laterMinutes gives the custom time first, else the last preset.
 */
package com.dalridor.xmalarm.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dalridor.commonlibs.utils.DensityUtil;
import com.dalridor.commonlibs.views.CustomAlertDialog;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.alarm.LimitUtils;
import com.dalridor.xmalarm.beans.GridSpacingItemDecoration;
import com.dalridor.xmalarm.beans.UiCheckItem;
import com.dalridor.xmalarm.beans.WakeLaterTime;
import com.dalridor.xmalarm.view.adapter.WakeTimeAdapter;

public class WakeLimitLaterView extends LinearLayout {
    private static final int DEFAULT_ITEM_COLUMNS = 3;
    private static final int DEFAULT_SPACE_DIP = 12;

    private WakeTimeAdapter wakeTimeAdapter;
    /**
     * Value of the last preset picked, in the same unit that laterMinutes returns. It stays null
     * until a preset is tapped, and tapping one clears selectTime.
     */
    private Integer laterTime;
    /**
     * Custom time from the dialog; while set, it overrides laterTime in laterMinutes.
     */
    private WakeLaterTime selectTime;
    private OnSelectedTimeListener onSelectedTimeListener;
    public WakeLimitLaterView(Context context) {
        this(context, null);
    }

    public WakeLimitLaterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_wake_limit_later, this);

        initView();
    }

    public void setOnSelectedTimeListener(OnSelectedTimeListener onSelectedTimeListener) {
        this.onSelectedTimeListener = onSelectedTimeListener;
    }

    private void initView() {
        RecyclerView rvContent = (RecyclerView) findViewById(R.id.rv_wake_later);
        rvContent.setLayoutManager(new GridLayoutManager(getContext(), DEFAULT_ITEM_COLUMNS));
        // The spacing is given in dip and converted to pixels for the decoration.
        rvContent.addItemDecoration(new GridSpacingItemDecoration(DensityUtil.dip2px(DEFAULT_SPACE_DIP)));

        wakeTimeAdapter = new WakeTimeAdapter(getContext());
        rvContent.setAdapter(wakeTimeAdapter);

        wakeTimeAdapter.setUiCheckItems(LimitUtils.defaultWakeLaterTimes());

        addListener();
    }

    private void addListener() {
        wakeTimeAdapter.setOnItemClickListener(new WakeTimeAdapter.OnItemClickListener() {
            @Override
            public void onRecycleItemClick(UiCheckItem<Integer> info) {
                // An item whose value is null stands for entering a custom time rather than a
                // preset.
                if (info.getObj() == null) {
                    showCustomDialog();
                } else {
                    laterTime = info.getObj();
                    // Clearing is required because laterMinutes prefers selectTime; without it, an
                    // earlier custom time would hide this preset.
                    selectTime = null;
                    if (onSelectedTimeListener != null) {
                        onSelectedTimeListener.onSelectTime(laterTime);
                    }
                }
            }
        });
    }

    private void showCustomDialog() {
        final WakeTimeWheelView timeWheelView = new WakeTimeWheelView(getContext());
        final CustomAlertDialog alertDialog = new CustomAlertDialog(getContext());
        alertDialog.setMessageContentView(timeWheelView);
        alertDialog.setTitleVisibility(GONE);
        alertDialog.setOnLeftListener(null);
        alertDialog.setHoldAfterClick(true);
        alertDialog.setOnRightListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // selectedMinute already returns the minute value 1–59, not the wheel index. So 1
                // h 30 min becomes WakeLaterTime(1, 30) and reports 90.
                int hour = timeWheelView.selectedHour();
                int minute = timeWheelView.selectedMinute();

                selectTime = new WakeLaterTime(hour, minute);
                if (onSelectedTimeListener != null) {
                    onSelectedTimeListener.onSelectTime(laterMinutes());
                }

                // The confirm handler closes the dialog itself after reporting.
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * The custom time or the preset picked last. Returns null if nothing has been picked.
     */
    public Integer laterMinutes() {
        // Hours are folded into minutes, so 2 h 15 min gives 2 * 60 + 15 = 135. A custom time does
        // not clear laterTime; it only takes precedence.
        return selectTime != null ? Integer.valueOf(selectTime.getHour() * 60 + selectTime.getMinute()) : laterTime;
    }


    public interface OnSelectedTimeListener {
        void onSelectTime(Integer time);
    }
}
