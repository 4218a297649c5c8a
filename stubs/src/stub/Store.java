// STAND-IN BACKEND (stubs/): part of the small replacement for the app's real server; see Backend.java.
package stub;

import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The stand-in backend's in-memory state: users with wallets, and the recorded transactions. */
public final class Store {
    public static final class User {
        public int id, parent_id;
        public String name, email, mobile, password, tpin, role, shopname, address, city, state, pincode, kyc,
                pan, aadhaar, vpa_account, apptoken, otp;
        public double mainwallet, aepsbalance;
        /** Set by a TPIN check that matched; the next payment takes it. */
        transient boolean tpinVerified;
    }

    private final Backend backend;
    public final List<User> users;
    public final List<Map<String, Object>> txns = new ArrayList<>();
    /** Free-form seed values of the core routes (e.g. the notice). */
    public final Map<String, Object> core;
    private long txnCounter = 1000;

    Store(Backend backend) throws IOException {
        this.backend = backend;
        core = seed("seed.json");
        users = seed("users.json", new TypeToken<List<User>>() {}.getType());
        // Past transactions of the seeded users: failed, refunded and reversed ones, CMS payments and
        // UPI collections, which no route records.
        List<Map<String, Object>> history = seed("history.json", new TypeToken<List<Map<String, Object>>>() {}.getType());
        for (Map<String, Object> t : history) t.put("user_id", ((Number) t.get("user_id")).intValue());
        txns.addAll(history);
    }

    /** Reads stubs/data/FILE (the folder can be moved with -Dstub.data=...) as JSON maps and lists. */
    @SuppressWarnings("unchecked")
    public <T> T seed(String file) throws IOException {
        return (T) seed(file, Object.class);
    }

    /** Reads stubs/data/FILE as the given type. */
    public <T> T seed(String file, Type type) throws IOException {
        Path p = Paths.get(System.getProperty("stub.data", "stubs/data"), file);
        return backend.gson.fromJson(Files.readString(p, StandardCharsets.UTF_8), type);
    }

    public User user(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    public User byMobile(String mobile) {
        for (User u : users) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    /** The user whose token the request's Authorization header carries, or null. */
    public User auth(Req r) {
        String token = r.header("Authorization");
        if (token == null || token.isEmpty()) return null;
        for (User u : users) if (token.equals(u.apptoken)) return u;
        return null;
    }

    /** Checks the user's TPIN; a match lets one payment of the user's through. */
    public synchronized boolean verifyTpin(User u, String tpin) {
        u.tpinVerified = u.tpin.equals(tpin);
        return u.tpinVerified;
    }

    /** Whether a matched TPIN check stands for this payment; each payment takes its own. */
    public synchronized boolean takeTpin(User u) {
        boolean verified = u.tpinVerified;
        u.tpinVerified = false;
        return verified;
    }

    /**
     * Debits (or credits) the user's main wallet and records a transaction. A debit past the wallet
     * changes nothing and gives null.
     */
    public synchronized Map<String, Object> record(User u, String product, double amount, boolean debit,
                                                   Map<String, Object> fields) {
        if (debit && amount > u.mainwallet) return null;
        double opening = u.mainwallet;
        u.mainwallet = debit ? opening - amount : opening + amount;
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("id", ++txnCounter);
        t.put("user_id", u.id);
        t.put("txnid", "TXN" + txnCounter);
        t.put("product", product);
        t.put("amount", amount);
        t.put("status", "success");
        t.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        t.put("balance", opening);
        t.put("closing", u.mainwallet);
        t.put("trans_type", debit ? "debit" : "credit");
        if (fields != null) t.putAll(fields);
        txns.add(t);
        return t;
    }
}
