/*
 * Writes downloaded response bodies to disk: saveStream copies a stream into the download
 * directory, or a subfolder of it, reporting progress to the request, saveInternal copies into
 * app-private storage, and exists checks whether a download is already present under several name
 * variants. HttpManager calls exists to skip cached downloads and then picks one of the two save
 * methods by request mode.
 */
package app.net;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.request.ApiRequest;

public class FileDownloader {
    private static final String TAG = FileDownloader.class.getSimpleName();

    public static void saveStream(long fileSize, InputStream is, ApiRequest request)
        throws IOException {
        String dir = AppPaths.downloadDir + File.separator;

        String fileName;
        File base;
        // With no folder, the file goes directly into downloadDir. Otherwise the folder is created
        // first, and the download fails if that fails.
        if (request.getFolder() == null) {
            base = new File(dir);
            fileName = dir + request.getFileName();
        } else {
            File file = new File(dir + request.getFolder());
            if (!file.isDirectory() && !file.mkdirs()) {
                Logger.debug(TAG, "Create folder failed!" + request.getFolder());
                throw new IOException("Create folder failed!" + request.getFolder());
            }

            base = file;
            fileName = dir + request.getFolder() + File.separator + request.getFileName();
        }

        // The canonical-path check rejects names such as "../x" that would resolve outside base,
        // before any file is opened.
        File target = new File(fileName);
        if (!isInside(base, target)) {
            throw new IOException("Invalid file name: " + request.getFileName());
        }

        FileOutputStream os = new FileOutputStream(target);
        byte[] bs = new byte[512];
        int len = 0;
        long lengthRead = 0;
        float p = 0;
        int oldP = 0;

        // An unknown length arrives as -1; a fixed 10000 is used instead so the percentage
        // division still works.
        if (fileSize == -1) {
            Logger.debug(TAG, "避免取不到文件大小，下载出错");
            fileSize = 10000;
        }

        try {
            while ((len = is.read(bs)) != -1) {
                lengthRead = lengthRead + len;
                p = (lengthRead / (float) fileSize) * 100;
                int percentage = (int) p;
                // Progress is reported only when the integer percentage moves more than 5 past the
                // last reported one; for example, with oldP 0 a value of 5 is skipped and 6 is
                // reported and becomes the new baseline.
                if ((percentage - oldP) > 5) {
                    oldP = percentage;

                    request.onProgress(percentage);
                }

                os.write(bs, 0, len);
            }
        } finally {
            os.close();
        }
    }

    private static boolean isInside(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        // Appending the separator stops a sibling such as /dl/data2 from passing as inside
        // /dl/data.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    public static void saveInternal(String fileName, InputStream is) throws IOException {
        // Needs AppState.context set; copies one byte per read and write call and replaces any
        // existing private file with that name.
        FileOutputStream fos = AppState.context.openFileOutput(fileName, Context.MODE_PRIVATE);
        int c;
        try {
            while ((c = is.read()) != -1) {
                fos.write(c);
            }
        } finally {
            fos.close();
        }
    }

    /**
     * Returns false for a null name; f, when given, is a subfolder of downloadDir.
     */
    public static boolean exists(String f, String s) {
        // 先搜索主文件
        if (s == null)
            return false;

        String dir = AppPaths.downloadDir;

        if(f != null) {
            dir = dir + File.separator + f;
        }

        // 先搜索原始文件
        File file = new File(dir, s);
        if (file.exists()) {
            return true;
        }

        // The second try uses the normalized name, as HttpManager saves it; the third appends .png
        // when the name lacks it, so "icon" is checked as is, then normalized, then normalized
        // plus ".png".
        String normalized = FileUtils.normalize(s);

        String name = dir + File.separator + normalized;
        file = new File(name);
        if (file.exists()) {
            return true;
        }

        if (!s.contains(".png")) {
            // 补加.png文件类型搜索
            name += ".png";
            file = new File(name);
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }
}
