package com.altador;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.altador.offerwall.OfferWallFragment;
import com.altador.offerwall.OfferWallItem;
import com.altador.wallet.WalletFragment;
import com.altador.week_offer.NewTaskFragment;
import com.altador.week_offer.NewTaskItem;

import java.util.concurrent.Callable;

import backend.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Runs the app as its host would, against the stub backend started in this process. */
public class Harness {

    /** The stub backend, with the app's server address setting pointed at it. */
    public static StubServer server() {
        StubServer server = StubServer.get();
        System.setProperty("altador.server", server.baseUrl());
        return server;
    }

    /** Idles the main looper until the condition holds, for at most fifteen seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /**
     * Runs the steps while the stub backend holds its replies back, then lets them go and idles the
     * main looper for two seconds, long enough for them to arrive.
     */
    public static void holdReplies(Runnable steps) throws Exception {
        synchronized (server()) {
            steps.run();
        }
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The live network threads of all the Volley request queues made so far. */
    public static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    /**
     * Grants Init's four permissions, gives the device an id, starts Init and follows it to
     * SplashScreen, which it returns once that has answered (gone on or shown a dialog of its own,
     * not one an earlier screen left up).
     */
    public static SplashScreen launch(String deviceId) throws Exception {
        server();
        // As in a new process, the screens' cached replies start empty.
        WalletFragment.responseString = "";
        NewTaskFragment.newTaskItem = new NewTaskItem();
        OfferWallFragment.offerWallItem = new OfferWallItem();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_SMS);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
        final Init init = Robolectric.buildActivity(Init.class).setup().get();
        waitFor(init::isFinishing);
        final Dialog before = ShadowDialog.getLatestDialog();
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, next(init)).setup().get();
        waitFor(() -> splash.isFinishing() || ShadowDialog.getLatestDialog() != before);
        return splash;
    }

    /** Launches the app on this device and opens the MainActivity that SplashScreen started. */
    public static MainActivity start(String deviceId) throws Exception {
        SplashScreen splash = launch(deviceId);
        return Robolectric.buildActivity(MainActivity.class, next(splash)).setup().get();
    }

    /** The next activity the given one started, as an intent (fails when there is none). */
    public static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started by " + activity);
        }
        return intent;
    }

    /** The message of the latest dialog shown with Utils.showDialog, or null when none is shown. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(R.id.txtMessage);
        return message == null ? null : message.getText().toString();
    }

    /** The text of a view of the activity. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
