/*
 * Receives the audio recorder's start, frame and stop callbacks and streams the frames, unchanged
 * and back to back, into one file that each start replaces.
 */
package com.zaldefen.ulife.ui;

import android.goscam.media.b_2;
import android.goscam.media.d_2;

import com.zaldefen.ulife.AppData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Writes recorded audio frames to android_1600.aac under AppData.workingPath.
 */
class IntercomFileWriter implements d_2 {
    final PlayerActivity activity;
    FileOutputStream fos;

    IntercomFileWriter(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    public void onAudioRecorderStart() {
        // The start time is stored on the player activity, not here.
        this.activity.startVoiceT = System.currentTimeMillis();
        try {
            // workingPath is joined with no separator, so it must end with one.
            File file = new File(new StringBuilder(String.valueOf(AppData.workingPath)).append("android_1600.aac").toString());
            // Any earlier recording is removed before a new one starts.
            if (file.exists()) {
                file.delete();
            }
            // The stream holds the open file until onAudioRecorderStop closes it.
            this.fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            // If opening fails, the error is only logged. Frame writes are skipped while fos is
            // null.
            e.printStackTrace();
        }
    }

    /**
     * Write errors are ignored, so one bad frame does not stop the recording.
     */
    public void onAudioRecorderFrame(byte[] dataBuffers, b_2 videoSource) {
        try {
            if (this.fos != null) {
                // Frames are written raw with nothing added between them; the videoSource argument
                // is not used.
                this.fos.write(dataBuffers);
            }
        } catch (Exception e) {
        }
    }

    public void onAudioRecorderStop() {
        // Close errors are ignored, and fos keeps its reference after closing.
        if (this.fos != null) {
            try {
                this.fos.close();
            } catch (Exception e) {
            }
        }
    }
}
