package com.iflytek.cloud.speech;

/**
 * Stand-in for the iFlytek speech SDK's RecognizerResult: one piece of heard text as JSON
 * {"ws":[{"cw":[{"w":word}]},...]}.
 */
public class RecognizerResult {
	private String resultString;

	RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
