/*
 * Backs an Android list of devices, one row per DeviceInfoCache entry, showing name, MAC address,
 * an optional error line and a status drawn from the connection state. The list widget calls
 * getCount and getView for visible positions, and updateList swaps the data. Rows are inflated
 * once and then recycled, with a ViewHolder in each view's tag so later binds skip the view
 * lookups.
 */
package com.example.mytt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.mytt.BaseVolume;
import com.example.mytt.data.DeviceInfoCache;
import com.valnotix.smarthotwater.R;

import java.util.List;

public class DeviceAdapter extends BaseAdapter{
	Context con;
	List<DeviceInfoCache> list;
	/**
	 * Scratch references that each getView call overwrites; they hold only the last row bound.
	 */
	ViewHolder holder;
	DeviceInfoCache device;
	public DeviceAdapter(List<DeviceInfoCache> list,Context con){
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
	public void updateList(List<DeviceInfoCache> tempList){
		this.list=tempList;
		notifyDataSetChanged();
	}
	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id names a slot rather than a device.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no recycled row, the layout is inflated, its child views are found once and stored
		// in the tag; otherwise those lookups come back from the tag.
		if(convertView==null){
			convertView=LayoutInflater.from(con).inflate(R.layout.item_device_adapter, null);
			holder=new ViewHolder();
			holder.m_progressBar=convertView.findViewById(R.id.progressBar);
			holder.m_tvName=convertView.findViewById(R.id.tvDeviceName);
			holder.m_tvMac=convertView.findViewById(R.id.tvMac);
			holder.m_tvAction=convertView.findViewById(R.id.tvAction);
			holder.m_tvError=convertView.findViewById(R.id.tvError);
			holder.m_imgIcon=convertView.findViewById(R.id.imgDeviceLog);
			holder.m_imgRight=convertView.findViewById(R.id.imgRight);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		device=list.get(position);
		holder.m_tvName.setText(device.getName());
		holder.m_tvMac.setText("mac:"+device.getMac());
		// Cleared because a recycled row may still show another device's status text.
		holder.m_tvAction.setText("");
		// An empty error string hides the error line with INVISIBLE, which keeps its space in the
		// layout.
		if(list.get(position).getStrError().equals("")){
			holder.m_tvError.setVisibility(View.INVISIBLE);
		}else{
			holder.m_tvError.setVisibility(View.VISIBLE);
			holder.m_tvError.setText(list.get(position).getStrError());
		}
		
		// The connection state picks the row's look. Connecting shows only the progress bar and
		// sets no icon. The other six matched states hide the progress bar and show a status
		// string. The right image and the online icon appear only for DEVICE_STATE_ON_LINE. A
		// state outside these seven leaves the recycled views unchanged.
		if(list.get(position).getOnLine()==BaseVolume.DEVICE_STATE_CONNECTING){
			holder.m_progressBar.setVisibility(View.VISIBLE);
			holder.m_tvAction.setVisibility(View.GONE);
			holder.m_imgRight.setVisibility(View.INVISIBLE);
		}else if(list.get(position).getOnLine()==BaseVolume.DEVICE_STATE_NOT_HAVE){
			holder.m_progressBar.setVisibility(View.GONE);
			holder.m_tvAction.setVisibility(View.VISIBLE);
			holder.m_tvAction.setText(con.getString(R.string.shebei_bucunzai));
			holder.m_imgRight.setVisibility(View.INVISIBLE);
			holder.m_imgIcon.setImageResource(R.drawable.item_device_offline);
		}else if(list.get(position).getOnLine()==BaseVolume.DEVICE_STATE_ON_LINE){
			holder.m_progressBar.setVisibility(View.GONE);
			holder.m_tvAction.setVisibility(View.VISIBLE);
			holder.m_tvAction.setText(con.getResources().getString(R.string.device_online));
			holder.m_imgRight.setVisibility(View.VISIBLE);
			holder.m_imgIcon.setImageResource(R.drawable.item_device_online);
		}else if(device.getOnLine()==BaseVolume.DEVICE_STATE_OFF_LINE){
			holder.m_progressBar.setVisibility(View.GONE);
			holder.m_tvAction.setVisibility(View.VISIBLE);
			holder.m_tvAction.setText(con.getResources().getString(R.string.device_offline));
			holder.m_imgRight.setVisibility(View.INVISIBLE);
			holder.m_imgIcon.setImageResource(R.drawable.item_device_offline);
		}else if(device.getOnLine()==BaseVolume.DEVICE_STATE_NOT_ACTIVE){
			holder.m_progressBar.setVisibility(View.GONE);
			holder.m_tvAction.setVisibility(View.VISIBLE);
			holder.m_tvAction.setText(con.getResources().getString(R.string.device_weijihuo));
			holder.m_imgRight.setVisibility(View.INVISIBLE);
			holder.m_imgIcon.setImageResource(R.drawable.item_device_offline);
		}else if(device.getOnLine()==BaseVolume.DEVICE_STATE_NOT_SUB){
			holder.m_progressBar.setVisibility(View.GONE);
			holder.m_tvAction.setVisibility(View.VISIBLE);
			holder.m_tvAction.setText(con.getString(R.string.shebei_weiding));
			holder.m_imgRight.setVisibility(View.INVISIBLE);
			holder.m_imgIcon.setImageResource(R.drawable.item_device_offline);
		}else if(device.getOnLine()==BaseVolume.DEVICE_STATE_PWD_ERROR){
			holder.m_progressBar.setVisibility(View.GONE);
			holder.m_tvAction.setVisibility(View.VISIBLE);
			holder.m_tvAction.setText(con.getString(R.string.shebei_mimacuo));
			holder.m_imgRight.setVisibility(View.INVISIBLE);
			holder.m_imgIcon.setImageResource(R.drawable.item_device_offline);
		}
		return convertView;
	}

	private class ViewHolder{
		private ImageView m_imgIcon;
		private TextView m_tvName;
		private TextView m_tvMac;
		private TextView m_tvAction;
		private TextView m_tvError;
		private ImageView m_imgRight;
		private ProgressBar m_progressBar;
	}
}
