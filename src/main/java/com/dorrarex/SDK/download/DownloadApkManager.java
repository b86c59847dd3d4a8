/*
 * Starts APK downloads and installs downloaded APKs. On Android N and later, downloadApk hands the
 * url to DownloadUtils; on older versions it picks a file name and enqueueDownload queues a
 * request with the system DownloadManager, saved under the public Downloads directory with a
 * notification shown. queryDownloadStatus reads a download's status and local URI by id, and
 * installApk opens a file URI with the package installer.
 */
package com.dorrarex.SDK.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorrarex.SDK.DownloadUtils;
import com.dorrarex.SDK.ErrorCode;
import com.dorrarex.SDK.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadApkManager {

    /**
     * Returns without queuing when the platform lacks DownloadManager, the url is empty, or the
     * Uri or request cannot be built. saveName is both the saved file's name and the source of the
     * notification title.
     */
    private void enqueueDownload(Context context,String url,String downLoadTitle,String saveName) {
        if (!isDownloadSupported()) {
            return;
        }

        Uri resource = null;

        if (url == null || url.isEmpty()) {
            return;
        }

        url = url.trim();

        url = url.startsWith("http") ? url : "http://" + url;

        DownloadManager.Request request;

        try {
            resource = Uri.parse(url);
            request = new DownloadManager.Request(resource);
        } catch (Exception e) {
           e.printStackTrace();
            return;
        }

        // 标题只取文件名中冒号之前的部分
        request.setTitle(saveName.split(":")[0]);
        request.setDescription(downLoadTitle);

        // allowScanningByMediaScanner and setNotificationVisibility exist only from API 11, so
        // older versions get neither.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }


        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        // A Downloads path that exists as a plain file, or a missing one that mkdirs cannot
        // create, aborts with a toast before anything is queued.
        if (downloadDir.exists()) {
            if (!downloadDir.isDirectory()) {
                Toast.makeText(context, "下载文件夹不存在", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (!downloadDir.mkdirs()) {
                Toast.makeText(context, "下载文件夹不存在", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        try {
            // A failure to set the destination is only printed, and the request is still enqueued
            // below.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, saveName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DownloadManager manager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }

    /**
     * DownloadManager was added in API 9 (Gingerbread), so older devices skip downloading.
     */
    private static boolean isDownloadSupported()
    {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Returns a map with "fileName" (the COLUMN_LOCAL_URI string) and "status" (the
     * DownloadManager status int), or null when no row matches the id; the cursor is closed on
     * both paths.
     */
    public Map<String,Object> queryDownloadStatus(Context context,long downLoadId)
    {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downLoadId);

        Cursor c = dm.query(query);


        if(c.moveToFirst()){
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

            String fileName = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

            Map<String,Object> map = new HashMap<String,Object>();
            map.put("fileName",fileName);
            map.put("status",status);

            c.close();
            return map ;

        }

        c.close();

        return null;
    }


    //使用隐式Intent安装apk，文件不存在时不做任何操作
    public  void installApk(Context context, String filePath) {

        try{
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // filePath is read as a URI, so a file URI such as the fileName from
            // queryDownloadStatus works, and getPath gives the file to check.
            Uri uri = Uri.parse(filePath);

            File file = new File(uri.getPath());
            if(file.exists()){
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // The new-task flag lets the installer start from a context that is not an
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
            }

        }catch (Exception e)
        {
            LogUtils.error("DownLoadApkManager",
                    ErrorCode.DOWNLOAD_ERROR_INSTALLAPK_FAILED.toString(), e,
                    new Object[0]);

            e.printStackTrace();
        }

    }


    public void downloadApk(Context context,String url,String downLoadTitle) {

        // On N and later, empty urls are ignored silently, while older versions show the start
        // toast and queue through enqueueDownload.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            if (!TextUtils.isEmpty(url)) {

                DownloadUtils.download(context,url);
            }
        }else
        {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            Toast.makeText(context, "下载开始", Toast.LENGTH_SHORT).show();
            //下载的文件名
            String[] split = url.split("/");
            String name = split[split.length-1];
            // The file name is the last "/" segment; a segment like "app.APK" is kept, but
            // "app.apk?v=1" does not end in ".apk", so the caller's title plus ".apk" is used
            // instead.
            if(name !=null && name.toLowerCase().endsWith(".apk")){
                downLoadTitle = name;
            }else{
                downLoadTitle = downLoadTitle+".apk";
            }

            try {
                // The fixed text becomes the notification description and the chosen name becomes
                // the saved file name and title.
                enqueueDownload(context,url,"下载apk",downLoadTitle);
            }catch (SecurityException exception)
            {
                exception.printStackTrace();
                Toast.makeText(context, "请先给予应用权限", Toast.LENGTH_SHORT).show();
            }
        }

    }

}
