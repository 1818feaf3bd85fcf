/*
 * Builds a side menu panel from a layout XML file read from a path given at construction, using
 * ViewInflater to create the views and a name-to-id table to find them again. initView must run
 * first: it inflates the file, keeps the id table, looks up each child view by name, sets menu
 * labels and themed top icons sized from the screen height, and attaches the inherited
 * onClickListener to each row. setViewsOnClickListener later sets listeners by position on the
 * views found in initView. switchTheme reapplies the themed title background and line color, and
 * setUserIcon draws the user's picture as a white-ringed circle.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.theme.ViewInflater;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BlueLeftFrame_temp extends LeftFrame{
	private static final String XML_LAYOUT_NAME = "main_left.xml";
	private ImageView useName;
	private View parent = null;
	ImageView imgBtn = null;
	ImageView skin = null;
	ImageView mCenterTitleBg = null;
	View mCenterTitleLine = null;
	TextView mUseTheme, mUseSave, mUseMsg, mUseTrack;
	/**
	 * Table from view name to view id, filled by loadLayoutFromSDcard and read only through
	 * getResIdByName; it stays null until a layout has been inflated.
	 */
	Hashtable<String,Integer> mIds = null;
	/**
	 * Filesystem path of the layout XML, read only by loadLayoutFromSDcard.
	 */
	String mLayoutPath = null;
	public BlueLeftFrame_temp(Context context, String layoutPath) {
		super(context);
		mLayoutPath = layoutPath;
	}
	
	/**
	 * These view names are keys into mIds, so they must match the names recorded by the inflater
	 * for the layout file.
	 */
	protected final String V_HEADER_NAME = "use_header";
	protected final String V_SIGN_LAYOUT_NAME = "use_sign";
	protected final String V_SIGN_NAME = "use_sign_word";
	protected final String V_LOGIN_LAYOUT_NAME = "use_login";
	protected final String V_LOGIN_NAME = "use_login_text";
	protected final String V_USE_NAME = "use_name";
	protected final String V_THEME_NAME = "use_theme";
	protected final String V_THEME_TV_NAME = "use_theme_tv";
	protected final String V_SAVE_NAME = "use_save";
	protected final String V_SAVE_TV_NAME = "use_save_tv";
	protected final String V_MESSAGES_NAME = "use_message";
	protected final String V_MESSAGES_TV_NAME = "use_message_tv";
	protected final String V_MESSAGE_COUNT = "msg_count";
	protected final String V_TRACK_NAME = "use_track";
	protected final String V_TRACK_TV_NAME = "use_track_tv";
	protected final String V_SETTING_NAME = "myset";
	protected final String V_SWITCHTHEME_NAME = "skin_icon";
	protected final String V_CENTER_TITLE_LINE = "center_title_line";
	protected final String V_CENTER_TITLE_BG = "center_title_bg";

	/**
	 * Resource keys passed to mThemeResMgr for drawables, a bitmap and a color.
	 */
	protected final String ICON_SING = "sign";
	protected final String ICON_LOGIN = "login";
	protected final String ICON_THEME = "mytheme";
	protected final String ICON_SAVE = "mysave";
	protected final String ICON_MESSAGE = "mymsg";
	protected final String ICON_TRACK = "mytrack";
	protected final String ICON_CENTER_TITLE_BG = "center_title_bg";
	protected final String COLOR_CENTER_TITLE_LINE = "titlebar_bottom_line";

	@Override
	public void initView() {
		// This must come before any getResIdByName call, because it is what fills mIds.
		parent = loadLayoutFromSDcard(mContext);
		addView(parent,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		RelativeLayout header = (RelativeLayout) parent.findViewById(getResIdByName(V_HEADER_NAME));
		mCenterTitleBg = (ImageView) parent.findViewById(getResIdByName(V_CENTER_TITLE_BG));
		// Only the title background and title line are null-checked here and in switchTheme, so
		// the layout may leave them out; the other views are used without checks.
		if(mCenterTitleBg != null)
			mCenterTitleBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mCenterTitleLine = parent.findViewById(getResIdByName(V_CENTER_TITLE_LINE));
		mLeftUserIcon  = (ImageView) parent.findViewById(getResIdByName(V_USE_NAME));
		mUseSign = (TextView) parent.findViewById(getResIdByName(V_SIGN_NAME));
		RelativeLayout useSign = (RelativeLayout) parent.findViewById(getResIdByName(V_SIGN_LAYOUT_NAME));
		RelativeLayout useLogin = (RelativeLayout) parent.findViewById(getResIdByName(V_LOGIN_LAYOUT_NAME));
		mUseLogin = (TextView) parent.findViewById(getResIdByName(V_LOGIN_NAME));
		RelativeLayout useTheme = (RelativeLayout) parent.findViewById(getResIdByName(V_THEME_NAME));
		RelativeLayout useSave = (RelativeLayout) parent.findViewById(getResIdByName(V_SAVE_NAME));
		RelativeLayout useMsg = (RelativeLayout) parent.findViewById(getResIdByName(V_MESSAGES_NAME));
		mMsgCount = (TextView) parent.findViewById(getResIdByName(V_MESSAGE_COUNT));
		RelativeLayout useTrack = (RelativeLayout) parent.findViewById(getResIdByName(V_TRACK_NAME));
		imgBtn  = (ImageView) parent.findViewById(getResIdByName(V_SETTING_NAME));
		skin = (ImageView) parent.findViewById(getResIdByName(V_SWITCHTHEME_NAME));
		
		// On a 1920-pixel-tall display the icon side becomes (int) 153.6 = 153 pixels.
		int heightPixels = mContext.getResources().getDisplayMetrics().heightPixels;
		// menu icons are sized to 8% of the screen height
		heightPixels = (int) (heightPixels * 0.08);
		mUseTheme = (TextView) parent.findViewById(getResIdByName(V_THEME_TV_NAME));
		// The labels are set in code, replacing any text the layout file gives these views.
		mUseTheme.setText("我的发帖");
		mUseSave = (TextView) parent.findViewById(getResIdByName(V_SAVE_TV_NAME));
		mUseSave.setText("我的收藏");
		mUseMsg = (TextView) parent.findViewById(getResIdByName(V_MESSAGES_TV_NAME));
		mUseMsg.setText("我的消息");
		mUseTrack = (TextView) parent.findViewById(getResIdByName(V_TRACK_TV_NAME));
		mUseTrack.setText("浏览历史");
		// setCompoundDrawables draws a drawable at its own bounds, so each icon needs setBounds
		// first; passing it as the second argument puts it above the text.
		Drawable drawable = mThemeResMgr.getDrawable(mContext, ICON_SING);
		drawable.setBounds(0, 0, heightPixels, heightPixels);
		mUseSign.setCompoundDrawables(null, drawable, null, null);
		
		Drawable drawable1 = mThemeResMgr.getDrawable(mContext, ICON_LOGIN);
		drawable1.setBounds(0, 0, heightPixels, heightPixels);
		mUseLogin.setCompoundDrawables(null, drawable1, null, null);

		Drawable drawable2 = mThemeResMgr.getDrawable(mContext, ICON_MESSAGE);
		drawable2.setBounds(0, 0, heightPixels, heightPixels);
		mUseMsg.setCompoundDrawables(null, drawable2, null, null);
		
		Drawable drawable3 = mThemeResMgr.getDrawable(mContext, ICON_TRACK);
		drawable3.setBounds(0, 0, heightPixels, heightPixels);
		mUseTrack.setCompoundDrawables(null, drawable3, null, null);
		
		Drawable drawable4 = mThemeResMgr.getDrawable(mContext, ICON_SAVE);
		drawable4.setBounds(0, 0, heightPixels, heightPixels);
		mUseSave.setCompoundDrawables(null, drawable4, null, null);

		Drawable drawable5 = mThemeResMgr.getDrawable(mContext, ICON_THEME);
		drawable5.setBounds(0, 0, heightPixels, heightPixels);
		mUseTheme.setCompoundDrawables(null, drawable5, null, null);
		
		// The row containers share the inherited listener, so a tap anywhere in a row is handled;
		// the settings and skin image views get the same listener.
		useLogin.setOnClickListener(onClickListener);
		useSign.setOnClickListener(onClickListener);
		useTheme.setOnClickListener(onClickListener);
		useSave.setOnClickListener(onClickListener);
		useMsg.setOnClickListener(onClickListener);
		useTrack.setOnClickListener(onClickListener);
		imgBtn.setOnClickListener(onClickListener);
		skin.setOnClickListener(onClickListener);
	}

	@Override
	public void setViewsOnClickListener(OnClickListener... listenters) {
		super.setViewsOnClickListener(listenters);
		mLeftUserIcon.setOnClickListener(listenters[0]);
		mUseSign.setOnClickListener(listenters[1]);
		mUseLogin.setOnClickListener(listenters[2]);
		mUseTheme.setOnClickListener(listenters[3]);
		mUseSave.setOnClickListener(listenters[4]);
		mUseMsg.setOnClickListener(listenters[5]);
		mUseTrack.setOnClickListener(listenters[6]);
		skin.setOnClickListener(listenters[7]);
		imgBtn.setOnClickListener(listenters[8]);
	}
	
	/**
	 * Returns the inflated root, or null when the file does not exist or reading or parsing fails,
	 * after printing the stack trace. mIds is set only on success, and the finally block closes
	 * the stream on every path once it is opened.
	 */
	private View loadLayoutFromSDcard(Context context){
		InputStream in = null;
		try{
			File file = new File(mLayoutPath);
			if(file.exists()){
				in = new FileInputStream(file);
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = factory.newPullParser();
				// The file is decoded as UTF-8 whatever its XML declaration says.
				parser.setInput(in, "utf-8");
				ViewInflater inflater = new ViewInflater(context);
				View rootView = inflater.inflate(parser);
				mIds = inflater.getViewIdList();
				return rootView;
			}else{
				return null;
			}
		}catch(IOException e){
			e.printStackTrace();
		}catch(XmlPullParserException e){
			e.printStackTrace();
		}finally{
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return null;
	}

	/**
	 * Names missing from the table map to 0 instead of throwing.
	 */
	protected int getResIdByName(String name){
		return mIds.containsKey(name) ? mIds.get(name) : 0;
	}
	
	@Override
	public void switchTheme() {
		if(mCenterTitleBg != null)
			mCenterTitleBg.setImageBitmap(mThemeResMgr.getBitmap(mContext,ICON_CENTER_TITLE_BG,Bitmap.Config.ARGB_8888));
		if(mCenterTitleLine != null)
			mCenterTitleLine.setBackgroundColor(mThemeResMgr.getColor(mContext, COLOR_CENTER_TITLE_LINE));
	}
	
	@Override
	public void setUserIcon(Bitmap bitmap) {
		if(mLeftUserIcon != null)
			mLeftUserIcon.setImageBitmap(getRoundedCornerBitmap(bitmap, 180));
	}
	
	/**
	 * The output is a square 85 dp on each side, so at density 2 it is 170 by 170 pixels. The
	 * source is the top-left square whose side is the bitmap's shorter edge: a 300 by 200 bitmap
	 * gives a 200 by 200 source region scaled into the 170-pixel square.
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels){
		
		int strokeWidth = 1;
		int shortEdgeLength = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getHeight() : bitmap.getWidth();
		int width = (int)(85 * mContext.getResources().getDisplayMetrics().density);
		int height = width;
		
		Bitmap output = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		
		final int color = Color.WHITE;
		final Paint paint = new Paint();
		paint.setColor(color);
		final Rect rect = new Rect(0,0,width,height);
		final Rect realRect = new Rect(0,0,shortEdgeLength,shortEdgeLength);
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		
		// draw a circular mask, then paint the bitmap only inside it
		canvas.drawCircle(width/2, height/2, width / 2 - strokeWidth, paint);
		// SRC_IN keeps bitmap pixels only where the circle drawn just before has alpha, so the
		// circle must be drawn first or nothing is clipped.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, realRect, rect, paint);
		
		Paint uPaint = new Paint();
		uPaint.setColor(Color.WHITE);
		// The ring width is 2 dp, for example 4 pixels at density 2, drawn on the same radius as
		// the mask, 170 / 2 - 1 = 84 pixels, so it covers the cut edge.
		uPaint.setStrokeWidth(strokeWidth * 2 * mContext.getResources().getDisplayMetrics().density);
		uPaint.setAntiAlias(true);
		uPaint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(width / 2, height / 2, width / 2 - strokeWidth, uPaint);
		// A new bitmap is returned and the input bitmap is left unchanged.
		return output;
	}

}
