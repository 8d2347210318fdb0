/*
 * Shows a list of notifications, each row giving a title, a message and a time, plus a full-date
 * header above rows flagged as the first of their day. getView reuses rows through a ViewHolder
 * stored in the tag, parses each ISO timestamp with Joda-Time and picks the time format by
 * checking whether the date is today.
 */
package com.zalsavik.driverapp.application;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsavik.driverapp.R;
import com.zalsavik.driverapp.model.StreetsmartNotifcation;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

public class NotifcationsAdapter extends BaseAdapter { 

	Activity context;
	/**
	 * The constructor replaces this empty list with the caller's list; the reference is assigned,
	 * not copied, so the caller's changes show once the list is redrawn.
	 */
	ArrayList<StreetsmartNotifcation> notifList=new ArrayList<StreetsmartNotifcation>();
	
	
	public NotifcationsAdapter(Activity context,ArrayList<StreetsmartNotifcation> notifList) {
		super();
		this.context = context;
		this.notifList=notifList;
	}
	
	@Override
	public int getCount() {
		return notifList.size();
	}

	@Override
	public Object getItem(int position) {
		return notifList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are just positions, so they change whenever the list order changes.
		return position;
	}

	@Override 
	public View getView(int position, View convertView, ViewGroup parent)
	{ 
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder=new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);

			convertView = inflater.inflate(R.layout.notification_row, parent, false);

			viewHolder.itemTitle = (TextView) convertView.findViewById(R.id.notifTitle);
			viewHolder.itemText = (TextView) convertView.findViewById(R.id.notifText);
			viewHolder.itemDate = (TextView) convertView.findViewById(R.id.notifDate);
			viewHolder.itemDateTitleText = (TextView) convertView.findViewById(R.id.dateTitleText);

			convertView.setTag(viewHolder);
		} 
		else 
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Looked up on every call because the holder does not cache the header container.
		LinearLayout dateTitle=(LinearLayout)convertView.findViewById(R.id.dateTitle);

		StreetsmartNotifcation notif = (StreetsmartNotifcation) getItem(position);
		if (notif != null) {

			viewHolder.itemTitle.setText(notif.title);
			viewHolder.itemText.setText(notif.message);
			
			// DateTime.parse expects an ISO-8601 string and throws IllegalArgumentException on any
			// other format.
			DateTime dt = DateTime.parse(notif.timestamp);
			
			// The header visibility is set in both branches so a recycled row never keeps a header
			// from another item.
			if (notif.isDayFirst){
				dateTitle.setVisibility(View.VISIBLE);
				viewHolder.itemDateTitleText.setText(dt.toString(DateTimeFormat.fullDate()));
			}
			else{
				dateTitle.setVisibility(View.GONE);
			}			
			
			
			
			// A timestamp from today shows only the hour and minute, e.g. "14:05"; older ones use
			// the locale's short date and time.
			if (isToday(dt)){
				viewHolder.itemDate.setText(dt.toString("HH:mm"));		
			}	else{
				viewHolder.itemDate.setText( dt.toString(DateTimeFormat.shortDateTime()));	
			}
		}

		return convertView;
	}

	public boolean isToday(DateTime date) {	         
	    // new LocalDate() is today in the default time zone, compared against the calendar date of
	    // the parsed timestamp.
	    return date.toLocalDate().equals(new LocalDate());
	}

	public String GetTime()
	{
		String time="";
	
		return time;
	}
	
	private static class ViewHolder {

		private TextView itemTitle;
		private TextView itemText;
		private TextView itemDate;

		private TextView itemDateTitleText;
	}
		
	
}
