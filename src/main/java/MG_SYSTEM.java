/*
 * Keeps static references to the main view, activity and context for other classes, such as the
 * context used by the sound code. openURL logs the link, then starts a new thread that asks the
 * activity to view it, discarding any exception. sendSMS only logs its arguments.
 */
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MG_SYSTEM {

    public static MG_ABSTRACT_VIEW mainView;
    public static Activity mainActivity;
    public static Context context;

    public static void openURL(String URL)
    {
        MG_LOG.Print("openURL: " + URL);
        final String url = URL;
        Thread th = new Thread()
        {
            public void run()
            {
                try {
                    Uri uri = Uri.parse(url);
                    mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                catch (Exception e)
                {

                }
            }
        };

        th.start();

    }

    public static void sendSMS(String KEY, String Phone)
    {
        MG_LOG.Print("sendSMS: " + KEY + ", " + Phone);
    }


}
