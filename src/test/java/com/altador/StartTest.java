/*
 * Drives the app from Init through SplashScreen to MainActivity against the stub backend and
 * checks what each step leaves behind: the user the server registered for a device id, the wallet
 * figures on screen, Init's permission handling, the block dialog, and wallet refreshes. Each test
 * launches through Harness, which clears the screens' cached replies on each launch, and reads or
 * changes the stub's State directly to set up or verify a case.
 */
package com.altador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;

import backend.State;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The wallet fills txtMyPoints only once its reply is in, so this polls until the text is
     * non-empty before reading it; reading sooner would return an empty string.
     */
    private static String myPoints(MainActivity main) throws Exception {
        Harness.waitFor(() -> !Harness.text(main, R.id.txtMyPoints).isEmpty());
        return Harness.text(main, R.id.txtMyPoints);
    }

    @Test
    public void newDeviceRegistersAndOpensTheWallet() throws Exception {
        MainActivity main = Harness.start("350000000000101");
        // Utils.userId is what the app kept from registration, and looking it up in the stub
        // proves the server stored the device id the app was launched with.
        State.User user = Harness.server().state.user(Utils.userId);
        assertEquals("350000000000101", user.imei_no);
        assertEquals("1", Utils.version_code);
        assertEquals("Wallet", Harness.text(main, R.id.txtTitle));
        assertEquals("0", myPoints(main));
        assertEquals("0", Harness.text(main, R.id.txtTotalPoints));
        assertEquals("0", Harness.text(main, R.id.txtTotalUser));
        assertEquals(State.str(Harness.server().state.settings, "notification"), Harness.text(main, R.id.txtMainMessage));
    }

    @Test
    public void sameDeviceComesBackAsTheSameUserWithItsPoints() throws Exception {
        Harness.start("350000000000102");
        String userId = Utils.userId;
        // Changing points on the server between the two launches shows that the second launch
        // reads back the same user rather than registering a new one at zero.
        Harness.server().state.user(userId).points = 35;
        MainActivity main = Harness.start("350000000000102");
        assertEquals(userId, Utils.userId);
        assertEquals("35", myPoints(main));
        assertEquals("35", Harness.text(main, R.id.txtTotalUser));
    }

    @Test
    public void initWaitsForItsPermissionsAndSendsNeverAskAgainToTheSettings() throws Exception {
        Harness.server();
        Init init = Robolectric.buildActivity(Init.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(init).getLastRequestedPermission();
        // Init asks for all four permissions in one request, and the code and names of that
        // request are replayed below as the user's answer.
        assertEquals(4, request.requestedPermissions.length);
        shadowOf(init).getNextStartedActivity();   // the system's permission request
        int[] denied = new int[4];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // With a rationale allowed for every permission, the denial is an ordinary refusal, so
        // Init must neither finish nor start anything.
        for (String permission : request.requestedPermissions) {
            shadowOf(init.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        init.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        // The pause and idle let any delayed work Init posted after the denial run before the
        // checks that nothing happened.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(init.isFinishing());
        assertNull(shadowOf(init).getNextStartedActivity());

        // Withdrawing the rationale for just the fourth permission turns the same denial into a
        // never-ask-again case, and Init answers by opening this app's details page in the system
        // settings.
        shadowOf(init.getPackageManager()).setShouldShowRequestPermissionRationale(request.requestedPermissions[3], false);
        init.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        Intent settings = shadowOf(init).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.altador", settings.getDataString());
    }

    @Test
    public void blockedUserSeesTheReasonAndNoWallet() throws Exception {
        SplashScreen splash = Harness.launch("860000000001002");
        // User 1002 in the stub is blocked: SplashScreen shows the block reason in a dialog and
        // starts no further screen.
        assertEquals(Harness.server().state.user("1002").block_reason, Harness.dialogMessage());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void walletRefreshFollowsTheServer() throws Exception {
        MainActivity main = Harness.start("860000000001004");
        assertEquals("120", myPoints(main));
        State.User user = Harness.server().state.user("1004");
        // The thread count is taken after start-up, so the final check sees only what the two
        // refreshes add.
        long threads = Harness.volleyThreads();

        user.points = 150;
        main.findViewById(R.id.btnRefresh).performClick();
        Harness.waitFor(() -> Harness.text(main, R.id.txtMyPoints).equals("150"));

        user.points = 175;
        // The swipe listener sits in a private field, so the test calls it directly in place of a
        // pull gesture.
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        Harness.waitFor(() -> Harness.text(main, R.id.txtMyPoints).equals("175"));
        assertTrue(Harness.text(main, R.id.txtTotalUser).startsWith("175"));
        // Both refreshes ran on the request threads already there
        assertEquals(threads, Harness.volleyThreads());
    }

    @Test
    public void walletReplyComingAfterTheScreenIsGoneIsDropped() throws Exception {
        // The activity is built here rather than through Harness.start so the test keeps the
        // controller it needs to destroy the screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                Harness.next(Harness.launch("860000000001004"))).setup();
        MainActivity main = controller.get();
        assertEquals("120", myPoints(main));
        // While the stub holds its replies back, the refresh goes out and the screen is destroyed;
        // the reply then reaches a destroyed screen, and the test passes as long as handling it
        // throws nothing.
        Harness.holdReplies(() -> {
            main.findViewById(R.id.btnRefresh).performClick();
            controller.pause().stop().destroy();
        });
        assertTrue(main.isDestroyed());
    }
}
