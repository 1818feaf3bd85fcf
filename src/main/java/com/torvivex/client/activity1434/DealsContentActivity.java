package com.torvivex.client.activity1434;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torvivex.client.view.DealsContentView;

/**
 * 优惠详情Activity: the deal given by the "id" extra, titled with the "title" extra.
 */
public class DealsContentActivity extends BaseActivity {

	DealsContentView mDealsContentView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The view is built with the application context, not with this activity.
		View view = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.deals_content_view, null);
		setContentView(view);
		// DealsContentView leaves the title to its host.
		TextView title = (TextView) view.findViewById(R.id.deals_content_title_text);
		// A missing "title" extra gives null, which shows an empty title.
		title.setText(getIntent().getStringExtra("title"));

		mDealsContentView = new DealsContentView(this);
		mDealsContentView.initView(view, getIntent().getStringExtra("id"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// mDealsContentView is set in onCreate, so it is not null here; it is released after
		// super.onDestroy.
		mDealsContentView.myGc();
		mDealsContentView = null;
	}
}
