/*
 * Base for the forum-section frame HomeView uses. Subclasses supply the view, listeners and
 * appended data. This class holds the context, item listener and data they share.
 * itemClickListener forwards a clicked item's url and title to the listener and does nothing while
 * none is set.
 */
package com.torvivex.client.view.factory;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.torvivex.client.bean.CatAndForumList;
import com.torvivex.client.view.HomeView;

public abstract class SectionFrame {
	
	protected HomeView.ItemListener mListener = null;
	protected CatAndForumList mData = null;
	protected Context mContext = null;
	
	public SectionFrame(Context context){
		this.mContext = context;
	}
	
	/**
	 * 设置MListener监听器
	 * @param listener
	 */
	public abstract void setItemClickListener(HomeView.ItemListener listener);
	
	/**
	 * 设置Touch事件监听器
	 * @param listener
	 */
	public abstract void setOnTouchListener(View.OnTouchListener listener);
	
	/**
	 * Returns the frame's View, not a SectionFrame.
	 */
	public abstract View getInstance();
	
	/**
	 * 增加数据
	 * @param data 在原有的数据基础上增加
	 */
	public abstract void addData(CatAndForumList data);
	
	public abstract void setOnScrollListener(AbsListView.OnScrollListener listener);
	
	/**
	 * 调用监听器OnItemClick事件
	 */
	public void itemClickListener(String url,String title){
		if(mListener != null){
			mListener.onClickItem(url, title);
		}
	}
}
