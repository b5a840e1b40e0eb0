package com.dormerio.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dormerio.IntroductionsActivity;
import com.dormerio.LevelResponseActivity;
import com.dormerio.QuizActivity;
import com.dormerio.R;
import com.dormerio.SampleVoiceActivity;
import com.dormerio.VideoActivity;
import com.dormerio.custom.CustomLoading;
import com.dormerio.custom.CustomProgress;
import com.dormerio.structure.Course;
import com.dormerio.structure.Level;
import com.dormerio.util.BundleData;
import com.dormerio.util.DBManager;
import com.dormerio.util.HaamimApps;
import com.dormerio.util.NetworkManager;
import com.dormerio.util.Util;

import java.util.List;

/* Customised data pagers are a type of views which decouples
* the data generation from the view itself. 
* It relies on two Objects to accomplish this purpose:
* 1. Adapter
* 2. ViewGroups */
/*This custom pager has two modes of activity:
*1. Level mode is intended to display a set of levels data*/
/*2. Course mode is intended to display a set of course data*/
public class MainPagerAdapter extends PagerAdapter {
	/**
	 * statusicon is read here only for a debug log line.
	 */
	public static int statusicon;

    /*Averts repeated display of any of the current pages*/
	boolean courseAnimatingFinished = false;
	/**
	 * Both flags start false and stay false until the scheduled runnable has run once.
	 */
	boolean levelAnimatingFinished = false;

    /*The time interval before the pager initiates
    * automated animation. The purpose is to remind
    * the user there is an animation running in the
    * background if not canceled by the user*/
	int TIME=2000;

	/*Stores pointers to both page views*/
	View courseView;
	View levelView;

	/*Pointers to the ViewGroup used to embrace and scroll the pages*/
	ViewPager pager;
	/*Markers showing the overall progress of the user in all levels
	* and lessons*/
	CustomProgress levelsProgssBar;
	CustomProgress coursesProgress;
	/*Schedules the delayed check of the page animations*/
	Handler handler;
	Runnable runnable;

	/*A container for a collection of custom bar-shaped views
	* each representing a level. These are animated to indicate
	* the position of current level including whether each level
	* has been completed or pending*/
	CustomLoading customLoading;
	
	/*Keeps a reference of active Context*/
	Context context;
	/*Keeps a list of all active lessons including all their attributes*/
	List<Course> courses;
	/*Keeps a list of all active levels including all their attributes*/
	List<Level> levels;
	/*Stores the position of the last lesson visited and the last level visited*/
	int levelIndex, courseIndex;
	
	public View sSample ;
	public View sRecord;
	public View sLevelsVideo;
	public View sFeedback;
	
	/**
	 * **** The constructor of the ViewPager
	 * 
	 * @param context
	 *            the context of ViewPager as Activity
	 */
	public MainPagerAdapter(Context context, List<Course> courses,
			List<Level> levels, int courseIndex, int levelIndex) {
		// Handler() binds to the Looper of the constructing thread, so the adapter must be built
		// on a thread that has one, normally the main thread.
		super();
		this.context = context;
		this.courses = courses;
		this.levels = levels;
		this.courseIndex = courseIndex;
		this.levelIndex = levelIndex;
	/*Initiates the handler used to schedule the runnable*/
		handler = new Handler();
	/*Initiates the runnable which is posted by the handler*/
		runnable = new Runnable() {
			@Override
			public void run() {
	/*If both lesson page and level page animation
	* have been already played, then no repetition
	* is needed. So, Does nothing.*/
				if (levelAnimatingFinished && courseAnimatingFinished) {
	/*Avoids further animation in the future*/
					Util.MAIN_PAGE_ANIMATION_FINISHED=true;
					
				} else {
					if (pager != null && pager.isShown()) {
						pager.getCurrentItem();
					}
					// The first run sets both flags and reposts itself; the second run, TIME
					// later, sees both set, sets the global flag and stops. With TIME at 2000 the
					// global flag is set about 4000 ms after construction.
					courseAnimatingFinished = true;
					levelAnimatingFinished = true;
					handler.postDelayed(this, TIME);
				}
			}
		};
		// Once the global flag is set, later adapters never start this cycle.
		if (!Util.MAIN_PAGE_ANIMATION_FINISHED) {
			handler.postDelayed(runnable, TIME);
		}
	}

	/**
	 * **** Checks whether the given page view belongs to the given object
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is the root view returned by instantiateItem.
		return view == object;
	}

	/**
	 * **** Titles of the pages
	 * 
	 * @return the title of the page
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		// The constant is on the left so that a null nafsemotmaene selects the other title instead
		// of throwing.
		if (position == 0) {
			/*Makes distinction between lesson section and level section*/
			if ("ravankhani".equals(HaamimApps.nafsemotmaene))
				return context.getResources().getString(R.string.tafsir);
			else
				return context.getResources().getString(R.string.taiin_sath);
		} else {
			if ("ravankhani".equals(HaamimApps.nafsemotmaene))
				return context.getResources().getString(R.string.telavat);
			else
				return context.getResources().getString(R.string.jalasat);
		}
	}


/*Returns the centre point of the given view
* in window coordinates*/
	private Point getViewPoint(View view) {
		int[] loc = new int[2];
		view.getLocationInWindow(loc);
		// Centre is the window position plus half the size, e.g. a 100x40 view at (20, 300) gives
		// (70, 320). Before layout the width and height are 0, so this returns the top-left
		// corner.
		return new Point(loc[0] + view.getWidth() / 2, loc[1] + view.getHeight() / 2);
	}
	/*Provides the centre point of the video button of the level page*/
	public Point getLevelsVideoPoint() {

		// levelView is assigned only in instantiateItem, so calling this before the page exists
		// throws a NullPointerException.
		return getViewPoint(levelView.findViewById(R.id.videoButton));
	}

	public Point getLessonsVideoPoint() {
		// courseView is assigned only in instantiateItem, so calling this before the page exists
		// throws a NullPointerException.
		return getViewPoint(courseView.findViewById(R.id.videoButton));

	}

	public Point getRecordVoicePoint() {
		return getViewPoint(levelView.findViewById(R.id.record));
	}

	public Point getExamVoicePoint() {
		return getViewPoint(courseView.findViewById(R.id.testButton));

	}

	public Point getCertificatePoint() {
		return getViewPoint(courseView.findViewById(R.id.certification));

	}

	/**
	 * **** Set the view pager.
	 * 
	 * @param viewPager
	 *            the viewpager of the MainActivity
	 */
	public void setPager(ViewPager viewPager) {
		this.pager = viewPager;
	}

	/**
	 * **** Update the progress
	 */
	public void update() {

		// Exceptions are swallowed, and an exception in the levels update skips the courses
		// update.
		try {
			updateLevelsProgressBar();
			updateCoursesProgressBar();
		} catch (Exception e) {/*Ignore exceptions as no further action is needed*/
		}
	}

	/*Updates the level progress bar object according
	* to the latest level statuses*/
	private void updateLevelsProgressBar() {

		/*Retrieves the current status of all levels*/
		int[] result = new int[levels.size()];
		for (int i = 0; i < result.length; i++) {
			int levelStatus = DBManager.getLevelStatus(levels.get(i));
			// Status 2 is drawn as 0 on the bar; only 1 counts as finished below.
			if (levelStatus == 2)
				levelStatus = 0;
			result[i] = levelStatus;
		}

		if (levelsProgssBar != null)
			levelsProgssBar.set(result, levelIndex);/*Sets the pager according
			to the retrieved level status and specified position*/

		try {
			// Any status other than 1 returns early. An empty list passes the loop and sets the
			// flag.
			for (int i = 0; i < result.length; i++) {
				// There is a level which is still not finished. Then, nothing to do now
				if (result[i] != 1)
					return;/*aborts the operation and exits*/
			}
			/*Since all levels are now completed
			 * Check if the flag is already set or not yet*/
			if (!DBManager.isAllFinishedSent(context, true)) {
				/*Sets the specified flag to be completed*/
				DBManager.setAllFinishedSent(context, true);
			}
		} catch (Exception e) {/*No further operation is needed*/
		}

	}

	/*Updates the course progress bar object according
	* to the latest course statuses*/
	public void updateCoursesProgressBar() {
		// Course statuses go to the bar unchanged, unlike levels, where 2 is mapped to 0.
		int[] result = new int[courses.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = DBManager.getCourseStatus(courses.get(i));
		}

		if (coursesProgress != null)
			coursesProgress.set(result, courseIndex);

		try {
			for (int i = 0; i < result.length; i++) {
				// There is a course which is still not finished. Then, nothing to do now
				if (result[i] != 1)
					return;
			}
			/*Since all courses are now completed
			 * Check if the flag is already set or not yet*/
			if (!DBManager.isAllFinishedSent(context,false)) {
				/*Sets the specified flag to be completed*/
				DBManager.setAllFinishedSent(context,false);
				/*Logs the completion of all lessons*/
				Util.log(context, "lessons finished", null);
			}
		} catch (Exception e) {/*No further operation is needed*/
		}

	}

	/**
	 * **** Instantiate the page at a given position.
	 * 
	 * @param container
	 *            the current viewgroup
	 * @param position
	 *            the position of the current page
	 * @return the View of the current page
	 * 
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		/*the base class for all activity-compliant the views
		* responsible for instantiating other views*/
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Position 1 builds the course page; every other position builds the level page.
		View itemView = null;

		/*Determines whether lesson or level page is required
		to be generated*/
		if (position == 1) {/*Second page is for lessons*/
			/*No lessons to be generated*/
			if (courses == null || courses.size() < 1) {
				// With no courses an empty TextView is added and returned, so destroyItem can
				// still remove it; coursesProgress is left unchanged.
				TextView view = new TextView(context);
				view.setText("");
				container.addView(view);
				return view;
			}
			/*Retrieves the lessons pager from the available layouts*/
			itemView = inflater.inflate(R.layout.page_course, null);
			// The hasStarted status is sent for the first course each time this page is built, not
			// for the selected course; an error appears as a long toast.
			if (courses != null)
				/*Stores tracking information to indicate the lesson has just started*/
				NetworkManager.storeSatus(context, "lesson",
						courses.get(0).getTheId(), "hasStarted",
						new NetworkManager.OnStoreStatusCallback() {

							@Override
							public void onSuccess() {

							}

							@Override
							public void onError(String error) {
								Toast.makeText(context, error,
										Toast.LENGTH_LONG).show();
							}
						});
			/*Applies font settings for the title page*/
			((TextView) itemView.findViewById(R.id.rahnama_course)).setTypeface(Util.getPrimaryTypeFace(context));
			/*TextWidget holding button used to direct user to the next lesson*/
			TextView nextCourse = itemView
					.findViewById(R.id.nextCourse);
			/*TextWidget holding button used to direct user to the previuos lesson*/
			TextView prevCourse = itemView
					.findViewById(R.id.prevCourse);
			/*Progress bar allowing user to navigate between different lessons*/
			final CustomProgress courseProgress = itemView
					.findViewById(R.id.progressBar);
			// The field keeps the newest page's bar so that updateCoursesProgressBar refreshes the
			// bar that is visible.
			coursesProgress = courseProgress;
			/*Runs a video to demonstrate introductory lesson*/
			final ImageView imgCourseVideo = itemView
					.findViewById(R.id.videoButton);
			/*Provides a text overview of the instructor and his career*/
			TextView instructorIntro = itemView
					.findViewById(R.id.instructorIntro);
			/*Provides a text overview for this seminar*/
			TextView lessonIntro = itemView
					.findViewById(R.id.lessonIntro);
			/*Initiates exam session for user*/
			View testButton = itemView.findViewById(R.id.testButton);
			/**set font to custom fonts**/
			nextCourse.setTypeface(Util.getPrimaryTypeFace(context));
            prevCourse.setTypeface(Util.getPrimaryTypeFace(context));
            instructorIntro.setTypeface(Util.getPrimaryTypeFace(context));
            lessonIntro.setTypeface(Util.getPrimaryTypeFace(context));

			/**
			 * ******
			 * 
			 * set actions
			 * 
			 * ************* *****
			 */

			instructorIntro.setOnClickListener(view -> {
				Util.animateView(view);
				/*Invokes intro activity to 'instructor' mode*/
				Intent intent = new Intent(context, IntroductionsActivity.class);
				/*Indicates the activity to display a particular
				mode of operation, 'instructor' or 'lesson'*/
				intent.putExtra("intro_mode", BundleData.INTRO_INSTRUCTOR);
				context.startActivity(intent);

			});

			lessonIntro.setOnClickListener(view -> {
				Util.animateView(view);
				Intent intent = new Intent(context, IntroductionsActivity.class);
				intent.putExtra("intro_mode", BundleData.INTRO_LESSON);
				context.startActivity(intent);

			});


			// The cover image follows courseProgress.current each time the selected position
			// changes.
			courseProgress.setCallback((total, current) -> {
				/*Upadates the lesson image based on the newly-specified position*/
				String imageUrl = "https://courses.example/app/lesson_image/"
						+ courses.get(courseProgress.current).getCoverImage();
				Util.setImage(imgCourseVideo, imageUrl);
			});

			/*Displays each lesson based on the stroed course status*/
			int[] result = new int[courses.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = DBManager.getCourseStatus(courses.get(i));
			}

			// courseIndex sets the first selected position, and the callback above loads its
			// image.
			courseProgress.set(result, courseIndex);

			/*Applies done changes to the lesson titles*/
			nextCourse.setText(context.getResources().getString(R.string.next_less));
			prevCourse.setText(context.getResources().getString(R.string.prev_less));

			/*Invokes a listener to be triggered if the user clicks on the 'next course' button*/
			nextCourse.setOnClickListener(view -> {
				Util.animateView(view);
				courseProgress.moveNext();
			});
			/*Invokes a listener to be triggered if the user clicks on the 'previous course' button*/
			prevCourse.setOnClickListener(v -> {
				Util.animateView(v);
				courseProgress.movePrevious();
			});
			/*instructor video*/
			imgCourseVideo.setOnClickListener(view -> {
				Bundle params = new Bundle();

				// The video opens unless there is no network and the cache is disabled. The event
				// is logged in both cases with the network state.
				if (!Util.checkNetwork(context, true) && !DBManager.isCacheEnabled(context)) {
					params.putString("network state", "unavailable");
				}else {
					params.putString("network state","available or cache");
					Util.animateView(view);
					/*The currently selected lesson*/
					Course current = courses.get(courseProgress.current);
					Intent intent = new Intent(context, VideoActivity.class);
					String[] videoUrls = current.getVideoArray();
					// With no video list, the HTML address is passed in mode 0; otherwise the URL
					// array is passed in mode 1.
					if (videoUrls == null || videoUrls.length < 1) {

						intent.putExtra("mode", BundleData.WEB_VIEW);
						intent
								.putExtra("url", current.getHtmlFileAddress());
					}else {
						intent.putExtra("mode", BundleData.STREAM);
						intent
								.putExtra("url_array", videoUrls);
					}
					context.startActivity(intent);
				}
				Util.log(context, "user clicked video lesson", params);
			});

			testButton.setOnClickListener(view -> {
				Util.animateView(view);
				/*Holds a reference to the current lesson object*/
				final Course current = courses.get(courseProgress.current);
				// A passed course shows a toast and opens the quiz in mode 2; any other status
				// opens it in mode 1. Both pass quiz_id and course_id.
				if (DBManager.getCourseStatus(current) == CustomProgress.SUCCESS) {
					Toast.makeText(context, context.getResources().getString(R.string.less_succesfull),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(MainPagerAdapter.this.context,
							QuizActivity.class);
					intent.putExtra("quiz_id", current.getQuizId());
					/*Show the results in review mode*/
					intent.putExtra("mode", BundleData.REVIEW);
					intent.putExtra("course_id", current.getTheId());
					MainPagerAdapter.this.context.startActivity(intent);
				} else {
					Intent intent = new Intent(MainPagerAdapter.this.context,
							QuizActivity.class);
					intent.putExtra("quiz_id", current.getQuizId());
					/*Show the quiz in edit mode*/
					intent.putExtra("mode", BundleData.POST_COURSE);
					intent.putExtra("course_id", current.getTheId());
					MainPagerAdapter.this.context.startActivity(intent);
				}

			});

			/*Invokes a listener to be triggered if the user touches the course pager*/
			itemView.setOnClickListener(v -> {
				// The rahnama_course overlay is shown for TIME ms, only while page 0 is current
				// and after the first animation cycle.
				if (pager.getCurrentItem() == 0) {
					if (courseAnimatingFinished) {
						final View hint = courseView
								.findViewById(R.id.rahnama_course);
						hint.setVisibility(View.VISIBLE);
                        handler.postDelayed(() -> hint.setVisibility(View.GONE), TIME);

					}
				}
			});

		} else {/*Handles the display of a levels page*/
			// With no levels a placeholder TextView is added and returned, and levelsProgssBar is
			// left unchanged.
			if (levels == null || levels.size() < 1) {
				TextView view = new TextView(context);
				view.setText("no levels");
				container.addView(view);
				return view;
			}

			itemView = inflater.inflate(R.layout.page_level, null);
			if (levels != null)
				NetworkManager.storeSatus(context, "level", levels.get(0)
						.getTheId(), "hasStarted", new NetworkManager.OnStoreStatusCallback() {

					@Override
					public void onSuccess() {

					}

					@Override
					public void onError(String error) {
						Toast.makeText(context, error, Toast.LENGTH_LONG).show();
					}
				});

			
			CustomProgress levelProgress = itemView
					.findViewById(R.id.progressBar);
			// The field keeps the newest page's bar so that updateLevelsProgressBar refreshes the
			// bar that is visible.
			levelsProgssBar = levelProgress;
			final ImageView imgLevelVideo = itemView
					.findViewById(R.id.videoButton);
			TextView nextLevel = itemView
					.findViewById(R.id.nextCourse);
			TextView prevLevel = itemView
					.findViewById(R.id.prevCourse);
			View recordButton = itemView.findViewById(R.id.record);
			nextLevel.setTypeface(Util.getPrimaryTypeFace(context));
            prevLevel.setTypeface(Util.getPrimaryTypeFace(context));

			levelProgress
					.setCallback((total, current) ->{
                        /*Updates the image indicated by the level*/
                        String imageUrl = "https://courses.example/app/level_image/"
                                + levels.get(levelProgress.current).getCoverImage();
                        Util.setImage(imgLevelVideo, imageUrl);
                    });

			// exists is read once when the page is built, and the record handler uses that value,
			// not a fresh query.
			boolean exists = DBManager.existsInProgress();

			/*Updates the level status bar based on the just-completed level*/
			int[] result = new int[levels.size()];
			for (int i = 0; i < result.length; i++) {
				int levelStatus = DBManager.getLevelStatus(levels.get(i));
				if (levelStatus == 2)
					levelStatus = 0;
				// Status 2 is drawn as 0, matching updateLevelsProgressBar.
				result[i] = levelStatus;
			}/*Loads the status for each level based on its position*/

			levelProgress.set(result, levelIndex);

			/*Styles title text*/
			nextLevel.setText(context.getResources().getString(R.string.next_lvl));
			prevLevel.setText(context.getResources().getString(R.string.prev_lvl));

			/*level video*/
			imgLevelVideo.setOnClickListener(view -> {
				Util.animateView(view);
				Bundle params = new Bundle();
				if (!Util.checkNetwork(context, true) && !DBManager.isCacheEnabled(context)) {
					params.putString("network state", "unavailable");
					}else {
					params.putString("network state","available or cache");
					/*Stores reference to the current level object*/
					Level current = levels.get(levelProgress.current);
					Intent intent = new Intent(context, VideoActivity.class);
					// The level video is always sent as a single URL in mode 1.
					intent.putExtra("mode", BundleData.STREAM);
					intent
							.putExtra("url", "https://courses.example/app/level_video/"
									+ current.getVideoUrl());
					context.startActivity(intent);
				}
				Util.log(context, "user clicked video level", params);

			});/*level video*/

			/*Invokes a listener to be triggered if the user chooses*/
			nextLevel.setOnClickListener(view -> {
				Util.animateView(view);
				levelProgress.moveNext();/*Advances to the next level*/
			});
			prevLevel.setOnClickListener(view -> {
				Util.animateView(view);
				levelProgress.movePrevious();
			});

			/*Invokes a listener to be triggered if the user attempts to
			* touch the level pager*/
			itemView.setOnClickListener(v -> {

				if (pager.getCurrentItem() == 1) {
					if (levelAnimatingFinished) {
						handler.postDelayed(() -> {
						}, TIME);
					}
				}

			});


			/*Specifies the listener to be executed if the user tries to either
			* record his/her voice in the recording level or undergo an exam for
			* any other level*/
			recordButton.setOnClickListener(view -> {

				Util.animateView(view);
				/*Retrieves the status of the currently selected level*/
				int status = DBManager.getLevelStatus(levels
						.get(levelProgress.current));
				Log.d("existsInProgress", "" + exists);
				Log.d("statuslevel", "" + status);
				Log.d("FinishedAllLevels",
						"" + DBManager.checkIfAllLevelsFinished(context));
				Log.d("statusicon", "" + statusicon);
				/*A level is in progress and nothing has been recorded for the current one yet*/
				if (exists && status == 2 && !DBManager.existsRecordedForLeve(levels.get(levelProgress.current).getTheId())) {
					Level level = levels
							.get(levelProgress.current);
					Intent intent = new Intent(context,
							SampleVoiceActivity.class);
					intent.putExtra("level_id", level.getTheId());
					context.startActivity(intent);
				}
				/* No level in progress, the current level is not completed and not all levels are finished **/
				else if (!exists && status != 1
						&& !DBManager.checkIfAllLevelsFinished(context)) {
					if (status == 2) {
						Level level = levels
								.get(levelProgress.current);
						Intent intent = new Intent(context,
								SampleVoiceActivity.class);
						intent.putExtra("level_id", level.getTheId());
						context.startActivity(intent);
					} else if (status == -1) {
						Level level = levels
								.get(levelProgress.current);
						Intent intent = new Intent(context,
								LevelResponseActivity.class);
						intent.putExtra("level_id", level.getTheId());
						intent.putExtra("mode", BundleData.LEVEL_RESPONSE_PAGE);
						context.startActivity(intent);
					}
				} else {
					Level level = levels
							.get(levelProgress.current);
					Intent intent = new Intent(context,
							LevelResponseActivity.class);
					intent.putExtra("level_id", level.getTheId());
					intent.putExtra("mode", BundleData.LEVEL_RESPONSE_PAGE);
					context.startActivity(intent);
				}
			});

		}
		/*Creates a listener to open the certification page*/
		View certificationButton = itemView
				.findViewById(R.id.certification);

		// The session id is read on each click and appended to the certification address.
		certificationButton
				.setOnClickListener(v -> Util.openWebAddress(context,
						"https://courses.example/page/certification?token="
								+ DBManager.getSessionId1(context)));

        /*If this the course page, assigns the following View to courseView instance.
        * Otherwise, if it is the level page, assigns the view to the levelView instance*/
		if (position == 1) {
			courseView = itemView;
		} else {
			levelView = itemView;
		}
		/*Adds a newly generated page to the current container*/
		container.addView(itemView);
		/*Returns this element*/
		return itemView;
	}

	/**
	 * **** This method is called to remove the page
	 * 
	 * @param container
	 *            is the current ViewGroup
	 * @param position
	 *            is the current page position
	 * @param object
	 *            is the current view to remove
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the root view that instantiateItem added and returned.
		container.removeView((View) object);
	}

	/**
	 * **** Get the number of pages
	 * 
	 * @return return the number of pages
	 */
	@Override
	public int getCount() {
		// A count of 1 means the pager requests only position 0.
		return 1;
	}

	
}
