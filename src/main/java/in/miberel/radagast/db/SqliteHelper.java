/*
 * Stores a delivery rider app's local state in one SQLite file: active orders, staged order
 * payloads, notice-board images, demand slots, app notifications and interactive-notification
 * responses, one table per kind, with Java objects mapped field by field to columns. The data
 * methods take a connection from DbSingleton.openDatabase and hand it back with
 * DbSingleton.closeDatabase, and several of them call sibling methods that open and close again
 * while the outer connection is still held. The upsert methods first run an existence query, then
 * insert or delegate to an update method, so an existing id gets an update instead of a duplicate
 * insert. Inserting or advancing an order can also start the looping rider alert sound as a side
 * effect of the write.
 */
package in.miberel.radagast.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.demand.doms.DemandResponse;
import in.miberel.radagast.idle.NoticeBoardData;
import in.miberel.radagast.notifications.InteractiveNotifResponseData;
import in.miberel.radagast.notifications.NotificationData;
import in.miberel.radagast.notifications.NotificationHistoryRecyclerAdapter;
import in.miberel.radagast.orders.RiderOrderAlertPlayer;
import in.miberel.radagast.orders.doms.MagicOrderParams;
import in.miberel.radagast.orders.doms.OrderData;
import in.miberel.radagast.orders.doms.OrderStagingData;
import in.miberel.radagast.utils.DateTimeUtils;
import in.miberel.radagast.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the schema callbacks (onCreate, onUpgrade) use the SQLiteDatabase passed in by
 * SQLiteOpenHelper; the data methods work on the connection returned by DbSingleton.
 */
public class SqliteHelper extends SQLiteOpenHelper {

    /**
     * File name handed to SQLiteOpenHelper; changing it makes the app open a new, empty database
     * instead of the existing file.
     */
    public final static String RIDER_DATABASE_NAME = "SfxRiderDatabase.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which only re-runs the CREATE TABLE IF
     * NOT EXISTS statements, so new tables appear but columns added to existing CREATE strings are
     * not added to tables that already exist.
     */
    private static final int RIDER_DATABASE_VERSION = 1;

    private static final String TAG = "SqliteHelper";

   /**
    * TABLE_DEMAND_DATA
    * */
   private static final String DEMAND_DATA_ID = "demand_data_id";
   /**
    * Demand columns are all TEXT apart from the integer id, so readAllDemandData's sort on start
    * time is a string comparison.
    */
   private static final String DEMAND_DATA_DATE = "demand_data_date";
   private static final String DEMAND_DATA_START_TIME = "demand_data_start_time";
   private static final String DEMAND_DATA_END_TIME = "demand_data_end_time";
   private static final String DEMAND_DATA_PLACE = "demand_data_place";
   private static final String DEMAND_DATA_LATITUDE= "demand_data_latitude";
   private static final String DEMAND_DATA_LONGITUDE = "demand_data_longitude";

   /**
    * Table for demand slots; rows are only inserted one by one and removed together by
    * deleteAllDemandData.
    */
   private static final String TABLE_DEMAND_DATA = "TABLE_DEMAND_DATA";

   /**
    * The INTEGER PRIMARY KEY id comes from the DemandResponse itself, so inserting an id that is
    * already stored fails and SQLiteDatabase.insert returns -1 instead of adding a row.
    */
   private static final String CREATE_TABLE_DEMAND_DATA = "CREATE TABLE  IF NOT EXISTS " +TABLE_DEMAND_DATA+"(" +
           DEMAND_DATA_ID+" INTEGER PRIMARY KEY, " +
           DEMAND_DATA_DATE+" TEXT, " +
           DEMAND_DATA_START_TIME +" TEXT, " +
           DEMAND_DATA_END_TIME+" TEXT, " +
           DEMAND_DATA_PLACE+" TEXT, " +
           DEMAND_DATA_LATITUDE +" TEXT, " +
           DEMAND_DATA_LONGITUDE+" TEXT)";

    /**
     * Primary key of the order display table; the staging table uses the same column name in its
     * own table.
     */
    private static final String ORDER_DATA_ORDER_ID = "order_id";
    /**
     * Display table holding one fully expanded row per order that readAllOrderData and
     * readOrderData turn back into OrderData objects.
     */
    private static final String TABLE_ORDER_DATA = "table_order_data";

    // TABLE_ORDER_DATA
    private static final String ORDER_DATA_ORDER_COID = "order_coid";
    private static final String ORDER_DATA_ORDER_TIME = "order_time";
    private static final String ORDER_DATA_ORDER_AMOUNT = "order_amount";
    private static final String ORDER_DATA_ORDER_PAYMENT_MODE = "order_payment_mode";
    private static final String ORDER_DATA_PICKUP_NAME = "pickup_name";
    private static final String ORDER_DATA_PICKUP_PHONE_NUMBER = "pickup_phone_number";
    private static final String ORDER_DATA_PICKUP_ADDRESS = "pickup_address";
    private static final String ORDER_DATA_PICKUP_LATITUDE = "pickup_latitude";
    private static final String ORDER_DATA_PICKUP_LONGITUDE = "pickup_longitude";
    private static final String ORDER_DATA_DELIVERY_PHONE_NUMBER = "delivery_phone_number";
    private static final String ORDER_DATA_DELIVERY_ADDRESS = "delivery_address";
    private static final String ORDER_DATA_DELIVERY_LATITUDE = "delivery_latitude";
    private static final String ORDER_DATA_DELIVERY_LONGITUDE = "delivery_longitude";
    private static final String ORDER_DATA_ORDER_DISTANCE = "order_distance";
    private static final String ORDER_DATA_ORDER_LOCALITY = "order_locality";
    private static final String ORDER_DATA_OTP_DELIVERY = "otp_delivery";
    private static final String ORDER_DATA_REQUIRE_POD = "require_otp";
    private static final String ORDER_DATA_ORDER_STATUS = "order_status";
    private static final String ORDER_DATA_ORDER_STATUS_SOURCE = "order_status_source";
    private static final String ORDER_DATA_CAN_CALL_SUPPORT = "can_call_support";
    private static final String ORDER_DATA_ORDER_RECEIVE_TIME = "order_receive_time";
    private static final String ORDER_DATA_IS_MODDED = "is_modded";
    private static final String ORDER_DATA_MAGIC_PICKUP_TS = "magic_pickup_ts";
    private static final String ORDER_DATA_MAGIC_DELIVER_TS = "magic_deliver_ts";
    private static final String ORDER_DATA_ALLOWED_NONDELIVERED = "allow_undelivered";
    private static final String ORDER_DATA_FENCE_FLAG = "fence_flag";
    private static final String ORDER_DATA_VIRTUAL_DELIVERY_PHONE_NUMBER = "virtual_delivery_phone_number";
    private static final String ORDER_DATA_CUSTOMER_LAT = "customer_lat";
    private static final String ORDER_DATA_CUSTOMER_LONG = "customer_long";
    private static final String ORDER_DATA_WALLET_ELIGIBILITY = "wallet_eligibility";
    private static final String ORDER_DATA_ALLOW_NOT_COLLECTED = "allow_not_collected";
    private static final String ORDER_DATA_ALLOW_REJECTED = "allow_reject";
    private static final String ORDER_DATA_ORDER_WEIGHT = "order_weight";
    private static final String ORDER_DATA_SLOT_TIME = "slot_time";
    private static final String ORDER_DATA_ORDER_LIFESPAN = "order_lifespan";
    private static final String ORDER_DATA_ORDER_REALLOCATION = "order_reallocation";
    private static final String ORDER_DATA_ORDER_TIMEOUT = "order_timeout";
    private static final String ORDER_DATA_COID_VALIDATION = "order_coid_validation";

    /**
     * Booleans are stored as INTEGER 0/1 and read back with == 1, status and status source default
     * to -1, the fence flag defaults to 1, weight is REAL, and coordinates, amounts and timestamps
     * are TEXT, so updateOrderData compares pickup coordinates as strings.
     */
    private static final String CREATE_TABLE_ORDER_DATA = "CREATE TABLE IF NOT EXISTS " + TABLE_ORDER_DATA + "(" + ORDER_DATA_ORDER_ID + " TEXT PRIMARY KEY," + ORDER_DATA_ORDER_COID + " TEXT," + ORDER_DATA_ORDER_TIME + " TEXT," + ORDER_DATA_ORDER_AMOUNT + " TEXT," + ORDER_DATA_ORDER_PAYMENT_MODE + " TEXT," +ORDER_DATA_PICKUP_NAME+" TEXT,"+ORDER_DATA_PICKUP_PHONE_NUMBER+" TEXT,"+ORDER_DATA_PICKUP_ADDRESS+" TEXT,"+ORDER_DATA_PICKUP_LATITUDE+" TEXT,"+ORDER_DATA_PICKUP_LONGITUDE+" TEXT,"+ORDER_DATA_DELIVERY_PHONE_NUMBER+" TEXT,"+ORDER_DATA_DELIVERY_ADDRESS+" TEXT,"+ORDER_DATA_DELIVERY_LATITUDE+" TEXT,"+ORDER_DATA_DELIVERY_LONGITUDE+" TEXT,"+ORDER_DATA_ORDER_LOCALITY+" TEXT,"+ORDER_DATA_ORDER_DISTANCE+" TEXT,"+ORDER_DATA_OTP_DELIVERY+" TEXT,"+ORDER_DATA_REQUIRE_POD +" TEXT,"+ORDER_DATA_ORDER_STATUS+" INTEGER DEFAULT -1,"+ORDER_DATA_ORDER_STATUS_SOURCE+" INTEGER DEFAULT -1,"+ORDER_DATA_CAN_CALL_SUPPORT+" INTEGER DEFAULT 0,"+ORDER_DATA_ORDER_RECEIVE_TIME+" TEXT,"+ORDER_DATA_IS_MODDED+" INTEGER DEFAULT 0,"+ORDER_DATA_ALLOWED_NONDELIVERED+" INTEGER DEFAULT 0,"+ORDER_DATA_FENCE_FLAG+" INTEGER DEFAULT 1,"+ORDER_DATA_VIRTUAL_DELIVERY_PHONE_NUMBER+" TEXT,"+ORDER_DATA_CUSTOMER_LAT+" TEXT,"+ORDER_DATA_CUSTOMER_LONG+" TEXT,"+ORDER_DATA_WALLET_ELIGIBILITY+" INTEGER DEFAULT 0,"+ORDER_DATA_ALLOW_NOT_COLLECTED+" INTEGER DEFAULT 0,"+ORDER_DATA_ALLOW_REJECTED+" INTEGER DEFAULT 0," + ORDER_DATA_ORDER_WEIGHT + " REAL," + ORDER_DATA_SLOT_TIME + " TEXT," + ORDER_DATA_ORDER_LIFESPAN + " INTEGER DEFAULT 0," + ORDER_DATA_ORDER_REALLOCATION + " INTEGER DEFAULT 0," + ORDER_DATA_ORDER_TIMEOUT + " INTEGER DEFAULT 0," +
            ORDER_DATA_MAGIC_PICKUP_TS + " TEXT, " + ORDER_DATA_MAGIC_DELIVER_TS + " TEXT, " + ORDER_DATA_COID_VALIDATION + " INTEGER DEFAULT 0)";


    /**
     * TABLE_ORDER_STAGING_DATA
     */
    private static final String TABLE_ORDER_STAGING_DATA = "table_order_staging_data";
    /**
     * The staging table keeps the order payload as a single text value plus the few fields needed
     * to decide what to do with it, unlike the expanded display table.
     */
    private static final String ORDER_STAGING_DATA_ORDER_ID = "order_id";
    private static final String ORDER_STAGING_DATA_ORDER_TIMEOUT = "order_timeout";
    private static final String ORDER_STAGING_DATA_ORDER_STATUS = "order_status";
    private static final String ORDER_STAGING_DATA_ORDER_STATUS_SOURCE = "order_status_source";
    private static final String ORDER_STAGING_DATA_ORDER_DATA = "order_data";


    /**
     * Same defaults as the display table for status (-1) and timeout (0); order_id is the TEXT
     * primary key that createOrderStagingData checks before choosing between insert and update.
     */
    private static final String CREATE_TABLE_ORDER_STAGING_DATA = "CREATE TABLE IF NOT EXISTS " + TABLE_ORDER_STAGING_DATA + "(" + ORDER_STAGING_DATA_ORDER_ID + " TEXT PRIMARY KEY, " + ORDER_STAGING_DATA_ORDER_TIMEOUT + " INTEGER DEFAULT 0, " + ORDER_STAGING_DATA_ORDER_STATUS + " INTEGER DEFAULT -1, " + ORDER_STAGING_DATA_ORDER_STATUS_SOURCE + " INTEGER DEFAULT -1, " + ORDER_STAGING_DATA_ORDER_DATA + " TEXT)";

    /**
     * TABLE_NOTICE_BOARD
     * */
    private static final String NOTICE_BOARD_ID = "notice_board_id";
    private static final String NOTICE_BOARD_URL = "notice_board_url";
    private static final String NOTICE_BOARD_TIMESTAMP = "notice_board_timestamp";

    /**
     * Notice-board images keyed by the notice id; insertNoticeBoardImageData skips ids already
     * stored.
     */
    private static final String TABLE_NOTICE_BOARD = "TABLE_NOTICE_BOARD";

    /**
     * Timestamp is TEXT, so the DESC ordering in getAllNoticeBoardImages is lexical and matches
     * chronological order only when every stored timestamp uses the same fixed-width format.
     */
    private static final String CREATE_TABLE_NOTICE_BOARD = "CREATE TABLE  IF NOT EXISTS " +TABLE_NOTICE_BOARD+"(" +
           NOTICE_BOARD_ID+" INTEGER PRIMARY KEY, " +
           NOTICE_BOARD_URL+" TEXT, " +
           NOTICE_BOARD_TIMESTAMP +" TEXT )";

    /*
     * App Notification
     * */
    private static final String APP_NOTIFICATION_ID = "app_notification_id";
    private static final String APP_NOTIFICATION_DATA_TIMESTAMP = "app_notification_timestamp";
    private static final String APP_NOTIFICATION_STATUS = "app_notification_status";
    private static final String APP_NOTIFICATION_PRIORITY = "app_notification_priority";
    private static final String APP_NOTIFICATION_DATA = "app_notification_data";

    /**
     * Notification history table; status is stored as text and "Published" is rewritten to
     * "Received" on first insert.
     */
    private static final String TABLE_APP_NOTIFICATION_DATA = "table_app_notification_data";

    /**
     * Id is an INTEGER primary key while the lookups compare it to a quoted literal such as '42';
     * SQLite applies the column's integer affinity to that literal, so 42 still matches.
     */
    private static final String CREATE_TABLE_APP_NOTIFICATION_DATA = "CREATE TABLE IF NOT EXISTS " + TABLE_APP_NOTIFICATION_DATA + "(" + APP_NOTIFICATION_ID + " INTEGER PRIMARY KEY, "+APP_NOTIFICATION_DATA_TIMESTAMP + " TEXT, "+ APP_NOTIFICATION_STATUS +" TEXT, "+ APP_NOTIFICATION_PRIORITY +" INTEGER DEFAULT 1, "+ APP_NOTIFICATION_DATA +" TEXT)";

    /*
    * Interactive Notification Response
    * */
    private static final String INTERACTIVE_NOTIF_RESPONSE_ID = "interactive_notif_response_id";
    private static final String INTERACTIVE_NOTIF_RESPONSE_MAP = "interactive_notif_response_map";
    private static final String INTERACTIVE_NOTIF_DATA = "interactive_notif_data_map";
    private static final String INTERACTIVE_NOTIF_RESPONSE_TIMESTAMP = "interactive_notif_response_timestamp";

    /**
     * Holds interactive-notification responses, one row per notification id, until
     * deleteInteractiveNotifResponseData removes it.
     */
    private static final String TABLE_INTERACTIVE_NOTIF_RESPONSE_DATA = "table_interactive_notif_response_data";

    /**
     * The id column is TEXT although NotificationData ids are ints, so 7 is stored as '7', and the
     * delete query quotes the id the same way to match it.
     */
    private static final String CREATE_TABLE_INTERACTIVE_NOTIF_RESPONSE_DATA = "CREATE TABLE IF NOT EXISTS " + TABLE_INTERACTIVE_NOTIF_RESPONSE_DATA + "(" +
            INTERACTIVE_NOTIF_RESPONSE_ID + " TEXT PRIMARY KEY, "+
            INTERACTIVE_NOTIF_RESPONSE_MAP +" TEXT, "+
            INTERACTIVE_NOTIF_DATA +" TEXT, "+
            INTERACTIVE_NOTIF_RESPONSE_TIMESTAMP +" TEXT)";

    /**
     * Passes a null CursorFactory so default cursors are used; the database file is not opened or
     * created until a connection is first requested.
     */
    public SqliteHelper(Context context) {
        super(context, RIDER_DATABASE_NAME, null, RIDER_DATABASE_VERSION);
    }

    /**
     * Runs once when the database file is first created, and again from onUpgrade; IF NOT EXISTS
     * in every statement lets the second run skip tables that are already there.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_ORDER_DATA);
        db.execSQL(CREATE_TABLE_ORDER_STAGING_DATA);
        db.execSQL(CREATE_TABLE_NOTICE_BOARD);
        db.execSQL(CREATE_TABLE_DEMAND_DATA);
        db.execSQL(CREATE_TABLE_APP_NOTIFICATION_DATA);
        db.execSQL(CREATE_TABLE_INTERACTIVE_NOTIF_RESPONSE_DATA);
    }

    /**
     * Shared delete path for the other delete methods: a null whereClause removes every row of the
     * table, and since no bind arguments are passed, callers must embed values in the clause
     * themselves, as deleteOrderData does with sqlEscapeString.
     */
    public long deleteData(String tableName, @Nullable String whereClause) {
        SQLiteDatabase sqLiteDatabase = DbSingleton.openDatabase();
        long rowsModified = sqLiteDatabase.delete(tableName, whereClause, null);
        DbSingleton.closeDatabase();
        return rowsModified;
    }

    /**
     * Re-runs the create statements rather than dropping or migrating anything, so existing rows
     * survive a version bump but existing tables keep their old columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * TABLE_ORDER_DATA
     */
    public long createOrderData(OrderData orderData) {
        // Upserts an order into the display table: returns 0 without writing when a delivered copy
        // (status 5) is stored, the rows updated when the id already exists, and otherwise the new
        // row id from insert (-1 if the insert fails).
        long createdRowNumber = 0; // Initial created row number
        SQLiteDatabase sqLiteDatabase = DbSingleton.openDatabase();
        ContentValues contentValues = new ContentValues();
        String orderId = orderData.getOrderId();
        // Checking delivered status first means a late copy of a delivered order is dropped
        // silently, for example a server resend after the rider finished, so the order does not
        // reappear.
        if (!isOrderDelivered(orderId)) {
            /*
             * If the order is already present in the local database, update it with the new copy.
             * Else, add this order to the local database.
             * */
            if (isOrderPresentInDisplayTable(orderId)) {
                // The outer connection is released before delegating, because updateOrderData
                // opens and closes its own; returning here skips the close at the end, so each
                // path releases the outer connection exactly once.
                DbSingleton.closeDatabase();
                return updateOrderData(orderData);
            } else {
                // Insert path: the order id becomes the primary key, and the nested pickup and
                // verify objects are flattened into plain columns that readOrderData reassembles.
                contentValues.put(ORDER_DATA_ORDER_ID, orderId);
                contentValues.put(ORDER_DATA_ORDER_COID, orderData.getOrderCOID());
                contentValues.put(ORDER_DATA_ORDER_TIME, orderData.getOrderTime());
                contentValues.put(ORDER_DATA_ORDER_AMOUNT, orderData.getOrderAmount());
                contentValues.put(ORDER_DATA_ORDER_PAYMENT_MODE, orderData.getOrderPaymentMode());
                // pickup data
                contentValues.put(ORDER_DATA_PICKUP_NAME, orderData.getPickupData().getPickupName());
                contentValues.put(ORDER_DATA_PICKUP_PHONE_NUMBER, orderData.getPickupData().getPickupPhoneNumber());
                contentValues.put(ORDER_DATA_PICKUP_ADDRESS, orderData.getPickupData().getPickupAddress());
                contentValues.put(ORDER_DATA_PICKUP_LATITUDE, orderData.getPickupData().getPickupLatitude());
                contentValues.put(ORDER_DATA_PICKUP_LONGITUDE, orderData.getPickupData().getPickupLongitude());
                // delivery data
                contentValues.put(ORDER_DATA_DELIVERY_PHONE_NUMBER, orderData.getDeliveryPhoneNumber());
                contentValues.put(ORDER_DATA_DELIVERY_ADDRESS, orderData.getDeliveryAddress());
                contentValues.put(ORDER_DATA_DELIVERY_LATITUDE, orderData.getDeliveryLatitude());
                contentValues.put(ORDER_DATA_DELIVERY_LONGITUDE, orderData.getDeliveryLongitude());
                contentValues.put(ORDER_DATA_ORDER_DISTANCE, orderData.getOrderDistance());
                contentValues.put(ORDER_DATA_ORDER_LOCALITY, orderData.getOrderLocality());
                // verify data
                contentValues.put(ORDER_DATA_OTP_DELIVERY, orderData.getVerifyData().getOtpDelivery());
                contentValues.put(ORDER_DATA_REQUIRE_POD, orderData.getVerifyData().getIsPodRequired());

                contentValues.put(ORDER_DATA_ORDER_STATUS, orderData.getOrderStatus());
                contentValues.put(ORDER_DATA_ORDER_STATUS_SOURCE, orderData.getOrderStatusSource());
                // Boolean getters are converted to 1/0 because ContentValues has no boolean column
                // type here and the readers test == 1.
                contentValues.put(ORDER_DATA_CAN_CALL_SUPPORT, orderData.getIsCallSupportEnabled() ? 1 : 0);
                contentValues.put(ORDER_DATA_ALLOWED_NONDELIVERED,orderData.getAllowedNonDelivered() ? 1 :0);
                // Receive time is set from the device clock only on first insert; updateOrderData
                // leaves this column untouched, so it keeps the first arrival time across later
                // updates.
                contentValues.put(ORDER_DATA_ORDER_RECEIVE_TIME, DateTimeUtils.currDateTimeInString());
                contentValues.put(ORDER_DATA_VIRTUAL_DELIVERY_PHONE_NUMBER,orderData.getVirtualDeliveryPhoneNumber());
                // A new order starts unmodified; only updateOrderData can set this flag, when a
                // later copy advances the status.
                contentValues.put(ORDER_DATA_IS_MODDED, 0);

                // New orders start with the fence flag on regardless of the incoming object;
                // updateOrderData later recomputes it from status and pickup coordinates.
                contentValues.put(ORDER_DATA_FENCE_FLAG,1);
                contentValues.put(ORDER_DATA_CUSTOMER_LAT,orderData.getCustomerLat());
                contentValues.put(ORDER_DATA_CUSTOMER_LONG,orderData.getCustomerLong());
                contentValues.put(ORDER_DATA_WALLET_ELIGIBILITY,orderData.getWalletEligibility());
                contentValues.put(ORDER_DATA_ALLOW_NOT_COLLECTED, orderData.isAllowedNotCollected() ? 1 : 0);
                contentValues.put(ORDER_DATA_ALLOW_REJECTED, orderData.isAllowedOrderRejection() ? 1 : 0);
                contentValues.put(ORDER_DATA_ORDER_WEIGHT,orderData.getOrderWeight());
                contentValues.put(ORDER_DATA_SLOT_TIME,orderData.getSlotTime());
                contentValues.put(ORDER_DATA_ORDER_LIFESPAN,orderData.getOrderLifespan());
                contentValues.put(ORDER_DATA_ORDER_REALLOCATION,orderData.isOrderReallocation()? 1 : 0);
                contentValues.put(ORDER_DATA_ORDER_TIMEOUT,orderData.isOrderTimeout()? 1 : 0);
                contentValues.put(ORDER_DATA_COID_VALIDATION, orderData.isCoidValidation() ? 1 : 0);

                // Magic timestamps are written only when the params object exists; otherwise the
                // columns stay NULL and the readers leave getMagicOrderParams() null because the
                // pickup timestamp is not a valid string.
                if (orderData.getMagicOrderParams() != null) {
                    contentValues.put(ORDER_DATA_MAGIC_PICKUP_TS, orderData.getMagicOrderParams().getMagicPickupTimestamp());
                    contentValues.put(ORDER_DATA_MAGIC_DELIVER_TS, orderData.getMagicOrderParams().getMagicDeliveryTimestamp());
                }

                // Status 1 on a newly inserted order starts the looping alert sound, so a
                // maintainer adding other insert paths must decide whether they also alert the
                // rider.
                if (orderData.getOrderStatus() == 1) {
                    // Starting Audio
                    android.media.MediaPlayer riderOrderAlertPlayer = RiderOrderAlertPlayer.newInstance(RadagastApp.getInstance());
                    RiderOrderAlertPlayer.loopRiderAlert(RadagastApp.getInstance(), riderOrderAlertPlayer);
                }

                // The alert is started before the insert, so it plays even if the insert then
                // fails and returns -1.
                createdRowNumber = sqLiteDatabase.insert(TABLE_ORDER_DATA, null, contentValues);
                Log.i(TAG, "TABLE_ORDER_DATA -> ROW # ADDED: " + createdRowNumber);

            }
        }
        DbSingleton.closeDatabase();

        // Stays at its initial 0 when the order is already delivered, which callers can tell apart
        // from -1 (insert failure) and from positive row ids.
        return createdRowNumber;
    }

    /**
     * Returns every display-table row as OrderData in SQLite's default row order; an empty table
     * gives an empty list, not null.
     */
    public ArrayList<OrderData> readAllOrderData() {
        SQLiteDatabase db = DbSingleton.openDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_ORDER_DATA;
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<OrderData> orderDataList = new ArrayList<>();

        // moveToNext starts before the first row, so an empty cursor never enters the loop.
        while (cursor.moveToNext()) {
            OrderData orderData = new OrderData();
            String orderId = cursor.getString(cursor.getColumnIndex(ORDER_DATA_ORDER_ID));
            orderData.setOrderId(orderId);
            orderData.setOrderCOID(cursor.getString(cursor.getColumnIndex(ORDER_DATA_ORDER_COID)));
            orderData.setOrderTime(cursor.getString(cursor.getColumnIndex(ORDER_DATA_ORDER_TIME)));
            orderData.setOrderAmount(cursor.getString(cursor.getColumnIndex(ORDER_DATA_ORDER_AMOUNT)));
            orderData.setOrderPaymentMode(cursor.getString(cursor.getColumnIndex(ORDER_DATA_ORDER_PAYMENT_MODE)));
            // pickup data
            orderData.getPickupData().setPickupName(cursor.getString(cursor.getColumnIndex(ORDER_DATA_PICKUP_NAME)));
            orderData.getPickupData().setPickupPhoneNumber(cursor.getString(cursor.getColumnIndex(ORDER_DATA_PICKUP_PHONE_NUMBER)));
            orderData.getPickupData().setPickupAddress(cursor.getString(cursor.getColumnIndex(ORDER_DATA_PICKUP_ADDRESS)));
            orderData.getPickupData().setPickupLatitude(cursor.getString(cursor.getColumnIndex(ORDER_DATA_PICKUP_LATITUDE)));
            orderData.getPickupData().setPickupLongitude(cursor.getString(cursor.getColumnIndex(ORDER_DATA_PICKUP_LONGITUDE)));
            // delivery data
            orderData.setDeliveryPhoneNumber(cursor.getString(cursor.getColumnIndex(ORDER_DATA_DELIVERY_PHONE_NUMBER)));
            orderData.setDeliveryAddress(cursor.getString(cursor.getColumnIndex(ORDER_DATA_DELIVERY_ADDRESS)));
            orderData.setDeliveryLatitude(cursor.getString(cursor.getColumnIndex(ORDER_DATA_DELIVERY_LATITUDE)));
            orderData.setDeliveryLongitude(cursor.getString(cursor.getColumnIndex(ORDER_DATA_DELIVERY_LONGITUDE)));
            orderData.setOrderDistance(cursor.getString(cursor.getColumnIndex(ORDER_DATA_ORDER_DISTANCE)));
            orderData.setOrderLocality(cursor.getString(cursor.getColumnIndex(ORDER_DATA_ORDER_LOCALITY)));
            // verify data
            orderData.getVerifyData().setOtpDelivery(cursor.getString(cursor.getColumnIndex(ORDER_DATA_OTP_DELIVERY)));
            orderData.getVerifyData().setIsPodRequired(cursor.getString(cursor.getColumnIndex(ORDER_DATA_REQUIRE_POD)));

            // Status and source are read as ints; rows inserted without them would come back as
            // the -1 defaults from the schema.
            orderData.setOrderStatus(cursor.getInt(cursor.getColumnIndex(ORDER_DATA_ORDER_STATUS)));
            orderData.setOrderStatusSource(cursor.getInt(cursor.getColumnIndex(ORDER_DATA_ORDER_STATUS_SOURCE)));
            orderData.setIsCallSupportEnabled(cursor.getInt(cursor.getColumnIndex(ORDER_DATA_CAN_CALL_SUPPORT)) == 1);
            orderData.setOrderReceiveTime(cursor.getString(cursor.getColumnIndex(ORDER_DATA_ORDER_RECEIVE_TIME)));
            orderData.setIsModded(cursor.getInt(cursor.getColumnIndex(ORDER_DATA_IS_MODDED)) == 1);
            orderData.setAllowedNonDelivered(cursor.getInt(cursor.getColumnIndex(ORDER_DATA_ALLOWED_NONDELIVERED)) == 1);
            orderData.setFenceFlag(cursor.getInt(cursor.getColumnIndex(ORDER_DATA_FENCE_FLAG)) == 1);
            orderData.setVirtualDeliveryPhoneNumber(cursor.getString(cursor.getColumnIndex(ORDER_DATA_VIRTUAL_DELIVERY_PHONE_NUMBER)));
            orderData.setCustomerLat(cursor.getString(cursor.getColumnIndex(ORDER_DATA_CUSTOMER_LAT)));
            orderData.setCustomerLong(cursor.getString(cursor.getColumnIndex(ORDER_DATA_CUSTOMER_LONG)));
            orderData.setWalletEligibility(cursor.getInt(cursor.getColumnIndex(ORDER_DATA_WALLET_ELIGIBILITY)));
            orderData.setAllowedNotCollected(cursor.getInt(cursor.getColumnIndex(ORDER_DATA_ALLOW_NOT_COLLECTED)) == 1);
            orderData.setAllowedOrderRejection(cursor.getInt(cursor.getColumnIndex(ORDER_DATA_ALLOW_REJECTED)) == 1);
            // The weight column is REAL; getFloat narrows it to float, so a value stored with
            // double precision may read back slightly rounded.
            orderData.setOrderWeight(cursor.getFloat(cursor.getColumnIndex(ORDER_DATA_ORDER_WEIGHT)));
            orderData.setSlotTime(cursor.getString(cursor.getColumnIndex(ORDER_DATA_SLOT_TIME)));
            orderData.setOrderLifespan(cursor.getInt(cursor.getColumnIndex(ORDER_DATA_ORDER_LIFESPAN)));
            orderData.setOrderReallocation(cursor.getInt(cursor.getColumnIndex(ORDER_DATA_ORDER_REALLOCATION)) == 1);
            orderData.setOrderTimeout(cursor.getInt(cursor.getColumnIndex(ORDER_DATA_ORDER_TIMEOUT)) == 1);
            orderData.setCoidValidation(cursor.getInt(cursor.getColumnIndex(ORDER_DATA_COID_VALIDATION)) == 1);
            // A fresh MagicOrderParams is filled from the row but attached only when its pickup
            // timestamp passes StringUtils.isValidString, so a row whose magic columns are NULL
            // yields an order with no magic params.
            MagicOrderParams magicOrderParams = new MagicOrderParams();
            magicOrderParams.setMagicPickupTimestamp(cursor.getString(cursor.getColumnIndex(ORDER_DATA_MAGIC_PICKUP_TS)));
            magicOrderParams.setMagicDeliveryTimestamp(cursor.getString(cursor.getColumnIndex(ORDER_DATA_MAGIC_DELIVER_TS)));
            if (StringUtils.isValidString(magicOrderParams.getMagicPickupTimestamp())) {
                orderData.setMagicOrderParams(magicOrderParams);
            }
            orderDataList.add(orderData);
        }

        // getCount is read before close; the logged figure equals the list size.
        Log.i(TAG, "TABLE_ORDER_DATA -> ALL ROWS READ: " + cursor.getCount());
        cursor.close();
        DbSingleton.closeDatabase();
        return orderDataList;
    }

    /**
     * Looks up one order by primary key with a bound parameter; returns null when the id is not
     * stored, so callers must check for null.
     */
    public OrderData readOrderData(String orderId) {
        SQLiteDatabase db = DbSingleton.openDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_ORDER_DATA + " WHERE " + ORDER_DATA_ORDER_ID + " = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(orderId)});

        // Stays null unless the query returns a row; because order_id is the primary key, the loop
        // body runs at most once.
        OrderData orderData = null;

        // Same column-to-field mapping as readAllOrderData; a change to one mapping has to be
        // repeated in the other to keep them in step.
        while (cursor.moveToNext()) {
            orderData = new OrderData();
            orderData.setOrderId(cursor.getString(cursor.getColumnIndex(ORDER_DATA_ORDER_ID)));
            orderData.setOrderCOID(cursor.getString(cursor.getColumnIndex(ORDER_DATA_ORDER_COID)));
            orderData.setOrderTime(cursor.getString(cursor.getColumnIndex(ORDER_DATA_ORDER_TIME)));
            orderData.setOrderAmount(cursor.getString(cursor.getColumnIndex(ORDER_DATA_ORDER_AMOUNT)));
            orderData.setOrderPaymentMode(cursor.getString(cursor.getColumnIndex(ORDER_DATA_ORDER_PAYMENT_MODE)));
            // pickup data
            orderData.getPickupData().setPickupName(cursor.getString(cursor.getColumnIndex(ORDER_DATA_PICKUP_NAME)));
            orderData.getPickupData().setPickupPhoneNumber(cursor.getString(cursor.getColumnIndex(ORDER_DATA_PICKUP_PHONE_NUMBER)));
            orderData.getPickupData().setPickupAddress(cursor.getString(cursor.getColumnIndex(ORDER_DATA_PICKUP_ADDRESS)));
            orderData.getPickupData().setPickupLatitude(cursor.getString(cursor.getColumnIndex(ORDER_DATA_PICKUP_LATITUDE)));
            orderData.getPickupData().setPickupLongitude(cursor.getString(cursor.getColumnIndex(ORDER_DATA_PICKUP_LONGITUDE)));
            // delivery data
            orderData.setDeliveryPhoneNumber(cursor.getString(cursor.getColumnIndex(ORDER_DATA_DELIVERY_PHONE_NUMBER)));
            orderData.setDeliveryAddress(cursor.getString(cursor.getColumnIndex(ORDER_DATA_DELIVERY_ADDRESS)));
            orderData.setDeliveryLatitude(cursor.getString(cursor.getColumnIndex(ORDER_DATA_DELIVERY_LATITUDE)));
            orderData.setDeliveryLongitude(cursor.getString(cursor.getColumnIndex(ORDER_DATA_DELIVERY_LONGITUDE)));
            orderData.setOrderDistance(cursor.getString(cursor.getColumnIndex(ORDER_DATA_ORDER_DISTANCE)));
            orderData.setOrderLocality(cursor.getString(cursor.getColumnIndex(ORDER_DATA_ORDER_LOCALITY)));
            // verify data
            orderData.getVerifyData().setOtpDelivery(cursor.getString(cursor.getColumnIndex(ORDER_DATA_OTP_DELIVERY)));
            orderData.getVerifyData().setIsPodRequired(cursor.getString(cursor.getColumnIndex(ORDER_DATA_REQUIRE_POD)));

            orderData.setOrderStatus(cursor.getInt(cursor.getColumnIndex(ORDER_DATA_ORDER_STATUS)));
            orderData.setOrderStatusSource(cursor.getInt(cursor.getColumnIndex(ORDER_DATA_ORDER_STATUS_SOURCE)));
            orderData.setIsCallSupportEnabled(cursor.getInt(cursor.getColumnIndex(ORDER_DATA_CAN_CALL_SUPPORT)) == 1);
            orderData.setOrderReceiveTime(cursor.getString(cursor.getColumnIndex(ORDER_DATA_ORDER_RECEIVE_TIME)));
            orderData.setIsModded(cursor.getInt(cursor.getColumnIndex(ORDER_DATA_IS_MODDED)) == 1);
            orderData.setAllowedNonDelivered(cursor.getInt(cursor.getColumnIndex(ORDER_DATA_ALLOWED_NONDELIVERED)) == 1);
            orderData.setFenceFlag(cursor.getInt(cursor.getColumnIndex(ORDER_DATA_FENCE_FLAG)) == 1);
            orderData.setVirtualDeliveryPhoneNumber(cursor.getString(cursor.getColumnIndex(ORDER_DATA_VIRTUAL_DELIVERY_PHONE_NUMBER)));
            orderData.setCustomerLat(cursor.getString(cursor.getColumnIndex(ORDER_DATA_CUSTOMER_LAT)));
            orderData.setCustomerLong(cursor.getString(cursor.getColumnIndex(ORDER_DATA_CUSTOMER_LONG)));
            orderData.setWalletEligibility(cursor.getInt(cursor.getColumnIndex(ORDER_DATA_WALLET_ELIGIBILITY)));
            orderData.setAllowedNotCollected(cursor.getInt(cursor.getColumnIndex(ORDER_DATA_ALLOW_NOT_COLLECTED)) == 1);
            orderData.setAllowedOrderRejection(cursor.getInt(cursor.getColumnIndex(ORDER_DATA_ALLOW_REJECTED)) == 1);
            orderData.setOrderWeight(cursor.getFloat(cursor.getColumnIndex(ORDER_DATA_ORDER_WEIGHT)));
            orderData.setSlotTime(cursor.getString(cursor.getColumnIndex(ORDER_DATA_SLOT_TIME)));
            orderData.setOrderLifespan(cursor.getInt(cursor.getColumnIndex(ORDER_DATA_ORDER_LIFESPAN)));
            orderData.setOrderReallocation(cursor.getInt(cursor.getColumnIndex(ORDER_DATA_ORDER_REALLOCATION)) == 1);
            orderData.setOrderTimeout(cursor.getInt(cursor.getColumnIndex(ORDER_DATA_ORDER_TIMEOUT)) == 1);
            orderData.setCoidValidation(cursor.getInt(cursor.getColumnIndex(ORDER_DATA_COID_VALIDATION)) == 1);
            MagicOrderParams magicOrderParams = new MagicOrderParams();
            magicOrderParams.setMagicPickupTimestamp(cursor.getString(cursor.getColumnIndex(ORDER_DATA_MAGIC_PICKUP_TS)));
            magicOrderParams.setMagicDeliveryTimestamp(cursor.getString(cursor.getColumnIndex(ORDER_DATA_MAGIC_DELIVER_TS)));
            if (StringUtils.isValidString(magicOrderParams.getMagicPickupTimestamp())) {
                orderData.setMagicOrderParams(magicOrderParams);
            }
        }

        Log.i(TAG, "TABLE_ORDER_DATA -> ROWS READ: " + cursor.getCount());
        cursor.close();
        DbSingleton.closeDatabase();
        return orderData;
    }

    /**
     * Overwrites the stored order with the incoming copy, computing is_modded and the fence flag
     * from the stored row, and returns the number of rows changed (0 when the id is not stored).
     */
    public long updateOrderData(OrderData orderData) {
        SQLiteDatabase db = DbSingleton.openDatabase();
        ContentValues contentValues = new ContentValues();
        // Matching is by the order id alone; order_id, receive time and the magic timestamps (when
        // params are null) are not in the values, so those columns keep their stored contents.
        String whereQuery = ORDER_DATA_ORDER_ID + " = ?";

        // The COID and the other payload columns are overwritten unconditionally, so a null from
        // the incoming object replaces a stored value with NULL.
        contentValues.put(ORDER_DATA_ORDER_TIME, orderData.getOrderTime());
        contentValues.put(ORDER_DATA_ORDER_COID, orderData.getOrderCOID());
        contentValues.put(ORDER_DATA_ORDER_AMOUNT, orderData.getOrderAmount());
        contentValues.put(ORDER_DATA_ORDER_PAYMENT_MODE, orderData.getOrderPaymentMode());

        contentValues.put(ORDER_DATA_PICKUP_NAME, orderData.getPickupData().getPickupName());
        contentValues.put(ORDER_DATA_PICKUP_PHONE_NUMBER, orderData.getPickupData().getPickupPhoneNumber());
        contentValues.put(ORDER_DATA_PICKUP_ADDRESS, orderData.getPickupData().getPickupAddress());
        contentValues.put(ORDER_DATA_PICKUP_LATITUDE, orderData.getPickupData().getPickupLatitude());
        contentValues.put(ORDER_DATA_PICKUP_LONGITUDE, orderData.getPickupData().getPickupLongitude());

        contentValues.put(ORDER_DATA_DELIVERY_PHONE_NUMBER, orderData.getDeliveryPhoneNumber());
        contentValues.put(ORDER_DATA_DELIVERY_ADDRESS, orderData.getDeliveryAddress());
        contentValues.put(ORDER_DATA_DELIVERY_LATITUDE, orderData.getDeliveryLatitude());
        contentValues.put(ORDER_DATA_DELIVERY_LONGITUDE, orderData.getDeliveryLongitude());
        contentValues.put(ORDER_DATA_ORDER_DISTANCE, orderData.getOrderDistance());
        contentValues.put(ORDER_DATA_ORDER_LOCALITY, orderData.getOrderLocality());

        contentValues.put(ORDER_DATA_OTP_DELIVERY, orderData.getVerifyData().getOtpDelivery());
        contentValues.put(ORDER_DATA_REQUIRE_POD, orderData.getVerifyData().getIsPodRequired());

        contentValues.put(ORDER_DATA_ORDER_STATUS, orderData.getOrderStatus());
        contentValues.put(ORDER_DATA_ORDER_STATUS_SOURCE, orderData.getOrderStatusSource());
        contentValues.put(ORDER_DATA_CAN_CALL_SUPPORT, orderData.getIsCallSupportEnabled() ? 1 : 0);

        contentValues.put(ORDER_DATA_ALLOWED_NONDELIVERED,orderData.getAllowedNonDelivered() ? 1 :0);
        contentValues.put(ORDER_DATA_VIRTUAL_DELIVERY_PHONE_NUMBER,orderData.getVirtualDeliveryPhoneNumber());
        contentValues.put(ORDER_DATA_CUSTOMER_LAT,orderData.getCustomerLat());
        contentValues.put(ORDER_DATA_CUSTOMER_LONG,orderData.getCustomerLong());

        contentValues.put(ORDER_DATA_WALLET_ELIGIBILITY,orderData.getWalletEligibility());
        contentValues.put(ORDER_DATA_ALLOW_NOT_COLLECTED, orderData.isAllowedNotCollected() ? 1 : 0);
        contentValues.put(ORDER_DATA_ALLOW_REJECTED, orderData.isAllowedOrderRejection() ? 1 : 0);
        contentValues.put(ORDER_DATA_ORDER_WEIGHT,orderData.getOrderWeight());
        contentValues.put(ORDER_DATA_SLOT_TIME,orderData.getSlotTime());
        contentValues.put(ORDER_DATA_ORDER_LIFESPAN,orderData.getOrderLifespan());
        contentValues.put(ORDER_DATA_ORDER_REALLOCATION,orderData.isOrderReallocation()? 1 : 0);
        contentValues.put(ORDER_DATA_ORDER_TIMEOUT,orderData.isOrderTimeout()? 1 : 0);

        // When the incoming copy carries no magic params, the stored magic timestamps are left as
        // they were instead of being cleared.
        if (orderData.getMagicOrderParams() != null) {
            contentValues.put(ORDER_DATA_MAGIC_PICKUP_TS, orderData.getMagicOrderParams().getMagicPickupTimestamp());
            contentValues.put(ORDER_DATA_MAGIC_DELIVER_TS, orderData.getMagicOrderParams().getMagicDeliveryTimestamp());
        }

        // Reads the stored row before the update runs, so the comparisons below see the previous
        // status, modified flag and pickup coordinates. Rule: a status increase whose source is 2
        // plays the alert and sets is_modded to 1; e.g. stored 2, incoming 3 with source 2 alerts,
        // while the same change with source 1 does not.
        OrderData oldOrderData = readOrderData(orderData.getOrderId());

        // If the order status has advanced with status source 2, play the alert and mark the order as modified.
        if ((oldOrderData.getOrderStatus() < orderData.getOrderStatus()) && (orderData.getOrderStatusSource() == 2)) {
            // Starting Audio
            android.media.MediaPlayer riderOrderAlertPlayer = RiderOrderAlertPlayer.newInstance(RadagastApp.getInstance());
            RiderOrderAlertPlayer.loopRiderAlert(RadagastApp.getInstance(), riderOrderAlertPlayer);
            contentValues.put(ORDER_DATA_IS_MODDED, 1);
        }
        else {
            // Without an advancing source-2 change, a modified flag already set stays 1 until the
            // incoming copy reports isModBtnCLicked, which clears it; an unmodified order stays 0.
            if (oldOrderData.isModded()) {
                if (orderData.isModBtnCLicked()) {
                    contentValues.put(ORDER_DATA_IS_MODDED, 0);
                }
                else {
                    contentValues.put(ORDER_DATA_IS_MODDED, 1);
                }
            } else {
                contentValues.put(ORDER_DATA_IS_MODDED, 0);
            }
        }

        // Statuses below 1 or at 4 and above turn the fence off, e.g. 0, 4, 5 or 8 all store 0;
        // this also mutates the caller's OrderData, so the caller sees the new fence value after
        // the call.
        if ((orderData.getOrderStatus() >= 4) || (orderData.getOrderStatus() < 1) || orderData.getOrderStatus() == 8) {
            orderData.setFenceFlag(false);
        } else {
            // For statuses 1 to 3 the fence is forced on only when the pickup latitude or
            // longitude text differs from the stored one, e.g. "12.97" to "12.98"; with unchanged
            // coordinates the caller's own fence value is kept, not the stored one.
            if (!oldOrderData.getPickupData().getPickupLatitude().equalsIgnoreCase(orderData.getPickupData().getPickupLatitude()) || !oldOrderData.getPickupData().getPickupLongitude().equalsIgnoreCase(orderData.getPickupData().getPickupLongitude())) {
                orderData.setFenceFlag(true);
            }
        }
        // Written after the status and coordinate rules above so the column reflects their
        // outcome.
        contentValues.put(ORDER_DATA_FENCE_FLAG, orderData.getFenceFlag() ? 1 : 0);
        contentValues.put(ORDER_DATA_COID_VALIDATION, orderData.isCoidValidation() ? 1 : 0);

        // Bound parameter for the id; a count of 0 means no stored row had this order id.
        long rowsModified = db.update(TABLE_ORDER_DATA, contentValues, whereQuery, new String[]{String.valueOf(orderData.getOrderId())});
        Log.i(TAG, "TABLE_ORDER_DATA -> ROWS UPDATED: " + rowsModified);
        DbSingleton.closeDatabase();
        return rowsModified;
    }

    /**
     * Removes one order from the display table and returns how many rows were deleted, 0 or 1
     * since order_id is the key.
     */
    public long deleteOrderData(String orderId) {
        // deleteData takes no bind arguments, so the id is quoted with
        // DatabaseUtils.sqlEscapeString; an id containing a quote such as O'1 becomes 'O''1' and
        // still matches.
        String whereQuery = ORDER_DATA_ORDER_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(orderId));
        long rowsModified = deleteData(TABLE_ORDER_DATA, whereQuery);
        Log.i(TAG, "TABLE_ORDER_DATA -> ROWS DELETED: " + rowsModified);
        return rowsModified;
    }

    /**
     * Passing a null where clause to deleteData empties the whole display table.
     */
    public long deleteAllOrderData() {
        long rowsModified = deleteData(TABLE_ORDER_DATA, null);
        Log.i(TAG, "TABLE_ORDER_DATA -> TABLE FLUSHED: " + rowsModified);
        return rowsModified;
    }

    /**
     * Existence test used by createOrderData to choose update over insert; it only checks for a
     * row, it does not read any columns.
     */
    public boolean isOrderPresentInDisplayTable(String orderId) {
        boolean returnBool;
        SQLiteDatabase sqLiteDatabase = DbSingleton.openDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_ORDER_DATA + " WHERE " + ORDER_DATA_ORDER_ID + " = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{String.valueOf(orderId)});

        // Both branches close the cursor and release the connection before returning, so the
        // result does not depend on which branch ran.
        if (cursor.moveToNext()) {
            // Order present in the display table.
            returnBool = true;
            cursor.close();
            DbSingleton.closeDatabase();
        } else {
            // Order not found in the display table.
            returnBool = false;
            cursor.close();
            DbSingleton.closeDatabase();
        }
        return returnBool;
    }

    /**
     * COUNT(*) via longForQuery returns 0 for an empty table.
     */
    public long getCountInOrderDisplayTable() {
        SQLiteDatabase db = DbSingleton.openDatabase();
        String sqlStatement = "SELECT COUNT(*) FROM " + TABLE_ORDER_DATA;
        // longForQuery runs the statement and returns the first column of its first row as a long.
        long count = DatabaseUtils.longForQuery(db, sqlStatement, null);
        DbSingleton.closeDatabase();
        return count;
    }

    /**
     * True only when the display table holds this order with status 5; an order that is absent or
     * at any other status gives false.
     */
    public boolean isOrderDelivered(String orderId) {
        boolean returnBool;
        SQLiteDatabase sqLiteDatabase = DbSingleton.openDatabase();
        // The literal '5' is compared under the status column's INTEGER affinity, so it matches a
        // stored integer 5.
        String selectQuery = "SELECT * FROM " + TABLE_ORDER_DATA + " WHERE " + ORDER_DATA_ORDER_ID + " = ? AND " + ORDER_DATA_ORDER_STATUS + " = '5'";
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{String.valueOf(orderId)});

        if (cursor.moveToNext()) {
            // Order present in the display table with the delivered status.
            returnBool = true;
            cursor.close();
            DbSingleton.closeDatabase();
        } else {
            // No delivered copy of the order in the display table.
            returnBool = false;
            cursor.close();
            DbSingleton.closeDatabase();
        }
        return returnBool;
    }

    /*
    * TABLE_ORDER_STAGING_DATA
    * Read
    * Create
    * Delete
    * Update
    * */

    // Create order staging data in the staging Table.
    public long createOrderStagingData(OrderStagingData orderData) {
        // Upserts into the staging table: inserts when the id is new and returns the row id (-1 on
        // failure), otherwise returns updateOrderStagingData's count of rows changed.
        long createdRowNumber; // Initial created row number
        SQLiteDatabase sqLiteDatabase = DbSingleton.openDatabase();
        ContentValues contentValues = new ContentValues();
        String orderId = orderData.getOrderId();
        // The existence check opens and closes its own connection while this method's connection
        // is still held.
        if (!isOrderPresentInStagingTable(orderId)) {
            contentValues.put(ORDER_STAGING_DATA_ORDER_ID, orderId);
            contentValues.put(ORDER_STAGING_DATA_ORDER_TIMEOUT, orderData.isOrderTimeout() ? 1 : 0);
            contentValues.put(ORDER_STAGING_DATA_ORDER_STATUS, orderData.getOrderStatus());
            contentValues.put(ORDER_STAGING_DATA_ORDER_STATUS_SOURCE, orderData.getOrderStatusSource());
            contentValues.put(ORDER_STAGING_DATA_ORDER_DATA, orderData.getOrderData());
            // The payload and status are copied as given; the staging table does no status checks
            // of its own.
            createdRowNumber = sqLiteDatabase.insert(TABLE_ORDER_STAGING_DATA, null, contentValues);
            Log.i(TAG, "TABLE_ORDER_STAGING_DATA -> ROW # ADDED: " + createdRowNumber);
            DbSingleton.closeDatabase();
        } else {
            // The outer connection is released first because updateOrderStagingData opens and
            // closes its own.
            DbSingleton.closeDatabase();
            createdRowNumber = updateOrderStagingData(orderData);
        }

        return createdRowNumber;
    }

    /**
     * Returns the staged entry for one order id, or null when nothing is staged for it.
     */
    public OrderStagingData readOrderStagingData(String orderId) {
        SQLiteDatabase db = DbSingleton.openDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_ORDER_STAGING_DATA + " WHERE " + ORDER_STAGING_DATA_ORDER_ID + " = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(orderId)});

        OrderStagingData orderStagingData = null;
        // At most one row can match the primary key, so the loop assigns once or not at all.
        while (cursor.moveToNext()) {
            orderStagingData = new OrderStagingData();
            orderStagingData.setOrderId(cursor.getString(cursor.getColumnIndex(ORDER_STAGING_DATA_ORDER_ID)));
            orderStagingData.setOrderData(cursor.getString(cursor.getColumnIndex(ORDER_STAGING_DATA_ORDER_DATA)));
            orderStagingData.setOrderTimeout(cursor.getInt(cursor.getColumnIndex(ORDER_STAGING_DATA_ORDER_TIMEOUT)) == 1);
            orderStagingData.setOrderStatus(cursor.getInt(cursor.getColumnIndex(ORDER_STAGING_DATA_ORDER_STATUS)));
            orderStagingData.setOrderStatusSource(cursor.getInt(cursor.getColumnIndex(ORDER_STAGING_DATA_ORDER_STATUS_SOURCE)));
        }

        Log.i(TAG, "TABLE_ORDER_STAGE_DATA -> ROWS READ: " + cursor.getCount());
        cursor.close();
        DbSingleton.closeDatabase();
        return orderStagingData;
    }

    /**
     * Rewrites every staging column for the given id, including the id itself with the same value,
     * and returns 0 if no row has that id.
     */
    public long updateOrderStagingData(OrderStagingData orderData) {
        SQLiteDatabase db = DbSingleton.openDatabase();
        ContentValues contentValues = new ContentValues();
        String whereQuery = ORDER_STAGING_DATA_ORDER_ID + " = ?";
        // Setting the id to its own value leaves the key unchanged; the where clause below still
        // selects by the incoming id.
        contentValues.put(ORDER_STAGING_DATA_ORDER_ID, orderData.getOrderId());
        contentValues.put(ORDER_STAGING_DATA_ORDER_STATUS, orderData.getOrderStatus());
        contentValues.put(ORDER_STAGING_DATA_ORDER_STATUS_SOURCE, orderData.getOrderStatusSource());
        contentValues.put(ORDER_STAGING_DATA_ORDER_TIMEOUT, orderData.isOrderTimeout() ? 1 : 0);
        contentValues.put(ORDER_STAGING_DATA_ORDER_DATA, orderData.getOrderData());

        // The payload is replaced wholesale; there is no merge with the previously staged text.
        long rowsModified = db.update(TABLE_ORDER_STAGING_DATA, contentValues, whereQuery, new String[]{String.valueOf(orderData.getOrderId())});
        Log.i(TAG, "TABLE_ORDER_STAGING_DATA -> ROWS UPDATED: " + rowsModified);
        DbSingleton.closeDatabase();

        return rowsModified;
    }

    /**
     * Removes the staged entry after it has been handled; the id is quoted with sqlEscapeString
     * because deleteData accepts no bind arguments.
     */
    public long deleteOrderStagingData(String orderId) {
        String whereQuery = ORDER_STAGING_DATA_ORDER_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(orderId));
        long rowsModified = deleteData(TABLE_ORDER_STAGING_DATA, whereQuery);
        Log.i(TAG, "TABLE_ORDER_STAGING_DATA -> ROWS DELETED: " + rowsModified);
        return rowsModified;
    }

    /**
     * Primary-key existence test used by createOrderStagingData to decide between insert and
     * update.
     */
    public boolean isOrderPresentInStagingTable(String orderId) {
        boolean returnBool;
        SQLiteDatabase sqLiteDatabase = DbSingleton.openDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_ORDER_STAGING_DATA + " WHERE " + ORDER_STAGING_DATA_ORDER_ID + " = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{String.valueOf(orderId)});

        if (cursor.moveToNext()) {
            // Order present in the staging table.
            returnBool = true;
            cursor.close();
            DbSingleton.closeDatabase();
        } else {
            // Order Not Present in staging table.
            returnBool = false;
            cursor.close();
            DbSingleton.closeDatabase();
        }
        return returnBool;
    }


    /*
    * TABLE_NOTICE_BOARD
    * */

    public void insertNoticeBoardImageData(ArrayList<NoticeBoardData.Notices> imagesToBeInserted) {
        // Inserts only the notices whose ids are not yet stored, so calling it again with the same
        // list adds nothing; an empty list just opens and closes the connection.
        SQLiteDatabase sqLiteDatabase = DbSingleton.openDatabase();
        for (NoticeBoardData.Notices imageData : imagesToBeInserted) {
            // Each id check opens and closes a nested connection while the outer one held here is
            // still in use for the inserts.
            if (!isNoticeImageExists(imageData.getId())) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(NOTICE_BOARD_ID, imageData.getId());
                contentValues.put(NOTICE_BOARD_URL, imageData.getUrl());
                contentValues.put(NOTICE_BOARD_TIMESTAMP, imageData.getTimeStamp());
                // The insert result is ignored, so a failed insert is not reported to the caller.
                sqLiteDatabase.insert(TABLE_NOTICE_BOARD, null, contentValues);
            }
            // Else image data already exists. Do nothing.
        }
        DbSingleton.closeDatabase();
    }

    /**
     * Never returns null; an empty table gives an empty list, newest first by the text timestamp.
     */
    @NonNull
    public ArrayList<NoticeBoardData.Notices> getAllNoticeBoardImages() {
        SQLiteDatabase db = DbSingleton.openDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_NOTICE_BOARD + " ORDER BY "+NOTICE_BOARD_TIMESTAMP+" DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<NoticeBoardData.Notices> responseList = new ArrayList<>();
        NoticeBoardData.Notices responseData;

        while (cursor.moveToNext()) {
            responseData = new NoticeBoardData.Notices();
            responseData.setId(cursor.getInt(cursor.getColumnIndex(NOTICE_BOARD_ID)));
            responseData.setUrl(cursor.getString(cursor.getColumnIndex(NOTICE_BOARD_URL)));
            responseData.setTimeStamp(cursor.getString(cursor.getColumnIndex(NOTICE_BOARD_TIMESTAMP)));
            responseList.add(responseData);
        }

        cursor.close();
        DbSingleton.closeDatabase();
        return responseList;
    }

    /**
     * The int id is concatenated into the clause; being an int, it produces a plain numeric
     * comparison such as notice_board_id = 12.
     */
    public long deleteNoticeBoardImage(int notice_id) {
        return deleteData(TABLE_NOTICE_BOARD, NOTICE_BOARD_ID+" = "+notice_id);
    }

    /**
     * Empties the notice-board table through a null where clause.
     */
    public long deleteAllNoticeBoardImages() {
        return deleteData(TABLE_NOTICE_BOARD, null);
    }

    /**
     * Same existence pattern as the other checks, using query() with an inline numeric clause.
     */
    public boolean isNoticeImageExists(int notice_board_id) {
        SQLiteDatabase db = DbSingleton.openDatabase();
        Cursor cursor = db.query(TABLE_NOTICE_BOARD, null, NOTICE_BOARD_ID+" = "+notice_board_id, null, null, null, null);
        // The null test guards the cursor before moveToFirst; moveToFirst is false for no rows, so
        // exists is false for an unknown id.
        boolean exists = (cursor != null && cursor.moveToFirst());
        if (cursor != null) {
            cursor.close();
        }
        DbSingleton.closeDatabase();
        return exists;
    }


    /*
    * TABLE_DEMAND_DATA
    * */

    // Create
    public void createDemandData(DemandResponse demandData) {
        // Inserts one demand slot with no existence check; a repeated id makes the insert fail
        // quietly because the result is ignored.
        SQLiteDatabase db = DbSingleton.openDatabase();
        ContentValues cv = new ContentValues();
        cv.put(DEMAND_DATA_ID, demandData.getId());
        cv.put(DEMAND_DATA_DATE,demandData.getDate());
        cv.put(DEMAND_DATA_START_TIME ,demandData.getStartTime());
        cv.put(DEMAND_DATA_END_TIME,demandData.getEndTime());
        cv.put(DEMAND_DATA_PLACE,demandData.getPlace());
        cv.put(DEMAND_DATA_LATITUDE , demandData.getLatitude());
        cv.put(DEMAND_DATA_LONGITUDE,demandData.getLongitude());

        // Return value from insert is discarded, so the caller cannot tell whether the row was
        // added.
        db.insert(TABLE_DEMAND_DATA, null, cv);
        DbSingleton.closeDatabase();
    }

    // Read
    @NonNull
    public ArrayList<DemandResponse> readAllDemandData() {
        // Returns demand slots sorted by the start-time text, so "09:00" comes before "10:00" only
        // because both have the same width; an empty table gives an empty list.
        SQLiteDatabase db = DbSingleton.openDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_DEMAND_DATA + " ORDER BY "+DEMAND_DATA_START_TIME+" ASC";
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<DemandResponse> responseList = new ArrayList<>();
        DemandResponse responseData;

        while (cursor.moveToNext()) {
            responseData = new DemandResponse();
            responseData.setId(cursor.getInt(cursor.getColumnIndex(DEMAND_DATA_ID)));
            responseData.setDate(cursor.getString(cursor.getColumnIndex(DEMAND_DATA_DATE)));
            responseData.setStartTime(cursor.getString(cursor.getColumnIndex(DEMAND_DATA_START_TIME)));
            responseData.setEndTime(cursor.getString(cursor.getColumnIndex(DEMAND_DATA_END_TIME)));
            responseData.setPlace(cursor.getString(cursor.getColumnIndex(DEMAND_DATA_PLACE)));
            responseData.setLatitude(cursor.getString(cursor.getColumnIndex(DEMAND_DATA_LATITUDE)));
            responseData.setLongitude(cursor.getString(cursor.getColumnIndex(DEMAND_DATA_LONGITUDE)));

            responseList.add(responseData);
        }

        cursor.close();
        DbSingleton.closeDatabase();
        return responseList;
    }


    // Delete
    public long deleteAllDemandData() {
        // Clears every demand slot; there is no per-slot delete, so callers refresh by deleting
        // all and inserting anew.
        return deleteData(TABLE_DEMAND_DATA, null);
    }

    /*
    * TABLE_APP_NOTIFICATION_DATA
    * */
    // Create
    public long createRiderAppNotificationData(NotificationData data, int source) {
        // Stays 0 when the notification is already stored and the call does not come from the
        // notification screen, so those repeats change nothing.
        long createdRowNumber = 0;
        // The existence check runs before this method opens its connection, so no connection is
        // held across the check in this method.
        if (!isNotificationAlreadyInTable(data.getNotifId())) {
            SQLiteDatabase db = DbSingleton.openDatabase();
            ContentValues cv = new ContentValues();
            cv.put(APP_NOTIFICATION_ID, data.getNotifId());
            cv.put(APP_NOTIFICATION_DATA_TIMESTAMP, data.getNotifTimestamp());
            // On first store a "Published" status, compared ignoring case, is saved as "Received";
            // any other status is stored as given.
            if (data.getNotifStatus().equalsIgnoreCase("Published"))
                cv.put(APP_NOTIFICATION_STATUS, "Received");
            else
                cv.put(APP_NOTIFICATION_STATUS, data.getNotifStatus());
            cv.put(APP_NOTIFICATION_PRIORITY, data.getNotifPriority());
            cv.put(APP_NOTIFICATION_DATA, data.getNotifData());

            createdRowNumber = db.insert(TABLE_APP_NOTIFICATION_DATA, null, cv);
            DbSingleton.closeDatabase();
            Log.i(TAG, "TABLE_APP_NOTIFICATION_DATA -> ROW # ADDED: " + createdRowNumber);

        } else {
            // Only the notification-history screen may change the status of a stored notification;
            // calls from other sources leave the stored row as it is.
            if (source == NotificationHistoryRecyclerAdapter.NOTIF_SCREEN_SOURCE) {
                NotificationData newData = readRiderAppNotificationData(data.getNotifId());
                // Reads the stored row and rewrites it with only the new status, so the stored
                // timestamp, priority and data are kept instead of the incoming copy's. Returns
                // the update count.
                createdRowNumber = updateRiderAppNotificationData(newData, data.getNotifStatus());
            }
        }
        return createdRowNumber;
    }

    //Update
    public long updateRiderAppNotificationData(NotificationData data, String status) {
        // Overwrites all five columns of the row matching the notification id and returns the
        // number of rows updated, 0 if the id is absent.
        SQLiteDatabase db = DbSingleton.openDatabase();
        ContentValues cv = new ContentValues();
        // The id is quoted into the clause, e.g. app_notification_id = '42', which matches the
        // integer key through column affinity.
        String whereQuery = APP_NOTIFICATION_ID + " = '" + data.getNotifId() + "'";
        cv.put(APP_NOTIFICATION_ID, data.getNotifId());
        cv.put(APP_NOTIFICATION_DATA_TIMESTAMP, data.getNotifTimestamp());
        cv.put(APP_NOTIFICATION_STATUS, status);
        cv.put(APP_NOTIFICATION_PRIORITY, data.getNotifPriority());
        cv.put(APP_NOTIFICATION_DATA, data.getNotifData());

        long rowsModified = db.update(TABLE_APP_NOTIFICATION_DATA, cv, whereQuery, null);
        Log.i(TAG, "TABLE_APP_NOTIFICATION_DATA -> ROWS UPDATED: " + rowsModified);
        DbSingleton.closeDatabase();
        return rowsModified;
    }

    //Read
    public NotificationData readRiderAppNotificationData(int appNotificationId) {
        // Returns the stored notification for the id, or null when no row matches.
        SQLiteDatabase db = DbSingleton.openDatabase();
        // The int id is placed inside quotes rather than bound; integer affinity on the key makes
        // '42' compare equal to 42.
        String selectQuery = "SELECT * FROM " + TABLE_APP_NOTIFICATION_DATA + " WHERE " + APP_NOTIFICATION_ID + " = '" + appNotificationId + "'";
        Cursor cursor = db.rawQuery(selectQuery, null);

        NotificationData data = null;

        // if rather than while, since the primary key allows at most one row.
        if (cursor.moveToNext()) {
            data = new NotificationData();
            data.setNotifId(cursor.getInt(cursor.getColumnIndex(APP_NOTIFICATION_ID)));
            data.setNotifTimestamp(cursor.getString(cursor.getColumnIndex(APP_NOTIFICATION_DATA_TIMESTAMP)));
            data.setNotifStatus(cursor.getString(cursor.getColumnIndex(APP_NOTIFICATION_STATUS)));
            data.setNotifPriority(cursor.getInt(cursor.getColumnIndex(APP_NOTIFICATION_PRIORITY)));
            data.setNotifData(cursor.getString(cursor.getColumnIndex(APP_NOTIFICATION_DATA)));
        }

        Log.i(TAG, "TABLE_APP_NOTIFICATION_DATA -> ROWS READ: " + cursor.getCount());
        cursor.close();
        DbSingleton.closeDatabase();
        return data;
    }

    /**
     * Returns every stored notification ordered by the timestamp text ascending, oldest first when
     * timestamps share one fixed format; empty table gives an empty list.
     */
    public List<NotificationData> readAllRiderAppNotificationData() {
        SQLiteDatabase db = DbSingleton.openDatabase();
        // Ordering by the text timestamp column, not by id, decides the history order shown to the
        // caller.
        String selectQuery = "SELECT * FROM " + TABLE_APP_NOTIFICATION_DATA + " ORDER BY "+APP_NOTIFICATION_DATA_TIMESTAMP +" ASC";
        Cursor cursor = db.rawQuery(selectQuery, null);
        List<NotificationData> notificationDataList = new ArrayList<>();
        NotificationData data;

        while (cursor.moveToNext()) {
            data = new NotificationData();
            data.setNotifId(cursor.getInt(cursor.getColumnIndex(APP_NOTIFICATION_ID)));
            data.setNotifTimestamp(cursor.getString(cursor.getColumnIndex(APP_NOTIFICATION_DATA_TIMESTAMP)));
            data.setNotifStatus(cursor.getString(cursor.getColumnIndex(APP_NOTIFICATION_STATUS)));
            data.setNotifPriority(cursor.getInt(cursor.getColumnIndex(APP_NOTIFICATION_PRIORITY)));
            data.setNotifData(cursor.getString(cursor.getColumnIndex(APP_NOTIFICATION_DATA)));

            notificationDataList.add(data);
        }

        Log.i(TAG, "TABLE_APP_NOTIFICATION_DATA -> ALL ROWS READ: " + cursor.getCount());
        cursor.close();
        DbSingleton.closeDatabase();
        return notificationDataList;
    }

    /**
     * COUNT(*) over the notification table; 0 when empty.
     */
    public long getRiderAppNotificationDataCount() {
        SQLiteDatabase db = DbSingleton.openDatabase();
        String sqlStatement = "SELECT COUNT(*) FROM " + TABLE_APP_NOTIFICATION_DATA;
        long count = DatabaseUtils.longForQuery(db, sqlStatement, null);
        DbSingleton.closeDatabase();
        return count;
    }

    /**
     * Existence test used by createRiderAppNotificationData to choose between insert and the
     * screen-only status update.
     */
    public boolean isNotificationAlreadyInTable(int appNotificationId) {
        boolean returnBool;
        SQLiteDatabase sqLiteDatabase = DbSingleton.openDatabase();
        // Same quoted-id lookup as readRiderAppNotificationData, so both agree on which row an id
        // refers to.
        String selectQuery = "SELECT * FROM " + TABLE_APP_NOTIFICATION_DATA + " WHERE " + APP_NOTIFICATION_ID + " = '" + appNotificationId + "'";
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);

        if (cursor.moveToNext()) {
            // Notification present in the table.
            returnBool = true;
            cursor.close();
            DbSingleton.closeDatabase();
        } else {
            // Notification not found in the table.
            returnBool = false;
            cursor.close();
            DbSingleton.closeDatabase();
        }
        return returnBool;
    }

    /*
    * TABLE_INTERACTIVE_NOTIF_RESPONSE_DATA
    * */
    //Create
    public long createInteractiveNotifResponseData(InteractiveNotifResponseData data) {
        // Inserts one response with no existence check; a second response for the same
        // notification id violates the TEXT primary key and insert returns -1.
        SQLiteDatabase db = DbSingleton.openDatabase();
        ContentValues cv = new ContentValues();
        // The int notification id is stored in a TEXT column, so 7 is kept as the text '7'.
        cv.put(INTERACTIVE_NOTIF_RESPONSE_ID, data.getNotifId());
        cv.put(INTERACTIVE_NOTIF_RESPONSE_MAP, data.getResponse());
        cv.put(INTERACTIVE_NOTIF_DATA, data.getNotifData());
        cv.put(INTERACTIVE_NOTIF_RESPONSE_TIMESTAMP, data.getTimestamp());

        // The row id is returned as is, letting callers detect -1 for a failed or duplicate
        // insert.
        long createdRowNumber = db.insert(TABLE_INTERACTIVE_NOTIF_RESPONSE_DATA, null, cv);
        DbSingleton.closeDatabase();
        Log.i(TAG, "TABLE_INTERACTIVE_NOTIF_RESPONSE_DATA -> ROW # ADDED: " + createdRowNumber);
        return createdRowNumber;
    }

    //Read
    public List<InteractiveNotifResponseData> readAllInteractiveNotifResponseData() {
        // Returns every stored response in SQLite's default row order, or an empty list when none
        // are stored.
        SQLiteDatabase db = DbSingleton.openDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_INTERACTIVE_NOTIF_RESPONSE_DATA;
        Cursor cursor = db.rawQuery(selectQuery, null);
        List<InteractiveNotifResponseData> responseList = new ArrayList<>();
        InteractiveNotifResponseData responseData;

        while (cursor.moveToNext()) {
            responseData = new InteractiveNotifResponseData();
            // getInt converts the stored text id back to an int, so '7' reads as 7.
            responseData.setNotifId(cursor.getInt(cursor.getColumnIndex(INTERACTIVE_NOTIF_RESPONSE_ID)));
            responseData.setResponse(cursor.getString(cursor.getColumnIndex(INTERACTIVE_NOTIF_RESPONSE_MAP)));
            responseData.setNotifData(cursor.getString(cursor.getColumnIndex(INTERACTIVE_NOTIF_DATA)));
            responseData.setTimestamp(cursor.getString(cursor.getColumnIndex(INTERACTIVE_NOTIF_RESPONSE_TIMESTAMP)));

            responseList.add(responseData);
        }

        Log.i(TAG, "TABLE_INTERACTIVE_NOTIF_RESPONSE_DATA -> ALL ROWS READ: " + cursor.getCount());
        cursor.close();
        DbSingleton.closeDatabase();
        return responseList;
    }

    //Delete
    public long deleteInteractiveNotifResponseData(int id) {
        // The id is quoted so it compares as text against the TEXT key, matching how
        // createInteractiveNotifResponseData stored it; e.g. id 7 deletes the row whose key is
        // '7'.
        String whereQuery = INTERACTIVE_NOTIF_RESPONSE_ID + " = '" + id + "'";
        long rowsModified = deleteData(TABLE_INTERACTIVE_NOTIF_RESPONSE_DATA, whereQuery);
        Log.i(TAG, "TABLE_INTERACTIVE_NOTIF_RESPONSE_DATA -> ROWS DELETED: " + rowsModified);
        return rowsModified;
    }

}
