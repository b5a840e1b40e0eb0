/*
 * Groups a lesson listing that Gson parses: the lessons themselves, per-lesson quiz links as
 * arrays of arrays, and quiz links for categories. The outer fields have no @Column, while the
 * nested lessons class extends Model with columns of its own. The link classes hold quiz ids as
 * text, and every getQuiz_id here returns -2 when the id is null or empty.
 */
package com.dormerio.structure;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Table(name = "lesson")
public class lesson extends Model {

    /**
     * Read from the JSON key lesson_quizzes; if the key is absent, this stays null.
     */
    @Expose
    @SerializedName("lesson_quizzes")
    lessonQuizzes[][] quizzes;
    @Expose
    @SerializedName("lessons")
    lessons[] lessonList;

    @Expose
    @SerializedName("category_quizzes")
    CatQuizzes[] categoryQuizzes;

    public lessons[] getListLessons() {
        return lessonList;
    }

    public lessonQuizzes[][] getlessonQuizzes() {
        return quizzes;
    }

    public CatQuizzes[] getcatQuizzes() {
        return categoryQuizzes;
    }

    @Table(name = "lessonQuizzes")
    public static class CatQuizzes {
        @Column(name = "category_id")
        @Expose
        public int category_id;

        @Column(name = "quiz_id")
        @Expose
        public String quiz_id;

        @Column(name = "format")
        @Expose
        public String format;

        public int getCategory_id() {
            return category_id;
        }

        public String getFormat() {
            return format;
        }

        /**
         * Returns -2 for a null or empty quiz_id and the parsed number otherwise, so "8" gives 8;
         * non-numeric text throws NumberFormatException.
         */
        public int getQuiz_id() {
            if (TextUtils.isEmpty(quiz_id))
                return -2;
            else
                return Integer.parseInt(quiz_id);
        }
    }

    @Table(name = "lessonQuizzes")
    public static class lessonQuizzes {
        @Expose
        @Column(name = "lesson_id")
        public int lesson_id;

        @Expose
        @Column(name = "quiz_id")
        public String quiz_id;

        @Expose
        @Column(name = "format")
        public String format;

        public int getLesson_id() {
            return lesson_id;
        }

        public String getFormat() {
            return format;
        }

        /**
         * Follows the same rule as CatQuizzes.getQuiz_id: -2 when the id is empty, and the parsed
         * value otherwise.
         */
        public int getQuiz_id() {
            if (TextUtils.isEmpty(quiz_id))
                return -2;
            else
                return Integer.parseInt(quiz_id);
        }

    }

    /**
     * Single lesson record stored in the lessons table, with its server id in the_id kept apart
     * from the row id from getId().
     */
    @Table(name = "lessons")
    public static class lessons extends Model {

        @Column(name = "title")
        @Expose
        public String title;
        @Column(name = "the_id")
        @Expose
        public int id;
        @Column(name = "html_file")
        @Expose
        public String html_file;
        @Column(name = "videos_array")
        @Expose
        public String[] videos_array;
        @Expose
        @Column(name = "course_id")
        public int course_id;
        @Column(name = "mobile_image")
        @Expose
        public String mobile_image;
        @Expose
        @Column(name = "quiz_id")
        public String quiz_id;

        /**
         * A null or empty quiz_id gives -2, and "5" gives 5.
         */
        public int getQuiz_id() {
            if (TextUtils.isEmpty(quiz_id))
                return -2;
            else
                return Integer.parseInt(quiz_id);
        }

    }
}
