/*
 * Stand-in for the splash-image servers (not part of the app): data.mapservice.example answers
 * /map/static/start/start_bz.json ({"endDate","pngName"}, read by mapbarmap1.util.UpdateStartPng)
 * and data.example serves that PNG (fetched by DownStartPngIntentService). Name, days of validity,
 * size and colour come from stubs/server/splash.properties; the image is one solid colour.
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class SplashStub implements HttpHandler {
	private static final String DIR = "/map/static/start/";

	public void handle(HttpExchange ex) throws IOException {
		Properties splash = new Properties();
		InputStream in = new FileInputStream(StubServer.dataFile("splash.properties"));
		try {
			splash.load(in);
		} finally {
			in.close();
		}
		String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		// a retried request has "&again=" glued to the path
		String path = ex.getRequestURI().getPath().replaceFirst("&again=$", "");
		String pngName = splash.getProperty("pngName");
		if (host.equals("data.mapservice.example") && path.equals(DIR + "start_bz.json")) {
			long days = Long.parseLong(splash.getProperty("validDays"));
			String endDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L));
			String json = "{\"endDate\":\"" + endDate + "\",\"pngName\":\"" + pngName + "\"}";
			StubServer.reply(ex, 200, json.getBytes(StandardCharsets.UTF_8), "application/json");
		} else if (host.equals("data.example") && path.equals(DIR + pngName)) {
			BufferedImage image = new BufferedImage(Integer.parseInt(splash.getProperty("width")),
					Integer.parseInt(splash.getProperty("height")), BufferedImage.TYPE_INT_RGB);
			int rgb = Color.decode(splash.getProperty("color")).getRGB();
			for (int y = 0; y < image.getHeight(); y++) {
				for (int x = 0; x < image.getWidth(); x++) {
					image.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			StubServer.reply(ex, 200, png.toByteArray(), "image/png");
		} else {
			StubServer.reply(ex, 404, "no such file " + path);
		}
	}
}
