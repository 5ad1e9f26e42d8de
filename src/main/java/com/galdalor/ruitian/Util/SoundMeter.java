/*
 * Drives at most one MediaRecorder at a time: start creates and starts it, getAmplitude polls it,
 * and stop ends and releases it. mRecorder is the only state, and null means idle, so calls made
 * out of order return quietly instead of failing.
 */
package com.galdalor.ruitian.Util;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;

/**
 * Records a voice note (AMR) into HSY_RunTian/sound/&lt;name&gt; on external storage and reports the
 * loudness while recording.
 */
public class SoundMeter {

    private MediaRecorder mRecorder = null;

    public void start(String name) {
        // Without mounted external storage nothing is recorded and no error is reported.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        // A second start while recording is ignored, so the first file keeps being written.
        if (mRecorder != null) {
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory() + "/HSY_RunTian/sound/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(new File(dir, name).getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
        }
    }

    public void stop() {
        if (mRecorder != null) {
            try {
                // MediaRecorder.stop throws when no data was captured, for example right after
                // start; the recorder is still released below.
                mRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * The loudness since the last call on a 0..12 scale (the recorder's maximum amplitude / 2700),
     * 0 when not recording.
     */
    public double getAmplitude() {
        if (mRecorder != null) {
            try {
                return mRecorder.getMaxAmplitude() / 2700.0;
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }
}
