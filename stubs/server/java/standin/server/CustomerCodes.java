/*
 * Stand-in for the app's server: the web API the app talks to is not in this repository and
 * cannot be had, so this in-JVM server answers its codes from in-memory state for tests.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.server.Handler.amount;
import static standin.server.Handler.num;
import static standin.server.Handler.str;

/**
 * An owner's sell points and distributors (customers: each one an account of its own), their
 * pricing groups and the group prices of the owner's packages, the app users attached to the
 * owner or to a customer, money transfers between accounts, notifications to a group's members,
 * suggestions, and the networks' competition questions.
 */
public final class CustomerCodes {

    /** A sell point ("s") or distributor ("c") of the owner; it is the account {@code account}. */
    public static class Customer {
        public long id;
        public long owner;
        public long account;
        public String type = "s";
        public String name = "";
        public String tradeName = "";
        /** -1: none, which puts it in the owner's default group. */
        public long group = -1;
        public double ceiling;
        public boolean active = true;
        public boolean stopped;
        public String reason = "";
        public String city = "";
        public String address = "";
        public String notes = "";
        public String enterTime = "";
        public String activeTime = "";
        public String stopTime = "";
    }

    /** A pricing group of an owner's customers. */
    public static class Group {
        public long id;
        public long owner;
        public String name = "";
        public String notes = "";
        public boolean isDefault;
        public boolean sell;
        public boolean ship;
        public boolean receive;
        public double discount;
    }

    /** The price of package {@code pack} for the customers of group {@code group}. */
    public static class Price {
        public long id;
        public long group;
        public long pack;
        public double cost;
        public double amount;
    }

    /** An app account working for an owner (customer -1) or for one of its customers. */
    public static class AppUser {
        public long id;
        public long owner;
        public long customer = -1;
        public long account;
        public double ceiling;
        public boolean active = true;
        public boolean admin;
        public boolean stopped;
        public String reason = "";
        public String notes = "";
        public String enterTime = "";
        public String activeTime = "";
        public String stopTime = "";
    }

    /** Money moved from one account's balance to another's. */
    public static class Transfer {
        public long id;
        public long from;
        public long to;
        public double amount;
        public String notes = "";
        public String time = "";
    }

    /** A notification an owner sent to a group: the notices it made for the members. */
    public static class Sent {
        public long id;
        public long from;
        public long group;
        public String title = "";
        public String text = "";
        public String time = "";
        public List<Long> notices = new ArrayList<>();
    }

    public static class Suggestion {
        public long id;
        public long account;
        public String title = "";
        public String message = "";
        public String notes = "";
        public String time = "";
    }

    private CustomerCodes() {
    }

    static void register(Map<String, Handler> m) {
        m.put("GC", (st, b) -> customers(st, b, "GC"));
        m.put("GCFAS", (st, b) -> customers(st, b, "GCFAS"));
        m.put("GCP", (st, b) -> customers(st, b, "GCP"));
        m.put("AC", CustomerCodes::addCustomer);
        m.put("UCD", CustomerCodes::updateCustomer);
        m.put("RAWCB", CustomerCodes::statement);
        m.put("SDM", CustomerCodes::transfer);
        m.put("AUA", CustomerCodes::addUser);
        m.put("GUA", CustomerCodes::users);
        m.put("UUA", (st, b) -> updateUser(st, b, "UUA"));
        m.put("UUAAMS", (st, b) -> updateUser(st, b, "UUAAMS"));
        m.put("GCGI", CustomerCodes::groups);
        m.put("IWCTG", (st, b) -> saveGroup(st, b, "IWCTG"));
        m.put("UWCTG", (st, b) -> saveGroup(st, b, "UWCTG"));
        m.put("DWCTG", CustomerCodes::deleteGroup);
        m.put("GWCTGPD", CustomerCodes::prices);
        m.put("IWCTGP", (st, b) -> savePrice(st, b, "IWCTGP"));
        m.put("UWCTGP", (st, b) -> savePrice(st, b, "UWCTGP"));
        m.put("DWCTGP", (st, b) -> savePrice(st, b, "DWCTGP"));
        m.put("SUAN", CustomerCodes::notify);
        m.put("GSUAN", CustomerCodes::sentList);
        m.put("SUAS", CustomerCodes::suggest);
        m.put("GWAIHC", CustomerCodes::competingNetworks);
        m.put("GANCFU", CustomerCodes::openQuestions);
        m.put("GWACCHFU", CustomerCodes::choices);
        m.put("IWACCHA", CustomerCodes::answer);
        m.put("GWCAI", CustomerCodes::myQuestions);
        m.put("IWAC", CustomerCodes::addQuestion);
        // A question ends when its window closes, also for the home screen's count and result
        // pop-up (AccountCodes, registered before this).
        for (String code : new String[]{"GANCFUC", "GANCFUCR"}) {
            Handler home = m.get(code);
            if (home != null) m.put(code, (st, b) -> {
                close(st);
                return home.handle(st, b);
            });
        }
    }

    // ---- helpers

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    static String money(double d) {
        return new DecimalFormat("#,###.##", DecimalFormatSymbols.getInstance(Locale.US)).format(d);
    }

    /** A number sent as a JSON number or numeric text; NaN when absent or not a number. */
    /** Text the app sends with '+' for spaces, and "لايوجد" for nothing. */
    static String plain(String s) {
        s = s.replace('+', ' ').trim();
        return s.equals("لايوجد") ? "" : s;
    }

    static boolean flag(JsonObject b, String key) {
        String s = str(b, key);
        return s.equals("1") || s.equals("true");
    }

    static String done(String code, long id, String notes) {
        return Reply.action(code, id, notes);
    }

    static String refuse(String code, String notes) {
        return Reply.action(code, -1, notes);
    }

    /** The network the account owns, or null. */
    static State.Network ownNetwork(State st, State.Account a) {
        for (State.Network n : st.networks) {
            if (n.owner == a.id) return n;
        }
        return null;
    }

    static Customer customer(State st, State.Account owner, long id) {
        for (Customer c : st.customers) {
            if (c.id == id && c.owner == owner.id) return c;
        }
        return null;
    }

    static Group group(State st, State.Account owner, long id) {
        for (Group g : st.groups) {
            if (g.id == id && g.owner == owner.id) return g;
        }
        return null;
    }

    /** The customer's group; one without a group belongs to its owner's default group. */
    static long groupOf(State st, Customer c) {
        if (c.group > 0) return c.group;
        for (Group g : st.groups) {
            if (g.owner == c.owner && g.isDefault) return g.id;
        }
        return -1;
    }

    // ---- customers

    /** GC (all), GCFAS (those under their ceiling, to settle) and GCP (to transfer to) of customerType. */
    private static String customers(State st, JsonObject b, String code) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Customer c : st.customers) {
            State.Account acc = st.account(c.account);
            if (c.owner != a.id || !c.type.equals(str(b, "customerType"))) continue;
            if (code.equals("GCFAS") && !(c.ceiling > 0 && acc.balance < c.ceiling)) continue;
            String by = a.name;
            Map<String, Object> row = Reply.row("ID", c.id, "ct", c.type.equals("c") ? 1 : 2, "cn", c.name,
                    "tel", acc.phone, "am", c.ceiling, "un", by, "eT", c.enterTime, "isA", c.active,
                    "acT", c.active ? c.activeTime : "", "uA", c.active ? by : "", "isS", c.stopped,
                    "sT", c.stopped ? c.stopTime : "", "uS", c.stopped ? by : "", "b", acc.balance, "rs", c.reason);
            if (code.equals("GCP")) row.put("acc", c.account);
            else row.put("g", c.group);
            rows.add(row);
        }
        return Reply.rows(code, rows);
    }

    /**
     * AC: a new sell point or distributor. Its phone is its account: an existing one is linked to
     * the owner's network; otherwise an account is opened, waiting for activation (AUACC) with the
     * code given in the notes.
     */
    private static String addCustomer(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        String type = str(b, "customerType");
        String phone = str(b, "tellNo");
        String kind = type.equals("c") ? "الموزع" : "نقطة البيع";
        if (!type.equals("s") && !type.equals("c") || phone.isEmpty() || str(b, "customerName").isEmpty()) {
            return refuse("AC", "بيانات " + kind + " غير مكتملة");
        }
        State.Account acc = st.byLogin(phone);
        for (Customer c : st.customers) {
            if (c.owner == a.id && acc != null && c.account == acc.id) {
                return refuse("AC", "رقم الهاتف " + phone + " مسجل مسبقاً باسم " + c.name);
            }
        }
        String activation = "";
        if (acc == null) {
            acc = new State.Account();
            acc.id = st.newId();
            acc.phone = phone;
            acc.userName = phone;
            acc.name = str(b, "customerName");
            acc.address = plain(str(b, "address"));
            acc.per.addAll(Arrays.asList(1, 4, 5, 9));
            acc.active = false;
            acc.activation = activation = String.valueOf(1000 + acc.id * 7919 % 9000);
            st.accounts.add(acc);
        }
        State.Network n = ownNetwork(st, a);
        if (n != null && !acc.networks.contains(n.id)) acc.networks.add(n.id);
        Customer c = new Customer();
        c.id = st.newId();
        c.owner = a.id;
        c.account = acc.id;
        c.type = type;
        c.name = str(b, "customerName");
        c.tradeName = plain(str(b, "tradeName"));
        c.ceiling = Math.max(0, amount(b, "amount", Double.NaN));
        c.active = flag(b, "isActive");
        c.city = str(b, "city");
        c.address = plain(str(b, "address"));
        c.notes = plain(str(b, "notes"));
        c.enterTime = now();
        c.activeTime = c.active ? c.enterTime : "";
        st.customers.add(c);
        return done("AC", c.id, "تم إضافة حساب " + kind + " " + c.name + " بنجاح"
                + (activation.isEmpty() ? "" : "\nرمز تفعيل الحساب : " + activation));
    }

    /** UCD: name, group, active/stopped (with the reason) and ceiling of one of my customers. */
    private static String updateCustomer(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        Customer c = customer(st, a, num(b, "ID"));
        if (c == null) return refuse("UCD", "الحساب غير موجود ضمن حساباتك");
        long gid = num(b, "groupID");
        if (gid > 0 && group(st, a, gid) == null) return refuse("UCD", "المجموعة غير موجودة");
        boolean stop = flag(b, "isStop");
        if (stop && plain(str(b, "stopReason")).isEmpty()) return refuse("UCD", "يرجى إدخال سبب التوقيف");
        if (!str(b, "customerName").trim().isEmpty()) c.name = str(b, "customerName").trim();
        c.group = gid;
        c.ceiling = Math.max(0, amount(b, "amountSlating", Double.NaN));
        if (flag(b, "isActive") && !c.active) c.activeTime = now();
        if (stop && !c.stopped) c.stopTime = now();
        c.active = flag(b, "isActive");
        c.stopped = stop;
        c.reason = stop ? plain(str(b, "stopReason")) : "";
        return done("UCD", c.id, "تم تعديل بيانات حساب " + c.name + " بنجاح");
    }

    /** RAWCB: the transfers of a customer's account between two dates, optionally after its opening balance. */
    private static String statement(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        Customer c = customer(st, a, num(b, "customerID"));
        if (c == null) return Reply.rows("RAWCB", new ArrayList<>());
        State.Account acc = st.account(c.account);
        String d1 = str(b, "date1");
        String d2 = str(b, "date2");
        double opening = acc.balance;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Transfer t : st.transfers) {
            double in = t.to == acc.id ? t.amount : t.from == acc.id ? -t.amount : 0;
            String day = t.time.substring(0, 10);
            if (in == 0 || day.compareTo(d1) < 0) continue;
            opening -= in;
            if (day.compareTo(d2) > 0) continue;
            State.Account other = st.account(in > 0 ? t.from : t.to);
            rows.add(Reply.row("curN", "ريال يمني", "docN", in > 0 ? "تحويل وارد" : "تحويل صادر", "date", t.time,
                    "am", Math.max(0, -in), "am2", Math.max(0, in), "mc", Math.max(0, -in), "mc2", Math.max(0, in),
                    "n", (in > 0 ? "من " : "إلى ") + (other == null ? "" : other.name) + " _ " + t.notes));
        }
        if (b.has("withBalance") && b.get("withBalance").getAsBoolean()) {
            rows.add(0, Reply.row("curN", "ريال يمني", "docN", "رصيد سابق", "date", d1,
                    "am", Math.max(0, -opening), "am2", Math.max(0, opening), "mc", Math.max(0, -opening),
                    "mc2", Math.max(0, opening), "n", "الرصيد السابق حتى " + d1));
        }
        return Reply.rows("RAWCB", rows);
    }

    /**
     * SDM: moves Amount from my balance to a customer's account (isCustomer "1", accountPhone =
     * its account ID) or to any account of my network by its number (isCustomer "2").
     */
    private static String transfer(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        double amount = amount(b, "Amount", Double.NaN);
        String to = str(b, "accountPhone").trim();
        State.Account target = null;
        if (str(b, "isCustomer").equals("1")) {
            for (Customer c : st.customers) {
                if (c.owner == a.id && String.valueOf(c.account).equals(to)) {
                    if (c.stopped) return refuse("SDM", "حساب " + c.name + " موقف، لا يمكن التحويل إليه");
                    target = st.account(c.account);
                }
            }
        } else {
            State.Account t = st.byLogin(to);
            State.Network own = ownNetwork(st, a);
            for (long n : t == null ? new ArrayList<Long>() : t.networks) {
                if (a.networks.contains(n) || own != null && own.id == n) target = t;
            }
        }
        if (target == null || target.id == a.id) {
            return refuse("SDM", "رقم الحساب " + to + " غير موجود ضمن " + (str(b, "isCustomer").equals("1") ? "حساباتك" : "شبكتك"));
        }
        if (!(amount > 0)) return refuse("SDM", "المبلغ غير صحيح");
        if (amount > a.balance) {
            return refuse("SDM", "رصيدك لا يكفي لإتمام العملية، رصيدك الحالي : " + money(a.balance));
        }
        a.balance -= amount;
        target.balance += amount;
        Transfer t = new Transfer();
        t.id = st.newId();
        t.from = a.id;
        t.to = target.id;
        t.amount = amount;
        t.notes = str(b, "notes");
        t.time = now();
        st.transfers.add(t);
        return done("SDM", t.id, "تم تحويل مبلغ " + money(amount) + " ريال إلى حساب " + target.name
                + " بنجاح\nرصيدك الحالي : " + money(a.balance));
    }

    // ---- app users

    /** AUA: attaches the account numbered userNo as a user of my agency ("a") or of my customer. */
    private static String addUser(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        long customer = -1;
        if (!str(b, "userType").equals("a")) {
            Customer c = customer(st, a, num(b, "customerID"));
            if (c == null) return refuse("AUA", "الحساب غير موجود ضمن حساباتك");
            customer = c.id;
        }
        String no = plain(str(b, "userNo"));
        State.Account acc = st.byLogin(no);
        if (acc == null && no.matches("\\d+")) acc = st.account(Long.parseLong(no));
        if (acc == null) return refuse("AUA", "رقم الحساب " + no + " غير موجود");
        for (AppUser u : st.appUsers) {
            if (u.owner == a.id && u.customer == customer && u.account == acc.id) {
                return refuse("AUA", "المستخدم " + acc.name + " مضاف مسبقاً");
            }
        }
        AppUser u = new AppUser();
        u.id = st.newId();
        u.owner = a.id;
        u.customer = customer;
        u.account = acc.id;
        u.ceiling = Math.max(0, amount(b, "amount", Double.NaN));
        u.active = flag(b, "isActive");
        u.admin = flag(b, "isAdmin");
        u.notes = plain(str(b, "notes"));
        u.enterTime = now();
        u.activeTime = u.active ? u.enterTime : "";
        st.appUsers.add(u);
        return done("AUA", u.id, "تم إضافة المستخدم " + acc.name + " بنجاح");
    }

    /** GUA: the app users I added, for my agency and for my customers. */
    private static String users(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (AppUser u : st.appUsers) {
            if (u.owner != a.id) continue;
            State.Account acc = st.account(u.account);
            rows.add(Reply.row("ID", u.id, "uAn", acc.name, "tel", acc.phone, "am", u.ceiling, "b", acc.balance,
                    "un", a.name, "eT", u.enterTime, "isA", u.active, "acT", u.active ? u.activeTime : "",
                    "uA", u.active ? a.name : "", "isS", u.stopped, "sT", u.stopped ? u.stopTime : "",
                    "uS", u.stopped ? a.name : "", "isAdmin", u.admin, "rs", u.reason));
        }
        return Reply.rows("GUA", rows);
    }

    /** UUA (status, admin, ceiling) and UUAAMS (renew the ceiling) of one of my app users. */
    private static String updateUser(State st, JsonObject b, String code) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        AppUser u = null;
        for (AppUser x : st.appUsers) {
            if (x.id == num(b, "ID") && x.owner == a.id) u = x;
        }
        if (u == null) return refuse(code, "المستخدم غير موجود");
        double ceiling = amount(b, "amount", Double.NaN);
        if (!(ceiling >= 0)) return refuse(code, "مبلغ السقف غير صحيح");
        u.ceiling = ceiling;
        String name = st.account(u.account).name;
        if (code.equals("UUAAMS")) {
            return done(code, u.id, "تم تجديد سقف المستخدم " + name + " إلى " + money(ceiling) + " بنجاح");
        }
        boolean stop = flag(b, "isStop");
        if (flag(b, "isActive") && !u.active) u.activeTime = now();
        if (stop && !u.stopped) u.stopTime = now();
        u.active = flag(b, "isActive");
        u.stopped = stop;
        u.reason = stop ? plain(str(b, "reasonStop")) : "";
        u.admin = flag(b, "isAdmin");
        return done(code, u.id, "تم تعديل بيانات المستخدم " + name + " بنجاح");
    }

    // ---- groups and prices

    /** GCGI: my customer groups. */
    private static String groups(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Group g : st.groups) {
            if (g.owner == a.id) {
                rows.add(Reply.row("ID", g.id, "g", g.name, "d", g.isDefault, "s", g.sell, "sh", g.ship,
                        "r", g.receive, "ds", g.discount, "n", g.notes));
            }
        }
        return Reply.rows("GCGI", rows);
    }

    /** IWCTG (add) and UWCTG (save group ID): a name unique among mine; one default group at most. */
    private static String saveGroup(State st, JsonObject b, String code) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        Group g = code.equals("IWCTG") ? new Group() : group(st, a, num(b, "ID"));
        String name = str(b, "groupName").trim();
        if (g == null) return refuse(code, "المجموعة غير موجودة");
        if (name.isEmpty()) return refuse(code, "يرجى إدخال إسم المجموعة");
        for (Group x : st.groups) {
            if (x.owner == a.id && x != g && x.name.equals(name)) return refuse(code, "إسم المجموعة " + name + " موجود مسبقاً");
        }
        boolean isDefault = b.get("isDefault").getAsBoolean();
        for (Group x : st.groups) {
            if (isDefault && x.owner == a.id) x.isDefault = false;
        }
        g.name = name;
        g.notes = str(b, "notes");
        g.sell = b.get("canSell").getAsBoolean();
        g.ship = b.get("canShiping").getAsBoolean();
        g.receive = b.get("canReceiveMoney").getAsBoolean();
        g.discount = Math.max(0, amount(b, "discount", Double.NaN));
        g.isDefault = isDefault;
        if (code.equals("IWCTG")) {
            g.id = st.newId();
            g.owner = a.id;
            st.groups.add(g);
            return done(code, g.id, "تم إضافة المجموعة " + name + " بنجاح");
        }
        return done(code, g.id, "تم تعديل المجموعة " + name + " بنجاح");
    }

    /** DWCTG: refused while the group still has prices; its customers fall back to the default group. */
    private static String deleteGroup(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        Group g = group(st, a, num(b, "ID"));
        if (g == null) return refuse("DWCTG", "المجموعة غير موجودة");
        for (Price p : st.prices) {
            if (p.group == g.id) {
                return refuse("DWCTG", "لا يمكن حذف المجموعة " + g.name + " لوجود تسعيرات باقات مرتبطة بها، قم بحذف التسعيرات أولاً");
            }
        }
        for (Customer c : st.customers) {
            if (c.group == g.id) c.group = -1;
        }
        st.groups.remove(g);
        return done("DWCTG", g.id, "تم حذف المجموعة " + g.name + " بنجاح");
    }

    /** GWCTGPD: the prices of my group groupID, with their packages' fields. */
    private static String prices(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        List<Map<String, Object>> rows = new ArrayList<>();
        State.Network n = ownNetwork(st, a);
        for (Price p : st.prices) {
            State.Pack k = State.pack(n, p.pack);
            if (p.group != num(b, "groupID") || group(st, a, p.group) == null || k == null) continue;
            rows.add(Reply.row("gtID", p.id, "ID", k.id, "t", k.name, "sysT", k.sys, "isS", k.stop, "sr", k.stopReason,
                    "n", k.notes, "s", k.size, "h", k.hours, "d", k.validity, "cost", p.cost, "amt", p.amount));
        }
        return Reply.rows("GWCTGPD", rows);
    }

    /** IWCTGP (add), UWCTGP (change) and DWCTGP (delete) the price of one of my packages in one of my groups. */
    private static String savePrice(State st, JsonObject b, String code) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        Group g = group(st, a, num(b, "groupID"));
        State.Pack k = State.pack(ownNetwork(st, a), num(b, "cardTypeID"));
        if (g == null || k == null) return refuse(code, "المجموعة أو الباقة غير موجودة");
        Price p = null;
        for (Price x : st.prices) {
            if (x.group == g.id && (code.equals("IWCTGP") ? x.pack == k.id : x.id == num(b, "ID"))) p = x;
        }
        String what = "الباقة " + k.name + " للمجموعة " + g.name;
        if (code.equals("IWCTGP") && p != null) return refuse(code, "تسعيرة " + what + " موجودة مسبقاً");
        if (!code.equals("IWCTGP") && p == null) return refuse(code, "التسعيرة غير موجودة");
        if (code.equals("DWCTGP")) {
            st.prices.remove(p);
            return done(code, p.id, "تم حذف تسعيرة " + what + " بنجاح");
        }
        double cost = amount(b, "costAmount", Double.NaN);
        double price = amount(b, "amount", Double.NaN);
        if (!(cost >= 0 && price >= cost)) return refuse(code, "السعر للزبون يجب ألا يقل عن السعر لنقطة البيع");
        if (p == null) {
            p = new Price();
            p.id = st.newId();
            p.group = g.id;
            p.pack = k.id;
            st.prices.add(p);
        }
        p.cost = cost;
        p.amount = price;
        return done(code, p.id, "تم حفظ تسعيرة " + what + " بنجاح");
    }

    // ---- notifications and suggestions

    /** SUAN: a notice for every member of my group groupID (-1: all my customers). */
    private static String notify(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        long gid = num(b, "groupID");
        if (gid != -1 && group(st, a, gid) == null) return refuse("SUAN", "المجموعة غير موجودة");
        if (str(b, "title").isEmpty() || str(b, "contentTxt").isEmpty()) return refuse("SUAN", "يرجى إدخال عنوان ومحتوى الإشعار");
        Sent s = new Sent();
        s.id = st.newId();
        s.from = a.id;
        s.group = gid;
        s.title = str(b, "title");
        s.text = str(b, "contentTxt");
        s.time = now();
        for (Customer c : st.customers) {
            if (c.owner != a.id || gid != -1 && groupOf(st, c) != gid) continue;
            State.Notice n = new State.Notice();
            n.id = st.newId();
            n.account = c.account;
            n.title = s.title;
            n.text = s.text;
            n.time = s.time;
            st.notices.add(n);
            s.notices.add(n.id);
        }
        if (s.notices.isEmpty()) return refuse("SUAN", "لا يوجد مشتركين في " + str(b, "groupName"));
        st.sent.add(s);
        return done("SUAN", s.id, "تم إرسال الإشعار إلى " + s.notices.size() + " مشترك في " + str(b, "groupName") + " بنجاح");
    }

    /** GSUAN: what I sent, with its recipients, how many got it on their device and how many read it. */
    private static String sentList(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Sent s : st.sent) {
            if (s.from != a.id) continue;
            int got = 0;
            int read = 0;
            for (State.Notice n : st.notices) {
                if (!s.notices.contains(n.id)) continue;
                if (n.sent) got++;
                if (n.shown) read++;
            }
            rows.add(Reply.row("t", s.title, "txt", s.text, "eT", s.time, "co", s.notices.size(), "coSh", got, "coR", read));
        }
        return Reply.rows("GSUAN", rows);
    }

    /** SUAS: keeps my suggestion for the app owner. */
    private static String suggest(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        if (str(b, "title").trim().isEmpty() || str(b, "message").trim().isEmpty()) {
            return refuse("SUAS", "يرجى إدخال عنوان ونص المقترح");
        }
        Suggestion s = new Suggestion();
        s.id = st.newId();
        s.account = a.id;
        s.title = str(b, "title");
        s.message = str(b, "message");
        s.notes = str(b, "notes").equals("لا يوجد") ? "" : str(b, "notes");
        s.time = now();
        st.suggestions.add(s);
        return done("SUAS", s.id, "تم إرسال المقترح بنجاح، شكراً لكم");
    }

    // ---- competitions

    static String start(State.Question q) {
        return q.startDate + " " + q.startTime;
    }

    static String end(State.Question q) {
        return q.endDate + " " + q.endTime;
    }

    /** Ends the questions whose time window has passed. */
    static void close(State st) {
        for (State.Question q : st.questions) {
            if (end(q).compareTo(now()) < 0) q.ended = true;
        }
    }

    static boolean open(State.Question q) {
        return !q.ended && start(q).compareTo(now()) <= 0;
    }

    /** GWAIHC: my networks with a question open now, in GACT's row shape. */
    private static String competingNetworks(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        close(st);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Network n : st.networks) {
            boolean running = false;
            for (State.Question q : st.questions) {
                running |= q.network == n.id && open(q);
            }
            State.Account owner = st.account(n.owner);
            if (running && a.networks.contains(n.id)) {
                rows.add(Reply.row("ID", n.id, "acc", n.owner, "an", owner.name, "trdN", n.name, "tNo", owner.phone,
                        "b", a.balance, "logo", "a"));
            }
        }
        return Reply.rows("GWAIHC", rows);
    }

    /** GANCFU: the open questions of network agentID, one of mine. */
    private static String openQuestions(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        close(st);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Question q : st.questions) {
            if (q.network == num(b, "agentID") && a.networks.contains(q.network) && open(q)) {
                rows.add(Reply.row("ID", q.id, "no", q.no, "cN", q.name, "q", q.text, "tE", q.endTime,
                        "dS", q.startDate, "dE", q.endDate, "coW", q.winners, "p", q.prize));
            }
        }
        return Reply.rows("GANCFU", rows);
    }

    /** The question comititionID when the account owns its network (owner true) or is linked to it. */
    static State.Question question(State st, State.Account a, JsonObject b, boolean owner) {
        for (State.Question q : st.questions) {
            State.Network n = st.network(q.network);
            if (q.id == num(b, "comititionID") && (owner ? n.owner == a.id : a.networks.contains(n.id))) return q;
        }
        return null;
    }

    /** GWACCHFU: the choices of a question; only its network's owner is told the right one. */
    private static String choices(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        State.Question q = question(st, a, b, true);
        boolean owner = q != null;
        if (q == null) q = question(st, a, b, false);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Choice c : q == null ? new ArrayList<State.Choice>() : q.choices) {
            rows.add(Reply.row("ID", c.id, "no", c.no, "ch", c.text, "isC", owner && c.correct));
        }
        return Reply.rows("GWACCHFU", rows);
    }

    /** IWACCHA: my one answer to a question of my network, inside its time window. */
    private static String answer(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        close(st);
        State.Question q = question(st, a, b, false);
        if (q == null) return refuse("IWACCHA", "السؤال غير موجود");
        if (q.ended) return refuse("IWACCHA", "عفواً ، انتهى وقت الإجابة على هذا السؤال في " + end(q));
        if (!open(q)) return refuse("IWACCHA", "عفواً ، لم يبدأ وقت الإجابة على هذا السؤال بعد، يبدأ في " + start(q));
        if (q.answers.containsKey(a.id)) return refuse("IWACCHA", "لقد قمت بالإجابة على هذا السؤال مسبقاً");
        for (State.Choice c : q.choices) {
            if (c.id == num(b, "choiceID")) {
                q.answers.put(a.id, c.id);
                return done("IWACCHA", st.newId(), "تم تسجيل إجابتك : " + c.text + " بنجاح\nتظهر النتيجة بعد انتهاء المسابقة في " + end(q));
            }
        }
        return refuse("IWACCHA", "الخيار غير موجود");
    }

    /** GWCAI: the questions of my network, with their answers counted. */
    private static String myQuestions(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        close(st);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Question q : st.questions) {
            if (st.network(q.network).owner != a.id) continue;
            int right = 0;
            for (State.Choice c : q.choices) {
                for (long chosen : q.answers.values()) {
                    if (c.correct && c.id == chosen) right++;
                }
            }
            rows.add(Reply.row("ID", q.id, "no", q.no, "cN", q.name, "q", q.text, "dS", q.startDate, "dE", q.endDate,
                    "tS", q.startTime, "tE", q.endTime, "coW", q.winners, "amt", q.prize, "coA", q.answers.size(),
                    "coAT", right, "coAF", q.answers.size() - right, "isE", q.ended));
        }
        return Reply.rows("GWCAI", rows);
    }

    static String time(JsonObject q, String hour, String minute, String type) {
        int h = (int) num(q, hour) % 12 + (str(q, type).equals("م") ? 12 : 0);
        return String.format(Locale.US, "%02d:%02d", h, num(q, minute));
    }

    /** IWAC: a new question of my network from the question's and the choices' JSON texts. */
    private static String addQuestion(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        State.Network n = ownNetwork(st, a);
        if (n == null) return refuse("IWAC", "لا توجد شبكة خاصة بحسابك");
        JsonObject in = new JsonParser().parse(str(b, "qustion")).getAsJsonObject();
        JsonArray list = new JsonParser().parse(str(b, "lstCh")).getAsJsonArray();
        State.Question q = new State.Question();
        q.text = str(in, "question").trim();
        q.startDate = str(in, "dateStart");
        q.endDate = str(in, "dateEnd");
        q.startTime = time(in, "timeStartHour", "timeStartMinute", "startTimeType");
        q.endTime = time(in, "timeEndHour", "timeEndMinute", "endTimeType");
        q.winners = (int) num(in, "countWiner");
        q.prize = amount(in, "prizeAmount", Double.NaN);
        boolean right = false;
        for (JsonElement e : list) {
            State.Choice c = new State.Choice();
            c.id = st.newId();
            c.no = num(e.getAsJsonObject(), "secondId");
            c.text = str(e.getAsJsonObject(), "text");
            c.correct = e.getAsJsonObject().get("isCorrect").getAsBoolean();
            right |= c.correct;
            q.choices.add(c);
        }
        if (q.text.isEmpty() || q.choices.size() < 2) return refuse("IWAC", "يرجى إدخال السؤال وخيارين على الأقل");
        if (!right) return refuse("IWAC", "يرجى تحديد الإجابة الصحيحة بين الخيارات");
        if (end(q).compareTo(start(q)) <= 0) return refuse("IWAC", "وقت إنتهاء السؤال يجب أن يكون بعد وقت بدئه");
        if (q.winners < 1 || !(q.prize >= 0)) return refuse("IWAC", "يرجى إدخال عدد الفائزين والجائزة");
        q.id = st.newId();
        q.network = n.id;
        q.name = "مسابقة " + n.name;
        for (State.Question x : st.questions) {
            if (x.network == n.id) {
                q.no = Math.max(q.no, x.no);
                q.name = x.name;
            }
        }
        q.no++;
        st.questions.add(q);
        return done("IWAC", q.id, "تم إضافة السؤال رقم " + q.no + " إلى " + q.name + " بنجاح");
    }
}
