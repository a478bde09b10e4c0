/*
 * Keeps a TCP connection to one host and port on its own thread, reconnecting when it drops, and
 * exchanges frames of a four-byte little-endian length followed by that many bytes. run connects
 * and calls onConnection on listeners, then receive reads byte by byte into inputBuffer until
 * parse completes a frame and passes it to each listener's onReceive; send writes the same layout.
 * When the stream ends, disconnect clears the buffer and calls onDisconnect, and the next pass
 * connects again.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

public class MG_NET_DRIVER extends Thread {

	private static final int INPUT_BUFFER_SIZE = 8192;

	/**
	 * Listeners are notified in insertion order, and addListener never adds the same listener
	 * twice.
	 */
	private Vector listeners = new Vector();

	private String host;
	private int port;

	private OutputStream outputStream;
	private Socket connection;

	private boolean connected;
	private InputStream inputStream;

	/**
	 * Holds the frame being assembled; inPtr is the next free slot and parsePtr the read position
	 * used by read and readInt.
	 */
	private volatile byte[] inputBuffer;
	/**
	 * Reused for every frame, so only its first n bytes are valid, and a listener must copy them
	 * before the next frame arrives.
	 */
	private volatile byte[] receivedData;
	private volatile int inPtr;
	private volatile int parsePtr;

	private boolean running;

	public MG_NET_DRIVER(String host, int port) {
		MG_LOG.Print("MG_NET_DRIVER start...", 3);
		this.host = host;
		this.port = port;
		inputBuffer = new byte[INPUT_BUFFER_SIZE];
		receivedData = new byte[INPUT_BUFFER_SIZE];
		inPtr = 0;
		// running is set before the thread starts, so run() sees it as true on entry; the order
		// matters.
		running = true;
		start();
	}
	
	public String getHostname(){
		return host;
	}

	/**
	 * Until run stores the stream, this asks the socket again on each call; it returns null when
	 * not connected or when the socket call fails.
	 */
	public InputStream getInputStream() {
		if (!connected)
			return null;
		if (inputStream == null) {
			InputStream result = null;
			try {
				result = connection.getInputStream();
				MG_LOG.Print("MG_NET_DRIVER openInputStream...", 3);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		return inputStream;
	}

	public OutputStream getOutputStream() {
		if (!connected)
			return null;
		if (outputStream == null) {
			OutputStream result = null;
			try {
				result = connection.getOutputStream();
				MG_LOG.Print("MG_NET_DRIVER openOutputStream...", 3);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		return outputStream;
	}

	public void run() {
		connected = false;
		while (running) {
			// connected is cleared when the remote side closes the stream, so the loop connects again.
			if (!connected) {
				try {
					MG_LOG.Print("MG_NET_DRIVER connecting to " + "socket://" + host + ":" + port, 3);
					// On failure connected stays false, receive does nothing, and the loop retries
					// after its 100 ms sleep.
					connection = new Socket(host, port);
					MG_LOG.Print("MG_NET_DRIVER connected...", 3);
					connected = true;
					inputStream = getInputStream();
					outputStream = getOutputStream();
					Enumeration l = listeners.elements();
					while (l.hasMoreElements()) {
						MG_NET_LISTENER listener = (MG_NET_LISTENER) l.nextElement();
						listener.onConnection();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Blocks until one frame is delivered or the stream ends, so at most one frame is
			// handled per pass before the sleep.
			receive();

			try {
				sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	public void addListener(MG_NET_LISTENER l) {
		if (!listeners.contains(l)) {
			listeners.addElement(l);
		}
	}

	public void removeListener(MG_NET_LISTENER l) {
		listeners.removeElement(l);
	}

	public void close() {
		if ((connected) && (inputStream != null)) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if ((connected) && (outputStream != null)) {
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		running = false;
	}

	private boolean receive() {
		boolean started = false;
		if ((connected) && (inputStream != null)) {
			int b = -1;
			byte[] inb = inputBuffer;
			do {
				try {
					b = inputStream.read();
					if (b >= 0) {
						if (!started) {
							started = true;
							MG_LOG.Print("+ MG_NET_DRIVER receive start ---------------------------------------------------", 3);
						}
						MG_LOG.Print("|  MG_NET_DRIVER receive: " + (b & 0xFF), 3);
						// Parsing after each byte delivers a frame as soon as its last byte is
						// stored.
						inb[inPtr++] = (byte) b;
						if (parse()) {
							MG_LOG.Print("+ MG_NET_DRIVER receive end -----------------------------------------------------", 3);
							return started;
						}
					}
				} catch (IOException e) {
					// A reset connection ends the stream as a close does.
					MG_LOG.Print("MG_NET_DRIVER exception: " + e, 3);
					b = -1;
				} catch (Exception e) {
					MG_LOG.Print("MG_NET_DRIVER exception: " + e, 3);
					e.printStackTrace();
				}
			} while (b >= 0);
			// The remote side closed the connection.
			disconnect();
		}
		return started;
	}
	
	private void disconnect() {
		connected = false;
		try {
			connection.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		inputStream = null;
		outputStream = null;
		// Drops any half-received frame so the next connection starts on a fresh header.
		inPtr = 0;
		Enumeration l = listeners.elements();
		while (l.hasMoreElements()) {
			MG_NET_LISTENER listener = (MG_NET_LISTENER) l.nextElement();
			listener.onDisconnect();
		}
	}

	public int read(){
		return inputBuffer[parsePtr++]&0xFF;
	}

	public int readInt() {
		return (read() | (read() << 8) | (read() << 16) | (read() << 24));
	}

	private boolean parse() {
		if (inPtr > 4) {
			parsePtr = 0;
			int n = readInt();

			// Once the header is read, 8188 bytes remain in inputBuffer, so a length of 8189 or
			// more empties the buffer and restarts assembly.
			if ((n < 0) || (n > inputBuffer.length - parsePtr) || (n > receivedData.length)) {
				MG_LOG.Print("MG_NET_DRIVER invalid packet length: " + n, 3);
				inPtr = 0;
				parsePtr = 0;
				return false;
			}

			// Example: header 03 00 00 00 plus three bytes gives inPtr 7 and parsePtr 4, and 7 - 4
			// >= 3; after the copy parsePtr is 7 and inPtr becomes 0.
			if ((inPtr - parsePtr) >= n) {
				System.arraycopy(inputBuffer, parsePtr, receivedData, 0, n);
				parsePtr += n;

				Enumeration l = listeners.elements();
				while (l.hasMoreElements()) {
					MG_NET_LISTENER listener = (MG_NET_LISTENER) l.nextElement();
					listener.onReceive(receivedData, n);
				}
				inPtr -= parsePtr;
				if (inPtr > 0) {
					System.arraycopy(inputBuffer, parsePtr, inputBuffer, 0, inPtr);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes the low byte first, matching readInt.
	 */
	private void write(int n) throws IOException {
		OutputStream out = outputStream;
		out.write((byte) (n  & 0xFF));
		out.write((byte) ((n >> 8) & 0xFF));
		out.write((byte) ((n >> 16) & 0xFF));
		out.write((byte) ((n >> 24) & 0xFF));
	}

	private void write(byte[] p) throws IOException {
		outputStream.write(p);
	}

	/**
	 * Does nothing when disconnected or when p is null; I/O errors are printed, not thrown.
	 */
	public void send(byte[] p) {
		if (!connected)
			return;
		if ((outputStream != null) && (p != null)) {
			int n = p.length;

			MG_LOG.Print("-----------------------------------------------------------------", 3);
			MG_LOG.Print("MG_NET_DRIVER send " + n + " byte(s)", 3);
			try {
				write(n);
				write(p);
				outputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

}
