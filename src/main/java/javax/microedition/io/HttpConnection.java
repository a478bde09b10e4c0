/*
 * Declares the HTTP calls a MIDlet uses. HttpConnectionImpl sets the method and headers on the
 * request, and sends the request when the response code or input is first read.
 */
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface HttpConnection extends Connection {
    
    public static final String GET  = "GET";
    public static final String POST = "POST";
    
    public static final int HTTP_OK = 200;
    
    public void setRequestMethod(String method) throws IOException;
    
    public void setRequestProperty(String key, String value) throws IOException;
    
    public int getResponseCode() throws IOException;
    
    /**
     * HttpConnectionImpl turns on output here, so the request carries a body.
     */
    public OutputStream openOutputStream() throws IOException;
    
    public DataOutputStream openDataOutputStream() throws IOException;
    
    public InputStream openInputStream() throws IOException;
    
    public DataInputStream openDataInputStream() throws IOException;
}
