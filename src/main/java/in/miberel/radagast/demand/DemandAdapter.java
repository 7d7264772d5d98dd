/*
 * Renders a flat list of demand items in a RecyclerView as date headers followed by time-slot
 * rows. The item's runtime class picks the view type, the view type picks the layout and view
 * holder, and binding casts back to the same class. Rows with coordinates get a navigate button.
 * Clicking it builds a directions URL and hands the intent to the owning fragment to start.
 */
package in.miberel.radagast.demand;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import in.miberel.radagast.R;
import in.miberel.radagast.demand.doms.DemandData;
import in.miberel.radagast.demand.doms.DemandHeaderData;
import in.miberel.radagast.demand.doms.DemandRowData;
import in.miberel.radagast.utils.StringUtils;
import in.miberel.radagast.widgets.CustomButton;

import java.util.ArrayList;

public class DemandAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The two type ids only need to differ from each other; RecyclerView uses them to keep header
     * and row holders apart.
     */
    private static final int TYPE_HEADER = 858;
    private static final int TYPE_ROW = 351;

    /**
     * Held by reference and never modified here; the fragment builds a new adapter with a fresh
     * list rather than changing this one.
     */
    private ArrayList<DemandData> demandDataList;
    private DemandFragment demandFragment;

    public DemandAdapter(DemandFragment demandFragment, ArrayList<DemandData> demandDataList) {
        this.demandDataList = demandDataList;
        this.demandFragment = demandFragment;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is neither a header nor a row is logged and then reported as a row.
        if (demandDataList.get(position) instanceof DemandHeaderData) return TYPE_HEADER;
        else if (demandDataList.get(position) instanceof DemandRowData) return TYPE_ROW;
        else
            Crashlytics.log("[WTF] DemandAdapter getItemViewType invalid Type: "
                    + demandDataList.get(position).getClass().getSimpleName());
        return TYPE_ROW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_HEADER ?
                new DemandHeaderViewHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_demand_header, parent, false)) :
                new DemandRowViewHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_demand_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DemandHeaderViewHolder) {
            DemandHeaderViewHolder demandHeaderHolder = (DemandHeaderViewHolder) holder;
            demandHeaderHolder.title.
                    setText(((DemandHeaderData) demandDataList.get(position)).getTitle());
        } else {
            DemandRowViewHolder demandRowHolder = (DemandRowViewHolder) holder;
            final DemandRowData demandRowData = (DemandRowData) demandDataList.get(position);
            demandRowHolder.slotTime.setText(demandRowData.getSlotTime());
            demandRowHolder.locationName.setText(demandRowData.getLocationName());

            // The button is shown only when the latitude string is valid. The else branch hides it
            // again, because a recycled holder may still show it from an earlier row.
            if (StringUtils.isValidString(demandRowData.getLati())) {
                demandRowHolder.navigateBtn.setVisibility(View.VISIBLE);
                demandRowHolder.navigateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both coordinates go through Double.parseDouble, which throws on
                        // non-numeric text; for example, latitude "12.50" and longitude "77.1"
                        // give daddr=12.5,77.1.
                        String uri = "http://maps.google.com/maps?f=d&hl=en&daddr=" +
                                Double.parseDouble(demandRowData.getLati()) + "," +
                                Double.parseDouble(demandRowData.getLongi());
                        Intent mapIntent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(uri));
                        // Setting the package sends the intent only to that maps app instead of
                        // letting the system choose a handler.
                        mapIntent.setPackage("com.google.android.apps.maps");
                        demandFragment.startNavigation(mapIntent);
                    }
                });
            } else demandRowHolder.navigateBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return demandDataList.size();
    }

    /**
     * Caches the row's views once per inflated layout, so binding only sets text and button state.
     */
    private static class DemandRowViewHolder extends RecyclerView.ViewHolder {
        private TextView slotTime, locationName;
        private CustomButton navigateBtn;

        DemandRowViewHolder(View itemView) {
            super(itemView);
            slotTime = itemView.findViewById(R.id.tv_demandRow_slotTime);
            locationName = itemView.findViewById(R.id.tv_demandRow_location);
            navigateBtn = itemView.findViewById(R.id.customButton_demandRow_navigate);
        }
    }

    private static class DemandHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView title;

        DemandHeaderViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_demandHeader_title);
        }
    }

}
