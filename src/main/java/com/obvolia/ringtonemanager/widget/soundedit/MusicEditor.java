/*
 * Copies the span between startSec and endSec of an audio file into out. A RIFF/WAVE input is
 * parsed for its fmt and data chunks and cut on whole sample frames under a newly built header.
 * Any other input, or a WAV file without both chunks, is cut at byte offsets in proportion to
 * allSec. Reads go through one RandomAccessFile with seek, and writes go to one output stream that
 * both paths share.
 */
package com.obvolia.ringtonemanager.widget.soundedit;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Cuts the part of an audio file between two times into a new file: WAV by samples, other formats by bytes.
 */
public class MusicEditor {
	/**
	 * Size of each read in copy; a longer span takes several read and write rounds.
	 */
	private static final int BUFFER_SIZE = 8192;

	/**
	 * A failure is printed, and leaves no output file behind.
	 */
	public static void editorMusic(File in, File out, int startSec, int endSec, int allSec) {
		if (in == null || out == null || !in.isFile()) {
			return;
		}
		// Makes any missing folders first, because FileOutputStream throws when the parent folder
		// does not exist.
		if (out.getParentFile() != null) {
			out.getParentFile().mkdirs();
		}
		RandomAccessFile raf = null;
		OutputStream os = null;
		boolean failed = false;
		try {
			raf = new RandomAccessFile(in, "r");
			os = new FileOutputStream(out);
			// writeWavClip returns false before writing any byte, so the byte-range fallback
			// starts on an empty output.
			if (!writeWavClip(raf, os, startSec, endSec)) {
				long length = raf.length();
				long from = 0;
				long to = length;
				// Offsets scale with the file length: 1,000,000 bytes, allSec 100, from 10 s to 40
				// s gives from 100000 and to 400000. With allSec 0 or below, the whole file is
				// copied. to is kept at or above from, so an end before the start copies nothing.
				if (allSec > 0) {
					from = Math.min(length, length * Math.max(0, startSec) / allSec);
					to = Math.max(from, Math.min(length, length * endSec / allSec));
				}
				copy(raf, os, from, to - from);
			}
		} catch (IOException e) {
			e.printStackTrace();
			failed = true;
		} finally {
			// A failed close of the output also fails the edit. A failed close of the input does
			// not.
			if (closeQuietly(os)) {
				failed = true;
			}
			closeQuietly(raf);
		}
		if (failed) {
			out.delete();
		}
	}

	/**
	 * Writes the clip if the file is a RIFF/WAVE file with fmt and data chunks; returns false,
	 * having written nothing, otherwise. The output keeps the input's fmt chunk.
	 */
	private static boolean writeWavClip(RandomAccessFile raf, OutputStream os, int startSec, int endSec) throws IOException {
		long length = raf.length();
		if (length < 12) {
			return false;
		}
		byte[] head = new byte[12];
		raf.seek(0);
		raf.readFully(head);
		// The first 12 bytes hold "RIFF", the overall size, and "WAVE".
		if (!"RIFF".equals(new String(head, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(head, 8, 4, "US-ASCII"))) {
			return false;
		}
		byte[] fmt = null;
		long dataOffset = -1;
		long dataSize = 0;
		long pos = 12;
		byte[] chunkHead = new byte[8];
		// Walks the chunks: each has a 4-byte id and a 4-byte little-endian size. fmt is kept only
		// when it is 16 to 1024 bytes long and lies wholly inside the file. The walk stops at the
		// first data chunk.
		while (pos + 8 <= length) {
			raf.seek(pos);
			raf.readFully(chunkHead);
			String id = new String(chunkHead, 0, 4, "US-ASCII");
			// The mask reads the size as unsigned, so sizes of 2 GB and above are not negative.
			long size = readInt(chunkHead, 4) & 0xffffffffL;
			if ("fmt ".equals(id) && size >= 16 && size <= 1024 && pos + 8 + size <= length) {
				fmt = new byte[(int) size];
				raf.readFully(fmt);
			} else if ("data".equals(id)) {
				dataOffset = pos + 8;
				// The size is clamped to the bytes actually present, for files cut short.
				dataSize = Math.min(size, length - dataOffset);
				break;
			}
			// RIFF pads chunks to even length: a 7-byte chunk advances pos by 8 + 7 + 1 = 16.
			pos += 8 + size + (size & 1);
		}
		if (fmt == null || dataOffset < 0) {
			return false;
		}
		// byteRate is at offset 8 of the fmt body and blockAlign at offset 12. Forcing blockAlign
		// to at least 1 keeps the divisions below from dividing by zero.
		long byteRate = readInt(fmt, 8) & 0xffffffffL;
		int blockAlign = Math.max(1, readShort(fmt, 12));
		if (byteRate <= 0) {
			return false;
		}
		long frames = dataSize / blockAlign;
		// 44100 Hz stereo 16-bit audio has byteRate 176400 and blockAlign 4. startSec 2 then gives
		// frame 88200, which is byte 352800 of the data. Both frames are clamped to the frames
		// held.
		long fromFrame = Math.min(frames, Math.max(0, startSec) * byteRate / blockAlign);
		long toFrame = Math.max(fromFrame, Math.min(frames, Math.max(0, endSec) * byteRate / blockAlign));
		long clipSize = (toFrame - fromFrame) * blockAlign;

		// 12 bytes of RIFF header, an 8-byte fmt chunk header plus the copied fmt body, then an
		// 8-byte data chunk header.
		byte[] header = new byte[12 + 8 + fmt.length + 8];
		writeAscii(header, 0, "RIFF");
		// The RIFF size counts everything after its own 8 bytes, including the pad byte. With a
		// 16-byte fmt and a 1001-byte clip it is 44 - 8 + 1001 + 1 = 1038.
		writeInt(header, 4, header.length - 8 + clipSize + (clipSize & 1));
		writeAscii(header, 8, "WAVE");
		writeAscii(header, 12, "fmt ");
		writeInt(header, 16, fmt.length);
		System.arraycopy(fmt, 0, header, 20, fmt.length);
		writeAscii(header, 20 + fmt.length, "data");
		writeInt(header, 24 + fmt.length, clipSize);
		os.write(header);
		copy(raf, os, dataOffset + fromFrame * blockAlign, clipSize);
		// An odd-length data chunk gets one pad byte, as the RIFF size above already counted.
		if ((clipSize & 1) == 1) {
			os.write(0);
		}
		return true;
	}

	private static void copy(RandomAccessFile raf, OutputStream os, long from, long count) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		raf.seek(from);
		while (count > 0) {
			// Reads at most what is left. An early end of file stops the loop, so the output can
			// be shorter than count.
			int read = raf.read(buffer, 0, (int) Math.min(buffer.length, count));
			if (read < 0) {
				break;
			}
			os.write(buffer, 0, read);
			count -= read;
		}
	}

	/**
	 * Little-endian, as RIFF stores its numbers.
	 */
	private static int readInt(byte[] b, int off) {
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
	}

	private static int readShort(byte[] b, int off) {
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
	}

	/**
	 * Writes the low 32 bits of value in little-endian order.
	 */
	private static void writeInt(byte[] b, int off, long value) {
		b[off] = (byte) value;
		b[off + 1] = (byte) (value >> 8);
		b[off + 2] = (byte) (value >> 16);
		b[off + 3] = (byte) (value >> 24);
	}

	/**
	 * Each char is cut to one byte, which only suits the ASCII chunk ids used here.
	 */
	private static void writeAscii(byte[] b, int off, String s) {
		for (int i = 0; i < s.length(); i++) {
			b[off + i] = (byte) s.charAt(i);
		}
	}

	/**
	 * Returns true if closing failed.
	 */
	private static boolean closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}
		}
		return false;
	}
}
