// STAND-IN BACKEND (stubs/): part of the small replacement for the app's real server; see Backend.java.
package stub;

import com.google.gson.reflect.TypeToken;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Payouts: beneficiaries per customer mobile (api/payoutbeneficiaries, api/payout-api ADD, VERIFY,
 * DELETE, NEXA, BRANCHX), the user's payout bank accounts and UPI payees (api/transaction types,
 * api/fund/upipayout). Seeded from stubs/data/payout.json; payouts and fees debit the main wallet
 * through Store.record with product "payout".
 */
final class PayoutRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();

    static final class Bank { int id; String bankid, name, ifsc, pennydrop, mode; }
    static final class Account { int id, user_id, isverified; String name, bank, account, ifsc, mobile; }
    static final class Bene { int id, user_id; String mobile, accountno, ifsccode, bankname, name, is_verified; }
    static final class Upi { int id, userId, isVerified; String name, vpa, mobile, beneid, status, passbook, createdAt, updatedAt; }
    static final class Seed { double verify_fee; List<Bank> banks; List<Account> accounts; List<Bene> beneficiaries; List<Upi> upi; }

    static void register(Backend b) throws java.io.IOException {
        Store s = b.store;
        Seed d = s.seed("payout.json", new TypeToken<Seed>() {}.getType());
        int[] nextId = {1000};

        b.route("POST", "api/payoutbeneficiaries", r -> {
            String mobile = r.param("mobile");
            if (mobile == null || !mobile.matches("\\d{10}")) return st("ERR", "Invalid mobile number");
            List<Bene> list = new ArrayList<>();
            for (Bene x : d.beneficiaries) if (x.mobile.equals(mobile)) list.add(x);
            Map<String, Object> reply = st("TXN", list.size() + " beneficiaries found");
            reply.put("data", list);
            return reply;
        });

        b.route("POST", "api/payout-api", r -> {
            String type = String.valueOf(r.param("type"));
            if (type.equals("ADD")) {
                Store.User u = s.auth(r);
                if (u == null) return Backend.unauthorized();
                String mobile = r.param("mobile"), acc = r.param("account_number"), ifsc = r.param("ifsc_code");
                if (mobile == null || !mobile.matches("\\d{10}")) return st("ERR", "Enter the customer's 10-digit mobile number");
                if (acc == null || !acc.matches("\\d{6,18}")) return st("ERR", "Invalid account number");
                if (ifsc == null || !ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) return st("ERR", "Invalid IFSC code");
                if (blank(r.param("bank_name")) || blank(r.param("name"))) return st("ERR", "Bank and name are required");
                for (Bene x : d.beneficiaries)
                    if (x.mobile.equals(mobile) && x.accountno.equals(acc)) return st("ERR", "Beneficiary already exists");
                Bene x = new Bene();
                x.id = ++nextId[0];
                x.user_id = u.id;
                x.mobile = mobile;
                x.accountno = acc;
                x.ifsccode = ifsc;
                x.bankname = r.param("bank_name");
                x.name = r.param("name").trim();
                x.is_verified = "0";
                d.beneficiaries.add(x);
                return st("TXN", "Beneficiary added successfully");
            }
            Bene x = null;
            for (Bene y : d.beneficiaries) if (String.valueOf(y.id).equals(r.param("beneficiary_id"))) x = y;
            if (type.equals("DELETE")) {
                if (x == null) return st("ERR", "Beneficiary not found");
                d.beneficiaries.remove(x);
                return st("TXN", "Beneficiary deleted successfully");
            }
            if (!type.equals("VERIFY") && !type.equals("NEXA") && !type.equals("BRANCHX")) return st("ERR", "Unknown type");
            Store.User u = s.user(parseInt(r.param("user_id")));
            if (u == null) return st("ERR", "User not found");
            if (x == null) return st("ERR", "Beneficiary not found");
            // A payout comes with the caller's token, whose TPIN check it takes.
            if (!type.equals("VERIFY") && (u != s.auth(r) || !s.takeTpin(u))) return st("ERR", "Verify your TPIN first");
            if (type.equals("VERIFY")) {
                if ("1".equals(x.is_verified)) return st("ERR", "Beneficiary already verified");
                if (pay(s, u, d.verify_fee, x.mobile, x.accountno, x.name, x.bankname, "VERIFY", "IMPS") == null)
                    return st("ERR", "Insufficient wallet balance");
                x.is_verified = "1";
                return st("TXN", "Beneficiary verified: " + x.name);
            }
            double amount = amount(r.param("amount"));
            if (amount <= 0) return st("ERR", "Invalid amount");
            Map<String, Object> t = pay(s, u, amount, x.mobile, x.accountno, x.name, x.bankname, type, "IMPS");
            if (t == null) return st("ERR", "Insufficient wallet balance");
            Map<String, Object> reply = st("TXN", "Payout successful, Txn ID " + t.get("txnid"));
            reply.put("txnid", t.get("txnid"));
            return reply;
        });

        b.route("POST", "api/transaction", r -> {
            Store.User u = s.auth(r);
            if (u == null) return Backend.unauthorized();
            if (!String.valueOf(u.id).equals(r.param("user_id"))) return new Req.Status(403, st("ERR", "User mismatch"));
            String type = String.valueOf(r.param("type")).trim();
            switch (type) {
                case "getbanks": {
                    Map<String, Object> reply = st("TXN", "Banks");
                    reply.put("data", d.banks);
                    return reply;
                }
                case "getaccount": {
                    List<Account> list = new ArrayList<>();
                    for (Account a : d.accounts) if (a.user_id == u.id) list.add(a);
                    Map<String, Object> reply = st("TXN", list.size() + " accounts");
                    reply.put("data", list);
                    return reply;
                }
                case "addaccount": {
                    Bank bank = null;
                    for (Bank x : d.banks) if (String.valueOf(x.id).equals(r.param("bank"))) bank = x;
                    String acc = r.param("account"), ifsc = r.param("ifsc"), mobile = r.param("mobile");
                    if (bank == null) return new Req.Status(422, st("ERR", "Please select a bank"));
                    if (blank(r.param("name"))) return new Req.Status(422, st("ERR", "Name is required"));
                    if (acc == null || !acc.matches("\\d{6,18}")) return new Req.Status(422, st("ERR", "Invalid account number"));
                    if (ifsc == null || !ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) return new Req.Status(422, st("ERR", "Invalid IFSC code"));
                    if (mobile == null || !mobile.matches("\\d{10}")) return new Req.Status(422, st("ERR", "Invalid mobile number"));
                    if (account(d, u, acc) != null) return new Req.Status(422, st("ERR", "Account already added"));
                    Account a = new Account();
                    a.id = ++nextId[0];
                    a.user_id = u.id;
                    a.name = r.param("name").trim();
                    a.bank = bank.name;
                    a.account = acc;
                    a.ifsc = ifsc;
                    a.mobile = mobile;
                    d.accounts.add(a);
                    return st("TXN", "Account added successfully");
                }
                case "verify":
                case "deletebank": {
                    Account a = account(d, u, r.param("accountno"));
                    if (a == null) return st("ERR", "Account not found");
                    if (type.equals("deletebank")) {
                        d.accounts.remove(a);
                        return st("TXN", "Account removed successfully");
                    }
                    if (a.isverified == 1) return st("ERR", "Account already verified");
                    a.isverified = 1;
                    return st("TXN", "Account verified: " + a.name);
                }
                case "bank": {
                    if (!s.takeTpin(u)) return st("TXF", "Verify your TPIN first");
                    Account a = account(d, u, r.param("account"));
                    double amount = amount(r.param("amount"));
                    if (a == null) return st("TXF", "Account not found");
                    if (amount < 100) return st("TXF", "Minimum transaction amount is 100");
                    Map<String, Object> t = pay(s, u, amount, a.mobile, a.account, a.name, a.bank, "BANK", String.valueOf(r.param("mode")));
                    if (t == null) return st("TXF", "Insufficient wallet balance");
                    Map<String, Object> reply = st("TXN", "Transaction successful");
                    reply.put("txnid", t.get("txnid"));
                    return reply;
                }
                case "upiverify":
                case "deleteupi":
                case "upi": {
                    Upi p = upi(d, u, r.param("beneid"));
                    if (p == null) return st("ERR", "UPI account not found");
                    if (type.equals("deleteupi")) {
                        d.upi.remove(p);
                        return st("TXN", "UPI account removed successfully");
                    }
                    if (type.equals("upiverify")) {
                        if (p.isVerified == 1) return st("ERR", "UPI ID already verified");
                        p.isVerified = 1;
                        p.updatedAt = now();
                        return st("TXN", "UPI ID verified: " + p.name);
                    }
                    if (!s.takeTpin(u)) return st("ERR", "Verify your TPIN first");
                    double amount = amount(r.param("amount"));
                    if (amount <= 0) return st("ERR", "Invalid amount");
                    Map<String, Object> t = pay(s, u, amount, p.mobile, p.vpa, p.name, "UPI", "UPI", "UPI");
                    if (t == null) return st("ERR", "Insufficient wallet balance");
                    Map<String, Object> reply = st("TXN", "Transaction successful");
                    reply.put("txnid", t.get("txnid"));
                    return reply;
                }
                default:
                    return st("ERR", "Unknown type");
            }
        });

        b.routePrefix("GET", "api/fund/upipayout/", r -> {
            Store.User u = s.auth(r);
            if (u == null) return Backend.unauthorized();
            if (!String.valueOf(u.id).equals(r.tail("api/fund/upipayout/"))) return new Req.Status(403, st("ERR", "User mismatch"));
            List<Upi> list = new ArrayList<>();
            for (Upi p : d.upi) if (p.userId == u.id) list.add(p);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("status", 200);
            reply.put("data", list);
            return reply;
        });

        b.route("POST", "api/fund/upipayout/add", r -> {
            Store.User u = s.auth(r);
            if (u == null) return Backend.unauthorized();
            if (!String.valueOf(u.id).equals(r.param("user_id"))) return new Req.Status(403, st("ERR", "User mismatch"));
            String vpa = r.param("vpa"), mobile = r.param("mobile");
            if (blank(r.param("name"))) return new Req.Status(422, Map.of("message", "Name is required"));
            if (vpa == null || !vpa.trim().matches("[\\w.\\-]{2,}@[A-Za-z]{2,}")) return new Req.Status(422, Map.of("message", "Invalid UPI ID"));
            if (mobile == null || !mobile.matches("\\d{10}")) return new Req.Status(422, Map.of("message", "Invalid mobile number"));
            for (Upi p : d.upi)
                if (p.userId == u.id && p.vpa.equalsIgnoreCase(vpa.trim())) return new Req.Status(422, Map.of("message", "UPI ID already added"));
            Upi p = new Upi();
            p.id = ++nextId[0];
            p.userId = u.id;
            p.name = r.param("name").trim();
            p.vpa = vpa.trim();
            p.mobile = mobile;
            p.beneid = "UPI" + p.id;
            p.status = "active";
            p.passbook = "";
            p.createdAt = p.updatedAt = now();
            d.upi.add(p);
            return Map.of("status", 200, "message", "UPI account added successfully");
        });
    }

    /** Debits the wallet for a payout (or a verification fee) and records it; null when the wallet is short. */
    private static Map<String, Object> pay(Store s, Store.User u, double amount, String mobile, String number,
                                           String name, String bank, String via, String through) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("mobile", mobile);
        f.put("number", number);
        f.put("option2", name);
        f.put("option3", bank);
        f.put("via", via);
        f.put("through", through);
        f.put("charge", 0);
        f.put("refno", String.valueOf(100000000000L + (long) (RANDOM.nextDouble() * 899999999999L)));
        return s.record(u, "payout", amount, true, f);
    }

    private static Account account(Seed d, Store.User u, String accountNo) {
        for (Account a : d.accounts) if (a.user_id == u.id && a.account.equals(accountNo)) return a;
        return null;
    }

    private static Upi upi(Seed d, Store.User u, String id) {
        for (Upi p : d.upi) if (p.userId == u.id && String.valueOf(p.id).equals(id)) return p;
        return null;
    }

    private static Map<String, Object> st(String code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("statuscode", code);
        m.put("message", message);
        return m;
    }

    private static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    private static int parseInt(String v) {
        try {
            return Integer.parseInt(v);
        } catch (Exception e) {
            return -1;
        }
    }

    private static double amount(String v) {
        try {
            double a = Double.parseDouble(v);
            return Double.isFinite(a) ? a : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
