/*
 * Fills a date picker with the 31 days ending today, newest first, and passes taps on to the
 * earnings screen. The constructor builds the Calendar list once. Binding shows each day as the
 * day of the month with the short month and weekday, and highlights the selected position. A tap
 * formats its day as yyyy-MM-dd and asks EarningsFragment to reload from page one for that date,
 * then moves the highlight and redraws every row.
 */
package in.miberel.radagast.earnings;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.miberel.radagast.R;
import in.miberel.radagast.RadagastApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * <p>
 * Adapter to hold the last 31 days in a recyclerView.
 */
public class DateStripAdapter extends RecyclerView.Adapter<DateStripAdapter.DateStripViewHolder> {

    private ArrayList<Calendar> calendarArrayList;
    private EarningsFragment earningsFragment;
    /**
     * Index of the highlighted day. It starts at 0, which is today and matches the fragment's
     * first fetch for the current date.
     */
    private int clickedPos = 0;

    public DateStripAdapter(EarningsFragment earningsFragment) {
        this.earningsFragment = earningsFragment;
        calendarArrayList = new ArrayList<>();
        for (int i = 0; i < 31; i++) {
            Calendar cal = Calendar.getInstance();
            // Each entry has its own Calendar, set i days before now, so index 0 is today and
            // index 30 is thirty days back.
            cal.add(Calendar.DAY_OF_YEAR, -i);
            calendarArrayList.add(cal);
        }
    }

    @Override
    public DateStripAdapter.DateStripViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DateStripViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date_strip, parent, false));
    }

    @Override
    public void onBindViewHolder(DateStripAdapter.DateStripViewHolder holder, int position) {
        Calendar calendar = calendarArrayList.get(position);
        int date = calendar.get(Calendar.DATE);
        SimpleDateFormat simpleDateFormatMonth = new SimpleDateFormat("MMM", Locale.ENGLISH);
        String monthName = simpleDateFormatMonth.format(calendar.getTime());
        SimpleDateFormat simpleDateFormatDay = new SimpleDateFormat("E", Locale.ENGLISH);
        String weekName = simpleDateFormatDay.format(calendar.getTime());

        // For 5 March, a Tuesday, the rows read "5 Mar" and "Tue". Locale.ENGLISH keeps these
        // names in English whatever the device locale is.
        holder.dateMonth.setText(date + " " + monthName);
        holder.weekDay.setText(weekName);

        // Both branches set a colour because a recycled view still carries the colour of the row
        // it showed before.
        if (position == clickedPos) {
            holder.dateMonth.setTextColor(ContextCompat.getColor(RadagastApp.getInstance(), R.color.colorAccent));
            holder.weekDay.setTextColor(ContextCompat.getColor(RadagastApp.getInstance(), R.color.colorAccent));
        } else {
            holder.dateMonth.setTextColor(ContextCompat.getColor(RadagastApp.getInstance(), R.color.default_text));
            holder.weekDay.setTextColor(ContextCompat.getColor(RadagastApp.getInstance(), R.color.default_text));
        }
    }

    @Override
    public int getItemCount() {
        return calendarArrayList.size();
    }

    class DateStripViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView dateMonth;
        private TextView weekDay;

        DateStripViewHolder(View itemView) {
            super(itemView);
            dateMonth = itemView.findViewById(R.id.tv_dateMonth);
            weekDay = itemView.findViewById(R.id.tv_weekDay);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // No position until the next layout after notifyDataSetChanged
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            Calendar calendar = calendarArrayList.get(getAdapterPosition());
            // Uses the same yyyy-MM-dd form that the fragment and presenter build for today.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
            String dateString = simpleDateFormat.format(calendar.getTime());
            // true resets paging, so the newly chosen date starts again at page 1.
            earningsFragment.fetchEarnings(dateString, true);
            clickedPos = getAdapterPosition();
            // A full refresh redraws both the old highlighted row and the new one.
            notifyDataSetChanged();
        }


    }
}
