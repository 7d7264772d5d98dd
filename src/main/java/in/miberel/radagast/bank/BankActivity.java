/*
 * Screen for viewing and entering bank details, driven by a BankContract.Presenter. On the first
 * onStart it asks the presenter to fetch saved details; the presenter answers with
 * updateFieldsWithData, which fills and locks the fields, or with noData, which unlocks and clears
 * them. The single button switches between edit mode, which only unlocks the form, and submit
 * mode, which validates every field, hands the values to the presenter for upload and logs an
 * analytics event. A watcher on the repeat field shows live match or mismatch feedback while the
 * form is editable.
 */
package in.miberel.radagast.bank;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;

import in.miberel.radagast.R;
import in.miberel.radagast.analytics.Analytics;
import in.miberel.radagast.analytics.AnalyticsEvents;
import in.miberel.radagast.mvp.BasePresenterActivity;
import in.miberel.radagast.mvp.PresenterFactory;
import in.miberel.radagast.nav_drawer.NavDrawerSingleton;
import in.miberel.radagast.network.NetworkResponseHandling;
import in.miberel.radagast.utils.AsteriskPasswordTransformationMethod;
import in.miberel.radagast.utils.StringUtils;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Class of Presenter Activity for Bank Details
 */
public class BankActivity extends BasePresenterActivity<BankContract.Presenter, BankContract.View>
    implements BankContract.View {

  /**
   * Passed to the presenter factory, so it also names this screen's presenter.
   */
  private static final String TAG = "BankActivity";

  private View rootLayout;

  private TextInputLayout wrapperAccountNumber, wrapperRepeatAccountNumber,
      wrapperHolderName, wrapperBankName, wrapperIfscCode;

  private BankContract.Presenter presenter;

  private Button btnSubmit;
  private TextView editHint;

  /**
   * True until the first onStart, so details are fetched once per activity instance rather than on
   * every return to the foreground.
   */
  private boolean isViewNew;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    AppStartTrace.setLauncherActivityOnCreateTime("in.miberel.radagast.bank.BankActivity");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bank);
    isViewNew = true;
    // The drawer toggle's navigation click closes this screen instead of opening the drawer.
    NavDrawerSingleton.getInstance().setDrawerState(false, true);
    NavDrawerSingleton.getInstance().getDrawerToggle()
        .setToolbarNavigationClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                finish();
              }
            });
    rootLayout = findViewById(R.id.scrollView_bank_root);
    wrapperAccountNumber = findViewById(R.id.wrapper_account_number);
    // The account number is shown masked with asterisks; the repeat field is not masked.
    wrapperAccountNumber.getEditText()
        .setTransformationMethod(new AsteriskPasswordTransformationMethod());

    wrapperRepeatAccountNumber = findViewById(R.id.wrapper_repeat_account_number);
    wrapperHolderName = findViewById(R.id.wrapper_holder_name);
    wrapperBankName = findViewById(R.id.wrapper_bank_name);
    wrapperIfscCode = findViewById(R.id.wrapper_ifsc_code);
    btnSubmit = findViewById(R.id.btn_bank_action);
    editHint = findViewById(R.id.tv_editHint);
    // IFSC input is upper-cased as it is typed, which the later pattern check also accepts in
    // either case.
    wrapperIfscCode.getEditText().setFilters(new InputFilter[]{new InputFilter.AllCaps()});
    setupRepeatTextWatcher();
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
    setToolbarTitle("Bank Account");
  }

  @Override
  protected void onStart() {
    AppStartTrace.setLauncherActivityOnStartTime("in.miberel.radagast.bank.BankActivity");
    super.onStart();
    // Requires presenter to have been set through onPresenterCreatedOrRestored before this point,
    // since it is dereferenced here.
    if (isViewNew) {
      presenter.fetchBankInfo();
    }
    isViewNew = false;
  }

  private void setupRepeatTextWatcher() {
    wrapperRepeatAccountNumber.getEditText().addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Does nothing while the form is locked or the repeat field is empty, so filling or
        // clearing fields from code never shows match feedback.
        if (!wrapperAccountNumber.getEditText().isEnabled() || s.toString().isEmpty()) {
          return;
        }
        // Compares exactly, character by character, on every change: typing "1234" against an
        // account "12345" shows the mismatch text until the last digit is entered.
        if (!s.toString().equals(wrapperAccountNumber.getEditText().getText().toString())) {
          wrapperRepeatAccountNumber.setError("Account numbers don't match");
          wrapperRepeatAccountNumber.setErrorTextAppearance(R.style.bad_text);

        } else {
          // The error slot is reused for a positive message, styled with good_text instead of
          // bad_text.
          wrapperRepeatAccountNumber.setError("Account numbers match!");
          wrapperRepeatAccountNumber.setErrorTextAppearance(R.style.good_text);
        }

      }
    });
    wrapperRepeatAccountNumber.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // Leaving the repeat field removes the match feedback, whichever message it showed.
        if (!hasFocus) {
          wrapperRepeatAccountNumber.setError(null);
          wrapperRepeatAccountNumber.setErrorEnabled(false);
        }
      }
    });
  }

  @Override
  public void updateFieldsWithData(BankResponseData bankResponseData) {
    // Locking first disables the account field, so the repeat watcher skips the texts set below;
    // locking never clears fields, so the fetched values stay visible.
    toggleInputLock(false);
    wrapperHolderName.getEditText().setText(bankResponseData.getHolderName());
    wrapperAccountNumber.getEditText().setText(bankResponseData.getAccountNumber());
    wrapperRepeatAccountNumber.getEditText().setText(bankResponseData.getAccountNumber());
    wrapperBankName.getEditText().setText(bankResponseData.getBank());
    wrapperIfscCode.getEditText().setText(bankResponseData.getIfsc());
  }

  @Override
  public void noData() {
    // Unlocks the form and clears it, putting the button in submit mode for first-time entry.
    toggleInputLock(true);
  }

  @Override
  public void toggleInputLock(boolean isInputEnabled) {
    wrapperHolderName.getEditText().setEnabled(isInputEnabled);
    wrapperAccountNumber.getEditText().setEnabled(isInputEnabled);
    wrapperRepeatAccountNumber.getEditText().setEnabled(isInputEnabled);
    wrapperBankName.getEditText().setEnabled(isInputEnabled);
    wrapperIfscCode.getEditText().setEnabled(isInputEnabled);
    // Only unlocking clears the fields, so pressing edit empties the form and the user must
    // re-enter every detail.
    if (isInputEnabled) {
      clearAllFields();
    }
    changeBtnMode(isInputEnabled);
  }

  /*
  * true = submit; false = edit
  * */
  private void changeBtnMode(boolean isSubmit) {
    // The click listener is replaced on each call, so only the current mode's action runs.
    if (isSubmit) {
      btnSubmit.setText("Submit");
      btnSubmit.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
      editHint.setVisibility(View.GONE);
      btnSubmit.setVisibility(View.VISIBLE);
      btnSubmit.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Invalid input shows errors on the fields and sends nothing, neither upload nor
          // analytics.
          if (isDataValid()) {
            String holderName = wrapperHolderName.getEditText().getText().toString();
            String accountNumber = wrapperAccountNumber.getEditText().getText().toString();
            String bankName = wrapperBankName.getEditText().getText().toString();
            String ifscCode = wrapperIfscCode.getEditText().getText().toString();
            // Values are read as typed; the upload is requested before the analytics event, which
            // records only the bank name.
            presenter.uploadBankInfo(holderName, accountNumber, bankName, ifscCode);
            HashMap<String,String> event = new HashMap<>();
            event.put("bank_name", bankName);
            Analytics.triggerEvent(AnalyticsEvents.SUBMIT_BANK_ACCOUNT_DETAILS ,event, BankActivity.this);
          }
        }
      });
    } else {
      btnSubmit.setText("Edit Bank Details");
      btnSubmit.setBackgroundColor(ContextCompat.getColor(this, R.color.soft_grey));
      editHint.setVisibility(View.VISIBLE);
      btnSubmit.setVisibility(View.VISIBLE);
      btnSubmit.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          toggleInputLock(true);
        }
      });
    }
  }

  /**
   * Checks every field without stopping at the first failure, so all errors are shown at once and
   * stale errors are cleared on fields that now pass.
   */
  private boolean isDataValid() {
    boolean isOk = true;
    if (!StringUtils.isValidString(wrapperHolderName.getEditText().getText().toString())) {
      wrapperHolderName.setError("Please Enter Your Name");
      wrapperHolderName.setErrorEnabled(true);
      isOk = false;
    } else
      wrapperHolderName.setErrorEnabled(false);
    String accNumberStr = wrapperAccountNumber.getEditText().getText().toString();
    // Accepts 9 to 18 characters: "12345678" (8) fails, "123456789" (9) passes.
    if ((!StringUtils.isValidString(accNumberStr)) || accNumberStr.length() < 9
        || accNumberStr.length() > 18) {
      wrapperAccountNumber.setError("Please Enter Valid Account Number");
      wrapperAccountNumber.setErrorEnabled(true);
      isOk = false;
    } else
      wrapperAccountNumber.setErrorEnabled(false);
    if (!StringUtils.isValidString(wrapperBankName.getEditText().getText().toString())) {
      wrapperBankName.setError("Please Enter Bank Name");
      wrapperBankName.setErrorEnabled(true);
      isOk = false;
    } else
      wrapperBankName.setErrorEnabled(false);

    if (!StringUtils.isValidString(wrapperIfscCode.getEditText().getText().toString())) {
      wrapperIfscCode.setError("Please Enter IFSC Code");
      wrapperIfscCode.setErrorEnabled(true);
      isOk = false;
    } else {
      // Pattern.matches needs the whole input to fit: four letters, a literal 0, then six letters
      // or digits, 11 characters in all; "ABCD0EF1234" passes, while "ABCD1EF1234" fails at the
      // fifth character.
      if (!(Pattern
          .matches("[A-Za-z]{4}[0]{1}[A-Za-z0-9]{6}$", wrapperIfscCode.getEditText().getText().toString()))
          || ((!(wrapperIfscCode.getEditText().getText().toString().length() == 11)))) {
        wrapperIfscCode.setError("Please Enter Valid IFSC Code");
        wrapperIfscCode.setErrorEnabled(true);
        isOk = false;
      } else {
        wrapperIfscCode.setErrorEnabled(false);
      }
    }
    // Final match check on submit; it ignores letter case, unlike the live watcher, which compares
    // exactly.
    if (!(wrapperAccountNumber.getEditText().getText().toString()
        .equalsIgnoreCase(wrapperRepeatAccountNumber.getEditText().getText().toString()))) {
      wrapperRepeatAccountNumber.setError("Account numbers don't match");
      wrapperRepeatAccountNumber.setErrorTextAppearance(R.style.bad_text);
      wrapperRepeatAccountNumber.setErrorEnabled(true);
      isOk = false;
    } else {
      wrapperRepeatAccountNumber.setErrorEnabled(false);
    }

    return isOk;
  }

  /**
   * With the fields enabled, clearing the repeat field leaves the watcher silent because the text
   * is empty.
   */
  public void clearAllFields() {
    wrapperHolderName.getEditText().setText("");
    wrapperAccountNumber.getEditText().setText("");
    wrapperRepeatAccountNumber.getEditText().setText("");
    wrapperBankName.getEditText().setText("");
    wrapperIfscCode.getEditText().setText("");
  }

  @Override
  @NonNull
  protected String tag() {
    return TAG;
  }

  @Override
  @NonNull
  protected PresenterFactory<BankContract.Presenter> getPresenterFactory() {
    // Builds a new factory tagged with this screen's TAG on each call.
    return new BankPresenterFactory(tag());
  }

  @Override
  protected void onPresenterCreatedOrRestored(@NonNull BankContract.Presenter presenter) {
    // Keeps the presenter handed over when it is created or restored; fetchBankInfo and
    // uploadBankInfo are called on this field.
    this.presenter = presenter;
  }

  @Override
  public void showSnackbar(@NonNull String message, int duration, @ColorRes int color) {
    NetworkResponseHandling.showNetworkErrorInSnackBar(rootLayout, message, duration, color);
  }

  public void hideKeyboard() {
    // With nothing focused there is no window token to use, so the keyboard is left as it is.
    if (getCurrentFocus() != null) {
      InputMethodManager inputManager = (InputMethodManager) getSystemService(
          Context.INPUT_METHOD_SERVICE);
      inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
  }

  @Override
  protected void onResume() {
    AppStartTrace.setLauncherActivityOnResumeTime("in.miberel.radagast.bank.BankActivity");
    super.onResume();
  }
}
