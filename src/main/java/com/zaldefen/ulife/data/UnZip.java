/*
 * Decompresses a gzip file into a file beside it, named as the input path with its last extension
 * removed by getFileName. Failures to open either file are logged and end the call. An IOException
 * during copying is logged rather than thrown, so callers get no failure signal.
 */
package com.zaldefen.ulife.data;

import com.zaldefen.sdk.debug.dbg;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class UnZip {
    private static final int BUFFER_SIZE = 2048;

    public UnZip() {
    }

    public static void doUncompressFile(String inFileName) {
        try {
            // A name without a .gz extension is only logged, and decompression still goes ahead.
            if (!getExtension(inFileName).equalsIgnoreCase("gz")) {
                dbg.e("File name must have extension of \".gz\"");
            }
            dbg.d("Opening the compressed file.");
            GZIPInputStream in = null;

            try {
                in = new GZIPInputStream(new FileInputStream(inFileName));
            }
            catch (FileNotFoundException e) {
                dbg.e("File not found. " + inFileName);
                e.printStackTrace();
            }

            dbg.d("Open the output file.");
            // For example, data.gz becomes data. A path with no usable dot gives an empty name,
            // which FileOutputStream cannot open, so the call logs and returns.
            String outFileName = getFileName(inFileName);
            FileOutputStream out = null;

            try {
                out = new FileOutputStream(outFileName);
            }
            catch (FileNotFoundException e) {
                dbg.d("Could not write to file. " + outFileName);
                e.printStackTrace();
            }

            // Nothing to transfer if either file could not be opened
            if (in == null || out == null) {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                return;
            }

            dbg.d("Transfering bytes from compressed file to the output file.");
            byte[] buf = new byte[1024];

            // Copies up to 1024 bytes per read until read reports the end of the gzip data.
            while (true) {
                int len = in.read(buf);
                if (len <= 0) {
                    dbg.d("Closing the file and stream");
                    in.close();
                    out.close();
                    break;
                }

                out.write(buf, 0, len);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            dbg.e("解压文件失败", e);
        }
    }

    public static String getExtension(String fileName) {
        String ext = "";
        int i = fileName.lastIndexOf('.');
        // A dot at index 0 or as the last character yields no extension, so .gz and file. both
        // give an empty string.
        if ((i > 0) && (i < fileName.length() - 1)) {
                ext = fileName.substring(i + 1);
        }

        return ext;
    }

    public static String getFileName(String fileName) {
        String fname = "";
        int i = fileName.lastIndexOf('.');
        if ((i > 0) && (i < fileName.length() - 1)) {
            fname = fileName.substring(0, i);
        }

        return fname;
    }
    
}
