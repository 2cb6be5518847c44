/*
 * Lists the saved wallets in a one-column grid and lets the user reopen or delete one. Entries
 * come from DBCommands when the database is valid; otherwise the list is empty. An empty list
 * shows the placeholder layout instead of setting an adapter. Tapping an entry stores its coin,
 * wallet and e-mail through CoinState and returns RESULT_OK. Deleting removes the row from the
 * database and from the adapter's list, then redraws.
 */
package com.l.dan.dpmonitor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ActivityFavourites extends AppCompatActivity {

    private GridView gridViewFavourites;
    private GridItemFavouritesAdapter gridItemFavouritesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_favourites);

        gridViewFavourites = findViewById(R.id.gridViewFavourites);

        SetupFavouritesGridView();

    }

    private void SetupFavouritesGridView() {
        int numCol = 1;
        gridViewFavourites.setNumColumns(numCol);
        PopulateFavouritesGridView();
    }

    private void PopulateFavouritesGridView() {
        ArrayList<CoinState> gridfavourites;
        // An invalid database is treated as having no favourites, so the screen still opens and
        // shows the placeholder.
        if (DBCommands.isDatabaseValid(getApplicationContext())) {
            gridfavourites = DBCommands.getSaved(getApplicationContext());
        } else {
            gridfavourites = new ArrayList<CoinState>();
        }
        if (gridfavourites.size() > 0) {
            gridItemFavouritesAdapter = new GridItemFavouritesAdapter(gridfavourites);
            gridViewFavourites.setAdapter(gridItemFavouritesAdapter);
        } else {
            checkIfNothing(0); // nothing there
        }
    }

    /**
     * Only reveals the placeholder when size is zero; any other size leaves the layout as it is.
     */
    public void checkIfNothing (int size) {
        if (size == 0) {
            LinearLayout layoutNothing = findViewById(R.id.layoutNothing);
            if (layoutNothing != null) {
                layoutNothing.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns to the caller with RESULT_OK and an empty Intent; the chosen values travel through
     * CoinState, not the Intent.
     */
    private void endActivityWithSuccess() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Binds the CoinState list to grid rows. It holds the same list object the activity loaded, so
     * removals here change what getCount reports.
     */
    private class GridItemFavouritesAdapter extends BaseAdapter {

        private ArrayList<CoinState> gridItemFavourites = new ArrayList<CoinState>();
        private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public GridItemFavouritesAdapter(ArrayList<CoinState> gridItemFavourites) {
            this.gridItemFavourites = gridItemFavourites;
        }

        @Override
        public int getCount() {
            return gridItemFavourites.size();
        }

        @Override
        public Object getItem(int position) {
            return gridItemFavourites.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the database row ID, the same value passed to deleteSaved.
            return gridItemFavourites.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int index = position;
            final CoinState currentFavourite = gridItemFavourites.get(index);
            // A recycled row is reused as is. Both listeners and all shown values are set again on
            // each call, so the row shows this position's item and not a previous one.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.gv_item_favourite, null);
            }
            RelativeLayout layoutFavourite = convertView.findViewById(R.id.layoutFavourite);
            if (layoutFavourite != null) {
                layoutFavourite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The coin ID is saved first, then the wallet and e-mail under that coin,
                        // before the screen finishes.
                        CoinState.saveCoinID(currentFavourite.coinID, getApplicationContext(), true);
                        CoinState.saveCoinWalletAndEmail(currentFavourite.coinID, currentFavourite.wallet, currentFavourite.email, getApplicationContext());
                        endActivityWithSuccess();
                    }
                });
            }
            ImageButton btnDelete = convertView.findViewById(R.id.btnDelete);
            if (btnDelete != null) {
                btnDelete.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent)); // icon colour
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With an invalid database nothing is deleted and the row stays. remove
                        // drops the first list element equal to this CoinState.
                        if (DBCommands.isDatabaseValid(getApplicationContext())) {
                            DBCommands.deleteSaved(currentFavourite.id);
                            gridItemFavourites.remove(currentFavourite);
                            refreshFavourites();
                        }
                    }
                });
            }
            TextView txtLabel = convertView.findViewById(R.id.txtLabel);
            if (txtLabel != null) {
                txtLabel.setText(currentFavourite.label);
            }
            ImageView imgIcon = convertView.findViewById(R.id.imgIcon);
            if (imgIcon != null) {
                // iconID is used directly as a drawable resource ID.
                imgIcon.setImageResource(currentFavourite.iconID);
            }
            TextView txtCoin = convertView.findViewById(R.id.txtCoin);
            if (txtCoin != null) {
                txtCoin.setText(currentFavourite.getCoinDescriptor());
            }
            return convertView;
        }

        /**
         * When the last item goes, the placeholder appears. The grid is then redrawn from the
         * shortened list.
         */
        private void refreshFavourites() {
            checkIfNothing(gridItemFavourites.size());
            notifyDataSetChanged();
        }

    }

}
