package cc.lansatro.echbuy.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The shell's string helpers (isEmpty and the others) plus reading the app's raw text files.
 */
public class StringUtils extends tw.com.eltafen.lib.commonforums_master.utils.StringUtils {

    /**
     * The whole raw resource rawId as UTF-8 text; "" when it cannot be read.
     */
    public static String readTxt(Context context, int rawId) {
        InputStream in = context.getResources().openRawResource(rawId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
