/*
 * Opens a file in the app's private storage as a data stream, hands it to a caller-supplied
 * processor to read or write, and closes it afterwards. Failures are printed and swallowed, so
 * callers get no signal; a missing file on load simply means the processor is never called.
 */
package com.dradefen.sudokuduel.utilities.util;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    public static void loadFileSafe(Context context,String filename,InputStreamProcessor processor) {
        FileInputStream fis = null;
        DataInputStream dis = null;
        try
        {
            fis = context.openFileInput(filename);
            dis = new DataInputStream(fis);
            // An IOException from the processor, including one for a file that ends early, is
            // caught below, so the processor may have read part of its data before it stopped.
            processor.process(dis);
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if (dis != null) {
                    dis.close();
                }
                if (fis != null) {
                    fis.close();
                }
            }
            catch(IOException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public static void saveFileSafe(Context context,String filename,OutputStreamProcessor processor) {
        FileOutputStream fos = null;
        DataOutputStream dos = null;

        try
        {
            // MODE_PRIVATE replaces any existing contents of the file.
            fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            dos = new DataOutputStream(fos);
            processor.process(dos);
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if (dos != null)
                    dos.close();
                if (fos != null)
                    fos.close();
            }
            catch(IOException ex)
            {
                ex.printStackTrace();
            }
        }
    }


}
