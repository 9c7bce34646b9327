package buddystub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The data port + 5000: raw bytes, a photo the app uploads, read to the end of the stream; or the
 * picture a command has just put out for the app to read.
 */
public class Bytes {
	static final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>(), outgoing = new LinkedBlockingQueue<>();

	static void serve(Socket s) throws IOException {
		byte[] picture = outgoing.poll();
		if (picture != null) {
			s.getOutputStream().write(picture);
			return;
		}
		InputStream in = s.getInputStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		in.transferTo(b);
		received.add(b.toByteArray());
	}

	/** The next upload's bytes, or null when none comes within 30 s. */
	static byte[] receive() {
		try {
			return received.poll(30, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			return null;
		}
	}
}
