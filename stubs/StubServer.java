/*
 * Stub backend: stands in for the app's own servers, which can't be had here.
 *  - the web services at ServerConfig.API_SERVER + "webservices/<name>" (Volley in WebserviceController, Retrofit in
 *    data/api): accounts by phone number, balance and transfers, referrals, promo codes, rates, bundles, mini calls,
 *    call rating, announcements and top-up;
 *  - the file server at ServerConfig.FILE_SERVER: /uploadFileNew.php (multipart) and /downloadFileAndroid.php.
 * The login PIN goes to this server's log (standard output), as an SMS gateway would send it. Payments through Google
 * Play or the card gateway can't be had, so they answer unpaid; only the process that started this server (a test) may
 * report a store order or card transaction paid, with the line "paid <reference>" on its standard input. Accounts,
 * bundles and files live in memory; rates, bundles, top-up operators, promo codes, announcements and settings come from
 * stubs/catalog.tsv.
 * Run: java stubs/StubServer.java [port]   (Java 17, JDK only; listens on 127.0.0.1, port 8480 by default)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

public class StubServer {

    static class Account {
        String number, password, name = "", email = "", city = "", address = "", pushId, deviceId, referralCode, referrer;
        double balance;
        final Map<String, String> notifications = new HashMap<>();
        final List<Map<String, Object>> bundles = new ArrayList<>();
        final Set<String> friends = new TreeSet<>(), seen = new HashSet<>(), clicked = new HashSet<>(), usedPromos = new HashSet<>();
    }

    static final String[] NOTIFICATIONS = {"connectNotification", "emailNotification", "pushNotification", "otherProductsNotification", "textNotification"};
    static final SecureRandom RANDOM = new SecureRandom();
    static final Map<String, List<String[]>> catalog = new HashMap<>();
    static final Map<String, String> settings = new HashMap<>();
    static final Map<String, Account> accounts = new HashMap<>();
    static final Map<String, String> pins = new HashMap<>();
    static final Map<String, byte[]> files = new HashMap<>();
    /** Store orders and card transactions that their provider reports paid: set only through standard input. */
    static final Set<String> paid = Collections.synchronizedSet(new HashSet<>());
    /** The card gateway's merchant secret, which the app signs its payment requests with. */
    static final String MERCHANT_SECRET = new java.math.BigInteger(256, RANDOM).toString(16);
    static final List<Map<String, Object>> referrals = new ArrayList<>(), ratings = new ArrayList<>(), voiceMessages = new ArrayList<>();
    static int sequence = 1000;

    /** Web services: name -> handler(params, account). Names in OPEN need no login; the others check the caller's password. */
    static final Set<String> OPEN = Set.of("checkLoginMethod", "login", "verifyLogin", "verifyGoogleLogin", "accountExists");
    static final Map<String, BiFunction<Map<String, String>, Account, Object>> SERVICES = new HashMap<>();

    static {
        // accounts
        SERVICES.put("checkLoginMethod", (p, a) -> ok("value", settings.get("loginMethod")));
        SERVICES.put("login", StubServer::login);
        SERVICES.put("verifyLogin", StubServer::verifyLogin);
        SERVICES.put("verifyGoogleLogin", (p, a) -> err("3", "Google sign-in can't be verified by the stub backend; use the PIN login"));
        SERVICES.put("accountExists", (p, a) -> accounts.containsKey(number(p.get("mobileNumber"))) ? ok() : err("4", "No account for this number"));
        SERVICES.put("updateAccount", StubServer::updateAccount);
        SERVICES.put("getAccountInfo", (p, a) -> ok("value", accountInfo(a)));
        SERVICES.put("addPushDeviceId", (p, a) -> { a.pushId = p.get("pushDeviceId"); log("push id " + a.pushId + " for " + a.number); return ok(); });
        SERVICES.put("addFriends", (p, a) -> {
            for (String n : String.valueOf(p.get("numbers")).replaceAll("[^0-9,]", "").split(",")) if (!n.isEmpty()) a.friends.add(n);
            return ok("value", String.valueOf(a.friends.stream().filter(accounts::containsKey).count()));
        });
        SERVICES.put("addFriend", (p, a) -> {
            String n = number(p.get("friendMobileNumber"));
            if (!accounts.containsKey(n)) return err("4", "No account for this number");
            a.friends.add(n);
            return ok();
        });
        // money
        SERVICES.put("getBalance", (p, a) -> ok("value", money(a.balance), "currency", settings.get("currency")));
        SERVICES.put("transferBalance", StubServer::transferBalance);
        SERVICES.put("getReferrals", (p, a) -> {
            List<Map<String, Object>> mine = referrals.stream().filter(r -> r.get("referrer").equals("sf" + a.number)).collect(Collectors.toList());
            double total = mine.stream().filter(r -> r.get("rewardStatus").equals("COMPLETED")).mapToDouble(r -> Double.parseDouble((String) r.get("rewardValue"))).sum();
            return ok("totalRewardValue", money(total), "referrals", mine);
        });
        SERVICES.put("submitReferral", (p, a) -> refer(a, accounts.values().stream().filter(o -> o.referralCode.equalsIgnoreCase(String.valueOf(p.get("referralCode")))).findFirst().orElse(null)));
        SERVICES.put("addReferralAccount", (p, a) -> refer(a, accounts.get(number(p.get("referralUsername")))));
        SERVICES.put("checkPromoCode", (p, a) -> {
            String[] bundle = row("bundle", p.get("bundleId"));
            return bundle == null ? err("4", "Unknown bundle") : promo(a, p.get("promoCode"), bundle[4]);
        });
        SERVICES.put("checkReferralCode", (p, a) -> promo(a, p.get("referralCode"), p.get("price")));
        // rates
        SERVICES.put("getRate", (p, a) -> {
            String[] rate = rate(p.get("mobileNumber"));
            return rate == null ? err("4", "No rate for this number") : ok("value", rate[3], "currency", settings.get("currency"));
        });
        SERVICES.put("getVoiceMessageRate", (p, a) -> {
            String[] rate = rate(p.get("receiverNumber"));
            return ok("value", rate == null ? "Unknown" : rate[4], "currency", settings.get("currency"));
        });
        SERVICES.put("getAllRates", (p, a) -> ok("value", rows("rate").stream().map(r -> map("country", r[2], "rate", Double.parseDouble(r[3]))).collect(Collectors.toList())));
        SERVICES.put("getUnlimitedCountries", (p, a) -> ok("value", rows("rate").stream().filter(r -> r[5].equals("1")).map(r -> r[2]).collect(Collectors.toList())));
        // bundles
        SERVICES.put("getCallBundlesWithDiscount", (p, a) -> {
            Map<String, List<Object>> byCountry = new TreeMap<>();
            for (String[] b : rows("bundle")) byCountry.computeIfAbsent(b[2], k -> new ArrayList<>()).add(bundleItem(b));
            return ok("value", map("discountRemainingSeconds", "0", "bundle", byCountry));
        });
        SERVICES.put("canMakePayment", (p, a) -> {
            if (p.containsKey("paymentValue")) return amount(p.get("paymentValue")) > 0 ? ok() : err("7", "Invalid amount");
            if (row("bundle", p.get("bundleId")) == null) return err("4", "Unknown bundle");
            return activeBundles(a).stream().anyMatch(b -> b.get("bundleId").equals(p.get("bundleId")) && "0".equals(b.get("cancellationDate")))
                    ? err("8", "This bundle is already active") : ok();
        });
        SERVICES.put("blablaCreditCallBundlePurchase", StubServer::buyBundleWithCredit);
        SERVICES.put("cancelBundleSubscription", StubServer::cancelBundle);
        SERVICES.put("cancelGoogleSubscription", StubServer::cancelBundle);
        SERVICES.put("authenticateGooglePlayInAppPurchase", (p, a) -> ok());
        SERVICES.put("authenticateGoogleSubscriptionPayment", (p, a) -> row("bundle", p.get("bundleId")) == null ? err("4", "Unknown bundle") : ok());
        SERVICES.put("getCreditCardPaymentGateway", (p, a) -> ok("gateway", settings.get("cardGateway")));
        SERVICES.put("getTrustPaymentGateway", (p, a) -> ok("secret", MERCHANT_SECRET, "siteReference", "stub", "username", "sf" + a.number, "termUrl", ""));
        for (String payment : List.of("makeGooglePlayInAppPurchase", "makeGooglePlayInAppPurchaseCallBundle", "makeGoogleSubscriptionPayment",
                "makeTrustPayment", "makeTrustPaymentSubscriptionPayment", "makeJudoPaySubscriptionPayment", "purchaseBundleCardPayment"))
            SERVICES.put(payment, (p, a) -> payment(p, a, payment.startsWith("makeGoogle") ? "GooglePlayInAppPurchase" : settings.get("cardGateway")));
        // mini calls and calls
        SERVICES.put("sendVoiceMessage", StubServer::sendVoiceMessage);
        SERVICES.put("addCallRating", (p, a) -> {
            if (!p.getOrDefault("rating", "").matches("[1-5]")) return err("7", "The rating must be 1 to 5");
            ratings.add(map("account", a.number, "callId", p.get("callId"), "rating", p.get("rating"), "callType", p.get("callType"),
                    "callerType", p.get("callerType"), "callConnectedTime", p.get("callConnectedTime")));
            log("call " + p.get("callId") + " rated " + p.get("rating") + " by " + a.number);
            return ok();
        });
        SERVICES.put("addUserFeedback", (p, a) -> {
            if (!p.getOrDefault("rate", "").matches("[1-5]|-1")) return err("7", "The rating must be 1 to 5, or -1");
            log("feedback " + p.get("rate") + " from " + a.number + ": " + p.getOrDefault("comment", ""));
            return ok();
        });
        // announcements
        SERVICES.put("getAnnouncements", (p, a) -> ok("value", rows("announce").stream().map(r -> map("id", r[1], "announcementType", r[2],
                "title", r[3], "subtitle", r[4], "body", r[5], "callToActionName", blank(r[6]),
                "callToActionUrl", blank(r[6]) == null ? null : "http://" + p.get("host") + "/announcements/" + r[1],
                "read", a.seen.contains(r[1]) ? 1 : 0)).collect(Collectors.toList())));
        SERVICES.put("announcementSeen", (p, a) -> announcement(a.seen, p.get("announcementId")));
        SERVICES.put("announcementCallToActionClicked", (p, a) -> announcement(a.clicked, p.get("announcementId")));
        // top-up: bare JSON arrays, as WebserviceController reads them
        SERVICES.put("getTopupCountries", (p, a) -> rows("rate").stream().filter(r -> rows("operator").stream().anyMatch(o -> o[2].equals(r[1])))
                .map(r -> map("id", r[1], "name", new Locale("", r[2]).getDisplayCountry(Locale.ENGLISH), "countryCodes", List.of(r[1]))).collect(Collectors.toList()));
        SERVICES.put("getTopupOperators", (p, a) -> rows("operator").stream().filter(o -> o[2].equals(p.get("countryId")))
                .map(o -> map("id", o[1], "name", o[3], "operatorCodes", List.of(o[4].split(",")))).collect(Collectors.toList()));
        SERVICES.put("getTopupProducts", (p, a) -> products().stream().filter(x -> x.get("operatorId").equals(p.get("operatorId"))).collect(Collectors.toList()));
        SERVICES.put("topup", StubServer::topup);
    }

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Path.of(System.getProperty("stub.catalog", "stubs/catalog.tsv")))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] r = line.split("\t", -1);
            catalog.computeIfAbsent(r[0], k -> new ArrayList<>()).add(r);
            if (r[0].equals("setting")) settings.put(r[1], r[2]);
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8480;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        log("stub backend on http://127.0.0.1:" + port + "/ (minimum app version " + settings.get("minVersion") + ")");
        Scanner commands = new Scanner(System.in, StandardCharsets.UTF_8);
        while (commands.hasNextLine()) {
            String[] command = commands.nextLine().trim().split("\\s+");
            if (command.length == 2 && command[0].equals("paid")) {
                paid.add(command[1]);
                log("the payment provider reports " + command[1] + " paid");
            }
        }
    }

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().toString().replaceFirst("[?#].*", "").replaceAll("/+", "/").replaceAll("/$", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> p = type.startsWith("multipart/form-data") ? new HashMap<>() : form(new String(body, StandardCharsets.UTF_8));
            if (ex.getRequestURI().getRawQuery() != null) p.putAll(form(ex.getRequestURI().getRawQuery()));
            p.put("host", ex.getRequestHeaders().getFirst("Host"));
            String[] page = path.startsWith("/announcements/") ? row("announce", path.substring(15)) : null;
            if (page != null) {
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
                reply(ex, 200, ("<html><body><h1>" + page[3] + "</h1><h2>" + page[4] + "</h2><p>" + page[5] + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/uploadFileNew.php")) {
                reply(ex, 200, json(upload(ex, body, type)));
            } else if (path.equals("/downloadFileAndroid.php")) {
                byte[] file = files.get(p.get("fileURL"));
                String refused = auth(p) == null ? "error: authentication failed" : file == null ? "error: no such file" : null;
                log("download " + p.get("fileURL") + (refused == null ? "" : " refused: " + refused));
                ex.getResponseHeaders().set("Content-Type", refused == null ? "application/octet-stream" : "text/plain");
                reply(ex, 200, refused == null ? file : refused.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/webservices/") && SERVICES.containsKey(path.substring(13))) {
                String name = path.substring(13);
                Account a = OPEN.contains(name) ? null : auth(p);
                Object answer = older(p.get("currentVersion"), settings.get("minVersion")) ? err("31", "This version of the app is outdated; please update it")
                        : !OPEN.contains(name) && a == null ? err("2", "Authentication Failed") : SERVICES.get(name).apply(p, a);
                String text = json(answer);
                log(name + " " + (a != null ? a.number : p.getOrDefault("mobileNumber", "")) + " -> " + (text.length() > 300 ? text.substring(0, 300) + "..." : text));
                reply(ex, 200, text);
            } else {
                log("no such service: " + ex.getRequestMethod() + " " + path);
                reply(ex, 404, json(err("404", "No such service")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                reply(ex, 500, json(err("500", String.valueOf(e))));
            } catch (IOException ignored) {
                // the answer was already under way
            }
        } finally {
            ex.close();
        }
    }

    // ---- accounts

    static Object login(Map<String, String> p, Account a) {
        String n = number(p.get("mobileNumber"));
        if (n.length() < 8 || n.length() > 15) return err("27", "Invalid mobile number");
        String pin = String.format("%06d", RANDOM.nextInt(1_000_000));
        pins.put(n, pin);
        log("SMS to +" + n + ": your verification code is " + pin);
        return ok();
    }

    static Object verifyLogin(Map<String, String> p, Account unused) {
        String n = number(p.get("mobileNumber"));
        if (!pins.containsKey(n) || !pins.get(n).equals(p.get("pinCode"))) return err("3", "Wrong verification code");
        pins.remove(n);
        Account a = accounts.get(n);
        boolean newUser = a == null;
        if (newUser) {
            a = new Account();
            a.number = n;
            a.balance = amount(settings.get("welcomeCredit"));
            a.referralCode = Long.toString(Long.parseLong(n), 36).toUpperCase();
            for (String key : NOTIFICATIONS) a.notifications.put(key, "NOT_ASSIGNED");
            accounts.put(n, a);
        }
        a.password = Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36);
        a.deviceId = p.get("deviceId");
        Map<String, Object> answer = ok("password", a.password, "fullName", a.name, "email", a.email, "currency", settings.get("currency"),
                "balance", money(a.balance), "hasReferral", a.referrer == null ? "0" : "1", "newUser", newUser ? "1" : "0",
                "notificationsFlag", a.notifications.values().stream().anyMatch(v -> !v.equals("NOT_ASSIGNED")));
        answer.putAll(a.notifications);
        return answer;
    }

    static Object updateAccount(Map<String, String> p, Account a) {
        if (p.containsKey("fullName")) a.name = p.get("fullName");
        if (p.containsKey("city")) a.city = p.get("city").equals("null") ? "" : p.get("city");
        if (p.containsKey("address")) a.address = p.get("address").equals("null") ? "" : p.get("address");
        if (p.containsKey("email")) a.email = p.get("email");
        for (String key : NOTIFICATIONS) if (p.containsKey(key)) a.notifications.put(key, p.get(key));
        if (Arrays.stream(NOTIFICATIONS).anyMatch(p::containsKey)) log("consents of " + a.number + ": " + new TreeMap<>(a.notifications));
        return ok();
    }

    static Map<String, Object> accountInfo(Account a) {
        Map<String, Object> info = map("fullName", a.name, "email", a.email, "address", a.address, "city", a.city, "showAds", "0",
                "balance", money(a.balance), "currency", settings.get("currency"), "hasReferral", a.referrer == null ? "0" : "1",
                "referral", map("referralCode", a.referralCode, "rewardValue", settings.get("referralReward")), "bundles", activeBundles(a));
        info.putAll(a.notifications);
        return info;
    }

    /** Checks username and hashedPassword = sha1(nonce + ":" + password), as the app makes them; the account or null. */
    static Account auth(Map<String, String> p) {
        Account a = accounts.get(number(p.get("username")));
        return a != null && a.password != null && sha1(p.get("nonce") + ":" + a.password).equalsIgnoreCase(String.valueOf(p.get("hashedPassword"))) ? a : null;
    }

    // ---- money

    static Object transferBalance(Map<String, String> p, Account a) {
        Account to = accounts.get(number(p.get("toUserName")));
        double amount = amount(p.get("amount"));
        if (to == null) return err("4", "There is no account for this number");
        if (to == a) return err("6", "You can't send credit to yourself");
        if (amount <= 0) return err("7", "Invalid amount");
        if (!spend(a, amount)) return err("5", "Your balance is too low for this transfer");
        to.balance += amount;
        log("transfer " + money(amount) + " from " + a.number + " to " + to.number);
        return ok("value", "transfer-" + ++sequence); // the app keeps it as the transfer's id
    }

    /** Takes the amount from the balance if it is enough; the first spending completes a pending referral reward. */
    static boolean spend(Account a, double amount) {
        if (a.balance + 1e-9 < amount) return false;
        a.balance -= amount;
        for (Map<String, Object> r : referrals)
            if (r.get("referee").equals("sf" + a.number) && r.get("rewardStatus").equals("PENDING")) {
                r.put("rewardStatus", "COMPLETED");
                r.put("rewardDate", now());
                accounts.get(number((String) r.get("referrer"))).balance += amount((String) r.get("rewardValue"));
            }
        return true;
    }

    static Object refer(Account a, Account referrer) {
        if (referrer == null || referrer == a) return err("4", "Invalid referral");
        if (a.referrer != null) return err("9", "You already have a referrer");
        a.referrer = referrer.number;
        String reward = settings.get("referralReward");
        a.balance += amount(reward);
        referrals.add(map("referrer", "sf" + referrer.number, "referee", "sf" + a.number, "rewardStatus", "PENDING", "rewardValue", reward,
                "referralDate", now(), "rewardDate", ""));
        return ok("referrerName", referrer.name, "referrerMobileNumber", referrer.number, "rewardValue", reward,
                "balance", money(a.balance), "currency", settings.get("currency"), "value", reward);
    }

    static Map<String, Object> promo(Account a, String code, String price) {
        String[] promo = row("promo", code);
        if (promo == null || a.usedPromos.contains(promo[1])) return err("10", "This promo code is not valid");
        return ok("newPrice", money(amount(price) * (100 - amount(promo[2])) / 100), "value", promo[2]);
    }

    // ---- bundles

    static Map<String, Object> bundleItem(String[] b) {
        String country = b[2].equals("GLOBAL") ? "any country" : new Locale("", b[2]).getDisplayCountry(Locale.ENGLISH);
        return map("id", b[1], "name", b[3], "price", b[4], "validity", b[5], "description", b[6] + " minutes to " + country + " for " + b[5] + " days",
                "calls", b[6], "miniCalls", b[7], "type", b[8], "ratePerMinute", money(amount(b[4]) / amount(b[6])), "tag", blank(b[9]),
                "discountPrice", null, "productId", "bundle_" + b[1]);
    }

    static List<Map<String, Object>> activeBundles(Account a) {
        long now = System.currentTimeMillis() / 1000;
        a.bundles.removeIf(b -> (long) b.get("expiredDate") < now);
        a.bundles.forEach(b -> b.put("currentServerDate", now));
        return a.bundles;
    }

    /**
     * A store purchase (its receipt JSON's orderId) or a card transaction (its reference), reported by the app. Only a
     * payment that the provider reports paid counts, once: it adds the bundle named, else the credit (the store product's
     * whole amount, or the card payment's price).
     */
    static Object payment(Map<String, String> p, Account a, String gateway) {
        String receipt = p.getOrDefault("jsonString", p.get("receipt"));
        String reference = receipt == null ? p.get("transactionReference") : receipt.replaceAll("(?s).*\"orderId\"\\s*:\\s*\"([^\"]*)\".*", "$1");
        if (reference == null || !paid.remove(reference)) {
            Map<String, Object> answer = err("12", "Payment not received: billing and card payments can't be had here");
            answer.put("balance", money(a.balance));
            return answer;
        }
        if (p.containsKey("bundleId")) {
            String[] b = row("bundle", p.get("bundleId"));
            if (b == null) return err("4", "Unknown bundle");
            addBundle(a, b, gateway, reference);
        } else {
            double value = amount(receipt == null ? p.get("price") : receipt.replaceAll("(?s).*\"productId\"\\s*:\\s*\"([^\"]*)\".*", "$1"));
            a.balance += value;
            log("credit " + money(value) + " paid through " + gateway + " by " + a.number);
        }
        return ok("balance", money(a.balance), "currency", settings.get("currency"));
    }

    static void addBundle(Account a, String[] b, String gateway, String subscriptionId) {
        long now = System.currentTimeMillis() / 1000;
        a.bundles.add(map("bundleId", b[1], "name", b[3], "calls", b[6], "miniCalls", b[7], "description", bundleItem(b).get("description"),
                "remainingCalls", b[6], "remainingMiniCalls", b[7], "countryISO", b[2], "subscriptionDate", now,
                "expiredDate", now + Long.parseLong(b[5]) * 86400, "paymentGatWay", gateway, "subscriptionId", subscriptionId,
                "cancellationDate", "0", "currentServerDate", now));
        log("bundle " + b[1] + " bought by " + a.number + " through " + gateway);
    }

    static Object buyBundleWithCredit(Map<String, String> p, Account a) {
        String[] b = row("bundle", p.get("bundleId"));
        if (b == null) return err("4", "Unknown bundle");
        String promoCode = p.getOrDefault("promoCode", "");
        Map<String, Object> promo = promoCode.isBlank() ? null : promo(a, promoCode, b[4]);
        if (promo != null && !promo.get("id").equals("0")) return promo;
        double price = amount(promo == null ? b[4] : (String) promo.get("newPrice"));
        if (!spend(a, price)) return err("5", "Your balance is too low for this bundle");
        if (promo != null) a.usedPromos.add(promoCode.toUpperCase());
        addBundle(a, b, "BlaBlaCredit", "credit-" + ++sequence);
        return ok("balance", money(a.balance), "description", b[3] + " is active");
    }

    static Object cancelBundle(Map<String, String> p, Account a) {
        for (Map<String, Object> b : activeBundles(a))
            if (b.get("subscriptionId").equals(p.get("subscriptionId")) && (!p.containsKey("bundleId") || b.get("bundleId").equals(p.get("bundleId")))) {
                if (!"0".equals(b.get("cancellationDate"))) return err("8", "This subscription is already cancelled");
                b.put("cancellationDate", String.valueOf(System.currentTimeMillis() / 1000));
                return ok();
            }
        return err("4", "No such subscription");
    }

    // ---- mini calls and top-up

    static Object sendVoiceMessage(Map<String, String> p, Account a) {
        String to = number(p.get("receiverNumber"));
        String[] rate = rate(to);
        if (!files.containsKey(p.get("fileUrl"))) return err("4", "The voice message file was not uploaded");
        if (rate == null) return err("4", "No rate for this number");
        Map<String, Object> bundle = activeBundles(a).stream().filter(b -> (b.get("countryISO").equals("GLOBAL") || b.get("countryISO").equals(rate[2]))
                && Integer.parseInt((String) b.get("remainingMiniCalls")) > 0).findFirst().orElse(null);
        if (bundle != null) bundle.put("remainingMiniCalls", String.valueOf(Integer.parseInt((String) bundle.get("remainingMiniCalls")) - 1));
        else if (!spend(a, amount(rate[4]))) return err("5", "Your balance is too low for this voice message");
        String at = p.getOrDefault("scheduledDate", "").matches("\\d+") ? p.get("scheduledDate") : String.valueOf(System.currentTimeMillis() / 1000);
        String id = String.valueOf(++sequence);
        voiceMessages.add(map("id", id, "from", a.number, "to", to, "file", p.get("fileUrl"), "duration", p.get("duration"), "scheduledDate", at));
        String when = java.time.Instant.ofEpochSecond(Long.parseLong(at)).toString();
        log("voice message " + id + " from " + a.number + " to " + to + " (" + p.get("duration") + " s) queued for " + when);
        return ok("value", id, "balance", money(a.balance), "currency", settings.get("currency"), "description", "Voice message queued for " + when);
    }

    static List<Map<String, Object>> products() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] o : rows("operator")) {
            String[] items = o[5].split(",");
            for (int i = 0; i < items.length; i++) {
                String[] item = items[i].split(":");
                list.add(map("id", String.valueOf(Integer.parseInt(o[1]) * 100 + i + 1), "operatorId", o[1], "name", o[3] + " " + item[0],
                        "localAmount", item[0], "sellingPrice", item[1]));
            }
        }
        return list;
    }

    static Object topup(Map<String, String> p, Account a) {
        Map<String, Object> product = products().stream().filter(x -> x.get("id").equals(p.get("productId"))).findFirst().orElse(null);
        if (product == null) return err("4", "Unknown product");
        String[] operator = row("operator", (String) product.get("operatorId"));
        String to = number(p.get("number"));
        if (Arrays.stream(operator[4].split(",")).noneMatch(code -> to.startsWith(operator[2] + code)))
            return err("27", "This number is not on the " + operator[3] + " network");
        if (!spend(a, amount((String) product.get("sellingPrice")))) return err("5", "Your balance is too low for this top-up");
        String id = "T" + ++sequence;
        log("top-up " + id + ": " + product.get("name") + " to " + to + " by " + a.number);
        return ok("value", id, "description", product.get("name") + " sent to +" + to);
    }

    static Object announcement(Set<String> marks, String id) {
        if (row("announce", id) == null) return err("4", "No such announcement");
        marks.add(id);
        return ok();
    }

    // ---- helpers

    static List<String[]> rows(String kind) {
        return catalog.getOrDefault(kind, List.of());
    }

    static String[] row(String kind, String key) {
        return rows(kind).stream().filter(r -> r[1].equalsIgnoreCase(String.valueOf(key))).findFirst().orElse(null);
    }

    /** The rate row with the longest prefix of the number. */
    static String[] rate(String number) {
        String n = number(number);
        return rows("rate").stream().filter(r -> n.startsWith(r[1])).max(Comparator.comparingInt(r -> r[1].length())).orElse(null);
    }

    /** A phone number as digits only: "sf", "+", "00" and separators dropped. */
    static String number(String s) {
        return s == null ? "" : s.replaceAll("\\D", "").replaceFirst("^00", "");
    }

    static double amount(String s) {
        try {
            return Double.parseDouble(String.valueOf(s).replaceAll("[^0-9.]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static String blank(String s) {
        return s == null || s.isBlank() ? null : s;
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** True when the app's version is lower than the minimum; an app that sends no version is not held back. */
    static boolean older(String version, String minimum) {
        if (version == null || version.isBlank() || minimum == null) return false;
        String[] v = version.split("\\D+"), m = minimum.split("\\D+");
        for (int i = 0; i < Math.max(v.length, m.length); i++) {
            long x = i < v.length && !v[i].isEmpty() ? Long.parseLong(v[i]) : 0, y = i < m.length && !m[i].isEmpty() ? Long.parseLong(m[i]) : 0;
            if (x != y) return x < y;
        }
        return false;
    }

    static String sha1(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> upload(HttpExchange ex, byte[] body, String type) {
        Map<String, String> fields = new HashMap<>();
        String name = null;
        byte[] content = null;
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (int start = text.indexOf(boundary); start >= 0; ) {
            int next = text.indexOf("\r\n" + boundary, start + boundary.length());
            int headEnd = text.indexOf("\r\n\r\n", start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(text.substring(start, headEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String part = text.substring(headEnd + 4, next);
            String field = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                name = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                content = part.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(field, new String(part.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
            start = next + 2;
        }
        Account a = auth(fields);
        if (a == null) return map("responseCode", "2", "responseMessage", "Authentication Failed");
        if (content == null) return map("responseCode", "4", "responseMessage", "No file in the request");
        String location = "/files/" + a.number + "/" + ++sequence + "_" + name.replaceAll("[^\\w.-]", "_");
        files.put(location, content);
        log("upload " + location + " (" + content.length + " bytes, " + fields.get("fileType") + ")");
        return map("responseCode", "0", "responseMessage", "OK", "serverURL", ex.getRequestHeaders().getFirst("Host"), "location", location,
                "fileSize", String.valueOf(content.length), "fileFormat", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
    }

    static Map<String, String> form(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("id", "0", "message", "success");
        m.putAll(map(kv));
        return m;
    }

    static Map<String, Object> err(String id, String message) {
        return map("id", id, "message", message, "description", message);
    }

    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        if (o instanceof Map<?, ?> m)
            return m.entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue())).collect(Collectors.joining(",", "{", "}"));
        if (o instanceof Collection<?> c) return c.stream().map(StubServer::json).collect(Collectors.joining(",", "[", "]"));
        StringBuilder s = new StringBuilder("\"");
        for (char ch : o.toString().toCharArray())
            s.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
        return s.append('"').toString();
    }

    static void reply(HttpExchange ex, int status, String text) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        reply(ex, status, text.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }

    static void log(String line) {
        System.out.println(LocalTime.now().withNano(0) + " " + line);
        System.out.flush();
    }
}
