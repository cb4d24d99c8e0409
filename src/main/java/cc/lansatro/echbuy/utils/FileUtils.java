/*
 * File helpers that build a File under the external storage root, take the extension from a file
 * name, and read a text file into one string. The checked FileUtilsException reports a name with
 * no extension.
 */
package cc.lansatro.echbuy.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FileUtils {

    public static class FileUtilsException extends Exception {

        private static final long serialVersionUID = 4169178686883866625L;

        public FileUtilsException() {
        }

        public FileUtilsException(String detailMessage) {
            super(detailMessage);
        }

        public FileUtilsException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public FileUtilsException(Throwable throwable) {
            super(throwable);
        }

    }

    public static File createStorageFile(String fileName) {
        // 操作 SDCard 要設定權限, 執行前請確認有設定權限.

        // SDCard 的目錄
        File sdRoot = Environment.getExternalStorageDirectory();

        // Only builds the path object; nothing is created or checked on disk.
        return new File(sdRoot, fileName);
    }

    /**
     * 從檔案名稱取得副檔名
     *
     * @param fileName 有副檔名的檔案名稱, e.x. "test.jpg"
     * @return
     * @throws Exception
     */
    @SuppressWarnings("unused")
    public static String getExtensionName(String fileName) throws Exception {
        String result = fileName;

        // A name that StringUtils.isEmpty reports as empty is returned unchanged, with no
        // exception.
        if (StringUtils.isEmpty(fileName) == false) {
            // The last dot decides, so "a.tar.gz" gives "gz" and "name." gives an empty string; a
            // name with no dot throws.
            int dotIndex = fileName.lastIndexOf('.');
            if (dotIndex == -1) {
                throw new FileUtilsException(
                        "The filename have no any extensions name.");
            }
            result = fileName.substring(dotIndex + 1);
        }

        return result;
    }

    /**
     * 讀取純文字檔
     *
     * @param file
     * @return
     * @throws IOException
     */
    @SuppressWarnings("unused")
    public static String readTextFile(File file) throws IOException {
        FileReader reader = null;
        BufferedReader bufferedReader = null;
        StringBuffer strBuf = new StringBuffer();

        try {
            reader = new FileReader(file);
            bufferedReader = new BufferedReader(reader);

            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are appended with no separator, so a file holding "ab" and "cd" on two
                // lines reads as "abcd"; FileReader uses the platform default charset.
                strBuf.append(line);
            }
        } finally {
            // Both readers are closed in finally even when reading throws; closing the
            // BufferedReader already closes the FileReader, and closing it again has no further
            // effect.
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            if (reader != null) {
                reader.close();
            }
        }

        return strBuf.toString();
    }


    /**
     * 讀取純文字檔
     *
     * @param filepath File path
     * @return
     * @throws IOException
     */
    public static String readTextFile(String filepath) throws IOException {
        return readTextFile(new File(filepath));
    }


}
