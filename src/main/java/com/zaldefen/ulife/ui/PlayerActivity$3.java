package com.zaldefen.ulife.ui;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class PlayerActivity$3 implements Runnable {
    final PlayerActivity activity;

    PlayerActivity$3(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    /**
     * Opens an audio stream and tmp.aac, then waits for enableAudio to turn false before closing
     * both.
     */
    public void run() {
        this.activity.mediaStreamer.createAudioStream();
        FileOutputStream fos = null;
        try {
            // The path is external storage, then the app string resource, then "image". mkdirs
            // creates any missing parent directories.
            File dir = new File(new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory())).append(File.separator).append(this.activity.getString(2131427722)).append(File.separator).append("image").toString());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, "tmp.aac");
            file.createNewFile();
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Busy-wait until audio is switched off
        while (this.activity.enableAudio) {
        }
        // Another thread must clear enableAudio, or this point is never reached. The stream is
        // closed even if the file failed to open.
        try {
            this.activity.mediaStreamer.closeAudioStream();
            if (fos != null) {
                fos.flush();
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
