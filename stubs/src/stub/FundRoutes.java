// STAND-IN BACKEND (stubs/): part of the small replacement for the app's real server; see Backend.java.
package stub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fund banks and fund requests (api/fundrequest), and wallet-to-wallet fund transfer and return
 * between a user and a downline user (api/fundtransaction).
 */
final class FundRoutes {
    private static int requestCounter = 0;

    @SuppressWarnings("unchecked")
    static void register(Backend b) throws java.io.IOException {
        Store s = b.store;
        Map<String, Object> seed = s.seed("fund.json");
        List<Map<String, Object>> banks = (List<Map<String, Object>>) seed.get("fundbanks");

        b.route("GET", "api/fundrequest", r -> {
            Store.User u = s.auth(r);
            if (u == null) return Backend.unauthorized();
            if (!"fundbank".equals(r.param("type"))) return refuse(400, "Unknown type");
            if (!String.valueOf(u.id).equals(r.param("user_id"))) return refuse(403, "Not your account");
            return Map.of("status", "1", "data", banks);
        });

        // A request is only recorded, as pending: the wallet moves when the company approves it.
        b.route("POST", "api/fundrequest", r -> {
            Store.User u = s.auth(r);
            if (u == null) return Backend.unauthorized();
            if (!"request".equals(r.param("type"))) return refuse(400, "Unknown type");
            if (!String.valueOf(u.id).equals(r.param("user_id"))) return refuse(403, "Not your account");
            Map<String, Object> bank = null;
            for (Map<String, Object> k : banks) if (k.get("id").equals(r.param("fundbank_id"))) bank = k;
            if (bank == null) return refuse(422, "Unknown fund bank");
            double amount = amount(r.param("amount"));
            if (amount <= 0) return refuse(422, "Enter a valid amount");
            for (String f : new String[]{"paymode", "paydate", "ref_no"})
                if (r.param(f) == null || r.param(f).trim().isEmpty()) return refuse(422, "The " + f + " field is required");
            if (r.file("payslip") == null || r.file("payslip").length == 0) return refuse(422, "The deposit slip is required");
            Map<String, Object> t = new LinkedHashMap<>();
            synchronized (s) {
                t.put("id", "FR" + (++requestCounter));
                t.put("user_id", u.id);
                t.put("txnid", "FR" + System.currentTimeMillis() + requestCounter);
                t.put("product", "fund request");
                t.put("amount", amount);
                t.put("status", "pending");
                t.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                t.put("balance", u.mainwallet);
                t.put("closing", u.mainwallet);
                t.put("trans_type", "credit");
                t.put("mobile", u.mobile);
                t.put("number", bank.get("account"));
                t.put("option1", r.param("paydate"));
                t.put("option2", bank.get("name"));
                t.put("option3", bank.get("branch"));
                t.put("option4", r.fileName("payslip"));
                t.put("via", r.param("paymode"));
                t.put("refno", r.param("ref_no"));
                t.put("charge", 0);
                s.txns.add(t);
            }
            return Map.of("status", "1", "message", "Fund request submitted", "txnid", t.get("txnid"));
        });

        // transfer: the caller's wallet to the downline user's; return: back from the downline user.
        b.route("POST", "api/fundtransaction", r -> {
            Store.User caller = s.auth(r);
            if (caller == null) return Backend.unauthorized();
            if (!String.valueOf(caller.id).equals(r.param("id"))) return refuse(403, "Not your account");
            if (!s.takeTpin(caller)) return refuse(403, "Verify your TPIN first");
            Store.User other = r.param("user_id") == null || !r.param("user_id").matches("\\d+")
                    ? null : s.user(Integer.parseInt(r.param("user_id")));
            if (other == null || !isBelow(s, other, caller)) return refuse(422, "User is not in your network");
            double amount = amount(r.param("amount"));
            if (amount <= 0) return refuse(422, "Enter a valid amount");
            boolean transfer = "transfer".equals(r.param("type"));
            if (!transfer && !"return".equals(r.param("type"))) return refuse(400, "Unknown type");
            Store.User from = transfer ? caller : other, to = transfer ? other : caller;
            String product = transfer ? "fund transfer" : "fund return";
            synchronized (s) {
                Map<String, Object> debit = s.record(from, product, amount, true, party(to, r.param("remark")));
                if (debit == null) return Map.of("status", "ERR", "message", "Insufficient balance in " + from.name + "'s wallet");
                Map<String, Object> fields = party(from, r.param("remark"));
                fields.put("refno", debit.get("txnid"));
                s.record(to, product, amount, false, fields);
                return Map.of("status", "TXN", "message", "Amount transferred successfully", "txnid", debit.get("txnid"));
            }
        });
    }

    /** The other side of a transfer, as the statement shows it. */
    private static Map<String, Object> party(Store.User u, String remark) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("mobile", u.mobile);
        f.put("number", String.valueOf(u.id));
        f.put("option2", u.name);
        f.put("option3", u.shopname);
        f.put("option1", remark);
        f.put("via", "wallet");
        return f;
    }

    /** Whether u is somewhere under top in the parent chain. */
    private static boolean isBelow(Store s, Store.User u, Store.User top) {
        for (Store.User p = s.user(u.parent_id); p != null && p != u; p = s.user(p.parent_id))
            if (p.id == top.id) return true;
        return false;
    }

    /** The amount as a positive number, or 0 when it is not one. */
    private static double amount(String v) {
        try {
            double d = Double.parseDouble(v == null ? "" : v.trim());
            return Double.isFinite(d) && d > 0 ? d : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Req.Status refuse(int code, String message) {
        return new Req.Status(code, Map.of("status", "0", "message", message));
    }
}
