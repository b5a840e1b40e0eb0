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

/**
 * Three-page intro pager. Only the last page shows enterApp, and tapping it finishes the hosting
 * activity, so the context must be an Activity.
 */
public class TheAdapter extends PagerAdapter {

	Context C;
	
	public TheAdapter(Context c) {
		C = c;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view =null;
		LayoutInflater inflater = (LayoutInflater) C.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.the_item, null);
		ImageView image = (ImageView) view.findViewById(R.id.image);
		ImageView background = (ImageView) view.findViewById(R.id.background);
		TextView text = (TextView) view.findViewById(R.id.text);
		text.setTypeface(Util.getPrimaryTypeFace(C));
		
		// With three pages this is position 2. The button follows getCount() automatically if the
		// page count changes.
		if(position == getCount() -1){
			TextView enterApp = (TextView) view.findViewById(R.id.enterApp);
			enterApp.setTypeface(Util.getPrimaryTypeFace(C));
			enterApp.setVisibility(View.VISIBLE);
			enterApp.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((Activity) C).finish();
				}
			});
		}
		
		switch (position) {
		case 0:
			image.setImageResource(R.drawable.intro_1);
			background.setBackgroundColor(C.getResources().getColor(R.color.intro_back_1));
			text.setText(C.getString(R.string.adap_1));
			break;
		case 1:
			image.setImageResource(R.drawable.intro_2);
			background.setBackgroundColor(C.getResources().getColor(R.color.intro_back_2));
			text.setText(C.getResources().getString(R.string.adap_2));
			break;
		case 2:
			image.setImageResource(R.drawable.intro_3);
			background.setBackgroundColor(C.getResources().getColor(R.color.intro_back_3));

			text.setText(C.getResources().getString(R.string.adap_3));
			break;

		// Positions outside 0 to 2 keep the layout's default image, color and text.
		default:
			break;
		}
		
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
	}

	@Override
	public int getCount() {
		// Must stay in step with the cases in instantiateItem.
		return 3;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

}
