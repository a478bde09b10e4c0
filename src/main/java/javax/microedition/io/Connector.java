package javax.microedition.io;

import java.io.IOException;

/**
 * Opens connections by URL. Only http and https URLs are served, as HttpConnection over
 * java.net.HttpURLConnection.
 */
public class Connector {
    
    public static final int READ       = 1;
    public static final int WRITE      = 2;
    /**
     * READ_WRITE is 3; it is the mode used when none is given.
     */
    public static final int READ_WRITE = READ | WRITE;
    
    private Connector() {
        
    }
    
    public static Connection open(String name) throws IOException {
        
        return open(name, READ_WRITE);
    }
    
    /**
     * The mode is not enforced: the connection can always be read and written.
     */
    public static Connection open(String name, int mode) throws IOException {
        
        final String lower = name.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://"))
            return new HttpConnectionImpl(name);
        
        // Any other scheme fails here, at open time, rather than on first use.
        throw new IOException("protocol not supported: " + name);
    }
}
