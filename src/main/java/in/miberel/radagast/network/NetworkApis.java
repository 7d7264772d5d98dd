/*
 * Declares the Retrofit endpoints of the rider app, each returning a Call whose JSON reply is
 * converted into the declared type; the nested beans use Gson field names for replies holding only
 * a message, a status or an unread count. Relative paths are resolved against the Retrofit base
 * URL, while entries given as full URLs ignore it. Every full URL here matches a check in
 * HostSelectionInterceptor, so a configured preference host replaces it at send time.
 */
package in.miberel.radagast.network;

import com.google.gson.annotations.SerializedName;

import in.miberel.radagast.bank.BankResponseData;
import in.miberel.radagast.demand.doms.DemandResponseData;
import in.miberel.radagast.earnings.doms.EarningsResponseData;
import in.miberel.radagast.failed_event.FailedEventData;
import in.miberel.radagast.idle.NoticeBoardData;
import in.miberel.radagast.login.otp.VerifyOtpResponseData;
import in.miberel.radagast.login.welcome.LoginData;
import in.miberel.radagast.main.ProfileResponseData;
import in.miberel.radagast.main.RiderProfileResponseData;
import in.miberel.radagast.notifications.NotificationsFromServer;
import in.miberel.radagast.onboarding.personal_info.CityData;
import in.miberel.radagast.onboarding.personal_info.NewRiderData;
import in.miberel.radagast.order_drop.DeliveryResponseData;
import in.miberel.radagast.order_pickup.CollectedResponseData;
import in.miberel.radagast.orders.OrderListData;
import in.miberel.radagast.orders.doms.OrderAcceptData;
import in.miberel.radagast.orders.doms.SingleOrderDataFromServer;
import in.miberel.radagast.utils.OnDutyResponseData;

import java.util.ArrayList;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface NetworkApis {

    /**
     * RequestBody parameters are sent as given, so the caller chooses the media type and the JSON
     * text.
     */
    @POST("login/")
    Call<LoginData> loginInitiation(@Body RequestBody jsonObject);

    @POST("OTPverify/")
    Call<VerifyOtpResponseData> otpVerificationHl(@Body RequestBody jsonObject);

    @GET("currentActiveCities/")
    Call<CityData> cityCall();

    /**
     * Retrofit URL-encodes path values such as rider_id before putting them into the path, so a
     * slash in an id cannot add segments.
     */
    @GET("https://api.delivery.example/app/v3/rider/{rider_id}/logout/")
    Call<ResponseBean> logoutCall(@Path("rider_id") String riderId);

    /**
     * There is no leading slash, so the path is appended to the base URL's own path rather than
     * replacing it.
     */
    @GET("{rider_id}/demand/")
    Call<DemandResponseData> demandCall(@Path("rider_id") String riderId);

    @PUT("https://frodo.delivery.example/app/freelance/v1/{rider_id}/earnings/")
    Call<EarningsResponseData> earningsCall(@Path("rider_id") String riderId, @Body RequestBody jsonObject);

    @PUT("{rider_id}/on-duty/")
    Call<OnDutyResponseData> onDutyCall(@Path("rider_id") String riderId);

    @PUT("{rider_id}/off-duty/")
    Call<ResponseBean> offDutyCall(@Path("rider_id") String riderId, @Body RequestBody jsonObject);

    /**
     * The two path parameters fill the rider and order segments by the names in their annotations,
     * not by argument position.
     */
    @PUT("https://api.delivery.example/app/v3/{rider_id}/order/{order_id}/accept/")
    Call<OrderAcceptData> orderAcceptCall(@Path("rider_id") String riderId, @Path("order_id") String orderId, @Body RequestBody jsonObject);

    @GET("https://api.delivery.example/app/v3/{rider_id}/order/{order_id}/")
    Call<SingleOrderDataFromServer> getSingleOrderData(@Path("rider_id") String riderId, @Path("order_id") String orderId);


    @GET("https://api.delivery.example/app/v3/rider/{rider_id}/order/")
    Call<OrderListData> fetchOrdersCall(@Path("rider_id") String riderId);


    @PUT("https://api.delivery.example/app/v3/{rider_id}/order/{order_id}/collect/")
    Call<CollectedResponseData> uploadOrderCollected(@Path("rider_id") String riderId, @Path("order_id") String orderId, @Body RequestBody jsonObject);


    @PUT("https://api.delivery.example/app/v3/{rider_id}/order/{order_id}/deliver/")
    Call<DeliveryResponseData> uploadOrderDeliveryCall(@Path("rider_id") String riderId, @Path("order_id") String orderId, @Body RequestBody jsonObject);

    /**
     * When screen_type is null, Retrofit leaves the parameter out entirely instead of sending an
     * empty value.
     */
    @GET("https://api.delivery.example/app/v4/notices/")
    Call<NoticeBoardData> idleCardsCall(@Query("screen_type") String screenType);

    @GET("https://frodo.delivery.example/app/v1/bank-account-details/")
    Call<BankResponseData> bankCall();


    @GET("https://frodo.delivery.example/app/freelance/v1/{rider_id}/profile/")
    Call<RiderProfileResponseData> fetchRiderProfileCall(@Path("rider_id") String riderId);


    /**
     * This is the same path as bankCall; only the HTTP method separates an upload from a read.
     */
    @POST("https://frodo.delivery.example/app/v1/bank-account-details/")
    Call<ResponseBean> uploadBankInfo(@Body RequestBody jsonObject);

    @POST("https://frodo.delivery.example/app/freelance/v1/register/")
    Call<NewRiderData> uploadNewRiderData(@Body RequestBody jsonObject);

    @POST("https://api.delivery.example/app/v3/{rider_id}/callSupport/")
    Call<ResponseBean> customerCareCall(@Path("rider_id") String riderId, @Body RequestBody jsonObject);

    /**
     * It differs from customerCareCall only in its path segment and shares the same body and reply
     * type.
     */
    @POST("https://api.delivery.example/app/v3/{rider_id}/connectWithUser/")
    Call<ResponseBean> customerCareCallMasking(@Path("rider_id") String riderId, @Body RequestBody jsonObject);

    @GET("{rider_id}/profile/")
    Call<ProfileResponseData> fetchAppProfileCall(@Path("rider_id") String riderId);


    @PUT("https://api.delivery.example/app/v3/{rider_id}/location/")
    Call<ResponseBean> sendLocationWithRetrofit(@Path("rider_id") String riderId, @Body RequestBody jsonObject);

    @POST("https://frodo.delivery.example/app/freelance/v1/verify-mobile/")
    Call<VerifyOtpResponseData> otpVerificationFrodo(@Body RequestBody jsonObject);

    /**
     * The reply is read as StatusAndMsgResponseData, which carries a status together with the
     * inherited message.
     */
    @GET("https://api.delivery.example/app/v3/order/{order_id}/pod/resend/")
    Call<StatusAndMsgResponseData> resendDeliveryOtpCall(@Path("order_id") String orderId);


    @POST("https://api.delivery.example/app/v3/{rider_id}/validate_token/")
    Call<ValidateTokenResponseData> validateToken(@Path("rider_id") String riderId, @Body RequestBody jsonObject);

    @PUT("https://frodo.delivery.example/app/v1/notifications/list/")
    Call<NotificationsFromServer> getNotificationsFromServer(@Body RequestBody jsonObject);

    /**
     * notification_id is an int and is written into the path in decimal.
     */
    @PUT("https://frodo.delivery.example/app/v1/notifications/{notification_id}/respond/")
    Call<ResponseBean> sendNotifResponseDataToServer(@Path("notification_id") int notificationId, @Body RequestBody jsonObject);

    @GET("https://frodo.delivery.example/app/v2/notifications/count/")
    Call<UnreadNotificationCount> getUnreadNotifCount();

    @PUT("https://api.delivery.example/app/v4/{rider_id}/order_timeout/")
    Call<ResponseBean> orderTimeoutCall(@Path("rider_id") String riderId, @Body RequestBody jsonObject);

    /**
     * The reply is a bare JSON array, so the declared type is a list rather than a wrapper object.
     */
    @GET("https://api.delivery.example/app/v3/eventTypes/")
    Call<ArrayList<FailedEventData>> getFailedEventTypes();


    /**
     * This base reply holds only the message key. Gson sets the private field by reflection, so no
     * setter is needed, and a missing key leaves it null. As a member of an interface, the class
     * is implicitly public and static.
     */
    class ResponseBean {
        @SerializedName("message")
        private String message;

        public String getMessage() {
            return message;
        }
    }

    /**
     * Adds the status key; message still comes from the superclass field.
     */
    class StatusAndMsgResponseData extends ResponseBean {
        @SerializedName("status")
        private String status;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * A missing unread_count key leaves the int at its default of 0, so zero can mean either no
     * unread items or no field.
     */
    class UnreadNotificationCount extends ResponseBean {

        @SerializedName("unread_count")
        private int unreadCount;

        public int getUnreadCount() {
            return unreadCount;
        }

        public void setUnreadCount(int unreadCount) {
            this.unreadCount = unreadCount;
        }
    }
}
