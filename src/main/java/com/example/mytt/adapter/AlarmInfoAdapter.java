/*
 * ListView adapter over a list of AlarmInfoCache that binds each entry's name and time text into a
 * row view, reusing recycled rows. updateList swaps in a new list and triggers a redraw.
 */
package com.example.mytt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.mytt.data.AlarmInfoCache;
import com.valnotix.smarthotwater.R;

import java.util.List;

/**
 * 报警记录列表：每行显示报警内容和时间
 */
public class AlarmInfoAdapter extends BaseAdapter {
	Context con;
	List<AlarmInfoCache> list;

	public AlarmInfoAdapter(List<AlarmInfoCache> list, Context con) {
		this.list = list;
		this.con = con;
	}

	public void updateList(List<AlarmInfoCache> tempList) {
		// The list is stored by reference, not copied, so later changes to tempList appear at the
		// next redraw.
		this.list = tempList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable once the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is given; a recycled row has both text
			// views overwritten below.
			convertView = LayoutInflater.from(con).inflate(R.layout.item_alarm_info, null);
		}
		AlarmInfoCache alarm = list.get(position);
		((TextView) convertView.findViewById(R.id.tvAlarmName)).setText(alarm.getStrName());
		((TextView) convertView.findViewById(R.id.tvAlarmTime)).setText(alarm.getStrTime());
		return convertView;
	}
}
