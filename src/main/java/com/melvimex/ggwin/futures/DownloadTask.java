/*
 * Downloads a URL into the download folder under a given file name, reusing an existing file of
 * that name instead of fetching again. The body is streamed into a randomly named .tmp file while
 * DownloadEvent progress is posted on the default EventBus, then it is gunzipped when the reply is
 * gzip-encoded, checked against an MD5 embedded in the URL, and renamed to the final name.
 * downloadFile is package-private, so its callers must be in this package.
 */
package com.melvimex.ggwin.futures;

import com.melvimex.ggwin.events.CountEvent;
import com.melvimex.ggwin.events.DownloadEvent;
import com.melvimex.ggwin.utils.AppEnvironment;
import com.melvimex.ggwin.utils.EventLogger;
import com.melvimex.ggwin.utils.FileUtils;
import com.melvimex.ggwin.utils.StringUtils;
import com.melvimex.ggwin.utils.TokenUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Task for download everything from a url
 */
public abstract class DownloadTask implements Callable<File> {

    protected String tag = "DownloadCallable";

    File downloadFile(final String url, final String fileName) throws Exception {
        final File targetFile;
        {
	        final File downloadDir = AppEnvironment.getInstance().getDownloadDir();
	        final File destFile = new File(downloadDir, fileName);

	        // download file only when it is not exists
	        if (destFile.exists() && destFile.isFile()) {
		        targetFile = destFile;
	        } else {
		        final URL downloadUrl = new URL(url);
		        final URLConnection connection = downloadUrl.openConnection();
		        connection.setConnectTimeout(15000);
		        connection.setReadTimeout(15000);
		        // A gzip reply is recognised below from the Content-Encoding header and inflated
		        // into a separate file.
		        connection.addRequestProperty("Accept-Encoding", "identity,gzip");

		        final String randomText = TokenUtils.randomToken(16);
		        final String tmpFileName = randomText + ".tmp";
		        final File tmpFile = new File(downloadDir, tmpFileName);
		        // createNewFile returns false if the random name is already taken, which aborts
		        // the download.
		        if (!tmpFile.createNewFile()) {
                    EventLogger.error(tag, "暫存檔建立失敗: " + tmpFileName);
				    throw new Exception("Cannot download native-app/asset-bundle");
		        }
                EventLogger.error(tag, "Save to tmp file: " + tmpFileName);

		        long elapsed, now = System.currentTimeMillis();
		        // Identifies this download in every DownloadEvent it posts.
		        String token = StringUtils.randomAlphanumeric(6);
		        byte[] buffer = new byte[16 * 1024];
		        // Each chunk is also kept in memory as a second copy of the body, used below if
		        // the file on disk comes out shorter.
		        ByteArrayOutputStream bos = new ByteArrayOutputStream();
		        final String contentEncoding;
		        int totalBytesRead = 0;
		        final InputStream inputStream = connection.getInputStream();
		        try (final InputStream bis = new BufferedInputStream(inputStream)) {
			        try (final OutputStream outputStream = new FileOutputStream(tmpFile)) {
				        for (final String headerName : connection.getHeaderFields().keySet()) {
                            EventLogger.info(tag, "Download-Header: " + headerName + " => " + connection.getHeaderField(headerName));
				        }
				        contentEncoding = connection.getHeaderField("Content-Encoding");

                        EventLogger.info(tag, "Start receive download file: " + url + ", " + outputStream);
				        long beginTimeMills = System.currentTimeMillis();
				        int contentLength = connection.getContentLength();
				        // With no Content-Length (-1), progress is reported against an assumed 15
				        // MiB, so 3 MiB read shows as 3145728 of 15728640 bytes.
				        if (contentLength < 0) {
					        contentLength = 15 * 1024 * 1024;
				        }

				        int len;
				        // now is reset after each chunk, so elapsed covers the read of this chunk
				        // and both writes.
				        for (; (len = bis.read(buffer)) != -1; now = System.currentTimeMillis()) {
					        outputStream.write(buffer, 0, len);
					        bos.write(buffer, 0, len);
					        totalBytesRead += len;

					        if (len > 0) {
						        elapsed = System.currentTimeMillis() - now;
						        EventBus.getDefault().post(new DownloadEvent(token, len, totalBytesRead, contentLength, elapsed));
					        }
				        }
				        elapsed = System.currentTimeMillis() - now;
				        // The closing event carries len of -1 and the full byte total, marking the
				        // end of the stream.
				        EventBus.getDefault().post(new DownloadEvent(token, len, totalBytesRead, contentLength, elapsed));
				        // now is reused to hold the whole transfer time in milliseconds.
				        now = System.currentTimeMillis() - beginTimeMills;
                        EventLogger.error(tag, "download file cost: " + now + ", total: " + totalBytesRead + "(" + contentLength + ")");
				        outputStream.flush();
				        bos.flush();
			        }
		        }
		        // If the file holds fewer bytes than were read, it is rewritten from the in-memory
		        // copy.
		        if (tmpFile.length() < totalBytesRead) {
                    EventLogger.error(tag, "下載檔案發生靈異事件, 暫存檔案長度:" + tmpFile.length() +  ", 備案緩存長度:" + bos.size() + ", 覆蓋他");
	                try (OutputStream fileOutputStream = new FileOutputStream(tmpFile)) {
	                    bos.writeTo(fileOutputStream);
	                    fileOutputStream.flush();
	                }
		        }
		        bos.reset();
		        EventBus.getDefault().post(new CountEvent(2));

                EventLogger.info(tag, "Recv Content-Encoding: " + contentEncoding);

		        if ("gzip".equalsIgnoreCase(contentEncoding)) {
			        final String inflatedToken = TokenUtils.randomToken(16);
			        final String inflatedFileName = inflatedToken + ".tmp";
			        final File inflatedFile = new File(downloadDir, inflatedFileName);
			        // Inflated data goes to a second random .tmp file; if gunzip fails the file is
			        // used as downloaded.
			        if (FileUtils.gunzipFile(tmpFile, inflatedFile)) {
                        EventLogger.error(tag, "Decompress  GZip: Success");
				        targetFile = inflatedFile;
			        } else {
                        EventLogger.error(tag, "Decompress  GZip: Failed");
				        targetFile = tmpFile;
			        }
		        } else {
			        targetFile = tmpFile;
		        }

		        // md5 check for *.zip
		        Matcher m = Pattern.compile("^https?://.*/([a-z0-9\\-]+)-([a-f0-9]{8})-([a-f0-9]{32})\\.zip$", Pattern.CASE_INSENSITIVE).matcher(url);
		        if (m.matches() && m.groupCount() >= 3) {
                   EventLogger.warn(tag, "File url matches: ../{project desc}-{commit}-{checksum}.zip, verifying...");
			        final String expectedMd5 = m.group(3);
			        final String actualMd5 = FileUtils.md5File(targetFile);
                   EventLogger.warn(tag, "Checksum: " + actualMd5);
			        // An empty checksum skips the check; any other mismatch throws before the
			        // destination name is created.
			        if (!actualMd5.isEmpty() && !actualMd5.equals(expectedMd5)) {
                       EventLogger.error(tag, "Incorrect Download File! (" + actualMd5 + ")");
				        throw new Exception("Incorrect Download File");
			        }
                   EventLogger.warn(tag, "The file has been verified: " + url);
		        }

		        // Renaming comes last, so the final name only appears once the file has passed
		        // every step above.
		        if (!targetFile.renameTo(destFile)) {
					throw new Exception("Cannot download native-app/asset-bundle");
		        }
		        return destFile;
	        }
        }
        return targetFile;
    }
}
