package com.telbevio;

import android.app.Activity;
import android.content.Intent;

import com.telbevio.sdk.TelbeVio;
import com.telbevio.sdk.activity.SingleOfferActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.jalrorel.game.AppRunner;

/**
 * The example (README): what a game does with the rewards SDK, against the local server stand-in:
 * initialize, open the home screen, then the offers list and one offer. Each screen's texts are
 * printed as it shows them.
 */
@RunWith(AppRunner.class)
public class Example {

    private static void print(Activity screen) {
        // The condition is never met, so this waits the full 1500 ms and lets the screen's
        // requests answer before its texts are read.
        SdkHost.await(() -> false, 1500);
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String text : SdkHost.texts(screen.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
    }

    @Test
    public void run() throws Exception {
        SdkHost host = SdkHost.create();
        try {
            System.out.println("SDK ready: " + host.initialize());
            TelbeVio.displaySdkHomeScreen(host.game);
            Activity home = host.next(host.game);
            print(home);
            host.game.startActivity(new Intent(host.game, TelbeVio.getEntryActivityClass()));
            print(host.next(host.game));
            Intent offer = new Intent().putExtra("OFFER_ID", 101);
            print(host.open(SingleOfferActivity.class, offer));
        } finally {
            host.stop();
        }
    }
}
