/*
 * Stand-in for the app's server: the web API the app talks to is not in this repository and
 * cannot be had, so this in-JVM server answers its codes from in-memory state for tests.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import static standin.server.Handler.amount;
import static standin.server.Handler.num;
import static standin.server.Handler.str;

/**
 * The owner's packages (card types) and their cards, which the app also keeps on the network's
 * MikroTik router: GACTDI, IWCT, UWCT, DWCT (packages), GACTCI, IACTCI, DACTCI (cards).
 */
final class MikrotikCodes {

    private static final String NO_NETWORK = "عفواً، لا توجد شبكة مسجلة باسم حسابك";
    private static final String NO_PACK = "عفواً، الباقة غير موجودة في التطبيق";

    private MikrotikCodes() {
    }

    static void register(Map<String, Handler> m) {
        m.put("GACTDI", MikrotikCodes::packs);
        m.put("IWCT", (st, b) -> owner(st, b, "IWCT", n -> addPack(st, b, n)));
        m.put("UWCT", (st, b) -> owner(st, b, "UWCT", n -> savePack(b, n)));
        m.put("DWCT", (st, b) -> owner(st, b, "DWCT", n -> deletePack(b, n)));
        m.put("GACTCI", MikrotikCodes::cards);
        m.put("IACTCI", (st, b) -> owner(st, b, "IACTCI", n -> addCards(st, b, n)));
        m.put("DACTCI", (st, b) -> owner(st, b, "DACTCI", n -> deleteCards(b, n)));
    }

    /** Runs an action of the signed-in owner on their network; -1 when they own none. */
    private static String owner(State st, JsonObject b, String code, Function<State.Network, String> then) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        State.Network n = own(st, a);
        return n == null ? Reply.action(code, -1, NO_NETWORK) : then.apply(n);
    }

    private static State.Network own(State st, State.Account a) {
        for (State.Network n : st.networks) {
            if (n.owner == a.id) return n;
        }
        return null;
    }

    private static State.Pack named(State.Network n, String name) {
        for (State.Pack p : n.packs) {
            if (p.name.equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    /** Stored "500MB"/"2GB" as the app shows and parses them back: "500 ميجا", "2 جيجا". */
    private static String size(String s) {
        String n = s.replaceAll("[^0-9.]", "");
        String u = s.toUpperCase();
        return u.endsWith("MB") ? n + " ميجا" : u.endsWith("GB") ? n + " جيجا" : s;
    }

    /** Stored "3h" as "3 ساعة"; no limit ("0h", "0d") as "مفتوح". */
    private static String shown(String v, String unit, String word) {
        if (!v.endsWith(unit)) return v;
        String n = v.substring(0, v.length() - 1).trim();
        return n.matches("0*") ? "مفتوح" : word.isEmpty() ? v : n + " " + word;
    }

    /** GACTDI {cardSysType: UM/HS, absent = all}: the packages of the signed-in owner's network. */
    private static String packs(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        State.Network n = own(st, a);
        String sys = str(b, "cardSysType");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Pack p : n == null ? Collections.<State.Pack>emptyList() : n.packs) {
            if (!sys.isEmpty() && !sys.equals(p.sys)) continue;
            rows.add(Reply.row("ID", p.id, "t", p.name, "sysT", p.sys, "isS", p.stop, "sr", p.stopReason,
                    "n", p.notes, "s", size(p.size), "h", shown(p.hours, "h", "ساعة"),
                    "d", shown(p.validity, "d", ""), "cost", p.cost, "amt", p.price, "hide", p.hide));
        }
        return Reply.rows("GACTDI", rows);
    }

    /** The fields IWCT and UWCT send; sizes and times are kept as sent ("2GB", "5h", "30d"). */
    private static void fill(State.Pack p, JsonObject b) {
        p.name = str(b, "cardType").trim();
        p.sys = str(b, "sysType");
        p.validity = str(b, "cardLisence");
        p.cost = amount(b, "costAmount", 0);
        p.price = amount(b, "amount", 0);
        p.size = str(b, "cardSize");
        p.hours = str(b, "hourTime");
        p.notes = str(b, "notes");
        p.hide = Boolean.parseBoolean(str(b, "hideCardPass"));
        p.stop = Boolean.parseBoolean(str(b, "isStop"));
        p.stopReason = str(b, "stopReason");
    }

    /** IWCT: a new package; its name must be new in the network. */
    private static String addPack(State st, JsonObject b, State.Network n) {
        String name = str(b, "cardType").trim();
        if (named(n, name) != null) {
            return Reply.action("IWCT", -1, "عفواً، الباقة " + name + " موجودة مسبقاً في شبكتك");
        }
        State.Pack p = new State.Pack();
        p.id = st.newId();
        fill(p, b);
        n.packs.add(p);
        return Reply.action("IWCT", p.id, "تم إضافة الباقة " + p.name + " بنجاح");
    }

    /** UWCT {ID, ...}: saves the package's fields; a new name must not be another package's. */
    private static String savePack(JsonObject b, State.Network n) {
        State.Pack p = State.pack(n, num(b, "ID"));
        if (p == null) return Reply.action("UWCT", -1, NO_PACK);
        State.Pack other = named(n, str(b, "cardType").trim());
        if (other != null && other != p) {
            return Reply.action("UWCT", -1, "عفواً، الباقة " + other.name + " موجودة مسبقاً في شبكتك");
        }
        fill(p, b);
        return Reply.action("UWCT", p.id, "تم تعديل بيانات الباقة " + p.name + " بنجاح");
    }

    /** DWCT {ID}: deletes the package with its unsold cards; refused once a card of it was sold. */
    private static String deletePack(JsonObject b, State.Network n) {
        State.Pack p = State.pack(n, num(b, "ID"));
        if (p == null) return Reply.action("DWCT", -1, NO_PACK);
        for (State.Card c : p.cards) {
            if (c.sold) return Reply.action("DWCT", -1, "عفواً، لا يمكن حذف الباقة " + p.name + " لوجود كروت مباعة منها");
        }
        n.packs.remove(p);
        return Reply.action("DWCT", p.id, "تم حذف الباقة " + p.name + " بنجاح");
    }

    private static long id(State st, State.Card c) {
        if (c.id == 0) c.id = st.newId();
        return c.id;
    }

    /** GACTCI {typeID}: the cards of the owner's package (none for a package only on the router). */
    private static String cards(State st, JsonObject b) {
        State.Account a = st.session(b);
        if (a == null) return Reply.DENIED;
        State.Network n = own(st, a);
        State.Pack p = State.pack(n, num(b, "typeID"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Card c : p == null ? Collections.<State.Card>emptyList() : p.cards) {
            rows.add(Reply.row("ID", id(st, c), "un", c.no, "p", c.pass, "isD", c.sold));
        }
        return Reply.rows("GACTCI", rows);
    }

    /** IACTCI {typeID, lstCard: JSON text of [{cardNo, cardPass}]}: stores the generated cards. */
    private static String addCards(State st, JsonObject b, State.Network n) {
        State.Pack p = State.pack(n, num(b, "typeID"));
        if (p == null) return Reply.action("IACTCI", -1, NO_PACK);
        List<State.Card> added = new ArrayList<>();
        Set<String> taken = new HashSet<>();
        for (State.Pack q : n.packs) {
            for (State.Card c : q.cards) taken.add(c.no);
        }
        try {
            for (JsonElement e : new JsonParser().parse(str(b, "lstCard")).getAsJsonArray()) {
                State.Card c = new State.Card();
                c.no = str(e.getAsJsonObject(), "cardNo").trim();
                c.pass = str(e.getAsJsonObject(), "cardPass");
                if (c.no.isEmpty()) continue;
                if (!taken.add(c.no)) return Reply.action("IACTCI", -1, "عفواً، رقم الكرت " + c.no + " موجود مسبقاً في شبكتك");
                added.add(c);
            }
        } catch (JsonParseException | IllegalStateException e) {
            return Reply.action("IACTCI", -1, "عفواً، قائمة الكروت غير صالحة");
        }
        if (added.isEmpty()) return Reply.action("IACTCI", -1, "عفواً، لا توجد كروت لإضافتها");
        for (State.Card c : added) id(st, c);
        p.cards.addAll(added);
        return Reply.action("IACTCI", p.id, "تم إضافة " + added.size() + " كرت إلى الباقة " + p.name + " بنجاح");
    }

    /**
     * DACTCI {typeID, countChecked, IDs: "-1,5,9"}: deletes the listed unsold cards. Cards only on
     * the router are counted but have no ID, so a request with only those succeeds too, and the
     * app then removes them from the router.
     */
    private static String deleteCards(JsonObject b, State.Network n) {
        if (num(b, "countChecked") <= 0) return Reply.action("DACTCI", -1, "عفواً، لم يتم تحديد أي كرت");
        State.Pack p = State.pack(n, num(b, "typeID"));
        Set<String> ids = new HashSet<>();
        for (String id : str(b, "IDs").split(",")) ids.add(id.trim());
        int deleted = 0;
        for (State.Card c : p == null ? Collections.<State.Card>emptyList() : new ArrayList<>(p.cards)) {
            if (!c.sold && c.id > 0 && ids.contains(String.valueOf(c.id))) {
                p.cards.remove(c);
                deleted++;
            }
        }
        return Reply.action("DACTCI", num(b, "countChecked"), "تم حذف " + deleted + " كرت من كروت الباقة "
                + str(b, "cardType") + " في التطبيق بنجاح");
    }
}
