/*
 * Holds the single navigation drawer setup: the drawer layout, its toolbar toggle, the header
 * views and the row adapter, all kept in fields of one lazily created instance. initNavDrawer must
 * run first with the activity's context, toolbar and root view, because every other method reads
 * the views and toggle it stores; a later call replaces them all. Drawer open and close callbacks
 * keep isDrawerOpen current, show the profile tutorial and refresh the bank badge. Row taps arrive
 * from NavDrawerAdapter through performActionOnNavItemClick, which closes the drawer and starts
 * the matching screen or the dialer.
 */
package in.miberel.radagast.nav_drawer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.miberel.radagast.R;
import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.analytics.Analytics;
import in.miberel.radagast.bank.BankActivity;
import in.miberel.radagast.mvp.BasePresenterActivity;
import in.miberel.radagast.profile.ProfileActivity;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.tutorial.Tutorials;
import in.miberel.radagast.utils.StringUtils;
import in.miberel.radagast.utils.UiUtils;

import java.util.HashMap;

public class NavDrawerSingleton{


    private static NavDrawerSingleton navDrawerSingleton;
    private static final String TAG = NavDrawerSingleton.class.getCanonicalName();

    private RecyclerView navDrawerRecyclerView = null;
    private TextView profileView;
    private ImageView profilePicImageView = null;
    private TextView nav_rider_name;
    private Toolbar toolbar;
    private NavDrawerAdapter navDrawerAdapter = null;
    private DrawerLayout drawerLayout = null;
    private LinearLayoutManager linearLayoutManager;
    private ActionBarDrawerToggle actionBarDrawerToggle = null;
    private Context context = null;
    private boolean isDrawerOpen = false;

    private NavDrawerSingleton() {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards; its fields stay
     * null until initNavDrawer runs.
     */
    public static NavDrawerSingleton getInstance() {
        if (navDrawerSingleton == null) {
            navDrawerSingleton = new NavDrawerSingleton();
        }
        return navDrawerSingleton;
    }

    /**
     * Initialize the nav drawer and add the respective header of user details to
     * the nav drawer
     */
    public void initNavDrawer(Context context, Toolbar toolbar, View fullView) {
        // context must be a BasePresenterActivity, because initializeActionBarToggle casts it. It
        // is stored before initializeNavHeader runs, since that method reads it for the status bar
        // height.
        this.context = context;
        this.toolbar = toolbar;
        initializeNavHeader(fullView);
        navDrawerRecyclerView = fullView.findViewById(R.id.drawer_list);
        linearLayoutManager = new LinearLayoutManager(context);

        // This adapter is replaced at once by refreshPrimaryNavDrawerRecyclerView, which builds a
        // fresh one and is the call that actually attaches an adapter to the list.
        navDrawerAdapter = new NavDrawerAdapter(context,
            navDrawerRecyclerView);
        // The layout manager is set before the adapter is attached in the next call.
        navDrawerRecyclerView.setLayoutManager(linearLayoutManager);
        refreshPrimaryNavDrawerRecyclerView();
        // Toggle setup comes last because it ends with setDrawerState(true, true), which needs
        // both drawerLayout and the toggle that it has just created.
        initializeActionBarToggle(fullView);
    }

    /**
     * Basic initialiser of the actionbar toggle functionality of nav
     * drawer.
     */
    private void initializeActionBarToggle(View rootLayout) {

        // R.string.app_name fills both the open and the close accessibility description slots.
        drawerLayout = rootLayout
            .findViewById(R.id.drawerLayout_base);
        actionBarDrawerToggle = new ActionBarDrawerToggle(
            (BasePresenterActivity) context, drawerLayout, toolbar,
            R.string.app_name, R.string.app_name) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // closeDrawerIfOpen checks only isDrawerOpen, so these two callbacks must keep
                // that flag in step with the drawer.
                isDrawerOpen = false;

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                BasePresenterActivity baseActivity = RadagastApp
                    .getInstance().getCurrentActivity();
                if (baseActivity != null) {
                    // The profile tutorial is anchored to the header's profile view and is skipped
                    // when there is no current activity.
                    Tutorials.showMyProfileTut(baseActivity,
                        profileView);
                }

                // The bank refresh is posted to the main looper, so it runs as a later message
                // after this callback returns rather than inside it.
                new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            // update the bank badge and show the bank account tutorial
                            navDrawerAdapter
                                .refreshBankItem();
                        }
                    });

                isDrawerOpen = true;
            }
        };

        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        // The drawer starts unlocked with the hamburger indicator; the second argument is ignored
        // when isEnabled is true.
        setDrawerState(true, true);

    }

    /**
     * The isShowUpButton param is only applicable if we're passing false to
     * isEnabled.
     */
    public void setDrawerState(boolean isEnabled, boolean isShowUpButton) {
        // Enabled: the user can swipe the drawer open and the toolbar shows the drawer indicator.
        if (isEnabled) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
            actionBarDrawerToggle.syncState();
        } else {
            // Disabled: the drawer is held closed and the indicator is hidden. syncState is called
            // in both branches so the toolbar icon reflects the change.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
            if (isShowUpButton) {
                // Only replaces the home-as-up icon with a back arrow; when isShowUpButton is
                // false, the toggle's current up indicator is kept.
                actionBarDrawerToggle
                    .setHomeAsUpIndicator(R.drawable.ic_action_arrow_back);
            }
            actionBarDrawerToggle.syncState();

        }
    }
    
    /**
     * Returns null until initNavDrawer has run.
     */
    public ActionBarDrawerToggle getDrawerToggle() {
        return actionBarDrawerToggle;
    }

    /**
     * Initiates the header of the NavDrawer that shows the rider name and
     * phone number and opens the profile on click
     */
    private void initializeNavHeader(View rootLayout) {

        RelativeLayout navHeaderDetails = rootLayout
                .findViewById(R.id.nav_header_details);
        // From Lollipop on, the header gets 16dp left padding, a top padding of the status bar
        // height plus 8dp, and 8dp bottom padding, so its content starts below the status bar
        // area; on older versions the layout's own padding stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            navHeaderDetails.setPadding(UiUtils.dpToPx(16), UiUtils.getStatusBarHeight(context) + UiUtils.dpToPx(8), 0, UiUtils.dpToPx(8));
        }
        profileView = rootLayout.findViewById(R.id.profile_view);
        profilePicImageView = rootLayout.findViewById(R.id.profile_pic);
        nav_rider_name = rootLayout.findViewById(R.id.username);
        TextView nav_rider_number = rootLayout.findViewById(R.id.phonenumber);

        String riderName = SharedPrefs.getInstance().getRiderName();
        String riderPhoneNumber = SharedPrefs.getInstance().getRiderNumber();

        // The number is grouped as +91, then three digits, three more and the rest, so a ten-digit
        // value such as 1234567890 becomes +91 123 456 7890. The substrings read up to index 6, so
        // a valid value must hold at least six characters; an invalid value leaves the view's text
        // unset.
        if(StringUtils.isValidString(riderPhoneNumber)) {
            riderPhoneNumber =
                "+91 " + riderPhoneNumber.substring(0, 3) + " " +
                    riderPhoneNumber.substring(3, 6) + " " +
                    riderPhoneNumber.substring(6, riderPhoneNumber.length());

            nav_rider_number.setText(riderPhoneNumber);
        }

        // The name is set even when it is empty or invalid, unlike the number.
        nav_rider_name.setText(riderName);

        navHeaderDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the header closes the drawer first, then opens ProfileActivity and logs
                // an analytics event.
                closeDrawerIfOpen();
                Intent activityIntent = new Intent(context,
                    ProfileActivity.class);
                context.startActivity(activityIntent);
                Analytics.triggerEvent("My Profile from Nav Drawer", context);
            }
        });

    }

    /**
     * Rereads the saved rider name into the header, which needs initNavDrawer to have created the
     * view.
     */
    public void refreshName() {
        nav_rider_name.setText(SharedPrefs.getInstance().getRiderName());
    }

    /**
     * Returns true only when the flag says the drawer is open and closeDrawers was called;
     * otherwise nothing happens and it returns false.
     */
    public boolean closeDrawerIfOpen() {
        if (isDrawerOpen) {
            drawerLayout.closeDrawers();
            return true;
        }
        return false;
    }

    /**
     * Passes the call through to the toggle so the toolbar indicator matches the drawer's current
     * state.
     */
    public void syncState() {
        actionBarDrawerToggle.syncState();
    }

    public void getProfilePic(Context context) {
    }

    /**
     * Triggers the NavDrawerAdapter to create and add view holders
     * corresponding to the menu items
     */
    public void refreshPrimaryNavDrawerRecyclerView() {

        // Each call builds a new adapter with freshly loaded row texts and attaches it, which
        // drops the previous adapter and the holders it recorded.
        navDrawerAdapter = new NavDrawerAdapter(context,
            navDrawerRecyclerView);
        navDrawerRecyclerView.setAdapter(navDrawerAdapter);
        // Scrolls toward the end of the list and then back to the top, so the list ends up shown
        // from its first row.
        navDrawerRecyclerView
            .smoothScrollToPosition(navDrawerAdapter.getItemCount());
        navDrawerRecyclerView.smoothScrollToPosition(0);

    }

    public void performActionOnNavItemClick(Context context,
        String navMenuItemIdentifier) {
        // The drawer is closed before any action, even when the identifier matches no row.
        closeDrawerIfOpen();
            // Identifiers are compared with the same string resources that the adapter stored as
            // each row's intent name; an identifier that matches neither does nothing beyond
            // closing the drawer.
            if (navMenuItemIdentifier.equals(StringUtils
                .getTextFromStringResource(R.string.nav_intent_item_bank))) {
                Intent activityIntent = new Intent(context,
                    BankActivity.class);
                context.startActivity(activityIntent);

                removeChangelogLabel(
                    context,
                    StringUtils
                        .getTextFromStringResource(R.string.nav_intent_item_bank));

                Analytics.triggerEvent("Bank Account from Nav Drawer", context);

            }
            else if(navMenuItemIdentifier.equals(
                StringUtils.getTextFromStringResource(R.string.nav_intent_item_support))){
                String supportNumber = SharedPrefs.getInstance().getSupportNumber();

                // ACTION_VIEW with a tel: URI opens the dialer with the support number filled in
                // rather than placing the call.
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("tel:" + supportNumber)));

                removeChangelogLabel(
                    context,
                    StringUtils
                        .getTextFromStringResource(R.string.nav_intent_item_support));

                // The support number is read again from SharedPrefs for the event's support_number
                // property.
                HashMap<String,String> event = new HashMap<>();
                event.put("support_number",
                    SharedPrefs.getInstance().getSupportNumber());

                Analytics.triggerEvent("Call Support from Nav Drawer", event, context);

            }

    }


    private void removeChangelogLabel(Context context, String clickedNavItem) {


    }

}
