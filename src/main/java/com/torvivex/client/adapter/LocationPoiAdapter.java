/*
 * Binds a list of location POIs to rows that show a cleaned name and address, with a check mark on
 * the one row whose position matches the index the caller selected.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity1434.R;
import com.torvivex.client.bean.LocPoiBean;

import java.util.List;

/**
 * 定位地址poi
 *
 */
public class LocationPoiAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;

    private List<LocPoiBean> data = null;

    /**
     * -1 matches no position, so no row shows the check mark until setItemSelect is called.
     */
    private int selectItem = -1;

    public LocationPoiAdapter(Context context, List<LocPoiBean> data) {
        inflater = LayoutInflater.from(context);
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.location_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.content = (TextView) convertView.findViewById(R.id.location_poi_detail);
            viewHolder.name = (TextView) convertView.findViewById(R.id.location_poi_name);
            viewHolder.selectImg = (ImageView) convertView.findViewById(R.id.location_select_flag);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        LocPoiBean locPoiBean = data.get(position);
        String address = locPoiBean.getAddr();
        String name = locPoiBean.getName();
        
        // A null address or name shows as empty, not as the recycled row's text.
        if (address != null) {
        	// Each "null" substring is removed and the rest is trimmed: "null Main St" becomes "
        	// Main St" and then "Main St".
        	if (address.contains("null")) {//null null的问题
        		address = address.replace("null","").trim();
			}else{
				address = address.trim();
			}
			viewHolder.content.setText(address);
		} else {
			viewHolder.content.setText("");
		}
        if (name != null) {
        	if (name.contains("null")) {//null null的问题 
        		name = name.replace("null","").trim();
			}else{
				name = name.trim();
			}
			viewHolder.name.setText(name);
		} else {
			viewHolder.name.setText("");
		}
        if (position == selectItem) {
            viewHolder.selectImg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectImg.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void notifyList(List<LocPoiBean> locPoiList) {
        this.data = locPoiList;
        // A null list is stored without notifying; getCount then reports 0 from the next refresh
        // on.
        if (data != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * Only stores the index; rows show the change when they are next bound, for example after
     * notifyDataSetChanged.
     */
    public void setItemSelect(int select) {
        this.selectItem = select;
    }

    public class ViewHolder {
        public TextView content;

        public TextView name;

        public ImageView selectImg;
    }
}
