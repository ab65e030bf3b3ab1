package com.dalridor.xmalarm.view;

import com.dalridor.xmalarm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import antistatic.spinnerwheel.AbstractWheel;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CycleYearViewTest {

    /**
     * The day list follows the month: a saved date is shown again when the month the view starts
     * on is shorter, and a day the newly chosen month lacks becomes its last day.
     */
    @Test
    public void dayListFollowsTheMonth() {
        Calendar june = Calendar.getInstance();
        june.set(2026, Calendar.JUNE, 10);
        CycleYearView view = new CycleYearView(RuntimeEnvironment.getApplication(), june.getTimeInMillis());
        view.selectDate(Calendar.DECEMBER, 31);
        assertEquals(Calendar.DECEMBER, view.selectedMonth());
        assertEquals(31, view.selectedDate());

        ((AbstractWheel) view.findViewById(R.id.months)).setCurrentItem(Calendar.FEBRUARY);
        assertEquals(Calendar.FEBRUARY, view.selectedMonth());
        assertEquals(28, view.selectedDate());
    }
}
