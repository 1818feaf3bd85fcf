package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import standin.StubSettings;

/**
 * Stand-in for the iFlytek speech SDK's SpeechRecognizer: a recognition service that "hears"
 * the phrases of stub_settings.properties (speech.words: phrases split by ';', words by
 * spaces). A session reports, on the main thread: begin, one result per phrase, with the end of
 * speech before the last (flagged) one, as the service sends it; or an error when nothing is heard.
 */
public class SpeechRecognizer {
	private Handler handler = new Handler(Looper.getMainLooper());
	/** The running session; null when none. */
	private Object session;
	private boolean listening;

	public static SpeechRecognizer createRecognizer(Context context) {
		return new SpeechRecognizer();
	}

	/** The same words are heard whatever the language, accent or rate, so parameters change nothing. */
	public void setParameter(String key, String value) {
	}

	public void startListening(final RecognizerListener listener) {
		cancel();
		final Object s = new Object();
		session = s;
		listening = true;
		final List<String> phrases = new ArrayList<String>();
		for (String ph : StubSettings.load().getProperty("speech.words", "").split(";")) {
			if (ph.trim().length() > 0) {
				phrases.add(ph.trim());
			}
		}
		if (phrases.isEmpty()) {
			post(s, new Runnable() {
				public void run() {
					cancel();
					listener.onError(new SpeechError("nothing heard"));
				}
			});
			return;
		}
		post(s, new Runnable() {
			public void run() {
				listener.onBeginOfSpeech();
			}
		});
		for (int i = 0; i < phrases.size(); i++) {
			final String json = result(phrases.get(i));
			final boolean last = i == phrases.size() - 1;
			if (last) {
				post(s, new Runnable() {
					public void run() {
						stopListening();
						listener.onEndOfSpeech();
					}
				});
			}
			post(s, new Runnable() {
				public void run() {
					if (last) {
						cancel();
					}
					listener.onResult(new RecognizerResult(json), last);
				}
			});
		}
	}

	/** Stops hearing; what was heard is still delivered. */
	public void stopListening() {
		listening = false;
	}

	/** Drops the session; nothing more is delivered. */
	public void cancel() {
		session = null;
		listening = false;
	}

	public boolean isListening() {
		return listening;
	}

	public void destroy() {
		cancel();
	}

	/** Runs r on the main thread if session s is still the running one. */
	private void post(final Object s, final Runnable r) {
		handler.post(new Runnable() {
			public void run() {
				if (session == s) {
					r.run();
				}
			}
		});
	}

	/** {"ws":[{"cw":[{"w":word}]},...]} for the words of a phrase. */
	private static String result(String phrase) {
		JsonArray ws = new JsonArray();
		for (String word : phrase.split("\\s+")) {
			JsonObject w = new JsonObject();
			w.addProperty("w", word);
			JsonArray cw = new JsonArray();
			cw.add(w);
			JsonObject o = new JsonObject();
			o.add("cw", cw);
			ws.add(o);
		}
		JsonObject root = new JsonObject();
		root.add("ws", ws);
		return root.toString();
	}
}
