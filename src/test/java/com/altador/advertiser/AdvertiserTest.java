/*
 * Opens the Advertiser screen from the drawer of a started app and checks that its picture loads
 * from the stub's files path. It also checks that tapping the picture opens the advertiser link,
 * and that the stub counts the tap while the app reports the new count in a dialog.
 */
package com.altador.advertiser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.altador.Harness;
import com.altador.MainActivity;
import com.altador.R;
import com.altador.Utils;

import backend.State;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertiserTest {

    @Test
    public void showsTheAdvertisersImageAndATapOpensItsLinkAndIsCounted() throws Exception {
        MainActivity main = Harness.start("860000000001004");
        // Start-up may have started activities of its own; draining them all means Harness.next
        // below returns the link that the image tap started.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops whatever start-up started
        }
        State state = Harness.server().state;
        // Utils.AdsPath is the stub's base URL, then files/, then the ad_photo setting, so the
        // picture checked below is fetched from the stub.
        assertEquals(Harness.server().baseUrl() + "files/" + State.str(state.settings, "ad_photo"), Utils.AdsPath);

        main.findViewById(R.id.layoutAdvertise).performClick();
        Harness.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof AdvertiserFragment);
        assertEquals("Advertiser", Harness.text(main, R.id.txtTitle));
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        ImageView image = f.getView().findViewById(R.id.imageViewAdvertiser);
        // The server draws its pictures 96 px square; the placeholder and error icons are 48 px.
        // Picasso delivers its result after a delay on its own looper, so the clock moves on too.
        Harness.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Drawable d = image.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 96;
        });

        image.performClick();
        Intent link = Harness.next(main);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(State.str(state.settings, "ad_link"), link.getDataString());
        Harness.waitFor(() -> Harness.dialogMessage() != null);
        // One tap gives a count of 1, and the dialog message quotes that same count.
        assertEquals(1, state.user("1004").ad_taps);
        assertEquals("Thank you for visiting our advertiser. Your visits so far: 1.", Harness.dialogMessage());
    }
}
