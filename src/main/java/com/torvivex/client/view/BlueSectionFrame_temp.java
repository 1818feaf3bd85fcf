/*
 * Shows a home-page list of categories as an ExpandableListView in which each group's child
 * entries are laid out two per row. The constructor builds the list; addData then stores the group
 * and child lists, attaches a MyExpListAdapter and expands up to the first three groups. mExpItem
 * holds the positions of expanded groups and is shared by the list's group-click listener and the
 * click listener on each group row. Child rows are inflated at runtime from the XML file at
 * mLayoutPath through ViewInflater, and their views are found by name in the mIds table that the
 * inflater fills. Drawables come from ThemeResManager by name, and a tap on a child cell passes
 * that entry's "urls" and "title" values to itemClickListener.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.torvivex.client.bean.CatAndForumList;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.theme.ThemeResManager;
import com.torvivex.client.theme.ViewInflater;
import com.torvivex.client.view.factory.SectionFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 首页蓝色大分类板块
 */
public class BlueSectionFrame_temp extends SectionFrame {
	
	/**
	 * Group positions this class treats as expanded; clicks check it to choose between collapsing
	 * and expanding.
	 */
	protected List<Integer> mExpItem = new ArrayList<Integer>();   //展开项
		
	private ExpandableListView exList = null;
	private MyExpListAdapter adapter = null;

	private List <Map<String, String>> groups = null;
	private List<List<Map<String, String>>> childs = null;
	
	/**
	 * Name-to-view-id table from the last successful layout load; it is null when no layout has
	 * been read.
	 */
	Hashtable<String, Integer> mIds = null;
	String mLayoutPath = null;
	ThemeResManager mThemeResMgr = null;
	
	float mDensity = 1.0f;
	
	public BlueSectionFrame_temp(Context context, String layoutPath) {
		super(context);
		// The layout path must be set before any child row is built, because loadLayoutFromSDcard
		// reads it.
		mLayoutPath = layoutPath;
		// Assigned before anything else uses it, because the adapter constructor fetches its
		// drawables through it.
		mThemeResMgr = ThemeResManager.getInstance(mContext);
		initView();
		// Used later by getGroupView for padding; initView does not need it, so setting it after
		// initView is harmless.
		mDensity = mContext.getResources().getDisplayMetrics().density;
	}
	
	public View getInstance(){
		return exList;
	}
	
	private void initView() {
		exList = new ExpandableListView(mContext);
		// A transparent cache color hint keeps item backgrounds from being drawn over with a solid
		// color while the list scrolls.
		exList.setCacheColorHint(0);
		exList.setDividerHeight(0);
		// The default expand arrow is removed; group rows draw their own state icons as compound
		// drawables.
		exList.setGroupIndicator(null);
		exList.setFocusable(false);
		exList.setOnGroupClickListener(mOnGroupClickListener);	
	}

	/**
	 * Requires groups and childs to be set, which addData does before calling it.
	 */
	private void initData(){
		adapter = new MyExpListAdapter(mContext, groups, 0, null, null, childs
				,0,null,null,exList);
		exList.setAdapter(adapter);
		
		//默认最多展开前三组
		int gcount = groups.size();
		// Example: with 2 groups, groups 0 and 1 are expanded; with 7 groups, only 0, 1 and 2 are.
		if (gcount < 3) {
			for (int i = 0; i < gcount; i++) {
				mExpItem.add(i);
				exList.expandGroup(i);
			}
		} else {
			mExpItem.add(0);
			mExpItem.add(1);
			mExpItem.add(2);
			exList.expandGroup(0);
			exList.expandGroup(1);
			exList.expandGroup(2);
		}
	}
	
	@Override
	public void addData(CatAndForumList data){
		// Positions from earlier data are cleared so they do not carry over onto the new groups.
		mExpItem.clear();
		mData = data;
		groups = mData.getGroup();
		childs = mData.getChilds();
		initData();
	}

	
	@Override
	public void setItemClickListener(HomeView.ItemListener listener){
		mListener = listener;
	}
	
	/**
	 * 设置滚动监听
	 */
	public void setOnScrollListener(AbsListView.OnScrollListener l){
		exList.setOnScrollListener(l);
	}
	/**
	 * 设置触屏事件监听
	 */
	public void setOnTouchListener(View.OnTouchListener l){
		exList.setOnTouchListener(l);
	}
		
	private ExpandableListView.OnGroupClickListener mOnGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			if (mExpItem.contains(groupPosition)) {
				parent.collapseGroup(groupPosition);
			} else {
				parent.expandGroup(groupPosition, true);
				mExpItem.add(groupPosition);
			}
			// Returning true consumes the click, so the list does not also run its own expand or
			// collapse.
			return true;
		}
	};
	
	/**
	 * Adapter that draws group rows as plain TextViews and packs the child entries of each group
	 * two to a row.
	 */
	public class MyExpListAdapter extends SimpleExpandableListAdapter {
		private int[] selects = {-1,0};
		private Context context;
		ExpandableListView mListView = null;
		List<? extends Map<String, ?>> mGroupData = null;
		List<? extends List<? extends Map<String, ?>>> mChildData;
		public MyExpListAdapter(Context context,
				List<? extends Map<String, ?>> groupData,
				int expandedGroupLayout, String[] groupFrom, int[] groupTo,
				List<? extends List<? extends Map<String, ?>>> childData,
				int childLayout, String[] childFrom, int[] childTo,ExpandableListView listView) {
			super(context, groupData, expandedGroupLayout, groupFrom, groupTo, childData,
					childLayout, childFrom, childTo);
			this.context = context;
			mChildData = childData;
			mGroupData = groupData;
			mListView = listView;
			
			// Icon sizes are given in dp and turned into pixels here; at density 2.0, 30 dp gives
			// 60 px and 20 dp gives 40 px.
			float density = context.getResources().getDisplayMetrics().density;
			int icon_drawabls_width = (int) (30 * density);
			int icon_drawabls_height = (int) (20 * density);
			int img_drawabls_height = (int) (20 * density);
			icon = mThemeResMgr.getDrawable(mContext, flyicon);
			icon.setBounds(0, 0, icon_drawabls_width, icon_drawabls_width);
			
			exp_icon = mThemeResMgr.getDrawable(mContext, section_exlist_exp);
			exp_icon.setBounds(0, 0, icon_drawabls_height, img_drawabls_height);
			
			col_icon = mThemeResMgr.getDrawable(mContext, section_exlist_col);
			col_icon.setBounds(0, 0, icon_drawabls_height, img_drawabls_height);
			
		}
		
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if(convertView==null) {
				convertView = new TextView(context);
				// Each group row is 60 dp tall and fills the list's width.
				convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,(int)(60*context.getResources().getDisplayMetrics().density)));
				((TextView)convertView).setGravity(Gravity.CENTER_VERTICAL);
				((TextView)convertView).setPadding((int)(10*mDensity),0,(int)(20*mDensity), 0);
				((TextView)convertView).setCompoundDrawablePadding(10);
				((TextView)convertView).setTextSize(16);
				((TextView)convertView).setTextColor(Color.parseColor("#898989"));
			}
			((TextView)convertView).setText((CharSequence)mGroupData.get(groupPosition).get("g"));
			// The right-hand icon shows whether the group is open: exp_icon when expanded and
			// col_icon when collapsed.
			if(isExpanded) {
				((TextView)convertView).setCompoundDrawables(icon, null, exp_icon, null);
			}else {
				((TextView)convertView).setCompoundDrawables(icon, null, col_icon, null);
			}
			// A new listener is set on every bind because a recycled row may now stand for a
			// different group position.
			convertView.setOnClickListener(new GroupClickListener(groupPosition));
			return convertView;
		}
		
		class GroupClickListener implements View.OnClickListener{
			int position = 0;
			public GroupClickListener(int id){
				position = id;
			}
			@Override
			public void onClick(View v) {
				if(mExpItem.contains(position)){
					// Integer.valueOf is needed here, because remove(int) would remove by index
					// rather than by value.
					mExpItem.remove(Integer.valueOf(position));
					mListView.collapseGroup(position);
				}else{
					mExpItem.add(position);
					mListView.expandGroup(position, true);
				}
			}
		}
		
		//每行显示两个子项
		@Override
		public int getChildrenCount(int groupPosition) {
			// The row count is the entry count divided by two, rounded up. Example: 5 entries give
			// 5/2 + 5%2 = 2 + 1 = 3 rows.
			return (mChildData.get(groupPosition).size() / 2) + (mChildData
					.get(groupPosition).size() % 2);
		}
		
		/**
		 * 得到总共组的个数  
		 */
		public int getGroupCount() {
			return super.getGroupCount();
		}

		
		/**
		 * 这里定义每行子项，一行包含两个子项
		 */
		public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			// A row with no tag may be the fallback TextView, so it is built again instead of
			// being reused.
			if (convertView == null || convertView.getTag() == null) {	
				viewholder = new ViewHolder();
				convertView = loadLayoutFromSDcard(mContext);
				// Without its layout (the file gone or unreadable) the row stays blank, and is
				// built anew when it is reused.
				if (mIds == null) {
					return new TextView(mContext);
				}
				
				// Each id is looked up by name in mIds, which the layout load just filled.
				viewholder.item1 = (LinearLayout)convertView.findViewById(getResIdByName(child_item_1));
				viewholder.item1_title = (TextView)convertView.findViewById(getResIdByName(child_item_1_title));
				viewholder.item1_count = (TextView)convertView.findViewById(getResIdByName(child_item_1_count));
				viewholder.item2 = (LinearLayout)convertView.findViewById(getResIdByName(child_item_2));
				viewholder.item2_title = (TextView)convertView.findViewById(getResIdByName(child_item_2_title));
				viewholder.item2_count = (TextView)convertView.findViewById(getResIdByName(child_item_2_count));

				viewholder.item1.setBackgroundDrawable(mThemeResMgr.getDrawable(mContext, child_list_item_selector));
				viewholder.item2.setBackgroundDrawable(mThemeResMgr.getDrawable(mContext, child_list_item_selector));
				
				// Each cell takes half the screen width and is 60 dp tall, so the two cells fill
				// one row.
				int width = mContext.getResources().getDisplayMetrics().widthPixels/2;
				int hight = (int)(60*(mContext.getResources().getDisplayMetrics().density));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,hight);
				viewholder.item1.setLayoutParams(lp);
				viewholder.item2.setLayoutParams(lp);
				
				viewholder.item1_title.setSingleLine(true);
				viewholder.item2_title.setSingleLine(true);
				viewholder.item1_title.setEllipsize(TextUtils.TruncateAt.END);
				viewholder.item2_title.setEllipsize(TextUtils.TruncateAt.END);
								
				convertView.setTag(viewholder);	
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			
			
			
			// Row childPosition holds entries 2*childPosition and 2*childPosition+1. Example: row
			// 1 shows entries 2 and 3.
			String item1_urls  = (String) mChildData.get(groupPosition)
					.get(childPosition * 2).get("urls");
			String item1_title = (String) mChildData.get(groupPosition)
					.get(childPosition * 2).get("title");
			String item1_todayposts = (String) mChildData.get(groupPosition).get(
					childPosition * 2).get("todayposts");
			
			viewholder.item1_title.setText(item1_title);
			viewholder.item1_count.setText(item1_todayposts);
			viewholder.item1.setOnClickListener(new ChildItemClickListener(item1_urls, item1_title));
			
			// Only the last row of a group with an odd count has no second entry. Example: with 5
			// entries, row 2 shows entry 4, and 2*2+1 equals 5.
			if (isLastChild
					&& (childPosition * 2 + 1) == mChildData
							.get(groupPosition).size()) {
				viewholder.item2_title.setText("");
				viewholder.item2_count.setText("");
				viewholder.item2.setOnClickListener(null);
				// The empty cell gets a semi-transparent white background, and its click listener
				// was cleared just above, so taps on it do nothing.
				viewholder.item2.setBackgroundColor(Color.parseColor("#99ffffff"));
			} else {
				String item2_urls = (String) mChildData.get(groupPosition).get(
						childPosition * 2 + 1).get("urls");
				String item2_title = (String) mChildData.get(groupPosition)
						.get(childPosition * 2 + 1).get("title");
				String item2_todayposts = (String) mChildData
						.get(groupPosition).get(childPosition * 2 + 1).get(
								"todayposts");
				viewholder.item2_title.setText(item2_title);
				viewholder.item2_count.setText(item2_todayposts);
				viewholder.item2.setOnClickListener(new ChildItemClickListener(item2_urls, item2_title));
				// The selector background is set again because a recycled row may still have the
				// blank-cell background from a shorter row.
				viewholder.item2.setBackgroundDrawable(mThemeResMgr.getDrawable(mContext, child_list_item_selector));
			}
			return convertView;
		}
		
		/**
		 * Stores a group and child position in selects; the initial values are -1 and 0.
		 */
		public void setChildColor(int groupPosition,int childPosition) {
			selects[0] = groupPosition;
			selects[1] = childPosition;
		}
		
		/**
		 * Holds the views of one child row so a recycled row can skip the lookups by name.
		 */
		private   final class ViewHolder {
			public LinearLayout item1;
			public LinearLayout item2;
			public TextView item1_title;
			public TextView item1_count;
			public TextView item2_title;
			public TextView item2_count;
		}
		
		/**
		 * Keeps the URL and title of one cell so a tap reports that cell's entry.
		 */
		class ChildItemClickListener implements View.OnClickListener{
			
			String mUrl;
			String mTitle;
			
			public ChildItemClickListener(String url,String title){
				mUrl = url;
				mTitle = title;
			}
			
			@Override
			public void onClick(View v) {
				itemClickListener(mUrl,mTitle);
			}
			
		}
		 
		Drawable icon = null;
		Drawable exp_icon = null;
		Drawable col_icon = null;
		
		/**
		 * When an image finishes loading, it finds the ImageView whose tag equals the image URI
		 * and sets the bitmap on it if that view is still in the list.
		 */
		SimpleImageLoadingListener listener = new SimpleImageLoadingListener(){
			public void onLoadingComplete(String imageUri, Bitmap loadedImage){
				ImageView iv = (ImageView)mListView.findViewWithTag(imageUri);
				if(iv != null){
					iv.setImageBitmap(loadedImage);
				}
			}
		};
	}
	
	/**
	 * 从SD卡上的XML布局文件加载视图，文件不存在时返回null
	 */
	private View loadLayoutFromSDcard(Context context) {
		// Parses the XML at mLayoutPath into views and stores the name-to-id table in mIds.
		// Returns null when the file does not exist. On an IO or parse error it returns an empty
		// TextView instead, and the stream is closed in every case. mIds stays null unless the
		// layout was read.
		FileInputStream inputStream = null;
		// The table is reset first so a failed load does not leave the table from an earlier
		// layout in place.
		mIds = null;
		try {
			System.out.println("mLayoutPath xmlPath = " + mLayoutPath);
			File xml = new File(mLayoutPath);
			if (xml.exists()) {
				inputStream = new FileInputStream(xml);
			} else {
				return null;
			}

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser pullParser = factory.newPullParser();
			pullParser.setInput(inputStream, "utf-8");
			ViewInflater inflater = new ViewInflater(context);
			View view = inflater.inflate(pullParser);
			mIds = inflater.getViewIdList();
			return view;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only after an IO or parse exception, because both successful paths return
		// earlier.
		return new TextView(context);
	}
	
	/**
	 * Resource names looked up through ThemeResManager for the group icons and the child cell
	 * background.
	 */
	String flyicon = "flyicon";
	String section_exlist_exp = "section_exlist_exp";
	String section_exlist_col = "section_exlist_col";
	String child_list_item_selector = "child_list_item_selector";
	
	/**
	 * View names from the child layout file; getChildView looks them up in mIds.
	 */
	String section_child_layout = "section_child_layout";
	String child_item_1_count = "child_item_1_count";
	String child_item_1_title = "child_item_1_title";
	String child_item_1 = "child_item_1";
	String child_item_2_count = "child_item_2_count";
	String child_item_2_title = "child_item_2_title";
	String child_item_2 = "child_item_2";
	
	/**
	 * Returns the id stored under the given name, or 0 when the name is not in the table. mIds
	 * must be non-null, so a layout must have been read before this is called.
	 */
	protected int getResIdByName(String tagname) {
		if (!mIds.containsKey(tagname))
			return 0;
		return mIds.get(tagname);
	}
}
