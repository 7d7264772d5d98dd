/*
 * Tests LoginActivity's flow from the welcome screen, through the mobile number and OTP fragments,
 * to MainActivity. The backend records issued OTPs, sent SMS and rider data. Each test reads which
 * fragment is current in the fragment container after submitting input and idling the main looper.
 * Before an OTP is entered, the OTP screen requires numberScreen and then a submitted number, as
 * otpScreen does. The static helpers are not private, so classes elsewhere can reuse this path.
 * smsDeliverPdu builds a GSM SMS-DELIVER PDU so an incoming OTP message can be broadcast as the
 * radio would deliver it.
 */
package in.miberel.radagast.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import backend.Backend;
import backend.Rider;

import in.miberel.radagast.BackendCase;
import in.miberel.radagast.R;
import in.miberel.radagast.login.mobile_number_input.MobileLoginFragment;
import in.miberel.radagast.login.otp.OtpFragment;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.shared_prefs.SharedPrefs;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends BackendCase {

    /**
     * A number the backend knows, belonging to rider 101.
     */
    private static final String RAVI = "9876543210";

    @Test
    public void knownNumberGetsAnOtpAndTheOtpScreen() {
        LoginActivity login = numberScreen();
        submitNumber(login, RAVI);
        waitFor("the OTP screen", () -> current(login) instanceof OtpFragment);
        // The OTP screen is opened for the LOGIN action.
        assertEquals("LOGIN", ((OtpFragment) current(login)).getAction());
        assertTrue(showsText(current(login).getView(), RAVI));
        // The backend issued an OTP for the number.
        assertNotNull(backend.otpFor(RAVI));
    }

    @Test
    public void invalidNumberIsRefusedAndRestrictedRiderGetsTheServersMessage() {
        LoginActivity login = numberScreen();
        // Five digits fail the app's own check before any request is made.
        submitNumber(login, "98765");
        TextInputLayout mobile = current(login).getView().findViewById(R.id.textinputlayout_mobile);
        // Set by the presenter's own check; a server refusal would come as a snackbar instead
        assertEquals("Enter valid mobile number", String.valueOf(mobile.getError()));

        // Rider 103's number: the backend refuses it with that rider's restriction message.
        submitNumber(login, "9876543212");
        String message = backend.rider(103).restrictMessage;
        waitFor("the restriction message", () -> showsText(login.getWindow().getDecorView(), message));
        assertTrue(current(login) instanceof MobileLoginFragment);
        // No OTP is issued to a restricted rider, and the number screen stays.
        assertNull(backend.otpFor("9876543212"));
    }

    @Test
    public void verifiedOtpSavesTheRiderAndOpensMain() {
        LoginActivity login = otpScreen(RAVI);
        enterOtp(login, backend.otpFor(RAVI));
        waitFor("MainActivity", () -> nextStartedIs(MainActivity.class));
        assertRiderSaved(backend.rider(101));
        // LoginActivity finishes once MainActivity is started.
        assertTrue(login.isFinishing());
        // Analytics learns of the tap, not the code nor the number it was sent to
        String tap = ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("Event Let_me_in")).findFirst().get();
        assertFalse(tap.contains("otp=") || tap.contains("mobile_number="));
    }

    @Test
    public void wrongOrNonNumericOtpShowsItsError() {
        LoginActivity login = otpScreen(RAVI);
        String otp = backend.otpFor(RAVI);
        TextInputLayout otpLayout = current(login).getView().findViewById(R.id.textInputLayout_otp);

        // Any code other than the real one: "0000", or "1111" when the real code happens to be
        // "0000".
        enterOtp(login, otp.equals("0000") ? "1111" : "0000");
        waitFor("Incorrect OTP", () -> "Incorrect OTP".equals(String.valueOf(otpLayout.getError())));

        // Rejected before any call: the server would have answered INCORRECT OTP
        enterOtp(login, "12a4");
        assertEquals("Invalid OTP", String.valueOf(otpLayout.getError()));
        // "-1" is the stored rider id before any login, so nothing was saved.
        assertEquals("-1", SharedPrefs.getInstance().getRiderId());
    }

    @Test
    public void otpSmsFromTheGatewayIsFilledInAndVerified() {
        LoginActivity login = otpScreen(RAVI);
        String otp = backend.otpFor(RAVI);

        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // One PDU from the backend's SMS sender, carrying the last text sent to the number.
        sms.putExtra("pdus", new Object[]{smsDeliverPdu(Backend.SMS_SENDER, backend.lastSms(RAVI))});
        // "3gpp" tells the platform the PDU is GSM-encoded.
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);

        waitFor("MainActivity", () -> nextStartedIs(MainActivity.class));
        TextInputLayout otpLayout = current(login).getView().findViewById(R.id.textInputLayout_otp);
        // The code was filled in from the SMS, not typed.
        assertEquals(otp, otpLayout.getEditText().getText().toString());
        assertRiderSaved(backend.rider(101));
    }

    @Test
    public void countdownThenResendRestartsItAndChangeGoesBackToTheNumber() {
        LoginActivity login = otpScreen(RAVI);
        View otpView = current(login).getView();
        TextView timer = otpView.findViewById(R.id.textView_timer);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // After 30 of the 60 seconds, about 30 remain; a delta of one second allows for tick
        // timing.
        assertEquals(30, secondsLeft(timer), 1);
        // Another 31 seconds pass the 60-second mark, so the timer turns into the resend link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("Resend OTP", timer.getText().toString());

        timer.performClick();
        waitFor("the countdown to restart", () -> !"Resend OTP".contentEquals(timer.getText()));
        assertEquals(60, secondsLeft(timer), 1);
        // The first OTP SMS and the resent one.
        assertEquals(2, backend.smsLog.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(50, secondsLeft(timer), 1);

        // Change number returns to the number fragment.
        otpView.findViewById(R.id.textView_mobileChange).performClick();
        waitFor("the number screen", () -> current(login) instanceof MobileLoginFragment);
    }

    /* ------------------------------------------------------------------ helpers */

    /** The countdown's "mm:ss" in seconds. */
    private static int secondsLeft(TextView timer) {
        // "01:30" splits into 1 and 30, giving 90 seconds.
        String[] parts = timer.getText().toString().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /** LoginActivity as the start opens it, past the welcome screen's Get Started. */
    static LoginActivity numberScreen() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        // btn_submit on the welcome fragment is the Get Started button.
        current(login).getView().findViewById(R.id.btn_submit).performClick();
        waitFor("the number screen", () -> current(login) instanceof MobileLoginFragment);
        return login;
    }

    public static LoginActivity otpScreen(String phone) {
        LoginActivity login = numberScreen();
        submitNumber(login, phone);
        waitFor("the OTP screen", () -> current(login) instanceof OtpFragment);
        return login;
    }

    static void submitNumber(LoginActivity login, String phone) {
        View view = current(login).getView();
        ((TextInputLayout) view.findViewById(R.id.textinputlayout_mobile)).getEditText().setText(phone);
        view.findViewById(R.id.btn_submit).performClick();
        // Runs work the click posted to the main looper before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void enterOtp(LoginActivity login, String otp) {
        View view = current(login).getView();
        ((TextInputLayout) view.findViewById(R.id.textInputLayout_otp)).getEditText().setText(otp);
        view.findViewById(R.id.button_verifyotp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Fragment current(LoginActivity login) {
        // Whichever fragment is in the container at the moment, or null.
        return login.getSupportFragmentManager().findFragmentById(R.id.framelayout_fragcontainer);
    }

    public static boolean nextStartedIs(Class<?> type) {
        Intent next = nextStarted();
        // False when nothing was started or the intent names no component.
        return next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName());
    }

    private static void assertRiderSaved(Rider rider) {
        SharedPrefs prefs = SharedPrefs.getInstance();
        // The rider id is stored as a string.
        assertEquals(String.valueOf(rider.id), prefs.getRiderId());
        assertEquals(rider.token, prefs.getAuthToken());
        assertEquals(rider.fullName, prefs.getRiderName());
        assertEquals(rider.city, prefs.getCityName());
        assertEquals(rider.clusterName, prefs.getClusterName());
        assertEquals(rider.phone, prefs.getRiderNumber());
    }

    /**
     * A GSM SMS-DELIVER PDU as the radio hands it over: no SMSC, an alphanumeric sender, 7-bit
     * text.
     */
    private static byte[] smsDeliverPdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                                // no SMSC address
        pdu.write(0x04);                                // SMS-DELIVER, no more messages
        byte[] address = pack7Bit(sender);
        // Address length counts semi-octets of the packed sender, ceil(chars × 7 / 4). An
        // 8-character sender packs into 56 bits, giving 14.
        pdu.write((sender.length() * 7 + 3) / 4);       // address length in semi-octets
        pdu.write(0xD0);                                // alphanumeric address
        pdu.write(address, 0, address.length);
        pdu.write(0x00);                                // protocol identifier
        pdu.write(0x00);                                // GSM 7-bit default alphabet
        // The seven-octet service-centre time stamp that SMS-DELIVER carries after the coding
        // scheme.
        pdu.write(new byte[]{0x52, 0x10, 0x10, 0x21, 0x00, 0x00, 0x00}, 0, 7);
        byte[] body = pack7Bit(text);
        // Written as a single byte, so only the low eight bits of the length are kept.
        pdu.write(text.length());                       // length in septets
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    /** Packs characters of the GSM default alphabet's ASCII range into septets. */
    private static byte[] pack7Bit(String text) {
        // ceil(chars × 7 / 8) bytes. Two characters use 14 bits and take 2 bytes.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            // Only the low seven bits of each character are kept.
            int septet = text.charAt(i) & 0x7F;
            int bit = i * 7;
            // Each character's septet starts at bit i × 7. Its low bits go into the byte holding
            // that start, shifted up by the bit's offset within the byte.
            packed[bit / 8] |= (byte) (septet << (bit % 8));
            // A septet starting at bit offset 2 or more spills into the next byte. For i = 1, the
            // start is bit 7: one bit lands in byte 0 and the other six go into byte 1 as septet
            // >> 1.
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= (byte) (septet >> (8 - bit % 8));
            }
        }
        return packed;
    }
}
