// Stand-in for the account/billing server and the remote-config host, which are not available here.
// JDK only (com.sun.net.httpserver). Run: java stubs/server/StandInServer.java PORT
// - GET  /remote_config?channel=C&version_code=N : 200 with the channel's parameters, 404 for unknown channels.
// - POST /api/user/... and /api/pay/... (the form endpoints of user/api/UserService): phone accounts kept in
//   memory, SMS codes returned in the reply instead of being sent, a "sessionid" cookie session, status_code
//   410 without a session. Billing answers unpaid: pay data is issued, but no payment ever completes and
//   query_user_bl_pay_info always reports an empty purchase history.
// API replies are HTTP 200 with the result in the JSON body (status_code 200 = success, as BaseResult reads it).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class StandInServer {
    static class Account {
        long userId;
        String phone;
        String password;
        long createTs;
        final java.util.Set<String> devices = new java.util.HashSet<>();
    }

    // Remote config parameters per channel; values are JSON objects (the app stores their JSON text).
    static final Map<String, String> REMOTE_CONFIG = new HashMap<>();
    static {
        REMOTE_CONFIG.put("vivo", "{\"request_vip_permission_config\":{\"position_list\":["
                + dialogText("ad_reward_save2photo", "保存证件照", "保存")
                + "," + dialogText("ad_reward_share", "分享证件照", "分享") + "]}}");
    }

    static String dialogText(String position, String title, String verb) {
        return "{\"position\":\"" + position + "\",\"pay_or_reward_dialog\":{\"title\":\"" + title + "\","
                + "\"message\":\"开通会员可不限次数" + verb + "；也可以观看一段视频广告，免费" + verb + "一次。\","
                + "\"button_reward\":\"看广告免费" + verb + "\",\"button_pay\":\"开通会员\"}}";
    }

    static final Map<String, Account> accounts = new HashMap<>();   // by phone number
    static final Map<String, String> smsCodes = new HashMap<>();     // phone -> last code sent
    static final Map<String, String> sessions = new HashMap<>();     // session id -> phone
    static final Random random = new Random();
    static long nextUserId = 10001;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "{\"status_code\":500,\"desc\":\"server error\"}", null);
            }
        });
        server.start();
        System.out.println("StandInServer listening on http://127.0.0.1:" + port + "/");
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/remote_config")) {
            Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
            String config = REMOTE_CONFIG.get(q.getOrDefault("channel", ""));
            if (config == null) {
                send(ex, 404, "{}", null);
            } else {
                send(ex, 200, config, null);
            }
            return;
        }
        if (!path.startsWith("/api/") || !"POST".equals(ex.getRequestMethod())) {
            send(ex, 404, "{}", null);
            return;
        }
        Map<String, String> f = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (f.getOrDefault("package_name", "").isEmpty()) {
            reply(ex, 206, "缺少参数 package_name");
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        String phone = f.getOrDefault("phone_num", "");
        String sid = sessionId(ex);
        Account me = sid == null ? null : accounts.get(sessions.get(sid));
        switch (path) {
            case "/api/user/pre_check/": {
                if (!validPhone(ex, phone)) return;
                // A known number logs in with its password; a new one registers with an SMS code.
                int registered = accounts.containsKey(phone) ? 1 : 0;
                reply(ex, 200, "ok", "register", registered, "pass", registered, "now_ts", now);
                return;
            }
            case "/api/user/send_sms_verify_code/": {
                if (!validPhone(ex, phone)) return;
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                System.out.println("SMS code for " + phone + ": " + code);
                reply(ex, 200, "验证码已发送", "verify_code", code, "now_ts", now);
                return;
            }
            case "/api/user/login/": {
                if (!validPhone(ex, phone)) return;
                String password = f.getOrDefault("password", "");
                String code = f.getOrDefault("verify_code", "");
                String device = f.getOrDefault("device_uuid", "");
                if (password.isEmpty()) {
                    reply(ex, 206, "请输入密码");
                    return;
                }
                Account a = accounts.get(phone);
                if (a != null && !a.password.equals(password)) {
                    reply(ex, 201, "密码错误");
                    return;
                }
                // Registering, or logging in from a device this account has not used, needs the SMS code.
                if (a == null || !a.devices.contains(device)) {
                    if (code.isEmpty()) {
                        reply(ex, 422, "请输入短信验证码");
                        return;
                    }
                    if (!code.equals(smsCodes.get(phone))) {
                        reply(ex, 207, "验证码错误");
                        return;
                    }
                    smsCodes.remove(phone);
                    device = UUID.randomUUID().toString();
                }
                if (a == null) {
                    a = new Account();
                    a.userId = nextUserId++;
                    a.phone = phone;
                    a.password = password;
                    a.createTs = now;
                    accounts.put(phone, a);
                }
                a.devices.add(device);
                String newSid = UUID.randomUUID().toString();
                sessions.put(newSid, phone);
                send(ex, 200, json(200, "登录成功", "user_id", a.userId, "nickname", phone, "head_img_url", "",
                        "phone_num", phone, "device_uuid", device, "now_ts", now, "create_ts", a.createTs),
                        "sessionid=" + newSid + "; Path=/; HttpOnly");
                return;
            }
            case "/api/user/reset_password/": {
                Account a = accounts.get(phone);
                if (a == null) {
                    reply(ex, 202, "账号不存在");
                } else if (f.getOrDefault("password", "").isEmpty()) {
                    reply(ex, 206, "请输入密码");
                } else if (!f.getOrDefault("verify_code", "").equals(smsCodes.get(phone))) {
                    reply(ex, 207, "验证码错误");
                } else {
                    smsCodes.remove(phone);
                    a.password = f.get("password");
                    reply(ex, 200, "密码已重置");
                }
                return;
            }
            default:
                break;
        }
        // Everything below needs a session.
        if (me == null) {
            reply(ex, 410, "登录已失效，请重新登录");
            return;
        }
        switch (path) {
            case "/api/user/logout/":
                sessions.remove(sid);
                reply(ex, 200, "已退出登录");
                return;
            case "/api/user/delete/":
                accounts.remove(me.phone);
                sessions.values().removeIf(p -> p.equals(me.phone));
                reply(ex, 200, "账号已注销");
                return;
            case "/api/pay/app_bl_choose_recharge_type/":
            case "/api/pay/app_bl_wechat_choose_recharge_type/": {
                String days = f.getOrDefault("recharge_days", "");
                String price = f.getOrDefault("recharge_price", "");
                if (days.isEmpty() || price.isEmpty()) {
                    reply(ex, 206, "缺少充值参数");
                    return;
                }
                // An order is issued, but nothing here ever marks it paid.
                String orderNo = "SI" + now + String.format("%04d", random.nextInt(10000));
                System.out.println("order " + orderNo + " for " + me.phone + ": " + days + " days, " + price
                        + " (" + f.get("recharge_name") + ") - unpaid");
                if (path.contains("wechat")) {
                    // Apart from prepayid, noncestr and timestamp, every field in this reply is
                    // fixed, and sign is a constant rather than a signature over the other fields.
                    // WeChat Pay therefore cannot accept an order built from it, whereas a real
                    // merchant server signs these fields with its key.
                    reply(ex, 200, "ok", "appid", "wx0000000000standin", "partnerid", "1900000000",
                            "prepayid", "wx" + orderNo, "noncestr", UUID.randomUUID().toString().replace("-", ""),
                            "package", "Sign=WXPay", "timestamp", now, "sign", "STANDIN");
                } else {
                    String biz = "{\"out_trade_no\":\"" + orderNo + "\",\"total_amount\":\"" + price
                            + "\",\"subject\":\"" + f.get("recharge_name") + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
                    // app_id is fixed, and sign is a constant rather than an RSA2 signature of
                    // this order string. The Alipay app will therefore refuse the order, whereas a
                    // real server signs the string with its private key.
                    String payUrl = "app_id=2021000000000000&biz_content=" + enc(biz) + "&charset=utf-8"
                            + "&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + now + "&version=1.0&sign=STANDIN";
                    reply(ex, 200, "ok", "pay_url", payUrl);
                }
                return;
            }
            case "/api/pay/alipay_sync_notify/":
                // The stand-in cannot confirm any payment.
                reply(ex, 201, "订单未支付");
                return;
            case "/api/user/query_user_bl_pay_info/":
                // No purchase ever completes, so the history is always empty.
                send(ex, 200, "{\"status_code\":200,\"desc\":\"ok\",\"pay_history\":[],\"now_ts\":" + now + "}", null);
                return;
            default:
                send(ex, 404, "{}", null);
        }
    }

    static boolean validPhone(HttpExchange ex, String phone) throws IOException {
        if (phone.isEmpty()) {
            reply(ex, 206, "请输入手机号");
            return false;
        }
        if (!phone.matches("^1\\d{10}$")) {
            reply(ex, 207, "手机号格式不正确");
            return false;
        }
        return true;
    }

    static String sessionId(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.emptyList())) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("sessionid") && sessions.containsKey(kv[1])) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    // {"status_code":code,"desc":desc,k1:v1,...}: strings are quoted, numbers written as they are.
    static String json(int code, String desc, Object... kv) {
        StringBuilder sb = new StringBuilder("{\"status_code\":").append(code).append(",\"desc\":").append(quote(desc));
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(",\"").append(kv[i]).append("\":");
            sb.append(kv[i + 1] instanceof String ? quote((String) kv[i + 1]) : String.valueOf(kv[i + 1]));
        }
        return sb.append('}').toString();
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void reply(HttpExchange ex, int code, String desc, Object... kv) throws IOException {
        send(ex, 200, json(code, desc, kv), null);
    }

    static void send(HttpExchange ex, int httpStatus, String body, String setCookie) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (setCookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", setCookie);
        }
        ex.sendResponseHeaders(httpStatus, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + httpStatus + " " + body);
    }
}
