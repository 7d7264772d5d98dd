/*
 * Main screen that shows one content fragment above a bottom navigation bar. On first creation it
 * picks the order list, the map or the idle cards, depending on whether any orders are stored and
 * whether the rider is on duty. On each resume it consumes any new-order, order-mod or logout
 * extra in the launching intent, then asks the presenter for demand, the app profile and the rider
 * profile. From onStart to onStop it is registered on the EventBus and gets the same order and
 * logout events live. New or modified orders are written to the local database first and then
 * merged into the order adapter, or shown by switching to a fresh order list.
 */
package in.miberel.radagast.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.google.firebase.perf.metrics.AppStartTrace;

import in.miberel.radagast.HomeFragment;
import in.miberel.radagast.R;
import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.analytics.Analytics;
import in.miberel.radagast.db.DbSingleton;
import in.miberel.radagast.db.SqliteHelper;
import in.miberel.radagast.demand.DemandFragment;
import in.miberel.radagast.demand.doms.DemandResponse;
import in.miberel.radagast.earnings.EarningsFragment;
import in.miberel.radagast.event_doms.LogoutEvent;
import in.miberel.radagast.event_doms.NewOrderEvent;
import in.miberel.radagast.event_doms.OrderModEvent;
import in.miberel.radagast.idle.IdleCardsFragment;
import in.miberel.radagast.login.LoginActivity;
import in.miberel.radagast.map.MapFragment;
import in.miberel.radagast.mvp.BasePresenterActivity;
import in.miberel.radagast.mvp.BasePresenterFragment;
import in.miberel.radagast.mvp.PresenterFactory;
import in.miberel.radagast.network.NetworkResponseHandling;
import in.miberel.radagast.notifications.NotificationUtils;
import in.miberel.radagast.orders.OrderAdapter;
import in.miberel.radagast.orders.OrderListFragment;
import in.miberel.radagast.orders.doms.OrderData;
import in.miberel.radagast.receivers.AlarmReceiver;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.tutorial.Tutorials;
import in.miberel.radagast.utils.DateTimeUtils;
import in.miberel.radagast.utils.RiderLifecycleUtils;
import in.miberel.radagast.utils.StringUtils;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BasePresenterActivity<MainContract.Presenter, MainContract.View>
		implements MainContract.View, IdleCardsFragment.FragmentSwitchListener
{
	private static final String TAG = "MainActivity";

	BottomNavigationView bottomNavigationView;

	/**
	 * Set from outside through setHyperlocalAdapter and null until then; every use below checks
	 * for null.
	 */
	private OrderAdapter hyperlocalAdapter;
	private View rootView;

	public FrameLayout fragContainerMainActivity;

	private MainContract.Presenter presenter;

	public static final String TRANSACTIONAL_NOTIFICATION_DATA = "transactionalNotificationData";
	public static final String LOGOUT_EVENT = "LOGOUT EVENT";


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Reports this activity's create time to the Firebase Performance app-start trace before
		// super.onCreate runs; onStart and onResume do the same for their own stages.
		AppStartTrace.setLauncherActivityOnCreateTime("in.miberel.radagast.main.MainActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		rootView = findViewById(R.id.rootView);

		fragContainerMainActivity = findViewById(R.id.framelayout_fragcontainer);
		toggleToolbarMenu(true);
		initBottomNav();
		// Adds a fragment only when the container is empty, so a fragment restored after
		// recreation is kept.
		addIdleFrag();
	}


	@Override
	protected void onPostCreate(@Nullable Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		Toolbar myToolbar = findViewById(R.id.toolbar_baseActivity);
		// Runs in onPostCreate, after onCreate has finished setting up the layout, so the tutorial
		// is anchored to the toolbar.
		Tutorials.showDutyToggleTut(this, myToolbar);
	}

	private void initBottomNav()
	{
		bottomNavigationView = rootView.findViewById(R.id.bottomNav_home);
		bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener()
		{
			@Override
			public boolean onNavigationItemSelected(@NonNull MenuItem item)
			{
				switch (item.getItemId())
				{
					case R.id.bottom_nav_home:
						// Home rebuilds the stack only when the current fragment is not already a
						// HomeFragment; passing null lets onSwitchFragment choose the screen.
						BasePresenterFragment currFrag = BasePresenterActivity.getFragmentFromCurrentActivity(MainActivity.this);
						if (!(currFrag instanceof HomeFragment))
						{
							onSwitchFragment(null);
							Analytics.triggerEvent("Home Bottom Menu", MainActivity.this);
						}
						break;

					case R.id.bottom_nav_earnings:
						// Earnings and Demand are pushed onto the back stack instead of replacing
						// it, so back returns to the previous screen.
						BasePresenterFragment.addToBackStackWithTransitions(MainActivity.this, EarningsFragment.newInstance());
						Analytics.triggerEvent("Earning Bottom Menu", MainActivity.this);
						break;

					case R.id.bottom_nav_demand:
						BasePresenterFragment.addToBackStackWithTransitions(MainActivity.this, DemandFragment.newInstance());
						Analytics.triggerEvent("Demand Bottom Menu", MainActivity.this);
						break;

				}

				// Returning true for every item marks the tapped item as selected, including Home
				// when nothing changed.
				return true;
			}
		});
	}

	/**
	 * Checks the menu item whose title text equals curScreen exactly; if no title matches, the
	 * current selection stays as it is.
	 */
	public void updateBottomNavIcons(String curScreen)
	{
		Menu menu = bottomNavigationView.getMenu();

		int size = menu.size();

		for (int i = 0; i < size; i++)
		{
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().equals(curScreen))
			{
				item.setChecked(true);
			}
		}

	}

	@Override
	protected void onStart()
	{
		AppStartTrace.setLauncherActivityOnStartTime("in.miberel.radagast.main.MainActivity");
		super.onStart();
		// Subscribed only while started; events posted after onStop are not delivered to this
		// activity.
		EventBus.getDefault().register(this);

	}




	@Override
	protected void onResume()
	{
		AppStartTrace.setLauncherActivityOnResumeTime("in.miberel.radagast.main.MainActivity");
		super.onResume();
		// Intent extras are handled first; each handled extra is removed, so a later resume does
		// not process the same order or logout again.
		checkIntentForUpdates();
		NotificationUtils.fetchNotifWithMandatoryPriority(this);
		fetchDemand(new DemandFetchListener()
		{

			@Override
			public void success()
			{

			}
		});

		// presenter must already be set through onPresenterCreatedOrRestored; otherwise these
		// calls throw a NullPointerException.
		presenter.fetchAppProfile();
		presenter.fetchRiderProfile();
	}

	private void addIdleFrag()
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Looks up the fragment currently in the content container.
		Fragment attachedFrag = fragmentManager.findFragmentById(fragContainerMainActivity.getId());
		if (attachedFrag == null)
		{
			onSwitchFragment(null);
		}
	}



	@Override
	public void startLoginActivity()
	{
		Intent intent = new Intent(MainActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	public interface OrderFetchListener
	{
		void success();
	}

	/**
	 * Lets hosted fragments trigger an order fetch through the presenter and be called back on
	 * success.
	 */
	public void fetchOrders(OrderFetchListener orderFetchListener)
	{
		presenter.fetchOrders(orderFetchListener);
	}

	public interface DemandFetchListener
	{
		void success();
	}

	/**
	 * Same delegation as fetchOrders, for demand data.
	 */
	public void fetchDemand(DemandFetchListener demandFetchListener)
	{
		presenter.fetchDemand(demandFetchListener);
	}

	/**
	 * Handles new order, order modification or logout data passed in the launching intent
	 * and removes the handled extra from it.
	 */
	private void checkIntentForUpdates()
	{
		Intent intent = getIntent();
		// At most one extra is handled per call, in the order new order, order modification,
		// logout.
		if (intent.hasExtra(getString(R.string.NEW_ORDER_DATA)))
		{
			// The order travels as a Serializable extra and is cast back to OrderData.
			OrderData orderDisplayData = (OrderData)intent.getExtras().getSerializable(getString(R.string.NEW_ORDER_DATA));
			startNewOrderLifecycle(orderDisplayData);
			intent.removeExtra(getString(R.string.NEW_ORDER_DATA));
		}
		else if (intent.hasExtra(getString(R.string.ORDER_MOD_DATA)))
		{
			OrderData orderDisplayData = (OrderData)intent.getExtras().getSerializable(getString(R.string.ORDER_MOD_DATA));
			hyperLocalOrderMod(orderDisplayData);
			intent.removeExtra(getString(R.string.ORDER_MOD_DATA));
		}
		else if (intent.hasExtra(LOGOUT_EVENT))
		{
			RiderLifecycleUtils.logout(this, false);
			intent.removeExtra(LOGOUT_EVENT);
		}
	}

	@Override
	public void switchToOrderFrag()
	{
		onSwitchFragment(OrderListFragment.newInstance());
	}

	@Override
	public void onSwitchFragment(@Nullable BasePresenterFragment fragment)
	{
		// A null argument means "pick by state": with 2 stored orders the list is shown even off
		// duty, with 0 orders and on duty the map is shown, and otherwise the idle cards.
		if (fragment == null)
		{
			if (DbSingleton.getInstance().getCountInOrderDisplayTable() > 0)
			{
				fragment = OrderListFragment.newInstance();
			}
			else if (SharedPrefs.getInstance().getIsRiderOnDuty())
			{
				fragment = MapFragment.newInstance();
			}
			else
			{
				fragment = IdleCardsFragment.newInstance();
			}
		}
		// Replaces the whole fragment stack with the chosen fragment.
		BasePresenterFragment.replaceStack(this, fragment);
	}

	/**
	 * These three handlers mirror the intent extras in checkIntentForUpdates, for events that
	 * arrive while the activity is started; EventBus runs them on the posting thread by default.
	 */
	@Subscribe
	public void onMessageEvent(NewOrderEvent event)
	{
		Log.i(TAG, "RECEIVED NEW ORDER EVENT");
		startNewOrderLifecycle(event.getOrderDisplayData());
	}

	@Subscribe
	public void onMessageEvent(OrderModEvent event)
	{
		Log.i(TAG, "RECEIVED ORDER MOD EVENT");
		hyperLocalOrderMod(event.getOrderDisplayData());
	}

	@Subscribe
	public void onMessageEvent(LogoutEvent event)
	{
		Log.i(TAG, "RECEIVED LOGOUT EVENT");

		RiderLifecycleUtils.logout(this, false);
	}

	private void startNewOrderLifecycle(OrderData orderDisplayData)
	{
		newHyperlocalOrder(orderDisplayData);
		getIntent().removeExtra(getString(R.string.NEW_ORDER_DATA));
	}


	private void newHyperlocalOrder(OrderData orderDisplayData)
	{
		// Stored before any UI change, so the order table already counts this order if a screen is
		// later chosen by that count.
		DbSingleton.getInstance().createOrderData(orderDisplayData);
		if (getFragmentFromCurrentActivity(this) instanceof OrderListFragment && getHyperlocalAdapter() != null)
		{
			// The adapter picks the insert position through groupOrder, and the order is inserted
			// at that position.
			int pos = getHyperlocalAdapter().groupOrder(-1, orderDisplayData);
			getHyperlocalAdapter().addOrderToList(pos, orderDisplayData);
		}
		else
		{
			// Without a live list and adapter, the screen is replaced by a new order list instead.
			onSwitchFragment(OrderListFragment.newInstance());
		}
		getIntent().removeExtra(getString(R.string.NEW_ORDER_DATA));
	}

	private void hyperLocalOrderMod(OrderData orderDisplayData)
	{
		SqliteHelper sqliteHelper = DbSingleton.getInstance();
		// A modification is applied only to an order that has a valid id and is already stored;
		// for any other order, only the intent extra is cleared.
		if (StringUtils.isValidString(orderDisplayData.getOrderId()) && sqliteHelper.readOrderData(orderDisplayData.getOrderId()) != null)
		{
			// The stored timeout flag and receive time are copied onto the incoming data, so
			// updateOrderData keeps those local values.
			orderDisplayData.setOrderTimeout(sqliteHelper.readOrderData(orderDisplayData.getOrderId()).isOrderTimeout());
			orderDisplayData.setOrderReceiveTime(sqliteHelper.readOrderData(orderDisplayData.getOrderId()).getOrderReceiveTime());
			sqliteHelper.updateOrderData(orderDisplayData);
			// The fence flag is read back from the stored row after the update and set on the
			// in-memory copy.
			orderDisplayData.setFenceFlag(sqliteHelper.readOrderData(orderDisplayData.getOrderId()).getFenceFlag());
			orderDisplayData.setIsModded(true);

			if (getFragmentFromCurrentActivity(this) instanceof OrderListFragment && getHyperlocalAdapter() != null)
			{
				OrderAdapter hyperlocalAdapter = getHyperlocalAdapter();
				// indexOf relies on OrderData.equals, and refreshOrderFromDb returns the position
				// that is then redrawn.
				int pos = hyperlocalAdapter.getOrderDataList().indexOf(orderDisplayData);
				pos = hyperlocalAdapter.refreshOrderFromDb(pos, orderDisplayData.getOrderId());
				// The changed order is passed as the payload for the redraw.
				hyperlocalAdapter.notifyItemChanged(pos, orderDisplayData);
			}
			else
			{
				onSwitchFragment(OrderListFragment.newInstance());
			}
		}
		getIntent().removeExtra(getString(R.string.ORDER_MOD_DATA));
	}


	// Schedules an alarm one hour before the start of every slot that is still far enough ahead
	@Override
	public void setSlotAlarms(List<DemandResponse> todaySlotList)
	{
		for (DemandResponse demandResponse : todaySlotList)
		{
			// The alarm is one hour before the start, so a slot starting at 10:00 gets one at 09:00; slots
			// whose alarm time has passed, or that have no location, are skipped.
			long alarmSetTime = DateTimeUtils.convertStringDateTimeInLong(demandResponse.getStartTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'", "dd-MMM-yyyy hh:mm aa", true)-DateUtils.HOUR_IN_MILLIS;
			if( alarmSetTime >= (new Date().getTime()) && StringUtils.isValidString(demandResponse.getLatitude()) && StringUtils.isValidString(demandResponse.getLongitude()))
			{
				// AlarmManager is taken from the application context.
				AlarmManager alarmManager = (AlarmManager) RadagastApp.getInstance().getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(this, AlarmReceiver.class);
				intent.putExtra("ARG_DEMAND_PLACE", demandResponse.getPlace());
				intent.putExtra("ARG_DEMAND_START_TIME", demandResponse.getStartTime());
				intent.putExtra("ARG_DEMAND_LATI", demandResponse.getLatitude());
				intent.putExtra("ARG_DEMAND_LONGI", demandResponse.getLongitude());
				// The slot id is the request code, so each slot has its own PendingIntent;
				// cancelling before set() leaves at most one alarm per slot, and
				// FLAG_UPDATE_CURRENT refreshes its extras.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this, demandResponse.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
				alarmManager.cancel(pendingIntent);
				// Recomputes the same time as alarmSetTime. RTC_WAKEUP fires at wall-clock time
				// and wakes the device; since API 19, set() may deliver the alarm inexactly.
				alarmManager.set(AlarmManager.RTC_WAKEUP, DateTimeUtils.convertStringDateTimeInLong(demandResponse.getStartTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'", "dd-MMM-yyyy hh:mm aa", true) - DateUtils.HOUR_IN_MILLIS, pendingIntent);
			}
		}
	}


	@Override
	protected void onStop()
	{
		super.onStop();
		// Paired with the register call in onStart.
		EventBus.getDefault().unregister(this);
	}



	@Override
	@NonNull
	protected String tag()
	{
		return TAG;
	}

	@Override
	@NonNull
	protected PresenterFactory<MainContract.Presenter> getPresenterFactory()
	{
		// The activity's tag is handed to the factory.
		return new MainPresenterFactory(tag());
	}

	@Override
	protected void onPresenterCreatedOrRestored(@NonNull MainContract.Presenter presenter)
	{
		this.presenter = presenter;
	}


	@Override
	public void showSnackbar(@NonNull String errorMessage, int snackBarLength, @ColorRes int textColorId)
	{
		// The snackbar is attached to the activity's root view.
		NetworkResponseHandling.showNetworkErrorInSnackBar(rootView, errorMessage, snackBarLength, textColorId);
	}


	/**
	 * May return null until a fragment has set the adapter.
	 */
	public OrderAdapter getHyperlocalAdapter()
	{
		return hyperlocalAdapter;
	}

	public void setHyperlocalAdapter(OrderAdapter hyperlocalAdapter)
	{
		this.hyperlocalAdapter = hyperlocalAdapter;
	}

}
