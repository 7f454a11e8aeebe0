/*
 * Downloads videos one at a time into the app cache directory and records each stored file in a
 * ten-entry LRUCache, whose eviction deletes the oldest file. cacheVideo queues a task on a
 * single-thread executor; the task sets the shared listener, then download fetches the URL, skips
 * the copy when an existing file is no more than 100 bytes short of the reported length, streams
 * the body into the file and reports success or the exception to the listener on the worker
 * thread.
 */
package com.dordelor.ads.videoAds;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoCacheHelper {

    private ExecutorService executor;
    private Context context;
    private VideoCacheListener listener;
    private LRUCache cache;

    public VideoCacheHelper(Context context){
        this.context=context;
        // A single worker keeps downloads in submission order, so the listener field set by each
        // task stays in place for that task's callbacks.
        executor = Executors.newSingleThreadExecutor();
        // Keys are absolute paths, and LRUCache deletes the file named by the key it evicts, so
        // each key must match the path that download writes.
        cache=new LRUCache(10,context);
    }

    private Runnable createDownloadTask(final Uri videoUri) {
        return () -> download(videoUri);
    }

    private void download(Uri videoUri){
        HttpURLConnection urlConnection = null;
        InputStream videoStream = null;
        FileOutputStream fileOutput = null;
        try {
            URL downloadUrl = new URL(videoUri.toString());
            urlConnection = (HttpURLConnection) downloadUrl.openConnection();
            urlConnection.connect();
            // Any non-200 response is reported as an error, e.g. 404 for a bad URL.
            if(urlConnection.getResponseCode() != 200){
                throw new IOException("HTTP " + urlConnection.getResponseCode());
            }
            // Returns -1 when the server sends no length, and then any existing file passes the
            // size check below.
            int totalFileSize = urlConnection.getContentLength();
            videoStream = urlConnection.getInputStream();
            File outputFile = resolveCacheFile(videoUri.getLastPathSegment());
            // A file up to 100 bytes shorter than the reported length counts as complete: length
            // 5000 and a 4950-byte file give 5000 <= 5050, so the copy is skipped.
            if(outputFile.exists() && totalFileSize <= (outputFile.length() + 100)){
                if(listener!=null) {
                    listener.onVideoCached(videoUri);
                }
                cache.addToCache(context.getCacheDir() + "/" + videoUri.getLastPathSegment());
                return;
            }
            fileOutput = new FileOutputStream(outputFile);
            byte[] buffer = new byte[1024 * 5];
            int bufferLength = 0;
            while ((bufferLength = videoStream.read(buffer)) != -1) {
                // Stops without a callback once the executor has been shut down.
                if (executor.isShutdown() || executor.isTerminated()) {
                    videoStream.close();
                    return;
                }
                fileOutput.write(buffer, 0, bufferLength);
            }
            if(listener!=null) {
                listener.onVideoCached(videoUri);
            }
            cache.addToCache(context.getCacheDir() + "/" + videoUri.getLastPathSegment());
        } catch (Exception e) {
            // Failures of any kind, including a non-200 status or a rejected file name, end up
            // here.
            if(listener!=null) {
                listener.onVideoError(e);
            }
        }
        finally {
            try{
                if(fileOutput != null){
                    fileOutput.close();
                }
                if(videoStream != null){
                    videoStream.close();
                }
            }
            catch(IOException e){
                //ignore
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    private File resolveCacheFile(String name) throws IOException {
        File cacheDir = context.getCacheDir();
        File file = new File(cacheDir, name);
        // The trailing separator keeps a sibling directory whose name merely starts with the cache
        // directory's name from matching; a name such as ../x resolves outside the directory and
        // is rejected.
        String basePath = cacheDir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid video file name: " + name);
        }
        return file;
    }

    public void cacheVideo(Uri videoUri, VideoCacheListener listener) {
        // The listener is one shared field, set on the executor thread just before this call's
        // download runs.
        executor.execute(() -> {
            this.listener=listener;
            createDownloadTask(videoUri).run();
        });
    }

    public void release() {
    }
}
