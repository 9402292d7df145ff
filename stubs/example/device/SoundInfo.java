/*
 * Stand-in for what the phone's media framework learns when MediaPlayer opens a sound: its length.
 * Robolectric's MediaPlayer plays nothing and asks the test for each data source's media info;
 * the tests answer through this class, which reads the length from a PCM WAV header (the ring
 * files here are WAV), from a file on disk or from an http URL.
 */
package example.device;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class SoundInfo {
	private SoundInfo() {
	}

	/** The length in milliseconds of the WAV sound at the path or URL, or -1 when it is none. */
	public static int durationMillis(String source) {
		byte[] header = new byte[44];
		try {
			InputStream in = source.startsWith("http://") ? new URL(source).openStream() : new FileInputStream(source);
			try {
				new DataInputStream(in).readFully(header);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return -1;
		}
		ByteBuffer b = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
		if (!new String(header, 0, 4).equals("RIFF") || !new String(header, 8, 4).equals("WAVE")
				|| !new String(header, 36, 4).equals("data") || b.getInt(28) <= 0) {
			return -1;
		}
		// data length / bytes per second
		return (int) (b.getInt(40) * 1000L / b.getInt(28));
	}
}
