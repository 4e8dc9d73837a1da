/*
 * Runs as a TimerTask on the timer's own thread. It GETs the link, decodes the body as UTF-8 and
 * passes it with the Main instance to HandleTranslation.extractTranslation, which does all
 * parsing. Any failure is reported to Flurry with the link, printed and swallowed, so nothing is
 * passed on in that case.
 */
package com.fenbevan.android.translator;

import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Fetches a translation off the UI thread and hands the answer to HandleTranslation.
 */
public class HttpRequest extends TimerTask {
	private final Main main;
	private final String link;

	public HttpRequest(Main main, String link) {
		this.main = main;
		this.link = link;
	}

	@Override
	public void run() {
		try {
			// A new client with its own connection manager is built on every run.
			HttpResponse response = getThreadSafeClient().execute(new HttpGet(link));
			String html = EntityUtils.toString(response.getEntity(), "UTF-8");
			HandleTranslation.extractTranslation(main, html);
		} catch (Exception e) {
			Utilities.logExceptionToFlurry("Exception-HttpRequest-run", link, e);
			e.printStackTrace();
		}
	}

	/**
	 * A client whose connections may be used from several threads, as Media's downloads are.
	 */
	public static DefaultHttpClient getThreadSafeClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		ClientConnectionManager manager = client.getConnectionManager();
		HttpParams params = client.getParams();
		// The first client only supplies its default params and scheme registry. The returned
		// client wraps them in a ThreadSafeClientConnManager.
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params,
				manager.getSchemeRegistry()), params);
	}
}
