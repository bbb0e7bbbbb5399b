/*
 * Backs an Android list of energy records, one row per EnergyInfoCache entry, showing its time,
 * water, electricity and difference strings. The list widget pulls rows through getCount and
 * getView, and updateList swaps in new data and triggers a redraw.
 */
package com.example.mytt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.mytt.data.EnergyInfoCache;
import com.valnotix.smarthotwater.R;

import java.util.List;

public class EnergyInfoAdapter extends BaseAdapter{
	Context con;
	List<EnergyInfoCache> list;
	ViewHolder holder;
	EnergyInfoCache energyInfoCache;
	public EnergyInfoAdapter(List<EnergyInfoCache> list,Context con){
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
	public void updateList(List<EnergyInfoCache> tempList){
		this.list=tempList;
		notifyDataSetChanged();
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and then recycled. The ViewHolder in the tag keeps the four text
		// views, so a recycled row only has its text reset.
		if(convertView==null){
			convertView=LayoutInflater.from(con).inflate(R.layout.item_energy_adapter, null);
			holder=new ViewHolder();	
			holder.m_tvTime=convertView.findViewById(R.id.tvTime);
			holder.m_tvWate=convertView.findViewById(R.id.tvWate);
			holder.m_tvEle=convertView.findViewById(R.id.tvEle);
			holder.m_tvDiff=convertView.findViewById(R.id.tvDiff);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		energyInfoCache=list.get(position);
		holder.m_tvTime.setText(energyInfoCache.getStrTime());
		holder.m_tvWate.setText(energyInfoCache.getStrWater());
		holder.m_tvEle.setText(energyInfoCache.getStrEle());
		holder.m_tvDiff.setText(energyInfoCache.getStrDiff());
		return convertView;
	}

	private class ViewHolder{
		private TextView m_tvTime;
		private TextView m_tvWate;
		private TextView m_tvEle;
		private TextView m_tvDiff;
	}
}
