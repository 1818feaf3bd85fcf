/*
 * Shows a swipeable gallery of images passed in the intent, opening at the one whose URL matches
 * the "imgUrl" extra, and lets the user save the image on screen. The matching index is found on a
 * background task, which posts it to the handler. On the main thread the handler then builds the
 * adapter, attaches the page listener, selects the page, fills the counter and hides the progress
 * bar. The save button hands the current image to CopyFileService, whose outcome comes back to the
 * same handler as message codes shown as toasts. Title bar and text colours follow the theme, with
 * a listener registered for the activity's lifetime.
 */
package com.torvivex.client.activity1434;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.bean.ImgListBean;
import com.torvivex.client.bean.PostDetailTypeBean;
import com.torvivex.client.image.browse.ImagePagerAdapter;
import com.torvivex.client.image.browse.TorvivexViewPager;
import com.torvivex.client.image.loader.BasicAsyncImgLoader;
import com.torvivex.client.listener.ThemeSwitchListener;
import com.torvivex.client.service.CopyFileService;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.theme.ThemeResManager;

public class ImageBrowseActivity extends BaseActivity implements ThemeSwitchListener {
	private ImgListBean imgList = null;
	private ProgressBar loading = null;
	private TorvivexViewPager imgPager;// 图片展示viewpager
	private TextView save;// 保存按钮
	private TextView p_tv;// 图片数量标示

	private ImagePagerAdapter adapter = null;// 图片展示adapter
	
	private String imgUrl;

	private ThemeResManager mThemeResMgr = null;				// 主题资源管理器
	private View mTitleBar = null;	// 标题栏
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.image_browser);
		
		Intent intent = getIntent();
		imgUrl = intent.getStringExtra("imgUrl");
		// The list must be non-null, and imgUrl too, because the index search dereferences both.
		imgList = (ImgListBean) intent.getSerializableExtra("imgList");
		
		mTitleBar = findViewById(R.id.title_bar);
		leftBtn = (ImageView) findViewById(R.id.btn_left);
		leftBtn.setOnClickListener(this);
		save = (TextView) findViewById(R.id.save);
		save.setOnClickListener(this);
		p_tv = (TextView) findViewById(R.id.p_tv);
		loading = (ProgressBar) findViewById(R.id.data_loading);
		imgPager = (TorvivexViewPager) findViewById( R.id.img_pager );

		initData();
		
		mThemeResMgr = ThemeResManager.getInstance(getApplicationContext());
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		switchTheme();
	}

	private void initData() {
	    AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(this);
	    asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

                @Override
                public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params)
                        throws Exception {
                    // 计算图片下标
                    int imgPos = 0;
                    // Linear search by string equality: for entries with messages a, b, c and
                    // imgUrl b, imgPos ends at 1; with no match it ends equal to the list size.
                    for ( PostDetailTypeBean dataBean : imgList.getImgList() )
                    {
                        if ( imgUrl.equals( dataBean.getMsg() ) )
                        {
                            break;
                        }
                        else
                        {
                            imgPos++;
                        }
                    }
                    
                    // The pager is not touched here; the index travels as message 4 to the
                    // handler, which runs on the thread that created the activity.
                    Message msg = handler.obtainMessage();
                    msg.what = 4;
                    msg.obj = imgPos;
                    handler.sendMessage(msg);
                    
                    return 0;
                }
	        
	    });
	    asyncTask.execute(0);
	}

	@Override
	public void switchTheme() {
		int titlebarColor = mThemeResMgr.getColor(this, "titlebar_back");
		mTitleBar.setBackgroundColor(titlebarColor);
		int titleColor = mThemeResMgr.getColor(this, "titlebar_title_text");
		save.setTextColor(titleColor);
		p_tv.setTextColor(titleColor);
	}
	
	/**
	 * Shows a one-based position, so page 0 of 5 reads "1 / 5". Needs adapter to be set, which
	 * case 4 does before it attaches the page listener that also calls this.
	 */
	private void setPTv(int p)
	{
		String tx = (p+1)+" / "+adapter.getDataSize();
		p_tv.setText(tx);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		switch (view.getId()) {
		
		case R.id.save:
			copyFile();
			break;
		default:
			break;

		}
	}
	
	private void copyFile()
    {
        // The service is initialised with this activity before each copy; the image at the pager's
        // current index is copied and its result arrives at handler.
        CopyFileService.getInstance().initService( ImageBrowseActivity.this );

        CopyFileService.getInstance().copyFile( handler,
                imgList.getImgList().get( imgPager.getCurrentItem() ).getMsg() );
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears the shared image loader's state, then unregisters the theme listener added in
		// onCreate.
		BasicAsyncImgLoader.myGc();
		
		mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
	}
	
	/**
	 * vp 切换监听器
	 */
	class PagerChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			setPTv( position );
		}
		
	}
	
	/* 消息处理器 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 4:
                // The boxed index posted by the background task in initData.
                int imgPos = (Integer) msg.obj;

			    adapter = new ImagePagerAdapter(ImageBrowseActivity.this, imgList.getImgList(), imgPager);
                imgPager.setAdapter(adapter);
                imgPager.setOnPageChangeListener(new PagerChangeListener());
                imgPager.setCurrentItem(imgPos);
                
                setPTv(imgPager.getCurrentItem());
				
				loading.setVisibility(View.GONE);
				break;
			// 保存图片成功
			case 4099:
				// The saved file's path is appended to the success text.
				String path = (String) msg.obj;
				showToastLong(
						(getString(R.string.save_success_for) + path));
				
				break;

			// 下载或保存图片失败
			case 4102:
				showToastShort(R.string.save_error);
				break;
			// 下载或保存图片失败
			case 2:
				showToastShort(R.string.save_error);
				break;
			// 没有SD卡
			case 4101:
				showToastShort(R.string.no_sdcard);
				break;
			// 图片下载失败
			case 4103:
				showToastShort(R.string.no_pic_for_save);
				break;
			}
		};
	};
}
