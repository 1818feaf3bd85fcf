/*
 * Opens one board's thread list by passing the "url" and "title" extras to PostsListView.initView.
 * This class never calls setContentView and gives the view no container, so the layout is left to
 * the view. Activity results are forwarded to the view before super.
 */
package com.torvivex.client.activity1434;

import android.content.Intent;
import android.os.Bundle;

import com.torvivex.client.view.PostsListView;

/**
 * 板块帖子列表Activity: the board given by the "url" and "title" extras.
 */
public class PostsListActivity extends BaseActivity {

	private PostsListView postsListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		postsListView = new PostsListView();
		// Either extra is passed on as null if the caller left it out.
		postsListView.initView(this, i.getStringExtra("url"), i.getStringExtra("title"));
		postsListView.setView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		postsListView.onViewResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
