/*
 * Welcome screen fragment with an auto-advancing carousel, tab dots and a button that pushes the
 * mobile login fragment. onCreateView builds the pager and a runnable that moves one slide forward
 * and wraps from the last slide to the first. onResume starts a Timer that, after 3 s and then
 * every 3 s, posts that runnable to a main-thread Handler. onPause cancels the timer and clears
 * queued posts, so the carousel moves only while the fragment is resumed. The presenter comes from
 * WelcomePresenterFactory through the base fragment and is kept in a field.
 */
package in.miberel.radagast.login.welcome;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import in.miberel.radagast.R;
import in.miberel.radagast.analytics.Analytics;
import in.miberel.radagast.login.mobile_number_input.MobileLoginFragment;
import in.miberel.radagast.mvp.BasePresenterFragment;
import in.miberel.radagast.mvp.PresenterFactory;
import in.miberel.radagast.network.NetworkResponseHandling;
import in.miberel.radagast.utils.UiUtils;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeFrag extends BasePresenterFragment<WelcomeContract.Presenter, WelcomeContract.View>
        implements View.OnClickListener, WelcomeContract.View
{
    private static final String TAG = WelcomeFrag.class.getSimpleName();
    private Button nextBtn;
    private WelcomeContract.Presenter presenter;
    private View rootView;
    /**
     * Replaced in every onResume, because the previous instance is cancelled in onPause and a
     * cancelled Timer cannot schedule again.
     */
    private Timer timer;
    /**
     * Created in onCreateView on the main thread, so runnables posted to it can touch the pager's
     * views.
     */
    private Handler handler;
    private Runnable pagerRunnable;
    private ViewPager welcomePager;
    /**
     * Reference point for the elapsed-time log lines below.
     */
    long startMillis;

    public static WelcomeFrag newInstance()
    {
        return new WelcomeFrag();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_welcome, container, false);
        setToolbarTitle("Welcome");
        welcomePager = rootView.findViewById(R.id.welcome_info_pager);
        nextBtn = rootView.findViewById(R.id.btn_submit);

        nextBtn.setOnClickListener(this);

        welcomePager.setAdapter(new CarouselPagerAdapter(getContext()));
        final TabLayout tabLayout = rootView.findViewById(R.id.welcome_tab_dots);
        tabLayout.setupWithViewPager(welcomePager,true);
        startMillis = System.currentTimeMillis();


        /*
        After every 3 seconds, ViewPager is scrolled to the next slide. After the last slide, it starts over.
         */
        handler = new Handler();
        Log.e("10114040","10114040 time now "+(System.currentTimeMillis() - startMillis));
        pagerRunnable = new Runnable() {
            @Override
            public void run() {
                Log.e("10114040","10114040 time now pager update "+(System.currentTimeMillis() - startMillis));

                // Wraps around: with 4 slides, item 3 goes back to 0; any other item advances by
                // one, animated.
                if (welcomePager.getCurrentItem() == welcomePager.getAdapter().getCount() - 1) {
                    welcomePager.setCurrentItem(0, true);
                } else {
                    welcomePager.setCurrentItem(welcomePager.getCurrentItem() + 1, true);
                }
            }
        };
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.e("10114040","10114040 time now handler post "+(System.currentTimeMillis() - startMillis));
                // TimerTask runs on the Timer's own background thread, so the page change is
                // handed to the main-thread handler.
                handler.post(pagerRunnable);
            }
        },3000, 3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any page change already queued on the handler; cancelling the timer stops new ones
        // being queued.
        handler.removeCallbacks(pagerRunnable);
        timer.cancel();
    }

    @Override
    public void onClick(View v)
    {
        UiUtils.hideKeyboard(getContext());

        openMobileLoginFrag();
        Analytics.triggerEvent("Get Started",getContext());
    }

    @Override
    public void openMobileLoginFrag()
    {
        // Added to the back stack, so pressing back returns to this welcome screen.
        addToBackStackWithTransitions(getContext(), MobileLoginFragment.newInstance());

    }

    @Override
    @NonNull
    protected PresenterFactory<WelcomeContract.Presenter> getPresenterFactory()
    {
        // The fragment's tag is handed to the factory as its title.
        return new WelcomePresenterFactory(tag());
    }


    @Override
    protected void onPresenterCreatedOrRestored(@NonNull WelcomeContract.Presenter presenter)
    {
        this.presenter = presenter;
    }

    @Override
    protected int loaderId()
    {
        return 102;
    }

    @Override
    public void showSnackbar(@NonNull String errorMessage, int snackBarLength, @ColorRes int textColorId)
    {
        // The snackbar is attached to this fragment's root view.
        NetworkResponseHandling.showNetworkErrorInSnackBar(rootView, errorMessage, snackBarLength, textColorId);
    }

    @NonNull
    @Override
    protected String tag()
    {
        return TAG;
    }
}
