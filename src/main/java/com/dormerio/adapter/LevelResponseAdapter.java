package com.dormerio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerio.LevelResponseActivity;
import com.dormerio.QuizActivity;
import com.dormerio.R;
import com.dormerio.structure.FinishedQuiz;
import com.dormerio.structure.Level;
import com.dormerio.structure.LevelResponse;
import com.dormerio.structure.Recorded;
import com.dormerio.structure.quiz.EvaluationResult;
import com.dormerio.structure.quiz.Quiz;
import com.dormerio.util.BundleData;
import com.dormerio.util.DBManager;
import com.dormerio.util.Util;

import java.util.List;

/*This custom adapter class creates customizable views
 * for items which are going to be shown in an AbsListView object
 * like a ListView or a GridView. This adapter receives either 
 * level responses or finished quizes as input and then produces
 * rows according to this input*/
public class LevelResponseAdapter extends BaseAdapter {

	// Keeps the collection of level responses to be shown
	List<LevelResponse> levelResponses;
	// Keeps the collection of finished quizes to be shown
	List<FinishedQuiz> quizs;
	// Stores the context of the parent activity
	Context context;
	// Whether this adapter is displaying finished quizes or level responses
	boolean quizResult;

	/*This constructor is called when the adapter is used to show level responses */
	public LevelResponseAdapter(Context context, List<LevelResponse> levelResponses) {
		// This constructor leaves quizResult false and quizs null, so getView and getCount read
		// only levelResponses.
		this.levelResponses = levelResponses;
		this.context = context;
	}
	
	/*This constructor is called when the adapter is used to show finished quizes */
	public LevelResponseAdapter(Context context, List<FinishedQuiz> quizes, boolean quizResult) {
		this.quizs = quizes;
		this.context = context;
		// quizResult is set true whatever flag is passed, so this constructor always selects quiz
		// mode and levelResponses stays null.
		this.quizResult = true;
	}

	/**
	 * A fresh row is inflated on every call and convertView is never reused, so each row starts
	 * from the layout defaults with no listener or highlight carried over from another position.
	 */
	@Override
	/*Converts the provided data to views.
	 * Each view, then, will provide the user with details about a single item 
	 * in the data collection*/
	public View getView(final int position, View convertView, ViewGroup parent) {
		/*Get a layout inflater to inflate the layout design
		 * for individual cells. This layout, does not contain
		 * any data but has named placeholders waiting to be filled*/
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/*Runs the layout inflater to generate a copy of the layout
		 * and saves the resulting layout copy in a local variable*/
		final View rowView = inflater.inflate(R.layout.item_feedback, null);

		/*Find and save pointers to all the data placeholders within the layout*/
		ImageView statusImage = rowView
				.findViewById(R.id.statusImage);

		TextView title = rowView.findViewById(R.id.title);
		TextView description = rowView
				.findViewById(R.id.description);
		
		title.setTypeface(Util.getPrimaryTypeFace(context));
		description.setTypeface(Util.getPrimaryTypeFace(context));
		
		if (quizResult) {/*Displays finished quizes*/
			final FinishedQuiz finishedQuiz = quizs.get(position);/*The selected finished quiz*/
			final Quiz quiz = finishedQuiz.getQuiz();/*Refers to the quiz object in the selected finished quiz*/
			// The quiz is evaluated again every time the row is bound; the result is not kept.
			EvaluationResult evaluation = Quiz.evaluateQuiz(
					quiz, false);/*Evaluates the quiz*/
			if (evaluation.isSuccess())
				setStatus(statusImage, true);/*Quiz result is successful*/
			else
				setStatus(statusImage, false);/*Quiz result is not successful*/
			title.setText(" " + quiz.getTitle());/*Updates the quiz title*/
			
			// The description below shows the score multiplied by 5, so a score of 3 appears as
			// 15. A date stored as the text "null" is treated like a missing date, and then no "|"
			// separator is added.
			String date = finishedQuiz.getDate();
			if (date != null && !date.equals("null"))
				date = "|" + date;/*Retrieves the date of this finished quiz*/
			else
				date = "";
			/*Writes the quiz result*/
			description.setText(context.getResources().getString(
					R.string.adap_lvl_1)
					+ evaluation.getScore() * 5
					+ context.getString(R.string.adap_lvl_2)
					+ context.getString(R.string.adap_lvl_3)
					+ date);
			
			/*Sets up a listener to be triggered if the user clicks
			on this cell*/
			rowView.setOnClickListener(view -> {
				// Only a quiz for which ReviewQuiz returns true opens QuizActivity with the
				// finished quiz id and is animated; any other quiz shows a short toast.
				if (DBManager.ReviewQuiz(quiz)) {
					/*Performs a simple animation to signal clicking on this cell*/
					Util.animateView(view);
					Intent intent = new Intent(LevelResponseAdapter.this.context, QuizActivity.class);
					/*Passes this finished quiz to another activity to allow detailed view 
					 and review*/
					intent.putExtra("finished_quiz_id", finishedQuiz.getId());
					intent.putExtra("course_id", quiz.getCourseId());
					/*Calls the target activity*/
					LevelResponseAdapter.this.context.startActivity(intent);
				} else 
					/*Notifies the user that this quiz cannot be reviewed*/
					Toast.makeText(LevelResponseAdapter.this.context,
							context.getString(R.string.adap_lvl_4),
							Toast.LENGTH_SHORT).show();

			});
			/*Handles the condition where all the level responses, not finished quizes, are displayed*/
		} else {
			// A status that is neither SUCCESSFUL nor ERROR leaves the status image as the layout
			// defines it.
			LevelResponse response = levelResponses.get(position);/*The currently configured level response*/
			/*Selects the appropriate status image to show*/
			if (response.getSubmissionStatus().equals(
					LevelResponse.SUCCESSFUL))
				setStatus(statusImage, true);
			else if (response.getSubmissionStatus().equals(
					LevelResponse.ERROR))
				setStatus(statusImage, false);
			/*Checks the level response status to see if it needs to be highlighted
			 * or not*/
			if (response.notComplete) {
				View notRead = rowView.findViewById(R.id.notRead);
				notRead.setVisibility(View.VISIBLE);/*Highlights*/
			}
			
			/*Retrieves the recorded voice of this level response*/
			Recorded recorded = DBManager.getRecorded(response
					.getSubmissionToken());

			// With no recording the title and description stay unfilled, but the click listener
			// below is still attached.
			if (recorded != null) {
				Level level = DBManager.getLevel(response.getLevelId());/*Retrieves this response level*/

				// A missing level yields a blank View with no click listener in place of the
				// inflated row.
				if (level == null)
					return new View(context);

				/*Composes the level title*/
				String titleText = "" + level.getTitle();
				
				// recorded is non-null here, so the title is always a space, the level title, "/", and
				// the show name.
				titleText=" "+ (recorded != null ? titleText + "/" + recorded.getShowName() : titleText);
				
				title.setText(titleText);
				
				/*Composes the description shown*/
				String date = recorded.getDate();
				if (date != null && !date.equals("null"))
					date = "|" + date;
				else
					date = "";

				description.setText(Util.getTimeFormat(recorded.getDuration())
						+ date);
			}

			/* Sets up a listener to be executed when item is clicked*/
			rowView.setOnClickListener(view -> {

				/*Animates a little to denote clicking on this row and to signal that
				 * something new is going to be shown as a result*/
				Util.animateView(view);
				/*Removes the highlight layer showing that the recorded voice item in this row*/
				View notRead = view.findViewById(R.id.notRead);
				// The highlight is hidden only on this row instance; because rows are rebuilt on
				// each bind, it shows again while notComplete stays true.
				notRead.setVisibility(View.GONE);
				Intent intent = new Intent(context, LevelResponseActivity.class);
				intent.putExtra("mode", BundleData.LEVEL_RESPONSE_LIST);
				/*Passes the identifier of the selected level response so
				the specified response will be displayed in another activity*/
				intent.putExtra("submission_token", levelResponses
						.get(position).getSubmissionToken());
				// The position is read again when clicked, so the list must still hold that index
				// at click time.
				context.startActivity(intent);
			});
		}

		return rowView;
	}

	/*Sets the status bar image based on the result*/
	private void setStatus(ImageView imgViewStatus, boolean success) {
		if (success)
			imgViewStatus.setImageResource(R.drawable.icon_green);
		else
			imgViewStatus.setImageResource(R.drawable.icon_red);
	}

	/*Retrieve a level response, or a finished quiz in quiz mode,
	* dependent upon the specified position*/
	public Object getItem(int position) {
		// Reads whichever list the constructor selected, as getCount does.
		return quizResult ? quizs.get(position) : levelResponses.get(position);
	}

/*Returns the number of items to be shown*/
	public int getCount() {
		// The count comes from whichever list the constructor selected.
		if (quizResult)
			return quizs.size();
		else
			return levelResponses.size();
	}

	public long getItemId(int position) {

		// The row id is just the position, so ids are not stable if the list changes.
		return position;
	}
}
