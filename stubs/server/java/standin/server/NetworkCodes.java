/*
 * Stand-in for the app's server: the web API the app talks to is not in this repository and
 * cannot be had, so this in-JVM server answers its codes from in-memory state for tests.
 */
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import static standin.server.Handler.amount;
import static standin.server.Handler.num;
import static standin.server.Handler.str;

/**
 * Networks and their cards: linking to a network, its Wi-Fi names, selling cards, shipping
 * packages, top-ups inside a network, balances, statements and the owner's sales reports.
 */
final class NetworkCodes {

    /** A money movement inside one network: a deposit, a card sale, a package shipment or a top-up. */
    public static class Op {
        public long id;
        /** "deposit", "sale", "ship" or "topup". */
        public String kind = "";
        public long network;
        /** The account whose balance with the network pays the amount, and the one it goes to (0 = none). */
        public long from;
        public long to;
        public long pack;
        public double amount;
        /** yyyy-MM-dd HH:mm:ss */
        public String time = "";
        /** Sale: the card sold; shipment: the subscriber number charged. */
        public String card = "";
        public String pass = "";
        /** Sale: the customer phone told of the card. */
        public String phone = "";
        public String notes = "";
        /** Shipment: 1 pending, 2 failed (amount returned), 3 done. */
        public int stat;
        /** The pID the request came with; a sale or shipment repeated with it is refused. */
        public long pid = -1;
    }

    static final String REPEATED = "لقد تم طلب تنفيذ العملية مسبقاً";
    private static final Locale AR = Locale.forLanguageTag("ar");

    private NetworkCodes() {
    }

    static void register(Map<String, Handler> m) {
        m.put("ACCN", NetworkCodes::connect);
        m.put("GACTSW", NetworkCodes::scanned);
        m.put("GAWN", (st, b) -> session(st, b, a -> Reply.rows("GAWN", wifiRows(st, a))));
        m.put("AAWN", NetworkCodes::addWifi);
        m.put("UAWN", NetworkCodes::renameWifi);
        m.put("DAWN", NetworkCodes::deleteWifi);
        m.put("GACT", (st, b) -> session(st, b, a -> Reply.rows("GACT", agents(st, a, false))));
        m.put("GACTL", (st, b) -> session(st, b, a -> Reply.rows("GACTL", agents(st, a, true))));
        m.put("ACT", (st, b) -> packs(st, b, "ACT"));
        m.put("ACTSH", (st, b) -> packs(st, b, "ACTSH"));
        m.put("SC", NetworkCodes::sell);
        m.put("GCS", (st, b) -> history(st, b, "GCS", "sale"));
        m.put("SCSH", NetworkCodes::ship);
        m.put("GCSH", (st, b) -> history(st, b, "GCSH", "ship"));
        m.put("CHKCSH", NetworkCodes::checkShipment);
        m.put("SN", NetworkCodes::lookUp);
        m.put("SDMWifi", NetworkCodes::topUp);
        m.put("GWSBI", NetworkCodes::topUps);
        m.put("GACB", NetworkCodes::cardBalance);
        m.put("GACBD", NetworkCodes::cardBalanceDetails);
        m.put("RAB", NetworkCodes::statement);
        m.put("GWACSRPT", (st, b) -> sales(st, b, "GWACSRPT"));
        m.put("GWACSRPTD", (st, b) -> sales(st, b, "GWACSRPTD"));
        m.put("GWACSRPTS", (st, b) -> sales(st, b, "GWACSRPTS"));
        m.put("GWACSRPTSCT", (st, b) -> sales(st, b, "GWACSRPTSCT"));
        m.put("GWACARPR", NetworkCodes::unsold);
    }

    // ---- shared pieces

    private static String session(State st, JsonObject b, Function<State.Account, String> then) {
        State.Account a = st.session(b);
        return a == null ? Reply.DENIED : then.apply(a);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    /** Linked accounts and the owner may deal with the network. */
    private static boolean linked(State.Account a, State.Network n) {
        return n != null && (a.networks.contains(n.id) || n.owner == a.id);
    }

    /** Failed shipments gave their amount back, so they move nothing. */
    private static boolean counts(Op o) {
        return !(o.kind.equals("ship") && o.stat == 2);
    }

    /** The account's balance with the network: what came to it minus what it paid. */
    private static double balance(State st, long account, long network) {
        double b = 0;
        for (Op o : st.netOps) {
            if (o.network != network || !counts(o)) continue;
            if (o.to == account) b += o.amount;
            if (o.from == account) b -= o.amount;
        }
        return b;
    }

    private static Op op(State st, String kind, State.Network n, long from, long to, double amount, long pid) {
        Op o = new Op();
        o.id = st.newId();
        o.kind = kind;
        o.network = n.id;
        o.from = from;
        o.to = to;
        o.amount = amount;
        o.time = now();
        o.pid = pid;
        st.netOps.add(o);
        return o;
    }

    /** The same sale or shipment (package and number) already made by this account under this pID. */
    private static boolean repeated(State st, State.Account a, String kind, JsonObject b, String number) {
        long pid = num(b, "pID");
        if (pid <= 0) return false;
        for (Op o : st.netOps) {
            if (o.kind.equals(kind) && o.from == a.id && o.pid == pid && o.pack == num(b, "cardTypeID")
                    && (kind.equals("sale") ? o.phone : o.card).equals(number)) return true;
        }
        return false;
    }

    private static String name(State st, long account) {
        State.Account a = st.account(account);
        return a == null ? "" : a.name;
    }

    private static Map<String, Object> agentRow(State st, State.Account a, State.Network n) {
        State.Account owner = st.account(n.owner);
        return Reply.row("ID", n.id, "acc", n.owner, "an", owner == null ? "" : owner.name, "trdN", n.name,
                "tNo", owner == null ? "" : owner.phone, "b", balance(st, a.id, n.id), "logo", "a");
    }

    /** GACT: the networks the account is linked to; GACTL: their logos ("a" = none). */
    private static List<Map<String, Object>> agents(State st, State.Account a, boolean logos) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Network n : st.networks) {
            if (!a.networks.contains(n.id)) continue;
            rows.add(logos ? Reply.row("ID", n.id, "logo", "a") : agentRow(st, a, n));
        }
        return rows;
    }

    private static Map<String, Object> packRow(State.Pack p) {
        return Reply.row("ID", p.id, "t", p.name, "s", p.size, "h", p.hours, "d", p.validity,
                "cost", p.price, "amt", p.price);
    }

    // ---- linking (C1)

    /** ACCN {codeConnect}: links the account to the network with this connect code or number. */
    private static String connect(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        String code = str(b, "codeConnect").trim();
        for (State.Network n : st.networks) {
            State.Account owner = st.account(n.owner);
            if (code.isEmpty() || !(n.code.equalsIgnoreCase(code) || owner != null && owner.phone.equals(code))) {
                continue;
            }
            if (linked(a, n)) {
                return Reply.action("ACCN", -1, "حسابك مرتبط مسبقاً بشبكة " + n.name);
            }
            a.networks.add(n.id);
            return Reply.action("ACCN", n.id, "تم ربط حسابك بشبكة " + n.name + " بنجاح");
        }
        return Reply.action("ACCN", -1, "كود الشبكة غير صحيح، تأكد من الكود وحاول مرة أخرى");
    }

    /** GACTSW {wifiName: JSON array text of scanned SSIDs}: the networks one of whose names was seen. */
    private static String scanned(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        List<String> seen = Reply.GSON.fromJson(str(b, "wifiName"), new TypeToken<List<String>>() { }.getType());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Network n : st.networks) {
            String match = null;
            for (String w : n.wifi) {
                for (String s : seen == null ? Collections.<String>emptyList() : seen) {
                    if (s != null && !s.isEmpty() && !w.isEmpty() && (s.contains(w) || w.contains(s))) match = w;
                }
            }
            if (match == null) continue;
            Map<String, Object> row = agentRow(st, a, n);
            row.put("w", match);
            rows.add(row);
        }
        return Reply.rows("GACTSW", rows);
    }

    // ---- the owner's Wi-Fi names (C2); wID is the name's place in the owner's list, from 1

    private static List<String[]> wifi(State st, State.Account a) {
        List<String[]> names = new ArrayList<>();
        for (State.Network n : st.networks) {
            if (n.owner != a.id) continue;
            for (int i = 0; i < n.wifi.size(); i++) names.add(new String[]{"" + n.id, "" + i, n.wifi.get(i)});
        }
        return names;
    }

    private static List<Map<String, Object>> wifiRows(State st, State.Account a) {
        List<Map<String, Object>> rows = new ArrayList<>();
        List<String[]> names = wifi(st, a);
        for (int i = 0; i < names.size(); i++) rows.add(Reply.row("ID", i + 1, "wn", names.get(i)[2]));
        return rows;
    }

    private static boolean taken(State st, String name, int except) {
        for (State.Network n : st.networks) {
            for (int i = 0; i < n.wifi.size(); i++) {
                if (n.wifi.get(i).equalsIgnoreCase(name) && n.id * 10000 + i != except) return true;
            }
        }
        return false;
    }

    /** AAWN {wifiName}: adds a name to the owner's (first) network. */
    private static String addWifi(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        String name = str(b, "wifiName").trim();
        for (State.Network n : st.networks) {
            if (n.owner != a.id) continue;
            if (name.isEmpty()) return Reply.action("AAWN", -1, "يرجى إدخال اسم الواي فاي");
            if (taken(st, name, -1)) return Reply.action("AAWN", -1, "اسم الواي فاي " + name + " مسجل مسبقاً");
            n.wifi.add(name);
            int wid = 0;
            for (String[] w : wifi(st, a)) {
                wid++;
                if (w[0].equals("" + n.id) && w[1].equals("" + (n.wifi.size() - 1))) break;
            }
            return Reply.action("AAWN", wid, "تمت إضافة اسم الواي فاي " + name + " بنجاح");
        }
        return Reply.action("AAWN", -1, "لا توجد شبكة مسجلة باسم حسابك");
    }

    /** The owner's name with this wID as {network ID, index}, or null. */
    private static int[] wifiAt(State st, State.Account a, long wid) {
        List<String[]> names = wifi(st, a);
        if (wid < 1 || wid > names.size()) return null;
        String[] w = names.get((int) wid - 1);
        return new int[]{Integer.parseInt(w[0]), Integer.parseInt(w[1])};
    }

    /** UAWN {wID, wifiName}: renames one of the owner's names. */
    private static String renameWifi(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        int[] at = wifiAt(st, a, num(b, "wID"));
        String name = str(b, "wifiName").trim();
        if (at == null) return Reply.action("UAWN", -1, "اسم الواي فاي غير موجود في شبكتك");
        if (name.isEmpty()) return Reply.action("UAWN", -1, "يرجى إدخال اسم الواي فاي");
        if (taken(st, name, at[0] * 10000 + at[1])) {
            return Reply.action("UAWN", -1, "اسم الواي فاي " + name + " مسجل مسبقاً");
        }
        st.network(at[0]).wifi.set(at[1], name);
        return Reply.action("UAWN", num(b, "wID"), "تم تعديل اسم الواي فاي إلى " + name + " بنجاح");
    }

    /** DAWN {wID}: removes one of the owner's names. */
    private static String deleteWifi(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        int[] at = wifiAt(st, a, num(b, "wID"));
        if (at == null) return Reply.action("DAWN", -1, "اسم الواي فاي غير موجود في شبكتك");
        String name = st.network(at[0]).wifi.remove(at[1]);
        return Reply.action("DAWN", num(b, "wID"), "تم حذف اسم الواي فاي " + name + " بنجاح");
    }

    // ---- packages, sales and shipments (D1-D3, D5)

    /** ACT / ACTSH {agentID}: the packages of a network the account is linked to. */
    private static String packs(State st, JsonObject b, String code) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        State.Network n = st.network(num(b, "agentID"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Pack p : linked(a, n) ? n.packs : Collections.<State.Pack>emptyList()) {
            if (p.stop) continue;
            Map<String, Object> row = packRow(p);
            double[] price = price(st, a, n, p);
            row.putAll(Reply.row("cost", price[0], "amt", price[1]));
            if (code.equals("ACT")) row.put("hide", p.hide);
            rows.add(row);
        }
        return Reply.rows(code, rows);
    }

    /** What the account pays for package p and the card's price: its group's price row, else the package price. */
    private static double[] price(State st, State.Account a, State.Network n, State.Pack p) {
        for (CustomerCodes.Customer c : st.customers) {
            if (c.owner != n.owner || c.account != a.id) continue;
            for (CustomerCodes.Price x : st.prices) {
                if (x.group == CustomerCodes.groupOf(st, c) && x.pack == p.id) return new double[]{x.cost, x.amount};
            }
        }
        return new double[]{p.price, p.price};
    }

    /** The refusal of a sale or shipment of package p, or null when it may go ahead. */
    private static String refusal(State st, State.Account a, State.Network n, State.Pack p) {
        if (!linked(a, n)) return "حسابك غير مرتبط بهذه الشبكة";
        if (p == null) return "الباقة غير موجودة في شبكة " + n.name;
        if (p.stop) return "عفواً، " + p.name + " موقفة حالياً: " + p.stopReason;
        double have = balance(st, a.id, n.id);
        double cost = price(st, a, n, p)[0];
        if (have < cost) {
            return "عفواً، رصيدك لدى شبكة " + n.name + " (" + fmt(have) + ") لا يكفي لشراء " + p.name
                    + " بسعر " + fmt(cost);
        }
        return null;
    }

    private static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /** SC {agentID, cardTypeID, tellNo}: sells the next unsold card of the package. */
    private static String sell(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        if (repeated(st, a, "sale", b, str(b, "tellNo").trim())) return REPEATED;
        State.Network n = st.network(num(b, "agentID"));
        State.Pack p = State.pack(n, num(b, "cardTypeID"));
        State.Card card = null;
        for (State.Card c : p == null ? Collections.<State.Card>emptyList() : p.cards) {
            if (!c.sold && card == null) card = c;
        }
        String no = p != null && linked(a, n) && card == null
                ? "عفواً، لا توجد كروت متاحة من " + p.name + " حالياً" : refusal(st, a, n, p);
        if (no != null) return Reply.action("SC", -1, no);
        card.sold = true;
        Op o = op(st, "sale", n, a.id, n.owner, price(st, a, n, p)[0], num(b, "pID"));
        o.pack = p.id;
        o.card = card.no;
        o.pass = card.pass;
        o.phone = str(b, "tellNo").trim();
        String notes = "تمت عملية بيع الكرت بنجاح\n" + n.name + " - " + p.name + "\nرقم الكرت : " + card.no
                + "\nكلمة السر : " + card.pass + "\nالسعر : " + fmt(p.price) + " ريال";
        State.Account customer = st.byLogin(o.phone);
        if (!o.phone.isEmpty()) {
            notes += "\nتم إشعار الزبون " + o.phone + " برقم الكرت";
            if (customer != null) notice(st, customer.id, "كرت " + n.name, n.name + " - " + p.name
                    + "\nرقم الكرت : " + card.no + "\nكلمة السر : " + card.pass);
        }
        return Reply.action("SC", o.id, notes);
    }

    private static void notice(State st, long account, String title, String text) {
        State.Notice x = new State.Notice();
        x.id = st.newId();
        x.account = account;
        x.title = title;
        x.text = text;
        x.time = now().substring(0, 16);
        st.notices.add(x);
    }

    /** SCSH {agentID, cardTypeID, custmoerNo}: takes the price and queues the charge of the number. */
    private static String ship(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        String number = str(b, "custmoerNo").trim();
        if (repeated(st, a, "ship", b, number)) return REPEATED;
        State.Network n = st.network(num(b, "agentID"));
        State.Pack p = State.pack(n, num(b, "cardTypeID"));
        String no = number.isEmpty() ? "يرجى إدخال الرقم المميز للمشترك" : refusal(st, a, n, p);
        if (no != null) return Reply.action("SCSH", -1, no);
        Op o = op(st, "ship", n, a.id, n.owner, price(st, a, n, p)[0], num(b, "pID"));
        o.pack = p.id;
        o.card = number;
        o.stat = 1;
        return Reply.action("SCSH", o.id, "تم إرسال طلب شحن " + p.name + " للرقم المميز " + number
                + "، سيصلكم إشعار بنتيجة العملية");
    }

    /**
     * CHKCSH {ID}: the outcome of the account's shipment. A pending one is carried out now: it
     * succeeds when the number is a card (subscriber) of the network, else it fails and the
     * price goes back. An unknown ID answers -1 so the app stops asking.
     */
    private static String checkShipment(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        for (Op o : st.netOps) {
            if (o.id != num(b, "ID") || !o.kind.equals("ship") || o.from != a.id) continue;
            State.Network n = st.network(o.network);
            State.Pack p = State.pack(n, o.pack);
            if (o.stat == 1) {
                o.stat = 2;
                for (State.Pack q : n.packs) {
                    for (State.Card c : q.cards) {
                        if (c.no.equals(o.card)) o.stat = 3;
                    }
                }
            }
            return Reply.action("CHKCSH", o.id, o.stat == 3
                    ? "تمت عملية شحن " + p.name + " للرقم المميز " + o.card + " في " + n.name + " بنجاح"
                    : "فشلت عملية شحن " + p.name + " للرقم المميز " + o.card
                    + " لأنه غير موجود في " + n.name + "، وأعيد المبلغ " + fmt(o.amount) + " إلى رصيدكم");
        }
        return Reply.action("CHKCSH", -1, "");
    }

    /** GCS / GCSH {agentID, date1 ("" = any day)}: the account's sales or shipments in a network. */
    private static String history(State st, JsonObject b, String code, String kind) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        String day = str(b, "date1").trim();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Op o : st.netOps) {
            if (!o.kind.equals(kind) || o.from != a.id || o.network != num(b, "agentID")) continue;
            if (!day.isEmpty() && !o.time.startsWith(day)) continue;
            Map<String, Object> row = packRow(State.pack(st.network(o.network), o.pack));
            row.put("ID", o.id);
            row.put("cost", o.amount);
            row.put("up", kind.equals("sale") ? "رقم الكرت : " + o.card + " كلمة السر : " + o.pass : o.card);
            row.put("u", a.name);
            if (kind.equals("ship")) row.put("stat", o.stat);
            rows.add(row);
        }
        return Reply.rows(code, rows);
    }

    // ---- top-ups inside a network (D4)

    /** SN {accountNo}: the account with this number (phone or user name). */
    private static String lookUp(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        String no = str(b, "accountNo").trim();
        State.Account found = st.byLogin(no);
        if (found == null || !found.active) {
            return Reply.action("SN", -1, "رقم الحساب " + no + " غير موجود");
        }
        return Reply.action("SN", found.id, "صاحب الحساب : " + found.name + "\nرقم الحساب : " + found.phone);
    }

    /** SDMWifi {agentID, accountPhone, Amount, notes}: moves balance with the network to another account. */
    private static String topUp(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        State.Network n = st.network(num(b, "agentID"));
        State.Account to = st.byLogin(str(b, "accountPhone").trim());
        double amount = amount(b, "Amount", -1);
        String no = !linked(a, n) ? "حسابك غير مرتبط بهذه الشبكة"
                : to == null || !to.active ? "رقم الحساب " + str(b, "accountPhone").trim() + " غير موجود"
                : to.id == a.id ? "لا يمكن تغذية حسابك من رصيدك"
                : !linked(to, n) ? "الحساب " + to.phone + " غير مرتبط بشبكة " + n.name
                : amount <= 0 ? "يرجى إدخال مبلغ صحيح"
                : balance(st, a.id, n.id) < amount ? "عفواً، رصيدك لدى شبكة " + n.name + " ("
                + fmt(balance(st, a.id, n.id)) + ") لا يكفي لتغذية " + fmt(amount) : null;
        if (no != null) return Reply.action("SDMWifi", -1, no);
        Op o = op(st, "topup", n, a.id, to.id, amount, num(b, "pID"));
        o.notes = str(b, "notes");
        return Reply.action("SDMWifi", o.id, "تمت تغذية حساب " + to.name + " (" + to.phone + ") بمبلغ "
                + fmt(amount) + " ريال في " + n.name + " بنجاح");
    }

    /** GWSBI {agentID}: the account's top-ups in the network, oldest first. */
    private static String topUps(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Op o : st.netOps) {
            if (!o.kind.equals("topup") || o.from != a.id || o.network != num(b, "agentID")) continue;
            State.Account to = st.account(o.to);
            rows.add(Reply.row("date", o.time, "amt", o.amount,
                    "d", "تغذية حساب " + to.name + " (" + to.phone + ") - " + o.notes));
        }
        return Reply.rows("GWSBI", rows);
    }

    // ---- card balance (D7)

    private static boolean within(Op o, JsonObject b) {
        String day = o.time.substring(0, 10);
        return day.compareTo(str(b, "date1").replace("+", "").trim()) >= 0
                && day.compareTo(str(b, "date2").replace("+", "").trim()) <= 0;
    }

    /** GACB {date1, date2}: per linked network, the balance and the cards bought and shipped. */
    private static String cardBalance(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Network n : st.networks) {
            if (!a.networks.contains(n.id)) continue;
            double[] t = new double[4];
            for (Op o : st.netOps) {
                if (o.network != n.id || o.from != a.id || !counts(o) || !within(o, b)) continue;
                int i = o.kind.equals("sale") ? 0 : o.kind.equals("ship") ? 2 : -1;
                if (i < 0) continue;
                t[i]++;
                t[i + 1] += o.amount;
            }
            Map<String, Object> row = agentRow(st, a, n);
            row.put("co", t[0]);
            row.put("t", t[1]);
            row.put("coSh", t[2]);
            row.put("tSh", t[3]);
            rows.add(row);
        }
        return Reply.rows("GACB", rows);
    }

    /** GACBD {agentID, date1, date2}: per package, the cards bought or shipped and their total. */
    private static String cardBalanceDetails(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        State.Network n = st.network(num(b, "agentID"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Pack p : n == null ? Collections.<State.Pack>emptyList() : n.packs) {
            int count = 0;
            double total = 0;
            for (Op o : st.netOps) {
                if (o.pack == p.id && o.from == a.id && counts(o) && within(o, b)) {
                    count++;
                    total += o.amount;
                }
            }
            if (count > 0) rows.add(Reply.row("ID", p.id, "t", p.name, "h", p.hours, "co", count, "total", total));
        }
        return Reply.rows("GACBD", rows);
    }

    // ---- account statement (E1)

    private static final Map<String, String> DOC = new LinkedHashMap<>();

    static {
        DOC.put("deposit", "إيداع");
        DOC.put("sale", "بيع كرت");
        DOC.put("ship", "شحن باقة");
        DOC.put("topup", "تغذية حساب");
    }

    private static Map<String, Object> entry(String curN, String doc, String date, double debit, double credit,
                                             String note) {
        return Reply.row("curN", curN, "docN", doc, "date", date, "am", debit, "am2", credit,
                "mc", debit, "mc2", credit, "n", note);
    }

    /**
     * RAB {rptNo 1 totals / 2 one network (currencyID, -1 = all) / 3 all networks, date1, date2,
     * withBalance}: the account's movements with each network, debit what it paid and credit
     * what came to it. Details carry the running balance in their note and end with the
     * "إجمالي" and "رصيد نهائي" rows; withBalance starts each network with "رصيد سابق".
     * Totals (1) take every date and no balance brought forward.
     */
    private static String statement(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        long rpt = num(b, "rptNo");
        long only = rpt == 2 ? num(b, "currencyID") : -1;
        boolean opening = rpt != 1 && str(b, "withBalance").equals("true");
        String from = rpt == 1 ? "" : str(b, "date1").trim();
        String to = rpt == 1 ? "9999" : str(b, "date2").trim();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Network n : st.networks) {
            if (only != -1 && n.id != only) continue;
            double before = 0;
            double debit = 0;
            double credit = 0;
            List<Map<String, Object>> lines = new ArrayList<>();
            for (Op o : st.netOps) {
                if (o.network != n.id || !counts(o) || o.from != a.id && o.to != a.id) continue;
                double d = o.from == a.id ? o.amount : 0;
                double c = o.to == a.id ? o.amount : 0;
                String day = o.time.substring(0, 10);
                if (day.compareTo(from) < 0) {
                    before += c - d;
                    continue;
                }
                if (day.compareTo(to) > 0) continue;
                debit += d;
                credit += c;
                String note = describe(st, a, o);
                lines.add(entry(n.name, DOC.get(o.kind), o.time, d, c,
                        note + " _ الرصيد : " + fmt((opening ? before : 0) + credit - debit)));
            }
            if (lines.isEmpty() && !(opening && before != 0) && !a.networks.contains(n.id)) continue;
            double open = opening ? before : 0;
            double in = credit + Math.max(open, 0);
            double out = debit + Math.max(-open, 0);
            if (rpt == 1) {
                rows.add(Reply.row("curN", n.name, "am", out, "am2", in, "mc", out, "mc2", in));
                continue;
            }
            if (opening) {
                rows.add(entry(n.name, "رصيد سابق", from, Math.max(-open, 0), Math.max(open, 0),
                        "رصيد سابق قبل " + from));
            }
            rows.addAll(lines);
            rows.add(entry(n.name, "إجمالي", to, out, in, "إجمالي الحركات"));
            double bal = in - out;
            rows.add(entry(n.name, "رصيد نهائي", to, Math.max(-bal, 0), Math.max(bal, 0),
                    "الرصيد النهائي " + (bal >= 0 ? "لكم " : "عليكم ") + fmt(Math.abs(bal))));
        }
        return Reply.rows("RAB", rows);
    }

    private static String describe(State st, State.Account a, Op o) {
        State.Network n = st.network(o.network);
        State.Pack p = o.pack == 0 ? null : State.pack(n, o.pack);
        switch (o.kind) {
            case "sale":
                return "بيع " + p.name + " رقم الكرت " + o.card;
            case "ship":
                return "شحن " + p.name + " للرقم المميز " + o.card;
            case "topup":
                return o.from == a.id ? "تغذية حساب " + name(st, o.to) + " _ " + o.notes
                        : "تغذية من حساب " + name(st, o.from) + " _ " + o.notes;
            default:
                return o.from == a.id ? "إيداع لحساب " + name(st, o.to) : "إيداع من " + name(st, o.from)
                        + (o.notes.isEmpty() ? "" : " _ " + o.notes);
        }
    }

    // ---- the owner's reports (E2, E3)

    /**
     * GWACSRPT (per month), GWACSRPTD {year, month} (per day), GWACSRPTS {theDate} (per sell
     * point), GWACSRPTSCT {theDate, accountID} (per package): cards sold and packages shipped
     * in the networks the account owns.
     */
    private static String sales(State st, JsonObject b, String code) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        String month = String.format(Locale.ROOT, "%04d-%02d", num(b, "year"), num(b, "month"));
        String day = str(b, "theDate").trim();
        Map<String, double[]> groups = new LinkedHashMap<>();
        Map<String, Object[]> keys = new LinkedHashMap<>();
        List<Op> ops = new ArrayList<>(st.netOps);
        ops.sort((x, y) -> x.time.compareTo(y.time));
        for (Op o : ops) {
            State.Network n = st.network(o.network);
            if (n.owner != a.id || !counts(o) || !(o.kind.equals("sale") || o.kind.equals("ship"))) continue;
            String key;
            Object[] k;
            switch (code) {
                case "GWACSRPT":
                    key = o.time.substring(0, 7);
                    k = new Object[]{key};
                    break;
                case "GWACSRPTD":
                    if (!o.time.startsWith(month)) continue;
                    key = o.time.substring(0, 10);
                    k = new Object[]{key};
                    break;
                case "GWACSRPTS":
                    if (!o.time.startsWith(day)) continue;
                    key = "" + o.from;
                    k = new Object[]{st.account(o.from)};
                    break;
                default:
                    if (!o.time.startsWith(day) || o.from != num(b, "accountID")) continue;
                    key = "" + o.pack;
                    k = new Object[]{State.pack(n, o.pack)};
            }
            double[] t = groups.computeIfAbsent(key, x -> new double[4]);
            keys.put(key, k);
            int i = o.kind.equals("sale") ? 0 : 2;
            t[i]++;
            t[i + 1] += o.amount;
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, double[]> g : groups.entrySet()) {
            double[] t = g.getValue();
            Object k = keys.get(g.getKey())[0];
            Map<String, Object> row;
            switch (code) {
                case "GWACSRPT":
                    Date m = parse("yyyy-MM", g.getKey());
                    row = Reply.row("n", Integer.parseInt(g.getKey().substring(5)),
                            "mn", new SimpleDateFormat("MMMM", AR).format(m),
                            "y", Integer.parseInt(g.getKey().substring(0, 4)));
                    break;
                case "GWACSRPTD":
                    row = Reply.row("d", g.getKey(),
                            "dn", new SimpleDateFormat("EEEE", AR).format(parse("yyyy-MM-dd", g.getKey())));
                    break;
                case "GWACSRPTS":
                    State.Account s = (State.Account) k;
                    row = Reply.row("isS", !s.active, "accID", s.id, "cn", s.name, "t", s.phone);
                    break;
                default:
                    State.Pack p = (State.Pack) k;
                    row = Reply.row("isS", false, "ct", p.name, "s", p.sys);
            }
            row.put("cs", t[0]);
            row.put("ts", t[1]);
            row.put("csh", t[2]);
            row.put("tsh", t[3]);
            rows.add(row);
        }
        return Reply.rows(code, rows);
    }

    private static Date parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.ROOT).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** GWACARPR: the unsold cards left in each package of the networks the account owns. */
    private static String unsold(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Network n : st.networks) {
            if (n.owner != a.id) continue;
            for (State.Pack p : n.packs) {
                int left = 0;
                for (State.Card c : p.cards) {
                    if (!c.sold) left++;
                }
                rows.add(Reply.row("isS", false, "ct", p.name, "s", p.sys, "co", left));
            }
        }
        return Reply.rows("GWACARPR", rows);
    }
}
