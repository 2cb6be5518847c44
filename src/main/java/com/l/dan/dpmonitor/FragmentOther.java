/*
 * Shows one mining account's status in a fragment: a header with coin icon, descriptor and wallet,
 * then either a panel of pool figures with a per-worker list or an error panel. onCreateView
 * stores every view in a field and replays the last response saved in preferences through
 * setRequestResult, so the screen is filled before any new request arrives. A caller then drives
 * it through the public methods: setStateRequesting shows the spinner and redraws the header, and
 * setRequestResult picks the success or error panel through setRequestState and fills it. Each
 * write checks its view for null, so a layout that lacks a view just skips that value.
 */
package com.l.dan.dpmonitor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class FragmentOther extends Fragment {
    /**
     * Key under which newInstance stores the section number in the argument bundle; the string is
     * the key, not a section value.
     */
    private static final String ARG_SECTION_NUMBER = "1";

    /**
     * View fields assigned in onCreateView; they stay null until then, which is why every method
     * below checks them before writing.
     */
    TextView total_hashrate;
    TextView total_hashrate_calculated;
    TextView wallet_balance;
    TextView transferring_to_balance;
    TextView earning_24_hours;
    TextView immature_earning;
    TextView last_share_date;
    TextView autopayout_from;
    TextView payout_daily;
    TextView payout_request;
    TextView last_payment_date;
    LinearLayout layoutWorkers;

    /**
     * Views of the error panel, written only by processRequestError.
     */
    TextView txtResponseCode;
    TextView txtErrorType;
    TextView error_description;

    /**
     * The four views whose visibility setRequestState switches; if any one of them is null that
     * method does nothing at all.
     */
    LinearLayout layoutResponse;
    LinearLayout layoutError;
    ProgressBar pbSpinner;
    ImageButton btnRefresh;

    TextView txtResponseTimestamp;

    /**
     * Puts sectionNumber into the argument bundle so the framework can recreate the fragment with
     * the same arguments; nothing shown here reads it back.
     */
    public static FragmentOther newInstance(int sectionNumber) {
        FragmentOther fragment = new FragmentOther();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty public constructor that the framework needs to reinstantiate the fragment; arguments
     * go through newInstance instead.
     */
    public FragmentOther() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_other, container, false);

        // The header uses the same false flag that setStateRequesting passes for a refresh.
        CoinState coinState = new CoinState(getContext(), false);

        ImageView imgIcon = rootView.findViewById(R.id.imgIconOther);
        if(imgIcon != null) {
            imgIcon.setImageResource(coinState.iconID);
        }

        TextView txtCoin = rootView.findViewById(R.id.txtCoinOther);
        if(txtCoin != null) {
            txtCoin.setText(coinState.getCoinDescriptor());
        }

        TextView txtAddress = rootView.findViewById(R.id.txtHeaderAddress);
        if(txtAddress != null) {
            txtAddress.setText(coinState.wallet);
        }

        pbSpinner = rootView.findViewById(R.id.indeterminateSpinner);
        btnRefresh = rootView.findViewById(R.id.btnRefresh);
        layoutError = rootView.findViewById(R.id.layoutError);
        layoutResponse = rootView.findViewById(R.id.layoutResponse);

        if(btnRefresh != null){
            // Tints the refresh icon with the accent colour from resources rather than a value
            // from the layout.
            btnRefresh.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent));
        }

        txtResponseTimestamp = rootView.findViewById(R.id.txtResponseTimestamp);

        total_hashrate = rootView.findViewById(R.id.total_hashrate);
        total_hashrate_calculated = rootView.findViewById(R.id.total_hashrate_calculated);
        wallet_balance = rootView.findViewById(R.id.wallet_balance);
        transferring_to_balance = rootView.findViewById(R.id.transferring_to_balance);
        earning_24_hours = rootView.findViewById(R.id.earning_24_hours);
        immature_earning = rootView.findViewById(R.id.immature_earning);
        last_share_date = rootView.findViewById(R.id.last_share_date);
        autopayout_from = rootView.findViewById(R.id.autopayout_from);
        payout_daily = rootView.findViewById(R.id.payout_daily);
        payout_request = rootView.findViewById(R.id.payout_request);
        last_payment_date = rootView.findViewById(R.id.last_payment_date);
        layoutWorkers = rootView.findViewById(R.id.layoutWorkers);

        error_description = rootView.findViewById(R.id.error_description);
        txtResponseCode = rootView.findViewById(R.id.txtResponseCode);
        txtErrorType = rootView.findViewById(R.id.txtErrorType);


        // Rebuilds an APIResponse from the last code, text and timestamp saved in preferences,
        // with -1, empty text and empty timestamp when nothing was saved, and renders it at once;
        // it has to come after all the lookups above, or the fields it writes would still be null
        // and every value would be skipped.
        setRequestResult(new APIResponse(MyApplication.GetIntPref(Constants.PREF_LAST_RESPONSE_CODE, -1, getContext()),
                MyApplication.GetStringPref(Constants.PREF_LAST_RESPONSE_TEXT, "", getContext()),
                MyApplication.GetStringPref(Constants.PREF_LAST_RESPONSE_TIMESTAMP, "", getContext())));

        return rootView;
    }

    /**
     * Writes the timestamp, then a positive errorType selects the error panel and any other value,
     * zero or negative, selects the result panel. Visibility is switched before the texts are
     * filled.
     */
    public void setRequestResult(APIResponse response){
        if(txtResponseTimestamp!=null)
            txtResponseTimestamp.setText(response.responseTimestamp);

        if (response.errorType > 0) {
            setRequestState(Constants.STATE_RESULT_ERROR);
            processRequestError(response);
        } else {
            setRequestState(Constants.STATE_RESULT_NOERROR);
            processRequestResult(response);
        }
    }

    /**
     * The response code is shown in decimal, e.g. -1 becomes "-1". An errorType that matches no
     * case leaves txtErrorType with whatever text it had before.
     */
    private void processRequestError(APIResponse response){
        if(txtResponseCode!=null)
            txtResponseCode.setText(Integer.toString(response.responseCode));

        if(txtErrorType!=null) {
            switch (response.errorType) {
                case APIResponse.ERRORTYPE_CLIENT:
                    txtErrorType.setText("Client");
                    break;
                case APIResponse.ERRORTYPE_SERVER:
                    txtErrorType.setText("Server");
                    break;
                case APIResponse.ERRORTYPE_API:
                    txtErrorType.setText("Dwarfpool API");
                    break;
                case APIResponse.ERRORTYPE_EXCEPTION:
                    txtErrorType.setText("Network (check internet connection)");
                    break;
            }
        }

        if(error_description!=null)
            error_description.setText(response.responseText);
    }

    /**
     * A new CoinState is built on each call to get unit suffixes: hashrates get compute appended
     * and amounts get abbrievation, e.g. a wallet_balance of "0.25" shows as "0.25 " followed by
     * the abbreviation. Dates pass through convertTimeFromGMT, while payout_daily and
     * payout_request are shown as they arrive.
     */
    private void processRequestResult(APIResponse response){
        CoinState state = new CoinState(getContext(), false);

        if(total_hashrate!=null)
            total_hashrate.setText(response.total_hashrate + " " + state.compute);

        if(total_hashrate_calculated!=null)
            total_hashrate_calculated.setText(response.total_hashrate_calculated + " " + state.compute);

        if(wallet_balance!=null)
            wallet_balance.setText(response.wallet_balance + " " + state.abbrievation);

        if(transferring_to_balance!=null)
            transferring_to_balance.setText(response.transferring_to_balance + " " + state.abbrievation);

        if(earning_24_hours!=null)
            earning_24_hours.setText(response.earning_24_hours + " " + state.abbrievation);

        if(immature_earning!=null)
            immature_earning.setText(response.immature_earning + " " + state.abbrievation);

        if(last_share_date!=null)
            last_share_date.setText(MyApplication.convertTimeFromGMT(response.last_share_date));

        if(autopayout_from!=null)
            autopayout_from.setText(response.autopayout_from + " " + state.abbrievation);

        if(payout_daily!=null)
            payout_daily.setText(response.payout_daily);

        if(payout_request!=null)
            payout_request.setText(response.payout_request);

        if(last_payment_date!=null)
            last_payment_date.setText(MyApplication.convertTimeFromGMT(response.last_payment_date));

        // Without the worker container the figures above stay filled; only the worker list is
        // skipped.
        if(layoutWorkers == null) return;

        // Clearing first makes each result replace the list instead of appending to rows from an
        // earlier call; an empty workers list leaves the container empty.
        layoutWorkers.removeAllViews();

        for(APIWorker worker: response.workers){
            // Inflated with no parent, so the row root's layout_ attributes are not applied and
            // addView gives it default LinearLayout parameters; getActivity is dereferenced, so
            // the fragment must be attached.
            View v = getActivity().getLayoutInflater().inflate(R.layout.layout_worker, null);
            if(v != null) {
                TextView txtWorker = v.findViewById(R.id.worker);
                if(txtWorker!=null) txtWorker.setText(worker.worker);

                TextView txtAlive = v.findViewById(R.id.alive);
                if(txtAlive!=null) txtAlive.setText(worker.alive);

                TextView txtHashrate = v.findViewById(R.id.hashrate);
                if(txtHashrate!=null) txtHashrate.setText(worker.hashrate + " " + state.compute);

                TextView txtHashrateCalculated = v.findViewById(R.id.hashrate_calculated);
                if(txtHashrateCalculated!=null) txtHashrateCalculated.setText(worker.hashrate_calculated + " " + state.compute);

                TextView txtBelowThreshold = v.findViewById(R.id.hashrate_below_threshold);
                if(txtBelowThreshold!=null) txtBelowThreshold.setText(worker.hashrate_below_threshold);

                TextView txtLastSubmit = v.findViewById(R.id.last_submit);
                if(txtLastSubmit!=null) txtLastSubmit.setText(MyApplication.convertTimeFromGMT(worker.last_submit));

                TextView txtSinceSubmit = v.findViewById(R.id.second_since_submit);
                // Seconds since the worker's last submit, e.g. 42 is shown as "42 sec".
                if(txtSinceSubmit!=null) txtSinceSubmit.setText(worker.second_since_submit + " sec");

            }

            layoutWorkers.addView(v);
        }
    }

    /**
     * Switches to the spinner, then refreshes the header. refresh builds CoinState with false,
     * otherwise true. These views are looked up through the activity's view tree, not the fragment
     * root.
     */
    public void setStateRequesting(boolean refresh){
        // The spinner comes first so both panels are hidden while the header is being changed.
        setRequestState(Constants.STATE_REQUESTING);

        CoinState cs_work = null;
        if(refresh)
            cs_work = new CoinState(getContext(), false);
        else
            cs_work = new CoinState(getContext(), true);

        ImageView imgIcon = getActivity().findViewById(R.id.imgIconOther);
        if(imgIcon != null)
            imgIcon.setImageResource(cs_work.iconID);

        TextView txtCoin = getActivity().findViewById(R.id.txtCoinOther);
        if(txtCoin != null)
            txtCoin.setText(cs_work.getCoinDescriptor());

        TextView txtAddress = getActivity().findViewById(R.id.txtHeaderAddress);
        if(txtAddress != null)
            txtAddress.setText(cs_work.wallet);

        // Clearing the timestamp keeps the time of the previous result from showing during the new
        // request; setRequestResult writes the next one.
        TextView txtTimestamp = getActivity().findViewById(R.id.txtResponseTimestamp);
        if(txtTimestamp != null)
            txtTimestamp.setText("");
    }

    // 1 = requesting, 2 = success, 3 = error
    public void setRequestState(int state){
        // Before onCreateView these fields are null, so an early call is ignored instead of
        // throwing. A state that matches no case leaves all four views as they were.
        if(pbSpinner==null || btnRefresh==null || layoutError==null || layoutResponse==null) return;

        switch(state)
        {
            // Only the spinner is visible; the refresh button and both panels are hidden while a
            // request runs.
            case Constants.STATE_REQUESTING:
                pbSpinner.setVisibility(View.VISIBLE);
                btnRefresh.setVisibility(View.GONE);
                layoutError.setVisibility(View.GONE);
                layoutResponse.setVisibility(View.GONE);
                break;

            // The two result states differ only in which panel is visible; both hide the spinner
            // and bring the refresh button back.
            case Constants.STATE_RESULT_NOERROR:
                pbSpinner.setVisibility(View.GONE);
                btnRefresh.setVisibility(View.VISIBLE);
                layoutError.setVisibility(View.GONE);
                layoutResponse.setVisibility(View.VISIBLE);
                break;

            case Constants.STATE_RESULT_ERROR:
                pbSpinner.setVisibility(View.GONE);
                btnRefresh.setVisibility(View.VISIBLE);
                layoutError.setVisibility(View.VISIBLE);
                layoutResponse.setVisibility(View.GONE);
                break;
        }
    }
}
