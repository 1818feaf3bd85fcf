/*
 * Two-tab page for switching skins and styles. Both pages are inflated from the same skin_gridview
 * layout, filled by SkinGridView and StyleView, and placed in a pager. Clicking a title and
 * swiping both end in selectedItem, which recolours the titles. A swipe also slides a
 * half-screen-wide cursor image under the titles. initCursorView must run before PagerListener is
 * created, because the listener's step is computed from bmpW when it is constructed.
 */
package com.torvivex.client.activity1434;

import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.adapter.Torvivex_lib_GuidePagerAdapter;
import com.torvivex.client.image.browse.TorvivexViewPager;
import com.torvivex.client.view.SkinGridView;
import com.torvivex.client.view.StyleView;

import java.util.ArrayList;

/**
 * 换肤换版的切换页
 *
 */
public class SkinActivity extends BaseActivity {
    
	TextView mSkinTv = null;
	TextView mStyleTv = null;
	ImageView mCursor = null;
	
	TorvivexViewPager mViewPager = null;
	
	
	View mSkinFrame = null;
	View mStyleFrame = null;
	
	/**
	 * offset and bmpW are fixed in initCursorView and read once by PagerListener when it is
	 * constructed.
	 */
	private int offset = 0;// 动画图片偏移量
	private int bmpW;// 动画图片宽度
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skin_activity);
        
        mSkinTv = (TextView)findViewById(R.id.skin);
        mSkinTv.setOnClickListener(this);
        mStyleTv = (TextView)findViewById(R.id.style);
        mStyleTv.setOnClickListener(this);
        
        
        initViewPager();
    }
    
    
    private void initViewPager(){
    	
    	// This runs first so that bmpW is set before new PagerListener() computes its step.
    	initCursorView();
    	
    	mViewPager = (TorvivexViewPager)findViewById(R.id.torvivexViewPager);
    	
    	LayoutInflater mInflater = LayoutInflater.from(this);
    			
    	mSkinFrame = mInflater.inflate(R.layout.skin_gridview, null);
    	mStyleFrame = mInflater.inflate(R.layout.skin_gridview, null);
    	
    	StyleView styleView = new StyleView();
    	styleView.initView(this,mStyleFrame);
    	View main = findViewById(R.id.main);
    	SkinGridView skinGridView = new SkinGridView();
    	skinGridView.initView(this,mSkinFrame,main);
    	
    
		ArrayList<View> mViews = new ArrayList<View>();
		mViews.add(mSkinFrame);
		mViews.add(mStyleFrame);
		
		Torvivex_lib_GuidePagerAdapter pageAdapter = new Torvivex_lib_GuidePagerAdapter(mViews);
		mViewPager.setAdapter(pageAdapter);
		mViewPager.setOnPageChangeListener(new PagerListener());
		// Starting on page 0 fires no page change, so selectedItem(0) sets the initial title
		// colours directly.
		mViewPager.setCurrentItem(0);
		
		selectedItem(0);
    }
    
    private void initCursorView(){
    	mCursor = (ImageView) findViewById(R.id.theme_cursor);
		
    
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCursor.getLayoutParams();
		// Each of the two titles gets half the screen, so the cursor is half the screen wide. On a
		// 1080-pixel screen that is 540.
		params.width = this.getWindowManager().getDefaultDisplay().getWidth() /2 ;
		mCursor.setLayoutParams(params);
		
		
		bmpW = this.getWindowManager().getDefaultDisplay().getWidth() / 2;// 半个屏幕宽度
	      
	   
	    
	    DisplayMetrics dm = new DisplayMetrics();
	    this.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    // With a zero offset, the translation matrix places the cursor image at the left edge,
	    // under the skin title.
	    offset = 0;
	    Matrix matrix = new Matrix();
	    matrix.postTranslate(offset, 0);
	    mCursor.setImageMatrix(matrix);
    }
    
    private void selectedItem(int position){
    	if(position == 0){
    		mSkinTv.setTextColor(getResources().getColor(R.color.theme_title_select));
    		mStyleTv.setTextColor(getResources().getColor(R.color.theme_title_unselect));
    	}else{
    		mStyleTv.setTextColor(getResources().getColor(R.color.theme_title_select));
    		mSkinTv.setTextColor(getResources().getColor(R.color.theme_title_unselect));
    	}
    	
    }

	@Override
	public void onClick(View v){
		// The superclass handler runs first, then only the two title ids are acted on here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.skin:
			// When the page actually changes, the pager listener also animates the cursor. Calling
			// selectedItem here covers clicking the title that is already selected.
			mViewPager.setCurrentItem(0);
			selectedItem(0);
			break;
		case R.id.style:
			mViewPager.setCurrentItem(1);
			selectedItem(1);
			break;
		}
	}
	 
	class PagerListener implements ViewPager.OnPageChangeListener {
		float old = 0;
		/**
		 * This is the distance the cursor moves between tabs: offset*2 + bmpW. With offset 0 and a
		 * 1080-pixel screen it is 540.
		 */
		int one = offset * 2 + bmpW;// 动画图片偏移量
		
		
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}
		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			// The adapter holds exactly two views, so only positions 0 and 1 arrive. Any other
			// value would leave animation null.
			switch (position) {
			case 0:
				// For page 0 the cursor slides from one back to 0. For page 1 it slides from
				// offset out to one.
				animation = new TranslateAnimation(one, 0, 0, 0);
				break;
			case 1:
				animation = new TranslateAnimation(offset, one, 0, 0);
				break;
			}
			// setFillAfter keeps the cursor drawn at the end position. Each new animation starts
			// from its explicit from value rather than the current position.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			mCursor.startAnimation(animation);
			
			selectedItem(position);
		}

		
	}
     
}
