/*
 * Shows three intro pages in a ViewPager, each with its own image, background colour and text. The
 * last page also shows an enterApp button that finishes the hosting activity.
 */
package com.dormerio.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.dormerio.R;
import com.dormerio.util.Util;

public class TheAdapter extends PagerAdapter {

	Context context;
	
	public TheAdapter(Context c) {
		context = c;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view =null;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; container.addView attaches it at the end.
		view = inflater.inflate(R.layout.the_item, null);
		ImageView image = view.findViewById(R.id.image);
		ImageView background = view.findViewById(R.id.background);
		TextView text = view.findViewById(R.id.text);
		text.setTypeface(Util.getPrimaryTypeFace(context));
		
		// With getCount at 3, only position 2 gets the button, and it tracks the count if pages
		// are added. Its click casts context to Activity, so the adapter needs an Activity
		// context.
		if(position == getCount() -1){
			TextView enterApp = view.findViewById(R.id.enterApp);
			enterApp.setTypeface(Util.getPrimaryTypeFace(context));
			enterApp.setVisibility(View.VISIBLE);
			enterApp.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((Activity) context).finish();
				}
			});
		}
		
		// Positions past 2 would hit default and keep the layout's defaults, but getCount never
		// produces them.
		switch (position) {
		case 0:
			image.setImageResource(R.drawable.intro_1);
			background.setBackgroundColor(context.getResources().getColor(R.color.intro_back_1));
			text.setText(context.getString(R.string.adap_1));
			break;
		case 1:
			image.setImageResource(R.drawable.intro_2);
			background.setBackgroundColor(context.getResources().getColor(R.color.intro_back_2));
			text.setText(context.getResources().getString(R.string.adap_2));
			break;
		case 2:
			image.setImageResource(R.drawable.intro_3);
			background.setBackgroundColor(context.getResources().getColor(R.color.intro_back_3));

			text.setText(context.getResources().getString(R.string.adap_3));
			break;

		default:
			break;
		}
		
		// The same view object is added and returned, matching the identity check in
		// isViewFromObject and the removal in destroyItem.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

}
