/*
 * Runs the main input screen. It shows the selected coin's icon and descriptor and that coin's
 * last wallet and email, and sends each button press to ValidateInputs with an action code.
 * ValidateInputs rejects an empty trimmed wallet and re-reads the selected coin ID from prefs. It
 * then sends a request or opens it in the browser (CreateRequest), inserts a Saved row, or hands a
 * widget setup to ActivityMain. Every method except SetupControls finds views through the
 * activity, so they need the fragment's view attached.
 */
package com.l.dan.dpmonitor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class FragmentMain extends Fragment {
    private static final String ARG_SECTION_NUMBER = "0";

    /**
     * The section number is stored only in the fragment's argument Bundle, so it survives
     * re-creation.
     */
    public static FragmentMain newInstance(int sectionNumber) {
        FragmentMain fragment = new FragmentMain();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        SetupControls(rootView);
        return rootView;
    }

    /**
     * Searches rootView rather than the activity because the inflated view is not attached yet.
     * The null checks let a layout leave out any button or field.
     */
    private void SetupControls(View rootView) {
        ImageButton b = rootView.findViewById(R.id.btnRequest);
        if (b != null) {
            b.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ValidateInputs(Constants.ACTION_REQUEST);
                }
            });
        }
        b = rootView.findViewById(R.id.btnSave);
        if (b != null) {
            b.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ValidateInputs(Constants.ACTION_SAVE);
                }
            });
        }
        b = rootView.findViewById(R.id.btnWidget);
        if (b != null) {
            b.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ValidateInputs(Constants.ACTION_WIDGET);
                }
            });
        }
        b = rootView.findViewById(R.id.btnOpenInNew);
        if (b != null) {
            b.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ValidateInputs(Constants.ACTION_OPEN);
                }
            });
        }

        // Built with selectedCoin true, so the fields show the selected coin with that coin's
        // last-used wallet and email.
        CoinState coinState = new CoinState(getContext(), true);

        ImageView iv = rootView.findViewById(R.id.imgMainIcon);
        if (iv != null) {
            iv.setImageResource(coinState.iconID);
        }
        EditText et = rootView.findViewById(R.id.txtCoin);
        if (et != null) {
            et.setText(coinState.getCoinDescriptor());
        }
        et = rootView.findViewById(R.id.txtWallet);
        if (et != null) {
            et.setText(coinState.wallet);
        }
        et = rootView.findViewById(R.id.txtEmail);
        if (et != null) {
            et.setText(coinState.email);
        }
    }

    /**
     * Re-reads the selected-coin pref and refreshes the same four views as SetupControls; it must
     * be called after the new coin ID has been saved with saveCoinID(..., true).
     */
    public void NewCoinSelected() {
        CoinState coinState = new CoinState(getContext(), true);

        ImageView iv = getActivity().findViewById(R.id.imgMainIcon);
        if (iv != null) {
            iv.setImageResource(coinState.iconID);
        }
        EditText et = getActivity().findViewById(R.id.txtCoin);
        if (et != null) {
            et.setText(coinState.getCoinDescriptor());
        }
        et = getActivity().findViewById(R.id.txtWallet);
        if (et != null) {
            et.setText(coinState.wallet);
        }
        et = getActivity().findViewById(R.id.txtEmail);
        if (et != null) {
            et.setText(coinState.email);
        }
    }

    private void ValidateInputs(int action) {
        EditText etWallet = getActivity().findViewById(R.id.txtWallet);
        EditText etEmail = getActivity().findViewById(R.id.txtEmail);
        // If either field is missing, nothing happens and no message is shown.
        if (etWallet == null || etEmail == null) return;

        boolean isValid = true;
        String walletInput = etWallet.getText().toString().trim();
        String emailInput = etEmail.getText().toString().trim();
        // Only the wallet is required, and input is trimmed first, so "   " counts as empty; an
        // empty email passes.
        if (walletInput.equals("")) {
            isValid = false;
            Toast.makeText(getContext(), "Wallet address cannot be empty", Toast.LENGTH_SHORT).show();
        }
        if (isValid) {
            // The coin comes from the selected-coin pref rather than the text field.
            int coinID = CoinState.getLastCoinID(getContext(), true);
            switch (action) {
                case Constants.ACTION_REQUEST:
                    // Only a normal request stores the wallet and email as that coin's last-used
                    // values; open, save and widget leave the prefs unchanged.
                    CoinState.saveCoinWalletAndEmail(coinID, walletInput, emailInput, getContext());
                    CreateRequest(coinID, walletInput, emailInput, false);
                    break;
                case Constants.ACTION_OPEN:
                    CreateRequest(coinID, walletInput, emailInput, true);
                    break;
                case Constants.ACTION_SAVE:
                    SaveConfiguration(coinID, walletInput, emailInput);
                    break;
                case Constants.ACTION_WIDGET:
                    AssignWidget(coinID, walletInput, emailInput);
                    break;
            }
        }
    }

    /**
     * The label is read untrimmed and may be empty. If the cast to ActivityMain or its
     * AssignWidget throws, the error is only logged.
     */
    private void AssignWidget(int coinID, String walletInput, String emailInput) {
        EditText et = getActivity().findViewById(R.id.txtLabel);
        if (et == null) return;
        String labelInput = et.getText().toString();

        try {
            ActivityMain activity = (ActivityMain) getActivity();
            activity.AssignWidget(labelInput, coinID, walletInput, emailInput);
        } catch (Exception ex) {
            Log.d("FragmentMain", "Error calling AssignWidget: " + ex.toString());
        }
    }

    private void SaveConfiguration(int coinID, String walletInput, String emailInput) {
        EditText et = getActivity().findViewById(R.id.txtLabel);
        if (et == null) return;
        String labelInput = et.getText().toString();

        // If the database cannot be opened, nothing is saved and no message appears.
        if (DBCommands.isDatabaseValid(getContext())) {
            DBCommands.insertIntoSaved(coinID, labelInput, walletInput, emailInput);
            Toast.makeText(getContext(), labelInput + " " + getString(R.string.saved_to_favourites), Toast.LENGTH_SHORT).show();
        }
    }

    private void CreateRequest(int coinID, String walletInput, String emailInput, boolean openInBrowser) {
        // Records the requested coin before branching, so both the browser and in-app paths update
        // it.
        CoinState.saveCoinID(coinID, getContext(), false);

        APIRequest request = new APIRequest();
        request.setCoinID(coinID);
        request.setWallet(walletInput);
        request.setEmail(emailInput);
        if (openInBrowser) {
            // The browser path never calls ActivityMain; it only opens the URL built by
            // APIRequest.
            MyApplication.OpenWebPage(request.getOpenInNewURL(), getContext());
        } else {
            try {
                ActivityMain activity = (ActivityMain) getActivity();
                activity.CreateRequest(request, false);
            } catch (Exception ex) {
                Log.d("FragmentMain", "Error calling CreateRequest: " + ex.toString());
            }
        }
    }

    /**
     * Returns the raw text, untrimmed, or "" when the wallet view is not found.
     */
    public String GetCurrentWalletInput() {
        TextView tv = getActivity().findViewById(R.id.txtWallet);
        if (tv == null) return "";
        return tv.getText().toString();
    }

    /**
     * Does nothing if the wallet view is not found.
     */
    public void SetWalletInput(String walletInput) {
        TextView tv = getActivity().findViewById(R.id.txtWallet);
        if (tv == null) return;
        tv.setText(walletInput);
    }

    public String GetCurrentEmailInput() {
        TextView tv = getActivity().findViewById(R.id.txtEmail);
        if (tv == null) return "";
        return tv.getText().toString();
    }

    public void SetEmailInput(String emailInput) {
        TextView tv = getActivity().findViewById(R.id.txtEmail);
        if (tv == null) return;
        tv.setText(emailInput);
    }
}
