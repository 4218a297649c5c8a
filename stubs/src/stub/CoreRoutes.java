// STAND-IN BACKEND (stubs/): part of the small replacement for the app's real server; see Backend.java.
package stub;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** Login (OTP, then token), wallet balance and TPIN check, notice and logout. */
final class CoreRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Backend b) {
        Store s = b.store;
        // otp "active" sends a new OTP to the mobile; the OTP itself then gives the token and the user.
        b.route("POST", "api/android/auth", r -> {
            Store.User u = s.byMobile(String.valueOf(r.param("mobile")));
            if (u == null || !u.password.equals(r.param("password"))) {
                return Map.of("status", "ERR", "message", "Invalid mobile number or password");
            }
            if ("active".equals(r.param("otp"))) {
                u.otp = String.valueOf(100000 + RANDOM.nextInt(900000));
                return Map.of("status", "TXN", "message", "OTP sent to your registered mobile number");
            }
            if (u.otp == null || !u.otp.equals(r.param("otp"))) return Map.of("status", "ERR", "message", "Invalid OTP");
            u.otp = null;
            u.apptoken = UUID.randomUUID().toString();
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("status", "TXN");
            reply.put("message", "Login successful");
            reply.put("apptoken", u.apptoken);
            reply.put("userdata", userData(u));
            return reply;
        });
        Backend.Handler balance = r -> {
            Store.User caller = s.auth(r);
            if (caller == null) return Backend.unauthorized();
            Store.User u = s.user(Integer.parseInt(r.tail("api/getbalance/")));
            if (u == null) return new Req.Status(404, Map.of("status", "ERR", "message", "User not found"));
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("status", "TXN");
            reply.put("balance", String.format("%.2f", u.mainwallet));
            reply.put("aepsbalance", String.format("%.2f", u.aepsbalance));
            reply.put("role", u.role);
            // A POST checks the caller's TPIN here, so that it never leaves the server.
            if ("POST".equals(r.method)) reply.put("tpin_verified", s.verifyTpin(caller, r.param("tpin")));
            return reply;
        };
        b.routePrefix("GET", "api/getbalance/", balance);
        b.routePrefix("POST", "api/getbalance/", balance);
        b.route("GET", "notice", r -> s.core.get("notice"));
        b.route("GET", "api/logout", r -> {
            Store.User u = s.auth(r);
            if (u == null) return Backend.unauthorized();
            u.apptoken = null;
            return Map.of("status", "TXN", "message", "Logged out successfully");
        });
    }

    /** The user as LoginResponse.UserData reads it. */
    static Map<String, Object> userData(Store.User u) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", u.id);
        d.put("name", u.name);
        d.put("email", u.email);
        d.put("mobile", u.mobile);
        d.put("address", u.address);
        d.put("city", u.city);
        d.put("state", u.state);
        d.put("kyc", u.kyc);
        d.put("mainwallet", u.mainwallet);
        d.put("aepsbalance", u.aepsbalance);
        d.put("vpa_account", u.vpa_account);
        return d;
    }
}
