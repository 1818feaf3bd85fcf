/*
 * Fills a list of horoscope rows. Each row pairs a sign icon, name and date range, picked by the
 * row's position from a fixed icon table and two string-array resources, with that row's fortune
 * data from a StartDetailBean. Four scores are parsed from strings into rating bars, and the
 * remaining fields are shown as text. Rows reuse inflated views through a holder stored as the
 * view's tag.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.bean.StartDetailBean;

import java.util.List;

public class StartFortuneAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;// listview参数加载类
	private String[] stars = null;
	private String[] stars_date = null;
	/**
	 * Twelve icons in the same order as the stars and stars_date arrays; position indexes all
	 * three, so the data list must hold at most twelve items, in that sign order.
	 */
	private int[] starIcons = {
			R.drawable.horoscope_xz_by, R.drawable.horoscope_xz_jn,
			R.drawable.horoscope_xz_szi, R.drawable.horoscope_xz_jx,
			R.drawable.horoscope_xz_sz, R.drawable.horoscope_xz_cn,
			R.drawable.horoscope_xz_tc, R.drawable.horoscope_xz_tx,
			R.drawable.horoscope_xz_ss, R.drawable.horoscope_xz_mj,
			R.drawable.horoscope_xz_sp, R.drawable.horoscope_xz_sy};
	private List<StartDetailBean> data;

	public StartFortuneAdapter(Context context, List<StartDetailBean> data) {
		super();
		this.inflater = LayoutInflater.from(context);
		Resources res = context.getResources();
		// Both arrays are read once here, and each needs at least as many entries as data has
		// items.
		this.stars = res.getStringArray(R.array.stars);
		this.stars_date = res.getStringArray(R.array.stars_date);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;

	}

	@Override
	public Object getItem(int position) {
		return data != null ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers cannot tell rows apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// 获得Holder对象
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.star_condition_item, null);

			viewHolder.starIcon = (ImageView) convertView
					.findViewById(R.id.start_icon);
			viewHolder.starName = (TextView) convertView
					.findViewById(R.id.start_name);
			viewHolder.starPeriod = (TextView) convertView
					.findViewById(R.id.start_period);
			viewHolder.zonghe = (RatingBar) convertView
					.findViewById(R.id.zonghe);
			viewHolder.aiqing = (RatingBar) convertView
					.findViewById(R.id.aiqing);
			viewHolder.gongzuo = (RatingBar) convertView
					.findViewById(R.id.gongzuo);
			viewHolder.licai = (RatingBar) convertView.findViewById(R.id.licai);
			viewHolder.jiankang = (TextView) convertView
					.findViewById(R.id.jiankang);
			viewHolder.shangtan = (TextView) convertView
					.findViewById(R.id.shangtan);
			viewHolder.yanse = (TextView) convertView.findViewById(R.id.yanse);
			viewHolder.shuzi = (TextView) convertView.findViewById(R.id.shuzi);
			viewHolder.supei = (TextView) convertView.findViewById(R.id.supei);
			viewHolder.gaishu = (TextView) convertView
					.findViewById(R.id.gaishu);
			convertView.setTag(viewHolder);
		} else {
			// 取出Holder对象
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The bean at a position must describe the sign at that same index in the icon and name
		// tables.
		StartDetailBean startBean = data.get(position);
		viewHolder.starIcon.setImageResource(starIcons[position]);
		viewHolder.starName.setText(stars[position]);
		viewHolder.starPeriod.setText(stars_date[position]);
		// Float.parseFloat throws on a null or non-numeric score, so each of the four rating
		// strings must hold a number; for example, "3.5" becomes a rating of 3.5.
		viewHolder.zonghe
				.setRating(Float.parseFloat(startBean.getZongHe()));
		viewHolder.aiqing
				.setRating(Float.parseFloat(startBean.getAiQing()));
		viewHolder.gongzuo.setRating(Float.parseFloat(startBean.getGongZuo()));
		viewHolder.licai.setRating(Float.parseFloat(startBean.getLiCai()));
		// The text fields are shown as given, with no parsing or formatting.
		viewHolder.jiankang.setText(startBean.getJianKang());
		viewHolder.shangtan.setText(startBean.getShangTan());
		viewHolder.shuzi.setText(startBean.getShuZi());
		viewHolder.yanse.setText(startBean.getYanSe());
		viewHolder.supei.setText(startBean.getSuPei());
		viewHolder.gaishu.setText(startBean.getLotConts());

		return convertView;
	}

	public class ViewHolder {
		// 星座图标
		public ImageView starIcon;
		// 星座名称
		public TextView starName;
		// 星座时间段;
		public TextView starPeriod;
		// 运势详情
		// 星座综合
		public RatingBar zonghe;
		// 星座爱情
		public RatingBar aiqing;
		// 星座工作
		public RatingBar gongzuo;
		// 星座理财
		public RatingBar licai;
		// 星座健康
		public TextView jiankang;
		// 星座商谈
		public TextView shangtan;
		// 星座颜色
		public TextView yanse;
		// 星座数字
		public TextView shuzi;
		// 星座速配
		public TextView supei;
		// 星座概述
		public TextView gaishu;

	}

}
