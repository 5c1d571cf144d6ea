package com.torredex.netstar.extentions.utils;

import android.content.Context;
import android.net.Uri;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the firmware packages (assets/firmware/&lt;version&gt;.zip): the firmware image for the DFU step and the
 * resource file color565.bin that is sent to the band afterwards.
 */
public class ZipUtils {

    /** The resource file inside a package; every other file in it is the firmware image. */
    static final String RES_FILE_NAME = "color565.bin";

    public enum FileType { none, onlyFirmware, onlyRes, resWithFirmware }

    /** The whole file, or null when it can't be read. */
    public static byte[] readFile(File file) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] data = new byte[(int) file.length()];
            in.readFully(data);
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    /** The file path of a file:// uri; null for any other uri. */
    public static String getPath(Context context, Uri uri) {
        return uri != null && "file".equals(uri.getScheme()) ? uri.getPath() : null;
    }

    /** What the package holds; none when it can't be read or holds no file. */
    public static FileType needUnZip(String zipPath) {
        boolean res = false;
        boolean firmware = false;
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                if (RES_FILE_NAME.equals(new File(entry.getName()).getName())) {
                    res = true;
                } else {
                    firmware = true;
                }
            }
        } catch (IOException e) {
            return FileType.none;
        }
        return res ? (firmware ? FileType.resWithFirmware : FileType.onlyRes) : (firmware ? FileType.onlyFirmware : FileType.none);
    }

    /** Unpacks every file of the package into outDir, keeping the entry names. */
    public static void upZipFile(String zipPath, String outDir) throws IOException {
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    /** The entry name of the firmware image in the package, or null when it has none. */
    public static String getFirmwareName(String zipPath) throws IOException {
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory() && !RES_FILE_NAME.equals(new File(entry.getName()).getName())) {
                    return entry.getName();
                }
            }
        }
        return null;
    }
}
