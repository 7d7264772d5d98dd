/*
 * Shows the demand list inside MainActivity, which performs the actual network fetch. On start and
 * on each pull-to-refresh, the fragment asks the activity to fetch, and on success it rebuilds the
 * adapter from the presenter's list. On resume it also rebuilds the adapter right away from what
 * the presenter currently returns, so stored data shows before the fetch completes. The presenter
 * arrives through the base fragment's factory callback, and it also drives the empty-state view
 * while building the list.
 */
package in.miberel.radagast.demand;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.miberel.radagast.R;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.mvp.BasePresenterFragment;
import in.miberel.radagast.mvp.PresenterFactory;
import in.miberel.radagast.network.NetworkResponseHandling;
import in.miberel.radagast.utils.UtilityMethods;

public class DemandFragment extends BasePresenterFragment<DemandContract.Presenter, DemandContract.View> implements DemandContract.View, SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private View rootView, noDataView;
    /**
     * Assigned in onPresenterCreatedOrRestored. onResume and the fetch callback dereference it, so
     * it must be delivered before the fragment resumes.
     */
    private DemandContract.Presenter presenter;

    private static final String TAG = "DemandFragment";

    public static DemandFragment newInstance() {
        return new DemandFragment();
    }

    public DemandFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_demand, container, false);
        setToolbarTitle(getString(R.string.demand));

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout_demandList);
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView = rootView.findViewById(R.id.recyclerView_demandList);
        noDataView = rootView.findViewById(R.id.view_noData);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.addItemDecoration(
                new DividerItemDecoration(getContext(), layoutManager.getOrientation()));
        recyclerView.setLayoutManager(layoutManager);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetching here rather than in onResume means the fetch runs once per start, while
        // onResume only redraws from existing data.
        fetchDemand();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the presenter's current list without waiting for the network; the cast that
        // follows requires the host to be MainActivity.
        recyclerView.setAdapter(new DemandAdapter(this, presenter.generateDemandDataList()));
        ((MainActivity) getActivity()).updateBottomNavIcons(getString(R.string.demand));
    }

    @Override
    public void onRefresh() {
        fetchDemand();
    }

    public void fetchDemand() {
        // The spinner is turned on here and turned off only in the success callback.
        swipeRefreshLayout.setRefreshing(true);
        ((MainActivity) getActivity()).fetchDemand(new MainActivity.DemandFetchListener() {
            @Override
            public void success() {
                swipeRefreshLayout.setRefreshing(false);
                // Rebuilding through the presenter re-reads the list and updates the empty-state
                // view in the same step.
                recyclerView.setAdapter(new DemandAdapter(DemandFragment.this
                        , presenter.generateDemandDataList()));
            }
        });
    }

    /**
     * Called by DemandAdapter's navigate buttons so that the intent is started from the fragment.
     */
    void startNavigation(Intent mapIntent) {
        startActivity(mapIntent);
    }

    @Override
    public void toggleNoDataView(boolean isShow) {
        // Showing the empty-state layout also hides the list, and hiding it shows the list, so
        // only one is visible.
        if (isShow) {
            UtilityMethods.showNoDataLayout(noDataView, R.drawable.ic_cancel_black_24dp, "No demands yet");
            recyclerView.setVisibility(View.GONE);
        } else {
            UtilityMethods.hideNoDataLayout(noDataView);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    protected PresenterFactory<DemandContract.Presenter> getPresenterFactory() {
        // The fragment's tag is passed as the factory title.
        return new DemandPresenterFactory(tag());
    }

    @Override
    protected void onPresenterCreatedOrRestored(@NonNull DemandContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int loaderId() {
        return 108;
    }

    @NonNull
    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    public void showSnackbar(@NonNull String errorMessage, int snackBarLength, @ColorRes int textColorId) {
        NetworkResponseHandling.showNetworkErrorInSnackBar(rootView, errorMessage, snackBarLength, textColorId);
    }
}
