/*
 * Lets the user pick one of five coins by tapping its row. Each row's listener passes a coin
 * constant to CoinSelected. CoinSelected stores the coin through CoinState, then closes the screen
 * with RESULT_OK and an empty Intent. Pressing back finishes without that result.
 */
package com.l.dan.dpmonitor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

public class ActivityCoinSelect extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // This must come before setContentView, since window features can only be requested before
        // content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_coin_select);

        // A row missing from the layout is skipped rather than failing; the five blocks differ
        // only in view ID and coin constant.
        RelativeLayout layoutETH = findViewById(R.id.layoutSelectETH);
        if (layoutETH != null) {
            layoutETH.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CoinSelected(Constants.COIN_ETH);
                }
            });
        }

        RelativeLayout layoutZEC = findViewById(R.id.layoutSelectZEC);
        if (layoutZEC != null) {
            layoutZEC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CoinSelected(Constants.COIN_ZEC);
                }
            });
        }

        RelativeLayout layoutXMR = findViewById(R.id.layoutSelectXMR);
        if (layoutXMR != null) {
            layoutXMR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CoinSelected(Constants.COIN_XMR);
                }
            });
        }

        RelativeLayout layoutEXP = findViewById(R.id.layoutSelectEXP);
        if (layoutEXP != null) {
            layoutEXP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CoinSelected(Constants.COIN_EXP);
                }
            });
        }

        RelativeLayout layoutGRS = findViewById(R.id.layoutSelectGRS);
        if (layoutGRS != null) {
            layoutGRS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CoinSelected(Constants.COIN_GRS);
                }
            });
        }

    }

    /**
     * The coin is saved before finishing, so it is already stored when the caller receives the
     * result.
     */
    private void CoinSelected(int id) {
        CoinState.saveCoinID(id, getApplicationContext(), true);
        endActivityWithSuccess();
    }

    private void endActivityWithSuccess() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

}
