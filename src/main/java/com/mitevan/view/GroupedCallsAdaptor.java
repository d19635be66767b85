/*
 * Binds a list of Recent entries to rows of a grouped call-details list, inflating one
 * calls_details_grouped row per entry. setData replaces the adapter's own copy of the list
 * together with a state string. getView styles every row from that one string, so all rows share a
 * single colour and icon set. Each row then shows the date, an hh:mm:ss duration, and a free
 * label, a dollar cost or nothing in the points slot, depending on the call's type fields.
 */
package com.mitevan.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitevan.R;
import com.mitevan.model.Call;
import com.mitevan.model.Recent;
import com.mitevan.utilities.Utils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public  class GroupedCallsAdaptor extends BaseAdapter
{
	/**
	 * Adapter-owned copy of the rows; later changes to the caller's list do not reach it until
	 * setData runs again.
	 */
	ArrayList<Recent> groupedCalls = new ArrayList<Recent>();
	Context context;
	/**
	 * Set only by setData. The list starts empty, so getCount is zero and getView is not reached
	 * before the first setData.
	 */
	String callsState;
	
	public GroupedCallsAdaptor(Context context)
	{
		this.context = context;
	}
	
	public void setData(ArrayList<Recent> groupedCalls,String groupedCallState)
	{
		// Clearing first makes setData a full replacement; an empty list leaves zero rows, and
		// notifyDataSetChanged makes the list redraw.
		this.groupedCalls.clear();
		this.callsState = groupedCallState;
		for (Recent recent : groupedCalls)
		{
			this.groupedCalls.add(recent);
		}
		notifyDataSetChanged();
		
	}
	
	@Override
	public int getCount() 
	{
		return groupedCalls.size();
	}

	@Override
	public Recent getItem(int position)
	{
		return groupedCalls.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		int textColorMissed = 0;
		int iconsMissed = 0;
		int costsIconsMissed =  0;			

		LayoutInflater Inflater = LayoutInflater.from(context);
		RelativeLayout call = (RelativeLayout) Inflater.inflate(R.layout.calls_details_grouped, parent, false);
		call.setFocusable(false);
		call.setClickable(false);
		
		TextView groupedDate = (TextView)call.findViewById(R.id.date);
		TextView groupedDuration = (TextView)call.findViewById(R.id.duration);
		TextView groupedPoints = (TextView)call.findViewById(R.id.points);
		ImageView groupedDateIcon = (ImageView)call.findViewById(R.id.dateIcon);
		ImageView groupedDurationIcon = (ImageView)call.findViewById(R.id.durationIcon);
		ImageView groupedPointsIcon = (ImageView)call.findViewById(R.id.pointsIcon);
		
		// The checks run in order and use contains, so the first matching localized label wins: a
		// state holding the incoming label is styled as incoming even if it holds another label
		// too. A string matching none of the three gets the canceled colours.
		if(callsState.contains(context.getString(R.string.incoming_call)))
		{
			textColorMissed = context.getResources().getColor(R.color.incomingColor);		
			
			iconsMissed = R.drawable.calls_duration_incoming;	
			costsIconsMissed = R.drawable.calls_cost_incoming;		
		}
		else if(callsState.contains(context.getString(R.string.outgoing_call)))
		{
			textColorMissed = context.getResources().getColor(R.color.outgoingColor);	
			
			iconsMissed = R.drawable.calls_duration;	
			costsIconsMissed = R.drawable.calls_cost;
		}
		else if(callsState.contains(context.getString(R.string.missed_call)))
		{
			textColorMissed = context.getResources().getColor(R.color.missedColor);		
			
			iconsMissed = R.drawable.calls_duration_missed;	
			costsIconsMissed = R.drawable.calls_cost_missed;	
		}
		else //if canceled
		{
			textColorMissed = context.getResources().getColor(R.color.canceled);		
			
			iconsMissed = R.drawable.calls_duration_canceled;	
			costsIconsMissed = R.drawable.calls_cost_canceled;	
		}
		
		groupedDate.setTextColor(textColorMissed);
		groupedDuration.setTextColor(textColorMissed);
		groupedPoints.setTextColor(textColorMissed);
		
		groupedDateIcon.setImageResource(iconsMissed);
		groupedDurationIcon.setImageResource(iconsMissed);
		groupedPointsIcon.setImageResource(costsIconsMissed);
	
		
		// Entries must be Call instances, or this cast throws ClassCastException.
		Call groupCall = (Call) getItem(position);
		String date = Utils.compareWithCurrentDate(groupCall.date);
		// An empty result from compareWithCurrentDate falls back to the shared formatterDate on
		// BlaBlaService.
		if(date.isEmpty())
			date = BlaBlaService.formatterDate.format(groupCall.date);
		groupedDate.setText(date);
		groupedDate.setVisibility(View.VISIBLE);
		groupedDateIcon.setVisibility(View.VISIBLE);
		
		
		// Each field subtracts the whole larger units already shown: 3,725,000 ms gives hours 1,
		// minutes 62 - 60 = 2, seconds 3725 - 3720 = 5, so 01:02:05. Hours are not capped, so 100
		// or more print three digits.
		String duration = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(groupCall.duration),
				TimeUnit.MILLISECONDS.toMinutes(groupCall.duration) - 
				TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(groupCall.duration)),
				TimeUnit.MILLISECONDS.toSeconds(groupCall.duration) - 
				TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(groupCall.duration)));

		groupedDuration.setText(duration);
		groupedDuration.setVisibility(View.VISIBLE);
		groupedDurationIcon.setVisibility(View.VISIBLE);
		
		// callType 1 or type 2 shows the free label even when a cost is set; type 1 shows a dollar
		// price, or $0.0 when cost is null; any other type hides text and icon with GONE so they
		// take no space.
		if(groupCall.callType == 1 || groupCall.type == 2)
		{
			String free = context.getString(R.string.free_call);
			groupedPoints.setText(free);
			groupedPoints.setVisibility(View.VISIBLE);
			groupedPointsIcon.setVisibility(View.VISIBLE);
		}
		else if(groupCall.type == 1)
		{
			if (groupCall.cost != null) 
			{
				String price = "$" + groupCall.cost;
				groupedPoints.setText(price);
			}
			else 
			{
				String price = "$0.0";
				groupedPoints.setText(price);
			}
			
			groupedPoints.setVisibility(View.VISIBLE);
			groupedPointsIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			groupedPoints.setVisibility(View.GONE);
			groupedPointsIcon.setVisibility(View.GONE);
		}		
		
		return call;
	}

}
