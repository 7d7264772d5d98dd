/*
 * Holds the readable names of the analytics events. Analytics.triggerEvent and
 * Analytics.triggerLogout replace spaces with underscores before logging, so a value sent through
 * them reaches Firebase in underscored form, such as "Call_Customer". The logged name comes from
 * the string value, not from the constant's name.
 */
package in.miberel.radagast.analytics;

/**
 * Class for storing constant events for analytics
 */

public class AnalyticsEvents {

    /**
     * Names for events about showing web, image and text notifications.
     */
    public static final String WEB_NOTIF_SHOWN = "Web Notif Shown",
            IMAGE_NOTIF_SHOWN = "Image Notif Shown",
            TEXT_NOTIF_SHOWN = "Text Notif Shown";

    /**
     * Names for screen actions, delivery steps, media playback and notification events; the
     * INTERACTIVE_* values read "Interaction", so the logged names follow that wording, for
     * example "Interaction_Notification_Submitted".
     */
    public static final String CALL_SUPPORT_FROM_NAV_DRAWER = "Call Support from Nav Drawer",
            MY_PROFILE_FROM_NAV_DRAWER = "My Profile from Nav Drawer",
            BANK_ACCOUNT_FROM_NAV_DRAWER = "Bank Account from Nav Drawer",
            RESEND_OTP = "Resend Otp",
            LET_ME_IN = "Let me in",
            LOGOUT_SUCCESS_EVENT = "Logout Success",
            CALL_CUSTOMER_EVENT = "Call Customer",
            CALL_SELLER_EVENT = "Call Seller",
            DECLINE = "Decline",
            ACCEPT = "Accept",
            DECLINE_REASON_SUBMIT = "Decline Reason Submit",
            GET_STARTED = "Get Started",
            PICKUP_CUSTOMER_NAV = "Pickup Customer Nav Button",
            PICKUP_SELLER_NAV = "Pickup Seller Nav Button",
            COLLECTED = "Collected",
            DROP_CUSTOMER_NAV = "Drop Customer Nav Button",
            DROP_SELLER_NAV = "Drop Seller Nav Button",
            DELIVERED = "Delivered",
            NOT_COLLECTED = "Not Collected",
            NOT_DELIVERED = "Not Delivered",
            NOT_COLLECTED_REASON_SUBMIT = "Not Collected Reason Submit",
            NOT_DELIVERED_REASON_SUBMIT = "Not Delivered Reason Submit",
            VIDEO_COMPLETED = "Video Completed",
            VIDEO_STARTED = "Video Started",
            AUDIO_COMPLETED = "Audio Completed",
            AUDIO_PAUSE = "Audio Pause",
            AUDIO_PLAY = "Audio Play",
            HOME_BOTTOM_MENU_CLICK = "Home Bottom Menu",
            DEMAND_BOTTOM_MENU_CLICK = "Demand Bottom Menu",
            EARNING_BOTTOM_MENU_CLICK = "Earning Bottom Menu",
            NOTIFICATION_ICON = "Notification Icon",
            OFF_DUTY_TOGGLE = "Off Duty Toggle",
            ON_DUTY_TOGGLE = "On Duty Toggle",
            BROADCAST_NOTIF_SHOWN = "Broadcast Notification Shown",
            TRANSACTIONAL_NOTIF_SHOWN = "Transactional Notification Shown",
            INTERACTIVE_NOTIF_SHOWN = "Interaction Notification Shown",
            BROADCAST_NOTIF_RECEIVED = "Broadcast Notification Received",
            TRANSACTIONAL_NOTIF_RECEIVED = "Transactional Notification Received",
            INTERACTIVE_NOTIF_RECEIVED = "Interaction Notification Received",
            INTERACTIVE_NOTIF_SUBMIT = "Interaction Notification Submitted",
            VERIFY_MOBILE_NO = "Verify Mobile Number",
            CHANGE_MOBILE_NO = "Change Mobile Number",
            SUBMIT_BANK_ACCOUNT_DETAILS = "Submit Bank Account Details";
}
