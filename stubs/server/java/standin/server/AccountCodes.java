/*
 * Stand-in for the app's server: the web API the app talks to is not in this repository and
 * cannot be had, so this in-JVM server answers its codes from in-memory state for tests.
 */
package standin.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static standin.server.Handler.num;
import static standin.server.Handler.str;

/** Account and home-screen codes: sign-in, sign-up, passwords, devices, news, notifications. */
final class AccountCodes {

    static final String CODE_SENT = "تم إرسال رمز التأكيد إلى رقم هاتفكم، قم بإدخاله لإتمام الطلب";

    private AccountCodes() {
    }

    static void register(Map<String, Handler> m) {
        m.put("ULG", AccountCodes::signIn);
        m.put("AEQC", AccountCodes::createAccount);
        m.put("AUACC", AccountCodes::activate);
        m.put("UP", AccountCodes::forgotPassword);
        m.put("PHAEQC", AccountCodes::newDevice);
        m.put("UPR", AccountCodes::changePassword);
        m.put("AEQO", AccountCodes::signOut);
        m.put("GNS", AccountCodes::news);
        m.put("GUANC", AccountCodes::unreadCount);
        m.put("GANCFUC", AccountCodes::openQuestions);
        m.put("GANCFUCR", AccountCodes::questionResult);
        m.put("GUAN", AccountCodes::pushNotices);
        m.put("GUAND", AccountCodes::myNotices);
    }

    private static String update(String code) {
        return Reply.action(code, -66, "يوجد إصدار أحدث من التطبيق، يرجى تحديث التطبيق للمتابعة");
    }

    /**
     * The confirmation step of AEQC, UP and PHAEQC. With pID -1 the request is kept under a new
     * ID and a code is "sent"; with pID = that ID and the right code, {@code done} runs on the
     * kept request; a wrong code keeps the request and says so.
     */
    private static String confirm(State st, String code, JsonObject b, Function<JsonObject, String> done) {
        long pid = num(b, "pID");
        if (pid == -1) {
            return Reply.action(code, st.pend(code, b).id, CODE_SENT);
        }
        State.Pending p = st.pending(pid, code);
        if (p == null) {
            return Reply.action(code, -1, "الطلب غير موجود أو منتهي، يرجى تقديم الطلب من جديد");
        }
        if (p.code != num(b, "code")) {
            return Reply.action(code, p.id, "رمز التأكيد غير صحيح");
        }
        st.done(p.id);
        return done.apply(p.body);
    }

    /** ULG {userName (phone or user name), pass, versionApp, userInfo}: binds the device and signs in. */
    private static String signIn(State st, JsonObject b) {
        if (st.outdated(str(b, "versionApp"))) return update("ULG");
        State.Account a = st.byLogin(str(b, "userName"));
        String device = str(b, "userInfo");
        if (a != null && !a.active) {
            return Reply.action("ULG", -1, "الحساب غير مفعل، يرجى تفعيل الحساب أولاً");
        }
        if (a == null || !a.password.equals(str(b, "pass"))) {
            return Reply.action("ULG", -1, "اسم المستخدم أو كلمة السر غير صحيحة");
        }
        if (!a.userInfo.isEmpty() && !a.userInfo.equals(device)) {
            return Reply.action("ULG", -1, "هذا الحساب مرتبط بجهاز آخر، يرجى تقديم طلب تغيير جهاز");
        }
        a.userInfo = device;
        a.signedIn = true;
        Map<String, Object> row = Reply.row("ID", a.id, "uName", a.name, "email", a.email,
                "phoneNo", a.phone, "balance", a.balance);
        for (int i = 1; i <= 10; i++) {
            row.put("per" + i, a.per(i));
        }
        row.put("notes", "تم تسجيل الدخول بنجاح");
        return Reply.rows("ULG", Collections.singletonList(row));
    }

    /** AEQC: two-step sign-up; the user name is the phone (tellNo). Success answers ID 0. */
    private static String createAccount(State st, JsonObject b) {
        if (st.outdated(str(b, "versionApp"))) return update("AEQC");
        String phone = str(b, "tellNo");
        if (phone.isEmpty() || str(b, "pass").isEmpty()) {
            return Reply.action("AEQC", -1, "يرجى إدخال رقم الهاتف وكلمة السر");
        }
        if (st.byLogin(phone) != null || st.byLogin(str(b, "userName")) != null) {
            return Reply.action("AEQC", -1, "رقم الهاتف مسجل مسبقاً");
        }
        return confirm(st, "AEQC", b, req -> {
            State.Account a = new State.Account();
            a.id = st.newId();
            a.phone = str(req, "tellNo");
            a.userName = str(req, "userName");
            a.name = a.userName;
            a.password = str(req, "pass");
            a.email = str(req, "email");
            a.address = str(req, "address");
            a.notes = str(req, "notes");
            a.per.add(1);
            st.accounts.add(a);
            return Reply.action("AEQC", 0, "تم إنشاء الحساب بنجاح، يمكنكم تسجيل الدخول الآن");
        });
    }

    /** AUACC {userTellNo, codeActive, pass}: activates a pre-created agent account. */
    private static String activate(State st, JsonObject b) {
        if (st.outdated(str(b, "versionApp"))) return update("AUACC");
        State.Account a = st.byLogin(str(b, "userTellNo"));
        if (a == null || a.activation.isEmpty() || !a.activation.equals(str(b, "codeActive"))) {
            return Reply.action("AUACC", -1, "رقم الهاتف أو رمز التفعيل غير صحيح");
        }
        if (a.active) {
            return Reply.action("AUACC", -1, "الحساب مفعل مسبقاً");
        }
        if (str(b, "pass").isEmpty()) {
            return Reply.action("AUACC", -1, "يرجى إدخال كلمة السر");
        }
        a.password = str(b, "pass");
        a.active = true;
        return Reply.action("AUACC", a.id, "تم تفعيل الحساب بنجاح");
    }

    /** UP {userName = phone, pass, notes}: two-step forgotten-password reset. */
    private static String forgotPassword(State st, JsonObject b) {
        if (st.outdated(str(b, "versionApp"))) return update("UP");
        State.Account a = st.byLogin(str(b, "userName"));
        if (a == null || !a.active) {
            return Reply.action("UP", -1, "رقم الهاتف غير مسجل");
        }
        if (str(b, "pass").isEmpty()) {
            return Reply.action("UP", -1, "يرجى إدخال كلمة السر الجديدة");
        }
        return confirm(st, "UP", b, req -> {
            State.Account who = st.byLogin(str(req, "userName"));
            who.password = str(req, "pass");
            who.signedIn = false;
            return Reply.action("UP", who.id, "تم تغيير كلمة السر بنجاح");
        });
    }

    /** PHAEQC {tellNo, pass, changeReason, notes, userInfo}: two-step move of the account to a new device. */
    private static String newDevice(State st, JsonObject b) {
        if (st.outdated(str(b, "versionApp"))) return update("PHAEQC");
        State.Account a = st.byLogin(str(b, "tellNo"));
        if (a == null || !a.active || !a.password.equals(str(b, "pass"))) {
            return Reply.action("PHAEQC", -1, "رقم الهاتف أو كلمة السر غير صحيحة");
        }
        return confirm(st, "PHAEQC", b, req -> {
            // Binds the device the request came from ("-1" or "" = none: the next sign-in binds it).
            State.Account who = st.byLogin(str(req, "tellNo"));
            String device = str(req, "userInfo");
            who.userInfo = device.equals("-1") ? "" : device;
            who.signedIn = false;
            return Reply.action("PHAEQC", 1, "تم تغيير الجهاز بنجاح، قم بتسجيل الدخول من الجهاز الجديد");
        });
    }

    /** UPR {oldPass, pass, pass2}: changes the signed-in user's password and ends the session. */
    private static String changePassword(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        if (!a.password.equals(str(b, "oldPass"))) {
            return Reply.action("UPR", -1, "كلمة السر القديمة غير صحيحة");
        }
        String pass = str(b, "pass");
        if (pass.isEmpty() || !pass.equals(str(b, "pass2"))) {
            return Reply.action("UPR", -1, "كلمة السر الجديدة وتأكيدها غير متطابقتين");
        }
        a.password = pass;
        a.signedIn = false;
        return Reply.action("UPR", a.id, "تم تغيير كلمة السر بنجاح، يرجى تسجيل الدخول من جديد");
    }

    /** AEQO: signs out; a session that has already ended still answers ID 0 so the app can clear it. */
    private static String signOut(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) {
            return Reply.action("AEQO", 0, "تم تسجيل الخروج بنجاح");
        }
        a.signedIn = false;
        return Reply.action("AEQO", a.id, "تم تسجيل خروج حسابك بنجاح");
    }

    /** GNS (no body): the public news, {t, d}. */
    private static String news(State st, JsonObject b) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.News n : st.news) {
            rows.add(Reply.row("t", n.title, "d", n.details));
        }
        return Reply.rows("GNS", rows);
    }

    /** GUANC: ID = number of unread notifications; a signed-out app (userID -1) gets 0. */
    private static String unreadCount(State st, JsonObject b) {
        if (num(b, "userID") == -1) {
            return Reply.action("GUANC", 0, "لا توجد إشعارات جديدة");
        }
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        int count = 0;
        for (State.Notice n : st.notices) {
            if (n.account == a.id && !n.shown) count++;
        }
        return Reply.action("GUANC", count, "عدد الإشعارات غير المقروءة: " + count);
    }

    /** GANCFUC: ID = open competition questions of the user's networks not yet answered. */
    private static String openQuestions(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        int count = 0;
        for (State.Question q : st.questions) {
            if (!q.ended && a.networks.contains(q.network) && !q.answers.containsKey(a.id)) count++;
        }
        return Reply.action("GANCFUC", count, "عدد أسئلة المسابقات الجديدة: " + count);
    }

    /** GANCFUCR: the result of an ended question the user answered, once; else ID 0. */
    private static String questionResult(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        for (State.Question q : st.questions) {
            Long answer = q.answers.get(a.id);
            if (!q.ended || answer == null || q.told.contains(a.id)) continue;
            q.told.add(a.id);
            String right = "";
            boolean correct = false;
            for (State.Choice c : q.choices) {
                if (c.correct) right = c.text;
                if (c.correct && c.id == answer) correct = true;
            }
            String notes = "نتيجة " + q.name + "\n" + q.text + "\n" + (correct
                    ? "إجابتك صحيحة، شكراً لمشاركتكم"
                    : "إجابتك خاطئة، الإجابة الصحيحة: " + right);
            return Reply.action("GANCFUCR", q.id, notes);
        }
        return Reply.action("GANCFUCR", 0, "لا توجد نتائج جديدة");
    }

    /** GUAN {tellNo, userInfo}: notifications not yet pushed to the signed-in device, once each. */
    private static String pushNotices(State st, JsonObject b) {
        List<Map<String, Object>> rows = new ArrayList<>();
        State.Account a = st.onDevice(str(b, "tellNo"), str(b, "userInfo"));
        for (State.Notice n : st.notices) {
            if (a != null && n.account == a.id && !n.sent) {
                n.sent = true;
                rows.add(Reply.row("ID", n.id, "t", n.title, "txt", n.text));
            }
        }
        return Reply.rows("GUAN", rows);
    }

    /** GUAND {userID, tellNo, userInfo}: my notifications; listing them marks them read. */
    private static String myNotices(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) a = st.onDevice(str(b, "tellNo"), str(b, "userInfo"));
        if (a == null) return Reply.DENIED;
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Notice n : st.notices) {
            if (n.account != a.id) continue;
            rows.add(Reply.row("t", n.title, "txt", n.text, "eT", n.time, "isSh", n.shown, "shT", n.shownTime));
            if (!n.shown) {
                n.shown = true;
                n.sent = true;
                n.shownTime = now;
            }
        }
        return Reply.rows("GUAND", rows);
    }
}
