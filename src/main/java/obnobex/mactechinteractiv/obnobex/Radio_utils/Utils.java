package obnobex.mactechinteractiv.obnobex.Radio_utils;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	/**
	 * Copies until end of stream. Neither stream is closed, and any exception ends the copy with
	 * no report.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {

		try {

			byte[] buffer = new byte[1024];
			int count;

			while ((count = is.read(buffer, 0, buffer.length)) != -1) {
				os.write(buffer, 0, count);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The first entry of an .m3u playlist: its first line that is neither blank nor a # comment or
	 * directive. A playlist with no entry is returned as it is.
	 */
	public static String firstPlaylistEntry(String playlist) {

		for (String line : playlist.split("\r?\n")) {
			line = line.trim();
			if (!line.isEmpty() && !line.startsWith("#"))
				return line;
		}
		return playlist;
	}
}
