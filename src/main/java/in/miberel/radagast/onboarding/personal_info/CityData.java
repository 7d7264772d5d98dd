package in.miberel.radagast.onboarding.personal_info;

import com.google.gson.annotations.SerializedName;

import in.miberel.radagast.network.NetworkApis;

import java.util.ArrayList;

/**
 * Gson body of the active cities call.
 */
public class CityData extends NetworkApis.ResponseBean {

	/**
	 * There is no default, so it is null when the key is absent.
	 */
	@SerializedName("city_list")
	private ArrayList<CityJsonObj> cityList;

	public ArrayList<CityJsonObj> getCityList() {
		return cityList;
	}

	/**
	 * One active city. Its id is what registration sends as "city".
	 */
	public static class CityJsonObj {

		@SerializedName("id")
		private String id;

		@SerializedName("name")
		private String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		/**
		 * The city spinner's adapter shows toString(), so this is the name.
		 */
		@Override
		public String toString() {
			return name;
		}
	}
}
