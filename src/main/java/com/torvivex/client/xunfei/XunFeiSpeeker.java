/*
 * Shows a popup for voice dictation and inserts the recognized text into an EditText at the
 * cursor. The constructor logs in to the speech service and creates the recognizer.
 * openSpeekerDialog then builds the popup, sets recognizer parameters from the saved "xfl"
 * preference and starts listening. The listener callbacks switch the wave animation on and off and
 * insert each result. The shared done flag, set by the ok button or by the end of speech, lets the
 * final result close the popup. Tapping the language label cycles the language, saves it and
 * restarts recognition one second later.
 */
package com.torvivex.client.xunfei;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.speech.RecognizerListener;
import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;
import com.iflytek.cloud.speech.SpeechRecognizer;
import com.iflytek.cloud.speech.SpeechUser;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.Timer;
import java.util.TimerTask;

public class XunFeiSpeeker implements View.OnClickListener {
	private Context mContext;
	private EditText message;

	private PopupWindow speeker;

	private TextView language;
	private TextView ok;
	private ImageView l_voice;
	private ImageView r_voice;
	private ImageView l_voice_stop;
	private ImageView r_voice_stop;

	private RelativeLayout speeker_layout;
	private ProgressBar pBar;

	// 语音听写对象
	private SpeechRecognizer iatRecognizer;

	// 最近一次的听写结果
	private String input = null;
	/**
	 * Set to true by the ok button while listening or by onEndOfSpeech, and read in onResult
	 * together with isLast to decide whether the popup closes.
	 */
	private boolean done = false;
	private AnimationDrawable l_Anima;
	private AnimationDrawable r_Anima;

	/**
	 * Holds the pending language restart and is null when none is scheduled; delay and dismissPop
	 * both cancel it and set it back to null.
	 */
	private Timer timer = null;
	private String XUNFEI_KEY;

	// appid
	private static String MOTNT_XUNFEI_KEY = "YOUR_XUNFEI_APPID";

	public XunFeiSpeeker(Context mContext, EditText message) {
		this.mContext = mContext;
		this.message = message;

		// Login runs asynchronously and reports through listener, whose onCompleted only shows a
		// toast when it fails.
		SpeechUser.getUser().login(mContext, null, null, "appid="+ MOTNT_XUNFEI_KEY , listener);
		
		XUNFEI_KEY = TorvivexConfig.getXunFeiKey();
		this.iatRecognizer = SpeechRecognizer.createRecognizer(mContext);
	}

	public void openSpeekerDialog(View parent) {

		View view = LayoutInflater.from(mContext).inflate(R.layout.xunfei_speeker_pop, null);

		speeker_layout = (RelativeLayout) view.findViewById(R.id.speeker_input_layout);
		pBar = (ProgressBar) view.findViewById(R.id.speeker_progressBar);

		language = (TextView) view.findViewById(R.id.xunfei_speeker_language);
		language.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		language.setOnClickListener(this);

		l_voice = (ImageView) view.findViewById(R.id.speeker_voice_input_left);
		r_voice = (ImageView) view.findViewById(R.id.speeker_voice_input_right);
		l_voice_stop = (ImageView) view.findViewById(R.id.speeker_voice_input_left_stop);
		r_voice_stop = (ImageView) view.findViewById(R.id.speeker_voice_input_right_stop);

		l_voice.setBackgroundResource(R.anim.speeker_voice_input_left);
		r_voice.setBackgroundResource(R.anim.speeker_voice_input_right);
		l_Anima = (AnimationDrawable) l_voice.getBackground();
		r_Anima = (AnimationDrawable) r_voice.getBackground();

		ok = (TextView) view.findViewById(R.id.speeker_ok);
		TextView cancle = (TextView) view.findViewById(R.id.speeker_cancle);
		ok.setOnClickListener(this);
		cancle.setOnClickListener(this);

		// The last argument makes the popup focusable, so it receives the ok, cancel and language
		// taps; it is shown centered over parent.
		speeker = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		speeker.showAtLocation(parent, Gravity.CENTER, 0, 0);
		speeker.update();
		// Reset so that cancel in this session cannot delete text inserted during an earlier one.
		input = null;

		String xfl = SharedPreUtil.getSetUpInfo(mContext, "xfl");
		// A missing or empty preference is treated as Mandarin and saved. Besides "mandarin" and
		// "cantonese", any other stored value, such as "en_us" from setLanguage, maps to English
		// (id 2).
		if ("".equalsIgnoreCase(xfl) || xfl == null) {
			initIat(0);
			language.setText(R.string.speeker_language_zh_cn);
			SharedPreUtil.saveSetUpInfo(mContext, "xfl", "mandarin");
		} else {
			if ("mandarin".equals(xfl)) {
				initIat(0);
				language.setText(R.string.speeker_language_zh_cn);
			} else if ("cantonese".equals(xfl)) {
				initIat(1);
				language.setText(R.string.speeker_language_zh_tw);
			} else {
				initIat(2);
				language.setText(R.string.speeker_language_en_us);
			}

		}

		startIat();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xunfei_speeker_language:
			stopIat();
			setLanguage();
			break;
		case R.id.speeker_ok:
			// While recording, ok only stops capture and shows the progress bar; the popup stays
			// open until onResult receives isLast with done set. Otherwise nothing is pending, so
			// it closes at once.
			if (iatRecognizer.isListening()) {
				iatRecognizer.stopListening();
				done = true;
				speeker_layout.setVisibility(View.GONE);
				language.setVisibility(View.GONE);
				pBar.setVisibility(View.VISIBLE);
			} else {
				stopIat();
				dismissPop();
			}
			break;
		case R.id.speeker_cancle:
			
			//delete last word
			if(input != null){
				delLastWord();
			}
			
			stopIat();
			dismissPop();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化识别对象
	 */
	private void initIat(int language) {
		// 设置听写参数

		// 应用领域
		this.iatRecognizer.setParameter("domain", "iat");

		// Ids 0 and 1 both use zh_cn and differ only in accent; any other id selects English and
		// sets no accent.
		if (language == 0) {
			this.iatRecognizer.setParameter("language", "zh_cn");
			// 普通话
			this.iatRecognizer.setParameter("accent", "mandarin");

		} else if (language == 1) {
			this.iatRecognizer.setParameter("language", "zh_cn");
			// 粤语
			this.iatRecognizer.setParameter("accent", "cantonese");
		} else {
			this.iatRecognizer.setParameter("language", "en_us");
		}

		// speech timeout of 10s
		this.iatRecognizer.setParameter("speech_timeout", "10000");

		this.iatRecognizer.setParameter("cloud_grammar", null);

		// 采样率
		this.iatRecognizer.setParameter("sample_rate", "16000");

		// 音量
		this.iatRecognizer.setParameter("volume", "30");

		this.iatRecognizer.setParameter("params", "caller.appid=" + XUNFEI_KEY);
	}

	/**
	 * 听写监听器。
	 */
	private RecognizerListener speekerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
			// 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
			showToastShort(R.string.xunfei_iat_begin);
			stopAnima();
			ok.setText(R.string.speek_done);
		}

		@Override
		public void onError(SpeechError error) {
			showToastShort(R.string.say_nothing);
			stopAnima();
			stopIat();
			dismissPop();
		}

		@Override
		public void onEndOfSpeech() {

			stopAnima();
			// The last result is still to come, and closes the popup as after "ok".
			done = true;
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			stopAnima();

			// Each result is inserted at the selection start, and input keeps it for cancel.
			// Example: with the cursor at 5, the result "hello" fills positions 5 to 10.
			input = JsonUtil.parseIatResult(results.getResultString()).trim();
			int selectIndex = message.getSelectionStart();
			Editable editable = message.getText();
			editable.insert(selectIndex, input);

			// While done is false, results keep arriving and the popup stays open. After "ok" or the
			// end of speech sets done, the final result (isLast) closes it.
			if (done && isLast) {
				stopIat();
				dismissPop();
			}
		}

		@Override
		public void onVolumeChanged(int volume) {

			// A zero volume shows the still icons, and any nonzero level plays the waves, so the
			// animation follows the speaker.
			if (0 == volume) {
				stopAnima();
			} else {
				startAnima();
			}

		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, String msg) {
		}
	};

	private void startIat() {
		// Clears input, then stops any running session before listening starts again with
		// speekerListener.
		input = null;
		this.iatRecognizer.stopListening();
		this.iatRecognizer.startListening(speekerListener);
	}
	
	private SpeechListener listener = new SpeechListener() {
		
		@Override
		public void onEvent(int arg0, Bundle arg1) {
			
		}
		
		@Override
		public void onData(byte[] arg0) {
			
		}
		
		@Override
		public void onCompleted(SpeechError error) {
			//login fail
			if(error != null){
				showToastShort(R.string.xunfei_login_fail);
			}
			
		}
	};

	public void stopIat() {
		// Uses cancel, while the ok branch of onClick uses stopListening when it still wants the
		// final result.
		this.iatRecognizer.cancel();
		stopAnima();
	}

	public void delLastWord() {
		Editable editable = message.getText();
		// Deletes input.length() characters ending at the cursor, so it assumes the cursor still
		// sits right after the inserted text. Example: "hello" inserted at 5 leaves the cursor at
		// 10, and 5 to 10 is removed.
		int inLenght = input.length();
		int selectIndex = message.getSelectionStart();
		editable.delete(selectIndex-inLenght, selectIndex);
	
	}
	

	private void setLanguage() {

		// Cycles the label zh_cn → zh_tw → en_us → zh_cn and saves the matching preference. The
		// restart is delegated to delay, so the new parameters apply after the timer fires.
		CharSequence text = language.getText();

		if (text != null) {
			if (text.equals(mContext.getString(R.string.speeker_language_zh_cn))) {

				language.setText(R.string.speeker_language_zh_tw);
				SharedPreUtil.saveSetUpInfo(mContext, "xfl", "cantonese");
			} else if (text.equals(mContext.getString(R.string.speeker_language_zh_tw))) {

				language.setText(R.string.speeker_language_en_us);
				SharedPreUtil.saveSetUpInfo(mContext, "xfl", "en_us");
			} else {

				language.setText(R.string.speeker_language_zh_cn);
				SharedPreUtil.saveSetUpInfo(mContext, "xfl", "mandarin");
			}

			delay();
		}
	}

	private void delay() {

		// Each call cancels a pending timer and schedules a new one, so after rapid taps only the
		// last restarts recognition, 1000 ms later. The recursive call runs once, because timer is
		// then null.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					initIat(getLanguageId());
					startIat();

				}
			}, 1000);
		} else {
			timer.cancel();
			timer = null;
			delay();
		}
	}

	/**
	 * 0 :mandarin 1:cantonese 2:en_us
	 */
	private int getLanguageId() {

		// Reads the label text rather than the preference, so it reflects the choice setLanguage
		// last displayed.
		CharSequence text = language.getText();
		int languageID;
		if (text.equals(mContext.getString(R.string.speeker_language_zh_cn))) {

			languageID = 0;

		} else if (text.equals(mContext.getString(R.string.speeker_language_zh_tw))) {

			languageID = 1;
		} else {

			languageID = 2;
		}

		return languageID;

	}

	private void startAnima() {
		l_voice.setVisibility(View.VISIBLE);
		r_voice.setVisibility(View.VISIBLE);
		l_voice_stop.setVisibility(View.GONE);
		r_voice_stop.setVisibility(View.GONE);
		l_Anima.start();
		r_Anima.start();
	}

	private void stopAnima() {
		// Stops both animations and shows the still icons; startAnima hides them again.
		l_Anima.stop();
		r_Anima.stop();
		l_voice_stop.setVisibility(View.VISIBLE);
		r_voice_stop.setVisibility(View.VISIBLE);
	}

	private void showToastShort(int id) {
		Toast.makeText(mContext.getApplicationContext(), id, Toast.LENGTH_SHORT).show();
	}

	private void dismissPop() {

		// A language restart still pending is dropped with the popup.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Guarded because several callbacks (onError, onResult, onClick) may all
		// try to dismiss the same popup.
		if (speeker.isShowing())
			speeker.dismiss();

	}

	public void stopXF() {
		// Cancels the current session without touching the popup or the animations.
		if (this.iatRecognizer != null) {
			this.iatRecognizer.cancel();
		}
	}

	public void destroy() {
		// Releases the recognizer created in the constructor.
		if (this.iatRecognizer != null) {
			this.iatRecognizer.destroy();
		}
	}

}
