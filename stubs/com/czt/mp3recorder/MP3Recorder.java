/*
 * Stand-in for the MP3 recorder library (not served here). There is no microphone: start and stop
 * only keep the state, and nothing is written to the file.
 */
package com.czt.mp3recorder;

import java.io.File;
import java.io.IOException;

public class MP3Recorder {
	private final File file;
	private boolean recording = false;

	public MP3Recorder(File file) {
		this.file = file;
	}

	public void start() throws IOException {
		recording = true;
	}

	public void stop() {
		recording = false;
	}
}
