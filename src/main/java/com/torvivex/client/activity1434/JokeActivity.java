/*
 * Shows one joke, identified by the "jokeId" intent extra, by handing this activity and the id to
 * a JokeView and then calling its setView with 1.
 */
package com.torvivex.client.activity1434;

import android.os.Bundle;

import com.torvivex.client.view.JokeView;

/**
 * 笑话
 */
public class JokeActivity extends BaseActivity{
	
	private JokeView jokeView;					// 笑话view
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 接收数据
		String jokeId = getIntent().getStringExtra("jokeId");

		jokeView = new JokeView();
        jokeView.initView(this, jokeId);
        jokeView.setView(1);
	}
	
}
