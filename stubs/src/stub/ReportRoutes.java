// STAND-IN BACKEND (stubs/): part of the small replacement for the app's real server; see Backend.java.
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports: api/service/statement lists the recorded transactions of a user, filtered by the type
 * asked ("all", a status, or a product key); api/fund/tr/{user_id} lists that user's downline.
 * A caller may ask about itself or any user below it in the parent chain.
 */
final class ReportRoutes {
    static void register(Backend b) {
        Store s = b.store;
        b.route("POST", "api/service/statement", r -> {
            Store.User caller = s.auth(r);
            if (caller == null) return Backend.unauthorized();
            Store.User u = r.param("user_id") == null ? caller : target(s, r.param("user_id"));
            if (u == null) return new Req.Status(404, Map.of("status", "ERR", "message", "User not found"));
            if (!inNetwork(s, caller, u)) return forbidden();
            String type = r.param("type") == null ? "all" : r.param("type").trim();
            List<Map<String, Object>> data = new ArrayList<>();
            synchronized (s) {
                for (Map<String, Object> t : s.txns) {
                    if (!Integer.valueOf(u.id).equals(t.get("user_id"))) continue;
                    if (type.equalsIgnoreCase("all") || type.equalsIgnoreCase(String.valueOf(t.get("status")))
                            || type.equalsIgnoreCase(String.valueOf(t.get("product")))) data.add(row(t));
                }
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("status", "TXN");
            reply.put("data", data);
            return reply;
        });
        b.routePrefix("GET", "api/fund/tr/", r -> {
            Store.User caller = s.auth(r);
            if (caller == null) return Backend.unauthorized();
            Store.User u = target(s, r.tail("api/fund/tr/"));
            if (u == null) return new Req.Status(404, Map.of("status", "ERR", "message", "User not found"));
            if (!inNetwork(s, caller, u)) return forbidden();
            List<Map<String, Object>> users = new ArrayList<>();
            for (Store.User d : s.users) {
                if (d.parent_id != u.id) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", d.id);
                m.put("name", d.name);
                m.put("mobile", d.mobile);
                m.put("shopname", d.shopname);
                m.put("mainwallet", d.mainwallet);
                m.put("aepsbalance", d.aepsbalance);
                m.put("role", Map.of("name", d.role));
                users.add(m);
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("status", "TXN");
            reply.put("users", users);
            return reply;
        });
    }

    /** A transaction as the report models read it: amounts as 2-decimal text, the balances named opening_bal/closing_bal. */
    private static Map<String, Object> row(Map<String, Object> t) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : t.entrySet())
            m.put(e.getKey(), e.getValue() instanceof Double ? String.format("%.2f", e.getValue()) : e.getValue());
        m.put("opening_bal", m.get("balance"));
        m.put("closing_bal", m.get("closing"));
        return m;
    }

    private static Store.User target(Store s, String id) {
        try {
            return s.user(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** True when u is the caller or below it in the parent chain. */
    private static boolean inNetwork(Store s, Store.User caller, Store.User u) {
        for (Store.User p = u; p != null; p = p.parent_id == p.id ? null : s.user(p.parent_id))
            if (p.id == caller.id) return true;
        return false;
    }

    private static Req.Status forbidden() {
        return new Req.Status(403, Map.of("status", "ERR", "message", "Not in your network"));
    }
}
