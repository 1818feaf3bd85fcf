/*
 * Binds the widgets of a plaza screen from a root view handed to initView, then shows or hides
 * four feed sections according to a JSON array whose entries are keyed by "mark". initView must
 * run before showFeedContent, because every section method works on views and sizes that initView
 * sets up. showFeedContent hides every section first, then parses each entry into a bean and shows
 * the matching section. The picture section uses JoyPicAdapter, which cycles over two preview
 * lists in a gallery with an endless item count. Clicks open other activities, and myGc undoes the
 * theme registration made in initView.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.activity1434.JokeActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.SquareImgListActivity;
import com.torvivex.client.activity1434.StarFortuneActivity;
import com.torvivex.client.adapter.WeixinDyAdapter;
import com.torvivex.client.bean.MJTJBean;
import com.torvivex.client.bean.MRBXBean;
import com.torvivex.client.bean.WXDYBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.util.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广场主页面
 */
public class PlazaView extends BaseView {

	private View mMainView = null;
	private View mContentView = null;

	/**
	 * Set from the MRBX bean just before that section is shown, and sent as the "jokeId" extra to
	 * JokeActivity. It is never cleared, so a later feed without an MRBX entry keeps the previous
	 * id.
	 */
	private String jokeId = null; // 每日笑话id

	View mJoyTextLayout = null; // 笑话文字布局
	View mJoyPicLayout = null; // 笑话图片布局

	TextView mJoyTextTV = null; // 笑话文字textView
	TextView mJoyTextTitle = null;

	View mJoyPicPromptBg = null;
	TextView mJoyPicPromptCount = null;
	TextView mJoyPicPrompt = null; // 笑语图片提示框

	TextView mJoyPicTitle = null; // title

	/**
	 * Hosts JoyPicAdapter. Its selected position decides the "optionId" extra in gotoJoyPicList.
	 */
	AutoScrollGallery mJoyPicGallery = null; // 笑话图片预览图

	// 以下是星座占卜 12个星座图片

	TextView mHoroscopeTitle = null; // 星座title

	ImageView mHoroscopeAries = null;
	
	ImageView mHoroscopeTaurus = null;

	ImageView mHoroscopeGemini = null;

	ImageView mHoroscopeCancer = null;

	ImageView mHoroscopeLeo = null;

	ImageView mHoroscopeVirgo = null;

	ImageView mHoroscopeLibra = null;

	ImageView mHoroscopeScorpio = null;

	ImageView mHoroscopeSagittrius = null;

	ImageView mHoroscopeCapricoin = null;

	ImageView mHoroscopeAquarius = null;

	ImageView mHoroscopePisces = null;
	
	/**
	 * The two rows of star-sign images, which showXZYS and closeXZYS always toggle together.
	 */
	View mHoroscopeLayout1 ;
	View mHoroscopeLayout2;

	TextView mLoadPromptTv = null;

	
	ListView mWeixinResLv = null ; //微信读物布局
	
	/**
	 * Screen width minus 20dp of side margins. For example, 1080 px at density 3.0 gives 1080 - 60
	 * = 1020.
	 */
	private int mContentWidth = 0; // 内容宽度
	private float mDensity = 1.0f ;
	/**
	 * Assigned for every MJTJ entry, even one that fails the both-lists check and is not shown.
	 * gotoJoyPicList reads it later.
	 */
	MJTJBean mMJTJBean = null ;
	
	/** 图片异步加载实例 */
	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();

	/**
	 * mContentWidth is computed before anything else because the picture layout, the star-sign
	 * squares and the adapter widths are all derived from it. Every section starts GONE until
	 * showFeedContent decides what to show.
	 */
	public void initView(Context context, View mainView) {
		super.initView(context);
		mMainView = mainView;
		getContentWidth();
		mContentView = mMainView.findViewById(R.id.plaza_data_view);

		// 初始化密境图片查看
		mJoyPicLayout = mMainView.findViewById(R.id.plaza_joy_pic_layout);
		mJoyPicLayout.setVisibility(View.GONE);
		mJoyPicLayout.setOnClickListener(this);
		// Full content width by a quarter of the screen height. For example, 1020 x (1920 / 4 =
		// 480).
		mJoyPicLayout.setLayoutParams(newLayoutParams(mContentWidth,getJoyPicHeight()));
		
		mJoyPicGallery = (AutoScrollGallery) mMainView
				.findViewById(R.id.joy_pic_imageView);

		mJoyPicPromptBg = mMainView.findViewById(R.id.joy_pic_prompt_bg);

		mJoyPicPrompt = (TextView) mMainView.findViewById(R.id.joy_pic_prompt);

		mJoyPicPromptCount = (TextView) mMainView
				.findViewById(R.id.joy_pic_add_count);

		mJoyPicTitle = (TextView) mMainView.findViewById(R.id.plaza_joy_pic_title);
		mJoyPicTitle.setVisibility(View.GONE);
		// Kept unfocusable until showMJTJ has given the gallery an adapter.
		mJoyPicGallery.setFocusable(false);

		mJoyPicPrompt.setOnClickListener(this);
		mJoyPicPromptCount.setOnClickListener(this);

		// 初始化每日笑话
		mJoyTextLayout = mMainView.findViewById(R.id.plaza_joy_text_layout);
		mJoyTextLayout.setVisibility(View.GONE);
		mJoyTextLayout.setOnClickListener(this);

		mJoyTextTV = (TextView) mMainView.findViewById(R.id.plaza_joy_content_tv);
		
		mJoyTextTitle = (TextView) mMainView.findViewById(R.id.joy_txt_title) ;
		mJoyTextTitle.setVisibility(View.GONE);

		// One LayoutParams instance is shared by all twelve images, so each is a square one sixth
		// of the content width wide. For example, 1020 / 6 = 170 px.
		int itemWidth = getHoroscopeWidth() ;
		LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(itemWidth,itemWidth);
		
		mHoroscopeLayout1 = mainView.findViewById(R.id.horoscope_1) ; 
		mHoroscopeLayout1.setVisibility(View.GONE);
		
		mHoroscopeLayout2 = mMainView.findViewById(R.id.horoscope_2) ; 
		mHoroscopeLayout2.setVisibility(View.GONE);
		
		// 星座占卜
		mHoroscopeTitle = (TextView) mMainView.findViewById(R.id.horoscope_title);
		mHoroscopeTitle.setVisibility(View.GONE);
		mHoroscopeAries = (ImageView) mMainView.findViewById(R.id.horoscope_aries);
		mHoroscopeAries.setOnClickListener(this);
		mHoroscopeAries.setLayoutParams(itemLp);
		
		mHoroscopeTaurus = (ImageView) mMainView.findViewById(R.id.horoscope_taurus);
		mHoroscopeTaurus.setOnClickListener(this);
		mHoroscopeTaurus.setLayoutParams(itemLp);

		mHoroscopeScorpio = (ImageView) mMainView.findViewById(R.id.horoscope_scorpio);
		mHoroscopeScorpio.setOnClickListener(this);
		mHoroscopeScorpio.setLayoutParams(itemLp);

		mHoroscopeAquarius = (ImageView) mMainView.findViewById(R.id.horoscope_aquarius);
		mHoroscopeAquarius.setOnClickListener(this);
		mHoroscopeAquarius.setLayoutParams(itemLp);

		mHoroscopeCancer = (ImageView) mMainView.findViewById(R.id.horoscope_cancer);
		mHoroscopeCancer.setOnClickListener(this);
		mHoroscopeCancer.setLayoutParams(itemLp);
		
		mHoroscopeCapricoin = (ImageView) mMainView.findViewById(R.id.horoscope_capricoin);
		mHoroscopeCapricoin.setOnClickListener(this);
		mHoroscopeCapricoin.setLayoutParams(itemLp);

		mHoroscopeGemini = (ImageView) mMainView.findViewById(R.id.horoscope_gemini);
		mHoroscopeGemini.setOnClickListener(this);
		mHoroscopeGemini.setLayoutParams(itemLp);

		mHoroscopeLeo = (ImageView) mMainView.findViewById(R.id.horoscope_leo);
		mHoroscopeLeo.setOnClickListener(this);
		mHoroscopeLeo.setLayoutParams(itemLp);

		mHoroscopeLibra = (ImageView) mMainView.findViewById(R.id.horoscope_libra);
		mHoroscopeLibra.setOnClickListener(this);
		mHoroscopeLibra.setLayoutParams(itemLp);

		mHoroscopePisces = (ImageView) mMainView.findViewById(R.id.horoscope_pisces);
		mHoroscopePisces.setOnClickListener(this);
		mHoroscopePisces.setLayoutParams(itemLp);

		mHoroscopeSagittrius = (ImageView) mMainView.findViewById(R.id.horoscope_sagittrius);
		mHoroscopeSagittrius.setOnClickListener(this);
		mHoroscopeSagittrius.setLayoutParams(itemLp);

		mHoroscopeVirgo = (ImageView) mMainView.findViewById(R.id.horoscope_virgo);
		mHoroscopeVirgo.setOnClickListener(this);
		mHoroscopeVirgo.setLayoutParams(itemLp);

		
		//微信读物初始化
		mWeixinResLv = (ListView)mMainView.findViewById(R.id.weixin_reads_res_listview) ;
		mWeixinResLv.setVisibility(View.GONE);
		
		// Registered here and removed in myGc. The current theme is applied once straight away.
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		switchTheme();
	}

	public void headViewRequestFoucs() {

	}
	
	private void getContentWidth(){
		/*获得屏幕密度*/
		mDensity = mContext.getResources().getDisplayMetrics().density ;
		/*获得屏幕宽度*/
		int width = mContext.getResources().getDisplayMetrics().widthPixels ;
		
		/*减去左右边距总(每边10dp)*/
		int space = (int)(20*mDensity) ;
		mContentWidth = width-space ;
		
	}
	
	private int getHoroscopeWidth(){
		return mContentWidth/6 ;
	}
	
	private int getJoyPicHeight(){
		return mContext.getResources().getDisplayMetrics().heightPixels/4 ;
	}
	
	/**
	 * Gravity here takes effect only when the view sits in a LinearLayout parent, where it centres
	 * the view horizontally.
	 */
	private LinearLayout.LayoutParams newLayoutParams(int width,int height){
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,height) ;
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL ;
		
		return layoutParams ;
	}

	/**
	 * 显示广场内容
	 * @param data 广场配置
	 * @return 至少显示了一项内容则返回true，否则返回false
	 */
	public boolean showFeedContent(String data) {
		// Counts the sections shown. The return value is true when at least one was shown.
		int readRes = 0 ;
		try {
			System.out.println("xxxxxx showFeedContent data = "+data);
			// Hides every section first, so a section missing from the new data does not stay
			// visible from an earlier call.
			closeMJTJ();
			closeMRBX();
			closeWXDY() ;
			closeXZYS();
			
			// A malformed array, or an entry without "mark", throws JSONException and ends the
			// loop. Sections already shown stay visible and are counted. For example, if the third
			// entry fails, the first two still decide the result.
			JSONArray array = new JSONArray(data) ;
			int len = array.length() ;
			JSONObject jsonObj = null ;
			String mark = null ;
			for(int i =0;i<len;i++){
				jsonObj = array.getJSONObject(i) ;
				mark = jsonObj.getString("mark") ;
				// Marks not listed here are ignored. A repeated mark shows its section again and
				// is counted again.
				if(FEED_MJTJ.equals(mark)){
					mMJTJBean = JsonUtil.parseJson2Object(jsonObj.toString(),MJTJBean.class) ;
					// Shown only with both lists, since the adapter and the prompt read both.
					if(mMJTJBean != null && (mMJTJBean.getJiong() !=null && mMJTJBean.getMeng()!=null)){
						showMJTJ(mMJTJBean);
						readRes++ ;
					}
				}else if(FEED_MRBX.equals(mark)){
					MRBXBean bean = JsonUtil.parseJson2Object(jsonObj.toString(),MRBXBean.class) ;
					if(bean!=null && bean.getMrbx() != null){
						jokeId = bean.getId() ;
						showMRBX(bean);
						readRes++ ;
					}
				}else if(FEED_XZYS.equals(mark)){
					// This section needs no data from the entry, so its presence alone shows it.
					showXZYS();
					readRes++ ;
				}else if(FEED_WXDY.equals(mark)){
					WXDYBean bean  = JsonUtil.parseJson2Object(jsonObj.toString(),WXDYBean.class) ;
					// Shown even when the bean has no children. showWXDY then only makes the list
					// visible.
					if(bean != null){
						showWXDY(bean);
						readRes++ ;
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return readRes>0 ;
	}
	
	/**显示笑话漫图*/
	private void showMJTJ(MJTJBean bean){
		mJoyPicLayout.setVisibility(View.VISIBLE);
		
		// Reads the field mMJTJBean, which the caller has just set to the same bean. Passing jiong
		// first and meng second means even gallery positions show jiong and odd positions show
		// meng. get(0) on an empty meng list throws IndexOutOfBoundsException.
		JoyPicAdapter adapter = new JoyPicAdapter(mMJTJBean.getJiong(),mMJTJBean.getMeng()) ;
		mJoyPicGallery.setAdapter(adapter);
		
		mJoyPicPrompt.setText(mMJTJBean.getMeng().get(0).getTitle());
		mJoyPicPrompt.setVisibility(View.VISIBLE);

		// The adapter also acts as the selection listener, so the prompt text follows whichever
		// item is selected.
		mJoyPicGallery.setOnItemSelectedListener(adapter);
		mJoyPicGallery.setOnItemClickListener(mJoyPicItemClick);
		mJoyPicGallery.setFocusable(true);
	}
	
	private void closeMJTJ(){
		mJoyPicLayout.setVisibility(View.GONE);
	}
	
	/**显示每日笑话*/
	private void showMRBX(MRBXBean bean){
		mJoyTextLayout.setVisibility(View.VISIBLE);
		// The content is parsed as HTML, so tags in it become formatting rather than literal text.
		mJoyTextTV.setText(Html.fromHtml(bean.getMrbx().getContent()));
	}
	
	private void closeMRBX(){
		mJoyTextLayout.setVisibility(View.GONE);
	}
	
	/**显示星座占卜*/
	private void showXZYS(){
		mHoroscopeLayout1.setVisibility(View.VISIBLE);
		mHoroscopeLayout2.setVisibility(View.VISIBLE);
	}
	private void closeXZYS(){
		mHoroscopeLayout1.setVisibility(View.GONE);
		mHoroscopeLayout2.setVisibility(View.GONE);
	}
	
	private void showWXDY(WXDYBean bean){
		mWeixinResLv.setVisibility(View.VISIBLE);
		if(bean.getChilds() != null){
			
			int size = bean.getChilds().size() ;
			mWeixinResLv.setAdapter(new WeixinDyAdapter(mContext,bean.getChilds(),mWeixinResLv));
			// Gives the list a fixed height of 163.5dp per row, enough for every row. For example,
			// at density 2.0 each row is 327 px, so 3 children need 981 px.
			int height = (int)(163.5*mDensity)*size;
			mWeixinResLv.setLayoutParams(newLayoutParams(mContentWidth, height));
		}
	}
	
	private void closeWXDY(){
		mWeixinResLv.setVisibility(View.GONE);
	}
	
	public void switchTheme() {
		super.switchTheme();
	}

	@Override
	public void onClick(View v) {
		// Any of the three picture views opens the picture list. The joke text opens JokeActivity.
		// The twelve star-sign images map, in order from Aries to Pisces, to indexes 0 to 11.
		// Every click, handled or not, is then passed to super.onClick.
		switch (v.getId()) {
		case R.id.plaza_joy_pic_layout:
		case R.id.joy_pic_prompt:
		case R.id.joy_pic_add_count: {
			gotoJoyPicList();
		}
			break;
		case R.id.plaza_joy_text_layout: {
			Intent laughIntent = new Intent(mContext, JokeActivity.class);
			laughIntent.putExtra("jokeId", jokeId);
			mActivity.startActivity(laughIntent);
			onGoTransition();
		}
			break;

		case R.id.horoscope_aries:
			openStarActivity(0) ;
			break;

		case R.id.horoscope_taurus:
			openStarActivity(1);
			break;

		case R.id.horoscope_gemini:
			openStarActivity(2);
			break;

		case R.id.horoscope_cancer:
			openStarActivity(3);
			break;

		case R.id.horoscope_leo:
			openStarActivity(4);
			break;

		case R.id.horoscope_virgo:
			openStarActivity(5);
			break;

		case R.id.horoscope_libra:
			openStarActivity(6);
			break;

		case R.id.horoscope_scorpio:
			openStarActivity(7);
			break;

		case R.id.horoscope_sagittrius:
			openStarActivity(8);
			break;

		case R.id.horoscope_capricoin:
			openStarActivity(9);
			break;

		case R.id.horoscope_aquarius:
			openStarActivity(10);
			break;

		case R.id.horoscope_pisces:
			openStarActivity(11);
			break;

		default:
			break;
		}
		super.onClick(v);
	}
	
	public void openStarActivity(int selectId){
		Intent starIntent = new Intent(mContext, StarFortuneActivity.class);
		// The index passed in goes out under the extra key "startId".
		starIntent.putExtra("startId", selectId);
		mActivity.startActivity(starIntent);
		onGoTransition();
	}
	
	/**
	 * Pairs with initView. It removes the theme listener registered there, then destroys the
	 * gallery.
	 */
	public void myGc(){
		mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);
		mJoyPicGallery.destroy() ;
	}
	
	protected final String MARK = "mark";  
	
	/**
	 * Compared with each entry's "mark" value in showFeedContent.
	 */
	protected final String FEED_MJTJ = "mjtj" ; //每日推荐
	protected final String FEED_XZYS = "xzys" ; //星座运势
	protected final String FEED_MRBX = "mrbx" ; //每日笑话
	protected final String FEED_WXDY = "weixin" ; //微信读物
	
	private AdapterView.OnItemClickListener mJoyPicItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			gotoJoyPicList();
		}

	} ;
	
	/**
	 * Does nothing when no MJTJ bean has been parsed or it has no children. Each child adds an
	 * extra named "<mark>_id". Two children with the same mark leave only the later id.
	 */
	private void gotoJoyPicList(){
		
		if(mMJTJBean != null){
			Intent intent = new Intent(mContext, SquareImgListActivity.class);
			
			List<MJTJBean.ItemBean> list = mMJTJBean.getChilds() ;
			if(list !=null && list.size()>0){
				for(MJTJBean.ItemBean bean:list){
					intent.putExtra(bean.getMark()+"_id", bean.getId()) ;//配置各种图片id到下一页
				}
				
				// The selected position modulo 2 gives 0 for the jiong list and 1 for the meng
				// list. For example, a selected position of 7 gives 1.
				intent.putExtra("optionId", mJoyPicGallery.getSelectedItemPosition()%2) ; //配置当前显示图片序号到下一页
    			mActivity.startActivity(intent);
    			onGoTransition();
				
			}
		}
	}

	/**
	 * Cycles over the lists it is given by taking position modulo the number of lists. Each list
	 * must hold at least two items, because getView reads items 0 and 1.
	 */
	class JoyPicAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener{
		
		List<MJTJBean.PrevItemBean>[] mBeanList = null ;
		
		public JoyPicAdapter(List<MJTJBean.PrevItemBean> ... data){
			mBeanList = data ;
			// Splits the row width two thirds to one third. For example, 1020 gives 680 and 340.
			prev1Width = mContentWidth*2/3 ;
			prev2Width = mContentWidth/3 ;
		}

		@Override
		public int getCount() {
			// A practically endless count lets the gallery keep scrolling, with the modulo in
			// getView wrapping positions back onto the real lists.
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder{
			ImageView preview1 = null ;
			ImageView preview2 = null ;
		}
		int prev1Width = 0 ;
		int prev2Width = 0 ;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null ;
			
			// A new row is inflated and sized only when there is no recycled view. A recycled view
			// reuses the holder stored in its tag.
			if(convertView == null){
				holder = new ViewHolder() ;
				convertView = LayoutInflater.from(mContext).inflate(R.layout.plaza_mjtj_preview_layout, null) ;
				convertView.setLayoutParams(new Gallery.LayoutParams(mContentWidth,getJoyPicHeight()));
				holder.preview1 = (ImageView)convertView.findViewById(R.id.mjtj_preview_imageView1) ;
				holder.preview2 = (ImageView)convertView.findViewById(R.id.mjtj_preview_imageView2) ;
				holder.preview1.setLayoutParams(newLayoutParams(prev1Width, getJoyPicHeight()));
				holder.preview2.setLayoutParams(newLayoutParams(prev2Width, getJoyPicHeight()));
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag(); 
			}
			
			//解决加载布局图片有黑块出现
			holder.preview1.setImageResource(R.drawable.ad66);
			// Also clears the bitmap a recycled view still holds from its previous position.
			holder.preview2.setImageResource(R.drawable.ad66);
			/**显示第一个图片*/
			String imageUrl = mBeanList[position%mBeanList.length].get(0).getImgUrl();
			if(imageUrl != null && imageUrl.length()>0){
				/**滚动图片必须设置不同id，因为是异步加载图片，不一定按图片顺序的先后顺序回调，图片id是用来判断是否滚动到了当前图片，否则会造成始加载了id靠前面图片，滚动到当先图片时显示不正确*/
				String viewTag = imageUrl+"_"+position ;
				holder.preview1.setTag(viewTag);
				Bitmap bitmap = asyncLoader.imageLoader(viewTag, imageUrl, TorvivexBitmapFactory.CompressType.TYPE_3, "_mjtj", prev1Width, getJoyPicHeight(), true, new SimpleImageLoadingListener(){

					@Override
					public void onLoadingComplete(Object viewTag, String imageUri, Bitmap loadedImage) {
						ImageView iv = (ImageView)mJoyPicGallery.findViewWithTag(viewTag) ;
						if(iv != null){
							iv.setImageBitmap(loadedImage);
						}
					}
					
				});
				
				// A non-null return is shown at once. Otherwise the listener sets the bitmap when
				// loading finishes.
				if(bitmap !=null){
					holder.preview1.setImageBitmap(bitmap);
				}
			}
			/**显示第二个图片*/
			String imageUrl2 = mBeanList[position%mBeanList.length].get(1).getImgUrl();
			if(imageUrl2 != null && imageUrl2.length()>0){
				/**滚动图片必须设置不同id，因为是异步加载图片，不一定按图片顺序的先后顺序回调，图片id是用来判断是否滚动到了当前图片，否则会造成始加载了id靠前面图片，滚动到当先图片时显示不正确*/
				String viewTag = imageUrl2+"_"+position ;
				holder.preview2.setTag(viewTag) ;
				Bitmap bitmap = asyncLoader.imageLoader(viewTag, imageUrl2, TorvivexBitmapFactory.CompressType.TYPE_3, "_mjtj", prev2Width, getJoyPicHeight(), true, new SimpleImageLoadingListener(){

					@Override
					public void onLoadingComplete(Object viewTag, String imageUri, Bitmap loadedImage) {
						ImageView iv = (ImageView)mJoyPicGallery.findViewWithTag(viewTag) ;
						if(iv != null){
							iv.setImageBitmap(loadedImage);
						}
					}
					
				});
				if(bitmap != null ){
					holder.preview2.setImageBitmap(bitmap);
				}
			}
			
			return convertView;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// The prompt shows the title of the first item in the list chosen for this position.
			mJoyPicPrompt.setText(mBeanList[position%mBeanList.length].get(0).getTitle());
			
		}

		/**
		 * The prompt keeps its last title when nothing is selected.
		 */
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	}
	
}
