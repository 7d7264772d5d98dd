package in.miberel.radagast.onboarding.personal_info;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import in.miberel.radagast.mvp.BasePresenter;
import in.miberel.radagast.mvp.BaseView;

import java.util.ArrayList;

/**
 * Basic MVP contract class for Personal Info screen
 */

public interface PersonalInfoContract {

	/**
	 * Spinner positions passed to the view and back match indices in the presenter's city list,
	 * including a placeholder at 0.
	 */
	interface View extends BaseView<Presenter> {

		/**
		 * Method to populate City spinner with city list and selected city
		 *
		 * @param cityList     City list to be populated
		 * @param selectedCity default city to be set in spinner
		 */
		<T> void populateSpinner(ArrayList<T> cityList, @Nullable T selectedCity);

		/**
		 * Method to select city in spinner
		 *
		 * @param pos selected position of city in spinner
		 */
		void setSelectedCity(int pos);

		/**
		 * Method to show error if name is invalid/empty
		 *
		 * @param errorMsg error message  to be displayed
		 */
		void showNameError(String errorMsg);

		/**
		 * Method to show error if no city is selected
		 *
		 * @param errorMsg error message  to be displayed
		 */
		void showCityError(String errorMsg);

		/**
		 * Method to start Intent Service operation to get address of user
		 *
		 * @param location  users location
		 * @param mReceiver result receiver instance for intent service
		 */
		void startAddressIntentService(@NonNull Location location, PersonalInfoPresenter.AddressResultReceiver mReceiver);

		/**
		 * Method to open Main Task  Activity
		 */
		void openMainScreen();


		/**
		 * Go back from this screen
		 */
		void popBack();
	}

	/**
	 * Calls may come after the view has detached, so implementations check the view before using
	 * it.
	 */
	interface Presenter extends BasePresenter<View> {

		/**
		 * Fetch active city list from server
		 */
		void fetchActiveCityList();

		/**
		 * Method to find address of user from mobile location
		 *
		 * @param location user location
		 */
		void getCity(Location location);

		/**
		 * Upload Rider Data  to server.
		 * On success moves user to Main Task Activity.
		 *
		 * @param name     full name of user
		 * @param selected selected item position of city spinner
		 * @param riderNumber Phone Number of rider
		 */
		void uploadRiderData(@Nullable String name, int selected, @NonNull String riderNumber);
	}
}
