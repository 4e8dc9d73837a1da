/*
 * Fetches speech audio for a URL on a new background thread, saves it to a single cache file and
 * hands that file to Media.playMedia. If the URL equals the last one fully downloaded, the cached
 * file is replayed without a network request. Each run holds the instance lock because all runs
 * share the cache file and lastRequestUrl. Context and HTTP client are stored in fields by
 * startStreaming before the thread starts and are read by the download.
 */
package com.fenbevan.android.translator;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class StreamingMediaPlayer {

    private Context context;

    /**
     * One fixed cache file reused for every download, so each new download overwrites the previous
     * audio.
     */
    private File downloadingMediaFile;

    private DefaultHttpClient httpclient = null;
    
    /**
     * Set only after a download has finished writing, so it always describes the current contents
     * of the cache file.
     */
    private String lastRequestUrl;

    public void interrupt() {
    }

    /**
     * Returns right after starting the thread; any failure is logged inside the thread and never
     * reaches the caller.
     */
    public void startStreaming(final Context activity, final String mediaUrl, DefaultHttpClient httpClient) throws IOException {
        this.context = activity;
        this.httpclient = httpClient;

        Runnable r = new Runnable() {
            public void run() {
                // One download or replay at a time, since they share the cache file.
                synchronized (StreamingMediaPlayer.this) {
                    try {
                        // Replay the cached file if the same URL was requested last time
                        if (mediaUrl.equals(lastRequestUrl)) {
                        	Media.playMedia(downloadingMediaFile);
                        } else {
                        	downloadAudioIncrement(mediaUrl);
                        }
                    } catch (Exception e) {
						Utilities.logExceptionToFlurry("Exception-StreamingMediaPlayer-startStreaming", mediaUrl + " " + lastRequestUrl, e);
                        Log.e(getClass().getName(), "Unable to initialize the MediaPlayer for fileUrl=" + mediaUrl, e);
                        return;
                    }
                }
            }
        };
        new Thread(r).start();
    }

    /**
     * Copies in 4096-byte blocks until read returns -1, then closes both streams, also on a failure.
     */
    private static void writeToFile(InputStream is, File file) throws IOException {
    	DataOutputStream fos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        byte[] buf = new byte[4096];
        try {
            while (true) {
            	int c = is.read(buf);
                if (c < 0) break;
                if (Main.debug) Main.log("##### writetofile: c = " + c);
                fos.write(buf, 0, c);
            }
        } finally {
            is.close();
            fos.close();
        }
    }
    
    private void downloadAudioIncrement(String mediaUrl) throws Exception {
        // A fixed name means only the most recent clip is ever cached.
        downloadingMediaFile = new File(context.getCacheDir(), "downloadingMedia.dat");
        downloadingMediaFile.deleteOnExit();
        // Cleared first so that if the download below fails, the next request for the same URL
        // downloads again instead of replaying a partial file.
        lastRequestUrl = null;

        if (downloadingMediaFile.exists()) {
        	downloadingMediaFile.delete();
        }
         
     	HttpGet httpget = new HttpGet(mediaUrl);
    	httpget.setHeader("user-agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US) AppleWebKit/525.13 (KHTML, like Gecko) Chrome/0.A.B.C Safari/525.13");
    	// The response body is written straight to the file before playback starts, so playback
    	// begins only after the whole clip is downloaded.
    	HttpResponse reponseFromServer = httpclient.execute(httpget);
    	writeToFile(reponseFromServer.getEntity().getContent(), downloadingMediaFile);
    	
        lastRequestUrl = mediaUrl;
        Log.e(getClass().getName(), "Buffered File length: " + downloadingMediaFile.length());

        Media.playMedia(downloadingMediaFile);
    }
}
