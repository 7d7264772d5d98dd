/*
 * Shows the offline home screen as a vertical list of notice-board cards read from the local
 * database. The list is refreshed on resume and on swipe. Each refresh turns on the spinner, asks
 * the presenter to fetch cards for the screen type and asks the host activity to fetch orders;
 * whichever finishes first turns the spinner off. The presenter reports back through showImages or
 * noImages, and both rebuild the list from the database rather than from the network reply. While
 * started, the fragment listens on the EventBus for duty changes and asks the host to switch
 * screens once the rider is on duty.
 */
package in.miberel.radagast.idle;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.miberel.radagast.HomeFragment;
import in.miberel.radagast.R;
import in.miberel.radagast.db.DbSingleton;
import in.miberel.radagast.event_doms.OnDutyEvent;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.mvp.BasePresenterFragment;
import in.miberel.radagast.mvp.PresenterFactory;
import in.miberel.radagast.network.NetworkResponseHandling;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.utils.UiUtils;
import in.miberel.radagast.utils.UtilityMethods;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class IdleCardsFragment extends HomeFragment<IdleCardsContract.Presenter, IdleCardsContract.View> implements IdleCardsContract.View, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "IdleCardsFragment";
    private RecyclerView recyclerView;
    private NoticeBoardAdapter noticeBoardAdapter;
    private IdleCardsContract.Presenter presenter;
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View noDataLayout;

    /**
     * Host activity, cast in onAttach; used to leave this screen when duty starts.
     */
    FragmentSwitchListener fragmentSwitchListener;

    public interface FragmentSwitchListener {
        void onSwitchFragment(@Nullable BasePresenterFragment fragment);
    }

    public static IdleCardsFragment newInstance() {
        IdleCardsFragment fragment = new IdleCardsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement the listener; otherwise attaching fails with a
            // ClassCastException that names the context.
            fragmentSwitchListener = (FragmentSwitchListener) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement FragmentSwitchListener");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_idle_cards, container, false);
        setToolbarTitle("Offline");
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout_refreshOrders);
        noDataLayout = rootView.findViewById(R.id.layout_no_data);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = rootView.findViewById(R.id.recyclerView_idleCards);
        recyclerView.setHasFixedSize(true);
        // Fills the list from stored cards straight away, so the screen is not blank while a fetch
        // runs.
        setAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        return rootView;
    }

    /**
     * Rebuilds the adapter from the database copy of the cards and hides the empty-state layout.
     * It reads recyclerView and noDataLayout, so it works only after onCreateView has set them.
     */
    public void setAdapter() {
        UtilityMethods.hideNoDataLayout(noDataLayout);
        ArrayList<NoticeBoardData.Notices> notices = DbSingleton.getInstance().getAllNoticeBoardImages();
        noticeBoardAdapter = new NoticeBoardAdapter(getContext(), notices);
        recyclerView.setAdapter(noticeBoardAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the unregister in onStop. EventBus rejects a second register of the same
        // subscriber, so the two calls must stay balanced.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).updateBottomNavIcons(getString(R.string.home));
        // The spinner is turned on before both fetches start; showImages, noImages or the order
        // callback turns it off.
        swipeRefreshLayout.setRefreshing(true);
        presenter.fetchIdleCardImages(UiUtils.getScreenType(getContext()));

        fetchOrdersFromMain();
    }



    @Override
    public void onRefresh(){
        swipeRefreshLayout.setRefreshing(true);
        presenter.fetchIdleCardImages(UiUtils.getScreenType(getContext()));
        fetchOrdersFromMain();
    }

    public void fetchOrdersFromMain(){
        ((MainActivity)getActivity()).fetchOrders(new MainActivity.OrderFetchListener() {
            @Override
            public void success() {
                // The order callback can arrive after the fragment has left its activity, so it
                // returns early instead of touching the spinner.
                if (!isAdded())
                    return;

                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void showImages(ArrayList<NoticeBoardData.Notices> allNoticeBoardImages) {
        swipeRefreshLayout.setRefreshing(false);
        // Rebuilds from the database, which the presenter has just rewritten with the fresh cards.
        setAdapter();
    }

    @Override
    public void noImages() {
        // A null check is needed because a reply can arrive before onCreateView or after the view
        // is gone.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // Keep showing previously stored cards; show the empty state only when none are stored
        if (DbSingleton.getInstance().getAllNoticeBoardImages().size() == 0){
            UtilityMethods.showNoDataLayout(noDataLayout, null, null);
        } else {
            setAdapter();
        }
    }

    @Subscribe
    public void onRiderGoesOnDuty(OnDutyEvent onDutyEvent) {
        // The event alone is not enough: the stored duty flag must also be true before the host is
        // asked to switch, and null is passed as the fragment.
        if (SharedPrefs.getInstance().getIsRiderOnDuty()) {
            fragmentSwitchListener.onSwitchFragment(null);
        }
    }

    @NonNull
    @Override
    protected PresenterFactory<IdleCardsContract.Presenter> getPresenterFactory() {
        // The fragment tag becomes the factory's title.
        return new IdleCardsPresenterFactory(tag());
    }

    @Override
    protected void onPresenterCreatedOrRestored(@NonNull IdleCardsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int loaderId() {
        return 105;
    }

    @NonNull
    @Override
    protected String tag() {
        return "IdleCardsFragment";
    }

    @Override
    public void showSnackbar(@NonNull String errorMessage, int snackBarLength, @ColorRes int textColorId) {
        // A network error can arrive after detach; without a context or attachment there is
        // nothing to show the snackbar on.
        if(getContext() == null || !isAdded()) return;
        NetworkResponseHandling.showNetworkErrorInSnackBar(rootView, errorMessage, snackBarLength, textColorId);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches the register in onStart, so a stopped fragment gets no duty events.
        EventBus.getDefault().unregister(this);
    }
}
