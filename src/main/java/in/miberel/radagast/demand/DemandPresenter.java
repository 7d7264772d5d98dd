/*
 * Turns the stored demand records into the adapter's display list. Before each run of records that
 * share a date it inserts a formatted date header, then adds one time-slot row per record. It
 * reads the records from the local database each time it is asked, and tells the attached view
 * whether the result is empty. The view reference is nullable and cleared on detach, so the list
 * can still be built with no view.
 */
package in.miberel.radagast.demand;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import in.miberel.radagast.db.DbSingleton;
import in.miberel.radagast.demand.doms.DemandData;
import in.miberel.radagast.demand.doms.DemandHeaderData;
import in.miberel.radagast.demand.doms.DemandResponse;
import in.miberel.radagast.demand.doms.DemandRowData;
import in.miberel.radagast.utils.DateTimeUtils;
import in.miberel.radagast.utils.StringUtils;

import java.util.ArrayList;

public class DemandPresenter implements DemandContract.Presenter {
    @Nullable
    private DemandContract.View view;

    @Override
    public void onViewAttached(DemandContract.View view) {
        this.view = view;
    }

    @Override
    public void onViewDetached() {
        view = null;
    }

    @Override
    public void onDestroyed() {

    }

    @Override
    public ArrayList<DemandData> generateDemandDataList() {
        final ArrayList<DemandData> resultantDemandDataList = new ArrayList<>();
        ArrayList<DemandResponse> demandResponseList = DbSingleton.getInstance().readAllDemandData();

        for (int i = 0; i < demandResponseList.size(); i++) {
            DemandResponse demandResponse = demandResponseList.get(i);
            // A header starts each run of equal dates, compared case-insensitively, so the records
            // must be ordered by date. Dates A, A, B give header A, row, row, header B, row, but
            // A, B, A would repeat header A.
            if (i == 0 || !demandResponseList.get(i - 1).getDate().equalsIgnoreCase(demandResponse.getDate())) {
                DemandHeaderData demandHeaderData = createDemandHeaderData(demandResponse);
                resultantDemandDataList.add(demandHeaderData);
            }
            DemandRowData demandRowData = createDemandRowData(demandResponse);
            resultantDemandDataList.add(demandRowData);
        }
        // With no attached view the list is still returned, just without the empty-state update.
        if (null != view)
            view.toggleNoDataView(resultantDemandDataList.isEmpty());
        return resultantDemandDataList;
    }

    @NonNull
    private DemandHeaderData createDemandHeaderData(DemandResponse demandResponse) {
        DemandHeaderData demandHeaderData = new DemandHeaderData();
        String title, humanDate;
        humanDate = DateTimeUtils.convertStringDateTimeToAnother("yyyy-MM-dd", "dd MMM yy", demandResponse.getDate());
        // Today is checked before tomorrow, and any other date gets the plain bold form; all three
        // titles are HTML strings passed through StringUtils.applyHtmlToString.
        if (DateUtils.isToday(DateTimeUtils.convertStringDateTimeInLong(demandResponse.getDate(), "yyyy-MM-dd", "dd-MMM-yyyy", true)))
            title = "<b>Today</b> " + humanDate; // Today > Tomorrow > Date
        else if (DateTimeUtils.isTomorrow("yyyy-MM-dd", demandResponse.getDate()))
            title = "<b>Tomorrow</b> " + humanDate; // Today > Tomorrow > Date
        else
            title = "<b>" + humanDate + "</b>"; // Today > Tomorrow > Date

        demandHeaderData.setTitle(StringUtils.applyHtmlToString(title));
        return demandHeaderData;
    }

    @NonNull
    private DemandRowData createDemandRowData(DemandResponse demandResponse) {
        DemandRowData demandRowData = new DemandRowData();
        String startTime, endTime;

        // Server times use a literal Z suffix and become 12-hour clock text, so a slot reads like
        // "09:00 AM - 11:30 AM".
        startTime = DateTimeUtils.stringifyDateTimeFromServer(demandResponse.getStartTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'", "hh:mm a");
        endTime = DateTimeUtils.stringifyDateTimeFromServer(demandResponse.getEndTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'", "hh:mm a");
        demandRowData.setSlotTime(startTime + " - " + endTime);
        demandRowData.setLocationName(demandResponse.getPlace());
        demandRowData.setLati(demandResponse.getLatitude());
        demandRowData.setLongi(demandResponse.getLongitude());

        return demandRowData;
    }
}
