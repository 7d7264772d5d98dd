/*
 * Gson-mapped response bean that exposes only the string under the "action" JSON key.
 */
package in.miberel.radagast.login.welcome;

import com.google.gson.annotations.SerializedName;

import in.miberel.radagast.network.NetworkApis;

public class LoginData extends NetworkApis.ResponseBean
{
	@SerializedName("action")
	private String action;

	public String getAction()
	{
		return action;
	}
}
