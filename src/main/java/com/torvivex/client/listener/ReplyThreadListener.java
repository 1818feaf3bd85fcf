package com.torvivex.client.listener;

/**
 * 帖子详情评论监听接口
 * @ClassName:ReplyThreadListener
 */
public interface ReplyThreadListener {
	
	/**
	 * 回调函数  
	 */
	public void reply(String param);
	
}
