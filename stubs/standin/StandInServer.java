/*
 * Stand-in for the app's PHP server, which can't be had here: a small working replacement written
 * from the app's callers, JDK only, with its state in memory (seeded at start with plans, loaded
 * trucks, customers, a cash sale and pending orders with items). Every answer is computed from
 * that state and the request.
 *
 * Run: java stubs/standin/StandInServer.java [port]   (8080 by default, where WebAddress points)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StandInServer {
    static final String PHOTOS = "CashCustImage/";

    static class Plan { int id, rate; String name; }
    static class Customer { int id, planId; String name, contact, address, truck; }
    static class Supply { int custId, qty, returnQty, deposit, amount; LocalDate date; }
    static class CashSale { int id, planId, rate, supplyQty, returnQty, deposit, amount; String truck, name, address, contact, img = ""; }
    static class Order { int id, custId, paid, deposit; String truck, deliverDate; }
    static class Item { int id, orderId, planId, qty; String date; }

    final List<Plan> plans = new ArrayList<>();
    final Set<String> loadedTrucks = new HashSet<>();
    final List<Customer> customers = new ArrayList<>();
    final List<Supply> supplies = new ArrayList<>();
    final List<CashSale> cashSales = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<Item> items = new ArrayList<>();
    final Map<String, byte[]> photos = new HashMap<>();
    int lastId;
    HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("Stand-in server on port " + port);
    }

    /** Seeds a new state and serves it on the port. */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer();
        s.seed();
        s.server = HttpServer.create(new InetSocketAddress(port), 0);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    void seed() {
        LocalDate today = LocalDate.now();
        loadedTrucks.add("GJ01AB1234");
        loadedTrucks.add("GJ01CD5678");
        Plan jar = plan("20 L Jar", 20), cool = plan("20 L Cool Jar", 30);
        plan("1 L Bottle Box", 120);
        Customer ramesh = customer("Ramesh Patel", "9825000001", "12 Station Road", "GJ01AB1234", jar);
        Customer suresh = customer("Suresh Shah", "9825000002", "4 Lake View", "GJ01AB1234", cool);
        Customer mahesh = customer("Mahesh Desai", "9825000003", "8 Market Yard", "GJ01CD5678", jar);
        supply(suresh, today.minusMonths(1), 10, 8, 100, cool);
        supply(suresh, today.withDayOfMonth(1), 2, 2, 0, cool);
        supply(suresh, today, 3, 2, 50, cool);
        cashSale(Map.of("truckID", "GJ01AB1234", "custName", "Kiran Joshi", "address", "Bus Stand",
                "contact", "9825000009", "planID", String.valueOf(jar.id), "supplyQty", "3", "returnQty", "1",
                "depositAmt", "50", "rate", "20"));
        Order o1 = order(ramesh, today.plusDays(1), 100, 200);
        item(o1, jar, 5);
        item(o1, cool, 2);
        item(order(mahesh, today.plusDays(2), 0, 100), jar, 4);
    }

    Plan plan(String name, int rate) {
        Plan p = new Plan();
        p.id = ++lastId;
        p.name = name;
        p.rate = rate;
        plans.add(p);
        return p;
    }

    Customer customer(String name, String contact, String address, String truck, Plan plan) {
        Customer c = new Customer();
        c.id = ++lastId;
        c.name = name;
        c.contact = contact;
        c.address = address;
        c.truck = truck;
        c.planId = plan.id;
        customers.add(c);
        return c;
    }

    int supply(Customer c, LocalDate date, int qty, int returnQty, int deposit, Plan plan) {
        Supply s = new Supply();
        s.custId = c.id;
        s.date = date;
        s.qty = qty;
        s.returnQty = returnQty;
        s.deposit = deposit;
        s.amount = qty * plan.rate;
        supplies.add(s);
        return ++lastId;
    }

    Order order(Customer c, LocalDate deliver, int paid, int deposit) {
        Order o = new Order();
        o.id = ++lastId;
        o.custId = c.id;
        o.truck = c.truck;
        o.deliverDate = deliver.toString();
        o.paid = paid;
        o.deposit = deposit;
        orders.add(o);
        return o;
    }

    void item(Order o, Plan plan, int qty) {
        Item i = new Item();
        i.id = ++lastId;
        i.orderId = o.id;
        i.planId = plan.id;
        i.qty = qty;
        i.date = o.deliverDate;
        items.add(i);
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (type != null && type.contains("form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), p);
        }
        byte[] out;
        synchronized (this) {
            out = path.startsWith(PHOTOS) ? photos.get(path.substring(PHOTOS.length())) : answer(path, p);
        }
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** An empty field counts as 0; other text that is no number fails the save. */
    static int num(String s) {
        return s == null || s.trim().isEmpty() ? 0 : Integer.parseInt(s.trim());
    }

    byte[] answer(String path, Map<String, String> p) {
        String text;
        try {
            text = answerText(path, p);
        } catch (NumberFormatException e) {
            text = "0";
        }
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    String answerText(String path, Map<String, String> p) {
        List<Map<String, Object>> rows = new ArrayList<>();
        switch (path) {
            case "getPlan.php":
                for (Plan pl : plans) rows.add(row("p_id", pl.id, "plan_name", pl.name));
                return json(rows);
            case "SumBottle.php": {
                int qty = 0, deposit = 0;
                for (CashSale s : cashSales) {
                    if (s.truck.equals(p.get("truckID"))) {
                        qty += s.supplyQty;
                        deposit += s.deposit;
                    }
                }
                rows.add(row("CS_SupplyQty", qty, "CS_DepositAmt", deposit));
                return json(rows);
            }
            case "CashSale.php":
                return cashSale(p);
            case "getDueReturnBottleCust.php":
                for (CashSale s : cashSales) {
                    if (s.truck.equals(p.get("truckID")) && s.supplyQty > s.returnQty) {
                        rows.add(row("cash_sell_id", s.id, "customer_name", s.name, "address", s.address,
                                "contact", s.contact, "supply_qty", s.supplyQty, "return_qty", s.returnQty,
                                "return_qty_update", s.supplyQty - s.returnQty, "dueAmt", s.amount - s.deposit,
                                "cash_img", s.img));
                    }
                }
                return json(rows);
            case "cashBottleReturn.php":
                return cashBottleReturn(p);
            case "CustomerAmountSum.php":
                return customerAmountSum(num(p.get("custID")));
            case "supplyWater.php":
                return supplyWater(p);
            case "deleteOrderSupplyItem.php":
                for (Item i : items) {
                    if (i.id == num(p.get("delSupplyItemID")) && i.orderId == num(p.get("orderID"))) {
                        items.remove(i);
                        return String.valueOf(i.id);
                    }
                }
                return "0";
            case "getCustomer.php":
                for (Customer c : customers) {
                    if (c.truck.equals(p.get("truckID"))) {
                        Plan pl = findPlan(c.planId);
                        rows.add(row("cust_id", c.id, "cust_name", c.name, "contact", c.contact, "address", c.address,
                                "plan_name", pl.name, "plan_index", plans.indexOf(pl)));
                    }
                }
                return json(rows);
            case "getPendingOrder.php":
                for (Order o : orders) {
                    if (o.truck.equals(p.get("truckID"))) {
                        Customer c = findCustomer(o.custId);
                        int credit = 0;
                        for (Item i : items) if (i.orderId == o.id) credit += i.qty * findPlan(i.planId).rate;
                        rows.add(row("order_id", o.id, "cust_name", c.name, "address", c.address, "contact", c.contact,
                                "deliver_date", o.deliverDate, "credit", credit, "debit", o.paid, "deposit", o.deposit,
                                "due", credit - o.paid));
                    }
                }
                return json(rows);
            case "getOrderItem.php":
                for (Item i : items) {
                    if (i.orderId == num(p.get("orderID"))) {
                        Plan pl = findPlan(i.planId);
                        rows.add(row("item_id", i.id, "plan_name", pl.name, "qty", i.qty, "rate", pl.rate,
                                "amount", i.qty * pl.rate, "supply_date", i.date, "plan_id", pl.id));
                    }
                }
                return json(rows);
            default:
                return null;
        }
    }

    String cashSale(Map<String, String> p) {
        if (!loadedTrucks.contains(p.get("truckID"))) return "Load Trucks";
        Plan plan = findPlan(num(p.get("planID")));
        if (plan == null) return "0";
        CashSale s = new CashSale();
        s.truck = p.get("truckID");
        s.name = p.get("custName");
        s.address = p.getOrDefault("address", "");
        s.contact = p.getOrDefault("contact", "");
        s.planId = plan.id;
        s.supplyQty = num(p.get("supplyQty"));
        s.returnQty = num(p.get("returnQty"));
        s.deposit = num(p.get("depositAmt"));
        s.rate = num(p.get("rate"));
        s.amount = s.supplyQty * s.rate;
        s.id = ++lastId;
        String photo = p.get("base64");
        if (photo != null && !photo.isEmpty()) {
            s.img = "cash_" + s.id + ".png";
            photos.put(s.img, Base64.getMimeDecoder().decode(photo));
        }
        cashSales.add(s);
        return String.valueOf(s.id);
    }

    String cashBottleReturn(Map<String, String> p) {
        if (!loadedTrucks.contains(p.get("truckID"))) return "Load Trucks";
        for (CashSale s : cashSales) {
            if (s.id == num(p.get("custID"))) {
                int supply = num(p.get("supplyQty"));
                if (!p.getOrDefault("rate", "").isEmpty()) s.rate = num(p.get("rate"));
                if (findPlan(num(p.get("planID"))) != null) s.planId = num(p.get("planID"));
                s.returnQty += num(p.get("returnQty"));
                s.supplyQty += supply;
                s.amount += supply * s.rate;
                s.deposit += num(p.get("deposit"));
                return String.valueOf(++lastId);
            }
        }
        return "0";
    }

    String customerAmountSum(int custID) {
        LocalDate monthStart = LocalDate.now().withDayOfMonth(1);
        Set<LocalDate> days = new HashSet<>();
        int amount = 0, oldDue = 0, paidThisMonth = 0;
        for (Supply s : supplies) {
            if (s.custId != custID) continue;
            if (s.date.isBefore(monthStart)) {
                oldDue += s.amount - s.deposit;
            } else {
                if (s.qty > 0) days.add(s.date);
                amount += s.amount;
                paidThisMonth += s.deposit;
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(row("totalDays", days.size(), "Amt", amount, "oldDue", oldDue, "totalDue", oldDue + amount - paidThisMonth));
        return json(rows);
    }

    String supplyWater(Map<String, String> p) {
        if (!loadedTrucks.contains(p.get("truckNumber"))) return "Load Trucks";
        Customer c = findCustomer(num(p.get("custID")));
        Plan plan = findPlan(num(p.get("planID")));
        if (c == null || plan == null) return "0";
        return String.valueOf(supply(c, LocalDate.now(), num(p.get("supplyQty")), num(p.get("returnQty")),
                num(p.get("depositeAmt")), plan));
    }

    Plan findPlan(int id) {
        for (Plan p : plans) if (p.id == id) return p;
        return null;
    }

    Customer findCustomer(int id) {
        for (Customer c : customers) if (c.id == id) return c;
        return null;
    }

    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** {"result":[...]} with every value as a JSON string, as the app reads them. */
    static String json(List<Map<String, Object>> rows) {
        StringBuilder sb = new StringBuilder("{\"result\":[");
        for (Map<String, Object> r : rows) {
            if (sb.charAt(sb.length() - 1) != '[') sb.append(',');
            sb.append('{');
            for (Map.Entry<String, Object> e : r.entrySet()) {
                if (sb.charAt(sb.length() - 1) != '{') sb.append(',');
                sb.append(quote(e.getKey())).append(':').append(quote(String.valueOf(e.getValue())));
            }
            sb.append('}');
        }
        return sb.append("]}").toString();
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }
}
