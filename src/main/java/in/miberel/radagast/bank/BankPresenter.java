/*
 * Drives the bank details screen through two asynchronous network calls. fetchBankInfo loads the
 * saved account and either fills the form or prompts the user to add one. uploadBankInfo posts the
 * edited fields as a JSON body and, on success, unlocks the inputs and records in shared
 * preferences that bank info exists. Both callbacks go through the app-wide network wrapper and
 * report to the same view field, which stays set until onDestroyed clears it.
 */
package in.miberel.radagast.bank;

import android.support.design.widget.Snackbar;

import in.miberel.radagast.R;
import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.network.NetworkApis;
import in.miberel.radagast.network.NetworkParams;
import in.miberel.radagast.network.NetworkWrapperSingleton;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.utils.NetworkUtils;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Presenter for the bank details screen: loads the saved bank details and uploads edited ones. It
 * holds the view given in onViewAttached until the screen is destroyed.
 */
public class BankPresenter implements BankContract.Presenter {
    /**
     * Set by onViewAttached and cleared only in onDestroyed; every callback checks it for null, so
     * responses arriving after destruction are dropped.
     */
    private BankContract.View view;

    @Override
    public void onViewAttached(BankContract.View view) {
        this.view = view;
    }

    @Override
    public void fetchBankInfo() {
        Call<BankResponseData> call = RadagastApp.getInstance().
                getNetworkWrapperSingleton().getClient().bankCall();
        RadagastApp.getInstance().getNetworkWrapperSingleton()
                .enqueue(call, view, true, new NetworkWrapperSingleton
                        .NetworkCallback<BankResponseData>() {
                    @Override
                    public void onResponse(Call<BankResponseData> call,
                            Response<BankResponseData> response) {
                        if (view != null) {
                            if (response.isSuccessful()) {
                                final BankResponseData bankResponseData = response.body();
                                // A missing account number is treated as no saved details: the
                                // user gets a long prompt and the view switches to its empty state
                                // instead of being filled.
                                if (bankResponseData.getAccountNumber() == null) {
                                    view.showSnackbar("Please submit your Bank Details " +
                                                    "to get your earnings in your bank account",
                                            Snackbar.LENGTH_LONG, R.color.white);
                                    view.noData();
                                } else {
                                    view.updateFieldsWithData(bankResponseData);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BankResponseData> call, Throwable t) {
                    }
                });
    }

    @Override
    public void uploadBankInfo(String holderName, String accountNumber, String bankName,
            String ifscCode) {
        JSONObject params = NetworkParams.getParamsForUploadBankInfo(holderName
                , accountNumber, bankName, ifscCode);
        // The JSON object is sent as its string form with the shared media type, so the field
        // names come from NetworkParams.
        RequestBody body = RequestBody.create(NetworkUtils.MEDIA_TYPE, params.toString());
        Call<NetworkApis.ResponseBean> call = RadagastApp.getInstance().
                getNetworkWrapperSingleton().getClient().uploadBankInfo(body);
        RadagastApp.getInstance().getNetworkWrapperSingleton()
                .enqueue(call, view, true, new NetworkWrapperSingleton
                        .NetworkCallback<NetworkApis.ResponseBean>() {
                    @Override
                    public void onResponse(Call<NetworkApis.ResponseBean> call,
                            Response<NetworkApis.ResponseBean> response) {
                        if (view != null) {
                            // The keyboard is hidden on any response, successful or not, but only
                            // when the view is a BankActivity.
                            if (view instanceof BankActivity)
                                ((BankActivity) view).hideKeyboard();
                            if (response.isSuccessful()) {
                                view.showSnackbar("Bank details updated!", Snackbar.LENGTH_SHORT,
                                        R.color.white);
                                // The view's input lock is toggled off only after the server
                                // accepts the update.
                                view.toggleInputLock(false);
                                // The local flag is set only on success, so a failed upload leaves
                                // it unchanged.
                                SharedPrefs.getInstance().setHasBankInfo(true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<NetworkApis.ResponseBean> call, Throwable t) {
                    }
                });
    }

    /**
     * Detaching keeps the view reference; only onDestroyed drops it.
     */
    @Override
    public void onViewDetached() {

    }

    @Override
    public void onDestroyed() {
        view = null;
    }
}
