/*
 * Drives the personal-info screen. On attach it requests the active city list from the server and
 * creates a receiver for the reverse-geocoded address. crossMatchCityFromServer runs when either
 * the city list or the detected city arrives, so the spinner is preselected whichever comes
 * second. Registration checks the name and spinner position, posts the name, city id and rider
 * number, and on success saves the rider locally and opens the main screen. The view is cleared on
 * detach, and callbacks check it before touching the UI.
 */
package in.miberel.radagast.onboarding.personal_info;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;

import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.network.NetworkParams;
import in.miberel.radagast.network.NetworkWrapperSingleton;
import in.miberel.radagast.utils.ConstantKeys;
import in.miberel.radagast.utils.NetworkUtils;
import in.miberel.radagast.utils.RiderLifecycleUtils;
import in.miberel.radagast.utils.StringUtils;

import java.util.ArrayList;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Basic Presenter class for Personal Info screen
 */

public class PersonalInfoPresenter implements PersonalInfoContract.Presenter {

	private static final String TAG = "PersonalInfoPresenter";
	@Nullable
	private PersonalInfoContract.View view;
	/**
	 * Index 0 is the "Select City" placeholder once the list has loaded; server cities start at 1.
	 */
	private ArrayList<CityData.CityJsonObj> activeCityDataList = new ArrayList<>();
	/**
	 * City name from the address lookup; it is null until the receiver gets a successful result.
	 */
	private String detectedCity;
	private AddressResultReceiver mResultReceiver;

	@Override
	public void onViewAttached(PersonalInfoContract.View view) {
		this.view = view;
		fetchActiveCityList();
		// Handler() binds to the calling thread's Looper, so results from the address service are
		// delivered on the thread that attached the view.
		this.mResultReceiver = new AddressResultReceiver(new Handler());
	}

	@Override
	public void fetchActiveCityList() {
		Call<CityData> call = RadagastApp.getInstance().getNetworkWrapperSingleton().getClient().cityCall();
		RadagastApp.getInstance().getNetworkWrapperSingleton().enqueue(call, view, true,
				new NetworkWrapperSingleton.NetworkCallback<CityData>() {
					@Override
					public void onResponse(Call<CityData> call, Response<CityData> response) {
						// A detached view is null here, so late responses change nothing on
						// screen.
						if (view != null && response.isSuccessful()) {
							CityData cityData = response.body();
							// The server list replaces the field. populateSpinner then inserts the
							// placeholder into this same list at index 0, which gives index 0 its
							// meaning.
							activeCityDataList = cityData.getCityList();
							CityData.CityJsonObj defaultDummyCity = new CityData.CityJsonObj();
							defaultDummyCity.setId("-1");
							defaultDummyCity.setName("Select City");
							view.populateSpinner(activeCityDataList, defaultDummyCity);
							// Covers the case where the detected address arrived before the city
							// list.
							crossMatchCityFromServer();
						}
					}

					@Override
					public void onFailure(Call<CityData> call, Throwable t) {
					}
				}
		);


	}

	@Override
	public void getCity(Location location) {
		if (view != null) {
			view.startAddressIntentService(location, mResultReceiver);
		}
	}

	/**
	 * Does nothing until both a loaded list and a detected name exist, and it is called from both
	 * arrival paths. indexOf gives the spinner position because the placeholder occupies index 0.
	 */
	private void crossMatchCityFromServer() {
		if (activeCityDataList.size() > 0 && StringUtils.isValidString(detectedCity)) {
			// The detected name and the server's city name can differ for the same city
			if (detectedCity.equalsIgnoreCase("Bengaluru")) {
				for (CityData.CityJsonObj activeCityData : activeCityDataList) {
					if (activeCityData.getName().equalsIgnoreCase("Bangalore") && view != null) {
						view.setSelectedCity(activeCityDataList.indexOf(activeCityData));
						return;
					}
				}
			}
			for (CityData.CityJsonObj activeCityData : activeCityDataList) {
				// Case-sensitive substring match, and the first entry that contains the detected
				// name wins. For example, a detected "Delhi" matches "New Delhi".
				if (activeCityData.getName().contains(detectedCity) && view != null) {
					view.setSelectedCity(activeCityDataList.indexOf(activeCityData));
					return;
				}
			}
		}
	}

	@Override
	public void uploadRiderData(@Nullable String fullName, int selectedItemPosition, String riderNumber) {
		// Nothing is sent unless validation passes, and validation itself reports any error to the
		// view.
		if (isUserDataValid(fullName, selectedItemPosition) && view != null) {
			// The position works as a list index here because validation rejected 0 and negative
			// positions, and the list holds the placeholder at 0.
			final CityData.CityJsonObj cityJsonObj = activeCityDataList.get(selectedItemPosition);
			// isUserDataValid has already rejected a null or invalid name before this point.
			assert fullName != null;
			JSONObject params = NetworkParams.getParamsForUploadNewRiderData(fullName, cityJsonObj.getId(), riderNumber);
			// The JSON parameters are sent as the raw request body, with the media type taken from
			// NetworkUtils.
			RequestBody body = RequestBody.create(NetworkUtils.MEDIA_TYPE, params.toString());
			Call<NewRiderData> call = RadagastApp.getInstance().getNetworkWrapperSingleton().getClient().uploadNewRiderData(body);
			RadagastApp.getInstance().getNetworkWrapperSingleton().enqueue(call, view, true,
					new NetworkWrapperSingleton.NetworkCallback<NewRiderData>() {
						@Override
						public void onResponse(Call<NewRiderData> call, Response<NewRiderData> response) {
							if (view != null && response.isSuccessful()) {
								NewRiderData newRiderData = response.body();
								// Saves the returned rider id with the entered name and the chosen
								// city's name; the other two fields are saved as empty strings.
								RiderLifecycleUtils.saveRiderInfo(newRiderData.getRiderId(),
										"", fullName, cityJsonObj.getName(),
										"");
								view.openMainScreen();
							}
						}

						@Override
						public void onFailure(Call<NewRiderData> call, Throwable t) {

						}
					});
		}

	}

	/**
	 * Checks the name first, then the spinner position, then whether a city list has loaded, and
	 * reports only the first failure. Example: position 0 (the placeholder) or -1 (no selection)
	 * shows the city error. The last branch is reached only with a positive position and no loaded
	 * list, and it sends the view back.
	 */
	private boolean isUserDataValid(@Nullable String fullName, int selectedItemPosition) {
		assert view != null;
		if (!StringUtils.isValidString(fullName)) {
			view.showNameError("Please enter your full name");
		} else if (selectedItemPosition <= 0) {
			view.showCityError("Please select a city");
		} else if (!activeCityDataList.isEmpty()) {
			return true;
		} else {
			view.popBack();
		}
		return false;

	}

	@Override
	public void onViewDetached() {
		// Cleared so that pending network and address callbacks skip UI updates once the view is
		// gone.
		view = null;
	}

	@Override
	public void onDestroyed() {

	}


	/**
	 * A non-static inner class, so it can write the presenter's detectedCity and call
	 * crossMatchCityFromServer on that presenter.
	 */
	class AddressResultReceiver extends ResultReceiver {

		private AddressResultReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// Results other than SUCCESS_RESULT are ignored, and any earlier detected city is
			// kept.
			if (resultCode == ConstantKeys.SUCCESS_RESULT) {
				detectedCity = resultData.getString(ConstantKeys.RESULT_DATA_KEY);
				crossMatchCityFromServer();
			}
		}
	}
}
