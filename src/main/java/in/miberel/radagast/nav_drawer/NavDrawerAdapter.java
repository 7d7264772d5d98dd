/*
 * Backs the navigation drawer list with two fixed rows, bank first and support second, built once
 * in the constructor from string and drawable resources. RecyclerView calls onCreateViewHolder for
 * row views, and onBindViewHolder fills each with its title and a soft grey tinted icon, then
 * records the bound holder in a side list. A tap on a row looks up that row's intent name by
 * adapter position and hands it to NavDrawerSingleton, which decides what to open. refreshBankItem
 * reaches back into the RecyclerView for the row at position 0 and toggles its badge from the
 * saved bank info.
 */
package in.miberel.radagast.nav_drawer;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.miberel.radagast.R;
import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.mvp.BasePresenterActivity;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.tutorial.Tutorials;
import in.miberel.radagast.utils.StringUtils;
import in.miberel.radagast.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Positions follow the order in which initializeMenuList adds rows, so position 0 is always the
 * bank row and position 1 the support row.
 */
public class NavDrawerAdapter extends
    RecyclerView.Adapter<NavDrawerAdapter.DrawerViewHolder> {

  static final String TAG = NavDrawerAdapter.class.getCanonicalName();

  /**
   * This holds all the View holder instances that have been created till now Note that
   * this doesn't hold all the possible instances, just the instances that can be
   * currently shown on the screen
   */
  private List<RecyclerView.ViewHolder> menuViewHolderList;

  /**
   * List of menu items.
   */
  private List<DrawerRowData> drawerRowList;

  /**
   * The RecyclerView in which each menu item is shown. Initialized in the constructor
   */
  private RecyclerView navDrawerRecyclerView;

  /**
   * Context used to inflate the rows and load their resources
   */
  private Context context;

  private ArrayList<String> newHintList = new ArrayList<>();

  /**
   * The RecyclerView is kept so refreshBankItem can later find a bound holder; the row list is
   * filled before the constructor returns, so getItemCount is 2 from the start.
   */
  public NavDrawerAdapter(Context context, RecyclerView navDrawerRecyclerView) {
    this.context = context;
    this.navDrawerRecyclerView = navDrawerRecyclerView;
    this.drawerRowList = new ArrayList<>();
    this.menuViewHolderList = new ArrayList<>();
    initializeMenuList();
  }

  @Override
  public DrawerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The row is inflated with no parent; RecyclerView attaches the returned view itself.
    return new DrawerViewHolder(LayoutInflater.from(context).inflate(
        R.layout.nav_drawer_item, null));
  }

  @Override
  public void onBindViewHolder(final DrawerViewHolder viewHolder,
      int position) {
    // position indexes drawerRowList directly, so it must be below getItemCount.
    DrawerRowData drawerItem = drawerRowList.get(position);
    viewHolder.drawerText.setText(drawerItem.getTitle());
    viewHolder.drawerIcon.setImageDrawable(UiUtils.getDrawable(context,
        drawerItem.getIconId()));
    // SRC_IN keeps only the icon's alpha shape and fills it with soft grey, so every row icon
    // shows the same tint whatever colours its drawable has.
    viewHolder.drawerIcon.setColorFilter(new PorterDuffColorFilter(
        UiUtils.getColor(R.color.soft_grey),
        PorterDuff.Mode.SRC_IN));

    // Appends while the list is not yet longer than position, otherwise replaces the holder at
    // that index; for example, binding positions 0 then 1 into an empty list appends twice, and a
    // later rebind of position 0 overwrites slot 0.
    if (menuViewHolderList.size() <= position) {
      menuViewHolderList.add(viewHolder);
    } else {
      menuViewHolderList.set(position, viewHolder);
    }
  }

  /**
   * Shows the badge on the bank item when no bank info is saved and shows the
   * bank account tutorial
   */
  public void refreshBankItem() {
    // findViewHolderForAdapterPosition returns null when the bank row is not currently laid out,
    // and in that case neither the badge nor the tutorial is touched.
    DrawerViewHolder holder = (DrawerViewHolder) navDrawerRecyclerView
        .findViewHolderForAdapterPosition(0);
    if (holder != null) {
      // The badge is visible only while SharedPrefs reports no bank info, so saving bank details
      // hides it on the next refresh.
      if (!(SharedPrefs.getInstance().hasBankInfo())) {
        holder.drawerBadge.setVisibility(View.VISIBLE);
      } else {
        holder.drawerBadge.setVisibility(View.GONE);
      }

      // The tutorial is anchored to the bank row's icon and needs a current activity; when there
      // is none, only the badge is updated.
      BasePresenterActivity baseActivity = RadagastApp.getInstance()
          .getCurrentActivity();
      if (baseActivity != null) {
        Tutorials.showBankAccount(baseActivity,
            holder.drawerIcon);
      }
    }
  }

  @Override
  public int getItemCount() {
    return drawerRowList.size();
  }

  /**
   * Creates the menu list
   */
  private void initializeMenuList() {
    // Every row gets the same soft grey colour id, and the intent name stored with each title is
    // the key that performActionOnNavItemClick matches against.
    int greyIconColorRes = R.color.soft_grey;
    this.drawerRowList = new ArrayList<>();
    drawerRowList
        .add(newDrawerRowData(
            StringUtils
                .getTextFromStringResource(R.string.nav_drawer_item_bank),
            StringUtils
                .getTextFromStringResource(R.string.nav_intent_item_bank),
            R.drawable.ic_monetization_on_black_24dp,
            greyIconColorRes));

    drawerRowList
        .add(newDrawerRowData(
            StringUtils
                .getTextFromStringResource(R.string.nav_drawer_item_support),
            StringUtils
                .getTextFromStringResource(R.string.nav_intent_item_support),
            R.drawable.ic_call_36dp, greyIconColorRes));
  }

  private DrawerRowData newDrawerRowData(String title, String intentName,
      int iconId, int greyIconColorRes) {
    DrawerRowData drawerRow = new DrawerRowData();
    drawerRow.setTitle(title);
    drawerRow.setIntentName(intentName);
    drawerRow.setIconId(iconId);
    drawerRow.setColorId(greyIconColorRes);
    return drawerRow;
  }

  /**
   * ViewHolder class for representing the views in the RecyclerView
   */
  public class DrawerViewHolder extends RecyclerView.ViewHolder implements
      View.OnClickListener {

    public View rowRootView;
    private ImageView drawerIcon;
    private TextView drawerText;
    private ImageView drawerBadge;

    /**
     * Constructor for the holder
     */
    public DrawerViewHolder(View view) {
      super(view);
      this.rowRootView = view;
      this.drawerIcon = view.findViewById(R.id.drawer_icon);
      this.drawerText = view.findViewById(R.id.drawer_text);
      this.drawerBadge = view.findViewById(R.id.nav_badge);
      // The holder itself listens for taps on the whole row view, so onClick fires for a click
      // anywhere in the row.
      view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      // getAdapterPosition gives the row's current index in drawerRowList, and the icon is reset
      // to that row's drawable before the action runs.
      drawerIcon
          .setImageDrawable(UiUtils.getDrawable(
              context, drawerRowList.get(
                  getAdapterPosition()).getIconId()));
      String navMenuItemIdentifier = drawerRowList.get(getAdapterPosition())
          .getIntentName();
      // The singleton decides what to open by comparing this intent name with the string
      // resources.
      NavDrawerSingleton.getInstance().performActionOnNavItemClick(context, navMenuItemIdentifier);
    }

  }

}
