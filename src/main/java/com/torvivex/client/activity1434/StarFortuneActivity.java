/*
 * Builds StarFortuneView with the intent's "startId" extra as the selected id (0 when absent),
 * then calls setView to build the screen.
 */
package com.torvivex.client.activity1434;

import android.os.Bundle;

import com.torvivex.client.view.StarFortuneView;

public class StarFortuneActivity extends BaseActivity{

    private StarFortuneView startFortuneView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int selectId = this.getIntent().getIntExtra("startId", 0);
        startFortuneView = new StarFortuneView();
        startFortuneView.initView(this, selectId);
        startFortuneView.setView();
    }
    
    
}
