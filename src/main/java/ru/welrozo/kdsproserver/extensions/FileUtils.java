/*
 * Copies files out of the APK's assets into a filesystem folder and locates the external storage
 * root. Both copyAssets overloads list one asset folder and pass each entry to copyAssetFile.
 * copyAssetFile streams the asset through copyFile into outPath, under the entry's last path
 * segment. copyAssetsFile does the same for a single named asset and reports whether it succeeded.
 * Failures are logged and skipped, so one bad entry does not stop the remaining ones.
 */
package ru.welrozo.kdsproserver.extensions;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Copies the files at the root of the assets directory into outPath.
     */
    public static void copyAssets(Context context, String outPath) {
        if (context == null) return;
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }
        if (files != null) {
            for (String filename : files) {
                FileUtils.copyAssetFile(context, assetManager, filename, outPath);
            }
        }
    }

    /**
     * Visits only the direct entries of folder, without recursing into subfolders. For folder
     * media and entry a.png, the asset media/a.png is written to outPath/a.png.
     */
    public static void copyAssets(Context context, String folder, String outPath) {
        if (context == null) return;
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            files = assetManager.list(folder);
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }
        if (files != null) {
            for (String filename : files) {
                FileUtils.copyAssetFile(context, assetManager, folder + "/" + filename, outPath);
            }
        }
    }

    /**
     * @param context  上下文
     * @param fileName 文件名
     * @param outPath  输出路径
     * @return true成功、false失败
     */
    public static boolean copyAssetsFile(Context context, String fileName, String outPath) {
        if (context == null) return false;
        AssetManager assetManager = context.getAssets();
        if (assetManager != null) {
            return copyAssetFile(context, assetManager, fileName, outPath);
        }
        return false;
    }

    /**
     * Overwrites any existing file of the same name and returns false on any IOException. outPath
     * must already exist, because FileOutputStream does not create folders. Both streams are
     * closed whatever the outcome.
     */
    private static boolean copyAssetFile(Context context, AssetManager assetManager, String filename, String outPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(filename);
            File outFile = new File(outPath, extractFileName(filename));
            out = new FileOutputStream(outFile);
            FileUtils.copyFile(in, out);
            return true;
        } catch (IOException e) {
            Log.e("tag", "Failed to copy asset file: " + filename, e);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // NOOP
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // NOOP
                }
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the count actually read, so a
     * short final chunk adds no padding.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }


    /**
     * Keeps only the part after the last separator; for example, media/a.png gives a.png.
     */
    public static String extractFileName(String filename) {
        File file = new File(filename);
        return file.getName();
    }

    /**
     * From API 29 on, derives the root from the app's external files directory. A path under
     * /storage/emulated/0/ maps to that folder, and any other path climbs four levels, so
     * /storage/ABCD/Android/data/pkg/files resolves to /storage/ABCD. Below API 29, or with a null
     * context, it uses the legacy getExternalStorageDirectory.
     */
    public static File getExternalStorageDir(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context!=null) {
            String fp = context.getExternalFilesDir(null).toString();
            if (fp.startsWith("/storage/emulated/0/")) return new File("/storage/emulated/0/");
            else return new File(fp + "/../../../../");
        }
        else return Environment.getExternalStorageDirectory();
    }
}
