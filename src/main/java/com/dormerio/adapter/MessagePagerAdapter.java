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

/**
 * Four-tab pager. The page index is the key shared by the title, badge and content methods: 0 is
 * private messages, 1 is news, 2 is finished post-course quizzes, and 3 or any higher index falls
 * to the default branch.
 */
public class MessagePagerAdapter extends PagerAdapter implements TabBadgeCallback {
	
	Context C;

	public MessagePagerAdapter(Context c) {
		C = c;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch (position) {
		case 0:
			return C.getResources().getString(R.string.msg_1);
			
		case 1:
			return C.getResources().getString(R.string.msg_2);
			
		case 2:
			return C.getResources().getString(R.string.msg_3);
			
		default:
			return C.getResources().getString(R.string.msg_4);
		}
		
	}

	

	/**
	 * Tapping a tab clears that tab's stored badge count. The position mapping here must match
	 * getBadgeNumber and getPageTitle.
	 */
	@Override
	public void onItemWithBadgeClicked(int position) {
		switch(position){
		case 0:
			DBManager.BadgeManager.setPrivateCount(C, 0);
			break;
		case 1:
			DBManager.BadgeManager.setPublicCount(C, 0);
			break;
		case 2:
			DBManager.BadgeManager.setQuizCount(C, 0);
			break;
		default:
			DBManager.BadgeManager.setFeedbackCount(C, 0);
			break;
		}
		
	}

	@Override
	public int getBadgeNumber(int position) {
		int privateCount = DBManager.BadgeManager.getPrivateCount(C);
		int publicCount = DBManager.BadgeManager.getPublicCount(C);
		int quizCount = DBManager.BadgeManager.getQuizCount(C);
		int feedbackCount = DBManager.BadgeManager.getFeedbackCount(C);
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
		LayoutInflater inflater = (LayoutInflater) C.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Each branch shows empty_message with its own text when its list is null or empty.
		// Otherwise it shows a ListView inside page_feedback.
		if (position == 0) {
			List<PrivateMessage> list = DBManager.getPrivateMessages();
			if (list == null || list.size() < 1) {
				
				view = inflater.inflate(R.layout.empty_message, null);
				TextView tv = (TextView) view.findViewById(R.id.message);
				tv.setTypeface(Util.getPrimaryTypeFace(C));
				tv.setText(C.getResources().getString(R.string.no_private));
			}else {
				view = inflater.inflate(R.layout.page_feedback, null);
				ListView list2 = (ListView) view.findViewById(R.id.list);
				// The three-argument constructor switches PublicMessageAdapter to private mode, so
				// it reads PrivateMessage items instead of News.
				list2.setAdapter(new PublicMessageAdapter(C, list , true));
			}
		}
		else if(position==1){
			List<News> news = DBManager.getNews(C);
			if(news==null || news.size()<=0){
				
				view = inflater.inflate(R.layout.empty_message, null);
				TextView tv = (TextView) view.findViewById(R.id.message);
				tv.setTypeface(Util.getPrimaryTypeFace(C));
				tv.setText(C.getResources().getString(R.string.no_public));
				
			}else {
				view = inflater.inflate(R.layout.page_feedback, null);
				ListView list = (ListView) view.findViewById(R.id.list);
				list.setAdapter(new PublicMessageAdapter(C, news));
			}
		}
		else if(position==2){
			List<FinishedQuiz> finishedQuizes = DBManager.getAllPostCourseFinishedQuizes();
			if(finishedQuizes==null || finishedQuizes.size()<=0){
				
				view = inflater.inflate(R.layout.empty_message, null);
				TextView tv = (TextView) view.findViewById(R.id.message);
				tv.setTypeface(Util.getPrimaryTypeFace(C));
				tv.setText(C.getResources().getString(R.string.no_quiz_result));
				
			}else {
				view = inflater.inflate(R.layout.page_feedback, null);
				ListView list = (ListView) view.findViewById(R.id.list);
				  
				if (finishedQuizes!=null) {
					// Reverses the returned list in place, so the last stored entry is shown at
					// the top.
					Collections.reverse(finishedQuizes);
				}

				
				list.setAdapter(new LevelResponseAdapter(C, finishedQuizes , true));
			}
		}
		else {
			List<LevelResponse> responses = DBManager.getAllLevelResponses();
			if(responses==null || responses.size()<=0){
				
				view = inflater.inflate(R.layout.empty_message, null);
				TextView tv = (TextView) view.findViewById(R.id.message);
				tv.setTypeface(Util.getPrimaryTypeFace(C));
				tv.setText(C.getResources().getString(R.string.no_level_response));
				
			}else {
				view = inflater.inflate(R.layout.page_feedback, null);
				ListView list = (ListView) view.findViewById(R.id.list);
				  
		        if (responses!=null) {
					// Same in-place reversal as the quiz page: the last entry is shown first.
					Collections.reverse(responses);
				}

				
				list.setAdapter(new LevelResponseAdapter(C, responses));
			}
		}
		// The inflated view itself is the page key. isViewFromObject relies on this identity.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
	}

	/**
	 * Fixed at four pages. The default branches in the switches cover page 3.
	 */
	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

}
