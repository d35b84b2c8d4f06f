package com.altador.terms;

import com.altador.Utils;

/**
 * The "Privacy Policy" section: the page Utils.API_PRIVACY, shown as TermsFragment shows its own.
 */
public class PrivacyFragment extends TermsFragment {

    @Override
    protected String pageUrl() {
        return Utils.API_PRIVACY;
    }
}
