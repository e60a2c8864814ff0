/*
 * Supplies the four fixed navigation drawer rows, pairing each title with the icon at the same
 * index in a parallel array.
 */
package com.velvadex.trafficsentinel.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvadex.trafficsentinel.R;

public class DrawerItemAdapter extends BaseAdapter{

	Context mContext;
	
	String [] mNavigationDrawerItemTitles ={"Feedback", "FAQ", "Share", "Logout"};
	/**
	 * Must stay the same length and order as the titles, since getView indexes both arrays with
	 * one position.
	 */
	int[] mNavigationDrawerItemIcon = {R.drawable.feedback, R.drawable.question,R.drawable.share_img, R.drawable.logout};
	
	private LayoutInflater inflater=null;
	
	public DrawerItemAdapter(Context context){
		this.mContext = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mNavigationDrawerItemTitles.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder =new Holder();
		// A view is inflated only when no recycled view is given. A new Holder is made on every
		// call and is not stored on the view, so both lookups repeat each time.
		if (convertView == null)
		convertView= inflater.inflate(R.layout.list_view_item_row, null);
		holder.titleTxt =(TextView)convertView.findViewById(R.id.textViewName);
		holder.titleImg=(ImageView)convertView.findViewById(R.id.imageViewIcon);
		holder.titleTxt.setText(mNavigationDrawerItemTitles[position]);
		holder.titleImg.setImageResource(mNavigationDrawerItemIcon[position]);
		return convertView;
	}
	
private class Holder{
TextView titleTxt;
ImageView titleImg;

}

}
