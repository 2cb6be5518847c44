/*
 * Turns one HTTP result from the pool into a status and a set of fields. The constructor first
 * sorts the response code into an error type. Only a code from 0 to 399 leads to parsing the body
 * as JSON. Parsing either fills the account fields and the worker list or, when the body reports
 * an error, replaces responseText with a readable message. An errorType left at 0 means the fields
 * hold data; any other value means responseText holds the message to show.
 */
package com.l.dan.dpmonitor;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class APIResponse {

    public static final int ERRORTYPE_EXCEPTION = 1;
    public static final int ERRORTYPE_API = 2;
    public static final int ERRORTYPE_CLIENT = 3;
    public static final int ERRORTYPE_SERVER = 4;

    public int responseCode;
    public String responseText;
    public String responseTimestamp; // when response received
    /**
     * 0 means no error; the only other values set are the four constants above.
     */
    public int errorType = 0;
    public String autopayout_from;
    public String earning_24_hours;
    public String immature_earning;
    public String last_payment_date;
    public String last_share_date;
    public String payout_daily;
    public String payout_request;
    public String total_hashrate;
    public String total_hashrate_calculated;
    public String transferring_to_balance;
    public String wallet;
    public String wallet_balance;
    /**
     * One entry per key in the response's workers object, added in the order the keys are
     * iterated.
     */
    public ArrayList<APIWorker> workers = new ArrayList<>();

    public APIResponse(int responseCode, String responseText, String responseTimestamp) {
        this.responseCode = responseCode;
        this.responseText = responseText;
        this.responseTimestamp = responseTimestamp;
        // The checks run in order, so a later one overrides an earlier: 503 first sets CLIENT and
        // then SERVER, while 404 stays CLIENT.
        if (responseCode < 0) {
            errorType = ERRORTYPE_EXCEPTION; // exception thrown
        }
        if (responseCode >= 400) {
            errorType = ERRORTYPE_CLIENT; // http client error
        }
        if (responseCode >= 500) {
            errorType = ERRORTYPE_SERVER; // http server error
        }
        if (errorType == 0) {
            try {
                parseResponseText();
            } catch (JSONException ex) {
                errorType = ERRORTYPE_EXCEPTION;
                this.responseText = ex.getMessage();
            }
        }
    }

    private void parseResponseText() throws JSONException {
        JSONObject jsonObject = new JSONObject(responseText);
        // The error flag is compared as the string "true"; when it is set, no data fields are
        // read.
        if (jsonObject.getString("error").equals("true")) {
            processAPIError(jsonObject.getString("error_code"));
            return;
        } else {
            autopayout_from = jsonObject.getString("autopayout_from");
            earning_24_hours = jsonObject.getString("earning_24_hours");
            immature_earning = jsonObject.getString("immature_earning");
            setLastPaymentDate(jsonObject.getString("last_payment_date"));
            setLastShareDate(jsonObject.getString("last_share_date"));
            payout_daily = jsonObject.getString("payout_daily");
            payout_request = jsonObject.getString("payout_request");
            total_hashrate = jsonObject.getString("total_hashrate");
            total_hashrate_calculated = jsonObject.getString("total_hashrate_calculated");
            transferring_to_balance = jsonObject.getString("transferring_to_balance");
            wallet = jsonObject.getString("wallet");
            wallet_balance = jsonObject.getString("wallet_balance");
            JSONObject workersObj = jsonObject.getJSONObject("workers");
            // The worker keys are used only to reach each entry; the name stored is the entry's
            // own worker field.
            Iterator<String> keys = workersObj.keys();
            while (keys.hasNext()) {
                JSONObject item = workersObj.getJSONObject(keys.next());
                APIWorker worker = new APIWorker();
                worker.alive = item.getString("alive");
                worker.hashrate = item.getString("hashrate");
                worker.hashrate_below_threshold = item.getString("hashrate_below_threshold");
                worker.hashrate_calculated = item.getString("hashrate_calculated");
                worker.setLastSubmit(item.getString("last_submit"));
                worker.second_since_submit = item.getString("second_since_submit");
                worker.worker = item.getString("worker");
                workers.add(worker);
            }

        }
    }

    /**
     * Each known code maps to a fixed message, and any other code gets the generic text. errorType
     * is set to API in every case.
     */
    private void processAPIError(String errorCode) {
        errorType = ERRORTYPE_API; // API error
        switch (errorCode) {
            case "API_DOWN":
                responseText = "Dwarfpool API is currently unavailable - try again later";
                break;
            case "BAD_WALLET":
                responseText = "Bad wallet in request";
                break;
            case "NO_AUTH":
                responseText = "Bad email in request";
                break;
            case "NO_STAT":
                responseText = "No statistics for wallet - either new wallet or no active workers in the last day";
                break;
            default:
                responseText = "Unknown error code";
                break;
        }
    }

    public void setLastPaymentDate(String date) {
        last_payment_date = date;
    }

    public void setLastShareDate(String date) {
        last_share_date = date;
    }

    /**
     * Returns the raw JSON on success and the error message otherwise, since both live in
     * responseText.
     */
    public String buildResultString() {
        return responseText;
    }

}
