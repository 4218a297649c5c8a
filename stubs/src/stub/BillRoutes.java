// STAND-IN BACKEND (stubs/): part of the small replacement for the app's real server; see Backend.java.
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bill payments: the billers of each kind (api/billpay/getprovider/KIND), the bill due for an
 * operator and consumer number (api/billpay/validate), and its payment from the main wallet
 * (api/billpay/request/send), recorded as product "billpay". A paid bill is no longer due.
 * Billers and bills come from stubs/data/bills.json.
 */
final class BillRoutes {
    @SuppressWarnings("unchecked")
    static void register(Backend b) throws java.io.IOException {
        Store s = b.store;
        Map<String, Object> data = s.seed("bills.json");
        Map<String, List<Map<String, Object>>> providers = (Map<String, List<Map<String, Object>>>) data.get("providers");
        List<Map<String, Object>> due = new ArrayList<>((List<Map<String, Object>>) data.get("bills"));

        b.routePrefix("GET", "api/billpay/getprovider/", r -> {
            if (s.auth(r) == null) return Backend.unauthorized();
            List<Map<String, Object>> list = providers.get(r.tail("api/billpay/getprovider/").toLowerCase());
            if (list == null) return new Req.Status(404, Map.of("status", "ERR", "message", "Unknown bill type"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : list) out.add(Map.of("id", ((Number) p.get("id")).intValue(), "name", p.get("name")));
            return Map.of("status", "TXN", "data", out);
        });

        b.route("POST", "api/billpay/validate", r -> {
            if (s.auth(r) == null) return Backend.unauthorized();
            if (blank(r.param("number")) || blank(r.param("operator")))
                return new Req.Status(422, Map.of("status", "ERR", "message", "number and operator are required"));
            if (operator(providers, r.param("operator")) == null)
                return new Req.Status(404, Map.of("status", "ERR", "message", "Unknown operator"));
            Map<String, Object> bill = find(due, r.param("operator"), r.param("number"));
            List<Map<String, Object>> out = new ArrayList<>();
            if (bill != null) out.add(Map.of("userName", bill.get("userName"), "billAmount", bill.get("billAmount"), "dueDate", bill.get("dueDate")));
            return Map.of("status", "TXN", "message", bill == null ? "No bill due for this number" : "Bill fetched", "data", out);
        });

        b.route("POST", "api/billpay/request/send", r -> {
            Store.User u = s.auth(r);
            if (u == null) return Backend.unauthorized();
            if (!String.valueOf(u.id).equals(r.param("user_id"))) return Backend.unauthorized();
            if (!s.takeTpin(u)) return Map.of("statuscode", "ERR", "message", "Verify your TPIN first");
            double amount;
            try {
                amount = Double.parseDouble(r.param("amount"));
            } catch (RuntimeException e) {
                amount = 0;
            }
            if (blank(r.param("number")) || blank(r.param("mobile")) || amount <= 0)
                return Map.of("statuscode", "ERR", "message", "Number, mobile and a positive amount are required");
            String[] op = operator(providers, r.param("operator"));
            if (op == null) return Map.of("statuscode", "ERR", "message", "Unknown operator");
            synchronized (due) {
                Map<String, Object> bill = find(due, r.param("operator"), r.param("number"));
                if (bill == null) return Map.of("statuscode", "ERR", "message", "No bill due for this number");
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("mobile", r.param("mobile"));
                f.put("number", r.param("number"));
                f.put("operator", r.param("operator"));
                f.put("provider", op[1]);
                f.put("option1", op[0]);
                f.put("option2", bill.get("userName"));
                f.put("option3", op[1]);
                f.put("charge", 0);
                f.put("via", "BBPS");
                f.put("refno", "BBPS" + System.nanoTime() % 1000000000L);
                Map<String, Object> t = s.record(u, "billpay", amount, true, f);
                if (t == null) return Map.of("statuscode", "ERR", "message", "Insufficient wallet balance");
                due.remove(bill);
                return Map.of("statuscode", "TXN", "message", "Bill of " + op[1] + " paid, " + t.get("txnid"), "txnid", t.get("txnid"));
            }
        });
    }

    private static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    /** {kind, name} of the biller with this id, or null. */
    private static String[] operator(Map<String, List<Map<String, Object>>> providers, String id) {
        for (Map.Entry<String, List<Map<String, Object>>> e : providers.entrySet())
            for (Map<String, Object> p : e.getValue())
                if (String.valueOf(((Number) p.get("id")).intValue()).equals(id)) return new String[]{e.getKey(), (String) p.get("name")};
        return null;
    }

    private static Map<String, Object> find(List<Map<String, Object>> due, String operator, String number) {
        for (Map<String, Object> bill : due)
            if (String.valueOf(((Number) bill.get("operator")).intValue()).equals(operator) && bill.get("number").equals(number.trim()))
                return bill;
        return null;
    }
}
