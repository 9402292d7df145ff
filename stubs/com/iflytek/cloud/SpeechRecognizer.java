/*
 * Stand-in for iFlytek's speech recognizer (the SDK is not served here). There is no microphone and
 * no recognition service: a run says what was heard. feed(json) or feedPhrase(phrase) hands a
 * recognised phrase to the recognizer that is listening (begin of speech, end of speech, then the result
 * as the last one, as the SDK sends the result only once the speech has ended); fail(code,
 * description) hands it an error. Either ends that session. They reach the listener on the main
 * looper, as the recognizer posts them. stopListening, cancel and destroy end the session with no
 * report.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class SpeechRecognizer {
	private static SpeechRecognizer listening = null;

	private RecognizerListener listener = null;

	private SpeechRecognizer() {
	}

	/** The second argument is the optional initialisation listener; callers pass null and it is not used. */
	public static SpeechRecognizer createRecognizer(Context context, Object initListener) {
		return new SpeechRecognizer();
	}

	/** Accepted and not kept: there is no recognition engine to tune. */
	public boolean setParameter(String key, String value) {
		return true;
	}

	/** Starts a session that the next feed or fail answers; returns 0 (success). */
	public int startListening(RecognizerListener listener) {
		synchronized (SpeechRecognizer.class) {
			this.listener = listener;
			listening = this;
		}
		return 0;
	}

	public void stopListening() {
		end(this);
	}

	public void cancel() {
		end(this);
	}

	/** Releases the recognizer; returns true (done). */
	public boolean destroy() {
		end(this);
		return true;
	}

	/** Whether a recognizer is listening, so that a feed or fail would reach it. */
	public static synchronized boolean isListening() {
		return listening != null;
	}

	/** Hands a recognised result string to the listening recognizer; false when none is listening. */
	public static boolean feed(String resultJson) {
		final RecognizerListener l = take();
		if (l == null) {
			return false;
		}
		final RecognizerResult result = new RecognizerResult(resultJson);
		post(new Runnable() {
			@Override
			public void run() {
				l.onBeginOfSpeech();
				l.onEndOfSpeech();
				l.onResult(result, true);
			}
		});
		return true;
	}

	/** feed with the phrase as one word: {"ws":[{"cw":[{"w":phrase}]}]}. */
	public static boolean feedPhrase(String phrase) {
		return feed("{\"ws\":[{\"cw\":[{\"w\":" + JSONObject.quote(phrase) + "}]}]}");
	}

	/** Hands an error to the listening recognizer; false when none is listening. */
	public static boolean fail(int code, String description) {
		final RecognizerListener l = take();
		if (l == null) {
			return false;
		}
		final SpeechError error = new SpeechError(code, description);
		post(new Runnable() {
			@Override
			public void run() {
				l.onError(error);
			}
		});
		return true;
	}

	private static synchronized RecognizerListener take() {
		if (listening == null) {
			return null;
		}
		RecognizerListener l = listening.listener;
		end(listening);
		return l;
	}

	private static synchronized void end(SpeechRecognizer recognizer) {
		recognizer.listener = null;
		if (listening == recognizer) {
			listening = null;
		}
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
