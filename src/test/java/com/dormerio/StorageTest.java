package com.dormerio;

import static org.junit.Assert.assertEquals;

import com.dormerio.structure.Course;
import com.dormerio.structure.FinishedQuiz;
import com.dormerio.structure.Level;
import com.dormerio.structure.quiz.Quiz;
import com.dormerio.util.DBManager;
import com.dormerio.util.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** What DBManager stores is read back: levels with their phrases, a lesson's status, a finished quiz with its questions. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest extends AppTest {

    @Test
    public void levelsKeepTheirPhrases() {
        Level[] levels = Tools.getGson().fromJson("[{\"id\":1,\"title\":\"a\",\"category_id\":1,\"phrases\":[{\"phrase\":\"x\"},{\"phrase\":\"y\"}]},"
                + "{\"id\":2,\"title\":\"b\",\"category_id\":1,\"phrases\":[{\"phrase\":\"z\"}]}]", Level[].class);
        DBManager.setLevels(Arrays.asList(levels));
        List<Level> stored = DBManager.getLevels();
        assertEquals(2, stored.size());
        assertEquals("y", stored.get(0).phrases[1].getPhrase());
        assertEquals(2, stored.get(1).getTheId());
    }

    @Test
    public void courseStatusIsSaved() {
        Course[] courses = Tools.getGson().fromJson("[{\"id\":11,\"title\":\"a\",\"videos_array\":[\"v1.mp4\",\"v2.mp4\"]},{\"id\":12,\"title\":\"b\"}]", Course[].class);
        DBManager.setCources(Arrays.asList(courses));
        DBManager.saveCoursStatus(12, 2);
        List<Course> stored = DBManager.getCourses();
        assertEquals(2, stored.get(1).getStatus());
        assertEquals(0, stored.get(0).getStatus());
        assertEquals("v2.mp4", stored.get(0).getVideoArray()[1]);
    }

    @Test
    public void finishedQuizKeepsItsQuestions() {
        Quiz quiz = Tools.getGson().fromJson("{\"quiz_id\":\"21\",\"title\":\"q\",\"type\":\"lesson\",\"duration\":\"5\",\"question_count\":\"2\",\"questions\":[{\"id\":1,\"title\":\"one\","
                + "\"answers\":[{\"id\":5,\"answer\":\"a\"}]},{\"id\":2,\"title\":\"two\"}]}", Quiz.class);
        FinishedQuiz finished = new FinishedQuiz(quiz, false);
        DBManager.saveFinishedQuiz(RuntimeEnvironment.getApplication(), finished, 7);
        FinishedQuiz stored = DBManager.getAllFinishedQuizes(false).get(0);
        assertEquals(7, stored.getUser_quiz());
        assertEquals(2, stored.getQuiz().getQuestions().length);
        assertEquals("two", stored.getQuiz().getQuestions()[1].getTitle());
        assertEquals(5, stored.getQuiz().getQuestions()[0].getAnswers()[0].getAnswerId());
    }
}
