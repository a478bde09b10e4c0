/*
 * Sells products by premium SMS. init reads numbered SMS parameter sets from properties, parses
 * each one against the current SMS center, and maps the comma-separated product list onto them, so
 * smsProducts[product] holds region, number, text prefix, price, update type and confirm flag.
 * start asks the user to confirm and then sends the message. It either records the purchase at
 * once or, when the confirm flag is "1", starts an ACTION_ONLINE_CONFIRM instance whose run polls
 * an HTTP endpoint and records success or failure. A lock on USER_ID_PARAM guards init, save and
 * load.
 */
package com.jalrorel.sdk;

import com.jalrorel.sdk.gui.WindowController;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

class SMSPurchaser extends MonetizationProvider.BasePurchaser implements Runnable {
	/**
	 * Serves as the lock object for init, save and load, and as the placeholder in the SMS prefix
	 * that start replaces with the account ID.
	 */
	private static final byte[] USER_ID_PARAM = { };
	
	/**
	 * Number of HTTP requests per round in onlineConfirm before the user is asked whether to try
	 * again.
	 */
	private static final int ONLINE_ATTEMPTS = 3;
	
	/**
	 * Column positions within each parameter row returned by Utils.parseSMSParams.
	 */
	private static final int IND_REGION = 0, IND_NUMBER = 1, IND_PREFIX = 2, IND_PRICE = 3, IND_ONLINE_UPDATE_TYPE = 4, IND_ONLINE_CONFIRM_FLAG = 5;
	
	private static final int ACTION_NONE = 0, ACTION_ONLINE_UPDATE = 1, ACTION_ONLINE_CONFIRM = 2;
	
	/**
	 * One row per product ID, or null when init found no usable product; a null row means that
	 * product cannot be bought by SMS.
	 */
	private String[][] smsProducts = null;
	private boolean bDownloading = false;

	/**
	 * Set only by the private constructor; selects what run does on the background thread, with
	 * action_data holding that action's arguments.
	 */
	private int action = ACTION_NONE;	
	private Object[] action_data = null;

	public SMSPurchaser() {
	}

	private SMSPurchaser( int action, Object[] action_data ) {
		this.action = action;
		this.action_data = action_data;
	}	

	public void init() {
		synchronized( USER_ID_PARAM ) {
			if ( !HCLib.isSMSEnabled() )
				return;

			try {
				String operator = Utils.getSMSC();
				String smsSuffix = Strings.getProperty( "suffix" );

				Vector<Object> vProductData = new Vector<Object>();
				int idx = 1;

				// Reads properties "1", "2", ... until the first missing one; a set that fails to
				// parse still takes its slot as the marker "NULL", so numbering stays aligned.
				for ( ; ; ) {
					String param = Strings.getProperty( ""+ (idx++) );

					if ( param == null )
						break;

					String[] smsParam = Utils.parseSMSParams( param, operator );

					if ( smsParam != null ) {
						if ( smsSuffix != null && smsParam[IND_PREFIX] != null ) {
							smsParam[IND_PREFIX] += smsSuffix;
						}
						vProductData.addElement( smsParam );
					} else {
						vProductData.addElement( "NULL" );
					}
				}

				if ( vProductData.size() <= 0 )
					return;

				String[][] allProductData = new String[ vProductData.size() ][];

				for ( idx = 0; idx < allProductData.length; idx++ ) {
					Object obj = vProductData.elementAt( idx );
					// Turns the markers back into null rows.
					allProductData[ idx ] = "NULL".equals(obj) ? null : (String[])obj;
				}

				synchronized( USER_ID_PARAM ) {
					String strProducts = Strings.getProperty( "" );

					if ( strProducts == null )
						return;

					String[] products = Utils.splitString( strProducts, ',' );

					smsProducts = new String[ products.length ][];

					boolean bSupported = false;

					for ( int i = 0; i < smsProducts.length; i++ ) {
						// Entries are 1-based references into allProductData; for example "3"
						// picks allProductData[2], while 0, unparsable or out-of-range values
						// leave that product row null.
						int num = Utils.str2int( products[i], 0 );

						if ( num > 0 && num <= allProductData.length ) {
							// Params in files starts from 1. Convert parameter to IDX
							num--;

							if ( allProductData[num] != null ) {
								smsProducts[i] = allProductData[num];
								bSupported = true;
							}
						}
					}

					// If no listed product resolved to a parameter set, isSupported reports SMS
					// billing as unavailable.
					if ( !bSupported )
						smsProducts = null;
				}
			} catch (Exception e) {
			}
		}
	}

	private final void downloadParams() {
		if ( bDownloading )
			return;

		bDownloading = true;

		Thread t = new Thread( this );
		t.start();

		Thread.yield();
	}

	public boolean isSupported() {
		return smsProducts != null;
	}

	public boolean isProductSupported( int product ) {
		boolean result = false;
		try {
			// Product 9999 is checked against demoProduct instead of the table; any other index
			// outside the table falls into the catch and yields false.
			if ( product == 9999 )
				return demoProduct != null;
			result = ( smsProducts != null && smsProducts[product] != null );
		} catch ( Exception e ) {
		}
		return result;
	}

	public boolean start( int product, YourCraftProfile userProfile, String dummyEmail ) {
		setMessage(null);
		
		if ( !isProductSupported( product  ) )
			return false;

		if ( userProfile == null )
			return false;

		int accountID = userProfile.getAccountID();

		// A negative account ID substitutes an empty string for the placeholder.
		final String uid = accountID >= 0 ? "" + accountID : "";

		// Replace UIDs place holder with the actual ID
		String smsText = Utils.stringReplace( smsProducts[product][IND_PREFIX], new String(USER_ID_PARAM), uid );

		// Append a confirmation ID to the msg text if the product needs online confirmation
		String smsUpdateID = null;
		
		if ( "1".equals( smsProducts[product][IND_ONLINE_CONFIRM_FLAG] ) ) {
			// The confirmation ID is the app ID followed by a random number from
			// Utils.getRandomInt(10001, 99999); it is appended to the SMS text and later put into
			// the confirmation URL.
			smsUpdateID = "" + HCLib.getAppID() + Utils.getRandomInt( 10001, 99999 );
			smsText = smsText + "" + smsUpdateID;
		}

		// When online confirmation is needed, the dialog text also tells the user that internet
		// access is required.
		String sPrice = ( smsUpdateID != null ? " " 
				+ Strings.getProperty( Strings.TXT_NEED_INET_TO_CONFIRM_PURCHASE ) : "" );
		String msg = Strings.getSplittedProperty( Strings.TXT_SMS_CONFIRMATION ) + sPrice;
		msg = Utils.stringReplace( msg, "", getPrice( product ) );

		// Show confirmation dialog
		if ( !Utils.getUserChoise( getName(), msg, Strings.getSplittedProperty( Strings.TXT_OK ), Strings.getSplittedProperty( Strings.TXT_CANCEL ) ) )
			return false;

		// A failed send leaves a message for getMessage and records nothing.
		if ( !Utils.sendSMS( smsProducts[product][IND_NUMBER], smsText ) ) {
			setMessage(Strings.getSplittedProperty( Strings.TXT_SMS_ERROR ));
			return false;
		}

		// Confirmation runs on its own thread, so start returns true at once and the purchase
		// outcome is recorded when onlineConfirm finishes.
		if ( smsUpdateID != null ) {
			(new Thread( new SMSPurchaser( ACTION_ONLINE_CONFIRM, new Object[] { smsUpdateID, new Integer( product ) } ) )).start();
		} else {
			// Set product as purchased
			MonetizationProfile.addPurchaseProduct( 0, product,
					-1, userProfile.getProfileRMSID(), 1, -1 );
		}
		return true;
	}

	public String getMessage() {
		return super.getMessage();
	}

	public void destroy() {
	}

	public String getName() {
		return Strings.getSplittedProperty( Strings.TXT_BILLING_TYPE_SMS );
	}

	public String getPrice(int product) {
		String result = null;
		try {
			// An out-of-range product or a missing table gives null through the catch.
			result = smsProducts[product][IND_PRICE];
		} catch (Exception e) {}
		return result;
	}

	/******************************************************************************
	* Functions to store SMS product properties in RMS
	******************************************************************************
	*/

	private final void save( String[] params, int param_cnt ) {
		synchronized( USER_ID_PARAM ) {
			if ( params != null && params.length !=0 )
				try {
					ByteArrayOutputStream		bOut = new ByteArrayOutputStream();
					DataOutputStreamEx	out = new DataOutputStreamEx( bOut );
					// Only the first five fields are written, so a shorter array hits the catch
					// and nothing is saved; each set is stored under getRSName() plus param_cnt.
					for ( int i = 0; i < 5; i++ ) {
						out.writeXUTF( params[ i ] );
					}
					Utils.closeOutputStream( out );
					Utils.saveData( getRSName() + param_cnt, bOut.toByteArray() );
				} catch ( Exception e ) {
				}
		}
	}

	private final String[] load( int param_cnt ) {
		synchronized( USER_ID_PARAM ) {
			try {
				DataInputStreamEx inp = Utils.loadData( getRSName() + param_cnt );
				
				// Reads back the five fields written by save; a missing record or short read
				// returns null.
				String[] input = new String[5];
	
				for ( int i = 0; i < input.length; i++ ) {
					input[ i ] = inp.readXUTF();
				}
				Utils.closeInputStream( inp );
				return input;
			} catch ( Exception e ) {
			}
			return null;
		}
	}

	private final String getRSName() {
		return HCLib.getRSName() + new String( new byte[] { } );
	}

	/******************************************************************************
	* Online confirmation of SMS purchases
	******************************************************************************
	*/

	private final void onlineConfirm( String uid, int product ) {
		WindowController dlg = null;
		Boolean flag = null;

		try {
			// The progress dialog is shown only when WAIT_SCREEN_PRP is enabled.
			dlg = !Strings.getProperty(WAIT_SCREEN_PRP, true) ? null : Utils.showProgressDialog();

			String urlPattern = Strings.getProperty( "" );
			if ( urlPattern == null ) {
				urlPattern = new String( new byte[] { } );
			}

			String url = Utils.stringReplace(urlPattern, "", uid );

			// Each round waits one second and then makes up to ONLINE_ATTEMPTS requests one second
			// apart; a reply counts only if it parses as a number equal to what
			// Utils.CRC32.calculate computes from the uid-based string.
			while ( flag == null ) {
				Utils.sleep( 1000 );

				String msg = null;

				for ( int i = 0; i < ONLINE_ATTEMPTS; i++ ) {
					Utils.sleep( 1000 );

					byte[] r = null;

					try {
						r = Utils.httpRequest( url, "GET", null );
						long crc = Long.parseLong( new String( r ) );
						if ( crc == Utils.CRC32.calculate( uid + new String( new byte[] { } ) ) ) {
							flag = Boolean.TRUE;
							break;
						}
					} catch ( Exception e ) {
					}

					// msg keeps the reason from the last failed attempt: either no response at
					// all, or a response that did not match.
					msg = ( r == null ? Strings.getProperty( Strings.TXT_FAIL_CONN_TO_CONFIRM_PURCHASE ) + " " + Strings.getProperty( Strings.TXT_TRY_AGAIN_Q ) 
						: Strings.getProperty( Strings.TXT_FAIL_CONFIRM_PURCHASE ) + " " + Strings.getProperty( Strings.TXT_TRY_AGAIN_Q ) );
				}

				// All attempts failed: ask the user whether to try again
				if ( flag == null && !Utils.getUserChoise( Strings.getSplittedProperty( Strings.TXT_BILLING_TYPE_SMS ), "" + msg, Strings.getProperty( Strings.TXT_OK ), Strings.getProperty( Strings.TXT_CANCEL ) ) ) {
					// Cancel ends the loop with failure; OK starts another round.
					flag = Boolean.FALSE;
				}
			}
		} finally {
			Utils.hideProgressDialog( dlg );

			// Exceptions that escape before a result is reached are counted as a failure.
			if ( flag == null )
				flag = Boolean.FALSE;

			// Success records status 0 with a last argument of -1; failure records status 3 with a
			// last argument of 1.
			MonetizationProfile.addPurchaseProduct( ( ( flag.booleanValue() ) 
					? 0 
					: 3 ), product,
					-1, -1 , 1, ( ( flag.booleanValue() ) 
					? -1 : 1 ) );
		}
	}

	private final void onlineUpdate( String smsUpdateID ) {
	}

	/**
	 * Only the private constructor sets an action, so an instance made with the public constructor
	 * does nothing here.
	 */
	public void run() {
		switch ( action ) {
		case ACTION_ONLINE_CONFIRM:
			onlineConfirm( (String)action_data[ 0 ], ( (Integer)action_data[ 1 ] ).intValue() );
			break;

		case ACTION_ONLINE_UPDATE:
			onlineUpdate( (String)action_data[ 0 ] );
			break;
		}
	}
}
