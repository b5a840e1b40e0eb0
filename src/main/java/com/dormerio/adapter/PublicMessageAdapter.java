/*
 * Renders list rows for either a News list or a PrivateMessage list, chosen by the constructor
 * used. The two-argument form sets newsList and leaves privateMode false; the three-argument form
 * sets list and takes the flag it is given. getView, getItem and getCount all branch on
 * privateMode, so only the list matching the mode is read. Each row shows a title, date, body and
 * image. A tap opens either a video in VideoActivity with the stream mode extra, or a web address.
 */
package com.dormerio.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerio.R;
import com.dormerio.VideoActivity;
import com.dormerio.structure.News;
import com.dormerio.structure.PrivateMessage;
import com.dormerio.util.BundleData;
import com.dormerio.util.Util;

import java.util.List;

public class PublicMessageAdapter extends BaseAdapter {
	
	/**
	 * A given constructor sets only one of newsList and list; the other stays null.
	 */
	List<News> newsList;
	List<PrivateMessage> list;
	Context context;
	boolean privateMode;
	
	public PublicMessageAdapter(Context c,List<News> newsList) {
		this.newsList = newsList;
		context = c;
		privateMode = false;
	}
	
	public PublicMessageAdapter(Context c, List<PrivateMessage> list, boolean privateMode) {
		context = c;
		this.list = list;
		this.privateMode = privateMode;
	}

	@Override
	public View getView(int pos, View arg1, ViewGroup arg2) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call; the recycled view passed in as arg1 is not
		// reused.
		View view = inflater.inflate(R.layout.item_public_message, null);
		TextView title = view.findViewById(R.id.title);
		TextView date = view.findViewById(R.id.date);
		TextView content = view.findViewById(R.id.content);
		// LinkMovementMethod makes links inside the body text clickable within the row.
		content.setMovementMethod(LinkMovementMethod.getInstance());
		ImageView image = view.findViewById(R.id.image);
		title.setTypeface(Util.getPrimaryTypeFace(context));
		date.setTypeface(Util.getPrimaryTypeFace(context));
		content.setTypeface(Util.getPrimaryTypeFace(context));
		if (!privateMode) {
			// PUBLIC 
			final News news = newsList.get(pos);
			title.setText(news.getTitle());
			date.setText(news.getDate());
			content.setText(news.getBody());
			Util.setImage(image, news.getImage());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String link = news.link;
					String video_link = news.video_link;
					// For news the video link is checked first, so an item with both a video and a
					// web link opens the video; null and empty strings both count as absent.
					if (video_link!=null && video_link.length()>0) {
						Intent intent = new Intent(context, VideoActivity.class);
						intent.putExtra("url", video_link);
						
						intent.putExtra("mode", BundleData.STREAM);
						context.startActivity(intent);
					}
					else if (link != null && link.length()>0) {
						Util.openWebAddress(context, link);
					}
				}
			});
		}else {
			final PrivateMessage msg = list.get(pos);
			title.setText(msg.title);
			date.setText(msg.date);
			content.setText(msg.message);
			Util.setImage(image, msg.image);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String link = msg.link;
					String video = msg.video;
					// Private messages use the opposite priority: a non-empty web link wins over
					// the video.
					if(link!= null && link.length()>0)
						Util.openWebAddress(context, link);
					else if(video!= null && video.length()>0){
						Intent intent = new Intent(context, VideoActivity.class);
						intent.putExtra("url", video);
						
						intent.putExtra("mode", BundleData.STREAM);
						context.startActivity(intent);
					}
						
				}
			});
		}
		return view;
	}
	
	@Override
	public Object getItem(int pos) {
		if (privateMode) {
			return list.get(pos);
		}else{
			return newsList.get(pos);
		}
		
	}
	
	@Override
	public int getCount() {
		if (privateMode) {
			return list.size();
		}else{
			return newsList.size();
		}
		
	}
	
	@Override
	public long getItemId(int pos) {
		// The position doubles as the row id.
		return pos;
	}

}
