/*
 * Shows a paged list of earning rows with an optional footer at the end, and the footer also
 * triggers the load of the next page. Items are stored as PaginationData: EarningData entries
 * render as rows and any other item renders as the footer. addEarnings appends one page, first
 * dropping any old footer and then adding a new one while more pages remain. When the footer is
 * bound, which happens as it scrolls into view, the adapter asks EarningsFragment for the next
 * page of the current date.
 */
package in.miberel.radagast.earnings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.miberel.radagast.R;
import in.miberel.radagast.earnings.doms.EarningData;
import in.miberel.radagast.utils.FooterData;
import in.miberel.radagast.utils.PaginationData;
import in.miberel.radagast.utils.StringUtils;

import java.util.ArrayList;

/**
 * <p>
 * Adapter to hold Earnings or transactions.
 */
public class EarningsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids that getItemViewType returns and onCreateViewHolder compares against.
     */
    private static final int NORMAL = 474;
    private static final int FOOTER = 869;
    private ArrayList<PaginationData> paginationDataList = new ArrayList<>();
    private EarningsFragment earningsFragment;

    EarningsAdapter(EarningsFragment earningsFragment) {
        this.earningsFragment = earningsFragment;
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not EarningData, such as FooterData, gets the footer layout.
        return (paginationDataList.get(position) instanceof EarningData) ? NORMAL : FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == NORMAL
                ? new EarningsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_earning, parent, false))
                : new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_footer, parent, false));
    }

    public void addEarnings(ArrayList<EarningData> earningDataList, boolean pagination) {
        // A footer can only sit at the end, so it is removed before new rows are appended, which
        // keeps at most one footer in the list. On an empty list lastPos is -1 and nothing is
        // removed.
        int lastPos = paginationDataList.size() - 1;
        if (lastPos > -1 && paginationDataList.get(lastPos) instanceof FooterData)
            paginationDataList.remove(lastPos);
        for (EarningData earningData : earningDataList) {
            paginationDataList.add(earningData);
        }
        // pagination is true while more pages remain. For example, page 1 of 3 appends a footer
        // and page 3 of 3 does not.
        if (pagination) {
            FooterData footerData = new FooterData("Loading more transactions");
            paginationDataList.add(footerData);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EarningsViewHolder) {
            EarningsViewHolder earningsHolder = (EarningsViewHolder) holder;
            // The cast holds because EarningsViewHolder is only created for positions whose item
            // is EarningData.
            EarningData earningData = (EarningData) paginationDataList.get(position);
            earningsHolder.titleText.setText(earningData.getTitle());
            earningsHolder.referenceText.setText(earningData.getReference());
            earningsHolder.timeText.setText(earningData.getTimestamp());
            earningsHolder.amountText.setText(
                    StringUtils.convertAmountIntoIndianCurrency(
                            earningData.getAmount()
                    )
            );
        } else {
            // Binding the footer loads the next page. A null date keeps the presenter's current
            // date, and false continues from the next page number instead of going back to page 1.
            earningsFragment.fetchEarnings(null, false);
        }
    }

    /**
     * Empties the list, footer included. The fragment calls this when a page 1 response arrives.
     */
    public void clear() {
        paginationDataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return paginationDataList.size();
    }

    private static class EarningsViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView referenceText;
        private TextView timeText;
        private TextView amountText;

        private EarningsViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_earning_title);
            referenceText = itemView.findViewById(R.id.tv_earning_reference);
            timeText = itemView.findViewById(R.id.tv_earning_time);
            amountText = itemView.findViewById(R.id.tv_earning_amount);
        }
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        private FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
