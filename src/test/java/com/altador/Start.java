package com.altador;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (not part of the test run): in Robolectric, against the stub backend, it launches
 * Init on a device with an id, follows SplashScreen to MainActivity and prints the wallet screen.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        final MainActivity main = Harness.start(System.getProperty("device", "350000000000042"));
        Harness.waitFor(() -> !Harness.text(main, R.id.txtMyPoints).isEmpty());
        int[] ids = {R.id.txtMyPoints, R.id.txtRefPoints, R.id.txtTotalPoints, R.id.txtTotalAmount,
                R.id.txtRedeemPoints, R.id.txtRedeemAmount, R.id.txtPayablePoints, R.id.txtPayableAmount};
        int[] labels = {R.id.lblMyPoints, R.id.lblRefPoints, R.id.lblTotalPoints, R.id.lblTotalAmount,
                R.id.lblRedeemPoints, R.id.lblRedeemAmount, R.id.lblPayablePoints, R.id.lblPayableAmount};
        System.out.println("Title:   " + Harness.text(main, R.id.txtTitle));
        System.out.println("Balance: " + Harness.text(main, R.id.txtTotalUser));
        System.out.println("Message: " + Harness.text(main, R.id.txtMainMessage));
        for (int i = 0; i < ids.length; i++) {
            System.out.println(Harness.text(main, labels[i]) + ": " + Harness.text(main, ids[i]));
        }
    }
}
