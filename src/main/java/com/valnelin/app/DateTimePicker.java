/*
 * Vertical layout of a DatePicker over a TimePicker that converts between their fields and a
 * millisecond time through Calendar in the default time zone; a hidden picker still keeps and
 * reports its fields.
 */
package com.valnelin.app;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * A date picker above a time picker; either can be left out.
 */
public final class DateTimePicker extends LinearLayout {

    /** Receives the picked moment in milliseconds. */
    public interface OnDateTimeSetListener {
        void onDateTimeSet(DateTimePicker picker, long time);
    }

    final DatePicker datePicker;
    final TimePicker timePicker;

    DateTimePicker(Context context, boolean showDate, boolean showTime, boolean showCalendar) {
        super(context);
        setOrientation(VERTICAL);
        datePicker = new DatePicker(context);
        datePicker.setCalendarViewShown(showCalendar);
        datePicker.setVisibility(showDate ? VISIBLE : GONE);
        timePicker = new TimePicker(context);
        timePicker.setVisibility(showTime ? VISIBLE : GONE);
        addView(datePicker);
        addView(timePicker);
    }

    /**
     * Splits the time into year, month, day, hour and minute; seconds and milliseconds are
     * dropped.
     */
    final void setTime(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
    }

    final long getTime() {
        Calendar c = Calendar.getInstance();
        // Clearing first zeroes seconds and milliseconds, so a date at 10:30 gives that exact
        // minute with nothing left over from the current time.
        c.clear();
        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        return c.getTimeInMillis();
    }
}
