/*
 * Records microphone audio into one of two fixed files in the app's external cache directory:
 * AMR-WB through MediaRecorder or MP3 through MP3Recorder, with one lazily created shared
 * instance. Each start call deletes the previous file of its format before recording. Callers pair
 * startRec with stopRec and startRecMp3 with stopRecMp3, then read the result through the getters.
 * Exceptions are printed and swallowed, so callers get no error signal.
 */
package com.obvolia.ringtonemanager.handler;

import android.media.MediaRecorder;

import com.czt.mp3recorder.MP3Recorder;
import com.obvolia.ringtonemanager.App;

import java.io.File;

public class VoiceHandler {

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static VoiceHandler voiceHandler;

    private MediaRecorder recorder;
    private File voiceFile;
    private File voiceFileMp3;
    private MP3Recorder mp3Recorder;

    private VoiceHandler() {
        // Both paths are fixed here, so each new recording replaces the last one of the same
        // format.
        voiceFile = new File(App.context.getExternalCacheDir(), "temp.amr");
        voiceFileMp3 = new File(App.context.getExternalCacheDir(), "temp.mp3");
    }

    public static VoiceHandler getInstance() {
        if (voiceHandler == null) {
            voiceHandler = new VoiceHandler();
        }
        return voiceHandler;
    }

    public void startRecMp3() {
        try {
            if (mp3Recorder == null) {
                // Built once, bound to voiceFileMp3, and reused for every later MP3 recording.
                mp3Recorder = new MP3Recorder(voiceFileMp3);
            }
            if (voiceFileMp3.exists()) {
                voiceFileMp3.delete();
            }
            mp3Recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopRecMp3() {
        try {
            mp3Recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startRec() {
        try {
            if (recorder == null) {
                recorder = new MediaRecorder();
            }
            // reset returns a reused recorder to its initial state so the configuration below can
            // be applied again; MediaRecorder needs the source before the output format and the
            // format before the encoder.
            recorder.reset();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);//录制来源于MIC
            recorder.setAudioChannels(1);//设置单声道录制，AMR-WB只支持单声道
            recorder.setAudioSamplingRate(16000);//设置采样频率16kHZ
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);

            if (voiceFile.exists()) {
                voiceFile.delete();
            }

            // The output file must be set before prepare, which must come before start.
            recorder.setOutputFile(voiceFile.getPath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopRec() {
        try {
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public File getVoiceFile() {
        return voiceFile;
    }

    public File getVoiceFileMp3() {
        return voiceFileMp3;
    }
}
