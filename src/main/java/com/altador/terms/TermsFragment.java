/*
 * Shows a web page full-screen in the main activity's body and returns to the wallet when back is
 * released. onCreateView inflates the layout, loads whatever pageUrl returns into the WebView, and
 * gives the root view focus so its key listener receives the back key. Subclasses change the page
 * by overriding pageUrl alone. Going back replaces the body container with a new WalletFragment
 * and updates MainActivity's static title and selection.
 */
package com.altador.terms;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altador.MainActivity;
import com.altador.R;
import com.altador.Utils;
import com.altador.wallet.WalletFragment;

/**
 * The "Terms" section: the page Utils.API_TERMS in a WebView. Back returns to the wallet.
 */
public class TermsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web, container, false);

        WebView webView = (WebView) rootView.findViewById(R.id.webView);
        // Links open inside the view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(pageUrl());

        // The root view must be focusable and focused, or its key listener never receives the back
        // key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Both the down and the up event reach the listener, so acting on ACTION_UP alone
                // handles each press once.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                }
                // Returning false leaves the event unconsumed, so it continues on to any other
                // handler.
                return false;
            }
        });

        return rootView;
    }

    /**
     * The page this section shows.
     */
    protected String pageUrl() {
        return Utils.API_TERMS;
    }

    private void onBackPressed() {
        Fragment fragment = new WalletFragment();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes this fragment from container_body, so back does not return to this page.
        fragmentTransaction.replace(R.id.container_body, fragment);
        fragmentTransaction.commit();
        MainActivity.setActionbarTitle(getString(R.string.nav_item_wallet));
        // The title and MainActivity.selectedItem are static state shared with the activity, so
        // they are reset here to match the wallet now showing.
        MainActivity.selectedItem = -1;
    }
}
