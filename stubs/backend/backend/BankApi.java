/*
 * Stand-in for the servers' rider bank details endpoint (see Backend).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.regex.Pattern;

/**
 * frodo v1/bank-account-details/: GET answers the rider's details (all null while it has none),
 * POST {account_holder_name, account_number, bank, IFSC} replaces them. Kept as Rider.bankDetails.
 */
public final class BankApi {

    private static final String PATH = "/app/v1/bank-account-details/";
    private static final String[] KEYS = {"account_holder_name", "account_number", "bank", "IFSC"};
    private static final Pattern ACCOUNT_NUMBER = Pattern.compile("\\d{9,18}");
    private static final Pattern IFSC = Pattern.compile("[A-Z]{4}0[A-Z0-9]{6}");

    private BankApi() {
    }

    static void register(Backend backend) {
        BankApi api = new BankApi();
        backend.addArea(api);
        backend.route(Backend.FRODO, "GET", PATH, r -> api.details(r));
        backend.route(Backend.FRODO, "POST", PATH, r -> api.update(r));
    }

    private JsonObject details(Backend.Request request) {
        Rider rider = request.rider();
        JsonObject answer = new JsonObject();
        for (String key : KEYS) {
            answer.add(key, rider.bankDetails != null ? rider.bankDetails.get(key) : null);
        }
        return answer;
    }

    private JsonObject update(Backend.Request request) {
        Rider rider = request.rider();
        JsonObject details = new JsonObject();
        for (String key : KEYS) {
            details.addProperty(key, request.required(key));
        }
        if (!ACCOUNT_NUMBER.matcher(details.get("account_number").getAsString()).matches()) {
            throw new Backend.ApiError(400, "Invalid account number");
        }
        if (!IFSC.matcher(details.get("IFSC").getAsString().toUpperCase()).matches()) {
            throw new Backend.ApiError(400, "Invalid IFSC code");
        }
        rider.bankDetails = details;
        return Backend.message("Bank details updated");
    }
}
