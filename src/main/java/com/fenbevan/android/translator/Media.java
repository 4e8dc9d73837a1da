/*
 * Speaks text by cutting it into chunks of at most 80 characters and playing them one after
 * another through a shared StreamingMediaPlayer. speakText fills a static queue and requests only
 * the first chunk. StreamingMediaPlayer downloads the audio and calls back into playMedia, and the
 * completion listener set in doPlay takes the next queued chunk and requests it, so the chunks
 * form a chain until the queue is empty. The queue, language, activity and HTTP client are static
 * and shared by all of these steps, so a new speakText call replaces any pending chunks.
 */
package com.fenbevan.android.translator;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;

public class Media {
	private static StreamingMediaPlayer streamingMediaPlayer = new StreamingMediaPlayer();
	/**
	 * Request template whose LANG and TEXT placeholders are filled in by speakTextWorker for each
	 * chunk.
	 */
	private static String speakUrl = "http://translate.google.com/translate_tts?ie=UTF-8&tl=LANG&q=TEXT";
	private static DefaultHttpClient httpclient = null;
	/**
	 * The player created by the latest playMedia call; each call replaces the reference.
	 */
	public static MediaPlayer mediaPlayer;

	/**
	 * Longest chunk length; the search for a break point starts 10 characters before it.
	 */
	private static int MAX = 80;
	/**
	 * Chunks still waiting to be spoken, consumed in order by the completion listener.
	 */
	private static List<String> _textList = new ArrayList<String>();
	private static String _lang;
	private static Activity _activity;
	
	public Media() {
		
	}

	public static synchronized boolean speakText(String text, String lang, Activity activity) {
		try {
			if (text == null) return false;

			// Clearing drops chunks left over from an earlier call, so the running playback chain
			// continues with the new text instead.
			_textList.clear();
			// Language and activity are kept for the completion listener, which has no other way
			// to reach them for later chunks.
			_lang = lang;
			_activity = activity;
			
			// Stored statically so every later chunk's request reuses the same client.
			httpclient = HttpRequest.getThreadSafeClient();

			// Split long text into chunks, breaking at a space where possible
			while (text.length() > MAX) {
				// Cuts at the first space at or after index 70. A 200-character text with its
				// first such space at 73 gives a 73-character chunk, and the rest begins with that
				// space. With no space from 70 to 80 it cuts at exactly 80.
				int pos = text.indexOf(' ', MAX-10);
				if (pos < 0 || pos > MAX) pos = MAX;
				String t = text.substring(0, pos);
				_textList.add(t);
				text = text.substring(pos);
			}
			_textList.add(text);
			if (_textList.size() <= 0) {
				httpclient.getConnectionManager().shutdown();
				return true;
			}

			// Only the first chunk is requested now; the rest wait in the queue until playback of
			// the previous one completes.
			text = _textList.remove(0); 
			if (Utilities.isEmpty(text)) {
				return false;
			}
			return speakTextWorker(text, lang, activity);
		} catch (Exception e) {
			Utilities.logExceptionToFlurry("Exception-Media-speakText", speakUrl, e);
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns true once streaming has been started on another thread, so download or playback
	 * failures never reach this result.
	 */
	private static synchronized boolean speakTextWorker(String text, String lang, Activity activity) throws IOException {
		String encodedText = URLEncoder.encode(text, "UTF-8");
		// LANG is replaced before the text is inserted, so a chunk containing the word LANG is not
		// altered. Example: "hi there" with "ko" gives tl=ko&q=hi+there.
		String url = speakUrl.replace("LANG", lang).replace("TEXT", encodedText);
		if (Main.debug) Main.log("#### listenText: url = " + url);

		streamingMediaPlayer.startStreaming(activity, url, httpclient);
		return true;
	}

	/**
	 * Opens the file, hands its descriptor to a new player, then closes the stream, which
	 * MediaPlayer allows once setDataSource returns; if that call fails, the player is released
	 * and the error rethrown.
	 */
	static void playMedia(File mediaFile) throws IllegalArgumentException, IllegalStateException, IOException   {
		FileInputStream fis = new FileInputStream(mediaFile);
		
		mediaPlayer = new MediaPlayer();		
		try {
			mediaPlayer.setDataSource(fis.getFD());
		} catch (IOException | RuntimeException e) {
			mediaPlayer.release();
			throw e;
		} finally {
			fis.close();
		}
		
		doPlay(mediaPlayer);
	}
	
	/**
	 * Prepares asynchronously and starts playback from the prepared callback, so the calling
	 * thread is not blocked.
	 */
	private static void doPlay(MediaPlayer mediaPlayer) {
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);	    	
		mediaPlayer.prepareAsync();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		   	public void onPrepared(MediaPlayer mp) {
		   		if (Main.debug) Main.log("listenTransation: onPrepared");
		   	   	mp.start();
		   	   	if (Main.debug) Main.log("listenTransation: onPrepared, start called");
		   	}
		});
		
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
		   		if (Main.debug) Main.log("listenTransation: onCompletion");
				// Each chunk gets its own player, so this one is released before the next chunk's
				// download creates another.
				if (mp != null)
					mp.release();	//It will release resources after play is finished 
				try {
					// Plays the next queued chunk, if any.
					if (_textList.size() > 0) {
						String text = _textList.remove(0);
						if (text != null) {
							speakTextWorker(text, _lang, _activity);
						}
					}
				} catch (IOException e) {
					Utilities.logExceptionToFlurry("Exception-Media-onCompletion", speakUrl, e);
					e.printStackTrace();
				}
			}
        });
		
		// Returning false lets the player go on to its completion handling, which moves on to the
		// next queued chunk.
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int code, int code2) {
				if (Main.debug) Main.log("listenTransation: onError: code = " + code + ", code2 = " + code2);
				if (mp != null)
					mp.release();
				return false;
		   }
		});
	}
}
