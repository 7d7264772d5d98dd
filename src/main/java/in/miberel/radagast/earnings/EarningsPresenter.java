/*
 * Builds and sends the paged earnings request for a date, then passes successful responses to the
 * attached view. Across calls it keeps the last valid date, starting from today, and the next page
 * number, so footer loads carry on from where the previous page ended. Requests go out through the
 * app's network wrapper with the rider id from shared preferences. Results are dropped while no
 * view is attached.
 */
package in.miberel.radagast.earnings;

import android.support.annotation.Nullable;

import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.earnings.doms.EarningsResponseData;
import in.miberel.radagast.network.NetworkParams;
import in.miberel.radagast.network.NetworkWrapperSingleton;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.utils.NetworkUtils;
import in.miberel.radagast.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class EarningsPresenter implements EarningsContract.Presenter {

    @Nullable
    private EarningsContract.View view;
    /**
     * Next page to request. It advances each time a request is built, and steps back when the
     * request fails.
     */
    private int pageNo = 1;
    /**
     * The last valid date, in yyyy-MM-dd form. A null or invalid input leaves it unchanged.
     */
    private String date;

    public EarningsPresenter() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        date = simpleDateFormat.format(new Date());
    }

    @Override
    public void onViewAttached(EarningsContract.View view) {
        this.view = view;
    }

    @Override
    public void fetchEarnings(@Nullable String date, boolean isReset) {
        if (StringUtils.isValidString(date)) {
            this.date = date;
        }

        if (isReset)
            pageNo = 1;
        // The post-increment sends the current page and then moves on. For example, a reset sends
        // page 1 and leaves pageNo at 2.
        JSONObject params = NetworkParams.getParamsForEarningsCall(this.date, String.valueOf(pageNo++));
        RequestBody body = RequestBody.create(NetworkUtils.MEDIA_TYPE, params.toString());

        Call<EarningsResponseData> call = RadagastApp.getInstance().getNetworkWrapperSingleton().getClient()
                .earningsCall(SharedPrefs.getInstance().getRiderId(), body);

        RadagastApp.getInstance().getNetworkWrapperSingleton().
                enqueue(call, view, date != null, new NetworkWrapperSingleton.NetworkCallback<EarningsResponseData>() {
                    @Override
                    public void onResponse(Call<EarningsResponseData> call, Response<EarningsResponseData> response) {
                        // If the view detached before the reply arrived, the result is discarded,
                        // and pageNo has already moved forward.
                        if (view == null) return;

                        // An unsuccessful response reaches no view and does not step pageNo back.
                        // Only onFailure does that.
                        if (response.isSuccessful()) {
                            EarningsResponseData earningsResponseData = response.body();
                            view.updateView(earningsResponseData);
                        }

                    }

                    @Override
                    public void onFailure(Call<EarningsResponseData> call, Throwable t) {
                        // The page was not loaded, so the next footer load asks for it again.
                        pageNo--;
                    }
                });
    }

    @Override
    public void onViewDetached() {
        view = null;
    }

    @Override
    public void onDestroyed() {

    }
}
