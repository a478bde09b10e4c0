/*
 * Wraps a numeric error code and looks up its text in YourCraftProfile, falling back to the number
 * itself when the lookup returns null or empty.
 */
package com.jalrorel.sdk;

public class YourCraftException extends Exception {

	private int iError;
	private String strError = null;

	public YourCraftException(int iError) {
		super(iError+"");
		this.iError = iError;
		// Zero is refused with IllegalArgumentException.
		if( iError == 0 )throw new IllegalArgumentException("YCE-OK");
		strError = YourCraftProfile.getErrorString(iError);
		if(strError==null || strError.length()<1)strError=this.iError+"";
	}
	
	public int getError()	{ return iError; }
	public String getMessage() { return strError; }
	public String toString()			{ return getMessage(); }

	public boolean isUserCanceled()		{ return iError == 1001; }
	public boolean isNotPermitted()		{ return iError == 1002; }

}
