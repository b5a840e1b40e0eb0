// Stand-in for the app's server: every endpoint of util/RequestInterface, the voice upload at
// /api/v3/assessment/validate and the media files the app downloads. A small working server on
// loopback that does the work from the data file beside it (data.json); users and what they do are
// kept in memory. The operator's decisions and the billing side are in-process calls a test makes.
package appserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Each request is parsed into a Req from its query string and from a urlencoded or multipart body.
 * It is then handled under the class lock that the static in-process methods also take, so
 * handling never interleaves with test calls. Paths under /app/ and /page/ get generated media.
 * Other paths are keyed by method plus path, with the /api/v1/ or /api/v3/ prefix dropped and each
 * number replaced by #; the numbers are kept in order as ids. A Fail becomes its status code with
 * success "false"; any other runtime exception becomes 500. Uploads and quiz submits get 409 while
 * the sent rev_id lags the operator's last decision.
 */
public final class AppServer {

    private static final Gson GSON = new Gson();
    private static final Pattern NAME = Pattern.compile(" name=\"([^\"]*)\"");
    private static final Pattern FILE = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern ID = Pattern.compile("/(\\d+)(?=/|$)");

    private static HttpServer server;
    private static String address;
    private static JsonObject data;
    private static int latestVersion;
    private static final Map<String, User> users = new HashMap<>();
    private static final Map<String, User> tokens = new HashMap<>();
    private static final Set<String> expired = new TreeSet<>();
    private static final Map<String, Submission> submissions = new LinkedHashMap<>();
    private static final Map<Integer, Attempt> attempts = new LinkedHashMap<>();
    private static final List<Map<String, String>> contacts = new ArrayList<>();

    private AppServer() {
    }

    static final class User {
        final Map<String, String> profile = new LinkedHashMap<>();
        final List<Map<String, String>> devices = new ArrayList<>();
        final List<Map<String, String>> progress = new ArrayList<>();
        final Set<Integer> categories = new TreeSet<>();
        final Map<Integer, String> lessons = new HashMap<>();
        final Set<Integer> passedCourses = new TreeSet<>();
        boolean paid;
        int rev, operatorRev;
    }

    static final class Submission {
        User user;
        String token, voice, message, status = "queue";
        int level, category;
        LocalDate day = LocalDate.now();
        JsonArray issues = new JsonArray();
        byte[] bytes;
    }

    static final class Attempt {
        User user;
        int id, quiz, category, score, rev;
        boolean success;
        Map<Integer, List<Integer>> chosen = new LinkedHashMap<>();
    }

    static final class Fail extends RuntimeException {
        final int code;
        final JsonObject extra;

        Fail(int code, String error) {
            this(code, error, null);
        }

        Fail(int code, String error, JsonObject extra) {
            super(error);
            this.code = code;
            this.extra = extra;
        }
    }

    static final class Req {
        String method, path, auth;
        final Map<String, String> p = new HashMap<>();
        byte[] file;
    }

    // ---------------------------------------------------------------- in-process API

    /** Starts the server once (loopback, free port) and returns its address, e.g. "http://127.0.0.1:40123". */
    public static synchronized String start() {
        if (server != null) return address;
        try {
            data = GSON.fromJson(new InputStreamReader(AppServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8), JsonObject.class);
            latestVersion = data.getAsJsonObject("app").get("last_available_version").getAsInt();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", AppServer::serve);
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        return address;
    }

    /** Stops the server and forgets every learner and what they did. */
    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
        users.clear();
        tokens.clear();
        expired.clear();
        submissions.clear();
        attempts.clear();
        contacts.clear();
    }

    /** The billing side: from now on the purchase check answers paid for this learner. */
    public static synchronized void markPaid(String phone) {
        user(phone).paid = true;
    }

    /**
     * The operator's decision on a queued voice submission. Each issue is {title, phrase, video}
     * (phrase: the text of the phrase read wrong, video: the file name of its teaching video;
     * either may be left out or null).
     */
    public static synchronized void decide(String submissionToken, boolean accepted, List<String[]> issues, String message) {
        Submission s = submissions.get(submissionToken);
        if (s == null || !"queue".equals(s.status))
            throw new IllegalStateException("no queued submission " + submissionToken);
        s.status = accepted ? "accepted" : "rejected";
        s.message = message;
        if (issues != null) for (String[] i : issues)
            s.issues.add(obj("title", i[0], "phrase", i.length > 1 && i[1] != null ? obj("phrase", i[1]) : null,
                    "video", i.length > 2 ? i[2] : null));
        change(s.user, true);
    }

    /** The submission token of the learner's upload still waiting for a decision, or null. */
    public static synchronized String pendingSubmission(String phone) {
        for (Submission s : submissions.values())
            if (s.user == user(phone) && "queue".equals(s.status)) return s.token;
        return null;
    }

    /** Makes every token issued so far to this learner expired (the app then signs in again). */
    public static synchronized void expireTokens(String phone) {
        User u = user(phone);
        for (Map.Entry<String, User> e : tokens.entrySet()) if (e.getValue() == u) expired.add(e.getKey());
        tokens.values().removeIf(x -> x == u);
    }

    /** Publishes a newer app version; sync reports it as last_available_version. */
    public static synchronized void publishVersion(int versionCode) {
        latestVersion = versionCode;
    }

    /** The contact form messages received, in order (name, last_name, email, phone_number, description). */
    public static synchronized List<Map<String, String>> contactMessages() {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> m : contacts) list.add(new LinkedHashMap<>(m));
        return list;
    }

    /**
     * What is stored for a learner: the profile fields (phone_number, password, first_name,
     * last_name, gender, email, sync_able, reset_code), "devices" (application_id,
     * registration_token, imei), "progress" (type, relation_id, status) and "paid".
     */
    public static synchronized Map<String, Object> learner(String phone) {
        User u = users.get(phone);
        if (u == null) return null;
        Map<String, Object> m = new LinkedHashMap<>(u.profile);
        List<Map<String, String>> devices = new ArrayList<>(), progress = new ArrayList<>();
        for (Map<String, String> d : u.devices) devices.add(new LinkedHashMap<>(d));
        for (Map<String, String> d : u.progress) progress.add(new LinkedHashMap<>(d));
        m.put("devices", devices);
        m.put("progress", progress);
        m.put("paid", u.paid);
        return m;
    }

    private static User user(String phone) {
        User u = users.get(phone);
        if (u == null) throw new IllegalArgumentException("no learner " + phone);
        return u;
    }

    // ---------------------------------------------------------------- HTTP

    private static void serve(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Req r = read(ex);
            synchronized (AppServer.class) {
                if (r.path.startsWith("/app/") || r.path.startsWith("/page/")) {
                    body = media(r.path);
                    type = r.path.startsWith("/page/") ? "text/html; charset=utf-8"
                            : isImage(r.path) ? "image/png" : "audio/wav";
                    if (r.path.startsWith("/app/request_audio/")) type = "audio/mpeg";
                } else {
                    body = GSON.toJson(route(r)).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Fail f) {
            code = f.code;
            JsonObject o = f.extra != null ? f.extra : new JsonObject();
            o.addProperty("success", "false");
            o.addProperty("error", f.getMessage());
            body = GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            code = 500;
            body = GSON.toJson(obj("success", "false", "error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        r.auth = ex.getRequestHeaders().getFirst("Authorization");
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] raw = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct == null) return r;
        if (ct.startsWith("application/x-www-form-urlencoded")) {
            form(new String(raw, StandardCharsets.UTF_8), r.p);
        } else if (ct.startsWith("multipart/form-data") && ct.contains("boundary=")) {
            String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
            for (String part : new String(raw, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h), content = part.substring(h + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                Matcher name = NAME.matcher(head), file = FILE.matcher(head);
                if (!name.find()) continue;
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (file.find()) {
                    r.file = bytes;
                    r.p.put(name.group(1), file.group(1));
                } else {
                    r.p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            into.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static JsonObject route(Req r) {
        String path = r.path.replaceFirst("^/api/v[13]/", "");
        List<Integer> ids = new ArrayList<>();
        Matcher m = ID.matcher(path);
        while (m.find()) ids.add(Integer.parseInt(m.group(1)));
        String key = r.method + " " + path.replaceAll("/\\d+(?=/|$)", "/#");
        if (key.startsWith("GET category/show/")) return ok("result", list("categories", null, 0));
        User u;
        switch (key) {
            case "POST auth/register": return register(r);
            case "POST auth/login": {
                u = users.get(r.p.get("phone_number"));
                if (u == null || !u.profile.get("password").equals(r.p.get("password")))
                    throw new Fail(401, "شماره تلفن یا رمز عبور اشتباه است");
                addCategory(u, r.p.get("cat_id"));
                return ok("result", issue(u), "user", obj("first_name", u.profile.get("first_name"), "last_name", u.profile.get("last_name")));
            }
            case "POST password/reset": {
                u = users.get(r.p.get("phone_number"));
                if (u == null) throw new Fail(404, "کاربری با این شماره تلفن ثبت نشده است");
                u.profile.put("reset_code", String.valueOf(10000 + new Random().nextInt(90000)));
                return ok("result", "کد بازیابی رمز عبور به شماره " + r.p.get("phone_number") + " پیامک شد");
            }
            case "POST auth/change-profile-info": return profile(auth(r), r.p);
            case "POST addDevice": {
                u = auth(r);
                if (empty(r.p.get("registration_token"))) throw new Fail(422, "توکن دستگاه ارسال نشده است");
                u.devices.removeIf(d -> d.get("registration_token").equals(r.p.get("registration_token")));
                u.devices.add(pick(r.p, "application_id", "registration_token", "imei"));
                return ok();
            }
            case "GET sync": return ok("result", sync(auth(r), num(r.p.get("cat_id")), num(r.p.get("rev_id"))));
            case "POST assessment/refresh": {
                u = auth(r);
                final User x = u;
                if (submissions.values().removeIf(s -> s.user == x && "queue".equals(s.status))) change(u, false);
                return ok("rev_id", u.rev);
            }
            case "GET assessment/result": {
                u = auth(r);
                Submission s = submissions.get(r.p.get("submission_token"));
                if (s == null || s.user != u) throw new Fail(404, "این ارسال یافت نشد");
                // the app's LevelResponse is read by its Java field names (level, submissionToken, categoryId)
                return ok("rev_id", u.rev, "result", obj("level", s.level, "title", level(s.level).get("title"), "status", s.status,
                        "issues", s.issues, "operator_message", s.message, "submissionToken", s.token, "categoryId", s.category));
            }
            case "POST assessment/validate": return upload(auth(r), r);
            case "GET category/#": return ok("result", find("categories", "id", ids.get(0)));
            case "GET category/#/teacher":
                return ok("result", find("teachers", "id", find("categories", "id", ids.get(0)).get("teacher_id").getAsInt()));
            case "GET user/activity": return ok("result", myCategories(auth(r)));
            case "GET category/#/course": return ok("result", list("courses", "category_id", ids.get(0)));
            case "GET category/#/level": return ok("result", list("levels", "category_id", ids.get(0)));
            case "GET course/#/lesson": {
                JsonObject course = find("courses", "id", ids.get(0));
                JsonArray lessons = list("lessons", "course_id", ids.get(0)), lq = new JsonArray();
                for (JsonElement l : lessons) {
                    JsonArray row = new JsonArray();
                    int quizId = num(str(l.getAsJsonObject(), "quiz_id"));
                    row.add(obj("lesson_id", l.getAsJsonObject().get("id"), "quiz_id", l.getAsJsonObject().get("quiz_id"), "format",
                            quizId > 0 ? quiz(quizId).get("format") : null));
                    lq.add(row);
                }
                return ok("result", obj("lessons", lessons, "lesson_quizzes", lq,
                        "category_quizzes", list("category_quizzes", "category_id", course.get("category_id").getAsInt())));
            }
            case "POST lesson/passed": {
                u = auth(r);
                int id = num(r.p.get("lesson_id"));
                find("lessons", "id", id);
                u.lessons.put(id, r.p.get("status"));
                return ok("rev_id", change(u, false));
            }
            case "POST course/passed": {
                u = auth(r);
                int id = num(r.p.get("course_id"));
                find("courses", "id", id);
                if ("PASSED".equals(r.p.get("status"))) u.passedCourses.add(id); else u.passedCourses.remove(id);
                return ok("rev_id", change(u, false));
            }
            case "GET quiz/#": {
                JsonObject q = quiz(ids.get(0));
                if (q.has("end_time") && parseDate(str(q, "end_time")).before(new Date()))
                    throw new Fail(403, "زمان این آزمون به پایان رسیده است", obj("result", q));
                return ok("result", q);
            }
            case "GET userQuiz/#": {
                u = auth(r);
                Attempt a = attempts.get(ids.get(0));
                if (a == null || a.user != u) throw new Fail(404, "این آزمون یافت نشد");
                return ok("result", userQuiz(a));
            }
            case "POST quiz/submit": return submit(auth(r), r.p);
            case "POST service/show/userService": {
                u = auth(r);
                if (!u.paid) throw new Fail(402, "برای ادامه، دوره را خریداری کنید",
                        obj("result", data.getAsJsonObject("app").get("payment_page")));
                return ok();
            }
            case "POST requestForm/submit": {
                for (String f : new String[]{"name", "last_name", "email", "description"})
                    if (empty(r.p.get(f))) return obj("success", "false", "error", "لطفا همه موارد را وارد کنید");
                contacts.add(pick(r.p, "name", "last_name", "email", "phone_number", "description"));
                return ok();
            }
            case "POST userProgression/store":
                auth(r).progress.add(pick(r.p, "type", "relation_id", "status"));
                return ok();
            case "POST level/dailyLimitCheck":
                dailyLimit(auth(r));
                return ok();
            case "POST privateMessage": {
                u = auth(r);
                JsonArray out = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("private_messages")) {
                    JsonObject pm = e.getAsJsonObject().deepCopy();
                    JsonElement to = pm.remove("phone");
                    if (to == null || to.getAsString().equals(u.profile.get("phone_number"))) out.add(pm);
                }
                return ok("result", out);
            }
            case "POST getMessages": return ok("result", obj("items", data.getAsJsonArray("news")));
            default: throw new Fail(404, "not found");
        }
    }

    // ---------------------------------------------------------------- learners

    private static JsonObject register(Req r) {
        Map<String, String> p = r.p;
        if (empty(p.get("first_name")) || empty(p.get("last_name")))
            throw new Fail(422, "نام و نام خانوادگی را وارد کنید");
        if (p.get("phone_number") == null || !p.get("phone_number").matches("\\d{11}"))
            throw new Fail(422, "شماره تلفن باید ۱۱ رقم باشد");
        if (p.get("password") == null || p.get("password").length() < 6)
            throw new Fail(422, "رمز عبور باید حداقل ۶ حرف باشد");
        if (users.containsKey(p.get("phone_number"))) throw new Fail(422, "این شماره تلفن قبلا ثبت شده است");
        User u = new User();
        u.profile.putAll(pick(p, "phone_number", "password", "first_name", "last_name", "gender", "sync_able"));
        users.put(p.get("phone_number"), u);
        addCategory(u, p.get("cat_id"));
        return ok("result", issue(u), "user", obj("first_name", p.get("first_name"), "last_name", p.get("last_name")));
    }

    private static JsonObject profile(User u, Map<String, String> p) {
        String email = p.get("email"), password = p.get("password");
        if (!empty(email) && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(422, "ایمیل معتبر نیست");
        if (!empty(password) && password.length() < 6) throw new Fail(422, "رمز عبور باید حداقل ۶ حرف باشد");
        if (!empty(password) && !password.equals(p.get("confirm_password"))) throw new Fail(422, "رمز عبور و تکرار آن یکسان نیستند");
        for (String f : new String[]{"first_name", "last_name", "email", "password"})
            if (!empty(p.get(f))) u.profile.put(f, p.get(f));
        return ok();
    }

    private static String issue(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u);
        return t;
    }

    private static User auth(Req r) {
        String t = r.auth != null && r.auth.startsWith("Bearer ") ? r.auth.substring(7).trim() : null;
        if (t != null && expired.contains(t)) throw new Fail(401, "token_expired");
        User u = t == null ? null : tokens.get(t);
        if (u == null) throw new Fail(401, "unauthenticated");
        return u;
    }

    private static void addCategory(User u, String catId) {
        for (JsonElement c : data.getAsJsonArray("categories"))
            if (c.getAsJsonObject().get("id").getAsInt() == num(catId)) u.categories.add(num(catId));
    }

    /** Each change a learner's device has to learn about raises the learner's revision. */
    private static int change(User u, boolean byOperator) {
        u.rev++;
        if (byOperator) u.operatorRev = u.rev;
        return u.rev;
    }

    /**
     * A change is refused while the device has not seen the operator's latest decision, or when it
     * presents no revision at all (-1, as after signing in) for a learner who has a history.
     */
    private static void synced(User u, String revId) {
        int rev = num(revId);
        if (rev < u.operatorRev && u.operatorRev > 0 || rev < 0 && u.rev > 0) throw new Fail(409, "not synced");
    }

    // ---------------------------------------------------------------- voice submissions

    private static JsonObject upload(User u, Req r) {
        int levelId = num(r.p.get("level_id"));
        JsonObject level = level(levelId);
        if (r.file == null || r.file.length == 0) throw new Fail(422, "فایل صوتی ارسال نشده است");
        if (num(r.p.get("category_id")) != level.get("category_id").getAsInt()) throw new Fail(422, "این سطح در این دسته نیست");
        synced(u, r.p.get("rev_id"));
        for (Submission s : submissions.values())
            if (s.user == u && "queue".equals(s.status)) throw new Fail(409, "pending request");
        dailyLimit(u);
        Submission s = new Submission();
        s.user = u;
        s.token = UUID.randomUUID().toString().replace("-", "");
        String name = r.p.get("voice");
        s.voice = s.token + (name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".mp3");
        s.level = levelId;
        s.category = level.get("category_id").getAsInt();
        s.bytes = r.file;
        submissions.put(s.token, s);
        return ok("result", s.token, "rev_id", change(u, false));
    }

    private static void dailyLimit(User u) {
        int today = 0;
        for (Submission s : submissions.values()) if (s.user == u && s.day.equals(LocalDate.now())) today++;
        if (today >= data.getAsJsonObject("app").get("daily_voice_limit").getAsInt())
            throw new Fail(429, "سقف ارسال صوت برای امروز پر شده است؛ فردا دوباره تلاش کنید");
    }

    // ---------------------------------------------------------------- quizzes

    private static JsonObject submit(User u, Map<String, String> p) {
        if (empty(p.get("data"))) throw new Fail(422, "پاسخ‌های آزمون ارسال نشده است");
        JsonObject sent = GSON.fromJson(p.get("data"), JsonObject.class);
        int quizId = sent.get("quiz_id").getAsInt();
        JsonObject q = quiz(quizId);
        synced(u, p.get("rev_id"));
        int allowed = q.get("attempts_allowed").getAsInt(), used = 0;
        for (Attempt a : attempts.values()) if (a.user == u && a.quiz == quizId) used++;
        if (allowed > 0 && used >= allowed) throw new Fail(403, "تعداد دفعات مجاز این آزمون تمام شده است");
        Attempt a = new Attempt();
        a.user = u;
        a.id = attempts.size() + 1;
        a.quiz = quizId;
        a.category = categoryOfQuiz(quizId);
        if (sent.has("answers")) for (JsonElement e : sent.getAsJsonArray("answers")) {
            String[] qa = e.getAsString().split(":");
            List<Integer> chosen = a.chosen.computeIfAbsent(Integer.parseInt(qa[0]), k -> new ArrayList<>());
            if (qa.length > 1 && qa[1].matches("\\d+")) chosen.add(Integer.parseInt(qa[1]));
        }
        evaluate(q, a);
        a.rev = change(u, false);
        attempts.put(a.id, a);
        return ok("rev_id", a.rev, "result", obj("id", a.id, "quiz_id", quizId));
    }

    /** Scores out of 20 as the app does: ratio-weighted, or with negative scoring a wrong answer costs a third. */
    private static void evaluate(JsonObject q, Attempt a) {
        int total = 0, got = 0, right = 0, wrong = 0, n = 0;
        for (JsonElement qe : q.getAsJsonArray("questions")) {
            JsonObject question = qe.getAsJsonObject();
            List<Integer> chosen = a.chosen.getOrDefault(question.get("id").getAsInt(), Collections.<Integer>emptyList());
            int ratio = question.get("ratio").getAsInt(), first = 0;
            boolean anyCorrect = false;
            for (JsonElement ae : question.getAsJsonArray("answers")) {
                JsonObject answer = ae.getAsJsonObject();
                if (!chosen.contains(answer.get("id").getAsInt())) continue;
                boolean correct = answer.get("is_correct").getAsInt() == 1;
                anyCorrect |= correct;
                if (first == 0) first = correct ? 1 : -1;
            }
            n++;
            total += ratio;
            if (anyCorrect) got += ratio;
            if (first == 1) right++;
            if (first == -1) wrong++;
        }
        int score = q.get("negative_score").getAsInt() == 0 ? (int) (got / (double) total * 20 + .5)
                : (int) ((right - wrong / 3.0) / (double) n * 20 + .5);
        a.success = score >= q.get("passing_score").getAsInt();
        a.score = Math.max(score, 0);
    }

    private static JsonObject userQuiz(Attempt a) {
        JsonObject q = quiz(a.quiz), r = new JsonObject();
        for (String f : new String[]{"type", "title", "question_count", "duration", "attempts_allowed", "passing_score",
                "negative_score", "relation_id", "format", "ratio", "answer_reveal_time"})
            r.add(f, q.get(f));
        r.addProperty("quiz_id", a.quiz);
        r.addProperty("user_quiz", a.id);
        JsonArray questions = new JsonArray();
        for (JsonElement qe : q.getAsJsonArray("questions")) {
            JsonObject question = qe.getAsJsonObject().deepCopy();
            int id = question.get("id").getAsInt();
            List<Integer> chosen = a.chosen.get(id);
            question.addProperty("quize_id", a.quiz);
            question.addProperty("user_quiz_id", String.valueOf(a.id));
            question.add("user_answer", obj("question_id", id, "answer", chosen == null || chosen.isEmpty() ? "" : String.valueOf(chosen.get(0)),
                    "user_quiz_id", a.id));
            questions.add(question);
        }
        r.add("questions", questions);
        return r;
    }

    // ---------------------------------------------------------------- sync

    /** The answers are those the device has not seen yet: given after its rev_id. */
    private static JsonObject sync(User u, int cat, int rev) {
        find("categories", "id", cat);
        if (!"yes".equals(u.profile.get("sync_able"))) throw new Fail(403, "not_sync_able");
        JsonArray requests = new JsonArray(), lessonAnswers = new JsonArray(), catAnswers = new JsonArray();
        for (Submission s : submissions.values())
            if (s.user == u && s.category == cat)
                requests.add(obj("level_id", s.level, "status", s.status, "operator_message", s.message, "voice", s.voice,
                        "issue", s.issues, "submission_token", s.token));
        Set<Integer> passed = new TreeSet<>(), failed = new TreeSet<>();
        for (JsonElement e : lessonsOf(cat)) {
            JsonObject l = e.getAsJsonObject();
            int id = l.get("id").getAsInt(), quizId = num(str(l, "quiz_id")), used = 0;
            boolean success = false;
            for (Attempt a : attempts.values())
                if (a.user == u && a.quiz == quizId) {
                    used++;
                    success |= a.success;
                }
            int allowed = quizId > 0 ? quiz(quizId).get("attempts_allowed").getAsInt() : 0;
            String status = u.lessons.get(id);
            if ("PASSED".equals(status) || success) passed.add(id);
            else if (status != null || (allowed > 0 && used >= allowed)) failed.add(id);
        }
        for (Attempt a : attempts.values()) {
            if (a.user != u || a.category != cat || a.rev <= rev) continue;
            JsonArray row = new JsonArray();
            for (JsonElement qe : quiz(a.quiz).getAsJsonArray("questions")) {
                List<Integer> chosen = a.chosen.get(qe.getAsJsonObject().get("id").getAsInt());
                row.add(obj("user_quiz_id", a.id, "quiz_id", a.quiz, "answer", chosen == null || chosen.isEmpty() ? "" : String.valueOf(chosen.get(0))));
            }
            (lessonOfQuiz(a.quiz) != null ? lessonAnswers : catAnswers).add(row);
        }
        boolean coursePassed = false;
        for (JsonElement c : list("courses", "category_id", cat))
            coursePassed |= u.passedCourses.contains(c.getAsJsonObject().get("id").getAsInt());
        return obj("App\\UserRequest", requests, "App\\UserAnswerLesson", lessonAnswers,
                "App\\UserAnswerCategory", catAnswers.size() > 0 ? catAnswers : null,
                "last_rev_id", u.rev, "update_logs", new JsonArray(), "passed_course", String.valueOf(coursePassed),
                "passed_lessons", passed, "failed_lessons", failed, "category_id", cat,
                "last_available_version", latestVersion, "pre_exam_enabled", data.getAsJsonObject("app").get("pre_exam_enabled"));
    }

    // ---------------------------------------------------------------- categories of a learner

    private static JsonArray myCategories(User u) {
        JsonArray out = new JsonArray();
        for (int cat : u.categories) {
            JsonObject c = find("categories", "id", cat);
            int quizzes = 0, sent = 0;
            Set<Integer> passedLevels = new TreeSet<>();
            for (Attempt a : attempts.values()) if (a.user == u && a.category == cat) quizzes++;
            for (Submission s : submissions.values())
                if (s.user == u && s.category == cat) {
                    sent++;
                    if ("accepted".equals(s.status)) passedLevels.add(s.level);
                }
            out.add(obj("id", cat, "title", c.get("title"), "image", c.get("image"), "default_tab", c.get("default_tab"),
                    "quizes", quizzes, "sent_voice", sent, "total_level_count", list("levels", "category_id", cat).size(),
                    "passed_levels", passedLevels.size()));
        }
        return out;
    }

    // ---------------------------------------------------------------- data file

    private static JsonArray list(String name, String key, int id) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(name))
            if (key == null || e.getAsJsonObject().get(key).getAsInt() == id) out.add(e);
        return out;
    }

    private static JsonObject find(String name, String key, int id) {
        for (JsonElement e : data.getAsJsonArray(name))
            if (e.getAsJsonObject().get(key).getAsString().equals(String.valueOf(id))) return e.getAsJsonObject();
        throw new Fail(404, "یافت نشد");
    }

    private static JsonObject quiz(int id) {
        return find("quizzes", "quiz_id", id);
    }

    private static JsonObject level(int id) {
        return find("levels", "id", id);
    }

    private static JsonArray lessonsOf(int cat) {
        JsonArray out = new JsonArray();
        for (JsonElement c : list("courses", "category_id", cat))
            out.addAll(list("lessons", "course_id", c.getAsJsonObject().get("id").getAsInt()));
        return out;
    }

    private static JsonObject lessonOfQuiz(int quizId) {
        for (JsonElement l : data.getAsJsonArray("lessons"))
            if (num(str(l.getAsJsonObject(), "quiz_id")) == quizId) return l.getAsJsonObject();
        return null;
    }

    private static int categoryOfQuiz(int quizId) {
        JsonObject lesson = lessonOfQuiz(quizId);
        if (lesson != null) return find("courses", "id", lesson.get("course_id").getAsInt()).get("category_id").getAsInt();
        for (JsonElement e : data.getAsJsonArray("category_quizzes"))
            if (num(str(e.getAsJsonObject(), "quiz_id")) == quizId) return e.getAsJsonObject().get("category_id").getAsInt();
        for (JsonElement e : data.getAsJsonArray("levels"))
            if (e.getAsJsonObject().get("exam_id").getAsInt() == quizId) return e.getAsJsonObject().get("category_id").getAsInt();
        return 0;
    }

    // ---------------------------------------------------------------- media

    private static boolean isImage(String path) {
        return path.contains("_image/") || path.matches("(?i).*\\.(png|jpe?g)$");
    }

    private static byte[] media(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/app/request_audio/")) {
            for (Submission s : submissions.values()) if (s.voice.equals(name)) return s.bytes;
            throw new Fail(404, "not found");
        }
        if (path.startsWith("/page/")) {
            String title = name;
            for (JsonElement l : data.getAsJsonArray("lessons"))
                if (str(l.getAsJsonObject(), "html_file") != null && str(l.getAsJsonObject(), "html_file").endsWith(path))
                    title = str(l.getAsJsonObject(), "title");
            return ("<html><body><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
        }
        if (isImage(path)) {
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, new Color(0x2e7d32).getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        }
        // half a second of a 440 Hz tone, 8 kHz 16-bit mono PCM in a WAV container
        int n = 4000;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * n);
        for (int i = 0; i < n; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        return b.array();
    }

    // ---------------------------------------------------------------- small helpers

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static JsonObject ok(Object... kv) {
        JsonObject o = obj(kv);
        o.addProperty("success", "true");
        return o;
    }

    private static Map<String, String> pick(Map<String, String> p, String... keys) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, p.get(k));
        return m;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Date parseDate(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
        } catch (Exception e) {
            return new Date(Long.MAX_VALUE);
        }
    }
}
