/*
 * Shows one member's downline as a list, using a reply that the list adapter has already fetched.
 * The adapter creates this fragment and passes the parsed reply through setNetworkList before
 * committing the transaction. onCreateView then hands that reply to a NetworkListAdapter in its
 * advance mode. Tapping a row there can stack yet another fragment of this kind. The back key pops
 * one back-stack entry at a time, which shows the screen that was hidden beneath.
 */
package com.altador.network;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altador.MainActivity;
import com.altador.R;
import com.altador.Utils;

public class AdvanceNetworkFragment extends Fragment {
    /**
     * Set in onAttach by casting the host context, so the host must be a MainActivity.
     * onCreateView needs it for the layout manager, the adapter and the fragment manager.
     */
    private MainActivity mainActivity;
    /**
     * Supplied through setNetworkList. This class never fetches or changes it.
     */
    private NetworkItem networkList;

    // Sets up the banner advertisement
    private void initAds(View rootView) {
        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
        // INVISIBLE keeps the image's layout space while not drawing it, unlike the GONE used for
        // the button below.
        if (Utils.isAdsClickable) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        LinearLayout adView = (LinearLayout) rootView.findViewById(R.id.adView);
        Utils.ShowAds(adView, getActivity(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_network, container, false);

        //initialize banner ads
        initAds(rootView);
        RecyclerView networkListView = (RecyclerView) rootView.findViewById(R.id.networkListView);
        // use a linear layout manager
        networkListView.setHasFixedSize(true);
        LinearLayoutManager myLayoutManager = new LinearLayoutManager(mainActivity);
        networkListView.setLayoutManager(myLayoutManager);

        // Now how to define the adapter
        NetworkListAdapter adapter = new NetworkListAdapter(mainActivity, networkList, true, this);
        // The four-argument constructor sets the advance flag, so the rows hide the mobile number.
        // It also records this fragment as the one to hide when a row here is tapped.
        networkListView.setAdapter(adapter);

        // The root view must be focusable and hold focus, or the key listener below never receives
        // the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP means one press pops one entry, rather than acting once
                // for the down event and again for the up event.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    int backStackCount = mainActivity.getSupportFragmentManager().getBackStackEntryCount();
                    // The back key is consumed only when there is an entry to pop. With an empty
                    // stack, returning false leaves the key to the activity.
                    if (backStackCount > 0) {
                        mainActivity.getSupportFragmentManager().popBackStack();
                        return true;
                    }
                }
                return false;
            }
        });
        return rootView;
    }

    /**
     * Must be called before the view is created, because onCreateView reads the field once to
     * build the adapter.
     */
    public void setNetworkList(NetworkItem networkList) {
        this.networkList = networkList;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainActivity = (MainActivity) context;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
}
