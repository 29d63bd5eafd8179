/*
 * Stand-in for the app's server: the web API the app talks to is not in this repository and
 * cannot be had, so this in-JVM server answers its codes from in-memory state for tests.
 */
package standin.server;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The server's data, read from seed.json by Gson (public fields carry the seed's key names).
 * One lock: the server runs every handler while holding this object's monitor, and the
 * methods here are synchronized on it too; code outside a handler that touches the lists
 * directly should do the same.
 */
public final class State {

    public static class Account {
        public long id;
        public String phone = "";
        public String userName = "";
        public String password = "";
        public String name = "";
        public String email = "";
        public String address = "";
        public String notes = "";
        public double balance;
        /** Numbers n of the permission flags perN that are set. */
        public List<Integer> per = new ArrayList<>();
        /** IDs of the networks the account is linked to. */
        public List<Long> networks = new ArrayList<>();
        /** False for an agent account that still waits for AUACC with its activation code. */
        public boolean active = true;
        public String activation = "";
        /** The device the account is bound to ("" = none yet) and whether it is signed in there. */
        public String userInfo = "";
        public boolean signedIn;
        /** Quick balance (GWAQWB): pays Quick shipments and mobile payments, moved by SQWB. */
        public double quick;

        public boolean per(int n) {
            return per.contains(n);
        }
    }

    public static class Network {
        public long id;
        public long owner;
        public String name = "";
        public String code = "";
        public List<String> wifi = new ArrayList<>();
        public List<Pack> packs = new ArrayList<>();
    }

    public static class Pack {
        public long id;
        public String name = "";
        public String sys = "UM";
        public String size = "";
        public String hours = "";
        public String validity = "";
        public double cost;
        public double price;
        /** Stopped (not sold) and why, the owner's notes, and the card password hidden from buyers. */
        public boolean stop;
        public String stopReason = "";
        public String notes = "";
        public boolean hide;
        public List<Card> cards = new ArrayList<>();
    }

    public static class Card {
        /** 0 until the card is first listed or added (MikrotikCodes numbers it then). */
        public long id;
        public String no = "";
        public String pass = "";
        public boolean sold;
    }

    public static class News {
        public String title = "";
        public String details = "";
    }

    public static class Notice {
        public long id;
        public long account;
        public String title = "";
        public String text = "";
        public String time = "";
        public String shownTime = "";
        /** Read on the "my notifications" screen, and pushed to the device by the alarm. */
        public boolean shown;
        public boolean sent;
    }

    public static class Question {
        public long id;
        public long network;
        public long no;
        public String name = "";
        public String text = "";
        public String startDate = "";
        public String endDate = "";
        public String startTime = "";
        public String endTime = "";
        public int winners;
        public double prize;
        public boolean ended;
        public List<Choice> choices = new ArrayList<>();
        /** Account ID to the ID of the choice it answered. */
        public Map<Long, Long> answers = new HashMap<>();
        /** Accounts that have already been shown the result. */
        public List<Long> told = new ArrayList<>();
    }

    public static class Choice {
        public long id;
        public long no;
        public String text = "";
        public boolean correct;
    }

    /** A request waiting for its confirmation code (two-step codes). */
    public static class Pending {
        public final long id;
        public final long code;
        public final String kind;
        public final JsonObject body;

        Pending(long id, long code, String kind, JsonObject body) {
            this.id = id;
            this.code = code;
            this.kind = kind;
            this.body = body;
        }
    }

    /** Oldest app version still served; older ones are told to update (ID -66). */
    public String minVersion = "4.8.43";
    public List<Account> accounts = new ArrayList<>();
    public List<Network> networks = new ArrayList<>();
    public List<News> news = new ArrayList<>();
    public List<Notice> notices = new ArrayList<>();
    public List<Question> questions = new ArrayList<>();
    /** Quick Wi-Fi packages, operators' numbers and their classes, Quick operations (QuickCodes). */
    public List<QuickCodes.Offer> quickOffers = new ArrayList<>();
    public List<QuickCodes.Line> lines = new ArrayList<>();
    public List<QuickCodes.PayClass> payClasses = new ArrayList<>();
    public List<QuickCodes.Op> quickOps = new ArrayList<>();
    /** Sell points/distributors, their groups and prices, app users, transfers, messages (CustomerCodes). */
    public List<CustomerCodes.Customer> customers = new ArrayList<>();
    public List<CustomerCodes.Group> groups = new ArrayList<>();
    public List<CustomerCodes.Price> prices = new ArrayList<>();
    public List<CustomerCodes.AppUser> appUsers = new ArrayList<>();
    public List<CustomerCodes.Transfer> transfers = new ArrayList<>();
    public List<CustomerCodes.Sent> sent = new ArrayList<>();
    public List<CustomerCodes.Suggestion> suggestions = new ArrayList<>();
    /** Deposits, card sales, package shipments and top-ups inside networks (NetworkCodes). */
    public List<NetworkCodes.Op> netOps = new ArrayList<>();

    private transient Map<Long, Pending> pending = new HashMap<>();
    private transient long lastCode = -1;
    /** Seed IDs stay below this; new rows and requests are numbered after it. */
    private transient long nextId = 1000;
    private transient Random random = new Random();

    static State load(InputStream in) {
        return Reply.GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), State.class);
    }

    public synchronized long newId() {
        return ++nextId;
    }

    public synchronized Account account(long id) {
        for (Account a : accounts) {
            if (a.id == id) return a;
        }
        return null;
    }

    /** The account whose phone or user name is the given text. */
    public synchronized Account byLogin(String login) {
        if (login.isEmpty()) return null;
        for (Account a : accounts) {
            if (a.phone.equals(login) || a.userName.equals(login)) return a;
        }
        return null;
    }

    /** The account of the request's userID when it is signed in on the request's userInfo device. */
    public synchronized Account session(JsonObject body) {
        Account a = account(Handler.num(body, "userID"));
        return a != null && a.signedIn && a.userInfo.equals(Handler.str(body, "userInfo")) ? a : null;
    }

    /** The account with this phone when it is signed in on this device. */
    public synchronized Account onDevice(String phone, String userInfo) {
        Account a = byLogin(phone);
        return a != null && a.signedIn && a.userInfo.equals(userInfo) ? a : null;
    }

    public synchronized Network network(long id) {
        for (Network n : networks) {
            if (n.id == id) return n;
        }
        return null;
    }

    /** The package of network n with this id; null when n is null or has none. */
    public static Pack pack(Network n, long id) {
        for (Pack p : n == null ? new ArrayList<Pack>() : n.packs) {
            if (p.id == id) return p;
        }
        return null;
    }

    /** Keeps a request under a new ID with a fresh random confirmation code (the "SMS"). */
    public synchronized Pending pend(String kind, JsonObject body) {
        lastCode = 1000 + random.nextInt(9000);
        Pending p = new Pending(newId(), lastCode, kind, body);
        pending.put(p.id, p);
        return p;
    }

    /** The waiting request of this kind with this ID, or null. */
    public synchronized Pending pending(long id, String kind) {
        Pending p = pending.get(id);
        return p != null && p.kind.equals(kind) ? p : null;
    }

    public synchronized void done(long id) {
        pending.remove(id);
    }

    /** The confirmation code of waiting request {@code id}, or -1. */
    public synchronized long codeFor(long id) {
        Pending p = pending.get(id);
        return p == null ? -1 : p.code;
    }

    /** The confirmation code most recently sent, or -1. */
    public synchronized long lastCode() {
        return lastCode;
    }

    /** True when the dotted version is missing or older than minVersion. */
    public synchronized boolean outdated(String version) {
        String[] have = version.split("\\.");
        String[] need = minVersion.split("\\.");
        try {
            for (int i = 0; i < need.length; i++) {
                int h = i < have.length ? Integer.parseInt(have[i].trim()) : 0;
                int n = Integer.parseInt(need[i]);
                if (h != n) return h < n;
            }
            return false;
        } catch (NumberFormatException e) {
            return true;
        }
    }
}
