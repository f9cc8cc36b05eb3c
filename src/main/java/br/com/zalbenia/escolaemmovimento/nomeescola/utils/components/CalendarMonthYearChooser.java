/*
 * Compound view showing one month and year, with previous and next buttons that step a shared
 * Calendar by one month and report the new value to an optional OnDateChangeListener. The Calendar
 * holds the state, and setDate copies its month and year into the cached fields after every
 * change. setMonthYear jumps to a given month without notifying the listener. A separate loading
 * indicator is shown or hidden on request.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.utils.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.Calendar;
import java.util.Locale;

public class CalendarMonthYearChooser extends RelativeLayout {

    private ImageButton prevButton;
    private ImageButton nextButton;
    private ImageButton chooseDateButton;
    private TextView monthYearText;
    private Calendar calendar;
    private int month;
    private int year;
    private View loadingView;
    private OnDateChangeListener listener;

    public CalendarMonthYearChooser(Context context) {
        this(context, null);
    }

    public CalendarMonthYearChooser(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.month_year_chooser, this, true);
        prevButton = (ImageButton) view.findViewById(R.id.calendar_prev_month);
        monthYearText = (TextView) view.findViewById(R.id.calendar_month_year);
        nextButton = (ImageButton) view.findViewById(R.id.calendar_next_month);
        chooseDateButton = (ImageButton) view.findViewById(R.id.calendar_choose_date);
        loadingView = view.findViewById(R.id.calendar_loading_data);
        calendar = Calendar.getInstance();
        // Offset 0 only fills in the label and the month and year fields for today's date.
        setDate(0);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the already updated values, since setDate has run first.
                setDate(1);

                if (listener != null)
                    listener.onDateChanged(getMonth(), getYear());
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate(-1);

                if (listener != null)
                    listener.onDateChanged(getMonth(), getYear());
            }
        });
    }

    public void showLoading()
    {
        loadingView.setVisibility(VISIBLE);
    }

    public void hideLoading()
    {
        // INVISIBLE rather than GONE, so the indicator keeps its space in the layout.
        loadingView.setVisibility(INVISIBLE);
    }

    private String getText() {
        String monthString = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        // Upper-cases only the first letter of the locale's month name, so "maio" becomes "Maio",
        // and appends a space and the year.
        String cMonthString = monthString.substring(0, 1).toUpperCase() + monthString.substring(1);
        return cMonthString + ' ' + String.valueOf(calendar.get(Calendar.YEAR));
    }

    public void setMonthYear(int month, int year)
    {
        // month is zero-based as in Calendar.MONTH; the day is set to 1.
        calendar.set(year, month, 1);
        setDate(0);
    }

    /**
     * Moves by monthOffset months; Calendar.add rolls the year, so January plus -1 gives December of the
     * previous year. With monthOffset = 0 it only refreshes the text and the cached fields.
     */
    private void setDate(int monthOffset) {
        calendar.add(Calendar.MONTH, monthOffset);
        monthYearText.setText(getText());
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public void setListener(OnDateChangeListener listener) {
        this.listener = listener;
    }

    public interface OnDateChangeListener {

        /**
         * month is the zero-based Calendar.MONTH value, year the full calendar year.
         */
        public void onDateChanged(int month, int year);
    }
}
