/*
 * Asks the rider to type the last three characters of an order's COID while the rest of the COID
 * is shown. When three characters typed in match case-insensitively, it shows a verifying message
 * and, one second later, reports REQUEST_CODE_COID to the target fragment and dismisses itself. A
 * mismatch clears the input and shows an error. The arguments must hold an OrderData under
 * ORDER_DISPLAY_DATA, and a target fragment must be set, because both the success step and
 * onDestroy call its onActivityResult.
 */
package in.miberel.radagast.order_pickup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import in.miberel.radagast.R;
import in.miberel.radagast.orders.doms.OrderData;
import in.miberel.radagast.shared_prefs.SharedPrefs;

import java.util.HashMap;

public class CoidValidationDialogFragment extends DialogFragment {
    public static final String ORDER_DISPLAY_DATA = "orderDisplayData";
    public static final int REQUEST_CODE_COID = 526;
    public static final int REQUEST_CODE_CANCEL_DIALOG = 1988;
    private EditText coidEditText;
    private TextView coidMsg;
    private OrderData orderDisplayData;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // getArguments() must be non-null with a serializable OrderData under this key, or the
        // cast or the later COID reads fail.
        orderDisplayData = (OrderData) getArguments().getSerializable(ORDER_DISPLAY_DATA);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_coid_validation, container, false);
        // Cached here because the focus listener uses it to reach the input method service.
        context = getContext();
        setupView(view);
        return view;
    }

    private void setupView(View view) {
        coidEditText = view.findViewById(R.id.coid_editText);
        TextView coidShown = view.findViewById(R.id.coid_shown);
        // The COID must be at least three characters or substring throws; for "AB12345" this shows
        // "AB12" and the rider must type "345".
        coidShown.setText(orderDisplayData.getOrderCOID().substring(0, orderDisplayData.getOrderCOID().length() - 3));
        coidEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the keyboard, which is what clearFocus in validateCoid relies
                // on after a match.
                if (!hasFocus) {
                    InputMethodManager inputMethodManager = (InputMethodManager) CoidValidationDialogFragment.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                } else {
                    // On focus the dialog window is told to keep the soft keyboard visible, since
                    // a dialog does not always raise it by itself.
                    CoidValidationDialogFragment.this.getDialog().getWindow().setSoftInputMode(WindowManager
                            .LayoutParams
                            .SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        coidMsg = view.findViewById(R.id.coid_msg);
        coidEditText.setMinEms(3);
        coidEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Validation runs only when the text is exactly three characters long, so partial
                // input does nothing.
                if (s.length() == 3) {
                    validateCoid(s);
                }
            }
        });
    }

    private void validateCoid(final Editable s) {
        // The comparison ignores case, so typing "abc" matches a COID ending in "ABC".
        final String lastThreeChar = orderDisplayData.getOrderCOID().substring(orderDisplayData.getOrderCOID().length() - 3);
        if (lastThreeChar.equalsIgnoreCase(s.toString())) {
            coidMsg.setVisibility(View.VISIBLE);
            coidMsg.setText("Verifying COID...");
            coidEditText.clearFocus();
            // The Handler binds to the looper of the UI thread that delivers afterTextChanged, so
            // run() executes on that thread after 1000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Closed during the delay: the cancel is already reported.
                    if (!isAdded()) {
                        return;
                    }
                    getTargetFragment().onActivityResult(REQUEST_CODE_COID, Activity.RESULT_FIRST_USER,
                            null);
                    dismissAllowingStateLoss();
                }
            }, 1000L);

        } else {
            // Clearing fires afterTextChanged again with length 0, which skips validation, so this
            // does not recurse.
            s.clear();
            coidMsg.setText(getResources().getText(R.string.app_error_in_coid));
            coidMsg.setVisibility(View.VISIBLE);
            HashMap<String, String> analyticsMap = new HashMap<>();
            analyticsMap.put("rider_id", String.valueOf(SharedPrefs.getInstance()
                    .getRiderId()));
            analyticsMap.put("order_id", orderDisplayData.getOrderId());
        }
    }

    @Override
    public void onDestroy() {
        Log.e("COidDialogFragment", "cancelled dialog");
        // Sent on every destroy, so the target also receives this code after a successful COID
        // result.
        getTargetFragment().onActivityResult(REQUEST_CODE_CANCEL_DIALOG, Activity.RESULT_FIRST_USER,
                null);
        super.onDestroy();
    }
}
