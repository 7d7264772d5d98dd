/*
 * Personal-info step of onboarding. The rider enters a full name and picks a city from a spinner,
 * and the register button passes both, with the stored phone number, to the presenter. On each
 * resume the fragment asks for the device location and forwards it, so the presenter can preselect
 * the detected city. The presenter drives the UI back through the view methods: it fills and
 * selects the spinner, shows errors, starts the address lookup service, and replaces the task with
 * the main screen once registration succeeds.
 */
package in.miberel.radagast.onboarding.personal_info;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import in.miberel.radagast.R;
import in.miberel.radagast.location.FetchAddressIntentService;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.mvp.BasePresenterActivity;
import in.miberel.radagast.mvp.BasePresenterFragment;
import in.miberel.radagast.mvp.PresenterFactory;
import in.miberel.radagast.network.NetworkResponseHandling;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.utils.ConstantKeys;
import in.miberel.radagast.utils.LocationUtils;
import in.miberel.radagast.utils.UiUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class PersonalInfoFragment extends BasePresenterFragment<PersonalInfoContract.Presenter, PersonalInfoContract.View> implements PersonalInfoContract.View {
	private static final String TAG = "PersonalInfoFragment";
	private View rootView;
	/**
	 * Set by onPresenterCreatedOrRestored. The click and location callbacks call it, so they rely
	 * on that hook having run first.
	 */
	private PersonalInfoContract.Presenter presenter;
	private Button registerBtn;
	private EditText fullNameEt;
	private TextInputLayout fullNameTil;
	private Spinner citySpinner;

	/**
	 * Creates the fragment with an empty arguments bundle; no values are passed in.
	 */
	public static PersonalInfoFragment newInstance() {
		PersonalInfoFragment fragment = new PersonalInfoFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_personal_info, container, false);
		setToolbarTitle("Personal Info");
		// init looks up every child view through rootView, so rootView must be assigned first.
		init();
		return rootView;
	}

	private void init() {
		citySpinner = rootView.findViewById(R.id.spinner_city);
		// Shows a single placeholder entry until the server list arrives. It sits at position 0,
		// which the presenter rejects as no city chosen.
		populateSpinner(new ArrayList<>(Arrays.asList("Loading Cities..")), null);
		fullNameTil = rootView.findViewById(R.id.textInputLayout_fullName);
		fullNameEt = rootView.findViewById(R.id.editText_fullName);
		registerBtn = rootView.findViewById(R.id.button_register);
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiUtils.hideKeyboard(getContext());
				// Clears the previous name error before validation; validation sets it again if
				// the name is still invalid.
				fullNameTil.setError("");
				// Passes the raw spinner position. The presenter uses it directly as an index into
				// its own city list, where index 0 is the placeholder.
				presenter.uploadRiderData(fullNameEt.getText().toString(), citySpinner.getSelectedItemPosition(), SharedPrefs.getInstance().getRiderNumber());
			}
		});

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Location is requested on every resume, so returning to the screen repeats the lookup.
		// The cast relies on the host extending BasePresenterActivity, as OnboardingActivity does.
		LocationUtils.getUserLocation((BasePresenterActivity) getActivity(), new LocationUtils.AppLocationCallback() {
			@Override
			public void onLocationReceived(@Nullable Location location) {
				// A null location is skipped, and the rider picks the city by hand.
				if (location != null) {
					presenter.getCity(location);
				}
			}
		});
	}

	@Override
	public <T> void populateSpinner(ArrayList<T> cityList, @Nullable T selectedCity) {
		// Inserts the default entry at index 0 of the list passed in, which changes the caller's
		// own list. The presenter relies on this, so spinner positions equal indexes into its city
		// list. Example: [Pune, Delhi] becomes [Select City, Pune, Delhi], and Delhi is at
		// position 2.
		if (selectedCity != null) {
			cityList.add(0, selectedCity);
		}
		// A new adapter is built on each call, and each item is shown through its toString.
		ArrayAdapter<T> spinnerAdapter = new ArrayAdapter<T>(getContext(),
				android.R.layout.simple_spinner_item, cityList);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySpinner.setAdapter(spinnerAdapter);
		spinnerAdapter.notifyDataSetChanged();
	}

	@Override
	public void setSelectedCity(int pos) {
		// The presenter passes an index into its city list, which matches the spinner position;
		// true animates the change.
		citySpinner.setSelection(pos, true);
	}

	@Override
	public void showNameError(String errorMsg) {
		fullNameTil.setError(errorMsg);
	}

	@Override
	public void showCityError(String errorMsg) {
		Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void startAddressIntentService(@NonNull Location location, PersonalInfoPresenter.AddressResultReceiver mReceiver) {
		Intent intent = new Intent(getContext(), FetchAddressIntentService.class);
		// The receiver is parcelled into the intent, so the service can post the resolved address
		// back to the presenter.
		intent.putExtra(ConstantKeys.RECEIVER, mReceiver);
		intent.putExtra(ConstantKeys.LOCATION_DATA_EXTRA, location);
		getContext().startService(intent);
	}

	@Override
	public void openMainScreen() {
		Intent intent = new Intent(getContext(), MainActivity.class);
		// NEW_TASK combined with CLEAR_TASK removes onboarding from the back stack, so Back from
		// the main screen does not return here. Finishing the host closes it right away.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		getActivity().finish();
	}

	@NonNull
	@Override
	protected PresenterFactory<PersonalInfoContract.Presenter> getPresenterFactory() {
		return new PersonalInfoPresenterFactory(tag());
	}

	@Override
	protected void onPresenterCreatedOrRestored(@NonNull PersonalInfoContract.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	protected int loaderId() {
		return 104;
	}

	@NonNull
	@Override
	protected String tag() {
		return TAG;
	}

	@Override
	public void showSnackbar(@NonNull String errorMessage, int snackBarLength, @ColorRes int textColorId) {
		// Network errors are shown in a snackbar anchored on this fragment's root view.
		NetworkResponseHandling.showNetworkErrorInSnackBar(rootView, errorMessage, snackBarLength, textColorId);
	}


}
