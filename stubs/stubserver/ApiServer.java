/*
 * Stand-in for the recharge API server, for development and tests. Every endpoint is POST /api/<Name>
 * with a {"Multi":{...}} body and answers {"Multi":{"response":"Success"|"Fail","Message":...}}.
 * State is kept in memory, loaded fresh from seed.json (next to this class) on each start.
 * Run: java -cp <classes>:<org.json> stubserver.ApiServer [port]   (port 8080 by default)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class ApiServer {

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd-MM-uuuu HH:mm:ss");
    private static final DateTimeFormatter DAY =
            DateTimeFormatter.ofPattern("dd-MM-uuuu").withResolverStyle(ResolverStyle.STRICT);
    private static final Set<String> UTILITY_SERVICES = Set.of("GAS", "ELECTRICITY", "WATER");
    private static final Set<String> ENDPOINTS = Set.of("GetBalance", "OperatorRecharge", "RofferApi", "BrowsePlans",
            "RemitterDetails", "RechargeCommission", "OperatorCommission", "AccountReport", "UtilityAccountReport",
            "UpdatePassword", "AddFeedBack", "UpdateProfile", "AddComplaint", "ComplaintList", "RechargeHistory",
            "PaymentRequestList", "AddPaymentRequestToAdmin", "AddPaymentRequest", "ReceivedPaymentRequestList",
            "AddMember", "MemberList", "TransferBalance", "UtilityBalanceTransfer", "RevertBalance",
            "UtilityBalanceRevert", "TransferList", "UtilityTransferList", "MemberRechargeHistory",
            "UtilityMemberRechargeHistory");
    private static final int PAGE_SIZE = 10;

    /** Anything listed newest first: a time, and an id that orders rows of the same second. */
    private static class Item {
        int id;
        LocalDateTime at;
    }

    private static final Comparator<Item> NEWEST_FIRST =
            Comparator.comparing((Item i) -> i.at).thenComparingInt(i -> i.id).reversed();

    private static final class User extends Item {
        String type, company, mobile, password, parentId, address, pincode, authoKey, token, deviceId;
        BigDecimal main, utility;
    }

    private static final class Operator {
        String id, name, service, imgUrl, amountType;
        BigDecimal rate;
    }

    private static final class Plan {
        String operator, rs, desc, recType;
        Set<String> circles = new HashSet<>();
    }

    private static final class Recharge extends Item {
        User user;
        Operator operator;
        String mobile, operatorNumber, deviceId;
        BigDecimal amount, commission;
        boolean utility;
    }

    /** One ledger line: a change of one balance of one user. */
    private static final class Entry extends Item {
        User user;
        boolean utility, credit;
        String paymentTo, mobile, type;
        BigDecimal amount, balanceAfter;
    }

    private static final class Transfer extends Item {
        User from, to;
        boolean utility;
        BigDecimal amount;
        String message;
    }

    private static final class Request extends Item {
        User from, to;
        String requestFor, paymentId, bankName, accountId, userRemark, adminRemark, status;
        BigDecimal amount;
    }

    private static final class Complaint extends Item {
        User user;
        String message, status, adminRemark;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final JSONObject seed;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Operator> operators = new LinkedHashMap<>();
    private final List<Plan> plans = new ArrayList<>();
    private final Map<String, String> bankNames = new HashMap<>();
    private final Map<String, String> accountBanks = new HashMap<>();
    private final Map<String, String[]> remitters = new HashMap<>();
    private final List<Recharge> recharges = new ArrayList<>();
    private final List<Entry> ledger = new ArrayList<>();
    private final List<Transfer> transfers = new ArrayList<>();
    private final List<Request> requests = new ArrayList<>();
    private final List<Complaint> complaints = new ArrayList<>();
    private final List<String[]> feedback = new ArrayList<>();

    private ApiServer(int port) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IOException("seed.json not found next to ApiServer.class");
            }
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            load();
        } catch (JSONException | RuntimeException e) {
            throw new IOException("seed.json: " + e, e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-api");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/api/", this::handle);
    }

    /** Binds localhost:port with fresh state from the seed and returns; requests run on background threads. */
    public static ApiServer start(int port) throws IOException {
        ApiServer api = new ApiServer(port);
        api.server.start();
        return api;
    }

    /** Stops at once and frees the port. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("Stub API server listening on http://localhost:" + port + "/api/");
    }

    private void load() throws JSONException {
        for (JSONObject s : objects(seed.getJSONArray("users"))) {
            User u = new User();
            u.id = s.getInt("userId");
            u.at = LocalDateTime.MIN;
            u.type = s.getString("userType");
            u.company = s.getString("companyName");
            u.mobile = s.getString("mobileNumber");
            u.password = s.getString("password");
            u.parentId = s.getString("parentId");
            u.address = s.getString("address");
            u.pincode = s.getString("pincode");
            u.main = new BigDecimal(s.getString("currentBalance"));
            u.utility = new BigDecimal(s.getString("utilityBalance"));
            users.put(String.valueOf(u.id), u);
        }
        for (JSONObject s : objects(seed.getJSONArray("operators"))) {
            Operator o = new Operator();
            o.id = s.getString("operatorId");
            o.name = s.getString("operatorName");
            o.service = s.getString("serviceName");
            o.imgUrl = s.getString("imgUrl");
            o.rate = new BigDecimal(s.getString("commission"));
            o.amountType = s.getString("amountType");
            operators.put(o.id, o);
        }
        for (JSONObject s : objects(seed.getJSONArray("plans"))) {
            Plan p = new Plan();
            p.operator = s.getString("operator");
            p.rs = s.getString("rs");
            p.desc = s.getString("desc");
            p.recType = s.getString("rec_type");
            JSONArray circles = s.getJSONArray("circles");
            for (int i = 0; i < circles.length(); i++) {
                p.circles.add(circles.getString(i));
            }
            plans.add(p);
        }
        for (JSONObject s : objects(seed.getJSONArray("bank_array"))) {
            bankNames.put(s.getString("bankId"), s.getString("bankName"));
        }
        for (JSONObject s : objects(seed.getJSONArray("acc_array"))) {
            accountBanks.put(s.getString("accountId"), s.getString("bankId"));
        }
        for (JSONObject s : objects(seed.getJSONArray("remitters"))) {
            remitters.put(s.getString("mobileNumber"), new String[] {s.getString("name"), s.getString("limit")});
        }
        for (JSONObject s : objects(seed.getJSONArray("complaints"))) {
            Complaint c = new Complaint();
            c.id = complaints.size() + 1;
            c.at = LocalDateTime.parse(s.getString("addDate"), STAMP);
            c.user = users.get(s.getString("userId"));
            c.message = s.getString("message");
            c.status = s.getString("status");
            c.adminRemark = s.getString("adminRemark");
            complaints.add(c);
        }
        for (JSONObject s : objects(seed.getJSONArray("paymentRequests"))) {
            Request r = newRequest(users.get(s.getString("userId")), users.get(s.getString("toUserId")),
                    new BigDecimal(s.getString("amount")), s.getString("requestFor"), s.getString("message"));
            r.at = LocalDateTime.parse(s.getString("addDate"), STAMP);
            r.status = s.getString("status");
            r.adminRemark = s.optString("adminRemark", "");
            r.paymentId = s.optString("paymentId", "-");
            r.bankName = s.optString("bankName", "-");
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/api/".length());
        JSONObject reply;
        int code = HttpURLConnection.HTTP_OK;
        try {
            JSONObject in = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("Multi");
            synchronized (this) {
                reply = dispatch(name, in, exchange.getRequestHeaders().getFirst("Authentication"));
            }
        } catch (JSONException e) {
            reply = fail("Invalid request.");
        } catch (RuntimeException e) {
            code = HttpURLConnection.HTTP_INTERNAL_ERROR;
            reply = fail("Server error: " + e);
        }
        if (reply == null) {
            code = HttpURLConnection.HTTP_NOT_FOUND;
            reply = fail("Unknown endpoint.");
        }
        byte[] body = obj("Multi", reply).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The reply's Multi object, or null for an unknown endpoint. */
    private JSONObject dispatch(String name, JSONObject in, String auth) {
        if (name.equals("Login")) {
            return login(in);
        }
        if (!ENDPOINTS.contains(name)) {
            return null;
        }
        // Every call but Login needs the session that Login issued.
        User u = users.get(in.optString("userId"));
        if (u == null || u.authoKey == null || !u.authoKey.equals(auth) || !u.token.equals(in.optString("tokenNumber"))) {
            return fail("Session expired. Please login again.");
        }
        switch (name) {
            case "GetBalance": return ok(u, "Balance fetched.");
            case "OperatorRecharge": return recharge(u, in);
            case "RofferApi": return offers(in);
            case "BrowsePlans": return plans(in);
            case "RemitterDetails": return remitter(in);
            case "RechargeCommission": return rechargeCommission(u, in);
            case "OperatorCommission": return operatorCommission(u);
            case "AccountReport": return accountReport(u, in);
            case "UtilityAccountReport":
                return page(u, in, "result", filter(ledger, e -> e.user == u && e.utility), ApiServer::entryRow);
            case "UpdatePassword": return updatePassword(u, in);
            case "AddFeedBack": return addFeedback(u, in);
            case "UpdateProfile": return updateProfile(u, in);
            case "AddComplaint": return addComplaint(u, in);
            case "ComplaintList":
                return page(u, in, "data", filter(complaints, c -> c.user == u), c -> obj("complaintId", c.id,
                        "message", c.message, "status", c.status, "adminRemark", c.adminRemark, "addDate", c.at.format(STAMP)));
            case "RechargeHistory":
                return page(u, in, "data", filter(recharges, r -> r.user == u), r -> rechargeRow(r, "operatorName"));
            case "PaymentRequestList": {
                String requestFor = in.optString("requestFor");
                return page(u, in, "data", filter(requests, r -> r.from == u && r.requestFor.equals(requestFor)),
                        r -> obj("requestId", r.id, "paymentId", r.paymentId, "addDate", r.at.format(STAMP),
                                "requestAmount", money(r.amount), "userRemark", r.userRemark,
                                "adminRemark", r.adminRemark, "status", r.status, "bankName", r.bankName));
            }
            case "AddPaymentRequestToAdmin": return addRequestToAdmin(u, in);
            case "AddPaymentRequest": return addRequest(u, in);
            case "ReceivedPaymentRequestList":
                return page(u, in, "data", filter(requests, r -> r.to == u), r -> obj("requestId", r.id,
                        "companyName", r.from.company, "mobileNumber", r.from.mobile, "requestAmount", money(r.amount),
                        "requestFor", r.requestFor, "userRemark", r.userRemark, "status", r.status,
                        "addDate", r.at.format(STAMP)));
            case "AddMember": return addMember(u, in);
            case "MemberList":
                return page(u, in, "data", filter(new ArrayList<>(users.values()), m -> m.parentId.equals(id(u))),
                        m -> obj("companyName", m.company, "mobileNumber", m.mobile,
                                "currentBalance", money(m.main), "utilityBalance", money(m.utility)));
            case "TransferBalance": return transfer(u, in, false);
            case "UtilityBalanceTransfer": return transfer(u, in, true);
            case "RevertBalance": return revert(u, in, false);
            case "UtilityBalanceRevert": return revert(u, in, true);
            case "TransferList": return transferList(u, in, false);
            case "UtilityTransferList": return transferList(u, in, true);
            case "MemberRechargeHistory": return memberRecharges(u, in, false);
            default: return memberRecharges(u, in, true);
        }
    }

    // ---- JSON, money, dates, paging ----

    /** A JSONObject of key/value pairs; values go out as strings. */
    private static JSONObject obj(Object... pairs) {
        return with(new JSONObject(), pairs);
    }

    private static JSONObject with(JSONObject o, Object... pairs) {
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                Object v = pairs[i + 1];
                o.put((String) pairs[i], v instanceof JSONObject || v instanceof JSONArray ? v : String.valueOf(v));
            }
            return o;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject fail(String message) {
        return obj("response", "Fail", "Message", message);
    }

    /** A Success reply; it always carries the user's two balances. */
    private static JSONObject ok(User u, String message, Object... more) {
        return with(obj("response", "Success", "Message", message,
                "currentBalance", money(u.main), "utilityBalance", money(u.utility)), more);
    }

    private static String id(User u) {
        return String.valueOf(u.id);
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The request's amount in rupees and paise, or null when it is not a number above 0. */
    private static BigDecimal amount(JSONObject in) {
        try {
            BigDecimal a = new BigDecimal(in.optString("amount").trim()).setScale(2, RoundingMode.HALF_UP);
            return a.signum() > 0 ? a : null;
        } catch (NumberFormatException | ArithmeticException e) {
            return null;
        }
    }

    /** {from, to} of the request's dd-MM-yyyy dates, or null when either is missing or invalid. */
    private static LocalDate[] range(JSONObject in) {
        try {
            return new LocalDate[] {LocalDate.parse(in.optString("fromDate"), DAY), LocalDate.parse(in.optString("toDate"), DAY)};
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** True when the day of `at` lies in the range, both ends included. */
    private static boolean within(LocalDateTime at, LocalDate[] range) {
        LocalDate day = at.toLocalDate();
        return !day.isBefore(range[0]) && !day.isAfter(range[1]);
    }

    private static <T> List<T> filter(List<T> all, Predicate<T> keep) {
        return all.stream().filter(keep).collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Page `index` of the rows, newest first, PAGE_SIZE a page. The app sends index "0" first and adds one
     * after each Success, so an empty page answers Fail "No data found.", which ends its paging.
     */
    private static <T extends Item> JSONObject page(User u, JSONObject in, String key, List<T> rows,
                                                    Function<T, JSONObject> toJson) {
        long index;
        try {
            index = Math.max(0, Long.parseLong(in.optString("index", "0").trim()));
        } catch (NumberFormatException e) {
            index = 0;
        }
        rows.sort(NEWEST_FIRST);
        JSONArray data = new JSONArray();
        for (long i = index * PAGE_SIZE; i < rows.size() && i < (index + 1) * PAGE_SIZE; i++) {
            data.put(toJson.apply(rows.get((int) i)));
        }
        return data.length() == 0 ? fail("No data found.") : ok(u, "Data found.", key, data);
    }

    // ---- users and balances ----

    private User byMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile.trim())) {
                return u;
            }
        }
        return null;
    }

    /** The user's direct member with that mobile number, or null. */
    private User member(User u, String mobile) {
        User m = byMobile(mobile);
        return m != null && m.parentId.equals(id(u)) ? m : null;
    }

    private static BigDecimal balance(User u, boolean utility) {
        return utility ? u.utility : u.main;
    }

    /** Changes one balance of u by delta and writes its ledger entry (main or utility ledger). */
    private void move(User u, boolean utility, BigDecimal delta, String paymentTo, String mobile, String type) {
        if (utility) {
            u.utility = u.utility.add(delta);
        } else {
            u.main = u.main.add(delta);
        }
        Entry e = new Entry();
        e.id = ledger.size() + 1;
        e.at = LocalDateTime.now();
        e.user = u;
        e.utility = utility;
        e.credit = delta.signum() > 0;
        e.paymentTo = paymentTo;
        e.mobile = mobile;
        e.type = type;
        e.amount = delta.abs();
        e.balanceAfter = balance(u, utility);
        ledger.add(e);
    }

    private static JSONObject entryRow(Entry e) {
        return obj("PAYMENT_TO", e.paymentTo, "STATUS", "Success", "DATE_TIME", e.at.format(STAMP),
                "AMOUNT", money(e.amount), "CREDIT_DEBIT", e.credit ? "Credit" : "Debit", "TRANSFERTYPE", e.type,
                "USERBALANCE", money(e.balanceAfter), "MOBILENUMBER", e.mobile);
    }

    /** One recharge row; the utility member history names the biller under "serviceName". */
    private static JSONObject rechargeRow(Recharge r, String operatorKey) {
        return obj("addDate", r.at.format(STAMP), "mobileNumber", r.mobile, "rechargeAmount", money(r.amount),
                "status", "Success", "companyName", r.user.company, operatorKey, r.operator.name,
                "operatorNumber", r.operatorNumber);
    }

    // ---- endpoints ----

    private JSONObject login(JSONObject in) {
        User u = byMobile(in.optString("mobileNumber"));
        if (u == null || !u.password.equals(in.optString("password"))) {
            return fail("Invalid mobile number or password.");
        }
        u.authoKey = UUID.randomUUID().toString().replace("-", "");
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.deviceId = in.optString("deviceId");
        JSONArray ops = new JSONArray();
        for (Operator o : operators.values()) {
            ops.put(obj("operatorId", o.id, "operatorName", o.name, "serviceName", o.service, "imgUrl", o.imgUrl));
        }
        return ok(u, "Login successful.", "userId", u.id, "authoKey", u.authoKey, "tokenNumber", u.token,
                "userType", u.type, "companyName", u.company, "parentId", u.parentId,
                "holiday_array", seed.optJSONArray("holiday_array"), "ret_holiday_array", seed.optJSONArray("ret_holiday_array"),
                "bank_array", seed.optJSONArray("bank_array"), "acc_array", seed.optJSONArray("acc_array"), "operators", ops);
    }

    private JSONObject recharge(User u, JSONObject in) {
        Operator op = operators.get(in.optString("operator"));
        String mobile = in.optString("mobileNumber").trim();
        BigDecimal amount = amount(in);
        if (op == null) {
            return fail("Please select an operator.");
        }
        if (mobile.isEmpty()) {
            return fail("Please enter mobile number.");
        }
        if (amount == null) {
            return fail("Invalid amount.");
        }
        boolean utility = UTILITY_SERVICES.contains(op.service);
        if (balance(u, utility).compareTo(amount) < 0) {
            return fail("Insufficient balance.");
        }
        Recharge r = new Recharge();
        r.id = recharges.size() + 1;
        r.at = LocalDateTime.now();
        r.user = u;
        r.operator = op;
        r.mobile = mobile;
        r.amount = amount;
        r.commission = op.amountType.equals("Flat") ? op.rate
                : amount.multiply(op.rate).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        r.utility = utility;
        r.deviceId = in.optString("deviceId");
        r.operatorNumber = "OPR" + (1000000 + r.id);
        recharges.add(r);
        move(u, utility, amount.negate(), op.name, mobile, utility ? "Bill Payment" : "Recharge");
        if (r.commission.signum() > 0) {
            move(u, utility, r.commission, op.name, mobile, "Commission");
        }
        return ok(u, (utility ? "Bill payment" : "Recharge") + " of Rs " + money(amount) + " for " + mobile
                + " successful. Operator ref " + r.operatorNumber + ".");
    }

    private JSONObject offers(JSONObject in) {
        String operator = in.optString("operator");
        if (!operators.containsKey(operator)) {
            return fail("Invalid operator.");
        }
        if (!in.optString("mobileNumber").matches("\\d{10}")) {
            return fail("Please enter a valid mobile number.");
        }
        JSONObject all = seed.optJSONObject("offers");
        JSONArray records = all == null ? null : all.optJSONArray(operator);
        if (records == null || records.length() == 0) {
            return fail("No offers found.");
        }
        return obj("response", "Success", "Message", "Offers found.", "records", records);
    }

    private JSONObject plans(JSONObject in) {
        String operator = in.optString("operator");
        String circle = in.optString("circle");
        if (!operators.containsKey(operator)) {
            return fail("Invalid operator.");
        }
        JSONArray records = new JSONArray();
        for (Plan p : plans) {
            if (p.operator.equals(operator) && p.circles.contains(circle)) {
                records.put(obj("rs", p.rs, "desc", p.desc, "rec_type", p.recType));
            }
        }
        if (records.length() == 0) {
            return fail("No plans found for this circle.");
        }
        return obj("response", "Success", "Message", "Plans found.", "records", records);
    }

    private JSONObject remitter(JSONObject in) {
        String mobile = in.optString("mobileNumber").trim();
        String[] r = remitters.get(mobile);
        if (r == null) {
            return fail("Remitter not registered.");
        }
        return obj("response", "Success", "Message",
                "Remitter " + r[0] + " (" + mobile + "), limit left Rs " + money(new BigDecimal(r[1])) + ".");
    }

    private JSONObject rechargeCommission(User u, JSONObject in) {
        LocalDate[] range = range(in);
        if (range == null) {
            return fail("Please enter a valid date.");
        }
        Map<String, BigDecimal[]> sums = new LinkedHashMap<>();
        for (Recharge r : recharges) {
            if (r.user == u && within(r.at, range)) {
                BigDecimal[] s = sums.computeIfAbsent(r.operator.name, k -> new BigDecimal[] {BigDecimal.ZERO, BigDecimal.ZERO});
                s[0] = s[0].add(r.amount);
                s[1] = s[1].add(r.commission);
            }
        }
        if (sums.isEmpty()) {
            return fail("No data found.");
        }
        JSONArray data = new JSONArray();
        sums.forEach((name, s) -> data.put(obj("operatorName", name, "rechargeAmount", money(s[0]),
                "commissionAmount", money(s[1]))));
        return ok(u, "Data found.", "data", data);
    }

    private JSONObject operatorCommission(User u) {
        JSONArray data = new JSONArray();
        for (Operator o : operators.values()) {
            data.put(obj("operatorName", o.name, "commissionPercentage", money(o.rate), "amountType", o.amountType));
        }
        return ok(u, "Data found.", "data", data);
    }

    /** The whole main-balance ledger in the date range: the app asks once, so index is not used. */
    private JSONObject accountReport(User u, JSONObject in) {
        LocalDate[] range = range(in);
        if (range == null) {
            return fail("Please enter a valid date.");
        }
        List<Entry> rows = filter(ledger, e -> e.user == u && !e.utility && within(e.at, range));
        if (rows.isEmpty()) {
            return fail("No data found.");
        }
        rows.sort(NEWEST_FIRST);
        JSONArray result = new JSONArray();
        rows.forEach(e -> result.put(entryRow(e)));
        return ok(u, "Data found.", "result", result);
    }

    private JSONObject updatePassword(User u, JSONObject in) {
        if (!u.password.equals(in.optString("password"))) {
            return fail("Old password is incorrect.");
        }
        if (in.optString("newPassword").isEmpty()) {
            return fail("Please enter new password.");
        }
        u.password = in.optString("newPassword");
        return ok(u, "Password changed successfully.");
    }

    private JSONObject addFeedback(User u, JSONObject in) {
        feedback.add(new String[] {id(u), in.optString("message"), LocalDateTime.now().format(STAMP)});
        return ok(u, "Thank you for your feedback.");
    }

    private JSONObject updateProfile(User u, JSONObject in) {
        u.company = in.optString("companyName", u.company);
        u.address = in.optString("address", u.address);
        u.pincode = in.optString("pincode", u.pincode);
        return ok(u, "Profile updated successfully.", "companyName", u.company);
    }

    private JSONObject addComplaint(User u, JSONObject in) {
        if (in.optString("message").trim().isEmpty()) {
            return fail("Please enter your complaint.");
        }
        Complaint c = new Complaint();
        c.id = complaints.size() + 1;
        c.at = LocalDateTime.now();
        c.user = u;
        c.message = in.optString("message");
        c.status = "Pending";
        c.adminRemark = "";
        complaints.add(c);
        return ok(u, "Complaint registered. Complaint id " + c.id + ".");
    }

    /** A new Pending request from u to `to`, stored. */
    private Request newRequest(User u, User to, BigDecimal amount, String requestFor, String remark) {
        Request r = new Request();
        r.id = requests.size() + 1;
        r.at = LocalDateTime.now();
        r.from = u;
        r.to = to;
        r.amount = amount;
        r.requestFor = requestFor;
        r.userRemark = remark;
        r.adminRemark = "";
        r.status = "Pending";
        r.paymentId = "-";
        r.bankName = "-";
        r.accountId = "";
        requests.add(r);
        return r;
    }

    private JSONObject addRequestToAdmin(User u, JSONObject in) {
        String bankId = in.optString("bankId");
        String accountId = in.optString("accountId");
        BigDecimal amount = amount(in);
        if (!bankNames.containsKey(bankId) || !bankId.equals(accountBanks.get(accountId))) {
            return fail("Please select a bank and an account.");
        }
        if (in.optString("referenceId").trim().isEmpty()) {
            return fail("Please enter reference Id.");
        }
        if (amount == null) {
            return fail("Invalid amount.");
        }
        Request r = newRequest(u, users.get("1"), amount, in.optString("requestFor"), in.optString("message"));
        r.paymentId = in.optString("referenceId").trim();
        r.bankName = bankNames.get(bankId);
        r.accountId = accountId;
        return ok(u, "Payment request sent. Request id " + r.id + ".");
    }

    private JSONObject addRequest(User u, JSONObject in) {
        User parent = users.get(u.parentId);
        BigDecimal amount = amount(in);
        if (parent == null) {
            return fail("No parent to send the request to.");
        }
        if (amount == null) {
            return fail("Invalid amount.");
        }
        Request r = newRequest(u, parent, amount, in.optString("requestFor"), in.optString("message"));
        return ok(u, "Payment request sent to " + parent.company + ". Request id " + r.id + ".");
    }

    private JSONObject addMember(User u, JSONObject in) {
        String mobile = in.optString("mobileNumber").trim();
        if (!mobile.matches("\\d{10}")) {
            return fail("Please enter a valid mobile number.");
        }
        if (byMobile(mobile) != null) {
            return fail("Mobile number already registered.");
        }
        User m = new User();
        m.id = users.size() + 1;
        m.at = LocalDateTime.MIN;
        m.type = "Retailer";
        m.company = in.optString("companyName");
        m.mobile = mobile;
        m.password = mobile.substring(4);
        m.parentId = id(u);
        m.address = in.optString("address");
        m.pincode = in.optString("pincode");
        m.main = BigDecimal.ZERO;
        m.utility = BigDecimal.ZERO;
        users.put(id(m), m);
        return ok(u, "Member added. Login password is " + m.password + ".");
    }

    private JSONObject transfer(User u, JSONObject in, boolean utility) {
        User m = member(u, in.optString("transferTo"));
        BigDecimal amount = amount(in);
        if (m == null) {
            return fail("Member not found.");
        }
        if (amount == null) {
            return fail("Invalid amount.");
        }
        if (balance(u, utility).compareTo(amount) < 0) {
            return fail("Insufficient balance.");
        }
        move(u, utility, amount.negate(), m.company, m.mobile, "Balance Transfer");
        move(m, utility, amount, u.company, u.mobile, "Balance Transfer");
        Transfer t = new Transfer();
        t.id = transfers.size() + 1;
        t.at = LocalDateTime.now();
        t.from = u;
        t.to = m;
        t.utility = utility;
        t.amount = amount;
        t.message = in.optString("message");
        transfers.add(t);
        // A requestId other than "0" is a received request that this transfer answers.
        String requestId = in.optString("requestId", "0");
        for (Request r : requests) {
            if (String.valueOf(r.id).equals(requestId) && r.to == u) {
                r.status = "Accepted";
            }
        }
        return ok(u, "Rs " + money(amount) + " transferred to " + m.company + ".");
    }

    private JSONObject revert(User u, JSONObject in, boolean utility) {
        User m = member(u, in.optString("mobileNumber"));
        BigDecimal amount = amount(in);
        if (m == null) {
            return fail("Member not found.");
        }
        if (amount == null) {
            return fail("Invalid amount.");
        }
        if (balance(m, utility).compareTo(amount) < 0) {
            return fail("Insufficient balance.");
        }
        move(m, utility, amount.negate(), u.company, u.mobile, "Balance Revert");
        move(u, utility, amount, m.company, m.mobile, "Balance Revert");
        return ok(u, "Rs " + money(amount) + " reverted from " + m.company + ".");
    }

    private JSONObject transferList(User u, JSONObject in, boolean utility) {
        return page(u, in, "data", filter(transfers, t -> t.from == u && t.utility == utility),
                t -> obj("transferAmount", money(t.amount), "companyName", t.to.company,
                        "mobileNumber", t.to.mobile, "addDate", t.at.format(STAMP)));
    }

    private JSONObject memberRecharges(User u, JSONObject in, boolean utility) {
        User m = member(u, in.optString("mobileNumber"));
        LocalDate[] range = range(in);
        if (m == null) {
            return fail("Member not found.");
        }
        if (range == null) {
            return fail("Please enter a valid date.");
        }
        return page(u, in, "data", filter(recharges, r -> r.user == m && r.utility == utility && within(r.at, range)),
                r -> rechargeRow(r, utility ? "serviceName" : "operatorName"));
    }
}
