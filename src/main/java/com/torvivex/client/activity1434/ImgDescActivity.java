/*
 * Lets the user edit a picture's description and hands it back to the caller. onCreate fills the
 * box from the "imgDesc" extra and adds a watcher that keeps the character count label in step
 * with the text. onClick handles only the complete id: it returns the trimmed text under the same
 * "imgDesc" key with RESULT_OK.
 */
package com.torvivex.client.activity1434;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 图片描述: edits the "imgDesc" extra; "complete" hands the text back with RESULT_OK,
 * Back hands back nothing.
 */
public class ImgDescActivity extends BaseActivity {

	private EditText message;
	private TextView textNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_description);

		message = (EditText) findViewById(R.id.message);
		textNum = (TextView) findViewById(R.id.text_num);
		message.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				// 已输入字数
				textNum.setText(String.valueOf(s.length()));
			}
		});
		// A missing extra becomes an empty box rather than null text.
		String imgDesc = getIntent().getStringExtra("imgDesc");
		message.setText(imgDesc == null ? "" : imgDesc);
		// Puts the caret at the end, so a 12-character description leaves it after character 12.
		message.setSelection(message.length());
		textNum.setText(String.valueOf(message.length()));
		findViewById(R.id.complete).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.complete) {
			Intent data = new Intent();
			// Trimmed, so "  a cat " comes back as "a cat".
			data.putExtra("imgDesc", message.getText().toString().trim());
			setResult(RESULT_OK, data);
			finish();
			// The transition is set after finish so that it applies to this screen's exit.
			onBackTransition();
		}
	}
}
