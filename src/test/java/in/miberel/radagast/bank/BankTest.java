package in.miberel.radagast.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.widget.Button;

import in.miberel.radagast.BackendCase;
import in.miberel.radagast.R;
import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.shared_prefs.SharedPrefs;

import java.util.stream.Collectors;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BankTest extends BackendCase {

    private BankActivity bank;

    @Test
    public void asksForMissingDetailsChecksThemAndSubmits() {
        loginAs(102);
        bank = launch(BankActivity.class, new Intent());
        Button action = bank.findViewById(R.id.btn_bank_action);
        // The button reading "Submit" is taken as the sign that the fetch answered and the empty
        // form was shown.
        waitFor("the details form", () -> "Submit".contentEquals(action.getText()));
        waitFor("the prompt", () -> showsText(bank.getWindow().getDecorView(),
                "Please submit your Bank Details to get your earnings in your bank account"));

        type(R.id.wrapper_holder_name, "Asha Nair");
        type(R.id.wrapper_account_number, "1234");
        type(R.id.wrapper_repeat_account_number, "1235");
        type(R.id.wrapper_ifsc_code, "HDFC1234567");
        // With these values the test expects an error on every field but the holder name: a short
        // account number, a repeat that differs, no bank name, and an IFSC that fails the check.
        action.performClick();
        assertError(R.id.wrapper_holder_name, null);
        assertError(R.id.wrapper_account_number, "Please Enter Valid Account Number");
        assertError(R.id.wrapper_repeat_account_number, "Account numbers don't match");
        assertError(R.id.wrapper_bank_name, "Please Enter Bank Name");
        assertError(R.id.wrapper_ifsc_code, "Please Enter Valid IFSC Code");

        type(R.id.wrapper_account_number, "123456789012");
        type(R.id.wrapper_repeat_account_number, "123456789012");
        type(R.id.wrapper_bank_name, "HDFC Bank");
        type(R.id.wrapper_ifsc_code, "HDFC0001234");
        action.performClick();
        waitFor("the confirmation", () -> showsText(bank.getWindow().getDecorView(), "Bank details updated!"));
        assertEquals("Edit Bank Details", action.getText().toString());
        assertFalse(field(R.id.wrapper_holder_name).getEditText().isEnabled());
        assertTrue(SharedPrefs.getInstance().hasBankInfo());
        synchronized (backend) {
            assertEquals("{\"account_holder_name\":\"Asha Nair\",\"account_number\":\"123456789012\","
                    + "\"bank\":\"HDFC Bank\",\"IFSC\":\"HDFC0001234\"}", backend.rider(102).bankDetails.toString());
        }
    }

    @Test
    public void showsStoredDetailsLockedUntilEdit() {
        loginAs(101);
        bank = launch(BankActivity.class, new Intent());
        Button action = bank.findViewById(R.id.btn_bank_action);
        waitFor("the stored details", () -> "Edit Bank Details".contentEquals(action.getText()));
        assertEquals("SBIN0001234", field(R.id.wrapper_ifsc_code).getEditText().getText().toString());
        assertEquals("50100012345678", field(R.id.wrapper_repeat_account_number).getEditText().getText().toString());
        assertFalse(field(R.id.wrapper_account_number).getEditText().isEnabled());
        assertTrue(bank.findViewById(R.id.tv_editHint).isShown());

        // Clicking Edit is expected to turn the button back to Submit, enable the fields and clear
        // the holder name.
        action.performClick();
        assertEquals("Submit", action.getText().toString());
        assertTrue(field(R.id.wrapper_account_number).getEditText().isEnabled());
        assertEquals("", field(R.id.wrapper_holder_name).getEditText().getText().toString());

        // An 11-digit account and an IFSC whose branch code has letters are valid; analytics
        // learns of the submit but not the details
        type(R.id.wrapper_holder_name, "Kiran Holder");
        type(R.id.wrapper_account_number, "30001234567");
        type(R.id.wrapper_repeat_account_number, "30001234567");
        type(R.id.wrapper_bank_name, "State Bank of India");
        type(R.id.wrapper_ifsc_code, "SBIN0RRCHGB");
        action.performClick();
        waitFor("the confirmation", () -> showsText(bank.getWindow().getDecorView(), "Bank details updated!"));
        synchronized (backend) {
            assertEquals("SBIN0RRCHGB", backend.rider(101).bankDetails.get("IFSC").getAsString());
        }
        // Joins every message logged under the FirebaseAnalytics tag into one string, so a single
        // contains check can find the event name or any typed value.
        String events = ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(log -> log.msg)
                .collect(Collectors.joining("\n"));
        assertTrue(events.contains("Submit_Bank_Account_Details"));
        for (String secret : new String[]{"Kiran Holder", "30001234567", "SBIN0RRCHGB"}) {
            assertFalse(events.contains(secret));
        }
    }

    @Test
    public void answerArrivingAfterTheScreenClosedLeavesItAlone() {
        loginAs(101);
        synchronized (backend) {
            // The stand-in answers the fetch only after the rider has left the screen
            ActivityController<BankActivity> controller = Robolectric.buildActivity(BankActivity.class, new Intent()).setup();
            bank = controller.get();
            bank.finish();
            controller.pause().stop().destroy();
        }
        // The app's own OkHttp client; the wait below ends once none of its calls is still
        // running, meaning the late answer has come in.
        OkHttpClient client = (OkHttpClient) RadagastApp.getInstance().getNetworkWrapperSingleton().getRetrofit().callFactory();
        waitFor("the answer", () -> client.dispatcher().runningCallsCount() == 0);
        // Runs any callback that the answer posted to the main thread, so the assertion below sees
        // its effect.
        shadowOf(Looper.getMainLooper()).idle();
        // The destroyed activity's IFSC field is still empty, showing that the late answer wasn't
        // written into it.
        assertEquals("", field(R.id.wrapper_ifsc_code).getEditText().getText().toString());
    }

    private TextInputLayout field(int id) {
        return bank.findViewById(id);
    }

    private void type(int id, String text) {
        field(id).getEditText().setText(text);
    }

    /**
     * A null error passes when error display is off or no error is set. Otherwise the text is
     * compared through String.valueOf, so a missing error fails as "null".
     */
    private void assertError(int id, String error) {
        TextInputLayout field = field(id);
        if (error == null) {
            assertNull(field.isErrorEnabled() ? field.getError() : null);
        } else {
            assertEquals(error, String.valueOf(field.getError()));
        }
    }
}
