package de.elrolio.sushiusioMuenchent;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

public class FileManager {
    /**
     * Only wraps the name in a File; no I/O or existence check happens.
     */
    public File downloadFile(String filename){
        return new File(filename);
    }

    public Boolean saveFile(File file, String filename){
        //Speichert nichts, meldet immer Erfolg
        return true;
    }

    public Bitmap readFile(String filename){
        File photoFile = new File(filename);

        // Resolves the name against the external storage root; decodeFile returns null if the file
        // is missing or not decodable.
        return BitmapFactory.decodeFile(String.valueOf(new File(Environment.getExternalStorageDirectory().getAbsolutePath(), filename)));
    }

    public String getPathFromFileName(String filename){
        return "";
    }
}
