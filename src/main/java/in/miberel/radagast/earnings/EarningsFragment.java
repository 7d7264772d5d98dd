/*
 * Earnings screen that shows the current balance, a strip of the last 31 days and the earning rows
 * for the chosen day, loaded page by page as the user scrolls. Requests come from the date strip,
 * the list footer and onResume, and all go through fetchEarnings to the presenter. Responses come
 * back through updateView, which sets the balance, clears the list on page 1, appends rows with a
 * footer while more pages remain, and toggles the help icon. The base fragment supplies the
 * presenter through onPresenterCreatedOrRestored, and that must happen before fetchEarnings runs.
 */
package in.miberel.radagast.earnings;

import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import in.miberel.radagast.R;
import in.miberel.radagast.earnings.doms.DataPojo;
import in.miberel.radagast.earnings.doms.EarningData;
import in.miberel.radagast.earnings.doms.EarningsResponseData;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.mvp.BasePresenterFragment;
import in.miberel.radagast.mvp.PresenterFactory;
import in.miberel.radagast.network.NetworkResponseHandling;
import in.miberel.radagast.utils.StringUtils;
import in.miberel.radagast.utils.UtilityMethods;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * <p>
 * This is the Fragment responsible to show the txns (or earnings data for each rider).
 * The top picks the last 31 dates and shows the respective transactions (or earnings) in a recyclerView below.
 * When scrolled to the bottom, it calls the next page and shows a footer to the user with appropriate text.
 */
public class EarningsFragment extends BasePresenterFragment<EarningsContract.Presenter,EarningsContract.View>
implements EarningsContract.View{

    private static final String TAG = "EarningsFragment";

    private EarningsContract.Presenter presenter;
    private TextView amountText;
    private EarningsAdapter earningsAdapter;
    private RecyclerView earningsRecyclerView;
    private ImageView helpIcon;
    private View noDataView;
    /**
     * The date last requested. Footer loads store null here, and the presenter reads null as "keep
     * the previous date", so a later onResume still refetches that date.
     */
    private String currDateStr;
    private View rootView;

    public static EarningsFragment newInstance() {
        return new EarningsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_earnings, container, false);
        setToolbarTitle(getString(R.string.earnings));

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        currDateStr = simpleDateFormat.format(new Date());
        helpIcon = rootView.findViewById(R.id.imageView_help);
        amountText = rootView.findViewById(R.id.tv_amount);
        RecyclerView dateRecyclerView = rootView.findViewById(R.id.rv_dateStrip);
        earningsRecyclerView = rootView.findViewById(R.id.rv_transactions);
        noDataView = rootView.findViewById(R.id.view_noData);

        // Reverse layout places index 0, which is today, at the start edge, with older days
        // following it.
        dateRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true));
        dateRecyclerView.setAdapter(new DateStripAdapter(this));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // The divider follows the list's own layout orientation, which is vertical.
        earningsRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), linearLayoutManager.getOrientation()));
        earningsRecyclerView.setLayoutManager(linearLayoutManager);
        earningsAdapter = new EarningsAdapter(this);
        earningsRecyclerView.setAdapter(earningsAdapter);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).updateBottomNavIcons(getString(R.string.earnings));

        // Reloads from page 1 each time the screen resumes, so coming back to it shows fresh data
        // for the last date.
        fetchEarnings(currDateStr, true);
    }

    @Override
    public void updateView(EarningsResponseData earningsResponseData) {
        DataPojo dataPojo = earningsResponseData.getDataPojo();
        // A response without a current balance leaves the whole screen unchanged, including the
        // list and the help icon.
        if (dataPojo.getCurrentBalance() != null) {

            amountText.setText(StringUtils.convertAmountIntoIndianCurrency(dataPojo.getCurrentBalance()));

            ArrayList<EarningData> earningDataList = dataPojo.getEarningDataList();
            // A page 1 response replaces the list, and later pages are appended to it.
            if (earningsResponseData.getPageNo() == 1) earningsAdapter.clear();

            if (earningDataList == null || earningDataList.isEmpty()) {
                // No txns (no-data state)
                UtilityMethods.showNoDataLayout(noDataView, null, "No earnings for this date");
            } else {
                // There is data to display
                UtilityMethods.hideNoDataLayout(noDataView);
                // The second argument adds the loading footer while pages remain. For example,
                // pageNo 2 with pages 2 gives false, so no footer is added.
                earningsAdapter.addEarnings(earningDataList,
                        earningsResponseData.getPageNo() < earningsResponseData.getPages());
            }

            // The icon is shown only when the help URL passes isValidString.
            if (StringUtils.isValidString(dataPojo.getHelpImageUrl())) {
                helpIcon.setVisibility(View.VISIBLE);
            } else {
                helpIcon.setVisibility(View.GONE);
            }
            // The listener is replaced on each response and reads the dataPojo of the latest one.
            helpIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an http or https URL opens the image dialog. A null URL or any other
                    // scheme shows a toast instead.
                    if (dataPojo.getHelpImageUrl() == null || !(URLUtil.isHttpsUrl(dataPojo.getHelpImageUrl()) || URLUtil.isHttpUrl(dataPojo.getHelpImageUrl ()))) {
                        Toast.makeText(getContext(), "Payout Structure Not Found", Toast.LENGTH_SHORT).show();
                    } else {
                        ImageDialogFragment dialogFragment = ImageDialogFragment.newInstance(dataPojo.getHelpImageUrl());
                        dialogFragment.show(getActivity().getSupportFragmentManager(), null);
                    }
                }
            });
        }
    }

    @Override
    protected int loaderId() {
        return 109;
    }

    @NonNull
    @Override
    protected PresenterFactory<EarningsContract.Presenter> getPresenterFactory() {
        // Each call builds a new factory, and that factory creates a new EarningsPresenter.
        return new EarningsPresenterFactory(tag());
    }

    @Override
    protected void onPresenterCreatedOrRestored(@NonNull EarningsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @NonNull
    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    public void showSnackbar(@NonNull String errorMessage, int snackBarLength, @ColorRes int textColorId) {
        // Network errors appear as a snackbar on the root view inflated in onCreateView.
        NetworkResponseHandling.showNetworkErrorInSnackBar(rootView, errorMessage, snackBarLength, textColorId);
    }

    public void fetchEarnings(@Nullable String date, boolean isReset) {
        // presenter must already have been set by onPresenterCreatedOrRestored, or this call
        // throws a NullPointerException.
        presenter.fetchEarnings(date, isReset);
        currDateStr = date;
    }
}
