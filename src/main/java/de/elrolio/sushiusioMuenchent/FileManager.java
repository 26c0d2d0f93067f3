/*
 * Stores and loads files under the external storage root: saveFile copies a file's bytes to a path
 * built by getPathFromFileName, and readFile decodes an image from that same place. downloadFile
 * only wraps the name in a File.
 */
package de.elrolio.sushiusioMuenchent;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileManager {
    public File downloadFile(String filename){
        return new File(filename);
    }

    public Boolean saveFile(File file, String filename){
        // Copies the file's bytes to the name under the external storage root, where readFile reads
        try (InputStream in = new FileInputStream(file);
             OutputStream out = new FileOutputStream(getPathFromFileName(filename))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Writes only the bytes just read, so the shorter last chunk carries no stale
                // buffer data.
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            // Any open, read or write failure, such as a missing source, yields false.
            return false;
        }
    }

    public Bitmap readFile(String filename){
        // decodeFile yields null when the file is missing or not a decodable image.
        return BitmapFactory.decodeFile(String.valueOf(new File(Environment.getExternalStorageDirectory().getAbsolutePath(), filename)));
    }

    public String getPathFromFileName(String filename){
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath(), filename).getAbsolutePath();
    }
}
