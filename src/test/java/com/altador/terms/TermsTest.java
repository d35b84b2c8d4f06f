/*
 * Drives the drawer's Terms and Privacy rows, checks that each loads its page URL and title,
 * checks that back returns to the wallet, and checks that the test server returns the seeded HTML
 * for each page URL. loaded clicks a row, waits for the container to hold the expected fragment
 * type, and reads the WebView's last loaded URL from its shadow. back dispatches a down and up
 * back key pair and waits for WalletFragment. fetch reads each page over HTTP so the body can be
 * compared with the server's seed.
 */
package com.altador.terms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.altador.Harness;
import com.altador.MainActivity;
import com.altador.R;
import com.altador.Utils;
import com.altador.wallet.WalletFragment;

import backend.State;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TermsTest {

    /** Opens the drawer row and returns the URL its WebView loaded. */
    private static String loaded(MainActivity main, int row, Class<?> type) throws Exception {
        main.findViewById(row).performClick();
        // Polls until the container holds the requested fragment type, because the click need not
        // swap the fragment at once; the lookup and cast on the next lines rely on this wait.
        Harness.waitFor(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container_body)));
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        // The WebView shadow only records the URL handed to it, so nothing is downloaded here; the
        // server side is checked separately through fetch.
        return shadowOf((WebView) f.getView().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** Presses the back key through the activity and waits for the wallet it must bring back. */
    private static void back(MainActivity main) throws Exception {
        // A back press is sent as both ACTION_DOWN and ACTION_UP, so a handler that reacts to
        // either phase sees it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Harness.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof WalletFragment);
        // Back must restore the toolbar title as well as the fragment.
        assertEquals("Wallet", Harness.text(main, R.id.txtTitle));
    }

    /**
     * Asserts status 200 and an HTML content type before reading, then copies the body in
     * 4096-byte chunks until read stops returning bytes, and decodes the result as UTF-8.
     */
    private static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getContentType().startsWith("text/html"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void termsAndPrivacyLoadThePagesInitialNamedBackReturnsToTheWalletAndTheServerServesThem() throws Exception {
        MainActivity main = Harness.start("860000000001004");
        String pages = Harness.server().baseUrl() + "pages/";
        // All three page constants must be the test server's base URL plus pages/, so the app
        // under test points at this server.
        assertEquals(pages + "terms.html", Utils.API_TERMS);
        assertEquals(pages + "privacy.html", Utils.API_PRIVACY);
        assertEquals(pages + "help.html", Utils.API_HELP);

        assertEquals(Utils.API_TERMS, loaded(main, R.id.layoutTerms, TermsFragment.class));
        assertEquals("Terms", Harness.text(main, R.id.txtTitle));
        back(main);
        assertEquals(Utils.API_PRIVACY, loaded(main, R.id.layoutPrivacy, PrivacyFragment.class));
        assertEquals("Privacy Policy", Harness.text(main, R.id.txtTitle));
        back(main);

        // The seeded pages object maps each file name to its HTML, and each fetched body must
        // equal that text exactly.
        JsonObject seed = Harness.server().state.pages;
        assertEquals(State.str(seed, "terms.html"), fetch(Utils.API_TERMS));
        assertEquals(State.str(seed, "privacy.html"), fetch(Utils.API_PRIVACY));
        assertEquals(State.str(seed, "help.html"), fetch(Utils.API_HELP));
    }
}
