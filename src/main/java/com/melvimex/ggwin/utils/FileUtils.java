/*
 * File helpers built around a content-addressed cache. cacheFile stores each file as a zip named
 * by its SHA-1 in the hash directory. unpackAssetFiles rebuilds an asset directory from a manifest
 * that maps relative paths to those SHA-1s, and extractAssetBundle unpacks a whole zip stream
 * instead. Both write into a randomly named temporary directory and rename it to the label at the
 * end, so the labelled directory appears only after every entry is written. The rest covers
 * hashing, copying, gunzip, recursive delete and turning Android content URIs into file paths.
 */
package com.melvimex.ggwin.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

public abstract class FileUtils {
    /**
     * Writes a zip holding one entry named after the file's base name; returns false on any
     * IOException, and the output may then be partly written.
     */
    public static boolean zipFile(File file, File output)
    {
        byte[] buffer = new byte[1024];
        try (FileOutputStream fos = new FileOutputStream(output);
             ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));
             FileInputStream fis = new FileInputStream(file);
             BufferedInputStream stream = new BufferedInputStream(fis, buffer.length)) {
            ZipEntry entry = new ZipEntry(file.getName());
            zos.putNextEntry(entry);
            int count;
            while((count = stream.read(buffer, 0, buffer.length)) != -1) {
                zos.write(buffer, 0, count);
            }
            stream.close();
            // Closing zos here writes the zip's central directory before true is returned;
            // try-with-resources closes the streams again afterwards, which these stream types
            // allow.
            zos.close();
            return true;
        }
        catch (IOException e)
        {
           return false;
        }
    }

    /**
     * For a regular file the zip is stored as <sha1>.zip in the hash directory, so identical
     * content anywhere in the tree shares one cache entry. For a directory it recurses into every
     * child.
     */
    public static void cacheFile(File file, File root) {
        if (file.isFile()) {
            String sha1 = FileUtils.sha1File(file);
            File hashDir = AppEnvironment.getInstance().getHashDir();

            // The zip is first written under a random .tmp name and renamed only on success, so a
            // partial zip never carries the <sha1>.zip name that unpackAssetFiles looks up.
            String tmpName = String.format("%s.tmp", TokenUtils.randomToken(16));
            File tmpFile = new File(hashDir, tmpName);

            String label = String.format("%s.zip", sha1);
            File cacheFile = new File(hashDir, label);

            // The hash is computed before this check because the hash is the cache key; content
            // that is already cached needs no new zip.
            if (cacheFile.exists()) {
                return;
            }

            if (!FileUtils.zipFile(file, tmpFile)) {
                EventLogger.error("FileUtils", "壓縮失敗");
                tmpFile.delete();
                return;
            }

            if (!tmpFile.renameTo(cacheFile)) {
                EventLogger.error("FileUtils", "檔案更名失敗");
            }
        } else if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                cacheFile(child, root);
            }
        }
    }

    /**
     * Copies only when dst did not exist yet and createNewFile made it; an existing dst is left
     * untouched and the result is false.
     */
    public static boolean copyFile(File src, File dst) {
        try {
            if (dst.createNewFile()) {
                try (FileInputStream in = new FileInputStream(src);
                     FileOutputStream out = new FileOutputStream(dst)) {
                    FileChannel inChannel = in.getChannel();
                    FileChannel outChannel = out.getChannel();
                    inChannel.transferTo(0, inChannel.size(), outChannel);
                    inChannel.close();
                    outChannel.close();
                }
                return true;
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    /**
     * Decompresses gzip data from src into dst, replacing any earlier dst content; returns false
     * on any IOException, including input that is not gzip.
     */
    public static boolean gunzipFile(File src, File dst) {
        try (GZIPInputStream gis = new GZIPInputStream(new FileInputStream(src));
             FileOutputStream fos = new FileOutputStream(dst)) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = gis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
        } catch (IOException ex) {
            return false;
        }
        return true;
    }

    public static boolean deleteFile(File file) {
        return deleteRecursive(file, false);
    }

    /**
     * Deletes depth first. A path that does not exist counts as success. preserveDirectory is
     * passed down, so when it is true every directory at every level is kept and only files are
     * removed. Results from the children are not checked; only the top-level delete decides the
     * return value.
     */
    public static boolean deleteRecursive(File fileOrDirectory, boolean preserveDirectory) {
        if (fileOrDirectory.exists())
        {
            if (fileOrDirectory.isFile()) {
                return fileOrDirectory.delete();
            }
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child, preserveDirectory);
            }
            if (!preserveDirectory) {
                return fileOrDirectory.delete();
            }
            return true;
        }
        return true;
    }

    /**
     * Returns the lowercase hex SHA-512 of the buffered bytes, or "" if the digest cannot be made.
     */
    private static String sha512Hex(ByteArrayOutputStream os) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            byte[] digest = md.digest(os.toByteArray());
            return toHex(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        catch (Exception ex) {
            return "";
        }
        return "";
    }

    /**
     * Buffers the whole stream in memory before hashing, so the result (128 hex characters) covers
     * all of the stream's remaining bytes. The stream is not closed here, and a read error gives
     * "".
     */
    public static String hashStream(InputStream stream) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        try {
            while((count = stream.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
            return sha512Hex(os);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * First tries to map the URI path onto the external storage root: a path outside that root has
     * its first segment replaced by it, e.g. "/root/Download/a.pdf" becomes
     * "<sdcard>/Download/a.pdf". Searching from index 1 skips the leading separator, and a path
     * with no second separator gives null. Only when the result is null or no file exists there
     * does it query the content resolver for the DATA column.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String path = uri.getPath();
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (!path.startsWith(sdcard)) {
            int index = path.indexOf(File.separator , 1);
            if (index == -1) path = null;
            else {
                path = sdcard + path.substring(index);
            }
        }
        if(path == null || !new File(path).exists()) {
            ContentResolver cr = context.getContentResolver();
            String[] projection = new String [] {MediaStore.Images.ImageColumns.DATA};
            Cursor cursor = cr.query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    final int columnIndex = cursor.getColumnIndexOrThrow(
                            MediaStore.Images.ImageColumns.DATA);
                    path = (columnIndex != -1) ? cursor.getString(columnIndex) : path;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    path = null;
                }
                finally {
                    // Closed in finally so the cursor is released even when the column lookup
                    // throws.
                    cursor.close();
                }
            } else if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Returns an existing file path for document, content or file URIs, or null when none can be
     * found. Document ids are split on ':', e.g. "primary:Download/a.pdf" gives type "primary" and
     * id "Download/a.pdf".
     */
    public static String getFilePath(Context context, Uri uri) {
        String path = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            final String docId = DocumentsContract.getDocumentId(uri);
            final String[] ids = docId.split(":");
            String id = null;
            String type = null;
            // An id without exactly one colon leaves type and id null, so the type checks below
            // that use equals do not match.
            if (ids.length == 2) {
                type = ids[0];
                id = ids[1];
            }

            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    if ("primary".equals(type)) {
                        path = Environment.getExternalStorageDirectory() + File.separator + id;
                    }
                    break;
                case "com.android.providers.downloads.documents":
                    if ("raw".equals(type)){
                        // raw download ids already carry the file path
                        path = id;
                        break;
                    }
                    if ("msf".equals(type)) {
                        // newer platforms: a media store id
                        path = getDataColumn(context, MediaStore.Files.getContentUri("external"), "_id=?", new String[] { id });
                        break;
                    }
                    final Uri downloads = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    path = getDataColumn(context, downloads, null, null);
                    break;
                case "com.android.providers.media.documents":
                    Uri media = null;
                    // Only image, video and audio are mapped; any other type leaves media null, so
                    // path stays null.
                    switch (type) {
                        case "image":
                            media = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case "video":
                            media = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            break;
                        case "audio":
                            media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    if (media != null) {
                        path = getDataColumn(context, media, "_id=?", new String[] { id });
                    }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = FileUtils.getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        }
        // Every branch ends here, so a path is returned only if a file exists at it.
        if (path != null && new File(path).exists()) {
            return path;
        }
        return null;
    }

    /**
     * Streams the file through MD5 and returns lowercase hex, or "" on a read error or if the
     * digest cannot be made.
     */
    public static String md5File(File file) {
        byte[] buffer = new byte[1024];
        try (InputStream is = new FileInputStream(file)) {
            int count;
            MessageDigest digest = MessageDigest.getInstance("MD5");
            while((count = is.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            return toHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) { }
        return "";
    }

    /**
     * item & 255 turns the signed byte into 0..255 and short values are padded to two digits, e.g.
     * byte -1 gives "ff" and 10 gives "0a". The output is lowercase with two characters per byte.
     */
    private static String toHex(byte[] input) {
        StringBuilder hs = new StringBuilder();
        for (byte item : input) {
            StringBuilder stmp = new StringBuilder(Integer.toHexString(item & 255));
            while (stmp.length() < 2) stmp.insert(0, "0");
            hs.append(stmp);
        }
        return hs.toString();
    }

    /**
     * Joins the lines with '\n' and trims the result, so line-ending style and leading or trailing
     * blank space are lost. The default charset is used, which is UTF-8 on Android, and the stream
     * is closed on return.
     */
    public static String readText(InputStream is) throws IOException {
       StringBuilder sb = new StringBuilder();
       try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
       }
       return sb.toString().trim();
    }

    /**
     * Returns 40 lowercase hex characters, the key that cacheFile, unpackAssetFiles and
     * unzipAndVerify share, or "" on failure.
     */
    public static String sha1File(File file) {
        try (InputStream is = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[8192];
            int count = 0;
            while (count != -1) {
                count = is.read(buffer);
                if (count > 0) {
                    md.update(buffer, 0, count);
                }
            }
            return toHex(md.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * Unpacks every entry of the stream into a random temporary directory under the assets
     * directory, then renames it to label. Failure to create or rename the directory is thrown as
     * an Exception.
     */
    public static void extractAssetBundle(ZipInputStream source, String label) throws Exception {
        String tmpName = String.format("%s.tmp", TokenUtils.randomToken(16));
        File assetsDir = AppEnvironment.getInstance().getAssetsDir();

        File finalAsset = new File(assetsDir, label);
        File tmpAsset = new File(assetsDir, tmpName);

        if (!tmpAsset.exists() || !tmpAsset.isDirectory()) {
            // mkdir creates only the last level, so the assets directory must already exist.
            if (!tmpAsset.mkdir()) {
                throw new Exception("Cannot create assetbundle cache directory");
            }
        }

        FileUtils.unzipAll(source, tmpAsset);
        if (!tmpAsset.renameTo(finalAsset)) {
            throw new Exception("Cannot rename asset directory");
        }
    }

    /**
     * The manifest has the form {"files": {"relative/path": "<sha1>", ...}}. Each path is filled
     * from <sha1>.zip in the hash directory, so the matching cacheFile run must have filled the
     * cache first.
     */
    public static boolean unpackAssetFiles(JSONObject files, String label) throws Exception {
        String tmpName = String.format("%s.tmp", TokenUtils.randomToken(16));
        File hashDir = AppEnvironment.getInstance().getHashDir();
        File assetsDir = AppEnvironment.getInstance().getAssetsDir();

        File finalAsset = new File(assetsDir, label);
        File tmpAsset = new File(assetsDir, tmpName);

        JSONObject resources = files.getJSONObject("files");
        if (resources != null) {
            Iterator<String> keys = resources.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String sha1 = resources.getString(key);
                File zipped = new File(hashDir, String.format("%s.zip", sha1));
                // Rejects manifest keys that would land outside the temporary directory, e.g.
                // "../x".
                File target = resolveInside(tmpAsset, key);
                FileUtils.unzipSingle(zipped, target);
            }

            if (!tmpAsset.renameTo(finalAsset)) {
                throw new Exception("Cannot rename asset directory");
            }
            return true;
        }
        return false;
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. Appending the
     * separator keeps a sibling such as "/a/assets2" from passing for base "/a/assets"; the base
     * itself is allowed.
     */
    private static File resolveInside(File baseDir, String name) throws IOException {
        File file = new File(baseDir, name);
        String base = baseDir.getCanonicalPath();
        String path = file.getCanonicalPath();
        if (!path.equals(base) && !path.startsWith(base + File.separator)) {
            throw new IOException("Entry outside target dir: " + name);
        }
        return file;
    }

    /**
     * Entries are handled in stream order. A file is written only if it does not exist yet, so for
     * duplicate names the first entry wins. Each read returns only the current entry's data and
     * ends with -1 at the entry's end.
     */
    private static void unzipAll(ZipInputStream stream, File targetDir) throws IOException {
        byte[] buffer = new byte[4096];
        ZipEntry ze;
        while ((ze = stream.getNextEntry()) != null) {
            File file = resolveInside(targetDir, ze.getName());
            if (ze.isDirectory()) {
                if (!file.exists() || !file.isDirectory()) {
                    if (!file.mkdirs()) {
                        throw new IOException("Cannot create dir: " + file.getAbsolutePath());
                    }
                }
            } else {
                int count;
                if (!file.exists()) {
                    // Zips may list files without their directory entries, so the parent
                    // directories are created here.
                    file.getParentFile().mkdirs();
                    try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        while ((count = stream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, count);
                        }
                    }
                }
            }
            stream.closeEntry();
        }
    }

    /**
     * Every non-directory entry is written to the same output, so when a zip holds several the
     * last one wins. A name that differs from the output name is only logged. Returns false if the
     * parent directory cannot be made.
     */
    private static boolean unzipSingle(File input, File output) throws IOException {
        byte[] buffer = new byte[4096];
        int count = 0;
        output.getParentFile().mkdirs();
        if (!output.getParentFile().isDirectory()) {
            return false;
        }
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(input))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    if (!entry.getName().equals(output.getName())) {
                        EventLogger.error("FileUtils", "Unzip & Rename, from " + entry.getName() + " to " + output.getName());
                    }
                    try (FileOutputStream fos = new FileOutputStream(output)) {
                        while ((count = zis.read(buffer)) != -1) {
                            fos.write(buffer, 0, count);
                        }
                    }
                }
                zis.closeEntry();
            }
        }
        return true;
    }

    /**
     * Unzips into <tmp>/<sha1>/tmpfile, hashes the result, removes the scratch directory and
     * returns true only when the SHA-1 matches target_sha1.
     */
    public static boolean unzipAndVerify(File zipped_file, String target_sha1) {
        File tmpDir = AppEnvironment.getInstance().getTmpDir();
        File filePiece = new File(tmpDir, target_sha1);
        File tmpFile = new File(filePiece, "tmpfile");

        // Clears leftovers from an earlier run so unzipSingle starts from a fresh directory.
        FileUtils.deleteFile(filePiece);
        try {
            if (FileUtils.unzipSingle(zipped_file, tmpFile)) {
                String sha1 = FileUtils.sha1File(tmpFile);
                FileUtils.deleteFile(filePiece);

                if (target_sha1.equals(sha1)) {
                    return true;
                }
            }
        } catch (IOException e) {
            EventLogger.error("FileUtils", "解壓縮失敗: " + e.getMessage());
        }
        return false;
    }

    /**
     * Writes only when createNewFile creates the file; an existing file is left unchanged without
     * notice. The text uses the default charset.
     */
    public static void writeText(File file, String text) {
        try {
            if (file.createNewFile()) {
                try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file))) {
                    writer.write(text);
                }
            }
        }
        catch (IOException e) {
            EventLogger.error("Exception", "File write failed: " + e.toString());
        }
    }
}
