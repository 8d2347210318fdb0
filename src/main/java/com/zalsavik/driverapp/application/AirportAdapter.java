/*
 * Fills list rows from Airport items, showing the name and two status strings. Row views come from
 * airport_row, and a ViewHolder kept in each row's tag saves the findViewById lookups when the
 * list hands back a recycled row.
 */
package com.zalsavik.driverapp.application;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalsavik.driverapp.R;
import com.zalsavik.driverapp.model.Airport;

import java.util.ArrayList;

public class AirportAdapter extends ArrayAdapter<Airport> {
	 
    /**
     * The resource id is only handed to ArrayAdapter; getView inflates airport_row itself.
     */
    public AirportAdapter(@NonNull Context context, @LayoutRes int resource, ArrayList<Airport> objects) {
		super(context, resource, objects);
	}
 
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
 
        ViewHolder viewHolder;
        
        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // holder is cached in the tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
 
            convertView = inflater.inflate(R.layout.airport_row, parent, false);
 
            viewHolder = new ViewHolder();
 
            viewHolder.itemName = (TextView) convertView.findViewById(R.id.name);
            viewHolder.itemStatus = (TextView) convertView.findViewById(R.id.status);
            viewHolder.itemStatus2 = (TextView) convertView.findViewById(R.id.status2);

            convertView.setTag(viewHolder);
        } else {
            // A recycled row was always created by the branch above, so its tag is a ViewHolder.
            viewHolder = (ViewHolder) convertView.getTag();
        }
 
        Airport airport = getItem(position);
 
        // For a null item, the reused row keeps whatever texts it last showed.
        if (airport != null) {
            
        		viewHolder.itemName.setText(airport.getName());      
        		viewHolder.itemStatus.setText(airport.getStatusString());      		
        		viewHolder.itemStatus2.setText(airport.getStatusString2());      
        }
 
        return convertView;
    }
 
    private static class ViewHolder {
    	private TextView itemName;
    	private TextView itemStatus;
    	private TextView itemStatus2;
    }
 
}
