/*
 * Stand-in for the app's server: the web API the app talks to is not in this repository and
 * cannot be had, so this in-JVM server answers its codes from in-memory state for tests.
 */
package standin.server;

import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.server.Handler.num;
import static standin.server.Handler.str;

/**
 * Quick services and mobile payment. An account's Quick balance ({@code quick}) pays for Quick
 * Wi-Fi packages shipped to another account, feeds other accounts' Quick balances, and pays
 * operators' numbers. The operators are outside the app's server, so their numbers (lines), with
 * a balance and the offers on them, live in the state too.
 */
public final class QuickCodes {

    /** A Quick Wi-Fi package (GQWAO): its price is points × pointPrice. */
    public static class Offer {
        public long id;
        public String name = "";
        public int points;
        public double pointPrice;
        public String validity = "";

        double price() {
            return points * pointPrice;
        }
    }

    /**
     * A number on an operator's network. service is the app's serviceType; kind 1 pre-paid,
     * 2 post-paid, 0 landline/ADSL; balance is credit, negative while a bill is unpaid.
     */
    public static class Line {
        public String no = "";
        public String service = "";
        public int kind;
        public double balance;
        public List<LineOffer> offers = new ArrayList<>();
    }

    /** An offer on a line, dates as yyyyMMdd; renewing it costs price and lasts days. */
    public static class LineOffer {
        public String id = "";
        public String name = "";
        public String eff = "";
        public String exp = "";
        public int days = 30;
        public double price;
    }

    /** A class (denomination) numbers of a service and kind can be charged with (GSC). */
    public static class PayClass {
        public long id;
        public String service = "";
        public int kind;
        public String name = "";
        public double amt;
    }

    /** A Quick operation: a package shipped (SCSHQW) or an account fed (SQWB). */
    public static class Op {
        public long id;
        public String code = "";
        public long from;
        public String no = "";
        public long offer;
        public double amt;
        public String details = "";
        public String date = "";
        public transient long millis;
    }

    /**
     * The refusal of a bad session as a JSON string: the mobile-payment screens look for the
     * phrase only in the parse error's message, which carries the text of a quoted string but
     * only the first word of a bare one.
     */

    static final String REPEATED = "لقد تم طلب تنفيذ العملية مسبقاً ، يرجى الانتظار قليلاً قبل تكرارها";
    /** How long the same shipment is refused as a repeat. */
    static final long REPEAT_MS = 60_000;
    private static final Map<String, String> SERVICES = new HashMap<>();

    static {
        SERVICES.put("42101", "سبأفون");
        SERVICES.put("42102", "MTN");
        SERVICES.put("42103", "يمن موبايل");
        SERVICES.put("42104", "واي");
        SERVICES.put("42105", "الإنترنت ADSL");
        SERVICES.put("42106", "الهاتف الثابت");
    }

    private QuickCodes() {
    }

    static void register(Map<String, Handler> m) {
        m.put("GWAQWB", QuickCodes::balance);
        m.put("GQWAO", QuickCodes::offers);
        m.put("SCSHQW", QuickCodes::ship);
        m.put("GQWCSH", (st, b) -> history(st, b, "SCSHQW", "GQWCSH"));
        m.put("SQWB", QuickCodes::feed);
        m.put("GWSQBI", (st, b) -> history(st, b, "SQWB", "GWSQBI"));
        m.put("GSC", QuickCodes::classes);
        m.put("GPHOFF", QuickCodes::lineOffers);
        m.put("PM", QuickCodes::pay);
        m.put("QBM", QuickCodes::lineBalance);
        m.put("ROFF", (st, b) -> renew(st, b, "ROFF"));
        m.put("PROFF", (st, b) -> renew(st, b, "PROFF"));
    }

    static String money(double v) {
        return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(v);
    }

    /** An amount sent as a JSON number or numeric text; -1 when absent or not a number. */
    private static double amount(JsonObject b, String key) {
        return Math.round(Handler.amount(b, key, -1) * 100) / 100.0;
    }

    private static String left(State.Account a) {
        return "\nرصيدكم المتبقي : " + money(a.quick) + " ريال";
    }

    private static String shortOf(State.Account a, double amt) {
        return "عفواً ، رصيدكم غير كافٍ ، المبلغ المطلوب " + money(amt) + " ريال ورصيدكم الحالي " + money(a.quick) + " ريال";
    }

    private static Op record(State st, State.Account a, String code, String no, long offer, double amt, String details) {
        Op op = new Op();
        op.id = st.newId();
        op.code = code;
        op.from = a.id;
        op.no = no;
        op.offer = offer;
        op.amt = amt;
        op.details = details;
        op.date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        op.millis = System.currentTimeMillis();
        st.quickOps.add(op);
        return op;
    }

    /** GWAQWB: my Quick balance, b, with notes as the title the screen shows. */
    private static String balance(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        String notes = "رصيدكم الحالي :\n" + (a.quick >= 0 ? "لكم" : "عليكم") + " " + money(Math.abs(a.quick)) + " ريال";
        return Reply.rows("GWAQWB", List.of(Reply.row("ID", a.id, "notes", notes, "b", a.quick)));
    }

    /** GQWAO: the Quick Wi-Fi packages. */
    private static String offers(State st, JsonObject b) {
        if (st.session(b) == null) return Reply.DENIED;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Offer o : st.quickOffers) {
            rows.add(Reply.row("ID", o.id, "n", o.name, "p", o.points, "pAmt", o.pointPrice, "d", o.validity, "amt", o.price()));
        }
        return Reply.rows("GQWAO", rows);
    }

    /** GQWCSH / GWSQBI: my shipments or feeds, oldest first. */
    private static String history(State st, JsonObject b, String kind, String code) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Op op : st.quickOps) {
            if (op.from == a.id && op.code.equals(kind)) rows.add(Reply.row("date", op.date, "amt", op.amt, "d", op.details));
        }
        return Reply.rows(code, rows);
    }

    /** SCSHQW {custmoerNo, cardTypeID}: ships a package to an account, paid from my Quick balance. */
    private static String ship(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        String no = str(b, "custmoerNo").trim();
        Offer o = null;
        for (Offer x : st.quickOffers) {
            if (x.id == num(b, "cardTypeID")) o = x;
        }
        if (o == null) return Reply.action("SCSHQW", -1, "عفواً ، الباقة المطلوبة غير موجودة");
        State.Account to = st.byLogin(no);
        if (to == null) return Reply.action("SCSHQW", -1, "عفواً ، رقم الحساب " + no + " غير موجود");
        long now = System.currentTimeMillis();
        for (Op op : st.quickOps) {
            if (op.code.equals("SCSHQW") && op.from == a.id && op.no.equals(no) && op.offer == o.id && now - op.millis < REPEAT_MS) {
                return REPEATED;
            }
        }
        if (o.price() > a.quick) return Reply.action("SCSHQW", -1, shortOf(a, o.price()));
        a.quick -= o.price();
        Op op = record(st, a, "SCSHQW", no, o.id, o.price(), "شحن " + o.name + " (" + o.points + " نقطة) للحساب " + no + " - " + to.name);
        return Reply.action("SCSHQW", op.id, "تم شحن " + o.name + " للحساب " + no + " - " + to.name + " بنجاح" + left(a));
    }

    /** SQWB {accountPhone, Amount, notes}: moves Amount from my Quick balance to another account's. */
    private static String feed(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        String no = str(b, "accountPhone").trim();
        State.Account to = st.byLogin(no);
        double amt = amount(b, "Amount");
        if (to == null) return Reply.action("SQWB", -1, "عفواً ، رقم الحساب " + no + " غير موجود");
        if (to == a) return Reply.action("SQWB", -1, "عفواً ، لا يمكنكم تغذية حسابكم نفسه");
        if (amt <= 0) return Reply.action("SQWB", -1, "عفواً ، المبلغ غير صحيح");
        if (amt > a.quick) return Reply.action("SQWB", -1, shortOf(a, amt));
        a.quick -= amt;
        to.quick += amt;
        Op op = record(st, a, "SQWB", no, -1, amt, "تغذية حساب " + to.name + " (" + no + ") : " + str(b, "notes"));
        return Reply.action("SQWB", op.id, "تمت تغذية حساب " + to.name + " بمبلغ " + money(amt) + " ريال بنجاح" + left(a));
    }

    private static Line line(State st, String no, String service) {
        for (Line l : st.lines) {
            if (l.no.equals(no) && l.service.equals(service)) return l;
        }
        return null;
    }

    /** The refusal for a number that no known operator has, or null when the line exists. */
    private static String unknown(State st, String code, String no, String service) {
        if (!SERVICES.containsKey(service)) return Reply.action(code, -1, "عفواً ، الرقم " + no + " لا يتبع أي مشغل معروف");
        if (line(st, no, service) == null) return Reply.action(code, -1, "عفواً ، الرقم " + no + " غير مشترك لدى " + SERVICES.get(service));
        return null;
    }

    /** GSC {serviceType, mobileType}: the classes of that service and line kind. */
    private static String classes(State st, JsonObject b) {
        if (st.session(b) == null) return Reply.DENIED;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (PayClass c : st.payClasses) {
            if (c.service.equals(str(b, "serviceType")) && c.kind == num(b, "mobileType")) {
                rows.add(Reply.row("ID", c.id, "cn", c.name, "amt", c.amt));
            }
        }
        return Reply.rows("GSC", rows);
    }

    /** GPHOFF {serviceType, phoneNumber}: the offers on the number. */
    private static String lineOffers(State st, JsonObject b) {
        if (st.session(b) == null) return Reply.DENIED;
        Line l = line(st, str(b, "phoneNumber"), str(b, "serviceType"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (LineOffer o : l == null ? new ArrayList<LineOffer>() : l.offers) {
            rows.add(Reply.row("offer_id", o.id, "offer_name", o.name, "eff_date", o.eff, "exp_date", o.exp));
        }
        return Reply.rows("GPHOFF", rows);
    }

    /** QBM {serviceType, phoneNumber}: the number's balance or bill; for 42103 the ID is its kind. */
    private static String lineBalance(State st, JsonObject b) {
        if (st.session(b) == null) return Reply.DENIED;
        String no = str(b, "phoneNumber");
        String service = str(b, "serviceType");
        String refused = unknown(st, "QBM", no, service);
        if (refused != null) return refused;
        Line l = line(st, no, service);
        String head = "الرقم " + no + " (" + SERVICES.get(service) + (l.kind == 1 ? " - دفع مسبق" : l.kind == 2 ? " - فوترة" : "") + ")\n";
        String notes = l.kind == 1 ? "الرصيد الحالي : " + money(l.balance) + " ريال"
                : l.balance < 0 ? "المبلغ المستحق : " + money(-l.balance) + " ريال"
                : "لا توجد مستحقات ، الرصيد : " + money(l.balance) + " ريال";
        return Reply.action("QBM", service.equals("42103") ? l.kind : 1, head + notes);
    }

    /** PM {serviceType, phoneNumber, classID, Amount}: pays the class (or Amount) to the number from my Quick balance. */
    private static String pay(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        String no = str(b, "phoneNumber");
        String service = str(b, "serviceType");
        String refused = unknown(st, "PM", no, service);
        if (refused != null) return refused;
        double amt = amount(b, "Amount");
        if (num(b, "classID") > 0) {
            PayClass c = null;
            for (PayClass x : st.payClasses) {
                if (x.id == num(b, "classID") && x.service.equals(service)) c = x;
            }
            if (c == null) return Reply.action("PM", -1, "عفواً ، الفئة المختارة غير موجودة");
            amt = c.amt;
        }
        if (amt <= 0) return Reply.action("PM", -1, "عفواً ، المبلغ غير صحيح");
        if (amt > a.quick) return Reply.action("PM", -1, shortOf(a, amt));
        a.quick -= amt;
        line(st, no, service).balance += amt;
        return Reply.action("PM", st.newId(), "تم تسديد " + money(amt) + " ريال للرقم " + no + " (" + SERVICES.get(service) + ") بنجاح" + left(a));
    }

    /**
     * ROFF / PROFF {serviceType, phoneNumber, offer_id}: renews the offer on the number. ROFF
     * takes its price from the number's balance (a pre-paid number needs the credit; a bill
     * grows); PROFF pays it from my Quick balance, and with isDibited 1 also puts 100 on the
     * number.
     */
    private static String renew(State st, JsonObject b, String code) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        String no = str(b, "phoneNumber");
        String service = str(b, "serviceType");
        String refused = unknown(st, code, no, service);
        if (refused != null) return refused;
        Line l = line(st, no, service);
        LineOffer o = null;
        for (LineOffer x : l.offers) {
            if (x.id.equals(str(b, "offer_id"))) o = x;
        }
        if (o == null) return Reply.action(code, -1, "عفواً ، الباقة غير موجودة على الرقم " + no);
        boolean paid = code.equals("PROFF");
        double extra = paid && num(b, "isDibited") == 1 ? 100 : 0;
        if (!paid && l.kind == 1 && l.balance < o.price) {
            return Reply.action(code, -1, "عفواً ، رصيد الرقم " + no + " (" + money(l.balance) + " ريال) لا يكفي لتجديد " + o.name + " بسعر " + money(o.price) + " ريال");
        }
        if (paid && o.price + extra > a.quick) return Reply.action(code, -1, shortOf(a, o.price + extra));
        if (paid) {
            a.quick -= o.price + extra;
            l.balance += extra;
        } else {
            l.balance -= o.price;
        }
        DateTimeFormatter f = DateTimeFormatter.BASIC_ISO_DATE;
        LocalDate today = LocalDate.now();
        LocalDate exp = LocalDate.parse(o.exp, f);
        if (exp.isBefore(today)) {
            o.eff = today.format(f);
            exp = today;
        }
        o.exp = exp.plusDays(o.days).format(f);
        return Reply.action(code, st.newId(), "تم " + (paid ? "تسديد وتجديد " : "تجديد ") + o.name + " للرقم " + no
                + " بنجاح حتى " + o.exp + (paid ? left(a) : "\nرصيد الرقم : " + money(l.balance) + " ريال"));
    }
}
