/*
 * Backs an Android list of UnitInfoCache entries, one row each, showing name, type and number. The
 * list widget pulls rows through getCount and getView, and updateList swaps in new data and
 * triggers a redraw.
 */
package com.example.mytt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.mytt.data.UnitInfoCache;
import com.valnotix.smarthotwater.R;

import java.util.List;

public class UnitInfoAdapter extends BaseAdapter{
	Context con;
	List<UnitInfoCache> list;
	ViewHolder holder;
	UnitInfoCache unitInfo;
	public UnitInfoAdapter(List<UnitInfoCache> list,Context con){
		this.list=list;
		this.con=con;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	/**
	 * Replaces the list reference and asks the widget to redraw, so later getCount and getView
	 * calls read the new entries.
	 */
	public void updateList(List<UnitInfoCache> tempList){
		this.list=tempList;
		notifyDataSetChanged();
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and then recycled. The ViewHolder in the tag keeps the three text
		// views, so each bind only resets their text.
		if(convertView==null){
			convertView=LayoutInflater.from(con).inflate(R.layout.item_unitinfo_adapter, null);
			holder=new ViewHolder();
				
			holder.m_tvName=convertView.findViewById(R.id.tvName);
			holder.m_tvType=convertView.findViewById(R.id.tvType);
			holder.m_tvNum=convertView.findViewById(R.id.tvNum);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		unitInfo=list.get(position);
		holder.m_tvName.setText(unitInfo.getName());
		holder.m_tvType.setText(unitInfo.getType());
		holder.m_tvNum.setText(unitInfo.getNum());
		return convertView;
	}

	private class ViewHolder{
		private TextView m_tvName;
		private TextView m_tvType;
		private TextView m_tvNum;
	}
}
