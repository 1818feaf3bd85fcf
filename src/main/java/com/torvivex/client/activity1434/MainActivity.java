/*
 * Entry screen that hands its layout and paging to Main_Fling_View and forwards start, result and
 * destroy events to it. onCreate opens page 0 when the intent's fromDetail extra is
 * "personalCenter"; otherwise it may check for updates and, for action_id 4098, shows
 * UpdateDialogActivity with a message and reruns config initialisation. The back key is
 * intercepted: a first press shows a hint, and a second within two seconds moves to the home
 * screen instead of finishing.
 */
package com.torvivex.client.activity1434;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.torvivex.client.config.AppConfig;
import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.view.Main_Fling_View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 程序入口
 */
public class MainActivity extends BaseActivity {
	
	Main_Fling_View flingView = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		flingView = new Main_Fling_View(this);
		flingView.setView();
		
		Intent intent = getIntent();
		int action_id = intent.getIntExtra("action_id", 0);
		
		String formDetail = intent.getStringExtra("fromDetail");
		if ("personalCenter".equals(formDetail)) {
			flingView.setViewCurrentPager(0);
		}else {
				// 4098: 因异常重启
				if(!"false".equals(SharedPreUtil.getSetUpInfo(this, "update_on_off"))&&action_id!=4098){
					AppConfig.getInstance().checkUpdate(this);
				}
				switch (action_id) {
					case 4098:
						Intent intent2 = new Intent(this, UpdateDialogActivity.class);
						intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent2.putExtra("message", R.string.uncaught_exception_tis);
						startActivity(intent2);
						AppConfig.getInstance().initConfig(this);
						break;
				}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Login info, avatar and messages are reloaded on every start, so state changed on other
		// screens shows on return.
		if(flingView!=null){
			flingView.initLoginInfo();
			flingView.setUserImg();
			flingView.getMsg();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to flingView before the base class sees them.
		flingView.onViewResult(requestCode,resultCode,data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        flingView.myGc();
        flingView = null;
        System.gc();
    }
	
	// 再按一次退出程序
	private volatile boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			exitBy2Click();
			
			handled = true;
		} else {
			
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
    private void exitBy2Click() {
    	
        if (!isExit) {
        	
            // First press sets the flag and schedules a reset after 2000 ms; another press before
            // then takes the else branch.
            isExit = true; 
            
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
            	
                @Override 
                public void run() { 
                	
                    isExit = false; 
                    
                } 
            }, 2000); // 2秒后重置退出标记
            
        } else {
        	
			try {
				// Starts the home screen rather than finishing, so this activity stays in its
				// task; a failure to start it is ignored.
				Intent intent = new Intent("android.intent.action.MAIN");
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addCategory("android.intent.category.HOME");
				startActivity(intent);
				overridePendingTransition(R.anim.activity_left_in,
						R.anim.activity_left_out);
			} catch (Exception e) {

			}
        } 
        
    }
}
