package com.iflytek.cloud.speech;

/**
 * Stand-in for the iFlytek speech SDK's RecognizerListener: follows one listening session.
 */
public interface RecognizerListener {

	void onBeginOfSpeech();

	void onError(SpeechError error);

	void onEndOfSpeech();

	void onResult(RecognizerResult results, boolean isLast);

	void onVolumeChanged(int volume);

	void onEvent(int eventType, int arg1, int arg2, String msg);
}
