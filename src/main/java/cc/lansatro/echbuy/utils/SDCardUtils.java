/*
 * Reads, writes, empties and deletes files under the external storage root, appending each name
 * straight onto that root's absolute path, so names are expected to begin with "/". Every method
 * except getRealPathFromURI first throws a bare IOException when the storage state is
 * MEDIA_REMOVED, and any other state is let through. The writers create missing parent folders,
 * and each opened stream is closed in finally, with errors passed to the caller.
 */
package cc.lansatro.echbuy.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;

public class SDCardUtils {
    public static final String TAG = "SDCardUtils";

    public static void cleanFileInSDCard(String fileName) throws IOException {
        // Writing zero bytes creates the file and its folders, or cuts an existing file down to
        // empty.
        writeFile2SDCard(fileName, "".getBytes());
    }

    public static byte[] loadFileFromSDCard(String fileName) throws IOException {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_REMOVED)) {
            // SDCard 為移除狀態.
            throw new IOException();
        }

        BufferedInputStream bis = null;
        byte[] buf = null;
        try {
            // With a name such as "/app/data.bin" the file sits under the root; a name without the
            // leading slash is joined onto the root folder's own name instead.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + fileName);
            // The buffer is sized from the file's length, which is 0 for a missing file, and a
            // single read call is made into it.
            buf = new byte[(int) file.length()];
            bis = new BufferedInputStream(new FileInputStream(file));
            bis.read(buf, 0, buf.length);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    throw e;
                }
            }
        }

        return buf;
    }

    public static void removeFileFromSDCard(String fileName) throws IOException {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_REMOVED)) {
            // SDCard 為移除狀態.
            throw new IOException();
        }

        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + fileName);
        // A missing file is skipped without error.
        if (file.exists()) {
            file.delete();
        }
    }

    public static void writeFile2SDCard(String fileName, byte[] buf) throws IOException {
        BufferedOutputStream bos = null;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_REMOVED)) {
            // SDCard 為移除狀態.
            throw new IOException();
        }

        try {
            // Every part but the last is rejoined to form the folder: "/app/data/x.txt" splits
            // into "", "app", "data", "x.txt", and the loop from index 2 down builds "data/",
            // "app/data/", then "/app/data/". A bare "x.txt" leaves the folder as the root itself.
            String[] dataPaths = fileName.split("/");
            String pathTemp = "";
            for (int i = dataPaths.length - 2; i >= 0; i--) {
                pathTemp = dataPaths[i] + "/" + pathTemp;
            }

            File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + pathTemp);
            if (!f.exists()) {
                // mkdirs creates every missing parent; a folder that cannot be made shows up as
                // FileNotFoundException when the stream below is opened.
                f.mkdirs();
            }

            FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + fileName);
            bos = new BufferedOutputStream(fos);
            bos.write(buf);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            if (bos != null) {
                try {
                    // Flush before close so buffered bytes reach the file; close runs even when
                    // the flush fails, and an error here is rethrown to the caller.
                    try {
                        bos.flush();
                    } finally {
                        bos.close();
                    }
                } catch (IOException e) {
                    throw e;
                }
            }
        }
    }

    public static void writeFile2SDCardWithEntity(String fileName, HttpEntity entity) throws IOException {
        BufferedOutputStream bos = null;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_REMOVED)) {
            // SDCard 為移除狀態.
            throw new IOException();
        }

        try {
            String[] dataPaths = fileName.split("/");
            String pathTemp = "";
            for (int i = dataPaths.length - 2; i >= 0; i--) {
                pathTemp = dataPaths[i] + "/" + pathTemp;
            }

            File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + pathTemp);
            if (!f.exists()) {
                f.mkdirs();
            }

            FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + fileName);
            bos = new BufferedOutputStream(fos);
            // The entity streams its body straight into the buffered file stream, so the whole
            // response is never held in memory here.
            entity.writeTo(bos);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            if (bos != null) {
                try {
                    try {
                        bos.flush();
                    } finally {
                        bos.close();
                    }
                } catch (IOException e) {
                    throw e;
                }
            }
        }
    }

    public static String getRealPathFromURI(Context context, Uri contentUri) {
        // The same lookup as the HTTP library's: no cursor or no row gives null.
        return tw.com.eltafen.lib.ezhttp.SDCardUtils.getRealPathFromURI(context, contentUri);
    }
}
