// STAND-IN BACKEND (stubs/): part of the small replacement for the app's real server; see Backend.java.
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Recharges, credit-card bills and FASTag: the mobile and DTH operators, an operator's plans,
 * a recharge (api/recharge/payment, JSON; mobile and DTH alike, told apart by the operator id),
 * a credit-card bill (api/cc/pay/bill) and a FASTag recharge (api/fastag/pay/view, .../bill).
 * Each payment debits the caller's main wallet through Store.record: recharges as product
 * "recharge", card and FASTag payments as "billpay". A payment above the wallet is refused.
 * Operators, plans and FASTag issuers come from stubs/data/recharge.json.
 */
final class RechargeRoutes {
    @SuppressWarnings("unchecked")
    static void register(Backend b) throws java.io.IOException {
        Store s = b.store;
        Map<String, Object> data = s.seed("recharge.json");
        List<Map<String, Object>> mobile = ops((List<Map<String, Object>>) data.get("mobile"));
        List<Map<String, Object>> dth = ops((List<Map<String, Object>>) data.get("dth"));
        List<Map<String, Object>> fastag = ops((List<Map<String, Object>>) data.get("fastag"));
        Map<String, Object> plans = (Map<String, Object>) data.get("plans");

        b.route("GET", "api/recharge/mobile", r -> {
            if (s.auth(r) == null) return Backend.unauthorized();
            return Map.of("status", "TXN", "data", Map.of("providers", mobile));
        });
        b.route("GET", "api/recharge/dth", r -> {
            if (s.auth(r) == null) return Backend.unauthorized();
            return Map.of("status", 1, "data", Map.of("providers", dth));
        });
        b.routePrefix("GET", "plans/", r -> {
            if (s.auth(r) == null) return Backend.unauthorized();
            Object list = plans.get(r.tail("plans/"));
            if (list == null) return new Req.Status(404, Map.of("status", "ERR", "message", "No plans for this operator"));
            return Map.of("status", "TXN", "data", Map.of("plans", list));
        });

        b.route("POST", "api/recharge/payment", r -> {
            Store.User u = s.auth(r);
            if (u == null || !String.valueOf(u.id).equals(r.param("user_id"))) return Backend.unauthorized();
            if (!s.takeTpin(u)) return refuse(403, "Verify your TPIN first");
            String kind = "mobile";
            Map<String, Object> op = find(mobile, r.param("operator"));
            if (op == null) {
                kind = "dth";
                op = find(dth, r.param("operator"));
            }
            double amount = amount(r.param("amount"));
            String number = r.param("mobile") == null ? "" : r.param("mobile").trim();
            if (op == null) return refuse(422, "Unknown operator");
            if (amount <= 0) return refuse(422, "A positive amount is required");
            if (kind.equals("mobile") ? !number.matches("\\d{10}") : !number.matches("\\w{4,20}"))
                return refuse(422, kind.equals("mobile") ? "A 10-digit mobile number is required" : "A valid subscriber id is required");
            Map<String, Object> f = fields(number, number, op, kind, null);
            Map<String, Object> t = s.record(u, "recharge", amount, true, f);
            if (t == null) return refuse(400, "Insufficient wallet balance");
            return Map.of("statuscode", "TXN", "message", op.get("name") + " recharge of " + number + " successful, " + t.get("txnid"),
                    "txnid", t.get("txnid"));
        });

        b.route("POST", "api/cc/pay/bill", r -> {
            Store.User u = s.auth(r);
            if (u == null || !String.valueOf(u.id).equals(r.param("user_id"))) return Backend.unauthorized();
            if (!s.takeTpin(u)) return Map.of("statuscode", "ERR", "message", "Verify your TPIN first");
            double amount = amount(r.param("amount"));
            if (blank(r.param("name")) || blank(r.param("number")) || blank(r.param("biller")) || amount <= 0)
                return Map.of("statuscode", "ERR", "message", "Name, mobile, biller and a positive amount are required");
            String card = r.param("card_number") == null ? "" : r.param("card_number").replace(" ", "");
            if (!card.matches("\\d{12,19}")) return Map.of("statuscode", "ERR", "message", "Invalid card number");
            Map<String, Object> biller = new LinkedHashMap<>();
            biller.put("id", 0);
            biller.put("name", r.param("biller").trim());
            Map<String, Object> t = s.record(u, "billpay", amount, true,
                    fields(r.param("number").trim(), card, biller, "creditcard", r.param("name").trim()));
            if (t == null) return Map.of("statuscode", "ERR", "message", "Insufficient wallet balance");
            return Map.of("statuscode", "TXN", "message", "Credit card bill paid, " + t.get("txnid"),
                    "data", Map.of("txid", t.get("id"), "txnid", t.get("txnid")));
        });

        b.route("GET", "api/fastag/pay/view", r -> {
            if (s.auth(r) == null) return Backend.unauthorized();
            return Map.of("status", "TXN", "data", Map.of("ops", fastag));
        });
        b.route("POST", "api/fastag/pay/bill", r -> {
            Store.User u = s.auth(r);
            if (u == null || !String.valueOf(u.id).equals(r.param("user_id"))) return Backend.unauthorized();
            if (!s.takeTpin(u)) return Map.of("statuscode", "ERR", "status", "Verify your TPIN first");
            Map<String, Object> op = find(fastag, r.param("operator"));
            double amount = amount(r.param("amount"));
            if (op == null) return Map.of("statuscode", "ERR", "status", "Unknown FASTag provider");
            if (blank(r.param("number")) || blank(r.param("mobile")) || amount <= 0)
                return Map.of("statuscode", "ERR", "status", "FASTag number, mobile and a positive amount are required");
            Map<String, Object> t = s.record(u, "billpay", amount, true,
                    fields(r.param("mobile").trim(), r.param("number").trim().toUpperCase(), op, "fastag", null));
            if (t == null) return Map.of("statuscode", "ERR", "status", "Insufficient wallet balance");
            return Map.of("statuscode", "TXN", "status", op.get("name") + " recharged, " + t.get("txnid"), "txnid", t.get("txnid"));
        });
    }

    /** The fields a recorded transaction carries besides what Store.record sets. */
    private static Map<String, Object> fields(String mobile, String number, Map<String, Object> op, String kind, String name) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("mobile", mobile);
        f.put("number", number);
        f.put("operator", op.get("id"));
        f.put("provider", op.get("name"));
        f.put("option1", kind);
        f.put("option2", name);
        f.put("option3", op.get("name"));
        f.put("charge", 0);
        f.put("via", "API");
        f.put("refno", "OP" + System.nanoTime() % 1000000000L);
        return f;
    }

    /** The seed's operators with whole-number ids. */
    private static List<Map<String, Object>> ops(List<Map<String, Object>> seed) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : seed) out.add(Map.of("id", ((Number) p.get("id")).intValue(), "name", p.get("name")));
        return out;
    }

    private static Map<String, Object> find(List<Map<String, Object>> ops, String id) {
        for (Map<String, Object> p : ops) if (String.valueOf(p.get("id")).equals(id == null ? null : id.trim())) return p;
        return null;
    }

    private static double amount(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    private static Req.Status refuse(int code, String message) {
        return new Req.Status(code, Map.of("statuscode", "ERR", "message", message));
    }
}
