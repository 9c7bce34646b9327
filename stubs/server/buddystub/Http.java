package buddystub;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

/**
 * HTTP on port 80 for the stand-in: the photos it was given, by their name (the last segment of
 * the URLs it gave out), otherwise the app's server-side art (heads, backgrounds, result marks) as
 * a plain image of one colour per name. Sent as application/octet-stream, which a desktop JVM's URL.getContent()
 * hands back as the stream the app reads.
 */
public class Http {
	static void serve(Socket s) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
		String request = in.readLine();
		for (String l = in.readLine(); l != null && !l.isEmpty(); l = in.readLine()) ;
		if (request == null) return;
		String path = request.split(" ")[1];
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] body;
		synchronized (ExchangeCmds.photos) {
			body = ExchangeCmds.photos.get(name);
		}
		if (body == null) body = art(name);
		OutputStream out = s.getOutputStream();
		out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	static byte[] art(String name) throws IOException {
		BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
		int rgb = 0x808080 | (name.hashCode() & 0x7f7f7f);
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}
}
