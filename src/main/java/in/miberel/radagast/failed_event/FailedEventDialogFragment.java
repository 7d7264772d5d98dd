/*
 * Dialog that asks the user to pick a reason an order step failed and hands that reason back to
 * its target fragment. onCreate reads the order id and event type from the arguments. onCreateView
 * inflates and prepares the views, then starts fetchFailedEventTypes. That callback finds the
 * server entry with the matching type and builds one radio button per remark. On submit, the
 * chosen remark, the type id and the order id reach the target's onActivityResult one second
 * later, with a request code tied to the type, and the dialog then dismisses. A failed or
 * cancelled fetch shows the retry button. onPause cancels the pending call, and onDestroy always
 * sends the cancel code.
 */
package in.miberel.radagast.failed_event;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.miberel.radagast.R;
import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.analytics.Analytics;
import in.miberel.radagast.network.NetworkApis;
import in.miberel.radagast.network.NetworkResponseHandling;
import in.miberel.radagast.utils.StringUtils;
import in.miberel.radagast.utils.UiUtils;
import in.miberel.radagast.utils.UtilityMethods;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FailedEventDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String ORDER_DISPLAY_DATA = "orderDisplayData";
    /**
     * Argument keys read in onCreate. getArguments() is dereferenced without a check, so callers
     * must supply a Bundle containing both keys.
     */
    public static final String KEY_EVENT_TYPE_ID = "eventTypeId";
    public static final String KEY_ORDER_ID = "orderId";

    /**
     * Type ids, compared both with the eventTypeId argument and with
     * FailedEventData.getEventTypeId. For example, type 2 produces the title "OTP Not Available",
     * and its submit uses REQUEST_CODE_NO_OTP.
     */
    public static final int KEY_TYPE_UNDELIVERED = 1;
    public static final int KEY_TYPE_OTP = 2;
    public static final int KEY_TYPE_REJECTED = 3;
    public static final int KEY_TYPE_NOT_COLLECTED = 4;

    /**
     * Passed as the requestCode to the target fragment's onActivityResult: one code per type on
     * submit, plus REQUEST_CODE_CANCEL_DIALOG from onDestroy.
     */
    public static final int REQUEST_CODE_NOT_COLLECTED = 1995;
    public static final int REQUEST_CODE_UNDELIVERED = 1994;
    public static final int REQUEST_CODE_NO_OTP = 1996;
    public static final int REQUEST_CODE_CANCEL_DIALOG = 1997;
    public static final int REQUEST_CODE_REJECT = 1998;

    NetworkApis networkApis = RadagastApp.getInstance().getNetworkWrapperSingleton().getClient();
    /**
     * Keeps the latest request so onPause can cancel it; each fetch replaces it.
     */
    Call<ArrayList<FailedEventData>> failedEventCall;
    private static final String TAG = "FailedEventDialogFrag";

    // Views
    private TextView title;
    private TextView infoText;
    private ProgressBar progressBar;
    private Button submitOptionsBtn;
    private Button retryBtn;
    private LinearLayout noRecordOrNoInternetLayout;
    private View parentView;
    private RadioGroup optionsRadioGroup;
    private int animBtnW;
    private int animBtnH;
    private Drawable bgndDraw;
    private RelativeLayout infoLayout;
    /**
     * Chooses the title, the server entry that is shown, the request code and the analytics event
     * name.
     */
    private int eventTypeId;

    // Orders Params
    private String orderId;

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    /**
     * The size is applied in onStart because the dialog's window exists by then. The height stays
     * wrap-content.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            DisplayMetrics dm = UiUtils.getDisplayMetrics(getContext());
            // With a 1080 px screen the dialog is 1040 px wide; the margin is raw pixels, not dp.
            int displayWidth = dm.widthPixels;
            // we set the width of the dialog to be the display width with some margin
            dialog.getWindow().setLayout(displayWidth - 40, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);

        // A missing int key yields 0. The title then keeps its layout text, and no server entry
        // matches, so no options appear.
        orderId = getArguments().getString(KEY_ORDER_ID);
        eventTypeId = getArguments().getInt(KEY_EVENT_TYPE_ID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.dialog_fragment_failed_event, container, false);
        setupView(parentView);
        // A fetch starts whenever the view is created, including when the view is recreated.
        fetchFailedEventTypes(getContext());
        return parentView;
    }

    private void setupView(View view) {
        title = view.findViewById(R.id.dialog_title);
        noRecordOrNoInternetLayout = view.findViewById(R.id.noRecordOrNoInternetLayout);
        optionsRadioGroup = view.findViewById(R.id.radiogroup_not_delivered);
        progressBar = view.findViewById(R.id.progress_bar_not_delivered_options);
        submitOptionsBtn = view.findViewById(R.id.btn_submit_options_not_delivered);
        retryBtn = view.findViewById(R.id.btn_to_try_again);
        infoLayout = view.findViewById(R.id.info_layout);
        infoText = view.findViewById(R.id.info_text);

        // Hides every state view except the progress bar; the fetch callbacks later reveal the
        // right ones.
        noRecordOrNoInternetLayout.setVisibility(View.GONE);
        submitOptionsBtn.setVisibility(View.GONE);
        retryBtn.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);


        // Any id other than 1 to 4 leaves the title at the layout's text.
        if (eventTypeId == KEY_TYPE_UNDELIVERED) {
            title.setText("Not Delivered");
        } else if (eventTypeId == KEY_TYPE_OTP) {
            title.setText("OTP Not Available");
        } else if (eventTypeId == KEY_TYPE_NOT_COLLECTED) {
            title.setText("Not Collected");
        } else if(eventTypeId == KEY_TYPE_REJECTED){
            title.setText("Decline Order");
        }

        submitOptionsBtn.setOnClickListener(this);
        retryBtn.setOnClickListener(this);
    }

    private void submitOptionForFailure() {
        // NO_ID is -1, while options get ids from 0 upward, so even the first option counts as
        // selected.
        if (optionsRadioGroup.getCheckedRadioButtonId()!=View.NO_ID){
            if (animBtnH==0)
                animBtnH = submitOptionsBtn.getHeight();
            if (animBtnW == 0)
                animBtnW = submitOptionsBtn.getWidth();
            if (bgndDraw == null)
                bgndDraw = submitOptionsBtn.getBackground();
            // Disabled so that repeated taps during the one-second delay cannot queue a second
            // result.
            submitOptionsBtn.setEnabled(false);
            // The id equals the option's index in the remark list, as set in
            // fetchFailedEventTypes.
            RadioButton selectedBtn = parentView.findViewById(optionsRadioGroup.getCheckedRadioButtonId());
            // The same three values go into the result Intent and the analytics map, with the type
            // id as a String. For example, type 1 and order "A" give event_type_id "1".
            Intent resultIntent = new Intent();
            resultIntent.putExtra("event_remarks", selectedBtn.getText().toString());
            resultIntent.putExtra("event_type_id", String.valueOf(eventTypeId));
            resultIntent.putExtra("order_id", orderId);
            final HashMap<String, String> event = new HashMap<>();
            event.put("event_remarks", selectedBtn.getText().toString());
            event.put("event_type_id", String.valueOf(eventTypeId));
            event.put("order_id", orderId);
            // The Handler is created on the main thread inside the click, so the Runnable runs
            // there 1000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With no target fragment, no result is delivered, but the dialog still
                    // dismisses below. Type 2 sends a result but no analytics event.
                    if (getTargetFragment() != null) {
                        if (eventTypeId == KEY_TYPE_UNDELIVERED) {
                            getTargetFragment().onActivityResult(REQUEST_CODE_UNDELIVERED, Activity.RESULT_FIRST_USER, resultIntent);
                            Analytics.triggerEvent("Not Delivered Reason Submit", event, getContext());
                        } else if (eventTypeId == KEY_TYPE_OTP){
                            getTargetFragment().onActivityResult(REQUEST_CODE_NO_OTP, Activity.RESULT_FIRST_USER, resultIntent);
                        } else if (eventTypeId == KEY_TYPE_NOT_COLLECTED) {
                            getTargetFragment().onActivityResult(REQUEST_CODE_NOT_COLLECTED, Activity.RESULT_FIRST_USER, resultIntent);
                            Analytics.triggerEvent("Not Collected Reason Submit", event, getContext());
                        } else if(eventTypeId == KEY_TYPE_REJECTED) {
                            getTargetFragment().onActivityResult(REQUEST_CODE_REJECT, Activity.RESULT_FIRST_USER, resultIntent);
                            Analytics.triggerEvent("Decline Reason Submit", event, getContext());
                        }

                    }
                    // State loss is allowed so dismissal still works if the host saved its state
                    // during the delay.
                    dismissAllowingStateLoss();
                }
            }, 1000);
        }
        else
         Toast.makeText(getContext(), "Please select a reason", Toast.LENGTH_SHORT).show();
    }

    /**
     * Retry stays visible but disabled while the new request runs. onFailure enables it again, and
     * a matching success hides it.
     */
    private void retryToFetchEvents(){

        retryBtn.setVisibility(View.VISIBLE);
        retryBtn.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        noRecordOrNoInternetLayout.setVisibility(View.GONE);
        submitOptionsBtn.setVisibility(View.GONE);

        fetchFailedEventTypes(getContext());

    }

    private void fetchFailedEventTypes(final Context context){

        // Each call assigns a new request to failedEventCall, so onPause always cancels the most
        // recent one.
        failedEventCall = networkApis.getFailedEventTypes();
        failedEventCall.enqueue(new Callback<ArrayList<FailedEventData>>() {
            @Override
            public void onResponse(Call<ArrayList<FailedEventData>> call, Response<ArrayList<FailedEventData>> response) {
                if (response != null) {
                    if (response.isSuccessful()) {
                        NetworkResponseHandling.handleSuccessResponse();

                        // Every entry is checked. If several share the type id, the last one
                        // decides what is shown. If none match, the views keep their loading
                        // state.
                        for (int i=0; i<response.body().size();i++){

                            if ((response.body().get(i).getEventTypeId()) == eventTypeId) {
                                if (StringUtils.isValidString(response.body().get(i).getInfoText())){
                                    infoLayout.setVisibility(View.VISIBLE);
                                    infoText.setText(response.body().get(i).getInfoText());
                                } else {
                                    infoLayout.setVisibility(View.GONE);
                                }

                                progressBar.setVisibility(View.GONE);
                                submitOptionsBtn.setVisibility(View.VISIBLE);
                                retryBtn.setVisibility(View.GONE);
                                noRecordOrNoInternetLayout.setVisibility(View.GONE);

                                // Clears earlier options so that a retry or a second match does
                                // not append to old buttons.
                                optionsRadioGroup.removeAllViews();
                                for (int j = 0; j < response.body().get(i).getEventRemark().size(); j++) {
                                    RadioButton option = new RadioButton(context);
                                    option.setText(response.body().get(i).getEventRemark().get(j));
                                    // With three remarks the ids become 0, 1 and 2.
                                    // submitOptionForFailure reads the chosen text back through
                                    // this id.
                                    option.setId(j);

                                    optionsRadioGroup.addView(option);
                                }

                                submitOptionsBtn.setEnabled(true);
                            }
                        }

                    } else {
                        // A non-2xx reply is routed into the same failure handling, passing a null
                        // call, so onFailure must not use its call argument.
                        onFailure(null, new Throwable("Failed Event Api is not working"));
                    }
                }
            }

            // Retrofit also reports a call cancelled in onPause here, so pausing mid-request
            // leaves the retry button showing.
            @Override
            public void onFailure(Call<ArrayList<FailedEventData>> call, Throwable t) {
                t.printStackTrace();
                UtilityMethods.showNoDataLayout(noRecordOrNoInternetLayout, null, null);
                progressBar.setVisibility(View.GONE);
                submitOptionsBtn.setVisibility(View.GONE);
                retryBtn.setVisibility(View.VISIBLE);
                retryBtn.setEnabled(true);
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit_options_not_delivered:
                submitOptionForFailure();
                break;

            case R.id.btn_to_try_again:
                retryToFetchEvents();
                break;
        }
    }

    /**
     * Runs on every destruction, including after a submitted result, so the target receives the
     * cancel code with null data in that case as well.
     */
    @Override
    public void onDestroy() {
        Log.e(TAG, "cancelled dialog");
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(REQUEST_CODE_CANCEL_DIALOG, Activity.RESULT_FIRST_USER, null);
        }
        super.onDestroy();
    }

    /**
     * The request is cancelled but not restarted by this fragment on resume; the user must tap
     * retry.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (failedEventCall != null) {
            failedEventCall.cancel();
        }
    }
}
