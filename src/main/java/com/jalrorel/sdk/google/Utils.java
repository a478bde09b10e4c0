/*
 * Static helpers for the Google package. One turns a string into a lowercase hex digest. The other
 * fetches a URL over HTTP and returns the body bytes. It returns null when the status is not 200
 * or the connection or request throws.
 */
package com.jalrorel.sdk.google;

class Utils {
	static final String MD5( String key )
	{
		try {
			// The algorithm name is built from a char array spelling MD5. If the platform lacks
			// it, the catch below returns an empty string. The key bytes come from the platform
			// default charset.
			java.security.MessageDigest md = java.security.MessageDigest.getInstance(new String( new byte[] {'M', 'D', '5'} ));
			md.update(key.getBytes());
			byte digest[] = md.digest();
			
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i < digest.length; i++) {
				// Masking with 0xFF stops negative bytes from sign-extending. The loop left-pads
				// to two digits, so 0x0A gives "a" and then "0a". A 16-byte digest therefore
				// yields 32 characters.
				String h = Integer.toHexString( digest[i] & 0xFF );
				while( h.length() < 2 )
					h = "0" + h;
				sb.append(h);
			}

			return sb.toString();
			
		} catch(java.security.NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}

	static final byte[] httpRequest( String uri ) {
		byte[] res = null;
		java.net.HttpURLConnection con = null;
		try {
			java.net.URL url = new java.net.URL(uri);
			con = (java.net.HttpURLConnection) url.openConnection();
			con.setUseCaches(false);
			// getResponseCode sends the request. Only HTTP_OK reads a body; any other code leaves
			// res null.
			int response_code = con.getResponseCode();
			System.out.println("G_P U.hR RC="+response_code);
			switch( response_code )
			{
				case java.net.HttpURLConnection.HTTP_OK:
					java.io.DataInputStream dis = new java.io.DataInputStream(con.getInputStream());
					int len = con.getContentLength();
					System.out.println("...G_P U.hR c-len="+len);
					// A negative content length means the size is unknown, so the body is copied
					// one byte at a time until read returns -1.
					if( len < 0 ){
						java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
						java.io.DataOutputStream dos = new java.io.DataOutputStream(baos);
						for(;;) {
							int c = dis.read();
							if( c < 0 ) break;
							dos.write(c);
						}
						res = baos.toByteArray();
					}
					else if( len >= 0 ){
						res = new byte[len];
						// readFully blocks until exactly len bytes have been read; a zero length
						// gives an empty array.
						dis.readFully(res);
					}
					break;
				default:
					System.out.println("...G_P U.hR RC err!");
					break;
			}
		} catch( Exception e ) {
			System.out.println("...G_P U.hR exc="+e);
			e.printStackTrace();
		} finally {
			// This runs whether the read succeeded or threw, so the connection is always released.
			if( con != null )
				try {
					con.disconnect();
					con = null;
				} catch (Throwable e) {
					e.printStackTrace();
				}
		}
		return res;
	}
}
