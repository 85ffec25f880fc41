/*
 * Writes an InputStream to a file, creating missing parent directories and optionally replacing a
 * file that already exists. Errors are printed rather than thrown, so the method returns normally
 * whether or not the copy finished. The finally block closes the input stream on every path,
 * including the early return when the file exists and replace is false.
 */
package hu.obritor.teralite.format;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public static void copyStreamToFile(InputStream in, File file, boolean replace) {
        OutputStream fos = null;
        try {
            File dir = file.getAbsoluteFile().getParentFile();
            if (file.exists()) {
                if(replace) {
                    file.delete();
                } else {
                    return;
                }
            }
            // A plain file sitting on the parent path is deleted so that mkdirs can create the
            // directory there.
            if(!dir.exists() || !dir.isDirectory()){
                dir.delete();
                dir.mkdirs();
            }
            file.createNewFile();
            
            fos = new FileOutputStream(file.getPath());
            byte[] buf = new byte[1024];
            int i = 0;
            // read blocks until at least one byte is available or returns -1 at end of stream, so
            // the > 0 test ends the loop only at end of stream.
            while ((i = in.read(buf)) > 0) {
                fos.write(buf, 0, i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
