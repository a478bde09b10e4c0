package javax.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HttpConnection over java.net.HttpURLConnection. The request is sent when the response is first
 * read; opening the output stream makes the request carry a body.
 */
final class HttpConnectionImpl implements HttpConnection {
    
    private final HttpURLConnection connection;
    
    HttpConnectionImpl(String url) throws IOException {
        
        // openConnection does not connect yet. The cast holds because Connector only passes http
        // and https URLs.
        connection = (HttpURLConnection) new URL(url).openConnection();
    }
    
    public void setRequestMethod(String method) throws IOException {
        
        connection.setRequestMethod(method);
    }
    
    public void setRequestProperty(String key, String value) throws IOException {
        
        connection.setRequestProperty(key, value);
    }
    
    public int getResponseCode() throws IOException {
        
        return connection.getResponseCode();
    }
    
    public OutputStream openOutputStream() throws IOException {
        
        // setDoOutput must come before getOutputStream. With the method left at GET,
        // HttpURLConnection then sends a POST.
        connection.setDoOutput(true);
        return connection.getOutputStream();
    }
    
    public DataOutputStream openDataOutputStream() throws IOException {
        
        return new DataOutputStream(openOutputStream());
    }
    
    public InputStream openInputStream() throws IOException {
        
        // For an error status this throws IOException; getResponseCode still gives the status.
        return connection.getInputStream();
    }
    
    public DataInputStream openDataInputStream() throws IOException {
        
        return new DataInputStream(openInputStream());
    }
    
    /**
     * Releases the connection; streams taken from it are not usable after this.
     */
    public void close() throws IOException {
        
        connection.disconnect();
    }
}
