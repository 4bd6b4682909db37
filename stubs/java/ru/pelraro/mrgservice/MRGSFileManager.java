// Stand-in for the maker's SDK MRGSFileManager: plain file helpers under the app's files folder.
package ru.pelraro.mrgservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class MRGSFileManager {

    /**
     * The app's files folder, ending with a '/'.
     */
    static String getWritableAppPath() {
        return MRGService.getAppContext().getFilesDir().getAbsolutePath() + "/";
    }

    static boolean existFile(String path) {
        return new File(path).exists();
    }

    static boolean createDirs(String path) {
        return new File(path).mkdirs();
    }

    static boolean copyFileOrDirectory(File from, File to) {
        try {
            if (from.isDirectory()) {
                to.mkdirs();
                for (File child : from.listFiles()) {
                    if (!copyFileOrDirectory(child, new File(to, child.getName()))) {
                        return false;
                    }
                }
                return true;
            }
            InputStream in = new FileInputStream(from);
            try {
                OutputStream out = new FileOutputStream(to);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            MRGSLog.error("copy " + from + " to " + to, e);
            return false;
        }
    }

    /**
     * The whole file, or null when it is missing or unreadable.
     */
    static byte[] readFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try {
            byte[] data = new byte[(int) file.length()];
            InputStream in = new FileInputStream(file);
            try {
                int offset = 0;
                int read;
                while (offset < data.length && (read = in.read(data, offset, data.length - offset)) > 0) {
                    offset += read;
                }
            } finally {
                in.close();
            }
            return data;
        } catch (IOException e) {
            MRGSLog.error("read " + path, e);
            return null;
        }
    }

    static boolean writeFile(byte[] data, String path) {
        try {
            OutputStream out = new FileOutputStream(path);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            MRGSLog.error("write " + path, e);
            return false;
        }
    }
}
