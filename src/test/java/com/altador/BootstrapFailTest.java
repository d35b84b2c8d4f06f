/*
 * Runs under Robolectric: with min_version_code set to "2" in the stub server's settings,
 * launching still reaches the splash screen, Init.API_PATH stays null, and the dialog shows
 * Utils.exceptionErrorMessage.
 */
package com.altador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootstrapFailTest {

    @Test
    public void failedBootstrapStillReachesTheSplashWhichShowsTheServerError() throws Exception {
        Harness.server().state.settings.addProperty("min_version_code", "2");
        Harness.launch("350000000000201");
        assertNull(Init.API_PATH);
        assertEquals(Utils.exceptionErrorMessage, Harness.dialogMessage());
    }
}
