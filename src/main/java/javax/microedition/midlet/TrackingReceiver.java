/*
 * Handles an install referrer broadcast by reporting an OPEN event over HTTP. The referrer extra
 * is read on the receiving thread, with marker strings substituted when it is null or reading
 * fails. A background thread then sends a GET carrying a timestamp, this receiver's package name
 * and the referrer, and it always finishes the pending broadcast result.
 */
package javax.microedition.midlet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class TrackingReceiver 
		extends BroadcastReceiver
{
@Override
public void onReceive	(Context context, Intent intent)
{
	Log.i("TR","onReceive");
	
	String refferer = "";
	
	try
	{
			refferer	= intent.getStringExtra("referrer");
		
		// A missing extra becomes a marker string, so the report always carries a referrer value.
		if(refferer == null)
			refferer	= "null_referrer_found";
	}
	catch(Exception e)
	{
		refferer		= "exception_found_in_reading_referrer";
	}
	
	// The report goes out on its own thread, as no network call may run on the main thread; the
	// pending result keeps the receiver alive until it is sent.
	final String referrer = refferer;
	final PendingResult pending = goAsync();
	new Thread(new Runnable()
	{
	public void run()
	{
	try
	{
		// Uses the package of the runtime class; when none is available, a marker name is sent
		// instead.
		final Package pkg = TrackingReceiver.this.getClass().getPackage();
		
		final String	strPackage	= pkg == null ? "null_package" : pkg.getName(); 
		
		// Both values are URL-encoded so characters such as '&' or '=' cannot break the query
		// string. The single-argument encode uses the platform default charset.
		final String url = String.format
		(
				"http://eventlogger.getjar.com/backchannel/event?eventType=OPEN&eventTimestamp=%1$d&package=%2$s&referrer=%3$s",
				System.currentTimeMillis(),
				URLEncoder.encode(strPackage),
				URLEncoder.encode(referrer)
		);
		
		final DefaultHttpClient	httpClient		= 
				new DefaultHttpClient	();
		final HttpGet			httpRequest		= 
				new HttpGet				(url);
		final HttpResponse		httpResponce	=
				httpClient.execute		(httpRequest);
		final StatusLine		status			= 
				httpResponce != null ?
				httpResponce.getStatusLine()	: null;
		
		if(status != null)
		{
			String.format	(
					"GET to \u2018%1$s\u2019 [%2$d - '%3$s']", 
					url, 
					status.getStatusCode(),
					status.getReasonPhrase());
		}
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
	finally
	{
		// Runs on success or failure, so the broadcast is always completed.
		pending.finish();
	}
	}
	}).start();
}
}
