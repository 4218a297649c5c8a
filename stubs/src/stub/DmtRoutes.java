// STAND-IN BACKEND (stubs/): part of the small replacement for the app's real server; see Backend.java.
package stub;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Money transfer (DMT). POST api/pdmt/transaction/kyc, switched by "type": verification (is the
 * sender registered? their limit and beneficiaries), ekyc (registers a sender from an Aadhaar
 * number and the RD-service fingerprint PID XML), addbeneficiary, benedelete, accountverification
 * (checks the account at the bank registry and marks it verified) and transfer (first call: sends
 * the sender an OTP and answers "OTP" with a stateresp; second call with that stateresp and the
 * OTP: debits the agent's wallet within the sender's remaining limit, recorded as product "dmt").
 * GET api/pdmt/kyc lists the banks. Banks, bank accounts and senders come from stubs/data/dmt.json.
 */
public final class DmtRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<Backend, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    static final class Bank { int id; String bankid, name, ifsc; }
    static final class Account { String accno, ifsc, holder; }
    static final class Bene { String bene_id, name, bankname, bankid, accno, ifsc, verified, banktype; boolean paytm; }
    static final class Sender { String mobile, fname, lname, aadhaar; double limit; List<Bene> benes = new ArrayList<>(); }
    static final class Pending { int userId; String mobile, beneid, otp; double amount; }
    static final class State {
        double newSenderLimit;
        List<Bank> banks;
        List<Account> accounts;
        List<Sender> senders;
        final Map<String, Pending> pending = new HashMap<>();
        /** The last OTP sent to each sender mobile: the sender's phone. */
        final Map<String, String> sms = new HashMap<>();
        int nextBeneId = 900;
    }

    /** The last OTP this stand-in sent to a sender's mobile (what the sender reads on their phone). */
    public static String sentOtp(Backend b, String mobile) {
        State st = STATES.get(b);
        synchronized (st) {
            return st.sms.get(mobile);
        }
    }

    static void register(Backend b) throws java.io.IOException {
        Store s = b.store;
        State st = s.seed("dmt.json", State.class);
        STATES.put(b, st);

        b.route("GET", "api/pdmt/kyc", r -> {
            if (s.auth(r) == null) return Backend.unauthorized();
            return Map.of("status", 1, "data", Map.of("banks", st.banks));
        });

        b.route("POST", "api/pdmt/transaction/kyc", r -> {
            Store.User u = s.auth(r);
            if (u == null) return Backend.unauthorized();
            String type = String.valueOf(r.param("type"));
            synchronized (st) {
                switch (type) {
                    case "verification": return verification(st, r);
                    case "ekyc": return ekyc(st, r);
                    case "addbeneficiary": return addBeneficiary(st, r);
                    case "benedelete": return delete(st, r);
                    case "accountverification": return verifyAccount(st, r);
                    case "transfer": return r.param("otp") == null ? transferStart(st, u, r) : transferConfirm(s, st, u, r);
                    default: return new Req.Status(422, Map.of("statuscode", "ERR", "message", "Unknown type " + type));
                }
            }
        });
    }

    private static Object verification(State st, Req r) {
        String mobile = r.param("mobile");
        if (mobile == null || !mobile.matches("\\d{10}"))
            return Map.of("statuscode", "ERR", "message", "Enter a valid 10-digit mobile number");
        Sender sender = sender(st, mobile);
        if (sender == null) return Map.of("statuscode", "KYC", "message", "Sender not registered, complete eKYC");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("fname", sender.fname);
        data.put("lname", sender.lname);
        data.put("mobile", sender.mobile);
        data.put("status", "active");
        data.put("limit", sender.limit);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("statuscode", "TXN");
        reply.put("message", "Sender verified");
        reply.put("data", data);
        reply.put("benedata", sender.benes);
        return reply;
    }

    private static Object ekyc(State st, Req r) {
        String mobile = r.param("mobile"), aadhaar = r.param("aadharno"), pid = r.param("piddata");
        if (mobile == null || !mobile.matches("\\d{10}"))
            return ekycReply("ERR", "Enter a valid 10-digit mobile number");
        if (aadhaar == null || !aadhaar.matches("\\d{12}")) return ekycReply("ERR", "Enter a valid 12-digit Aadhaar number");
        if (pid == null || !pid.contains("<PidData") || !pid.contains("<Data") || !pid.matches("(?s).*errCode=\"0\".*"))
            return ekycReply("ERR", "Fingerprint capture is missing or failed");
        if (sender(st, mobile) != null) return ekycReply("ERR", "Sender already registered");
        for (Sender o : st.senders)
            if (aadhaar.equals(o.aadhaar)) return ekycReply("ERR", "Aadhaar already linked to another sender");
        Sender n = new Sender();
        n.mobile = mobile;
        n.aadhaar = aadhaar;
        n.fname = "Sender";
        n.lname = mobile.substring(6);
        n.limit = st.newSenderLimit;
        st.senders.add(n);
        return ekycReply("TXN", "eKYC successful, sender registered");
    }

    private static Map<String, Object> ekycReply(String code, String message) {
        return Map.of("statuscode", code, "status", "TXN".equals(code) ? "success" : "failed", "message", message);
    }

    private static Object addBeneficiary(State st, Req r) {
        Sender sender = sender(st, r.param("mobile"));
        if (sender == null) return addReply("ERR", "Sender not registered", null);
        Bank bank = null;
        for (Bank k : st.banks) if (String.valueOf(k.id).equals(r.param("benebank"))) bank = k;
        if (bank == null) return addReply("ERR", "Select a valid bank", null);
        String name = r.param("benename"), accno = r.param("beneaccount"), ifsc = r.param("beneifsc");
        if (name == null || name.trim().isEmpty()) return addReply("ERR", "Beneficiary name is required", null);
        if (accno == null || !accno.matches("\\d{6,18}")) return addReply("ERR", "Enter a valid account number", null);
        if (ifsc == null || !ifsc.toUpperCase().matches("[A-Z]{4}0[A-Z0-9]{6}")) return addReply("ERR", "Enter a valid IFSC", null);
        for (Bene o : sender.benes) if (o.accno.equals(accno)) return addReply("ERR", "Beneficiary already added", null);
        Bene n = new Bene();
        n.bene_id = String.valueOf(++st.nextBeneId);
        n.name = name.trim();
        n.bankname = bank.name;
        n.bankid = bank.bankid;
        n.accno = accno;
        n.ifsc = ifsc.toUpperCase();
        n.verified = "0";
        n.banktype = "IMPS";
        sender.benes.add(n);
        return addReply("TXN", "Beneficiary added successfully", n);
    }

    private static Map<String, Object> addReply(String code, String message, Bene n) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("statuscode", code);
        reply.put("status", "TXN".equals(code) ? "success" : "failed");
        reply.put("message", message);
        if (n != null) {
            Map<String, Object> inner = new LinkedHashMap<>();
            inner.put("bene_id", Integer.parseInt(n.bene_id));
            inner.put("bankid", n.bankid);
            inner.put("bankname", n.bankname);
            inner.put("name", n.name);
            inner.put("accno", n.accno);
            inner.put("ifsc", n.ifsc);
            inner.put("verified", n.verified);
            inner.put("banktype", n.banktype);
            inner.put("status", 1);
            inner.put("bank3", false);
            reply.put("data", Map.of("status", true, "response_code", 1, "data", inner));
        }
        return reply;
    }

    private static Object delete(State st, Req r) {
        Sender sender = sender(st, r.param("mobile"));
        Bene bene = sender == null ? null : bene(sender, r.param("beneid"));
        if (bene == null) return Map.of("status", "failed", "message", "Beneficiary not found");
        sender.benes.remove(bene);
        return Map.of("status", "success", "message", "Beneficiary " + bene.name + " deleted");
    }

    private static Object verifyAccount(State st, Req r) {
        Sender sender = sender(st, r.param("mobile"));
        Bene bene = null;
        if (sender != null)
            for (Bene o : sender.benes) if (o.accno.equals(r.param("beneaccount"))) bene = o;
        if (bene == null) return Map.of("status", "ERR", "message", "Beneficiary not found");
        for (Account a : st.accounts) {
            if (a.accno.equals(bene.accno) && a.ifsc.equalsIgnoreCase(bene.ifsc)) {
                bene.verified = "1";
                return Map.of("status", "TXN", "message", "Account verified, name at bank: " + a.holder);
            }
        }
        return Map.of("status", "ERR", "message", "Account not found at the bank");
    }

    private static Object transferStart(State st, Store.User u, Req r) {
        Sender sender = sender(st, r.param("mobile"));
        if (sender == null) return Map.of("statuscode", "ERR", "message", "Sender not registered");
        if (bene(sender, r.param("beneid")) == null) return Map.of("statuscode", "ERR", "message", "Beneficiary not found");
        double amount = amount(r);
        if (amount < 100) return Map.of("statuscode", "ERR", "message", "Minimum amount is 100");
        if (amount > sender.limit) return Map.of("statuscode", "ERR", "message", "Amount exceeds the sender's remaining limit");
        Pending p = new Pending();
        p.userId = u.id;
        p.mobile = sender.mobile;
        p.beneid = r.param("beneid");
        p.amount = amount;
        p.otp = String.valueOf(100000 + RANDOM.nextInt(900000));
        String stateresp = UUID.randomUUID().toString();
        st.pending.put(stateresp, p);
        st.sms.put(sender.mobile, p.otp);
        return Map.of("statuscode", "OTP", "message", "OTP sent to the sender's mobile", "stateresp", stateresp);
    }

    private static Object transferConfirm(Store s, State st, Store.User u, Req r) {
        Pending p = st.pending.get(String.valueOf(r.param("stateresp")));
        if (p == null || p.userId != u.id || !p.mobile.equals(r.param("mobile")) || !p.beneid.equals(r.param("beneid"))
                || p.amount != amount(r))
            return failed("Transfer session not found, start again");
        if (!s.takeTpin(u)) return failed("Verify your TPIN first");
        if (!p.otp.equals(r.param("otp"))) return failed("Invalid OTP");
        st.pending.remove(r.param("stateresp"));
        Sender sender = sender(st, p.mobile);
        Bene bene = bene(sender, p.beneid);
        if (bene == null) return failed("Beneficiary not found");
        if (p.amount > sender.limit) return failed("Amount exceeds the sender's remaining limit");
        String refno = String.valueOf(100000000000L + (long) (RANDOM.nextDouble() * 899999999999L));
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("mobile", sender.mobile);
        f.put("number", bene.accno);
        f.put("option1", bene.ifsc);
        f.put("option2", bene.name);
        f.put("option3", bene.bankname);
        f.put("option4", bene.bene_id);
        f.put("via", String.valueOf(r.param("mode")));
        f.put("charge", 0);
        f.put("refno", refno);
        Map<String, Object> t = s.record(u, "dmt", p.amount, true, f);
        if (t == null) return failed("Insufficient wallet balance");
        sender.limit -= p.amount;
        String amount = String.valueOf(p.amount);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("amount", amount);
        row.put("billAmt", amount);
        row.put("status", "success");
        row.put("refno", refno);
        row.put("txnid", t.get("txnid"));
        row.put("message", "Transfer successful");
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("statuscode", "TXN");
        reply.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        reply.put("amount", amount);
        reply.put("data", List.of(row));
        return reply;
    }

    private static Map<String, Object> failed(String message) {
        return Map.of("statuscode", "TXF", "data", List.of(Map.of("status", "failed", "message", message)));
    }

    private static double amount(Req r) {
        try {
            return Double.parseDouble(r.param("amount"));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Sender sender(State st, String mobile) {
        for (Sender o : st.senders) if (o.mobile.equals(mobile)) return o;
        return null;
    }

    private static Bene bene(Sender sender, String id) {
        for (Bene o : sender.benes) if (o.bene_id.equals(id)) return o;
        return null;
    }
}
