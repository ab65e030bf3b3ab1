/*
 * Shows a list of checkable day items as text-only radio buttons and keeps their checked flags in
 * step with taps. The adapter builds each button in code, as a square circle-style button or as a
 * full-width padded one depending on isCircle, and onBindViewHolder copies each item's text and
 * checked state onto it. A tap changes the flags on the shared list items, redraws every row and
 * posts a CycleDataChangeEvent with no payload, so listeners read the result back through
 * selectDays or selectDay.
 */
package com.dalridor.xmalarm.view.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.dalridor.commonlibs.utils.DensityUtil;
import com.dalridor.xmalarm.R;
import com.dalridor.xmalarm.beans.UiCheckItem;
import com.dalridor.xmalarm.event.CycleDataChangeEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CycleDayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the caller's own list rather than a copy, so taps change the caller's UiCheckItem
     * objects directly.
     */
    private List<UiCheckItem> days = new ArrayList<>();
    private Context context;
    private boolean isCircle = false;
    /**
     * When true, a tap clears every item and checks only the tapped one; when false, a tap toggles
     * just that item.
     */
    private boolean isSingleChoice = true;

    public CycleDayAdapter(Context context,boolean isSingleChoice) {
        this.context = context;
        this.isSingleChoice = isSingleChoice;
    }

    public CycleDayAdapter(Context context) {
        this(context,true);
    }

    /**
     * A null list is ignored and the previous list stays shown.
     */
    public void setDays(List<UiCheckItem> days) {
        if (days != null) {
            this.days = days;
            notifyDataSetChanged();
        }
    }

    /**
     * Collects ids of all checked items in list order; empty when nothing is checked.
     */
    public List<Integer> selectDays(){
       List<Integer> selectedDays = new ArrayList<>();
        for (UiCheckItem item : days) {
            if (item.isChecked()) {
                selectedDays.add(item.getId());
            }
        }
        return selectedDays;
    }

    /**
     * Returns the id of the first checked item in list order, or -1 when none is checked, such as
     * an empty list.
     */
    public int selectDay() {
        int selectedDay = -1;
        for (UiCheckItem item : days) {
            if (item.isChecked()) {
               selectedDay = item.getId();
               break;
            }
        }
        return selectedDay;
    }

    /**
     * Only read in createBtn, so it must be set before the RecyclerView creates holders; buttons
     * already made keep their old style.
     */
    public void setCircle(boolean circle) {
        isCircle = circle;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(createBtn());
    }

    private AppCompatRadioButton createBtn() {
        AppCompatRadioButton btn;
        if (isCircle) {
          btn = new EqualWHRadioBtn(context);
            btn.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            btn.setBackgroundResource(R.drawable.selector_circle_btn);
        }else {
            btn = new AppCompatRadioButton(context);
            btn.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            btn.setPadding(0, DensityUtil.dip2px(8),0,DensityUtil.dip2px(8));
            btn.setBackgroundResource(R.drawable.selector_btn);

        }
        // A color resource as the button drawable replaces the radio indicator, leaving only the
        // text and the background selector.
        btn.setButtonDrawable(context.getResources().getDrawable(R.color.transparent));
        btn.setTextColor(context.getResources().getColor(R.color.color_select_btn));
        btn.setTextSize(14);
        btn.setGravity(Gravity.CENTER);
        return btn;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final UiCheckItem item = days.get(position);
        ViewHolder vh = (ViewHolder) holder;
        vh.btn.setText(item.getContent());
        vh.btn.setChecked(item.isChecked());
        // Overrides the color set in createBtn on every bind: white when checked, text_color
        // otherwise.
        vh.btn.setTextColor(context.getResources().getColor(item.isChecked() ? R.color.white : R.color.text_color));
        // The listener is set again on each bind because holders are recycled, so it always
        // captures the item now shown.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSingleChoice) {
                    for (UiCheckItem day : days) {
                        day.setChecked(false);
                    }
                    item.setChecked(true);
                }else {
                    item.setChecked(item.isChecked() ? false : true);
                }
                // A full refresh is needed because in single-choice mode rows other than the
                // tapped one also change state.
                notifyDataSetChanged();
                EventBus.getDefault().post(new CycleDataChangeEvent());
            }
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatRadioButton btn;
        ViewHolder(AppCompatRadioButton itemView) {
            super(itemView);
           this.btn = itemView;
        }
    }

    class EqualWHRadioBtn extends AppCompatRadioButton{

        public EqualWHRadioBtn(Context context) {
            super(context);
        }

        // Height is forced to the measured width, giving a square button
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int newHeightSpec = MeasureSpec.makeMeasureSpec(
                    MeasureSpec.getSize(widthMeasureSpec),
                    MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, newHeightSpec);
        }
    }
}
