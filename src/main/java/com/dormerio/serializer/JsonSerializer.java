/*
 * Connects ActiveAndroid columns to Gson. ActiveAndroid asks each serializer for its field type
 * and its column type, then calls serialize when writing a row and deserialize when reading one. A
 * subclass only fixes the field type passed to the constructor, and the shared code does the rest.
 */
package com.dormerio.serializer;

import com.activeandroid.serializer.TypeSerializer;
import com.dormerio.structure.UserQuiz;
import com.dormerio.structure.quiz.Answer;
import com.dormerio.structure.quiz.Question;
import com.dormerio.util.Tools;

/**
 * Stores a field of the given type in one JSON text column, as LevelSerializer does for Phrase[].
 * Each nested class serves one field type and is named in the manifest's AA_SERIALIZERS.
 */
public abstract class JsonSerializer extends TypeSerializer {

    /**
     * The class that deserialize builds; an array class such as Question[] makes Gson return the
     * whole array.
     */
    private final Class<?> type;

    /**
     * Package-private, so only classes in this package can call it.
     */
    JsonSerializer(Class<?> type) {
        this.type = type;
    }

    public Class<?> getDeserializedType() {
        return type;
    }

    public Class<?> getSerializedType() {
        return String.class;
    }

    public String serialize(Object data) {
        // Null stays null, so an empty field is stored as a null column rather than as the JSON
        // text null that Gson would write.
        return data == null ? null : Tools.getGson().toJson(data);
    }

    public Object deserialize(Object data) {
        // The cast to String holds because getSerializedType declares the column as String.
        return data == null ? null : Tools.getGson().fromJson((String) data, type);
    }

    /** Quiz.questions */
    public static class Questions extends JsonSerializer {
        public Questions() {
            super(Question[].class);
        }
    }

    /** Course.videos_array and the lessons' video lists */
    public static class Strings extends JsonSerializer {
        public Strings() {
            super(String[].class);
        }
    }

    /** Question.answers and UserQuiz.answers */
    public static class Answers extends JsonSerializer {
        public Answers() {
            super(Answer[].class);
        }
    }

    /** UserQuiz.user_answer */
    public static class UserAnswer extends JsonSerializer {
        public UserAnswer() {
            super(UserQuiz.UserAnswerBean.class);
        }
    }

    /** UserQuizAll.questions */
    public static class UserQuizzes extends JsonSerializer {
        public UserQuizzes() {
            super(UserQuiz[].class);
        }
    }
}
