/*
 * Stand-in for the road-name speech host tts.navi.example (not part of the app): NaviController
 * asks /tts/?text=<road name> and appends the MP3 it gets after its own clips. A speech service,
 * so this plain stand-in answers valid MP3 audio of silence, one frame (36 ms) per character of
 * the text, which the app plays through as it would the spoken name.
 */
package stubserver;

import java.io.IOException;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class TtsStub implements HttpHandler {
	/** MPEG-1 layer III, 32 kbit/s, 32 kHz, mono: 144 bytes a frame; zeroed side info and data are silence. */
	static byte[] silence(int frames) {
		byte[] mp3 = new byte[144 * frames];
		for (int i = 0; i < frames; i++) {
			mp3[144 * i] = (byte) 0xFF;
			mp3[144 * i + 1] = (byte) 0xFB;
			mp3[144 * i + 2] = (byte) 0x18;
			mp3[144 * i + 3] = (byte) 0xC0;
		}
		return mp3;
	}

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.params(ex);
		String text = p.get("text");
		if (!ex.getRequestURI().getPath().startsWith("/tts") || text == null || text.trim().length() == 0) {
			StubServer.reply(ex, 400, "no text");
			return;
		}
		StubServer.reply(ex, 200, silence(text.trim().length()), "audio/mpeg");
	}
}
