/*
 * Static helpers that turn Dates, Calendars and picker widgets into display or ISO-style strings,
 * build month boundaries and compare dates with today. Each method creates its own
 * SimpleDateFormat and Calendar, so no state is kept between calls. Calendar work uses the
 * device's default time zone and locale, and month arguments are zero-based as in
 * java.util.Calendar. Most formatting methods return null for null input; formatDayOfMonth and
 * timeUntil return an empty string instead.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.utils;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * DatePicker months are zero-based like Calendar's, so getMonth() goes into set unchanged. The
     * current time of day stays in the Calendar but is not printed.
     */
    public static String formatDatePicker(DatePicker datePicker) {
        String result = null;

        if (datePicker == null) {
            return result;
        } else {
            int day = datePicker.getDayOfMonth();
            int month = datePicker.getMonth();
            int year = datePicker.getYear();

            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");

            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);
            result = format.format(calendar.getTime());
        }
        return result;
    }

    /**
     * Gives the capitalized short weekday name in the default locale, a comma and a space, then
     * the date in the pattern stored in R.string.date_of.
     */
    public static String formatDatePickerLong(DatePicker datePicker, Context context) {
        String result = null;

        if (datePicker == null) {
            return result;
        } else {
            int day = datePicker.getDayOfMonth();
            int month = datePicker.getMonth();
            int year = datePicker.getYear();

            String formatString = context.getResources().getString(R.string.date_of);

            DateFormat format = new SimpleDateFormat(formatString);

            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);

            result = AppHelper.capitalize(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())) + ", " + format.format(calendar.getTime());

        }
        return result;
    }

    /**
     * Only hour and minute reach the "HH:mm" output; the zeroed date part is never printed.
     * getCurrentHour gives 0 to 23.
     */
    public static String formatTimePicker(TimePicker timePicker) {
        String result = null;

        if (timePicker == null) {
            return result;
        } else {
            int hour = timePicker.getCurrentHour();
            int minute = timePicker.getCurrentMinute();

            DateFormat format = new SimpleDateFormat("HH:mm");

            Calendar calendar = Calendar.getInstance();
            calendar.set(0, 0, 0, hour, minute);
            result = format.format(calendar.getTime());
        }
        return result;
    }

    /**
     * Gives the unpadded day, a space and the capitalized short month name, so day 5 starts with
     * "5 ". cal must not be null.
     */
    public static String formatCalendarDay(Calendar cal) {
        String month = AppHelper.capitalize(cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()));
        return Integer.toString(cal.get(Calendar.DAY_OF_MONTH)) + " " + month;
    }

    /**
     * Produces the same text as formatDatePickerLong, taken from a Date instead of a picker.
     */
    public static String formatDateLong(Date date, Context context) {
        String result = null;

        if (date == null) {
            return result;
        } else {
            String formatString = context.getResources().getString(R.string.date_of);

            DateFormat format = new SimpleDateFormat(formatString);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            result = AppHelper.capitalize(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())) + ", " + format.format(calendar.getTime());

        }
        return result;
    }

    /**
     * An invalid pattern makes the SimpleDateFormat constructor throw IllegalArgumentException;
     * sendEvent catches such failures.
     */
    public static String formatDate(Date date, String formatString) {
        String result = null;

        if (date == null) {
            return result;
        } else {
            SimpleDateFormat format = new SimpleDateFormat(formatString);
            format.setLenient(false);
            result = format.format(date);
        }
        return result;
    }

    /**
     * Returns only the largest whole unit. For example, 90,061,000 ms is 1 day, 1 hour, 1 minute
     * and 1 second, and gives "1 dia(s) ". Under one minute, including equal dates, it gives "
     * agora ". A future before now, or a null, gives "". Results keep their surrounding spaces.
     */
    public static String timeUntil(Date now, Date future) {
        String result = "";

        if (now == null || future == null) {
            return result;
        }

        if(now.after(future)) {
            return "";
        } else {
            long diffMillis = future.getTime() - now.getTime();

            // Each unit is the remainder within the next larger one, while days is not reduced. So
            // 3 days and 2 hours give days 3 and hours 2.
            long seconds = diffMillis / 1000 % 60;
            long minutes = diffMillis / (60 * 1000) % 60;
            long hours = diffMillis / (60 * 60 * 1000) % 24;
            long days = diffMillis / (24 * 60 * 60 * 1000);

            if (days > 0) {
                result = days + " dia(s) ";
            } else if (hours > 0) {
                result = hours + " hora(s) ";
            } else if (minutes > 0) {
                result = minutes + " min ";
            } else if (minutes == 0){
                result = " agora ";
            }
        }

        return result;
    }

    public static Calendar firstDayOfMonth(int month, int year) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.set leaves MILLISECOND from the current time, so the result can be up to 999 ms
        // after midnight.
        calendar.set(year, month, 1, 0, 0, 0);
        return calendar;
    }

    public static Calendar lastDayOfMonth(int month, int year) {
        Calendar cal = Calendar.getInstance();
        // start from the first day so a late current day cannot roll into the next month
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.YEAR, year);

        // getActualMaximum follows month length and leap years, so month 1 gives 28 or 29. The
        // result is midnight at the start of that day, so later times on the last day fall after
        // it.
        int lastDayOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        cal.set(year, month, lastDayOfMonth, 0, 0, 0);

        return cal;
    }

    public static Date firstDayOfMonthDate(int month, int year) {
        return firstDayOfMonth(month, year).getTime();
    }

    public static Date lastDayOfMonthDate(int month, int year) {
        return lastDayOfMonth(month, year).getTime();
    }

    /**
     * Parses in the default locale and time zone. It throws ParseException when the start of
     * dateStr does not match the pattern, and DateFormat.parse ignores trailing text.
     */
    public static Date parseDate(String dateStr, String format) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.parse(dateStr);
    }

    public static String formatTime(Date date) {
        String result = null;

        if (date == null) {
            return result;
        } else {
            DateFormat formatter = new SimpleDateFormat("HH:mm");

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            result = formatter.format(cal.getTime());
        }

        return result;
    }

    /**
     * Adds 3,600,000 ms, so 23:30 becomes "00:30"; the change of date is not shown.
     */
    public static String formatTimePlusOneHour(Date date) {
        String result = null;

        if (date == null) {
            return result;
        } else {
            DateFormat formatter = new SimpleDateFormat("HH:mm");

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(date.getTime() + 3600000L);

            result = formatter.format(cal.getTime());
        }

        return result;
    }

    /**
     * Joins formatCalendarDay and formatWeekday as day, month, " - ", weekday.
     */
    public static String formatDateTimeLong(Date date) {
        String result = null;

        if (date == null) {
            return result;
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            result = formatCalendarDay(cal) + " - " + formatWeekday(date);
        }
        return result;
    }

    /**
     * month is zero-based. Both month and year must match in the default time zone. Returns a
     * boxed Boolean, false for null.
     */
    public static Boolean isSameMonth(int month, int year, Date date) {
        Boolean result = false;

        if (date == null) {
            return result;
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            int year_data = cal.get(Calendar.YEAR);
            int month_data = cal.get(Calendar.MONTH);
            if (year_data == year && month_data == month) {
                result = true;
            }
        }
        return result;
    }


    /**
     * True only when date is strictly earlier than the moment of the call, so a time later today
     * is not past.
     */
    public static Boolean isPast(Date date) {
        Boolean result = false;

        if (date == null) {
            return result;
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            result = cal.before(Calendar.getInstance());
        }
        return result;
    }

    /**
     * Compares calendar fields rather than milliseconds, so any time on the current local day
     * counts as today.
     */
    public static Boolean isToday(Date date) {
        Boolean result = false;

        if (date == null) {
            return result;
        } else {
            Calendar today = Calendar.getInstance();
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);

            if (today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) == month && today.get(Calendar.DAY_OF_MONTH) == day) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Within the current month this is the absolute day-of-month gap, so day 3 and day 28 give 25
     * whether date is before or after today. Any other month gives 30, even when it is the next
     * day across a month end; null gives -1.
     */
    public static int daysFromToday(Date date) {
        int result = -1;

        if (date == null) {
            return result;
        } else {
            Calendar today = Calendar.getInstance();

            if (DateUtils.isSameMonth(today.get(Calendar.MONTH), today.get(Calendar.YEAR), date)) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);

                result = Math.abs(cal.get(Calendar.DAY_OF_MONTH) - today.get(Calendar.DAY_OF_MONTH));
            } else {
                result = 30;
            }
        }
        return result;
    }

    /**
     * Both sides are cut to midnight, so only the day counts. The sign is negative for an earlier
     * day, 0 for today and positive for a later day. A null date also gives 0.
     */
    public static Integer compareDayToToday(Date date) {
        Integer result = 0;

        if (date == null) {
            return result;
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            Calendar todayCal = Calendar.getInstance();

            todayCal.set(Calendar.HOUR_OF_DAY, 0);
            todayCal.set(Calendar.MINUTE, 0);
            todayCal.set(Calendar.SECOND, 0);
            todayCal.set(Calendar.MILLISECOND, 0);

            result = cal.compareTo(todayCal);
        }
        return result;
    }

    /**
     * Returns date1 when it is on or before date2, otherwise date2, which is the earlier of the two.
     * Returns null if either is null.
     */
    public static Date minDate(Date date1, Date date2) {
        Date result = null;

        if (date1 == null || date2 == null) {
            return result;
        } else {
            result = date2;

            if (date1.compareTo(date2) <= 0) {
                result = date1;
            }
        }
        return result;
    }

    /**
     * Gives the capitalized short weekday name in the default locale.
     */
    public static String formatWeekday(Date date) {
        String result = null;

        if (date == null) {
            return result;
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            result = AppHelper.capitalize(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));
        }
        return result;
    }

    /**
     * Gives the date only, in the same "yyyy-MM-dd" form as formatDatePicker.
     */
    public static String formatIsoDate(Date date) {
        String result = null;

        if (date == null) {
            return result;
        } else {
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            result = formatter.format(cal.getTime());
        }

        return result;
    }

    /**
     * Gives a two-digit day of month, so 7 becomes "07" and days 10 to 31 are unchanged.
     */
    public static String formatDayOfMonth(Date date) {
        String result = "";

        if (date != null) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            result = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));

            if(result.length() == 1) {
                result = String.format("0%s", result);
            }

        }

        return result;
    }
}
