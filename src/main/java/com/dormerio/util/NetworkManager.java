/*
 * Wraps the app's server API. Each static method builds an OkHttp client with the Stetho network
 * interceptor and a Retrofit RequestInterface, queues one call, and parses the raw ResponseBody
 * with Tools.getGson() or JSONObject. It then updates local state through DBManager and SyncHelper
 * and reports through a small listener interface. Most calls use the session id stored in
 * DBManager. On a token_expired reply, several methods sign in again with the stored username and
 * password, and some limit that to once with static flags. Exam sends, lesson and course passes
 * and cancelPending carry or update the SyncHelper revision id. File downloads skip Retrofit,
 * stream into the app files directory and record the local path in FileCacheMap.
 */
package com.dormerio.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.activeandroid.query.Select;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.dormerio.BuildConfig;
import com.dormerio.HaamimApplication;
import com.dormerio.R;
import com.dormerio.custom.CustomLoading;
import com.dormerio.response.AllCategoriesResponseModel;
import com.dormerio.response.CancelPendingModel;
import com.dormerio.response.CategoryResponseModel;
import com.dormerio.response.ForgotPasswordModel;
import com.dormerio.response.LoginResponseModel;
import com.dormerio.response.MyCategoriesResponseModel;
import com.dormerio.response.NewsResponseModel;
import com.dormerio.response.PrivateMessageResponseModel;
import com.dormerio.response.QuizResponseMode;
import com.dormerio.response.SendMessageResponseModel;
import com.dormerio.response.SignupResponseModel;
import com.dormerio.response.SumbitExamResponseModel;
import com.dormerio.response.SyncResponseModel;
import com.dormerio.response.TeacherResponseModel;
import com.dormerio.response.UpdateProfileResponseModel;
import com.dormerio.response.UserQuizsModel;
import com.dormerio.structure.Category;
import com.dormerio.structure.FinishedQuiz;
import com.dormerio.structure.GCMUsername;
import com.dormerio.structure.MyCategory;
import com.dormerio.structure.News;
import com.dormerio.structure.PrivateMessage;
import com.dormerio.structure.Sync;
import com.dormerio.structure.Teacher;
import com.dormerio.structure.UserQuizAll;
import com.dormerio.structure.quiz.Quiz;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Response;
import retrofit2.Retrofit;

public class NetworkManager {

    /**
     * Passed through Util.server before use. downloadFile applies the same call to every file URL,
     * so both kinds of request go through one mapping.
     */
    private static final String BASE_URL = Util.server("https://learning-app.example");

    /**
     * Only getRetrofitInterface caches into this field. Every other method here builds its own
     * client and interface for each call, so settings added to this cached instance don't reach
     * them.
     */
    private static RequestInterface requestInterface;
    /**
     * The Firebase listener in sendFCMToken writes this, and its delayed runnable reads it two
     * seconds later. It holds the last token received in this process, so a token request that
     * hasn't finished can still be covered by the value from an earlier call.
     */
    public static String TOKEN;
    private static Retrofit retrofit;

    /**
     * Error code passed to OnMyCategoryCallback.onError for every failure after the request is
     * sent: server error replies, parse errors and network failures alike.
     */
    public static String GENERAL = "general";
    /**
     * Error code passed to OnMyCategoryCallback.onError when DBManager has no session id, before
     * any request is made.
     */
    public static String NO_SESSION_ID = "no_session_id";

    /**
     * Builds the Retrofit interface on the first call and returns the cached instance on every
     * later call. The instance is configured with the Stetho interceptor and the Gson converter.
     */
    public static RequestInterface getRetrofitInterface() {
        if (requestInterface != null) return requestInterface;

        OkHttpClient okHttpClient = new OkHttpClient.Builder()

                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)

                .addConverterFactory(GsonConverterFactory.create())
                .build();

        requestInterface = retrofit.create(RequestInterface.class);

        return requestInterface;
    }

    /**
     * Registers a user with the category and course ids held on the application class and a fixed
     * "yes" argument. A non-2xx reply is read as LoginResponseModel to surface the server's error
     * text. A 2xx reply must carry a non-null result. DBManager.userSignedUp stores that result
     * with the entered details, then the FCM token is pushed and the caller is told. Any
     * exception, such as a missing body or unparsable JSON, ends in the generic error string.
     */
    public static void signUp(final Context c, final String first_name, final String last_name, final String phone_number, final String password, final String gender, final OnSignup callback) {

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        Call<ResponseBody> signUp = requestInterface.signup(first_name, last_name, phone_number, password, gender, "yes", HaamimApplication.categoryId, HaamimApplication.courseId);

        signUp.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {


                try {
                    // Retrofit sets errorBody only for non-2xx codes. If the error JSON is empty,
                    // Gson returns null, getError throws, and the catch falls through to the
                    // generic message.
                    if (response.errorBody() != null) {
                        String s = response.errorBody().string();
                        LoginResponseModel loginResponseModel = Tools.getGson().fromJson(s, LoginResponseModel.class);
                        callback.onError(loginResponseModel.getError());
                        return;
                    }

                    String s = response.body().string();
                    SignupResponseModel model = Tools.getGson().fromJson(s, SignupResponseModel.class);
                    // A 2xx reply without a result counts as a failure, so nothing is stored
                    // locally and no token is sent.
                    if (model == null || model.getResult() == null) {
                        callback.onError(c.getResources().getString(R.string.error));
                        return;
                    }
                    DBManager.userSignedUp(c, model.getResult(), first_name, last_name, phone_number, password);
                    sendFCMToken(c);

                    // onSuccess runs before the sync flags below are reset. Code in the callback
                    // that reads SyncHelper state still sees the values from before this sign-up.
                    callback.onSuccess(model.getResult());

                    // Marks the new account as syncable, sets the revision id to -1 and clears
                    // SyncHelper.sync. sync(), the exam sends and the pass calls all read that
                    // revision id.
                    SyncHelper.setSynAble(c, true);
                    SyncHelper.setRevId(c, -1);
                    SyncHelper.sync = false;
                    return;

                } catch (Exception ignored) {
                }

                // Reached only when the try block threw, because every branch that completes above
                // returns first.
                callback.onError(c.getResources().getString(R.string.error));

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String error = c.getResources().getString(R.string.error);
                callback.onError(error);
            }
        });
    }



    /**
     * Logs in with the given credentials plus the application's category and course ids. On a 2xx
     * reply with a result, the user's names are stored from model.user when present, or as null
     * otherwise. The FCM token is then pushed, the caller is told, the sync state is reset as in
     * signUp, and the private-news flag is cleared.
     */
    public static void signIn(final Context c, final String username, final String password, final OnSignin callback) {

        OkHttpClient okHttpClient = new OkHttpClient.Builder()

                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)

                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        Call<ResponseBody> login = requestInterface.login(username, password, HaamimApplication.categoryId, HaamimApplication.courseId);

        login.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    if (response.errorBody() != null) {
                        String s = response.errorBody().string();
                        LoginResponseModel loginResponseModel = Tools.getGson().fromJson(s, LoginResponseModel.class);
                        callback.onError(loginResponseModel.getError());
                        // A 401 reply deletes all user-based local data after onError has run.
                        // This also happens when one of the automatic re-sign-ins elsewhere in
                        // this class gets a 401.
                        if (response.code() == 401) DBManager.deleteAllUserBasedData(c);
                        return;
                    }

                    String s = response.body().string();
                    LoginResponseModel model = Tools.getGson().fromJson(s, LoginResponseModel.class);
                    if (model == null || model.getResult() == null) {
                        callback.onError(c.getResources().getString(R.string.error));
                        return;
                    }
                    // model.user is optional in the reply. Without it, the names are stored as
                    // null while the username and password are still saved.
                    if (model.user != null)
                        DBManager.userSignedIn(c, model.getResult(), model.user.first_name, model.user.last_name, username, password);
                    else
                        DBManager.userSignedIn(c, model.getResult(), null, null, username, password);

                    sendFCMToken(c);

                    callback.onSuccess(model.getResult());

                    SyncHelper.setSynAble(c, true);
                    SyncHelper.setRevId(c, -1);
                    SyncHelper.sync = false;
                    // Only sign-in clears the private-news flag; signUp leaves it as it was.
                    DBManager.setPrivateNewsFlag(c, false);
                    return;

                } catch (Exception ignored) {
                }

                callback.onError(c.getResources().getString(R.string.error));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String error = c.getResources().getString(R.string.error);
                callback.onError(error);
            }
        });
    }

    /**
     * Requests a password reset for the username with 45-second connect and read timeouts.
     * okHttpClient is derived from timeoutClient, so it keeps those timeouts and adds Stetho. The
     * second client() call replaces the first, so Retrofit uses that derived client.
     */
    public static void forgotPassword(final Context c, final String username, final OnForgotPassword callback) {
        OkHttpClient timeoutClient = new OkHttpClient.Builder()
                .connectTimeout(45, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)
                .build();

        OkHttpClient okHttpClient = timeoutClient.newBuilder()
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        Retrofit retrofit = new
                Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(timeoutClient)
                .client(okHttpClient)

                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        Call<ResponseBody> call = requestInterface.forgotPAssword(username);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    // Success and error replies are parsed with the same model, so whichever body
                    // is present is read. The outcome depends on the success field holding the
                    // string "true", not on the HTTP code. A missing success field throws and ends
                    // in the generic error.
                    String s = response.errorBody() == null ? response.body().string() : response.errorBody().string();
                    ForgotPasswordModel model = Tools.getGson().fromJson(s, ForgotPasswordModel.class);
                    if (model.success.equals("true")) {
                        callback.onSuccess(model.result);
                    } else {
                        callback.onError(model.error);
                    }

                    return;
                } catch (Exception ignored) {
                }

                callback.onError(c.getResources().getString(R.string.error));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failure whose message is exactly "timeout" reports an empty string instead of
                // the generic text, so the caller can tell it apart. Any other failure, or a null
                // throwable, gets the generic error.
                if (t != null && "timeout".equals(t.getMessage())) callback.onError(""); else
                {
                    String error = c.getResources().getString(R.string.error);
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Fetches a quiz by id, saves it with DBManager.saveDownloadedQuiz and returns it. A 2xx reply
     * can still carry an error field, and that field takes precedence over the result. A 403 reply
     * still carries the quiz. After onError it is saved and also recorded locally as a
     * FinishedQuiz, which is sent to the server when SyncHelper marks the account syncable.
     */
    public static void downloadQuiz(final Context c, final int quizId, final OnQuizDownload callback) {

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        // The id is sent as a string. downloadQuizinfo calls the same endpoint.
        Call<ResponseBody> call = requestInterface.getQuiz(quizId + "");
        Log.d("quiz",""+ quizId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.errorBody() == null) {
                        Gson  gson = Tools.getGson();
                        String resBody = response.body().string();
                        Log.d("quiz1",""+ resBody);
                        QuizResponseMode quizResponseMode = gson.fromJson(resBody, QuizResponseMode.class);
                        if (quizResponseMode.getError() != null) {
                            callback.onError(quizResponseMode.getError());
                            Log.d("downloadQuizUP",quizResponseMode.getError());
                            return;
                        }else{
                            Log.d("quiz2",""+ resBody);
                            Quiz quiz = quizResponseMode.result;
                            DBManager.saveDownloadedQuiz(quiz);
                            callback.onSuccess(quiz);
                        }
                    } else {
                        String s = response.errorBody().string();

                        QuizResponseMode quizResponseMode = Tools.getGson().fromJson(s, QuizResponseMode.class);
                        // onError is reported before the 403 handling below. An exception in that
                        // handling reaches the catch, which calls onError a second time.
                        callback.onError(quizResponseMode.getError());

                        if (response.code() == 403) {
                            Quiz quiz = quizResponseMode.result;
                            Log.d("quiz 403 -", quiz.getEnd_time());
                            DBManager.saveDownloadedQuiz(quiz);
                            // The record is built with false as its second argument and dated
                            // today. Its course and category come from the application class, and
                            // correspondId is set to the quiz's own course id.
                            final FinishedQuiz finishedQuiz = new FinishedQuiz(quiz, false);
                            finishedQuiz.correspondId = quiz.getCourseId();
                            finishedQuiz.setDate(Util.getCurrentDate());
                            finishedQuiz.courseId = HaamimApplication.courseId;
                            finishedQuiz.categoryId = HaamimApplication.categoryId;

                            // Both writes pass -2 and happen before any network send. The local
                            // record therefore exists even if the send below fails or is skipped.
                            DBManager.saveFinishedQuiz(c, finishedQuiz, -2);
                            DBManager.saveCoursStatus(quiz.getCourseId(), -2);

                            final String session_id = DBManager.getSessionId(c);

                            // The send only happens when the account is syncable. Otherwise isSent
                            // stays false, which is the state handleNotSents looks for.
                            if (SyncHelper.isSyncAble(c))
                                sendExamResult(c, session_id, finishedQuiz, new OnExamResultSending() {
                                    @Override
                                    public void onSucces(int user_quiz_id) {
                                        // On success the attempt is marked sent and saved with the
                                        // server's user quiz id; onError leaves it unsent.
                                        finishedQuiz.isSent = true;
                                        finishedQuiz.setUser_quiz(user_quiz_id);
                                        finishedQuiz.save();
                                        Log.d("finishedQuiz in Adapter", "finishedQuiz " + finishedQuiz.getUser_quiz());
                                    }
                                    public void onError() {
                                    }
                                });
                            return;
                        }
                    }

                } catch (Exception ignored) {
                    callback.onError(c.getResources().getString(R.string.error));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String error = c.getResources().getString(R.string.error);
                callback.onError(error);
            }
        });

    }

    /**
     * Calls the same getQuiz endpoint as downloadQuiz but only hands the parsed quiz to the
     * caller. Nothing is saved locally and a 403 gets no special handling. Error replies report
     * the server's error text, and exceptions report the generic string.
     */
    public static void downloadQuizinfo(final Context c, final int quizId, final OnQuizDownload callback) {

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        Call<ResponseBody> call = requestInterface.getQuiz(quizId + "");

        Log.d("quizinfo",""+ quizId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.errorBody() == null) {
                        Gson  gson = Tools.getGson();
                        // These log lines print object references only. The reply text is read
                        // once, in the fromJson call below, because string() consumes the body.
                        Log.d("quizinfo1",""+ gson.toString());
                        Log.d("quizinfo2",""+ response.body().toString());
                        Log.d("quizinfo3",""+ response.errorBody());
                        QuizResponseMode quizResponseMode = gson.fromJson(response.body().string(), QuizResponseMode.class);

                        if (quizResponseMode.getError() != null) {
                            callback.onError(quizResponseMode.getError());
                            return;
                        }else{
                            Quiz quiz = quizResponseMode.result;
                            Log.d("quizinfo4", quiz.getTitle());
                            callback.onSuccess(quiz);
                        }
                    } else {
                        String s = response.errorBody().string();

                        QuizResponseMode quizResponseMode = Tools.getGson().fromJson(s, QuizResponseMode.class);
                        callback.onError(quizResponseMode.getError());

                        if (response.code() == 401) {
                          return;
                        }
                    }

                } catch (Exception ignored) {
                    callback.onError(c.getResources().getString(R.string.error));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String error = c.getResources().getString(R.string.error);
                callback.onError(error);
            }
        });


    }

    /**
     * Fetches the user's stored answers for one quiz. The session id is read before the request is
     * queued. The result is stored with DBManager.setUserQuizes and then returned. Every failure,
     * including network errors and non-2xx replies, maps to the argument-less onError.
     */
    public static void downloadUserQuiz(Context c, final int quizId, final OnUserQuiz callback) {


        final String session_id = DBManager.getSessionId(c);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        Call<ResponseBody> call = requestInterface.getuserQuiz(session_id, quizId + "");

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    Gson gson = Tools.getGson();

                    // Retrofit provides a body only for 2xx replies, so this check is the success
                    // test.
                    if (response.body() != null) {

                        String resbody = response.body().string();
                        UserQuizsModel userQuizsModel = gson.fromJson(resbody, UserQuizsModel.class);

                        UserQuizAll userQuizes = userQuizsModel.result;



                        Log.d("downloadUserQuiz", resbody );
                        Log.d("userquizModel", " " + userQuizsModel.toString());
                        // Indexing questions[0] throws on an empty questions array. The catch then
                        // reports onError and setUserQuizes is never reached.
                        Log.d("userquizes", " " + userQuizes.getQuestions()[0].getUser_quiz_id());
                        DBManager.setUserQuizes(userQuizes);
                        callback.onSuccess(userQuizes);

                    } else {
                        // For non-2xx replies body() is null, so this branch ends in the catch
                        // below and the caller gets onError.
                        String s = response.errorBody().string();
                        QuizResponseMode quizResponseMode = gson.fromJson(response.body().string(), QuizResponseMode.class);
                    }

                } catch (Exception ignored) {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onError();
            }
        });

    }

    /**
     * Sets SyncHelper's quiz-cache-invalidated flag once. Later calls see the flag and return, so
     * calling this on every sync costs only the check.
     */
    private static void invalidateQuizChache(Context c) {
        if (SyncHelper.isQuizCacheInvalidated(c)) return;

        SyncHelper.setQuizCacheInvalidated(c);
    }

    /////// Sync


    public static void sync(final Context c, final OnSyncDone callback) {

        // Sends the session id, the stored revision id, the application's category and course ids
        // and the app version code. These are read when sync() is called, not when the reply
        // arrives. The callback may be null, as it is when the exam senders start a sync.
        int categoryId = HaamimApplication.categoryId;
        int courseId = HaamimApplication.courseId;
        // Runs before the request, so the flag is set even if this sync fails.
        invalidateQuizChache(c);
        // The loading view isn't shown in this method, and every completion path below calls
        // hideLoading on it.
        final CustomLoading customLoading = new CustomLoading();
        String sessionId = DBManager.getSessionId(c);
        int revId = SyncHelper.getRevId(c);
        Log.d("sync_respo", "" + categoryId);
        Log.d("sync_respo", "" + courseId);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        Call<ResponseBody> sync = requestInterface.sync(sessionId, revId, categoryId, courseId, BuildConfig.VERSION_CODE);
        sync.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    Gson gson = Tools.getGson();
                    if (response.errorBody() == null) {
                        String resBody = response.body().string();
                        Log.d("sync_respo body", "" + resBody);
                        Sync sync = gson.fromJson(resBody, SyncResponseModel.class).getResult();

                        // The caller hears back through SyncHelper's own callback. Success
                        // therefore means handleSyncResponse finished, not just that the reply
                        // arrived.
                        SyncHelper.handleSyncResponse(c, sync, new SyncHelper.Callback() {
                            @Override
                            public void onSuccess() {
                                customLoading.hideLoading();
                                Log.d("sync_respo  callback-", "" + callback);
                                if (callback != null) callback.onSuccess();
                            }

                            @Override
                            public void onError() {
                                customLoading.hideLoading();
                                if (callback != null) callback.onFailed();
                            }
                        });

                        // Stored right after handleSyncResponse returns, without waiting for its
                        // callback.
                        DBManager.setIsPreExamEnalbed(c, sync.pre_exam_enabled);
                    } else {
                        customLoading.hideLoading();
                        Log.e("sync_respo", "error");
                        String s = response.errorBody().string();
                        Log.e("sync_respo", s);
                        SyncResponseModel model = gson.fromJson(s, SyncResponseModel.class);
                        // On token_expired, a background sign-in with the stored credentials
                        // starts. Its outcome is ignored, this sync isn't retried, and the caller
                        // gets onFailed. A null error field throws instead, and the catch reports
                        // onFailed.
                        if (model.error.equals("token_expired")) {
                            String password = DBManager.getPassword(c);
                            String username = DBManager.getUsername(c);
                            NetworkManager.signIn(c, username, password, new OnSignin() {
                                @Override
                                public void onSuccess(String result) {

                                }

                                @Override
                                public void onError(String errorMessage) {

                                }
                            });
                        } else if (model.error.equals("not_sync_able")) {
                            // not_sync_able turns off SyncHelper's syncable flag. This also stops
                            // downloadQuiz's 403 path from sending results.
                            SyncHelper.setSynAble(c, false);
                        }
                        // An error reply may still carry pre_exam_enabled. The flag is stored only
                        // when the model, its result and the flag are all present.
                        if (model!=null && model.result !=null &&
                                model.result.pre_exam_enabled !=null)
                            DBManager.setIsPreExamEnalbed(c, model.result.pre_exam_enabled);
                        if (callback != null) callback.onFailed();
                    }
                } catch (Exception ignored) {
                    customLoading.hideLoading();
                    if (callback != null) callback.onFailed();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                customLoading.hideLoading();
                if (callback != null) callback.onFailed();
            }
        });
    }

    /**
     * Set to true on the first token_expired error reply in the FinishedQuiz overload and never
     * cleared, since only this class can reach it. That overload therefore triggers at most one
     * automatic re-sign-in per process.
     */
    private static boolean sendExamResultMessagesLoop;

    /**
     * Serializes the finished quiz with SyncHelper and posts it with the current revision id.
     * courseId -2 switches to the previous-users endpoint, which takes no course id. On success, a
     * positive rev_id becomes the stored revision and matching local Quiz rows get the user quiz
     * id. A "not synced" error starts a background sync() with no callback and then reports
     * onError.
     */
    private static void sendExamResult(final Context c, String session_id, final FinishedQuiz finishedQuiz, final OnExamResultSending callback, int courseId) {

        String quizString = SyncHelper.convertFinishedQuizToString(finishedQuiz);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        final RequestInterface retrofitInterface = retrofit.create(RequestInterface.class);
        // The call is built first and replaced when courseId is -2. A Retrofit Call that is never
        // enqueued sends nothing.
        Call<ResponseBody> call = retrofitInterface.sendExam(session_id, quizString, SyncHelper.getRevId(c) + "", courseId);

        if (courseId == -2)
            call = retrofitInterface.sendExamPreviousUsers(session_id, quizString, SyncHelper.getRevId(c) + "");

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.errorBody() == null) {
                    try {
                        String resBody = response.body().string();
                        SumbitExamResponseModel model = Tools.getGson().fromJson(resBody, SumbitExamResponseModel.class);
                        // success must be the string "true". Otherwise the error field decides,
                        // and if it is missing the comparison throws into the catch, which still
                        // reports onError.
                        if (model.success.equals("true")) {
                            int revId = model.rev_id;
                            // A rev_id of 0 or less leaves the stored revision untouched. For
                            // example, rev_id 57 replaces it and rev_id 0 does not.
                            if (revId > 0) SyncHelper.setRevId(c, revId);
                            int userQuizId = model.result.gettheId();
                            Log.d("quiz", "" + resBody);
                            Log.d("quiz", " userquiz " + userQuizId);
                            Log.d("quiz", "" + model.result.getQuiz_id());

                            // Loads every Quiz row through ActiveAndroid. Only rows whose id
                            // matches the result's quiz id and whose user_quiz is still -2 are
                            // updated, so rows that already have a server id keep it.
                            List<Quiz> quizes = new Select().from(Quiz.class).execute();
                            if (quizes != null) for (Quiz quiz : quizes) {
                                if (quiz.getTheId() == model.result.getQuiz_id())
                                    if (quiz.getUser_quiz() == -2) {
                                        quiz.setUser_quiz(userQuizId);
                                        quiz.save();
                                    }
                            }

                            callback.onSucces(userQuizId);
                            return;
                        } else {
                            if (model.error.equals("not synced")) {
                                NetworkManager.sync(c, null);
                                callback.onError();
                            } else callback.onError();
                            return;

                        }
                    } catch (Exception ignored) {
                        callback.onError();
                    }
                } else
                    try {
                        String resBody = response.errorBody().string();
                        final SumbitExamResponseModel model = Tools.getGson().fromJson(resBody, SumbitExamResponseModel.class);
                        // For error replies, "not synced" starts a background sync(), and
                        // token_expired starts a sign-in only the first time. Every path then ends
                        // in onError, and nothing is resent here.
                        if (model.error.equals("not synced")) {
                            NetworkManager.sync(c, null);
                        } else if (model.error.equals("token_expired"))
                            if (!sendExamResultMessagesLoop) {
                                sendExamResultMessagesLoop = true;
                                String username = DBManager.getUsername(c);
                                String password = DBManager.getPassword(c);
                                NetworkManager.signIn(c, username, password, new OnSignin() {
                                    @Override
                                    public void onSuccess(String result) {
                                    }
                                    @Override
                                    public void onError(String errorMessage) {

                                    }
                                });
                            }
                        callback.onError();
                    } catch (Exception ignored) {
                        callback.onError();
                    }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onError();
            }
        });
    }

    /**
     * Once-only re-sign-in guard for the String overload, kept separate from the FinishedQuiz
     * overload's guard. Only this class can reach it, and it is never cleared.
     */
    private static boolean sendExamResultMessagesLoop2;

    /**
     * Posts a result string that was serialized earlier; handleNotSents uses it for entries from
     * DBManager.getNotSent. It follows the FinishedQuiz overload for revision and "not synced"
     * handling. It doesn't touch local Quiz rows, and its token_expired check sits in the 2xx
     * branch, not the error branch.
     */
    private static void sendExamResult(final Context c, final String session_id, final String finishedQuiz, final OnExamResultSending callback, int courseId) {

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        final RequestInterface retrofitInterface = retrofit.create(RequestInterface.class);
        Call<ResponseBody> call = retrofitInterface.sendExam(session_id, finishedQuiz, SyncHelper.getRevId(c) + "", courseId);

        if (courseId == -2)
            call = retrofitInterface.sendExamPreviousUsers(session_id, finishedQuiz, SyncHelper.getRevId(c) + "");

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.errorBody() == null) {
                    try {
                        String resBody = response.body().string();
                        SumbitExamResponseModel model = Tools.getGson().fromJson(resBody, SumbitExamResponseModel.class);
                        if (model.success.equals("true")) {
                            int revId = model.rev_id;
                            if (revId > 0) SyncHelper.setRevId(c, revId);
                            int userQuizId = model.result.gettheId();

                            callback.onSucces(userQuizId);
                            return;
                        } else {
                            if (model.error.equals("not synced")) {
                                NetworkManager.sync(c, null);
                                callback.onError();
                                return;
                            }

                            // On token_expired in a 2xx reply, the method returns without calling
                            // the callback, whether or not a sign-in was started. The caller hears
                            // nothing for this send.
                            if (model.error.equals("token_expired"))
                            {
                                if (!sendExamResultMessagesLoop2) {
                                sendExamResultMessagesLoop2 =true;
                                String username = DBManager.getUsername(c);
                                String password = DBManager.getPassword(c);
                                NetworkManager.signIn(c, username, password, new OnSignin() {
                                        @Override
                                        public void onSuccess(String result) {
                                        }
                                        @Override
                                        public void onError(String errorMessage) {
                                        }
                                    });
                                }
                                return;
                            }
                            callback.onError();
                            return;
                        }
                    } catch (Exception ignored) {
                        callback.onError();
                        return;
                    }
                } else {
                    // Error replies only check for "not synced", and every outcome in this branch
                    // reports onError.
                    try {
                        String resBody = response.errorBody().string();
                        final SumbitExamResponseModel model = Tools.getGson().fromJson(resBody, SumbitExamResponseModel.class);
                        if (model.error.equals("not synced"))
                            NetworkManager.sync(c, null);
                        callback.onError();
                    } catch (Exception ignored) {
                        callback.onError();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onError();
            }
        });
    }

    /**
     * Public entry for sending one FinishedQuiz. Pre-level attempts are sent with courseId -1 and
     * all others with the attempt's own courseId. The previous-users endpoint is therefore only
     * chosen when that courseId is itself -2.
     */
    public static void sendExamResult(final Context c, String session_id, final FinishedQuiz finishedQuiz, final OnExamResultSending callback) {
        sendExamResult(c, session_id, finishedQuiz, new OnExamResultSending() {
            @Override
            public void onSucces(int userQuizId) {
                callback.onSucces(userQuizId);
            }

            @Override
            public void onError() {
                callback.onError();
            }
        }, finishedQuiz.isPreLevel ? -1 : finishedQuiz.courseId);
    }

    /**
     * Resends every stored result the server hasn't confirmed. First come the raw strings from
     * DBManager.getNotSent, skipped when the universal flag equals one particular value, each
     * removed on success. Then come every FinishedQuiz whose isSent is false, each marked sent
     * with its user quiz id on success. All requests are queued at once without waiting for each
     * other, and failed entries stay for a later call.
     */
    public static void handleNotSents(final Context c) {
        final String session_id = DBManager.getSessionId(c);

        if (!"ravankhani".equals(HaamimApps.universal)) {
            // Iterates over a copy, so removeFromNotSent in a success callback can't change the
            // list being walked.
            List<String> notSents = new LinkedList<>(DBManager.getNotSent(c));
            for (final String finishedQuiz : notSents) {
                // A null entry returns from the whole method. The remaining strings and the
                // FinishedQuiz pass below are skipped as well.
                if (finishedQuiz == null) return;

                sendExamResult(c, session_id, finishedQuiz, new OnExamResultSending() {

                    @Override
                    public void onSucces(int userQuizId) {
                        DBManager.removeFromNotSent(c, finishedQuiz);
                    }

                    @Override
                    public void onError() {
                    }
                }, -2);
            }
        }

        List<FinishedQuiz> all = DBManager.getAllFinishedQuizes(true);
        for (final FinishedQuiz finishedQuiz : all) {
            // The send goes through the public overload, so the endpoint depends on isPreLevel and
            // the attempt's courseId.
            if (!finishedQuiz.isSent) {

                sendExamResult(c, session_id, finishedQuiz, new OnExamResultSending() {

                    @Override
                    public void onSucces(int userQuizId) {
                        finishedQuiz.isSent = true;
                        finishedQuiz.setUser_quiz(userQuizId);
                        finishedQuiz.save();
                    }

                    @Override
                    public void onError() {
                    }
                });
            }
        }
    }

    /**
     * Copies the array into a list and delegates. An empty array reaches the list version with no
     * files, so no callback fires.
     */
    public static void downloadFiles(Context c, String[] photos, String extension, OnDownloadFileDone callback) {
        List<String> listPhotos = new LinkedList<>();
        for (String photo : photos)
            listPhotos.add(photo);
        downloadFiles(c, listPhotos, extension, callback);
    }

    /**
     * Log tag used by downloadFiles and downloadFile for progress logging.
     */
    static String TAG = "download_progress";

    /**
     * Tracks progress per URL for downloadFiles and averages it into one overall percent. The
     * instance lives only for a single downloadFiles call.
     */
    static class ProgressList {
        public static class Item {
            public String url;
            public long current;
            public long total;

            public Item(String url) {
                this.url = url;
                current = 0L;
                // Starting with a huge total makes a file that hasn't reported yet count as 0%
                // instead of dividing by zero.
                total = Integer.MAX_VALUE;
            }
        }

        public List<Item> list = new LinkedList<>();

        public ProgressList(List<String> fileUrls) {
            for (String url : fileUrls) {
                Item item = new Item(url);
                list.add(item);
            }
        }

        /**
         * Updates the first item whose URL matches. Unknown URLs are ignored, and if the same URL
         * appears twice only its first item ever moves.
         */
        public void add(String url, long downloaded, long total) {
            for (Item item : list) {
                if (item.url.equals(url)) {
                    item.current = downloaded;
                    item.total = total;
                    break;
                }
            }
        }

        /**
         * Each item's percentage is truncated to an int before summing, then the sum is averaged
         * and truncated again. Example: files at 50 of 100 and 30 of 90 bytes give 50 and 33, sum
         * 83, overall 41. current*100 is computed in long, so large byte counts don't overflow an
         * int. An empty list gives 0.0/0.0, which is NaN and casts to 0.
         */
        public int getPercent() {
            int percent = 0;

            try {
                int sum = 0;
                for (Item item : list) {
                    int p = (int) ((double) (item.current * 100) / (double) item.total);
                    sum += p;
                }

                return (int) ((double) sum / (double) list.size());
            } catch (Exception ignored) {
            }

            return percent;
        }
    }

    /**
     * downloadFile reports raw byte counts with percent -1 and its URL. downloadFiles reports
     * current and total as 0, a null URL and the averaged percent. A listener must read the field
     * that matches whichever of the two calls it.
     */
    public interface OnDownloadFileDone {
        void onSuccess();

        void onError();

        void onProgress(long current, long total, int percent, String url);
    }

    /**
     * When true, getMyCategories returns at once without calling its callback. This class only
     * reads the flag.
     */
    static boolean getCategorisLoop;

    /**
     * Loads the signed-in user's categories for this app package. Without a session id it reports
     * NO_SESSION_ID before any request, and every later failure reports GENERAL. A token_expired
     * reply starts a background sign-in but still fails this call, so the caller has to ask again.
     */
    public static void getMyCategories(final Context c, final OnMyCategoryCallback callback) {

        if (getCategorisLoop) return;

        String session_id = DBManager.getSessionId(c);
        if (session_id == null) {
            callback.onError(NO_SESSION_ID);
            return;
        }

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        Call<ResponseBody> call = requestInterface.getMyCategories(session_id, Util.getPackage());


        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    Gson gson = Tools.getGson();

                    // A non-null body means a 2xx reply; the error branch reads the server's error
                    // JSON instead.
                    if (response.body() != null) {
                        String resBody = response.body().string();
                        List<MyCategory> categories = gson.fromJson(resBody, MyCategoriesResponseModel.class).result;
                        callback.onSuccess(categories);
                    } else {
                        String s = response.errorBody().string();
                        MyCategoriesResponseModel gsonResponse = gson.fromJson(s, MyCategoriesResponseModel.class);
                        if (gsonResponse.error.equals("token_expired")) {
                            String password = DBManager.getPassword(c);
                            String username = DBManager.getUsername(c);
                            NetworkManager.signIn(c, username, password, new OnSignin() {
                                @Override
                                public void onSuccess(String result) {

                                }

                                @Override
                                public void onError(String errorMessage) {

                                }
                            });
                        }
                        callback.onError(GENERAL);
                    }
                } catch (Exception ignored) {
                    callback.onError(GENERAL);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onError(GENERAL);
            }
        });

    }


    /**
     * Listener for dailyLimitCheck. onError gets either the server's error text or the generic
     * error string.
     */
    public interface OndailyLimitCheckCallback {
        void onSuccess();

        void onError(String error);
    }

    /**
     * Asks the server whether the given course may be used. With no session id, the method returns
     * without a callback. A 2xx reply whose success isn't "true" also produces no callback. Only
     * non-2xx replies, exceptions and network failures reach onError.
     */
    public static void dailyLimitCheck(final Context c, int courseId, final OndailyLimitCheckCallback callback) {
        final String session_id = DBManager.getSessionId(c);
        if (session_id == null) {
            return;
        }

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        Call<ResponseBody> call = requestInterface.dailyLimitCheck(session_id, courseId + "");

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.errorBody() == null) {
                        JSONObject json = new JSONObject(response.body().string());
                        // getString throws when the key is missing, which sends the call to the
                        // catch and the generic error.
                        String success = json.getString("success");
                        if (success.equals("true")) {
                            callback.onSuccess();
                            return;
                        }
                    } else {
                        String s = response.errorBody().string();
                        ForgotPasswordModel model = Tools.getGson().fromJson(s, ForgotPasswordModel.class);
                        Log.d("dailyLimitCheck", model.error);
                        callback.onError(model.error);
                    }
                } catch (Exception ignored) {
                    callback.onError(c.getResources().getString(R.string.error));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onError(c.getResources().getString(R.string.error));
            }
        });
    }


    /**
     * Listener for storeSatus. onError carries the server's error text or, on network failure, the
     * generic string.
     */
    public interface OnStoreStatusCallback {
        void onSuccess();

        void onError(String error);
    }

    /**
     * Once-only guard for storeSatus's re-sign-in. Nothing in this class clears it, so only the
     * first token_expired in the process triggers a sign-in.
     */
    private static boolean storeSatusloop;

    /**
     * Posts a status string for an item of the given type and relation id, using the current
     * session. With no session id, nothing is sent and no callback runs. Error replies report the
     * server's text, after an optional one-time re-sign-in. Exceptions are swallowed without a
     * callback, and network failure reports the generic string.
     */
    public static void storeSatus(final Context c, String type, int relationId, String status, final OnStoreStatusCallback callback) {
        final String session_id = DBManager.getSessionId(c);
        if (session_id == null) {
            return;
        }

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        Call<ResponseBody> call = requestInterface.storeSatus(session_id, type, "" + relationId, status);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.errorBody() == null) {
                        JSONObject json = new JSONObject(response.body().string());
                        String success = json.getString("success");
                        if (success.equals("true")) {
                            Log.d("passLesson", response.body().string());
                            callback.onSuccess();
                            return;
                        }
                    } else {
                        String s = response.errorBody().string();
                        ForgotPasswordModel model = Tools.getGson().fromJson(s, ForgotPasswordModel.class);
                        Log.d("passLesson", model.error);
                        // The sign-in runs in the background and its outcome is ignored; this
                        // request isn't retried.
                        if (model.error.equals("token_expired") && (!storeSatusloop)) {
                            storeSatusloop = true;
                            String password = DBManager.getPassword(c);
                            String username = DBManager.getUsername(c);
                            NetworkManager.signIn(c, username, password, new OnSignin() {
                                @Override
                                public void onSuccess(String result) {

                                }

                                @Override
                                public void onError(String errorMessage) {

                                }
                            });
                        }
                        callback.onError(model.error);
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String error = c.getResources().getString(R.string.error);
                callback.onError(error);
            }
        });

    }

    /**
     * Shared by passCourse and passLesson. onError receives the error field from the server's
     * error JSON.
     */
    public interface OnCoursePassCallback {
        void onSuccess();

        void onError(String error);
    }

    /**
     * Posts a course status together with the stored revision id. Only error replies reach
     * onError. A missing session id, a 2xx reply whose success isn't "true", any exception and any
     * network failure all end without a callback.
     */
    public static void passCourse(final Context c, int courseId, String status, final OnCoursePassCallback callback) {
        final String session_id = DBManager.getSessionId(c);
        if (session_id == null) {
            return;
        }

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        Call<ResponseBody> call = requestInterface.passCourse(session_id, courseId + "", status, SyncHelper.getRevId(c) + "");

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.errorBody() == null) {
                        JSONObject json = new JSONObject(response.body().string());
                        String success = json.getString("success");
                        if (success.equals("true")) {
                            callback.onSuccess();
                            return;
                        }
                    } else {
                        String s = response.errorBody().string();
                        ForgotPasswordModel model = Tools.getGson().fromJson(s, ForgotPasswordModel.class);
                        Log.d("passCourse", model.error);
                        callback.onError(model.error);
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });


    }

    /**
     * Once-only guard for passLesson's re-sign-in, never cleared in this class.
     */
    private static boolean passLessonloop;

    /**
     * Posts a lesson status with the stored revision id, as passCourse does for courses. It also
     * signs in again, once per process, when the error reply is token_expired. Network failures
     * and exceptions produce no callback.
     */
    public static void passLesson(final Context c, int lessonId, String status, final OnCoursePassCallback callback) {
        final String session_id = DBManager.getSessionId(c);
        if (session_id == null) {
            return;
        }

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        Call<ResponseBody> call = requestInterface.passLesson(session_id, lessonId + "", status, SyncHelper.getRevId(c) + "");

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.errorBody() == null) {
                        JSONObject json = new JSONObject(response.body().string());
                        String success = json.getString("success");
                        if (success.equals("true")) {
                            Log.d("passLesson", response.body().string());
                            callback.onSuccess();
                            return;
                        }
                    } else {
                        String s = response.errorBody().string();
                        ForgotPasswordModel model = Tools.getGson().fromJson(s, ForgotPasswordModel.class);
                        Log.d("passLesson", model.error);
                        if (model.error.equals("token_expired") && (!passLessonloop)) {
                            passLessonloop = true;
                            String password = DBManager.getPassword(c);
                            String username = DBManager.getUsername(c);
                            NetworkManager.signIn(c, username, password, new OnSignin() {
                                @Override
                                public void onSuccess(String result) {

                                }

                                @Override
                                public void onError(String errorMessage) {

                                }
                            });
                        }
                        callback.onError(model.error);
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });


    }

    /**
     * Starts every download at once and reports onSuccess exactly once, when the last success
     * arrives. Each failure is forwarded as its own onError. Failures don't increase the count, so
     * one failed file means onSuccess never fires. An empty list starts nothing and calls nothing.
     */
    public static void downloadFiles(final Context c, final List<String> fileUrls, final String extension, final OnDownloadFileDone callback) {
        Log.d(TAG, "download files started");

        // count finished downloads and calculate overall progress
        final Count counter = new Count();
        final ProgressList progressList = new ProgressList(fileUrls);

        for (final String url : fileUrls) {
            downloadFile(c, url, extension, new OnDownloadFileDone() {
                @Override
                public void onSuccess() {
                    // OkHttp runs callbacks on its own dispatcher threads, while cached files
                    // report on the caller's thread. The increment and the comparison with
                    // fileUrls.size() therefore happen under the counter's lock, so only one
                    // thread sees the final count.
                    synchronized (counter) {
                        counter.count++;

                        if (counter.count == fileUrls.size()) {
                            counter.success = true;
                            callback.onSuccess();
                        }
                    }
                }

                @Override
                public void onError() {
                    callback.onError();
                }

                @Override
                public void onProgress(long downloaded, long total, int percent, String url) {
                    // Each file's latest byte counts replace its previous ones before the overall
                    // percent is recomputed over all files.
                    progressList.add(url, downloaded, total);
                    Log.d(TAG, "" + url + downloaded + total);
                    callback.onProgress(0, 0, progressList.getPercent(), null);
                }
            });
        }
    }

    /**
     * Mutable holder that lets the anonymous callbacks in downloadFiles share one counter. Access
     * to count is synchronized on the instance.
     */
    static class Count {
        public int count;
        public boolean success;
    }

    /**
     * Downloads one URL into the app's files directory, unless FileCacheMap already maps it to a
     * local path. When getLocalAddress returns something other than the URL itself, that counts as
     * a cached copy. onSuccess then fires immediately on the caller's thread with no request.
     */
    public static void downloadFile(final Context c, final String url, final String defaultExtension, final OnDownloadFileDone callback) {

        String localAddress = FileCacheMap.getLocalAddress(url);
        if (!localAddress.equals(url)) {
            callback.onSuccess();
            return;
        }


        // The extension is taken only when the last dot comes after the last slash. Example:
        // "media/a/clip.mp4" gives ".mp4", while "media.v2/clip" has its dot before the slash, so
        // defaultExtension is used. A URL with no dot gives -1, which is never greater than
        // lastIndexOf("/"), so it also falls back.
        int dotIndex = url.lastIndexOf(".");
        String type = null;
        if (dotIndex > url.lastIndexOf("/") && dotIndex < url.length()) {
            type = url.substring(dotIndex);
        }

        final String extension = ((type == null || type.equals("")) ? defaultExtension : type);

        // progress listener
        Interceptor ProgressInterCeptor = new Interceptor() {

            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                // As a network interceptor, this wraps the real response body in
                // ProgressDownloader. Each progress report is forwarded with this URL and percent
                // -1, and downloadFiles computes the overall percent itself.
                okhttp3.Response response = chain.proceed(chain.request());
                return response.newBuilder()
                        .body(new ProgressDownloader(response.body(), new ProgressDownloader.DownloadProgressInterface() {
                            @Override
                            public void onProgress(long bytesRead, long contentLength) {
                                callback.onProgress(bytesRead, contentLength, -1, url);
                                Log.d(TAG, "state " + bytesRead + " : " + contentLength);
                            }
                        }))
                        .build();
            }
        };


        // A fresh client without Stetho is built per file, because its interceptor captures this
        // call's callback and URL.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(ProgressInterCeptor)
                .build();

        // The file URL goes through Util.server, just as BASE_URL does.
        Request request = new Request.Builder().url(Util.server(url)).build();


        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                callback.onError();
            }

            @Override
            public void onResponse(@NonNull okhttp3.Call call, @NonNull okhttp3.Response response)
                    throws IOException {

                try {

                    // A random UUID name keeps parallel downloads, and repeat downloads of the
                    // same URL, from overwriting each other.
                    String fileName = UUID.randomUUID() + extension;

                    File file = new File(c.getFilesDir().getAbsolutePath(), fileName);
                    BufferedSource source = response.body().source();
                    BufferedSink bufferedSink = Okio.buffer(Okio.sink(file));
                    // The sink and the response are closed even when writing fails. A failed write
                    // then reaches the catch and onError, and the cache map isn't updated.
                    try {
                        bufferedSink.writeAll(source);
                    } finally {
                        bufferedSink.close();
                        response.close();
                    }

                    // The mapping is recorded only after the whole file is written, so a later
                    // call for this URL skips the download.
                    FileCacheMap.setLocalAddress(url, file.getAbsolutePath());
                    callback.onSuccess();

                } catch (Exception ignored) {
                    callback.onError();
                }
            }
        });
    }

    /**
     * Fetches every category for this app package, with no session needed. A missing body, meaning
     * any non-2xx reply, or a parse failure reports onError.
     */
    public static void getAllCategories(final Context c, final OnAllCategoryCallback callback) {

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        Call<ResponseBody> call = requestInterface.getAllCategories(Util.getPackage());

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    Gson gson = Tools.getGson();

                    if (response.body() != null) {
                        String resBody = response.body().string();
                        List<Category> categories = gson.fromJson(resBody, AllCategoriesResponseModel.class).result;
                        callback.onSuccess(categories);
                    } else {
                        callback.onError();
                    }
                } catch (Exception ignored) {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onError();
            }
        });
    }

    /**
     * Fetches one category by id, with no context or session. Every failure maps to onError.
     */
    public static void getCategory(int categoryId, final OnCategoryCallback callback) {

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        Call<ResponseBody> call = requestInterface.getCategory(categoryId);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() != null) {
                        String resBody = response.body().string();
                        Category category = Tools.getGson().fromJson(resBody, CategoryResponseModel.class).result;
                        callback.onSuccess(category);
                    } else {
                        callback.onError();
                    }
                } catch (Exception ignored) {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onError();
            }
        });
    }

    /**
     * Fetches the teacher for a category id. A reply without a body, which is any non-2xx reply,
     * produces no callback. Only exceptions and network failures reach onFailed.
     */
    public static void getTeacher(int categoryId, final OnTeacherCallback callback) {

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        Call<ResponseBody> call = requestInterface.getTeacher(categoryId);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() != null) {
                        TeacherResponseModel model = Tools.getGson().fromJson(response.body().string(), TeacherResponseModel.class);
                        callback.onSuccess(model.result);
                    }
                } catch (Exception ignored) {
                    callback.onFailed();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onFailed();
            }
        });
    }

    /**
     * Returns the id of the first course in the category's result array. onSuccess needs success
     * "true" and an id above 0. Everything else falls through to the single onError at the end,
     * including an empty array, which throws on index 0 and is caught.
     */
    public static void getCourseOfCategory(final Context c, int categoryId, final OnCourseOfCategoryCallback callback) {

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        Call<ResponseBody> call = requestInterface.getCourseOfCategory(categoryId);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() != null) {
                        JSONObject json = new JSONObject(response.body().string());
                        if (json.getString("success").equals("true")) {
                            // the first course of the category is used
                            int courseId = json.getJSONArray("result").getJSONObject(0).getInt("id");
                            if (courseId > 0) {
                                callback.onSuccess(courseId);
                                return;
                            }
                        }
                    }
                } catch (Exception ignored) {
                }

                callback.onError();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onError();
            }
        });
    }

    /**
     * Listener for sync(). It may be null, in which case sync runs without reporting.
     */
    public interface OnSyncDone {
        void onSuccess();

        void onFailed();
    }

    /**
     * onSuccess receives the result field as Gson parsed it, which is null when the reply omits
     * it.
     */
    public interface OnTeacherCallback {
        void onSuccess(Teacher teacher);

        void onFailed();
    }

    /**
     * onSuccess only ever receives an id above 0.
     */
    public interface OnCourseOfCategoryCallback {
        void onSuccess(int courseId);

        void onError();
    }

    public interface OnCategoryCallback {
        void onSuccess(Category category);

        void onError();
    }

    /**
     * onError receives NO_SESSION_ID or GENERAL, never the server's own text.
     */
    public interface OnMyCategoryCallback {
        void onSuccess(List<MyCategory> list);

        void onError(String error);
    }

    public interface OnAllCategoryCallback {
        void onSuccess(List<Category> list);

        void onError();
    }


    /**
     * onError receives the whole parsed error model, so callers can read more than the message.
     */
    public interface OnUserServiceCallback {
        void onSuccess();

        void onError(ForgotPasswordModel error);
    }

    /**
     * Checks the user's service for the application's current category. Only a 2xx reply with
     * success "true" calls onSuccess, and only a non-2xx reply calls onError. A missing session,
     * other 2xx replies, exceptions and network failure produce no callback.
     */
    public static void getUserService(final Context c, final OnUserServiceCallback callback) {
        final String session_id = DBManager.getSessionId(c);
        if (session_id == null) {
            return;
        }

        int category = HaamimApplication.categoryId;

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        Call<ResponseBody> call = requestInterface.getUserService(session_id, category);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.errorBody() == null) {
                        JSONObject json = new JSONObject(response.body().string());
                        String success = json.getString("success");
                        if (success.equals("true")) {
                            callback.onSuccess();
                            return;
                        }
                    } else {
                        String s = response.errorBody().string();
                        ForgotPasswordModel model = Tools.getGson().fromJson(s, ForgotPasswordModel.class);
                        Log.d("UserService", model.error);
                        callback.onError(model);
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });


    }

    /**
     * Listener for getPrivateMessages. Every failure maps to onFailed, including an expired
     * session that can't be renewed.
     */
    public interface OnPrivateMessageCallback {
        void onSuccess(List<PrivateMessage> result);

        void onFailed();
    }

    /**
     * Guards the one automatic re-sign-in in getPrivateMessages. Its only reset in this class sits
     * in getPrivateMessages' success branch.
     */
    static boolean privateMessagesLoop;

    /**
     * Loads private messages for the session and app package. On token_expired with the guard
     * clear, it signs in with the stored credentials and, if that succeeds, calls itself again
     * with the same callback. If the guard is already set it reports onFailed, so a second expiry
     * in a row ends the chain.
     */
    public static void getPrivateMessages(final Context c, final OnPrivateMessageCallback callback) {
        final String session_id = DBManager.getSessionId(c);
        if (session_id == null) {
            return;
        }

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        Call<ResponseBody> call = requestInterface.getPrivateMessages(session_id, Util.getPackage());

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() != null) {
                        String result = response.body().string();
                        PrivateMessageResponseModel model = Tools.getGson().fromJson(result, PrivateMessageResponseModel.class);
                        Log.d("private msg--", response.body().string());
                        Log.d("private msg--", model.toString());
                        if (model.success.equals("true")) {
                            privateMessagesLoop = false;
                            callback.onSuccess(model.result);
                        } else {

                            callback.onFailed();
                        }
                    } else {
                        String s = response.errorBody().string();
                        PrivateMessageResponseModel model = Tools.getGson().fromJson(s, PrivateMessageResponseModel.class);
                        if (model.error.equals("token_expired"))
                            if (!privateMessagesLoop) {
                                privateMessagesLoop = true;
                                String username = DBManager.getUsername(c);
                                String password = DBManager.getPassword(c);
                                signIn(c, username, password, new OnSignin() {
                                    @Override
                                    public void onSuccess(String result) {
                                        getPrivateMessages(c, callback);
                                    }

                                    @Override
                                    public void onError(String errorMessage) {
                                        callback.onFailed();

                                    }
                                });
                            } else callback.onFailed();
                    }

                } catch (Exception e) {
                    callback.onFailed();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onFailed();
            }
        });
    }


    public interface OnMessageSent {
        void onSuccess();

        void onError(String error);
    }

    /**
     * Posts a contact-form message without a session. The interface call takes email before phone,
     * the reverse of this method's parameters. Non-2xx replies have no body, so they end in the
     * generic error string rather than the server's text.
     */
    public static void sendMessage(final Context c, final OnMessageSent callback, String name, String lastName, String phone, String email, String message) {


        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        Call<ResponseBody> call = requestInterface.sendContactMessage(name, lastName, email, phone, message);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String s = response.body().string();
                    SendMessageResponseModel model = Tools.getGson().fromJson(s, SendMessageResponseModel.class);

                    if (model.success.equals("true")) {
                        callback.onSuccess();
                        return;
                    }

                    String error = model.error;
                    callback.onError(error);
                    return;
                } catch (Exception ignored) {
                }

                String error = c.getResources().getString(R.string.error);
                callback.onError(error);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String error = c.getString(R.string.error);
                callback.onError(error);

            }
        });


    }

    public interface OnMessagesCallback {
        void onSuccess(List<News> list);

        void onError();
    }

    /**
     * Fetches news items for a fixed package string rather than Util.getPackage(). The list comes
     * from result.items, and a missing body or result throws into the catch and onError.
     */
    public static void getMessages(final Context c, final OnMessagesCallback callback) {

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        Call<ResponseBody> call = requestInterface.getMessages("ir.haamim.ravankhaniq");

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String result = response.body().string();
                    Log.d("Getmassage", "" + response.body());
                    NewsResponseModel newsResponseModel = Tools.getGson().fromJson(result, NewsResponseModel.class);
                    List<News> newsList = newsResponseModel.result.items;
                    callback.onSuccess(newsList);
                } catch (Exception e) {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onError();
            }
        });


    }

    /**
     * Sends the profile fields and both password fields with the session id. Whichever body is
     * present is parsed, so the server's error text from a non-2xx reply reaches onFailed. A null
     * callback is allowed, and with no session id nothing is sent.
     */
    public static void updateProfile(final Context c,String first_name, String last_name, String mail, String password, String confirm_password, final OnProfileUpdate callback) {
        final String session_id = DBManager.getSessionId(c);
        if (session_id == null) {
            return;
        }

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        Call<ResponseBody> call = requestInterface.updateProfile(session_id, first_name, last_name, mail,password, confirm_password);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String resStr = (response.body() != null) ? response.body().string() : response.errorBody().string();
                    UpdateProfileResponseModel model = Tools.getGson().fromJson(resStr, UpdateProfileResponseModel.class);

                    if (model.success != null && model.success.equals("true")) {
                        if (callback != null) callback.onSuccess();
                        return;
                    }

                    if (callback != null) callback.onFailed(model.error);
                    return;

                } catch (Exception ignored) {
                }

                if (callback != null) callback.onFailed(c.getResources().getString(R.string.error));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                if (callback != null) callback.onFailed(c.getResources().getString(R.string.error));

            }
        });

    }


    /**
     * Registers the device's Firebase token with the server once per username. While DBManager's
     * refresh-token flag is unset, it first clears the stored GCM usernames, so every account
     * sends again. The listener stores the token in TOKEN, and a runnable two seconds later sends
     * whatever TOKEN then holds. new Handler() binds to the calling thread's Looper, so callers
     * need a Looper thread; Retrofit delivers the signUp and signIn callbacks on the main thread.
     */
    public static void sendFCMToken(final Context c) {


        if (!DBManager.isRefreshTokenHandled(c)) {
            DBManager.setRefreshTokenHandled(c);
            DBManager.removeGCMUsers();
        }

        // Captured now, so the delayed send uses the username at call time. The session id, by
        // contrast, is read only when the runnable runs.
        String username = DBManager.getUsername(c);

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("newToken 00", "getInstanceId failed", task.getException());
                            return;
                        }


                        String token = task.getResult().getToken();

                        Log.d("newToken 0", "token received");

                        NetworkManager.TOKEN = token;

                    }
                });


        // give the token request time to complete before sending it
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Log.d("newToken 1", "" + (NetworkManager.TOKEN != null));
                String sessionID = DBManager.getSessionId(c);

                // A null TOKEN means the Firebase request failed or hasn't finished, so nothing is
                // sent this time and the next sendFCMToken call tries again. A username already
                // recorded is skipped.
                if (TOKEN != null && !DBManager.isGCMUsername(username)) {
                    Log.d("newToken 2", "sending token");

                    OkHttpClient okHttpClient = new OkHttpClient.Builder()

                            .addNetworkInterceptor(new StethoInterceptor())
                            .build();

                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(BASE_URL)
                            .client(okHttpClient)

                            .addConverterFactory(GsonConverterFactory.create())
                            .build();

                    RequestInterface requestInterface = retrofit.create(RequestInterface.class);

                    Call<ResponseBody> call = requestInterface.sendFCMToken(sessionID, Util.getPackage(), NetworkManager.TOKEN, Util.getUniqueId());
                    Log.d("FCM", "" + c.getResources().getString(R.string.app_name));
                    Log.d("FCM package", "" + Util.getPackage());
                    Log.d("FCM token", "" + (NetworkManager.TOKEN != null));
                    Log.d("FCM imei", "" + Util.getUniqueId());
                    Log.d("FCM username", "" + username);

                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                if (response.errorBody() != null) {
                                    String s = "" + response.errorBody().string();
                                } else {
                                    Log.d("FCM", "" + response.body());
                                    String res = response.body().string();
                                    // Only a 2xx reply records the username, so failed or rejected
                                    // sends are tried again on the next call.
                                    DBManager.saveGCMUsername(new GCMUsername(username));
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                        }
                    });
                }

            }
        }, 2000);
    }

    public interface OnCancelPending {
        void onSuccess();

        void onError();
    }

    /**
     * Calls the cancelPending endpoint with the session id passed in, not one read from DBManager.
     * A 2xx reply with success "true" stores a positive rev_id and reports onSuccess. For a
     * non-2xx reply body() is null, so reading it throws and the caller gets onError.
     */
    public static void cancelPending(final Context c, String sessionId, final OnCancelPending callback) {

        OkHttpClient okHttpClient = new OkHttpClient.Builder()

                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)

                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        Call<ResponseBody> call = requestInterface.cancelPending(sessionId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.errorBody() != null) {
                        String s = "" + response.errorBody().string();
                    }
                    String res = response.body().string();
                    CancelPendingModel model = Tools.getGson().fromJson(res, CancelPendingModel.class);
                    if (model.success.equals("true")) {
                        // As in the exam senders, a rev_id of 0 or less leaves the stored revision
                        // as it is.
                        int revId = model.rev_id;
                        if (revId > 0) SyncHelper.setRevId(c, revId);
                        callback.onSuccess();
                    } else callback.onError();
                } catch (Exception ignored) {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onError();
            }
        });
    }


    /**
     * onSuccess receives the result string from the login model, the same value passed to
     * DBManager.userSignedIn. The automatic re-sign-ins in this class ignore both outcomes.
     */
    public interface OnSignin {
        void onSuccess(String result);

        void onError(String error);
    }

    public interface OnForgotPassword {
        void onSuccess(String result);

        void onError(String error);
    }

    /**
     * onSucces receives the server's user quiz id, which callers store on the FinishedQuiz. Some
     * paths of the String overload return without calling either method.
     */
    public interface OnExamResultSending {
        void onSucces(int user_quiz_id);

        void onError();
    }

    /**
     * Shared by downloadQuiz and downloadQuizinfo. Only downloadQuiz saves the quiz before
     * onSuccess.
     */
    public interface OnQuizDownload {
        void onSuccess(Quiz quiz);

        void onError(String error);
    }

    public interface OnSignup {
        void onSuccess(String result);

        void onError(String error);
    }

    public interface OnUserQuiz {
        void onSuccess(UserQuizAll quiz);

        void onError();
    }


    /**
     * onFailed receives either the server's error field, which is null when the reply omits it, or
     * the generic error string.
     */
    public interface OnProfileUpdate {
        void onSuccess();

        void onFailed(String error);
    }

}
