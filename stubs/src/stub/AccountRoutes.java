// STAND-IN BACKEND (stubs/): part of the small replacement for the app's real server; see Backend.java.
package stub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.imageio.ImageIO;

/**
 * Account routes: forgot password (OTP, reset), credential change, analytics dashboard, commission,
 * user registration, the CMS session, and the QR image of the public QR service the app names.
 */
final class AccountRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final List<String> ROLES = List.of("admin", "md", "distributor", "retailer");

    static void register(Backend b) throws java.io.IOException {
        Store s = b.store;
        Set<Integer> resetPending = new HashSet<>();
        Map<String, Integer> cmsSessions = new HashMap<>();
        Map<String, Object> data = s.seed("account.json");

        // A GET sends the OTP; the new password comes in a POST's form.
        Backend.Handler forget = r -> {
            Store.User u = s.byMobile(String.valueOf(r.param("mobile")));
            if (u == null) return err("Mobile number is not registered");
            if ("request".equals(r.param("type"))) {
                u.otp = String.valueOf(100000 + RANDOM.nextInt(900000));
                resetPending.add(u.id);
                return Map.of("status", "otpsent", "message", "OTP sent to your registered mobile number");
            }
            if (!"otp".equals(r.param("type")) || !"POST".equals(r.method)) return err("Unknown type");
            if (!resetPending.contains(u.id) || u.otp == null || !u.otp.equals(r.param("token"))) return err("Invalid OTP");
            String password = r.param("password");
            if (password == null || password.length() < 8) return err("Password must have at least 8 characters");
            u.password = password;
            u.otp = null;
            u.apptoken = null;
            resetPending.remove(u.id);
            return Map.of("status", "TXN", "message", "Password changed successfully");
        };
        b.route("GET", "api/android/forget", forget);
        b.route("POST", "api/android/forget", forget);

        b.route("POST", "api/changecredential", r -> {
            Store.User u = s.auth(r);
            if (u == null) return Backend.unauthorized();
            if (!String.valueOf(u.id).equals(r.param("id"))) return new Req.Status(403, err("Not your account"));
            String old = r.param("old"), newValue = r.param("new");
            if ("password".equals(r.param("type"))) {
                if (!u.password.equals(old)) return new Req.Status(400, err("Old password is wrong"));
                if (newValue == null || newValue.isEmpty()) return new Req.Status(400, err("Enter the new password"));
                u.password = newValue;
                u.apptoken = null;
                return Map.of("status", "TXN", "message", "Password changed successfully");
            }
            if ("tpin".equals(r.param("type"))) {
                if (!u.tpin.equals(old)) return new Req.Status(400, err("Old TPIN is wrong"));
                if (newValue == null || !newValue.matches("\\d{4}")) return new Req.Status(400, err("TPIN must be 4 digits"));
                u.tpin = newValue;
                return Map.of("status", "TXN", "message", "TPIN changed successfully");
            }
            return new Req.Status(400, err("Unknown type"));
        });

        b.routePrefix("GET", "api/analyticsdashboard/", r -> {
            Store.User u = s.auth(r);
            if (u == null) return Backend.unauthorized();
            if (!String.valueOf(u.id).equals(r.tail("api/analyticsdashboard/"))) return new Req.Status(403, err("Not your account"));
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("recharge", total(s, u, "recharge"));
            reply.put("money_transfer", total(s, u, "dmt"));
            reply.put("bill_payment", total(s, u, "billpay"));
            reply.put("payout", total(s, u, "payout"));
            reply.put("upi_collection", total(s, u, "payment gateway"));
            return reply;
        });

        b.route("GET", "api/getcommission", r -> {
            Store.User u = s.auth(r);
            if (u == null) return Backend.unauthorized();
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) data.get("commission"))
                if (u.role.equals(((Map<?, ?>) o).get("role"))) list.add(o);
            return Map.of("status", "TXN", "data", list);
        });

        b.route("POST", "api/register", r -> {
            Store.User u = s.auth(r);
            if (u == null) return Backend.unauthorized();
            if (!String.valueOf(u.id).equals(r.param("user_id"))) return err("Not your account");
            String role = String.valueOf(r.param("role"));
            if (!ROLES.contains(role) || ROLES.indexOf(role) <= ROLES.indexOf(u.role))
                return err("Your role can not register the role " + role);
            for (String f : List.of("name", "email", "mobile", "aadhaar", "dob", "city", "shopname", "pincode", "state", "address", "pan"))
                if (r.param(f) == null || r.param(f).trim().isEmpty()) return err("The " + f + " field is required");
            if (!r.param("mobile").matches("\\d{10}")) return err("The mobile must be 10 digits");
            if (s.byMobile(r.param("mobile")) != null) return err("The mobile has already been taken");
            if (!r.param("aadhaar").matches("\\d{12}")) return err("The aadhaar must be 12 digits");
            if (r.file("selfie") == null || r.file("panFile") == null) return err("The Aadhaar and PAN images are required");
            Store.User n = new Store.User();
            synchronized (s) {
                for (Store.User x : s.users) n.id = Math.max(n.id, x.id + 1);
                n.parent_id = u.id;
                n.name = r.param("name");
                n.email = r.param("email");
                n.mobile = r.param("mobile");
                n.aadhaar = r.param("aadhaar");
                n.city = r.param("city");
                n.shopname = r.param("shopname");
                n.pincode = r.param("pincode");
                n.state = r.param("state");
                n.address = r.param("address");
                n.pan = r.param("pan").toUpperCase();
                n.role = role;
                n.kyc = "pending";
                n.password = UUID.randomUUID().toString().substring(0, 8);
                n.tpin = String.valueOf(1000 + RANDOM.nextInt(9000));
                s.users.add(n);
            }
            return Map.of("status", "TXN", "message", "User registered. Login password: " + n.password + ", TPIN: " + n.tpin);
        });

        b.route("POST", "api/airtelcms/transaction", r -> {
            Store.User u = s.auth(r);
            if (u == null) return Backend.unauthorized();
            if (!String.valueOf(u.id).equals(r.param("user_id")))
                return Map.of("statuscode", "ERR", "message", "Not your account");
            if (!"verified".equals(u.kyc)) return Map.of("statuscode", "ERR", "message", "KYC is not verified");
            String ref = "CMS" + UUID.randomUUID().toString().replace("-", "").substring(0, 10).toUpperCase();
            synchronized (cmsSessions) {
                cmsSessions.put(ref, u.id);
            }
            return Map.of("statuscode", "TXN", "message", "CMS session started", "url", b.url() + "airtelcms/session/" + ref);
        });

        b.routePrefix("GET", "airtelcms/session/", r -> {
            Integer id;
            synchronized (cmsSessions) {
                id = cmsSessions.get(r.tail("airtelcms/session/"));
            }
            if (id == null) return new Req.Status(404, new Req.Raw("text/html", page("Session not found")));
            Store.User u = s.user(id);
            return new Req.Raw("text/html; charset=utf-8", page("CMS session " + r.tail("airtelcms/session/")
                    + " for " + u.name + " (" + u.shopname + ")"));
        });

        // The QR image service the app loads (create-qr-code): a PNG of "data".
        b.route("GET", "v1/create-qr-code/", r -> {
            String text = r.param("data");
            if (text == null || text.isEmpty()) return new Req.Status(400, err("data is required"));
            // This route always draws a 200 by 200 image and reads only "data", ignoring the size,
            // colour, margin and format parameters that the public QR service takes.
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++)
                for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return new Req.Raw("image/png", out.toByteArray());
        });
    }

    private static Map<String, Object> err(String message) {
        return Map.of("status", "ERR", "message", message);
    }

    /** Count and whole amount of the user's successful transactions of one product. */
    private static Map<String, Object> total(Store s, Store.User u, String product) {
        int count = 0;
        double amount = 0;
        synchronized (s) {
            for (Map<String, Object> t : s.txns) {
                if (!Integer.valueOf(u.id).equals(t.get("user_id")) || !product.equals(t.get("product"))
                        || !"success".equals(t.get("status"))) continue;
                count++;
                amount += ((Number) t.get("amount")).doubleValue();
            }
        }
        return Map.of("count", count, "amount", Math.round(amount));
    }

    private static byte[] page(String text) {
        return ("<html><body><h3>Airtel CMS</h3><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }
}
