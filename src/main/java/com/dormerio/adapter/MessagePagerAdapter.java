/*
 * Supplies the four pages of a message screen to a ViewPager, and the per-tab badge counts through
 * TabBadgeCallback. Position 0 shows private messages, 1 shows news, 2 shows finished post-course
 * quizzes and 3 shows level responses. Every position above 2 falls to the last case. Each page is
 * built from DBManager data when the pager asks for it. A null or empty list gives a placeholder
 * with tab-specific text, and otherwise a ListView backed by PublicMessageAdapter or
 * LevelResponseAdapter. Badge counts are kept in DBManager.BadgeManager: getBadgeNumber reads them
 * and onItemWithBadgeClicked clears the tapped tab's count.
 */
package com.dormerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.dormerio.R;
import com.dormerio.custom.TabBadgeCallback;
import com.dormerio.structure.FinishedQuiz;
import com.dormerio.structure.LevelResponse;
import com.dormerio.structure.News;
import com.dormerio.structure.PrivateMessage;
import com.dormerio.util.DBManager;
import com.dormerio.util.Util;

import java.util.Collections;
import java.util.List;

public class MessagePagerAdapter extends PagerAdapter implements TabBadgeCallback {
	
	/**
	 * Used for string resources, layout inflation, typefaces and the badge storage calls.
	 */
	Context context;

	public MessagePagerAdapter(Context c) {
		context = c;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles follow the same position order as instantiateItem and both badge methods, so
		// reordering tabs means changing all four switches together.
		switch (position) {
		case 0:
			return context.getResources().getString(R.string.msg_1);
			
		case 1:
			return context.getResources().getString(R.string.msg_2);
			
		case 2:
			return context.getResources().getString(R.string.msg_3);
			
		default:
			return context.getResources().getString(R.string.msg_4);
		}
		
	}

	

	@Override
	public void onItemWithBadgeClicked(int position) {
		// Only the tapped tab's stored count is cleared; for example, position 2 sets the quiz
		// count to 0 and leaves the other three unchanged.
		switch(position){
		case 0:
			DBManager.BadgeManager.setPrivateCount(context, 0);
			break;
		case 1:
			DBManager.BadgeManager.setPublicCount(context, 0);
			break;
		case 2:
			DBManager.BadgeManager.setQuizCount(context, 0);
			break;
		default:
			DBManager.BadgeManager.setFeedbackCount(context, 0);
			break;
		}
		
	}

	@Override
	public int getBadgeNumber(int position) {
		// All four counts are read on every call even though only one is returned; the switch then
		// picks by position, with default covering 3 and anything higher.
		int privateCount = DBManager.BadgeManager.getPrivateCount(context);
		int publicCount = DBManager.BadgeManager.getPublicCount(context);
		int quizCount = DBManager.BadgeManager.getQuizCount(context);
		int feedbackCount = DBManager.BadgeManager.getFeedbackCount(context);
		switch(position){
		case 0:
			return privateCount;
		case 1:
			return publicCount;
		case 2:
			return quizCount;
		default:
			return feedbackCount;
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		View view = null;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Each branch chooses between the empty placeholder and a list page; either way the view
		// is inflated without a parent and attached only at the end by container.addView.
		if (position == 0) {
			List<PrivateMessage> list = DBManager.getPrivateMessages();
			if (list == null || list.size() < 1) {
				
				view = inflater.inflate(R.layout.empty_message, null);
				TextView tv = view.findViewById(R.id.message);
				tv.setTypeface(Util.getPrimaryTypeFace(context));
				tv.setText(context.getResources().getString(R.string.no_private));
			}else {
				view = inflater.inflate(R.layout.page_feedback, null);
				ListView listView = view.findViewById(R.id.list);
				// The three-argument constructor with true puts PublicMessageAdapter in private
				// mode, so it reads PrivateMessage items instead of News.
				listView.setAdapter(new PublicMessageAdapter(context, list , true));
			}
		}
		else if(position==1){
			List<News> news = DBManager.getNews(context);
			if(news==null || news.size()<=0){
				
				view = inflater.inflate(R.layout.empty_message, null);
				TextView tv = view.findViewById(R.id.message);
				tv.setTypeface(Util.getPrimaryTypeFace(context));
				tv.setText(context.getResources().getString(R.string.no_public));
				
			}else {
				view = inflater.inflate(R.layout.page_feedback, null);
				ListView list = view.findViewById(R.id.list);
				// The two-argument constructor leaves private mode off, so the rows read News
				// items.
				list.setAdapter(new PublicMessageAdapter(context, news));
			}
		}
		else if(position==2){
			List<FinishedQuiz> finishedQuizes = DBManager.getAllPostCourseFinishedQuizes();
			if(finishedQuizes==null || finishedQuizes.size()<=0){
				
				view = inflater.inflate(R.layout.empty_message, null);
				TextView tv = view.findViewById(R.id.message);
				tv.setTypeface(Util.getPrimaryTypeFace(context));
				tv.setText(context.getResources().getString(R.string.no_quiz_result));
				
			}else {
				view = inflater.inflate(R.layout.page_feedback, null);
				ListView list = view.findViewById(R.id.list);
				  
				if (finishedQuizes!=null) {
					// Collections.reverse reorders the returned list in place, so the ListView
					// shows it opposite to DBManager's order, e.g. [A, B, C] becomes [C, B, A].
					Collections.reverse(finishedQuizes);
				}

				
				// FinishedQuiz items go to LevelResponseAdapter with its boolean argument set;
				// LevelResponse items at the last branch go without it.
				list.setAdapter(new LevelResponseAdapter(context, finishedQuizes , true));
			}
		}
		else {
			List<LevelResponse> responses = DBManager.getAllLevelResponses();
			if(responses==null || responses.size()<=0){
				
				view = inflater.inflate(R.layout.empty_message, null);
				TextView tv = view.findViewById(R.id.message);
				tv.setTypeface(Util.getPrimaryTypeFace(context));
				tv.setText(context.getResources().getString(R.string.no_level_response));
				
			}else {
				view = inflater.inflate(R.layout.page_feedback, null);
				ListView list = view.findViewById(R.id.list);
				  
		        if (responses!=null) {
					Collections.reverse(responses);
				}

				
				list.setAdapter(new LevelResponseAdapter(context, responses));
			}
		}
		// The same view object is added and returned, which is what the identity check in
		// isViewFromObject and the removal in destroyItem rely on.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		// Four pages, one for each branch in instantiateItem.
		return 4;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

}
