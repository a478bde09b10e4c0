/**
 * Callbacks MG_NET_DRIVER makes on connecting, on disconnecting and for each received payload of n
 * bytes.
 */
public interface MG_NET_LISTENER {
	public void onConnection();

	public void onDisconnect();

	public void onReceive(byte[] p, int n);	
}
