/*
 * Downloads one request's file over HTTP(S) into a ".temp" sibling, resuming with a Range request
 * when that temp file already exists, then checks length and checksum before renaming it to the
 * target. execute, or call from an executor, decides whether a download is needed, and
 * downloadFile does the transfer and reporting. The outcome goes to completeDownload or
 * handleFailure, which post start, complete or cancel through the DownloadStateHandler. retryCount
 * is shared state: subclasses set it, failures count it down, and success, interrupts or cancel
 * zero it, and once it reaches zero or below a cancel is posted. Outcomes are reported to
 * EventReporter with 13 for success and 14 for failure.
 */
package com.dorrarex.SDK.task;

import android.content.Context;
import android.os.Build;

import com.dorrarex.SDK.ChecksumUtils;
import com.dorrarex.SDK.ErrorCode;
import com.dorrarex.SDK.EventReporter;
import com.dorrarex.SDK.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

/**
 * Instances come from DownloadTaskFactory's subclasses; it implements raw Callable so it can be
 * submitted to an executor, yielding the target path.
 */
public abstract class DownloadTask implements Callable {
    private DownloadRequest request;
    /**
     * When true, an existing target file is deleted and fetched again without checking its
     * checksum.
     */
    private boolean forceRedownload;
    /**
     * Remaining attempts; after a failure, a value of zero or below makes handleFailure post a
     * cancel.
     */
    private int retryCount;
    private DownloadStateHandler stateHandler;

    public DownloadTask(Context context, DownloadRequest requestItem, DownloadListener listener,boolean isForce) {
        this.request = requestItem;
        this.stateHandler = new DownloadStateHandler(context, this.request, listener);
        this.forceRedownload = isForce;
        // Below API 8 (FROYO) HTTP keep-alive is switched off process-wide through the system
        // property.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }

    }

    private HttpURLConnection openConnection(String sURL, String requestId) throws IOException {
        URL url = new URL(sURL);
        String query = url.getQuery();
        if (query != null && query.length() > 0) {
            url = new URL(sURL + "&requestID=" + requestId);
        } else {
            url = new URL(sURL + "?requestID=" + requestId);
        }

        // Only the URL as given is logged, without the added requestID.
        LogUtils.verbose("Dorrarex_Download", "download :" + sURL);
        URI uri = null;

        try {
            uri = url.toURI();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        if(uri == null) {
            return null;
        }

        HttpURLConnection conn = null;
        // Any scheme other than http is handled as HTTPS.
        if(uri.getScheme().equalsIgnoreCase("http")){
            conn = (HttpURLConnection)url.openConnection();
        } else {
            conn = (HttpsURLConnection) url.openConnection();
        }

        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setUseCaches(false);
        conn.setDoInput(true);
        conn.setRequestMethod("GET");
        // This property is process-wide, so it affects every later connection, not only this one.
        System.setProperty("http.keepAlive", Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO?"false":"true");
        conn.setDoOutput(false);
        return conn;
    }

    /**
     * Same as openConnection, plus a Range header asking for the bytes from the downloaded offset
     * onward.
     */
    private HttpURLConnection openResumeConnection(String sURL, String requestId, long downloaded) throws IOException {
        URL url = new URL(sURL);
        String query = url.getQuery();
        if (query != null && query.length() > 0) {
            url = new URL(sURL + "&requestID=" + requestId);
        } else {
            url = new URL(sURL + "?requestID=" + requestId);
        }

        LogUtils.verbose("Dorrarex_Download", "download :" + sURL);
        URI uri = null;

        try {
            uri = url.toURI();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        if(uri == null) {
            return null;
        }
        HttpURLConnection httpUrlConnection = null;
        if(uri.getScheme().equalsIgnoreCase("http")){
            httpUrlConnection = (HttpURLConnection)url.openConnection();
        } else{
            httpUrlConnection = (HttpsURLConnection)url.openConnection();
        }
        httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
        // With 1024 bytes already in the temp file this sends "Range: bytes=1024-".
        httpUrlConnection.setRequestProperty("Range", "bytes=" + downloaded + "-");
        httpUrlConnection.setConnectTimeout(30000);
        httpUrlConnection.setReadTimeout(30000);
        httpUrlConnection.setUseCaches(false);
        httpUrlConnection.setDoInput(true);
        httpUrlConnection.setRequestMethod("GET");
        System.setProperty("http.keepAlive", Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO?"false":"true");
        httpUrlConnection.setDoOutput(false);
        return httpUrlConnection;
    }

    private void postStart() {
        this.stateHandler.postStart();
    }

    /**
     * Runs one download attempt on the calling thread. postStart fires first, and any failure
     * before the rename leaves completeDownload false, so the finally block then calls
     * handleFailure; a successful rename has already posted complete.
     */
    private void downloadFile(DownloadRequest requestItem, File file) {
        InputStream input = null;
        BufferedOutputStream output = null;
        HttpURLConnection conn = null;
        BufferedInputStream bufferedInputStream = null;
        boolean completeDownload = false;

        try {
            Thread.currentThread().setName("request.download()");
            this.postStart();
            // The body goes to the target path plus ".temp", for example "/data/ad.mp4.temp", and
            // is renamed to the target only after every check passes, so the target path never
            // holds a partial file.
            String tempFilePath = requestItem.getFile().getAbsolutePath() + ".temp";
            File tempFile = new File(tempFilePath);
            int httpStatusCode;
            long fileLength;
            // The temp file's size becomes the resume offset; without a temp file the download
            // starts at offset 0.
            if(tempFile.exists()){
                fileLength = tempFile.length();
                conn = this.openResumeConnection(requestItem.getUrl(), requestItem.getRequestId(), fileLength);
            } else{
                // Missing parent directories are created; a failure to create the empty temp file
                // is only logged, and the later FileOutputStream tries to create it again.
                if (!tempFile.getParentFile().exists()) {
                    tempFile.getParentFile().mkdirs();
                }

                try {
                    tempFile.createNewFile();
                } catch (Exception createException) {
                    LogUtils.error("Dorrarex", ErrorCode.FILE_ERROR_CREATE.toString(), new Object[]{tempFile});
                }
                conn = this.openConnection(requestItem.getUrl(), requestItem.getRequestId());
                fileLength = 0L;
            }

            if(null == conn){
                LogUtils.warn("Dorrarex_Download"," conn create fail ");
                retryCount--;
                return;
            }

            // getResponseCode sends the request; statuses below 200 or from 400 up take the error
            // path, and every other status is treated as a body to store.
            httpStatusCode = conn.getResponseCode();
            if (httpStatusCode < 200 || httpStatusCode >= 400) {
                // A temp file that already holds the whole body gets 416 for its Range; it is
                // removed so the next attempt starts from zero.
                if (httpStatusCode == 416) {
                    tempFile.delete();
                }
                // The error body is read one byte at a time into memory only for logging and
                // reporting; nothing is written to disk and completeDownload stays false.
                input = conn.getErrorStream();

                try {
                    bufferedInputStream = new BufferedInputStream(input);
                    int nextByte = bufferedInputStream.read();
                    ByteArrayOutputStream boas = new ByteArrayOutputStream(256);

                    while(true) {
                        if (nextByte == -1) {
                            // The collected error body is decoded as UTF-8 for both the log line
                            // and the reported event.
                            LogUtils.error("Dorrarex", ErrorCode.DOWNLOAD_ERROR_REQUEST_FAILED.toString(), new Object[]{requestItem.getUrl(), httpStatusCode, boas.toString("UTF-8")});

                            boas.close();
                            Map errorMap = new HashMap();
                            errorMap.put("downloadurl", requestItem.getUrl());
                            errorMap.put("error", "request [" + requestItem.getUrl() + "] failed " + "statusCode:" + httpStatusCode + "response:" + boas.toString("UTF-8"));
                            EventReporter.report("Dorrarex", errorMap, 14);
                            break;
                        }

                        // After an interrupt the rest of the stream is still read, but no longer kept
                        if (Thread.currentThread().isInterrupted()) {
                            this.retryCount = 0;
                        } else {
                            boas.write(nextByte);
                        }
                        nextByte = bufferedInputStream.read();
                    }
                } catch (InterruptedIOException interruptedException) {
                    // InterruptedIOException also covers socket timeouts, so a timed-out read ends
                    // further attempts by zeroing retryCount before returning.
                    this.retryCount = 0;
                    LogUtils.error("Dorrarex", ErrorCode.API_ERROR_WHILE_SUBMIT_EXCEPTION.toString(), new Object[]{interruptedException.getMessage()});
                    HashMap map = new HashMap();
                    map.put("downloadurl", requestItem.getUrl());
                    map.put("error", "Got exception while trying to submit event data: " + interruptedException.getMessage());
                    EventReporter.report("Dorrarex", map, 14);
                    return;
                }
                catch (Exception readException) {
                    LogUtils.error("Dorrarex", ErrorCode.API_ERROR_WHILE_SUBMIT_EXCEPTION.toString(), new Object[]{readException.getMessage()});
                    HashMap map = new HashMap();
                    map.put("downloadurl", requestItem.getUrl());
                    map.put("error", "Got exception while trying to submit event data: " + readException.getMessage());
                    EventReporter.report("Dorrarex", map, 14);
                    return;
                }



            } else {
                input = conn.getInputStream();

                try {
                    // Bytes are copied in chunks of up to 8192.
                    byte[] buffer = new byte[8192];
                    int n;
                    int totalWriteLength;
                    // A resume that the server answers with 206 appends to the existing temp file
                    // at its current end; "rws" writes each chunk and its metadata through to
                    // storage. Any other answer is the whole body and is written from the start.
                    if (fileLength > 0L && httpStatusCode == HttpURLConnection.HTTP_PARTIAL) {
                        RandomAccessFile randomAccessTempFile = new RandomAccessFile(tempFilePath, "rws");
                        randomAccessTempFile.seek(fileLength);
                        totalWriteLength = 0;

                        while (true) {
                            n = input.read(buffer, 0, 8192);
                            if (n == -1) {
                                randomAccessTempFile.close();
                                break;
                            }

                            // Once the thread is interrupted the loop still drains the stream but
                            // drops the bytes and zeroes retryCount; dropped bytes are not added
                            // to totalWriteLength.
                            if (Thread.currentThread().isInterrupted()) {
                                this.retryCount = 0;
                                continue;
                            }

                            totalWriteLength += n;
                            randomAccessTempFile.write(buffer, 0, n);
                        }
                    } else {
                        bufferedInputStream = new BufferedInputStream(input);
                        // A fresh download, or a whole body, opens the temp file without append,
                        // truncating whatever it held.
                        output = new BufferedOutputStream(new FileOutputStream(tempFile));
                        // A fresh or full-body download truncates the temp file, so bytes from an
                        // earlier attempt are not kept.
                        totalWriteLength = 0;

                        while (true) {
                            n = bufferedInputStream.read(buffer);
                            if (n == -1) {
                                output.flush();
                                output.close();
                                break;
                            }

                            if (Thread.currentThread().isInterrupted()) {
                                this.retryCount = 0;
                                continue;
                            }

                            totalWriteLength += n;
                            output.write(buffer, 0, n);
                        }
                    }

                    // Only this response's bytes are compared with its Content-Length, so for a
                    // 206 resume the count leaves out what was already on disk. getContentLength
                    // gives -1 without the header, which no count equals. On a mismatch the temp
                    // file is kept and the next attempt resumes from it.
                    if (totalWriteLength != conn.getContentLength()) {
                        LogUtils.error("Dorrarex", ErrorCode.DOWNLOAD_ERROR_FAIL_BY_LENGTH_NOT_EQUAL.toString(), new Object[]{requestItem.getUrl(), tempFile, totalWriteLength, conn.getContentLength()});
                        HashMap map = new HashMap();
                        map.put("downloadurl", requestItem.getUrl());
                        map.put("error", "totalWriteLength=" + totalWriteLength + "is not equals to CntentLength" + conn.getContentLength());
                        EventReporter.report("Dorrarex", map, 14);
                    } else if (!ChecksumUtils.checksum(tempFile).equals(requestItem.getChecksum())) {
                        LogUtils.warn("Dorrarex_Download", "checksum mismatch for [" + requestItem.getUrl() + "] at path: [" + tempFile + "]");
                        HashMap map = new HashMap();
                        map.put("downloadurl", requestItem.getUrl());
                        map.put("error", "checksum of [" + requestItem.getUrl() + "] does not match");
                        EventReporter.report("Dorrarex", map, 14);
                        tempFile.delete();
                    } else {
                        LogUtils.info("Dorrarex", "downloaded success [" + requestItem.getUrl() + "] to path: [" + tempFile + "]");
                        Map successMap = new HashMap();
                        successMap.put("downloadurl", requestItem.getUrl());
                        successMap.put("contentlength", conn.getContentLength());
                        EventReporter.report("Dorrarex", successMap, 13);
                        tempFile.renameTo(file);
                        // Setting this flag keeps the finally block from also calling
                        // handleFailure for a finished download.
                        completeDownload = true;
                        this.completeDownload();
                    }
                } catch (InterruptedIOException interruptedException) {
                    // A timeout or interrupt during the body read ends further attempts, like the
                    // one on the error path.
                    this.retryCount = 0;
                    LogUtils.error("Dorrarex", ErrorCode.API_ERROR_WHILE_SUBMIT_EXCEPTION.toString(), new Object[]{interruptedException.getMessage()});
                    HashMap map = new HashMap();
                    map.put("downloadurl", requestItem.getUrl());
                    map.put("error", "Got exception while trying to submit event data: " + interruptedException.getMessage());
                    EventReporter.report("Dorrarex", map, 14);
                    return;
                } catch (Exception writeException) {
                    LogUtils.error("Dorrarex", ErrorCode.API_ERROR_WHILE_SUBMIT_EXCEPTION.toString(), new Object[]{writeException.getMessage()});
                    HashMap map = new HashMap();
                    map.put("downloadurl", requestItem.getUrl());
                    map.put("error", "Got exception while trying to submit event data: " + writeException.getMessage());
                    EventReporter.report("Dorrarex", map, 14);
                    return;
                }
            }

            LogUtils.info("Dorrarex", "task %s success." + requestItem.getUrl());
        } catch (InterruptedIOException interruptedException) {
            // Same handling as the inner catches, for failures while opening the connection or
            // reading the status.
            this.retryCount = 0;
            LogUtils.error("Dorrarex", ErrorCode.API_ERROR_WHILE_SUBMIT_EXCEPTION.toString(), new Object[]{interruptedException.getMessage()});
            Map errorMap = new HashMap();
            errorMap.put("downloadurl", requestItem.getUrl());
            errorMap.put("error", "Got exception while trying to submit event data: " + interruptedException.getMessage());
            EventReporter.report("Dorrarex", errorMap, 14);
        } catch (Exception exception) {
            LogUtils.error("Dorrarex", ErrorCode.API_ERROR_WHILE_SUBMIT_EXCEPTION.toString(), new Object[]{exception.getMessage()});
            Map errorMap = new HashMap();
            errorMap.put("downloadurl", requestItem.getUrl());
            errorMap.put("error", "Got exception while trying to submit event data: " + exception.getMessage());
            EventReporter.report("Dorrarex", errorMap, 14);
        } finally {
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }

            if (input != null) {
                try {
                    input.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }

            if (output != null) {
                try {
                    output.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }

            if (conn != null) {
                conn.disconnect();
            }

            // Every return and exception above passes through here, so an attempt that did not
            // succeed counts down through handleFailure.
            if (!completeDownload) {
                this.handleFailure();
            }

        }

    }

    /**
     * Counts one failed attempt, or drops retryCount to zero when the thread is interrupted. With
     * retryCount 2, a failure leaves 1 and nothing is posted; the next leaves 0 and a cancel goes
     * to the listener.
     */
    private void handleFailure() {
        if (!Thread.currentThread().isInterrupted()) {
            --this.retryCount;
        } else {
            this.retryCount = 0;
        }

        LogUtils.info("Dorrarex_Download", "downloadFileFaile, reTryCount:%d downloadFileItem_:%s", this.retryCount, this.request.getUrl());
        if (this.retryCount <= 0) {
            this.stateHandler.postCancel();
        }

    }

    /**
     * execute also calls this when the existing file already matches, so the listener then gets
     * complete without an earlier start.
     */
    private void completeDownload() {
        this.retryCount = 0;
        this.stateHandler.postComplete();
    }

    protected void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    @Override
    public Object call() {
        return this.execute();
    }

    /**
     * Zeroing first means handleFailure lands at -1, or 0 when interrupted, so a cancel is always
     * posted; this method only changes retryCount and notifies, and does not touch a running
     * transfer.
     */
    public void cancel() {
        LogUtils.info("Dorrarex_Download", "cancel download %s", this.request.getUrl());
        this.retryCount = 0;
        this.handleFailure();
    }

    /**
     * Reuses, replaces or fetches the target and runs at most one download attempt; the returned
     * path is the target's whether or not the file now exists.
     */
    public String execute() {
        File file = this.request.getFile();
        // An existing file is kept only when its checksum matches the request's; otherwise it is
        // deleted and fetched again.
        if (file.exists() && !this.forceRedownload) {
            LogUtils.info("Dorrarex", "request [%s] did downloaded:");
            if (ChecksumUtils.checksum(file).equals(this.request.getChecksum())) {
                this.completeDownload();
            } else {
                file.delete();
                this.downloadFile(this.request, file);
            }
        } else {
            // With forceRedownload the old target is removed first, but a leftover ".temp" file is
            // still resumed by downloadFile.
            if (this.forceRedownload && file.exists()) {
                file.delete();
            }

            this.downloadFile(this.request, file);
        }

        return this.request.getFile().getAbsolutePath();
    }
}
