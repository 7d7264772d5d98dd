/*
 * Response body for rider registration. Gson fills riderId from the JSON field rider_id, and the
 * presenter reads it after a successful upload.
 */
package in.miberel.radagast.onboarding.personal_info;

import com.google.gson.annotations.SerializedName;

import in.miberel.radagast.network.NetworkApis;

/**
 * POJO class for rider Data
 */

public class NewRiderData extends NetworkApis.ResponseBean {

	@SerializedName("rider_id")
	private String riderId;

	public String getRiderId() {
		return riderId;
	}
}
