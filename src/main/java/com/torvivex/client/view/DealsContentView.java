/*
 * Shows the detail page of one deal and fetches its data by id. The constructor only does base
 * setup; initView(mainView, id) binds and hides views, registers for theme changes, then calls
 * requestData. PlazaContentService results arrive on mHandle, where message 261 renders the bean
 * through showContent and message 2 shows an error. Clicks on the address open a map, and clicks
 * on phone numbers open the dialer. myGc sets EXIT so later messages are ignored, then destroys
 * the WebView.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.bean.PlazaContentBean;
import com.torvivex.client.location.Location;
import com.torvivex.client.service.PlazaContentService;
import com.torvivex.client.util.CommonUtil;

public class DealsContentView extends BaseView{
	
	View mMainView = null;
	
	View mTitleBar = null;
	ImageView mBackIV = null;
	TextView mTitleText = null;
	
	TextView mPrompt = null;
	TextView mNCDeadLine = null;
	
	TextView mDate = null;
	
	View mDeadLineLayout = null;
	TextView mDeadLine = null;
	
	View mAddressLayout = null;
	TextView mAddress = null;
	
	View mPhoneLayout = null;
	TextView mPhone1 = null;
	TextView mPhone2 = null;
	TextView mPhone3 = null;
	
	View mDivider1 = null;
	View mDivider2 = null;
	View mDivider3 = null;
	
	View mLoadingView = null;
	ProgressBar mLoadingDataPB = null;
	TextView mLoadState = null;
	
	View mContentView = null;
	View mMsgWebViewLayout = null;
	WebView mMsgWebView = null;
	
	PlazaContentBean mContentBean = null;
	
	/**
	 * Set only by myGc. While true, the handler leaves every view untouched, so late results
	 * cannot reach a destroyed WebView.
	 */
	boolean EXIT = false;
	
	/**
	 * The handler checks EXIT in each case, because load results may arrive after myGc has run.
	 */
	Handler mHandle = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch( msg.what )
			{
			// 数据加载完成
			case 261:
				if( !EXIT )
				{
					mContentView.setVisibility(View.VISIBLE);
					mLoadingView.setVisibility(View.GONE);
					// The bean is kept so that address clicks can read its coordinates later.
					mContentBean = (PlazaContentBean)msg.obj;
					showContent(mContentBean);
				}
				break;
				
			// 加载失败
			case 2:
				if( !EXIT )
				{
					mContentView.setVisibility(View.GONE);
					mLoadingDataPB.setVisibility(View.INVISIBLE);
					mLoadState.setText(R.string.load_error_or_nodata);
				}
				break;
			}
		};
	};
	
    public DealsContentView( Context context )
    {
    	super.initView(context);
    }
    
    /**
     * Filled only by showContent. onClick indexes it for each phone view, and those views stay
     * GONE until their slot is filled.
     */
    String[] mPhoneList = null;
    /**
     * Separator between phone numbers in the bean's phone string.
     */
    String PHONE_SPACE = "|";
    public void initView( View mainView, String id )
    {
    	mMainView = mainView;
    	mTitleBar = mMainView.findViewById(R.id.deals_content_title_bar);
    	mTitleText = (TextView) mMainView.findViewById(R.id.deals_content_title_text);
    	mBackIV = (ImageView) mMainView.findViewById(R.id.deals_content_title_back);
    	mBackIV.setOnClickListener(this);
    	
    	mContentView = mMainView.findViewById(R.id.deals_content_linearLayout);
    	// The content stays hidden until the first successful result; the optional rows and all
    	// phone views also start GONE.
    	mContentView.setVisibility(View.GONE);
    	
    	mPrompt = (TextView) mMainView.findViewById(R.id.deals_content_prompt);
    	mNCDeadLine = (TextView) mMainView.findViewById(R.id.deals_content_nc_deadline);
    	mNCDeadLine.setVisibility(View.GONE);
    	mDate = (TextView)mMainView.findViewById(R.id.deals_content_date);
    	mMsgWebViewLayout = mMainView.findViewById(R.id.deals_content_webview_layout);
    	mMsgWebView = (WebView) mMainView.findViewById(R.id.deals_content_webView);
    	mLoadingView = mMainView.findViewById(R.id.deals_content_load_data_status_bar);
    	mLoadState = (TextView) mMainView.findViewById(R.id.deals_content_load_data_result);
    	mLoadingDataPB = (ProgressBar) mMainView.findViewById(R.id.deals_content_load_data_progressBar);
    	
    	mDeadLineLayout = mMainView.findViewById(R.id.deals_content_deadline);
    	mDeadLine = (TextView) mMainView.findViewById(R.id.deals_content_deadline_content);
    	
    	mAddressLayout = mMainView.findViewById(R.id.deals_content_address);
    	mAddress = (TextView)mMainView.findViewById(R.id.deals_content_address_content);
    	mAddressLayout.setOnClickListener(this);
    	
    	mPhoneLayout = mMainView.findViewById(R.id.deals_content_phone);
    	mPhone1 = (TextView)mMainView.findViewById(R.id.deals_content_phone_content_1);
    	mPhone1.setOnClickListener(this);
    	mPhone1.setVisibility(View.GONE);
    	mPhone2 = (TextView)mMainView.findViewById(R.id.deals_content_phone_content_2);
    	mPhone2.setOnClickListener(this);
    	mPhone2.setVisibility(View.GONE);
    	mPhone3 = (TextView)mMainView.findViewById(R.id.deals_content_phone_content_3);
    	mPhone3.setOnClickListener(this);
    	mPhone3.setVisibility(View.GONE);
    	
    	mDivider1 = mMainView.findViewById(R.id.deals_content_phone_divi1);
    	mDivider1.setVisibility(View.GONE);
    	mDivider2 = mMainView.findViewById(R.id.deals_content_phone_divi2);
    	mDivider2.setVisibility(View.GONE);
    	mDivider3 = mMainView.findViewById(R.id.deals_content_phone_divi3);
    	mDivider3.setVisibility(View.GONE);

    	mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		switchTheme();
    	// Called last, after every view field is bound, because showContent writes to them.
    	requestData(id);
    }
    
    private void requestData( String id )
    {
    	PlazaContentService service = new PlazaContentService(mContext);
    	// Both calls pass the same handler, so showContent may run more than once; it only sets
    	// text and shows or hides views, so the later answer decides.
    	service.initData(mHandle, id);
		service.updateView(mHandle, id);
    }
    
    private void showContent( PlazaContentBean data)
    {
    	// A null bean leaves every field as initView set it, even though the handler has already
    	// made the content visible.
    	if( data != null)
    	{
    		mPrompt.setText(data.getTitle());
    		mDate.setText(data.getDateline());
    		// The subtitle is shown in red only when non-empty; otherwise it keeps the GONE state
    		// set in initView.
    		if( data.getDeputytitle() != null && data.getDeputytitle().length() > 0 )
    		{
    			mNCDeadLine.setVisibility(View.VISIBLE);
    			mNCDeadLine.setText(data.getDeputytitle());
    			mNCDeadLine.setTextColor(Color.RED);
    		}
    		if( data.getContent() != null && data.getContent().length() != 0)
    		{
    			// The style caps image width at the WebView width, and the content is wrapped in a
    			// minimal HTML document.
    			String stye = "<style>img {max-width:100%;}</style>";
    			String html = ("<html><head>" + stye + "</head>") + "<body sytle=\"background:transparent;\">"
    					+ data.getContent() + "</body></html>";
    			mMsgWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
    			mMsgWebView.setWebViewClient(new WebViewClient() {
    				// Every link tap is routed to CommonUtil.overrideUrlLoadType. Returning true
    				// keeps the WebView from navigating itself.
    				public boolean shouldOverrideUrlLoading(WebView view, String url) {
    					CommonUtil.overrideUrlLoadType(mActivity, url);
    					return true;
    				}

    				public void onPageFinished(WebView view, String url) {
    					super.onPageFinished(view, url);
    				}

    			});
    			
    			mMsgWebView.setDownloadListener(new DownloadListener()
    			{
    				public void onDownloadStart(String url, String userAgent,
    						String contentDisposition, String mimetype, long contentLength) { 
    					// Downloads are not handled in the WebView; the URL is handed to whatever
    					// activity answers ACTION_VIEW.
    					Uri uri = Uri.parse(url); 
    					Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
    					mActivity.startActivity(intent); 
    				} 
    			}); 
    		}
    		else
    		{
    			mMsgWebViewLayout.setVisibility(View.GONE);
    			mMsgWebView.setVisibility(View.GONE);
    		}
    		
    		if( data.getStarttime() != null && data.getStarttime().length() != 0 )
    		{
    			// Shows "start 至 end" whenever a start time exists; the end time is not checked.
    			mDeadLine.setText(data.getStarttime() + " 至 " + data.getEndtime());
    			mDeadLine.setVisibility(View.VISIBLE);
    			mDeadLineLayout.setVisibility(View.VISIBLE);
    		}
    		else
    		{
    			mDeadLine.setVisibility(View.GONE);
    			mDeadLineLayout.setVisibility(View.GONE);
    		}
    		
    		if( data.getAddr() != null && data.getAddr().length() != 0 )
    		{
    			mAddress.setText(data.getAddr());
    			mAddress.setVisibility(View.VISIBLE);
    			mAddressLayout.setVisibility(View.VISIBLE);
    		}
    		else
    		{
    			mAddress.setVisibility(View.GONE);
    			mAddressLayout.setVisibility(View.GONE);
    		}
    		
    		if( data.getPhone() != null && data.getPhone().length() != 0 )
    		{
    			String phones = data.getPhone();
    			mPhoneList = new String[3];
    			int index = 0;
    			int length = 0;
    			// 按分隔符拆分，最多取三个号码
    			do
    			{
    				// Only a separator at index > 0 splits the string. For "111|222|333|444" the
    				// loop yields 111, then 222, then 333, and stops at three, so 444 is dropped.
    				// For "111" indexOf is -1 and the whole string becomes the single entry.
    				index = phones.indexOf(PHONE_SPACE);
    				
    				String p = null;
    				// A separator at index 0 is not split, so the whole remaining string,
    				// separator included, becomes the entry and the loop ends.
    				if(index > 0)
    				{
    					p = phones.substring(0, index);
    					phones = phones.substring(index+1);
    				}
    				else
    				{
    					p = phones;
    				}
    				mPhoneList[length++] = p;
    				
    			}while(index > 0 && length < 3);
    			
    			mPhone1.setVisibility(View.VISIBLE);
    			mPhone1.setText(mPhoneList[0]);
    			// Divider1 follows the first of two or more numbers, divider2 the second of three;
    			// a single number shows no divider.
    			if( length == 2 )
    			{
    				mPhone2.setVisibility(View.VISIBLE);
    				mPhone2.setText(mPhoneList[1]);
        			
        			mDivider1.setVisibility(View.VISIBLE);
    			}
    			else if( length == 3 )
    			{
    				mPhone2.setVisibility(View.VISIBLE);
    				mPhone2.setText(mPhoneList[1]);
    				mPhone3.setVisibility(View.VISIBLE);
    				mPhone3.setText(mPhoneList[2]);
        			
        			mDivider1.setVisibility(View.VISIBLE);
        			mDivider2.setVisibility(View.VISIBLE);
    			}
    		}
    		else
    		{
    			// The phone list stays unset here, which is consistent because every phone view
    			// remains GONE and unclickable.
    			mPhoneLayout.setVisibility(View.GONE);
    			mPhone1.setVisibility(View.GONE);
    		}
    	}
    }
    
    @Override
	public void onClick(View v) {
		switch( v.getId() )
		{
		case R.id.deals_content_title_back:
			// Goes back first, then runs the exit transition.
			mActivity.onBackPressed();
			
			onBackTransition();
			break;
		case R.id.deals_content_address:
			// Uses the latitude and longitude of the most recently loaded bean.
			Location.openMapApp(mActivity, mContentBean.getLat(), mContentBean.getLng());
			break;
        case R.id.deals_content_phone_content_1:
        {
			String phone1 = mPhoneList[0];
			showCall(phone1);
        }
			break;
        case R.id.deals_content_phone_content_2:
        {
        	String phone2 = mPhoneList[1];
        	showCall(phone2);
        }
        	break;
        case R.id.deals_content_phone_content_3:
        {
        	String phone3 = mPhoneList[2];
        	showCall(phone3);
        }
        	break;
		}
		super.onClick(v);
	}

    /**
     * 打电话
     * @param phone
     */
	private void showCall(String phone) {
		// ACTION_VIEW with a tel: URI opens the dialer with the number filled in; it does not
		// place the call.
		Intent call = new Intent();
		call.setAction(Intent.ACTION_VIEW);
		call.setData(Uri.parse("tel:" + phone ));
		mActivity.startActivity(call);
	}
    
    @SuppressWarnings("deprecation")
	@Override
	public void switchTheme() {
		super.switchTheme();
		

		int titleBarColor = mThemeResMgr.getColor(mContext, "titlebar_back");
		mTitleBar.setBackgroundColor(titleBarColor);

		int titleColor = mThemeResMgr.getColor(mContext, "titlebar_title_text");
		mTitleText.setTextColor(titleColor);
		
		// Unlike CommunityCenter, this view also themes the back button background.
		mBackIV.setBackgroundDrawable(mThemeResMgr.getDrawable(mContext, "barbut_selector"));
	}

	public void myGc()
	{
		// EXIT is set first so any handler message still queued is ignored. Then the theme
		// listener is removed and the WebView is destroyed and dropped, which makes this the last
		// call on the object.
		EXIT = true;
		mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
		mContentBean = null;
		mMsgWebView.destroy();
		mMsgWebView = null;
	}
}
