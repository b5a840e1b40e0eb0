/*
 * Keeps the app's local state in two stores: ActiveAndroid tables for courses, levels, quizzes,
 * recordings, level responses, news, messages and badge counts, and one SharedPreferences file for
 * session data and one-off flags. Most readers load a whole table and filter it in Java. When
 * HaamimApps.universal equals "ravankhani", the course, level, recording, response and
 * finished-quiz getters keep only rows for the current HaamimApplication.categoryId or courseId,
 * so those statics must be set before any call. Status flows through chained calls:
 * getCourseStatus uses getQuizStatus, which uses getFinishedQuiz and attemptquiz, and
 * saveLevelResponse ends by running checkIfAllLevelsFinished over getLevelStatus. Inserts also
 * raise the per-category counters kept by BadgeManager.
 */
package com.dormerio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.dormerio.HaamimApplication;
import com.dormerio.R;
import com.dormerio.adapter.MainPagerAdapter;
import com.dormerio.custom.CustomProgress;
import com.dormerio.structure.BadgeCount;
import com.dormerio.structure.Category;
import com.dormerio.structure.CategoryCourseMap;
import com.dormerio.structure.CategoryStatus;
import com.dormerio.structure.Course;
import com.dormerio.structure.FinishedQuiz;
import com.dormerio.structure.GCMUsername;
import com.dormerio.structure.Level;
import com.dormerio.structure.LevelResponse;
import com.dormerio.structure.MyCategory;
import com.dormerio.structure.News;
import com.dormerio.structure.PrivateMessage;
import com.dormerio.structure.Recorded;
import com.dormerio.structure.SyncRevId;
import com.dormerio.structure.UserQuiz;
import com.dormerio.structure.UserQuizAll;
import com.dormerio.structure.quiz.Answer;
import com.dormerio.structure.quiz.Question;
import com.dormerio.structure.quiz.Quiz;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class DBManager {


    /**
     * The one preferences file used by every SharedPreferences read and write here, including
     * SharedPrefrenceHelper and the not-sent set; changing the string makes all stored flags,
     * counters and session values read back as their defaults.
     */
    public static final String SHARED_PREFRENCE_NAME = "ffdd";




    public DBManager(){


    }


    /**
     * Upserts courses by the_id. For a course already stored, only its video array is copied onto
     * the stored row(s); every other field of the incoming object is dropped. A course with no
     * match, or one whose lookup throws, leaving storedCourses null, is inserted whole.
     */
    public static void setCources(List<Course> cources){




        for (Course c : cources){



            List<Course> storedCourses = null;
            try{

                storedCourses = new Select().from(Course.class)
                        .where("the_id =" + c.getTheId() )
                        .execute();
            }catch (Exception e){


            }

            if (storedCourses != null && storedCourses.size() > 0){

                for (Course storedCourse : storedCourses){
                    // If several stored rows share the_id, each of them gets the new video array.
                    storedCourse.setVideos_array(c.getVideoArray());
                    storedCourse.save();

                }

            }else {

                // Saving the incoming object inserts it as a new row, since it was not loaded from
                // the table.
                c.save();
            }
        }
    }




    /**
     * Insert-only: a question whose the_id is already stored is skipped, so later changes to that
     * question never reach the database.
     */
    public static void setUserQuizes(UserQuizAll questions) {

        for (UserQuiz ques : questions.getQuestions()) {

            if (new Select().from(UserQuiz.class)
                    .where("the_id = " + ques.gettheId())
                    .exists()) {
                continue;
            }

            ques.save();
        }
    }


    /**
     * Same insert-only rule as setUserQuizes: levels already present by the_id keep their stored
     * fields.
     */
    public static void setLevels(List<Level> levels){


        for (Level level : levels){


            if (new Select().from(Level.class)
                    .where("the_id = " + level.getTheId())
                    .exists()){

                continue;
            }

            level.save();

        }


    }

    /**
     * One-way flag: nothing in this class sets lessons_reset back to false.
     */
    public static void setLessonsReset(Context context){

        SharedPrefrenceHelper.saveBooleanValue(context, "lessons_reset", true);
    }


    public static boolean isLessonsReset(Context context){

        return SharedPrefrenceHelper.getBooleanValue(context, "lessons_reset", false);
    }


    /**
     * Inserts only messages whose theID is not already stored, stamping each with the local
     * current date and raising the private badge by one per new message.
     */
    public static void savePrivateMessages(Context context, List<PrivateMessage> messages){

        // Read once before the loop, so two incoming messages with the same theID in one call are
        // both saved and both counted.
        List<PrivateMessage> storedMessages = DBManager.getPrivateMessages();

        for (PrivateMessage message : messages){

            PrivateMessage existingMessage = null;

            if (storedMessages != null && storedMessages.size() > 0) {

                for (PrivateMessage m : storedMessages) {

                    if (message.theID == m.theID) {

                        existingMessage = m;

                    }

                }
            }



            // Existing messages are left untouched, so their stored date and content stay as first
            // saved.
            if (existingMessage == null) {

                message.date = Util.getCurrentDate();
                message.save();
                BadgeManager.setPrivateCount(context,
                        BadgeManager.getPrivateCount(context) + 1);

            }

        }

    }


    /**
     * Returns null when the query throws, unlike most list getters here, which return an empty
     * list; savePrivateMessages checks for that null.
     */
    public static List<PrivateMessage> getPrivateMessages(){

        try {

            return new Select().from(PrivateMessage.class).execute();

        }catch (Exception e){

            return null;

        }
    }


    public static void setLevelsSeenShowcase(Context context){

        SharedPrefrenceHelper.saveBooleanValue(context, "seen_showcase_levels", true);
    }

    public static boolean isLevelsSeenShowCase(Context context){

        return SharedPrefrenceHelper.getBooleanValue(context, "seen_showcase_levels", false);
    }



    /**
     * Setter and getter share the literal key "ermisionsAloow"; renaming it in one place only
     * makes the getter fall back to false.
     */
    public static void setPermisionsAloow(Context context){

        SharedPrefrenceHelper.saveBooleanValue(context, "ermisionsAloow", true);
    }

    public static boolean isPermisionsAloow(Context context){

        return SharedPrefrenceHelper.getBooleanValue(context, "ermisionsAloow", false);
    }


    /**
     * A null argument is ignored, so the previously stored value stays in effect.
     */
    public static void setIsPreExamEnalbed(Context context, String enabled){

        if (enabled != null){

            SharedPrefrenceHelper.saveStringValue(context, "pre_exam_enabled", enabled);

        }


    }


    /**
     * True only when the stored string is exactly "enabled"; the default "disabled", or any other
     * spelling such as "Enabled", gives false.
     */
    public static boolean isPreExamEnabled(Context context){


        String value = SharedPrefrenceHelper.getStringValue(context, "pre_exam_enabled", "disabled");


        if (value == null){

            return false;

        }


        if (value.equals("enabled"))
            return true;

        else
            return false;
    }


    /**
     * Returns -1 until setLastAvailableVersion has stored a value, so callers can tell "never
     * checked" from a real version.
     */
    public static int getLastAvailableVersion(Context context){


        return SharedPrefrenceHelper.getIntegerValue(context,
                "last_available_version",
                -1);


    }


    public static void setLastAvailableVersion(Context context, int version){

        SharedPrefrenceHelper.saveIntegerValue(context, "last_available_version", version);
    }




    /**
     * Full table scan filtered on course_id. It does not apply the "ravankhani" category filter,
     * and it returns an empty list, never null.
     */
    public static List<Course> getLessonsOfCourse(int course_id){


        List<Course> matching = new LinkedList<>();

        List<Course> courses = new Select().from(Course.class)
                .execute();

        if (courses == null)
            return matching;

        for (Course course : courses){

            if (course.course_id == course_id)
                matching.add(course);

        }

        return matching;


    }

    /**
     * Like getLessonsOfCourse, but for levels matched on category_id; it has no universal filter
     * and never returns null.
     */
    public static List<Level> getLevelsOfCat(int cat_id){


        List<Level> matching = new LinkedList<>();

        List<Level> levels = new Select().from(Level.class)
                .execute();

        if (levels == null)

            return matching;


        for (Level level : levels){

            if (level.category_id == cat_id)

                matching.add(level);

        }

        return matching;


    }

    /**
     * Returns courses in query order. getNextCourse, getPreviousCourse and
     * checkIfAllCourseFinished treat that order as the course sequence. The result is null when
     * execute returns null and an empty list when the query throws.
     */
    public static List<Course> getCourses() {

        try {

            List<Course> courses = new Select().from(Course.class)
                    .execute();

            if (courses == null)
                return courses;

            // In the "ravankhani" mode only courses whose course_id equals
            // HaamimApplication.courseId remain. For example, with courseId 7, courses carrying
            // course_id 7 and 9 reduce to the first.
            if ("ravankhani".equals(HaamimApps.universal)) {


                List<Course> matching = new LinkedList<>();


                for (Course course : courses) {

                    if (course.course_id == HaamimApplication.courseId)
                        matching.add(course);

                }

                return matching;

            } else

                return courses;

        }catch(Exception e){

            return new LinkedList<>();
        }

    }


    /**
     * Mirrors getCourses for levels, filtered in "ravankhani" mode on category_id against
     * HaamimApplication.categoryId; order matters to getNextLevel and getPreviousLevel.
     */
    public static List<Level> getLevels(){
        try {


            List<Level> levels = new Select().from(Level.class)
                    .execute();

            if (levels == null)
                return levels;

            if ("ravankhani".equals(HaamimApps.universal)) {


                List<Level> matching = new LinkedList<>();


                for (Level level : levels) {

                    if (level.category_id == HaamimApplication.categoryId)
                        matching.add(level);

                }

                return matching;

            } else

                return levels;


        }catch(Exception e){

            return new LinkedList<>();

        }

    }

    /**
     * Counts any recording for the level, sent or not, but only among those getAllRecordeds keeps
     * for the current category.
     */
    public static boolean existsRecordedForLeve(int id){


        for (Recorded recorded : getAllRecordeds()){


            if (recorded.getLevelId() == id)
                return true;

        }

        return false;
    }

    /**
     * True when any tokenised recording still has a pending submission; recordings without a
     * submission token are ignored.
     */
    public static boolean existsInProgress(){


        for (Recorded recorded : getAllRecordeds()){

            if (recorded.getSubmissionToken() != null){

                // getLevelResponse returns an unsaved IN_PROGRESS placeholder when no response
                // matches the token, so a sent recording with no stored answer yet counts as in
                // progress.
                LevelResponse response = getLevelResponseOfSentFile(recorded);

                if (response == null){

                    return true;
                }else{


                    // Any other status, such as SUCCESSFUL or ERROR, lets the loop move on to the
                    // next recording.
                    if (response.getSubmissionStatus().equals(LevelResponse.CHECKING)
                            || response.getSubmissionStatus().equals(LevelResponse.IN_PROGRESS))
                        return  true;


                }


            }


        }

        return false;
    }


    /**
     * Order of checks sets precedence: a stored status of 1 or 2 wins without looking at quizzes,
     * then a passed quiz, then status -2, then quiz FAILED, quiz FinishAttemp, status -3, else
     * NOTHING. Example: status -2 with a passed quiz gives SUCCESS, because the quiz check comes
     * first.
     */
    public static int getCourseStatus(Course course){


        if (course.getStatus() == 2)
            return CustomProgress.SUCCESS;

        if (course.getStatus() == 1){

            return CustomProgress.SUCCESS;
        }

        // isPrelevel false limits the lookup to post-course attempts. getQuizStatus may call
        // attemptquiz, which can write status -3 to the course as a side effect.
        int quiz_status = getQuizStatus(course.getQuizId(), false);

        // A passing attempt overrides a stored -2 or -3 status.
        if (quiz_status == Quiz.PASSED){

            return CustomProgress.SUCCESS;
        }
        else if (course.getStatus() == -2){

            return CustomProgress.FinishAttemp;
        }

        else if (quiz_status == Quiz.FAILED){

            return CustomProgress.FAILED;
        }

        else if (quiz_status == Quiz.FinishAttemp){

            return CustomProgress.FinishAttemp;
        }

        else if(course.getStatus() == -3){

            return CustomProgress.FinishAttemp;

        }else {

            return CustomProgress.NOTHING;
        }


    }





    /**
     * Combines every stored response for the level, with no category filter. It returns 1 if any
     * response is SUCCESSFUL, -1 if none is but at least one is ERROR, and 2 otherwise, including
     * when there are no rows or the query throws. Example: [ERROR, SUCCESSFUL] gives 1.
     */
    public static int getLevelStatus(Level level){
        try {


            List<LevelResponse> responses = new Select().from(LevelResponse.class)
                    .where("level_id = " + level.getTheId())
                    .execute();

            // Responses whose status is null, or matches neither SUCCESSFUL nor ERROR, are skipped
            // and leave the result at 2.
            if (responses != null && responses.size()>=1) {

                boolean error = false;


                for (LevelResponse response : responses) {

                    String status = response.getSubmissionStatus();


                    if (status == null)
                        continue;

                    else if (status.equals(LevelResponse.SUCCESSFUL)) {


                        return 1;

                    }else if  (status.equals(LevelResponse.ERROR)){

                        error = true;
                    }

                }


                // Reached only when no response returned 1 inside the loop.
                if (error)
                    return -1;


            }else{

                // Side effect: with no responses, the shared MainPagerAdapter.statusicon is reset
                // to 0.
                MainPagerAdapter.statusicon =0;
            }

        }catch(Exception e){


        }

            return 2;

    }



    /**
     * Decides whether another post-course attempt is allowed. It counts finished attempts for
     * quiz_id within the current category. A limit of 0 means unlimited, and zero attempts always
     * allow one. When the count reaches the limit, the owning course is saved with status -3 and
     * false is returned.
     */
    public static boolean attemptquiz(int quiz_id){


        List<FinishedQuiz> finishedQuizzes = getAllPostCourseFinishedQuizes();
        int finishedAttempts =0;
        if((finishedQuizzes != null) && (finishedQuizzes.size()>0)){


            for (FinishedQuiz finishedQuiz : finishedQuizzes){

                if(finishedQuiz.getQuiz().getTheId() == quiz_id){

                    finishedAttempts++;

                }
            }

        }

        Log.d("quiz_id", quiz_id+"");
        // quiz_id -2 always allows an attempt; the count above still runs but is not used.
        if (quiz_id == -2)

            return true;


        // Expects getDownloadedQuiz(quiz_id) to find a stored quiz. Example: limit 3 and finished
        // 3 returns false, while finished 2 returns true.
        if ((DBManager.getDownloadedQuiz(quiz_id).getAttempts_allowed() != 0) &&(finishedAttempts != 0)) {


            if (finishedAttempts >= DBManager.getDownloadedQuiz(quiz_id).getAttempts_allowed()) {

                // Persists the exhausted state so getCourseStatus reports FinishAttemp from status
                // -3 even without rereading quizzes.
                DBManager.saveCoursStatus(getCourseOfQuiz(quiz_id).getTheId(), -3);
                return false;
            }

        }
        return true;

    }

    /**
     * Returns the post-course attempt count for quiz_id, or -1 when the quiz's course has status
     * -2, which overrides the count.
     */
    public static int attemptcount(int quiz_id){

        List<FinishedQuiz> finishedQuizzes = getAllPostCourseFinishedQuizes();
        int finishedAttempts =0;
        if((finishedQuizzes != null) && (finishedQuizzes.size()>0)){


            for (FinishedQuiz finishedQuiz : finishedQuizzes){

                if(finishedQuiz.getQuiz().getTheId() == quiz_id){

                    finishedAttempts++;

                }
            }


        }

        // getCourseOfQuiz runs twice here, and each run rescans getCourses.
        if (getCourseOfQuiz(quiz_id) != null && getCourseOfQuiz(quiz_id).getStatus() == -2)
            return -1;

        return finishedAttempts;

    }



    /**
     * The last sent recording in list order wins; returns null when no recording of the level has
     * been sent.
     */
    public static Recorded getSentFile(int level_id){

        Recorded finalRecoreded = null;
        List<Recorded> recordeds = getRecordeds(level_id);

        for (Recorded recorded : recordeds){

            if (recorded.isSent()){

                finalRecoreded = recorded;


            }

        }

        return finalRecoreded;

    }


    /**
     * Searches only the levels getLevels returns, so in "ravankhani" mode a level from another
     * category gives null.
     */
    public static Level getLevel(int level_id){

        for (Level level : getLevels()){

            if (level.getTheId() == level_id)
                return level;

        }

        return null;
    }


    public static Course getCourse(int course_id){

        for (Course course : getCourses()){

            if (course.getTheId() == course_id)
                return course;

        }

        return null;
    }
    /**
     * First course in getCourses order whose quiz id matches; null if none.
     */
    public static Course getCourseOfQuiz(int quiz_id){

        for (Course course : getCourses()){

            if (course.getQuizId() == quiz_id)
                return course;

        }

        return null;
    }

    /**
     * Narrows the match to one course when several courses share a quiz id.
     */
    public static Course getCourseOfQuiz(int quiz_id, int theId){

        for (Course course : getCourses()){

            if (course.getQuizId() == quiz_id && course.getTheId() == theId)
                return course;

        }

        return null;
    }



    /**
     * A null token never matches, since equals(null) is false; only recordings of the current
     * category are searched.
     */
    public static boolean exists(String token){


        List<Recorded> list = getAllRecordeds();

        for (Recorded recorded : list){

            if (recorded.getSubmissionToken() != null &&
                    recorded.getSubmissionToken().equals(token)){
                return true;

            }
        }

        return false;
    }

    /**
     * Writes status to every Course row with theId id. It reads the raw table, so the "ravankhani"
     * filter does not apply. Codes written in this class are 0 at sign-out and -3 when attempts
     * run out.
     */
    public static void saveCoursStatus(int id, int status){
        List<Course> list = new Select().from(Course.class)
                .execute();
        Log.d("saveCoursStatus size",""+list.size());
        Log.d("saveCoursStatus status",status + "st" + id + "crid");

        if (list != null) {

            for (Course c : list) {

                if (c.getTheId() == id) {



                    c.setStatus(status);
                    c.save();
                }

            }
        }
    }

    /**
     * Upsert by category_id: every stored row for the category takes the new courseId; with none
     * stored, the given map is inserted.
     */
    public static void saveCategoryCourseMap(CategoryCourseMap map){

        List<CategoryCourseMap> l = new Select()
                .from(CategoryCourseMap.class)
                .where("category_id = " + map.categoryId)
                .execute();

        if (l != null && l.size() > 0){


            for (CategoryCourseMap m : l){
                m.courseId = map.courseId;
                m.save();
            }
        }
        else{

            map.save();
        }

    }

    /**
     * If several rows exist for the category, the last one returned wins; -1 means no mapping.
     */
    public static int getCourseIdOf(int category_id){

        List<CategoryCourseMap> l = new Select()
                .from(CategoryCourseMap.class)
                .where("category_id = " + category_id)
                .execute();

        if (l != null && l.size() > 0)
            return l.get(l.size() -1 ).courseId;

        return -1;


    }


    /**
     * Replace-all: every stored category is deleted before the new ones are saved, so passing null
     * or an empty list just clears the table.
     */
    public static void saveMyCategoreis(List<MyCategory> myCategories){

        List<MyCategory> p = getMyCategories();

        for (MyCategory c : p){


            c.delete();
        }

        if (myCategories != null) {
            for (MyCategory category : myCategories) {

                category.save();
            }
        }

    }



    /**
     * Never returns null, so callers can iterate the result directly.
     */
    public static List<MyCategory> getMyCategories(){

        try {
            List<MyCategory> list = new Select().from(MyCategory.class)
                    .execute();
            if (list == null)
                return new LinkedList<>();

            return list;
        }catch (Exception e){

            return new LinkedList<>();
        }

    }


    /**
     * Builds an in-memory list, never saved, holding one item when Util.isFinishedAllLevels is
     * true and none otherwise; the item is dated now on every call.
     */
    public static List<News> getPrivateMessages(Context context){


        List<News> news = new LinkedList<>();

        if (Util.isFinishedAllLevels(context)){

            news.add(new News("finished_levels",
                    context.getResources().getString(R.string.user_finisehd_levels_private_message_title),
                    context.getResources().getString(R.string.user_finisehd_levels_private_message_body),
                    Util.getCurrentDate()));

        }


        return news;

    }

    public static List<News> getNewsVersion2(Context context){
        List<News> list = new Select().from(News.class).execute();

        if(list != null)
            return list;
        else
            return new LinkedList<>();
    }

    /**
     * Saves only items whose theId is not stored yet. The stored list is read once, so duplicates
     * inside one call are each saved and counted.
     */
    public static void saveNews(Context context, List<News> list){

        List<News> localNews = getNewsVersion2(context);

        for (News n : list){

            boolean found = false;

            for (News ln : localNews){


                if (ln.getTheId() == n.getTheId())
                    found = true;

            }

            if (!found)
                saveNews(context, n);

        }
    }

    public static void setPrivateNewsFlag(Context context, boolean flag){


        SharedPrefrenceHelper.saveBooleanValue(context, "PRIVATE_NEWS_FLAG", flag);

    }

    public static boolean getPrivateNewsFlag(Context context){

        return SharedPrefrenceHelper.getBooleanValue(context, "PRIVATE_NEWS_FLAG", false);

    }


    public static boolean getNewsFlag(Context context){

        return SharedPrefrenceHelper.getBooleanValue(context,
                "NEWS_FLAG",
                false);

    }

    public static void setNewsFlag(Context context, boolean flag){

        SharedPrefrenceHelper.saveBooleanValue(context, "NEWS_FLAG", flag);

    }
    /**
     * Any date already on n is replaced by the local current date, and each save raises the public
     * badge by one.
     */
    private static void saveNews(Context context, News n){
        n.setDate(Util.getCurrentDate());
        n.save();


        BadgeManager.setPublicCount(context, BadgeManager.getPublicCount(context) +1);
    }

    public static List<News> getNews(Context context){

        return getNewsVersion2(context);

    }




    /**
     * Same null and exception handling as getCourses; in "ravankhani" mode only responses tagged
     * with HaamimApplication.categoryId remain.
     */
    public static List<LevelResponse> getAllLevelResponses(){

        try {
            List<LevelResponse> responses = new Select().from(LevelResponse.class)
                    .execute();

            if (responses == null)
                return responses;

            if ("ravankhani".equals(HaamimApps.universal)) {


                List<LevelResponse> matching = new LinkedList<>();


                for (LevelResponse response : responses) {

                    if (response.categoryId == HaamimApplication.categoryId)
                        matching.add(response);

                }

                return matching;

            } else

                return responses;
        }catch(Exception e){
            return new LinkedList<>();
        }

    }



    public static LevelResponse getLevelResponseOfSentFile(Recorded recorded){


        return getLevelResponse(recorded.getSubmissionToken());


    }


    /**
     * Never returns null: an unknown token yields a new, unsaved response with theId -1 and
     * IN_PROGRESS status, which existsInProgress treats as pending.
     */
    public static LevelResponse getLevelResponse(String sutoken){
        List<LevelResponse> list = getAllLevelResponses();


        for (LevelResponse response : list) {

            if (response.getSubmissionToken() != null
                    && response.getSubmissionToken().equals(sutoken)) {


                return response;

            }

        }


        // nothing stored yet for this token: treat it as still in progress
        return new LevelResponse(-1, "", LevelResponse.IN_PROGRESS, sutoken, null);

    }


    /**
     * Any failure during delete is swallowed, so callers get no signal when the row was not
     * removed.
     */
    public static void deleteLevelResponse(LevelResponse levelResponse){

        try{


            levelResponse.delete();
        }catch (Exception e){



        }
    }



    /**
     * Stores one response for the current category. Each save raises the feedback badge by one and
     * then rechecks whether all levels are finished.
     */
    public static void saveLevelResponse(Context context, LevelResponse levelResponse){


        // A response tagged with another category is dropped with no badge change. A response with
        // categoryId 0 is adopted. Example: current category 5, response 7 is ignored, response 0
        // is saved as 5.
        if (levelResponse.categoryId != 0 &&
                levelResponse.categoryId != HaamimApplication.categoryId)
            return;

        levelResponse.categoryId = HaamimApplication.categoryId;
        String newSutoken = levelResponse.getSubmissionToken();

        // Reads the raw table, so replacement by token applies across all categories.
        List<LevelResponse> list =  new Select().from(LevelResponse.class)
                .execute();
        if (list != null) {
            for (LevelResponse response : list) {

                String token = response.getSubmissionToken();

                // With a null token nothing is replaced, so responses without tokens accumulate as
                // separate rows.
                if (newSutoken == null || token == null)
                    continue;

                if (newSutoken.equals(token))
                    response.delete();


            }
        }

        levelResponse.save();


        BadgeManager.setFeedbackCount(context, BadgeManager.getFeedbackCount(context) + 1);



        // Runs after every save, so a batch through lrBucketSave repeats the all-levels check once
        // per response.
        checkIfAllLevelsFinished(context);


    }

    /**
     * One SyncRevId row per category; -1 means no sync revision stored yet.
     */
    public static int getRevId(int category_id){


        SyncRevId revIdRow = new Select()
                .from(SyncRevId.class)
                .where("category_id = " + category_id)
                .executeSingle();

        if (revIdRow != null)
            return revIdRow.revId;

        return -1;

    }


    /**
     * Upsert keyed on category_id: an existing row is updated in place, otherwise a new row is
     * created before the revision is saved.
     */
    public static void setRevId(int category_id, int revId){


        SyncRevId revIdRow = new Select()
                .from(SyncRevId.class)
                .where("category_id = " + category_id)
                .executeSingle();

        if (revIdRow == null){

            revIdRow = new SyncRevId();
            revIdRow.categoryId = HaamimApplication.categoryId;
        }

        revIdRow.revId = revId;
        revIdRow.save();

    }


    /**
     * Returns false at the first level whose status is not 1. An empty level list counts as all
     * finished.
     */
    public static boolean checkIfAllLevelsFinished(Context context){




        try {


            for (Level l : getLevels()) {

                if (getLevelStatus(l) != 1)
                    return false;

            }

        }catch (Exception e){


        }

        // Called every time the check passes, including on each later response save once all
        // levels are done.
        Util.userFinishedAllLevels(context);

        return true;

    }

    /**
     * Only the last course in getCourses order is checked; SUCCESS or FinishAttemp counts as
     * finished, and an empty list gives false.
     */
    public static boolean checkIfAllCourseFinished(){


        List<Course> all = getCourses();


        if (all.size() == 0)
            return false;


        // Assumes the last element is the final course of the sequence.
        Course lastCourse = all.get(all.size() - 1);

        if (DBManager.getCourseStatus(lastCourse) == CustomProgress.SUCCESS
                || DBManager.getCourseStatus(lastCourse) == CustomProgress.FinishAttemp)
            return true;
        else
            return false;


    }

    public static void updateLevelResponse(LevelResponse l){
        l.save();

    }

    public static void removeRecorded(Recorded r){
        r.delete();

    }

    /**
     * Deletes the unsent recordings of the same level; sent ones, including the given recording if
     * sent, are kept.
     */
    public static void removeRest(Recorded recorded){

        for (Recorded rest : getRecordeds(recorded.getLevelId())){

            if (!rest.isSent())
                removeRecorded(rest);
        }
    }

    public static Recorded getRecorded(String token){

        for (Recorded recorded : getAllRecordeds()){

            if (recorded.getSubmissionToken() != null &&
                    recorded.getSubmissionToken().equals(token))
                return recorded;

        }
        return null;
    }

    public static List<Recorded> getRecordeds(int levelId){

        List<Recorded> list = getAllRecordeds();
        List<Recorded> p = new LinkedList<>();

        for (Recorded recorded : list){

            if (recorded.getLevelId() == levelId)
                p.add(recorded);

        }

        return p;
    }

    /**
     * Tagging with the current category is what lets getAllRecordeds return this row in
     * "ravankhani" mode.
     */
    public static void saveRecorded(Recorded recorded){

        recorded.category_id = HaamimApplication.categoryId;
        recorded.save();

    }


    /**
     * Unlike the other list getters, this one has no try/catch, and null from execute is passed
     * through.
     */
    private static List<Recorded> getAllRecordeds(){
        List<Recorded> recordeds = new Select().from(Recorded.class)
                .execute();

        if (recordeds == null)
            return recordeds;


        if ("ravankhani".equals(HaamimApps.universal)) {


            List<Recorded> matching = new LinkedList<>();


            for (Recorded recorded : recordeds) {

                if (recorded.category_id == HaamimApplication.categoryId)
                    matching.add(recorded);

            }

            return matching;

        } else

            return recordeds;
    }


    /**
     * Allows sending when the level is null, a recording already exists, or no pre-exam applies.
     * Otherwise it requires either the level's pre-test passed or its course quiz passed. Example:
     * exam 12 enabled, pre-test failed, course quiz passed gives true.
     */
    public static boolean canSendAudio(Context context, Level level){


        if (level == null || existsRecordedForLeve(level.getTheId()))
            return true;

        int pretestQuizId = level.getExamId();
        boolean pre_test_passed = false;

        // An exam id of 0 or pre_exam_enabled 0 both mean no pre-exam gate.
        if (pretestQuizId == 0 || level.pre_exam_enabled == 0)
            return true;

        boolean course_passed = false;
        Course course = getCourse(level.getCourseId());
        pre_test_passed = getQuizStatus(pretestQuizId, true) == Quiz.PASSED;

        if (course != null){

            int quiz_id = course.getQuizId();
            int quizStatus = getQuizStatus(quiz_id, false);



            if (quizStatus == Quiz.PASSED){

                course_passed = true;

            }


        }
        // Either passing route alone is enough.
        return course_passed || pre_test_passed;
    }


    /**
     * Looks at attempts for quiz_id of the given pre/post kind. Any passing attempt returns PASSED
     * at once; no attempts leaves PURE.
     */
    public static int getQuizStatus(int quiz_id, boolean isPrelevel){

        List<Quiz> list = getFinishedQuiz(quiz_id, true, isPrelevel);
        int status = Quiz.PURE;

        // The last non-passing attempt decides: FinishAttemp when attemptquiz denies more tries,
        // else FAILED. Example: two failed attempts with limit 2 gives FinishAttemp.
        for (Quiz q : list){

            if (q != null && Quiz.evaluateQuiz(q, isPrelevel).isSuccess()){


                return Quiz.PASSED;
            }

            else if (q != null && !DBManager.attemptquiz(quiz_id)) {

                // attemptquiz counts only post-course attempts, even when isPrelevel is true, and
                // may save status -3 on the course.
                status = Quiz.FinishAttemp;

            }else if (q != null && list.size() >= 1) {

                status = Quiz.FAILED;

            }

        }

        return status;

    }


    /**
     * The whole table is read only for logging; the quiz is then saved with no check for an
     * existing row of the same id.
     */
    public static void saveDownloadedQuiz(Quiz quiz){

        List<Quiz> list = new Select()
                .from(Quiz.class) .execute();

        Log.d("quizdownload",""+ list.size());

        Log.d("quizdownload",""+ list );
        quiz.save();
    }



    public static Question convertAllUserquizetoQuestion(UserQuiz userQuiz) {



        return new Question(userQuiz.getTitle(), userQuiz.getQuestion(), userQuiz.getAnswers(), userQuiz.getRatio());
    }



    public static void convertAllUserquizetoQuize(UserQuizAll allUserquize) {

        convertQuiztoUserquize(allUserquize);

    }

    /**
     * Builds a Quiz from the user's quiz bundle and saves it. question_count must be numeric text,
     * or parseInt throws NumberFormatException, and questions must hold at least one entry for the
     * user quiz id.
     */
    public static void convertQuiztoUserquize(UserQuizAll allUserquize) {

        Quiz quiz = new Quiz(allUserquize.quiz_id, allUserquize.title, allUserquize.type, getQestionsfromUserQuizall(allUserquize), allUserquize.attempts_allowed, allUserquize.answer_reveal_time, allUserquize.getDuration(), Integer.parseInt(allUserquize.question_count), allUserquize.format, allUserquize.relation_id, allUserquize.ratio, allUserquize.passing_score, allUserquize.getNegative_score());
        // The user quiz id is taken from the first question, so all questions are assumed to share
        // it.
        quiz.setUser_quiz(allUserquize.questions[0].getUser_quiz_id());
        quiz.save();
    }


    /**
     * Copies each question in order and marks the answer the user chose; every question must carry
     * a user answer.
     */
    public static Question[] getQestionsfromUserQuizall(UserQuizAll allUserquize) {

        Question[] questions =new Question[allUserquize.getQuestions().length];

        for (int i = 0; i < allUserquize.getQuestions().length ; i++){
            questions[i] = new Question(allUserquize.getQuestions()[i].getTitle(), allUserquize.getQuestions()[i].getQuestion(), allUserquize.getQuestions()[i].getAnswers(), allUserquize.getQuestions()[i].getRatio());

            // mark the answer the user picked
            for (Answer anser : questions[i].getAnswers()) {

                // Several answers sharing the chosen id would all be marked.
                if (anser.getAnswerId() == allUserquize.getQuestions()[i].getUser_answer().getAnswer()) {
                    anser.setUserChose(true);
                }

            }
        }

        return questions;

    }




    /**
     * First downloaded quiz linked to this user quiz id; null if none.
     */
    public static Quiz getDownloadedQuizOfUserQuiz(int id){

        for (Quiz quiz : getAllDownloadedQuizes()){
            if (quiz.getUser_quiz() == id)
                return quiz;
        }
        return null;

    }


    /**
     * Searches finished quizzes of every category, because the filter flag is false.
     */
    public static FinishedQuiz getDownloadedUserQuiz(int id){

        for (FinishedQuiz quiz : getAllFinishedQuizes(false)){
            if (quiz.getUser_quiz() == id)
                return quiz;
        }
        return null;

    }

    public static Quiz getDownloadedQuiz(int id){

        for (Quiz quiz : getAllDownloadedQuizes()){
            if (quiz.getTheId() == id)
                return quiz;
        }
        return null;

    }



    /**
     * Unfiltered: downloaded quizzes of every category are returned.
     */
    public static List<Quiz> getAllDownloadedQuizes(){


        return new Select()
                .from(Quiz.class)
                .execute();
    }

    /**
     * Counts finished quizzes for the given category, pre-level ones included; 0 when the table
     * read returns null.
     */
    public static int getNumberAllFinishedQuizes(int categoryID){

        List<FinishedQuiz> list = new Select()
                .from(FinishedQuiz.class)
                .execute();

        int count =0;


        if (list == null)
            return 0;
        for (FinishedQuiz finishedQuiz : list){
            if (finishedQuiz.categoryId == categoryID)
                count++;

        }
        return count;
    }


    /**
     * The category filter applies only when category is true and the mode is "ravankhani";
     * otherwise the raw result, which may be null, is returned. An exception gives an empty list.
     */
    public static List<FinishedQuiz> getAllFinishedQuizes(boolean category){

        try {

            List<FinishedQuiz> list = new Select()
                    .from(FinishedQuiz.class)
                    .execute();

            if (category && list != null && "ravankhani".equals(HaamimApps.universal)) {

                List<FinishedQuiz> finishedQuizzes = new LinkedList<>();
                for (FinishedQuiz finishedQuiz : list) {

                    if (finishedQuiz.categoryId == HaamimApplication.categoryId)
                        finishedQuizzes.add(finishedQuiz);


                }

                return finishedQuizzes;

            } else
                return list;

        }catch (Exception e){

            return new LinkedList<>();

        }


    }


    /**
     * Keeps only post-course attempts in the current category; this is the count attemptquiz and
     * attemptcount rely on.
     */
    public static List<FinishedQuiz> getAllPostCourseFinishedQuizes(){

        List<FinishedQuiz> list = getAllFinishedQuizes(true);


        List<FinishedQuiz> qus =new LinkedList<>();
        for (FinishedQuiz f : list){

            if (!f.isPreLevel)
                qus.add(f);
        }

        return qus;

    }




    /**
     * Matches on the row id. Overloads are chosen by argument type, so passing an int selects the
     * quiz-id version below instead.
     */
    public static FinishedQuiz getlastFinishedQuizes(long id){

        List<FinishedQuiz> list = new Select()
                .from(FinishedQuiz.class)
                .execute();

        for (FinishedQuiz f : list){

            if (f.getId() == id)
                return f;
        }

        return null;

    }


    /**
     * Returns the last finished attempt for quiz_id in table order.
     */
    public static FinishedQuiz getlastFinishedQuizes(int quiz_id){


        List<FinishedQuiz> list = new Select()
                .from(FinishedQuiz.class)
                .execute();

        LinkedList<FinishedQuiz> qus = new LinkedList<>();

        for (FinishedQuiz f : list){

            if (f.getQuiz().getTheId() == quiz_id) {
                qus.add(f);
            }
        }


        // getLast throws NoSuchElementException when no attempt matches.
        return qus.getLast();

    }


    /**
     * Last match in list order, or null when there is none.
     */
    public static Quiz getLastFinishedQuiz(long id, boolean notForAllFinished, boolean preLevel){

       List<Quiz> list = getFinishedQuiz(id, notForAllFinished, preLevel);

        if (list == null || list.size() == 0)
            return null;


        return list.get(list.size() -1);
   }


    /**
     * Works on finished quizzes from every category; the preLevel argument must equal each row's
     * isPreLevel for that row to count.
     */
    public static List<Quiz> getFinishedQuiz(long id, boolean notForAllFinished, boolean preLevel){

        List<FinishedQuiz> list = getAllFinishedQuizes(false);

        List<Quiz> quizzes = new LinkedList<>();

        for (FinishedQuiz f : list){

            // Pre-level and post-course attempts never mix in one result.
            if (f.isPreLevel != preLevel)
                continue;
            // match on the quiz id, or on the finished-quiz row id
            if (notForAllFinished) {

                if (f.getQuiz().getTheId() == id) {
                    if (f != null)
                        quizzes.add(f.getQuiz());

                }
            }else {

                if (f.getId() == id) {

                    if (f != null)
                        quizzes.add(f.getQuiz());
                }
            }
        }

        return quizzes;
    }



    /**
     * Positions come from getCourses order; null when the current course is last or not in the
     * list.
     */
    public static Course getNextCourse(Course currentCourse){



        List<Course> courses = getCourses();

        for (int i=0; i< courses.size(); i++){

            if (courses.get(i).getTheId() == currentCourse.getTheId()){

                if (i < courses.size() - 1){

                    return courses.get(i +1);


                }

            }

        }


        return null;
    }



    /**
     * Null when the current course is first or not found.
     */
    public static Course getPreviousCourse(Course currentCourse){



        List<Course> courses = getCourses();

        for (int i=0; i< courses.size(); i++){

            if (courses.get(i).getTheId() == currentCourse.getTheId()){

                if (i > 0){

                    return courses.get(i -1);


                }

            }

        }


        return null;
    }

    /**
     * Same positional lookup over getLevels order.
     */
    public static Level getNextLevel(Level currentLevel){



        List<Level> levels = getLevels();

        for (int i=0; i< levels.size(); i++){

            if (levels.get(i).getTheId() == currentLevel.getTheId()){

                if (i < levels.size() - 1){

                    return levels.get(i +1);


                }

            }

        }


        return null;
    }



    /**
     * Null when the current level is first or not found.
     */
    public static Level getPreviousLevel(Level currentLevel){



        List<Level> levels = getLevels();

        for (int i=0; i< levels.size(); i++){

            if (levels.get(i).getTheId() == currentLevel.getTheId()){

                if (i > 0){

                    return levels.get(i -1);


                }

            }

        }


        return null;
    }


    /**
     * Wipes user-specific data and signs the user out. Courses, levels, news and messages stay,
     * and sync is reset so it can start again from revision -1.
     */
    public static void deleteAllUserBasedData(Context context){

        new Delete().from(Recorded.class).execute();
        new Delete().from(FinishedQuiz.class).execute();
        new Delete().from(LevelResponse.class).execute();
        new Delete().from(Quiz.class).execute();
        // Clears the GCM usernames and stored first and last names before the sign-out steps.
        removeGCMUsers();
        setUserDetails(context, null, null);
        SyncHelper.setRevId(context, -1);
        SyncHelper.setSynAble(context, true);
        setNotSents(context, new HashSet<String>());
        userSignedOut(context);
    }


    /**
     * Clears the stored session credentials and resets course progress.
     */
    private static void userSignedOut(Context context){
        DBManager.setSessionId(context, null);
        DBManager.setUsername(context, null);
        DBManager.setPassword(context, null);
        BadgeManager.setPrivateCount(context, 0);
        BadgeManager.setPublicCount(context, 0);
        BadgeManager.setFeedbackCount(context, 0);
        BadgeManager.setQuizCount(context, 0);
        // Badge counters are stored per category, so only the current category's four counters are
        // zeroed.
        List<Course> list = new Select().from(Course.class).execute();


        if (list != null) {

            for (Course c : list) {

                // Resets every course to status 0. Since finished quizzes were deleted above,
                // getCourseStatus then falls back to NOTHING.
                saveCoursStatus(c.getTheId(), 0);
            }
        }
        try {
            new Delete().from(MyCategory.class).execute();
        }catch (Exception e){


        }

    }




    /**
     * Tags the attempt with the current category and user quiz id; only post-course attempts raise
     * the quiz badge.
     */
    public static void saveFinishedQuiz(Context context, FinishedQuiz quiz, int userQuizId){

        quiz.categoryId = HaamimApplication.categoryId;
        quiz.setUser_quiz(userQuizId);
        quiz.save();

        // Pre-level attempts are saved without any badge change.
        if (!quiz.isPrelevel()) {
            BadgeManager.setQuizCount(context, BadgeManager.getQuizCount(context) + 1);
        }

    }

    /**
     * Saves attempts as one transaction. An exception skips setTransactionSuccessful, so
     * endTransaction rolls back every row saved in this call, badge updates included, and the
     * exception is not rethrown.
     */
    public static void fqBucketSave(Context context, List<FinishedQuiz> finishedQuizzes, List<Integer> userQuizes){


        ActiveAndroid.beginTransaction();
        try {

            for (int i=0; i<finishedQuizzes.size(); i++){

                // The two lists are paired by index, so userQuizes must be at least as long as
                // finishedQuizzes.
                saveFinishedQuiz(context, finishedQuizzes.get(i), userQuizes.get(i));

            }
            ActiveAndroid.setTransactionSuccessful();

        } catch(Exception e){

        } finally {
            ActiveAndroid.endTransaction();
        }
    }


    /**
     * Same all-or-nothing transaction as fqBucketSave; each recording is tagged with the current
     * category.
     */
    public static void rBucketSave(List<Recorded> recordeds){


        ActiveAndroid.beginTransaction();
        try {

            for (Recorded r : recordeds) {
                saveRecorded(r);
            }
            ActiveAndroid.setTransactionSuccessful();

        } catch(Exception e){

        } finally {
            ActiveAndroid.endTransaction();
        }
    }


    /**
     * Each saveLevelResponse inside the transaction also runs the badge and all-levels checks,
     * which join the same rollback on failure.
     */
    public static void lrBucketSave(final Context context, final List<LevelResponse> levelResponses){

        ActiveAndroid.beginTransaction();
        try {
            for (LevelResponse lr : levelResponses) {
                saveLevelResponse(context, lr);
            }
            ActiveAndroid.setTransactionSuccessful();

        } catch(Exception e){

        } finally {
            ActiveAndroid.endTransaction();
        }

    }


    /**
     * The key includes the text of finish, so "all_finished_senttrue" and "all_finished_sentfalse"
     * are separate flags.
     */
    public static boolean isAllFinishedSent(Context context, boolean finish){

        return SharedPrefrenceHelper.getBooleanValue(context, "all_finished_sent" + finish, false);

    }

    /**
     * Always stores true, under the key chosen by the argument. Example: setAllFinishedSent(ctx,
     * false) makes isAllFinishedSent(ctx, false) true while the true variant stays false.
     */
    public static void setAllFinishedSent(Context context, boolean finishedSent){


        SharedPrefrenceHelper.saveBooleanValue(context, "all_finished_sent" + finishedSent, true);


    }

    /**
     * Returns the session formatted as a bearer authorization value, or null when signed out.
     */
    public static String getSessionId(Context context){

        String sesId = SharedPrefrenceHelper.getStringValue(context, "session_id", null);


        if(sesId != null){


            return "Bearer " + sesId;
        }

        return sesId;

    }

    /**
     * Raw stored session id, without the "Bearer " prefix.
     */
    public static String getSessionId1(Context context){

        String sesId = SharedPrefrenceHelper.getStringValue(context, "session_id", null);
        return sesId;

    }



    public static void setSessionId(Context context, String sessionId){

        SharedPrefrenceHelper.saveStringValue(context, "session_id", sessionId);

    }


    public static void setIntro(Context context){

        SharedPrefrenceHelper.saveBooleanValue(context, "intro", true);
    }

    public static boolean getIntro(Context context){

        return SharedPrefrenceHelper.getBooleanValue(context, "intro", false);
    }

    public static void setUsername(Context context, String username){

        SharedPrefrenceHelper.saveStringValue(context, "username", username);


    }

    public static String getUsername(Context context){

        return SharedPrefrenceHelper.getStringValue(context, "username", null);
    }


    public static void setFCMToken(Context context, String tok){

        SharedPrefrenceHelper.saveStringValue(context, "FCMTOKEN", tok);

    }

    public static String getFCMToken(Context context){

        return SharedPrefrenceHelper.getStringValue(context, "FCMTOKEN", null);
    }


    public static void setPassword(Context context, String password){

        SharedPrefrenceHelper.saveStringValue(context, "password", password);


    }

    public static String getPassword(Context context){

        return SharedPrefrenceHelper.getStringValue(context, "password", null);
    }

    /**
     * Writes session, credentials and display name in four separate commits.
     */
    public static void userSignedIn(Context context, String sessionId, String name, String lastName, String un, String pass){


        setSessionId(context, sessionId);

        setUsername(context, un);

        setPassword(context, pass);

        setUserDetails(context, name, lastName);

    }

    /**
     * Sign-up stores exactly what sign-in stores.
     */
    public static void userSignedUp(Context context, String sessionId, String name, String lastName, String un, String pass){

        userSignedIn(context, sessionId, name, lastName, un, pass);

    }


    /**
     * Storing null through putString removes the key, which is how sign-out clears the names.
     */
    private static void setUserDetails(Context context, String firstName, String lastName){

        SharedPrefrenceHelper.saveStringValue(context, "first_name", firstName);
        SharedPrefrenceHelper.saveStringValue(context, "last_name", lastName);

    }

    /**
     * Missing names read as empty strings, so with both absent the result is a single space.
     */
    public static String getUserDetails(Context context){

       String first = SharedPrefrenceHelper.getStringValue(context, "first_name", "");
       String last = SharedPrefrenceHelper.getStringValue(context, "last_name", "");

        return first + " " + last;

    }


    /**
     * A null username asks whether any row exists at all; otherwise the name is bound as a query
     * parameter.
     */
    public static boolean isGCMUsername(String username){

        if (username == null)
            return new Select().from(GCMUsername.class).execute().size() > 0;


        else
            return new Select().from(GCMUsername.class).where("username = ?", username).exists();
    }


    public static void saveGCMUsername(GCMUsername u){
        u.save();


    }

    public static void removeGCMUsers() {

        try {

            new Delete().from(GCMUsername.class).execute();
        }catch (Exception ignored){



        }


    }

    public static boolean isRefreshTokenHandled(Context context){

        return SharedPrefrenceHelper.getBooleanValue(context, "refresh_token_handled", false);

    }

    public static void setRefreshTokenHandled(Context context){

        SharedPrefrenceHelper.saveBooleanValue(context, "refresh_token_handled", true);

    }


    /**
     * Shared by addNotSent and both removeFromNotSent overloads, which read, change and rewrite
     * the whole set.
     */
    private static void setNotSents(Context context, Set<String> set){

        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFRENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putStringSet("not_set_list", set);
        ed.commit();

    }

    /**
     * Works on the copy from getNotSent, since the set returned by getStringSet must not be
     * changed in place.
     */
    public static void addNotSent(Context context, String recordToken){


        Set<String> set = getNotSent(context);
        set.add(recordToken);
        setNotSents(context, set);

    }


    /**
     * Removes the decimal text of the id, so the set can hold ids as well as tokens.
     */
    public static void removeFromNotSent(Context context, long id){


        Set<String> set = getNotSent(context);
        set.remove(String.valueOf(id));
        setNotSents(context, set);

    }


    public static void removeFromNotSent(Context context, String recordToken){


        Set<String> set = getNotSent(context);
        set.remove(recordToken);
        setNotSents(context, set);

    }


    /**
     * Returns a fresh HashSet each call; changes take effect only once written back through
     * setNotSents.
     */
    public static Set<String> getNotSent(Context context){


        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFRENCE_NAME, Context.MODE_PRIVATE);
        return new HashSet<>(sharedPreferences.getStringSet("not_set_list", new HashSet<String>()));


    }


    /**
     * Overwrites the flag with the given value, so it can be cleared as well as set.
     */
    public static void newsGot(Context context, boolean gaveNews){



        SharedPrefrenceHelper.saveBooleanValue(context, "news_got", gaveNews);



    }

    public static boolean isNewsGot(Context context){

        return SharedPrefrenceHelper.getBooleanValue(context, "news_got", false);
    }


    public static boolean isCacheEnabled(Context context){

        return SharedPrefrenceHelper.getBooleanValue(context, "is_cache_enabled", false);
    }


    public static void setCacheEnabled(Context context, boolean enable){

        SharedPrefrenceHelper.saveBooleanValue(context, "is_cache_enabled", enable);

    }


    /**
     * Null on failure; getCategoriesStatus then returns an empty list.
     */
    public static List<CategoryCourseMap> getCategoryCourseMap(){

        try {

            return new Select()
                    .from(CategoryCourseMap.class)
                    .execute();
        }catch (Exception e){

            return null;
        }

    }


    /**
     * Whether answers may be revealed. "lesson" requires the course status to be 1, -2, -3 or 2;
     * "category" requires the last course finished; any other reveal time is parsed as a date and
     * compared by Util.Comparetime. The reveal time must not be null.
     */
    public static boolean ReviewQuiz(Quiz currentQuiz){
        if(currentQuiz == null)
            return false;
        String revealTime = currentQuiz.getAnswer_reveal_time();
        // The status is taken from the course whose id the quiz carries.
        int courseStatus = getCourseStatus(getCourse(currentQuiz.getCourseId()));
                 if (revealTime.equals("lesson") && (courseStatus == 1 || courseStatus == -2 || courseStatus == -3 || courseStatus == 2))
                     return true;
                 // "category" depends on checkIfAllCourseFinished, so only the last course's state
                 // matters.
                 if (revealTime.equals("category") && checkIfAllCourseFinished())
                     return true;

        // otherwise the reveal time is a date
        return Util.Comparetime(Util.converttocal(revealTime)) && !revealTime.equals("category")
                && !revealTime.equals("lesson");
    }


    /**
     * Notification counters stored as BadgeCount rows keyed by field name and
     * HaamimApplication.categoryId, so switching category shows that category's own counts.
     */
    public static class BadgeManager {

        static String PRIVATE = "private_count";
        static String PUBLIC = "public_count";
        static String QUIZ = "quiz_count";

        static String FEEDBACK = "feedback_count";


        /**
         * Upsert: updates the row for the field and current category, or creates it, then saves.
         */
        private static void setValue(String field, int count){



            // Field names are the four constants above, each matched together with the current
            // category id.
            BadgeCount badgeCount = new Select()
                    .from(BadgeCount.class)
                    .where("field_name = '" + field + "'")
                    .and("category_id = ?", HaamimApplication.categoryId)
                    .executeSingle()
                    ;

            if (badgeCount != null){

                badgeCount.count = count;

            }else{

                badgeCount = new BadgeCount();
                badgeCount.category_id = HaamimApplication.categoryId;
                badgeCount.count = count;
                badgeCount.field_name = field;

            }

            badgeCount.save();
        }


        /**
         * Returns 0 when no row exists yet for the field and category.
         */
        private static int getValue(String field){



            BadgeCount badgeCount = new Select()
                    .from(BadgeCount.class)
                    .where("field_name = '" + field + "'")
                    .and("category_id="+HaamimApplication.categoryId)
                    .executeSingle();


            if (badgeCount != null)
                return badgeCount.count;
            else
                return 0;

        }



        public static int getPrivateCount(Context context){


            return getValue(PRIVATE);

        }
        public static int getPublicCount(Context context){


            return getValue(PUBLIC);
        }
        public static int getQuizCount(Context context){


            return getValue(QUIZ);
        }



        public static int getFeedbackCount(Context context){

            return getValue(FEEDBACK);
        }


        public static void setPrivateCount(Context context,int val){


            setValue(PRIVATE,val);
        }

        public static void setPublicCount(Context context,int val){


            setValue(PUBLIC,val);
        }
        public static void setQuizCount(Context context,int val){

            setValue(QUIZ,val);
        }


        public static void setFeedbackCount(Context context,int val){

            setValue(FEEDBACK, val);
        }


        /**
         * Sum of the four counters for the current category.
         */
        public static int allNotificationsCount(Context context){


            return (getPrivateCount(context) + getPublicCount(context) +
                    getQuizCount(context) + getFeedbackCount(context));

        }

    }


    /**
     * Preference-backed selection of the current category, default tab, course and title; numeric
     * values read -1 and strings "" until set.
     */
    public static class UniversalHelper{


        static String SELECTED_CATEGORY = "selected_category_id";
        static String DEFAULT_TAB_CATEGORY = "default_tab_category";
        static String COURSE_ID = "u_course_id";
        static String CATEGORY_TITLE = "selected_category_title";


        public static int getSelectedCategory(Context context){

            return SharedPrefrenceHelper.getIntegerValue(context, SELECTED_CATEGORY, -1);
        }


        public static void setSelectedCategory(Context context, int value){

            SharedPrefrenceHelper.saveIntegerValue(context, SELECTED_CATEGORY, value);

        }


        public static String getDefaultTabCategory(Context context){

            return SharedPrefrenceHelper.getStringValue(context, DEFAULT_TAB_CATEGORY, "");

        }


        public static void setDefaultTabCategory(Context context, String value){

            SharedPrefrenceHelper.saveStringValue(context, DEFAULT_TAB_CATEGORY, value);

        }

        public static int getCourseId(Context context){


            return SharedPrefrenceHelper.getIntegerValue(context, COURSE_ID, -1);

        }


        public static void setCourseId(Context context, int id){

            SharedPrefrenceHelper.saveIntegerValue(context, COURSE_ID, id);

        }


        public static void setCategoryTitle(Context context, String title){

            SharedPrefrenceHelper.saveStringValue(context, CATEGORY_TITLE, title);

        }


        public static String getCategoryTitle(Context context){

            return SharedPrefrenceHelper.getStringValue(context, CATEGORY_TITLE, "");

        }


        /**
         * Builds per-category progress. Categories without a usable course mapping are skipped.
         * Lessons are courses with the mapped course_id, and those at SUCCESS or FinishAttemp
         * count as passed. Example: 4 lessons with 3 passed gives 3 of 4.
         */
        public static List<CategoryStatus> getCategoriesStatus(List<MyCategory> categories){

            List<CategoryStatus> list = new LinkedList<>();

            List<CategoryCourseMap> ccm = getCategoryCourseMap();
            if (ccm == null)
                return list;


            for (MyCategory category : categories){

                CategoryStatus categoryStatus = new CategoryStatus();
                categoryStatus.id = category.id;
                categoryStatus.defult_tab = category.default_tab;

                int courseId = -1;

                // When several map rows share the category, the last one wins.
                for (CategoryCourseMap m : ccm){

                    if (m.categoryId == categoryStatus.id){
                        courseId = m.courseId;


                    }


                }


                // categories without a mapped course are skipped
                if (courseId == 0 || courseId == -1)
                    continue;


                // getCourseStatus is called for each course and can write status -3 through
                // attemptquiz while progress is counted.
                List<Course> courses = getLessonsOfCourse(courseId);

                int totalLessons, passedLessons, totalLevels, passedLevels;

                totalLevels = totalLessons = passedLessons = passedLevels = 0;

                totalLessons = courses.size();

                for (Course course : courses){

                    if (getCourseStatus(course) == CustomProgress.SUCCESS
                            || getCourseStatus(course) == CustomProgress.FinishAttemp)

                        passedLessons++;
                }

                categoryStatus.totalLessons = totalLessons;
                categoryStatus.passedLessons= passedLessons;

                // Level totals are filled only for categories whose default tab is Category.LEVEL;
                // others keep the CategoryStatus defaults.
                if (category.getDefault_tab().equals(Category.LEVEL)){


                    List<Level> levels = getLevelsOfCat(category.id);

                    totalLevels = levels.size();

                    for (Level level : levels){

                        if (getLevelStatus(level) == 1)
                            passedLevels++;
                    }


                    categoryStatus.totalLevels = totalLevels;
                    categoryStatus.passedLlevels = passedLevels;
                }


                list.add(categoryStatus);

            }


            return list;

        }

    }

    /**
     * Typed wrappers over the shared preferences file; every write uses commit, which returns only
     * once the value is written to disk.
     */
    public static class SharedPrefrenceHelper {



        /**
         * A null value removes the key, so later reads return the caller's default.
         */
        public static void saveStringValue(Context context, String key, String value){


            SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFRENCE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sharedPreferences.edit();
            ed.putString(key, value);
            ed.commit();

        }

        public static String getStringValue(Context context, String key, String defValue){


            SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFRENCE_NAME, Context.MODE_PRIVATE);
            return sharedPreferences.getString(key, defValue);

        }


        /**
         * Boolean writes are committed at once, like the string and integer writes.
         */
        public static void saveBooleanValue(Context context, String key, boolean value){


            SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFRENCE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sharedPreferences.edit();
            ed.putBoolean(key, value);
            ed.commit();

        }

        public static boolean getBooleanValue(Context context, String key, boolean defValue){


            SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFRENCE_NAME, Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean(key, defValue);


        }



        public static void saveIntegerValue(Context context, String key, int value){


            SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFRENCE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sharedPreferences.edit();
            ed.putInt(key, value);
            ed.commit();

        }

        public static int getIntegerValue(Context context, String key, int defvalue){


            SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFRENCE_NAME, Context.MODE_PRIVATE);
            return sharedPreferences.getInt(key, defvalue);


        }


    }





}
