/*
 * Stand-in for the network's MikroTik router: the device is not here, so this TCP server on
 * 127.0.0.1 speaks the RouterOS API the app's library (me.legrange:mikrotik) speaks, enough for
 * the app's commands, and keeps what they add in memory. Scripts are kept and counted, not run.
 */
package standin.router;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * RouterOS API server: sentences of length-prefixed words; {@code /login =name= =password=}
 * (plain login, a wrong pair gets {@code !trap}); then, over the menus below, {@code print} with
 * {@code ?} queries (where filters), {@code add} (answers {@code =ret=} with the new .id),
 * {@code set}, {@code remove} ({@code numbers} = .ids or names) and {@code /system/script/run}.
 * Every reply carries the command's {@code .tag}.
 */
public final class RouterStandIn {

    /** Menu -> the properties a new item gets (RouterOS prints them all), key property first or "". */
    private static final Map<String, String[]> MENUS = new LinkedHashMap<>();

    static {
        MENUS.put("/ip/hotspot/user", new String[]{"name", "profile", "default"});
        MENUS.put("/ip/hotspot/user/profile", new String[]{"name", "shared-users", "1"});
        MENUS.put("/tool/user-manager/user", new String[]{"username", "customer", "admin", "actual-profile", ""});
        MENUS.put("/tool/user-manager/profile", new String[]{"name", "owner", "admin", "name-for-users", "",
                "validity", "0s", "starts-at", "logon", "price", "0", "override-shared-users", "off"});
        MENUS.put("/tool/user-manager/profile/limitation", new String[]{"name", "owner", "admin",
                "transfer-limit", "0", "uptime-limit", "0s"});
        MENUS.put("/tool/user-manager/profile/profile-limitation", new String[]{""});
        MENUS.put("/system/script", new String[]{"name", "owner", "admin", "run-count", "0"});
    }

    private final ServerSocket socket;
    private final String user;
    private final String password;
    private final Map<String, List<Map<String, String>>> items = new LinkedHashMap<>();
    private int nextId = 1;

    private RouterStandIn(ServerSocket socket, String user, String password) {
        this.socket = socket;
        this.user = user;
        this.password = password;
        for (String menu : MENUS.keySet()) items.put(menu, new ArrayList<>());
    }

    /** Starts a router on 127.0.0.1 at the port (0 = any free port) that lets in only user/password. */
    public static RouterStandIn start(int port, String user, String password) throws IOException {
        RouterStandIn r = new RouterStandIn(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")), user, password);
        Thread accept = new Thread(() -> {
            while (!r.socket.isClosed()) {
                try {
                    Socket s = r.socket.accept();
                    Thread t = new Thread(() -> r.serve(s), "router stand-in connection");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "router stand-in");
        accept.setDaemon(true);
        accept.start();
        return r;
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
    }

    /** A copy of the items of a menu, such as "/ip/hotspot/user". */
    public synchronized List<Map<String, String>> items(String menu) {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> item : items.get(menu)) copy.add(new LinkedHashMap<>(item));
        return copy;
    }

    /** The first item of the menu whose property has the value, or null. */
    public synchronized Map<String, String> find(String menu, String property, String value) {
        for (Map<String, String> item : items(menu)) {
            if (value.equals(item.get(property))) return item;
        }
        return null;
    }

    /** Adds an item as the API's add would (for a router that already holds things); returns its .id. */
    public synchronized String add(String menu, String... propertiesAndValues) {
        Map<String, String> p = new LinkedHashMap<>();
        for (int i = 0; i + 1 < propertiesAndValues.length; i += 2) p.put(propertiesAndValues[i], propertiesAndValues[i + 1]);
        List<String> done = run(menu + "/add", p, new ArrayList<>()).get(0);
        if (!done.get(0).equals("!done")) throw new IllegalArgumentException(done.toString());
        return done.get(1).substring("=ret=".length());
    }

    private void serve(Socket s) {
        boolean in = false;
        try (Socket sock = s; InputStream input = new BufferedInputStream(sock.getInputStream());
             OutputStream out = new BufferedOutputStream(sock.getOutputStream())) {
            for (List<String> words; (words = read(input)) != null; ) {
                if (words.isEmpty()) continue;
                String tag = null;
                Map<String, String> attrs = new LinkedHashMap<>();
                List<String> queries = new ArrayList<>();
                for (String w : words.subList(1, words.size())) {
                    int eq = w.indexOf('=', 1);
                    if (w.startsWith(".tag=")) tag = w.substring(5);
                    else if (w.startsWith("=")) attrs.put(eq < 0 ? w.substring(1) : w.substring(1, eq), eq < 0 ? "" : w.substring(eq + 1));
                    else if (w.startsWith("?")) queries.add(w.substring(1));
                }
                String command = words.get(0);
                List<List<String>> reply;
                if (command.equals("/login")) {
                    in = user.equals(attrs.get("name")) && password.equals(attrs.get("password"));
                    reply = in ? done() : trap("invalid user name or password (6)");
                } else if (!in) {
                    reply = trap("not logged in");
                } else if (command.equals("/quit")) {
                    // /quit closes the connection here with no reply, whereas RouterOS first
                    // answers with a !fatal sentence.
                    return;
                } else {
                    synchronized (this) {
                        reply = run(command, attrs, queries);
                    }
                }
                for (List<String> sentence : reply) {
                    if (tag != null) sentence.add(".tag=" + tag);
                    for (String w : sentence) write(out, w);
                    out.write(0);
                }
                out.flush();
            }
        } catch (IOException e) {
            // the app closed the connection
        }
    }

    private List<List<String>> run(String command, Map<String, String> a, List<String> queries) {
        int slash = command.lastIndexOf('/');
        String menu = command.substring(0, slash);
        String verb = command.substring(slash + 1);
        List<Map<String, String>> list = items.get(menu);
        if (list == null) return trap("no such command prefix");
        String key = MENUS.get(menu)[0];
        List<List<String>> reply = new ArrayList<>();
        switch (verb) {
            // print ignores =.proplist= here and returns every property of each matching item;
            // RouterOS limits the reply to the listed properties when .proplist is given.
            case "print":
                for (Map<String, String> item : list) {
                    if (!matches(item, queries)) continue;
                    List<String> re = new ArrayList<>(Arrays.asList("!re"));
                    for (Map.Entry<String, String> e : item.entrySet()) re.add("=" + e.getKey() + "=" + e.getValue());
                    reply.add(re);
                }
                reply.addAll(done());
                return reply;
            case "add": {
                if (!key.isEmpty() && named(list, key, a.get(key)) != null) return trap("failure: item with such name already exists");
                Map<String, String> item = new LinkedHashMap<>();
                item.put(".id", "*" + Integer.toHexString(nextId++).toUpperCase());
                String[] defaults = MENUS.get(menu);
                for (int i = 1; i + 1 < defaults.length; i += 2) item.put(defaults[i], defaults[i + 1]);
                item.putAll(a);
                list.add(item);
                return done("=ret=" + item.get(".id"));
            }
            case "set": {
                List<Map<String, String>> targets = select(list, key, a.remove("numbers"));
                if (targets == null) return trap("no such item");
                Map<String, String> other = key.isEmpty() ? null : named(list, key, a.get(key));
                if (other != null && !targets.contains(other)) return trap("failure: item with such name already exists");
                for (Map<String, String> t : targets) t.putAll(a);
                return done();
            }
            case "remove": {
                List<Map<String, String>> targets = select(list, key, a.get("numbers"));
                if (targets == null) return trap("no such item");
                list.removeAll(targets);
                return done();
            }
            case "run": {
                List<Map<String, String>> targets = menu.equals("/system/script")
                        ? select(list, key, a.containsKey("number") ? a.get("number") : a.get("numbers")) : null;
                if (targets == null) return trap("no such item");
                for (Map<String, String> t : targets) t.put("run-count", String.valueOf(Integer.parseInt(t.get("run-count")) + 1));
                // the script's return value; scripts are kept, not interpreted, so it is empty
                return done("=ret=");
            }
            default:
                return trap("no such command");
        }
    }

    private static Map<String, String> named(List<Map<String, String>> list, String key, String name) {
        for (Map<String, String> item : list) {
            if (name != null && name.equals(item.get(key))) return item;
        }
        return null;
    }

    /** The items "numbers" names: comma-separated .ids or key values; null when one is missing. */
    private static List<Map<String, String>> select(List<Map<String, String>> list, String key, String numbers) {
        if (numbers == null) return null;
        List<Map<String, String>> found = new ArrayList<>();
        for (String n : numbers.split(",")) {
            Map<String, String> item = named(list, ".id", n.trim());
            if (item == null && !key.isEmpty()) item = named(list, key, n.trim());
            if (item == null) return null;
            found.add(item);
        }
        return found;
    }

    /** RouterOS queries in stack order: name=value, name (has), -name (lacks), #| #& #! operators. */
    private static boolean matches(Map<String, String> item, List<String> queries) {
        Deque<Boolean> stack = new ArrayDeque<>();
        for (String q : queries) {
            if (q.startsWith("#")) {
                // Only !, & and | are told apart; RouterOS also takes a digit here, which pushes a
                // copy of a stack value, but in this code any other character falls into the |
                // branch.
                for (char op : q.substring(1).toCharArray()) {
                    if (op == '!') stack.push(!stack.pop());
                    else stack.push(op == '&' ? stack.pop() & stack.pop() : stack.pop() | stack.pop());
                }
            } else if (q.startsWith("-")) {
                stack.push(!item.containsKey(q.substring(1)));
            } else {
                // Only equality and presence are handled: RouterOS's ?<name=value and ?>name=value
                // comparisons become an equality test on a property whose name starts with the
                // sign, so they match nothing.
                int eq = q.indexOf('=');
                stack.push(eq < 0 ? item.containsKey(q) : q.substring(eq + 1).equals(item.get(q.substring(0, eq))));
            }
        }
        return !stack.contains(false);
    }

    private static List<List<String>> done(String... words) {
        List<String> done = new ArrayList<>(Arrays.asList("!done"));
        done.addAll(Arrays.asList(words));
        List<List<String>> reply = new ArrayList<>();
        reply.add(done);
        return reply;
    }

    private static List<List<String>> trap(String message) {
        List<List<String>> reply = new ArrayList<>();
        reply.add(new ArrayList<>(Arrays.asList("!trap", "=message=" + message)));
        reply.addAll(done());
        return reply;
    }

    /** One sentence: the words up to the empty word; null at the end of the stream. */
    private static List<String> read(InputStream in) throws IOException {
        List<String> words = new ArrayList<>();
        try {
            for (int len; (len = length(in)) > 0; ) {
                byte[] b = new byte[len];
                for (int i = 0; i < len; i++) b[i] = (byte) next(in);
                words.add(new String(b, StandardCharsets.UTF_8));
            }
        } catch (EOFException e) {
            return null;
        }
        return words;
    }

    private static int length(InputStream in) throws IOException {
        int b = next(in);
        if ((b & 0x80) == 0) return b;
        if ((b & 0xC0) == 0x80) return (b & 0x3F) << 8 | next(in);
        if ((b & 0xE0) == 0xC0) return (b & 0x1F) << 16 | next(in) << 8 | next(in);
        if ((b & 0xF0) == 0xE0) return (b & 0x0F) << 24 | next(in) << 16 | next(in) << 8 | next(in);
        return next(in) << 24 | next(in) << 16 | next(in) << 8 | next(in);
    }

    private static int next(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) throw new EOFException();
        return b;
    }

    private static void write(OutputStream out, String word) throws IOException {
        byte[] b = word.getBytes(StandardCharsets.UTF_8);
        int n = b.length;
        if (n < 0x80) {
            out.write(n);
        } else if (n < 0x4000) {
            out.write(n >> 8 | 0x80);
            out.write(n);
        } else if (n < 0x200000) {
            out.write(n >> 16 | 0xC0);
            out.write(n >> 8);
            out.write(n);
        } else {
            // Lengths from 0x200000 up always take the five-byte form led by 0xF0 here; RouterOS
            // uses a four-byte form led by 0xE0 below 0x10000000, which length() still reads.
            out.write(0xF0);
            out.write(n >> 24);
            out.write(n >> 16);
            out.write(n >> 8);
            out.write(n);
        }
        out.write(b);
    }

    /** Runs a router alone: port (default 8728), user (admin) and password (admin) as arguments. */
    public static void main(String[] args) throws IOException, InterruptedException {
        RouterStandIn r = start(args.length > 0 ? Integer.parseInt(args[0]) : 8728,
                args.length > 1 ? args[1] : "admin", args.length > 2 ? args[2] : "admin");
        System.out.println("router stand-in at 127.0.0.1:" + r.port());
        Thread.currentThread().join();
    }
}
