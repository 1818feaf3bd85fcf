package com.iflytek.cloud.speech;

/**
 * Stand-in for the iFlytek speech SDK's SpeechError: why a login or a recognition failed.
 */
public class SpeechError extends Exception {

	SpeechError(String description) {
		super(description);
	}
}
