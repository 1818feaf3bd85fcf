package com.iflytek.cloud.speech;

import android.os.Bundle;

/**
 * Stand-in for the iFlytek speech SDK's SpeechListener: told when a login ends (error null =
 * success).
 */
public interface SpeechListener {

	void onEvent(int eventType, Bundle params);

	void onData(byte[] data);

	void onCompleted(SpeechError error);
}
