package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shop paths of the backend stand-in: goods (seed), categories (seed), search with hot words counted from the
 * searches, cart, addresses (one default), goods orders (total from the goods' prices), their charge, payment status,
 * list, receipt and comments, the logistics lookup, and the course / e-book orders paid the same way (a paid course
 * order joins the course). Goods and orders are reached as BackendServer.shop.
 */
public class ShopRoutes {

    static final int PAGE_SIZE = 10;

    /** Goods type: 1 recommended, 2 discount, 3 hot (SendDiscountGoodsData.type). */
    public static class Goods {
        final int id;
        final int type;
        final String name;
        final BigDecimal price;
        final BigDecimal marketPrice;
        final int sales;

        Goods(int id, int type, String name, String price, String marketPrice, int sales) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.price = new BigDecimal(price);
            this.marketPrice = new BigDecimal(marketPrice);
            this.sales = sales;
        }

        Map<String, Object> info() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("goods_id", id);
            m.put("name", name);
            m.put("shop_price", price.toPlainString());
            m.put("market_price", "￥" + marketPrice.toPlainString());
            m.put("salesnum", sales);
            m.put("haol", "好评率" + (90 + id % 10) + "%");
            return m;
        }
    }

    public static class Address {
        int address_id;
        String consignee;
        String mobile;
        String area;
        String address;
        String zipcode = "";
        int is_default;
    }

    public static class CartItem {
        int rec_id;
        String goods_attr_id;
        String goods_attr = "";
        String name;
        BigDecimal goods_price;
        String market_price;
        int goods_number;
    }

    /** A goods, course or e-book order; lines only for goods orders. */
    public static class Order {
        public long id;
        public long uid;
        public String sn;
        public String kind;
        /** The course of a course order. */
        public long aid;
        public BigDecimal total;
        public int payChannel;
        public String status = "1";
        public String wlCode = "";
        public String wlSn = "";
        public final List<Map<String, Object>> lines = new ArrayList<>();
        public final List<Map<String, String>> events = new ArrayList<>();
    }

    public final List<Goods> goods = new ArrayList<>();
    private final String[] categories = {"益智玩具", "绘本图书", "文具用品"};
    private final Map<String, Integer> searches = new LinkedHashMap<>();
    public final Map<Long, List<CartItem>> carts = new HashMap<>();
    public final Map<Long, List<Address>> addresses = new HashMap<>();
    public final Map<Long, Order> orders = new LinkedHashMap<>();

    private final BackendServer backend;

    ShopRoutes(BackendServer backend) {
        this.backend = backend;
        goods.add(new Goods(1, 2, "木质拼图", "25.00", "39.00", 120));
        goods.add(new Goods(2, 3, "益智积木", "59.90", "79.00", 860));
        goods.add(new Goods(3, 1, "儿童绘本套装", "88.00", "120.00", 300));
        goods.add(new Goods(4, 2, "识字卡片", "12.50", "20.00", 45));
        goods.add(new Goods(5, 3, "彩色蜡笔", "9.90", "15.00", 1020));
        goods.add(new Goods(6, 1, "儿童书包", "129.00", "169.00", 210));
    }

    static ShopRoutes register(BackendServer backend) {
        ShopRoutes s = new ShopRoutes(backend);
        backend.route("lsgsc/user.php?mod=ad", s::ads);
        backend.route("lsgsc/mobile/goods_list.php", s::goodsList);
        backend.route("lsgsc/mobile/cat_all.php", s::categories);
        backend.route("lsgsc/mobile/search.php", s::search);
        backend.route("lsgsc/mobile/hotsearch.php", s::hotWords);
        backend.route("lsgsc/mobile/goods_info.php", s::goodsInfo);
        backend.route("lsgsc/mobile/goods.php", s::goodsPage);
        backend.route("lsgsc/mobile/mycart.php", s::cart);
        backend.route("lsgsc/mobile/addtocart.php", s::addToCart);
        backend.route("lsgsc/mobile/dele_cart_goods.php", s::deleteFromCart);
        backend.route("lsgsc/mobile/user_address.php", s::addressList);
        backend.route("lsgsc/mobile/add_address.php", s::addAddress);
        backend.route("lsgsc/mobile/update_address.php", s::updateAddress);
        backend.route("lsgsc/mobile/dele_address.php", s::deleteAddress);
        backend.route("lsgsc/mobile/order_lsg.php", s::createOrder);
        backend.route("lsgsc/mobile/updatecharge.php", s::recharge);
        backend.route("lsgsc/mobile/updateorder.php", s::updateOrder);
        backend.route("lsgsc/mobile/order_list.php", s::orderList);
        backend.route("lsgsc/mobile/receive_confirm.php", s::confirmReceipt);
        backend.route("lsgsc/mobile/comment_up.php", s::comment);
        backend.route("lsgsc/mobile/logistics.php", s::logistics);
        backend.route("xt/classroom.php?mod=join", s::classOrder);
        backend.route("xt/book.php?mod=buybook", s::bookOrder);
        backend.route("xt/classroom.php?mod=updateorder", s::updateOrder);
        return s;
    }

    // ---- goods

    private static Map<String, Object> list(Object list) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("list", list);
        return m;
    }

    private List<Map<String, Object>> infos(List<Goods> from, int page) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < from.size() && out.size() < PAGE_SIZE; i++) {
            out.add(from.get(i).info());
        }
        return out;
    }

    private List<Goods> ofType(int type) {
        List<Goods> out = new ArrayList<>();
        for (Goods g : goods) {
            if (g.type == type) {
                out.add(g);
            }
        }
        return out;
    }

    private Goods goods(long id) throws BackendServer.ApiException {
        for (Goods g : goods) {
            if (g.id == id) {
                return g;
            }
        }
        throw new BackendServer.ApiException(404, "商品不存在");
    }

    /** The shop's ad shows its three best-selling goods (all of them when it has fewer). */
    private Object ads(BackendServer.Call call) {
        List<Goods> sorted = new ArrayList<>(goods);
        sorted.sort((a, b) -> b.sales - a.sales);
        return list(infos(sorted.subList(0, Math.min(3, sorted.size())), 1));
    }

    /** With a type: that area's page; without: the home groups. */
    private Object goodsList(BackendServer.Call call) {
        int page = (int) call.num("page", 1);
        if (call.str("type") != null) {
            return list(infos(ofType((int) call.num("type", 0)), page));
        }
        Map<String, Object> home = new LinkedHashMap<>();
        home.put("discount", infos(ofType(2), 1));
        home.put("recommend", infos(ofType(1), 1));
        home.put("hot", infos(ofType(3), 1));
        return home;
    }

    private Object categories(BackendServer.Call call) {
        List<Object> out = new ArrayList<>();
        for (String name : categories) {
            out.add(Collections.singletonMap("name", name));
        }
        return list(out);
    }

    private Object search(BackendServer.Call call) {
        String keyword = call.str("keyword") == null ? "" : call.str("keyword").trim();
        List<Goods> out = new ArrayList<>();
        if (!keyword.isEmpty()) {
            synchronized (searches) {
                searches.merge(keyword, 1, Integer::sum);
            }
            for (Goods g : goods) {
                if (g.name.contains(keyword)) {
                    out.add(g);
                }
            }
        }
        return list(infos(out, 1));
    }

    /** The words searched most often, most first. */
    private Object hotWords(BackendServer.Call call) {
        List<Map.Entry<String, Integer>> entries;
        synchronized (searches) {
            entries = new ArrayList<>(searches.entrySet());
        }
        entries.sort((a, b) -> b.getValue() - a.getValue());
        List<String> words = new ArrayList<>();
        for (int i = 0; i < entries.size() && i < 8; i++) {
            words.add(entries.get(i).getKey());
        }
        return list(words);
    }

    private Object goodsInfo(BackendServer.Call call) throws BackendServer.ApiException {
        Goods g = goods(call.num("goods_id", 0));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("goods", g.info());
        m.put("url", backend.shopUrl() + "mobile/goods.php?id=" + g.id);
        return m;
    }

    private Object goodsPage(BackendServer.Call call) throws BackendServer.ApiException {
        Goods g = goods(call.num("id", 0));
        return BackendServer.Raw.html("<html><body><h1>" + g.name + "</h1><p>￥" + g.price.toPlainString()
                + "</p><p>已售" + g.sales + "件</p></body></html>");
    }

    // ---- cart

    private List<CartItem> cartOf(BackendServer.Call call) throws BackendServer.ApiException {
        return carts.computeIfAbsent(call.user().uid, k -> new ArrayList<>());
    }

    private synchronized Object cart(BackendServer.Call call) throws BackendServer.ApiException {
        return list(cartOf(call));
    }

    private synchronized Object addToCart(BackendServer.Call call) throws BackendServer.ApiException {
        Goods g = goods(call.num("goods_id", 0));
        int number = (int) Math.max(1, call.num("goods_number", 1));
        List<CartItem> cart = cartOf(call);
        for (CartItem item : cart) {
            if (item.goods_attr_id.equals(String.valueOf(g.id))) {
                item.goods_number += number;
                return idOf("rec_id", item.rec_id);
            }
        }
        CartItem item = new CartItem();
        item.rec_id = (int) backend.store.nextId();
        item.goods_attr_id = String.valueOf(g.id);
        item.name = g.name;
        item.goods_price = g.price;
        item.market_price = "￥" + g.marketPrice.toPlainString();
        item.goods_number = number;
        cart.add(item);
        return idOf("rec_id", item.rec_id);
    }

    private synchronized Object deleteFromCart(BackendServer.Call call) throws BackendServer.ApiException {
        long recId = call.num("rec_id", 0);
        if (!cartOf(call).removeIf(item -> item.rec_id == recId)) {
            throw new BackendServer.ApiException(404, "购物车中没有该商品");
        }
        return idOf("rec_id", recId);
    }

    private static Map<String, Object> idOf(String key, long id) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, id);
        return m;
    }

    // ---- addresses

    private List<Address> addressesOf(BackendServer.Call call) throws BackendServer.ApiException {
        return addresses.computeIfAbsent(call.user().uid, k -> new ArrayList<>());
    }

    private synchronized Object addressList(BackendServer.Call call) throws BackendServer.ApiException {
        return list(addressesOf(call));
    }

    private void fill(Address a, BackendServer.Call call, List<Address> all) throws BackendServer.ApiException {
        a.consignee = call.need("consignee");
        a.mobile = call.need("mobile");
        a.area = call.need("area");
        a.address = call.need("address");
        a.is_default = call.num("is_default", 0) == 1 ? 1 : 0;
        if (a.is_default == 1) {
            for (Address other : all) {
                if (other != a) {
                    other.is_default = 0;
                }
            }
        }
    }

    private synchronized Object addAddress(BackendServer.Call call) throws BackendServer.ApiException {
        List<Address> all = addressesOf(call);
        Address a = new Address();
        a.address_id = (int) backend.store.nextId();
        fill(a, call, all);
        all.add(a);
        return idOf("address_id", a.address_id);
    }

    private Address addressOf(BackendServer.Call call) throws BackendServer.ApiException {
        long id = call.num("address_id", 0);
        for (Address a : addressesOf(call)) {
            if (a.address_id == id) {
                return a;
            }
        }
        throw new BackendServer.ApiException(404, "地址不存在");
    }

    private synchronized Object updateAddress(BackendServer.Call call) throws BackendServer.ApiException {
        Address a = addressOf(call);
        fill(a, call, addressesOf(call));
        return idOf("address_id", a.address_id);
    }

    private synchronized Object deleteAddress(BackendServer.Call call) throws BackendServer.ApiException {
        Address a = addressOf(call);
        addressesOf(call).remove(a);
        return idOf("address_id", a.address_id);
    }

    // ---- orders

    private Order newOrder(BackendServer.Call call, String kind, BigDecimal total) throws BackendServer.ApiException {
        Order o = new Order();
        o.id = backend.store.nextId();
        o.uid = call.user().uid;
        o.sn = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + o.id;
        o.kind = kind;
        o.total = total;
        o.payChannel = (int) call.num("payChannel", 2);
        event(o, "订单已提交");
        orders.put(o.id, o);
        return o;
    }

    private static void event(Order o, String remark) {
        Map<String, String> e = new LinkedHashMap<>();
        e.put("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        e.put("remark", remark);
        o.events.add(e);
    }

    /** {orderid, charge}: the charge the payment SDK takes, for the order's own total. */
    private static Map<String, Object> charge(Order o) {
        JsonObject charge = new JsonObject();
        charge.addProperty("id", "ch_" + o.sn);
        charge.addProperty("order_no", o.sn);
        charge.addProperty("amount", o.total.movePointRight(2).intValue());
        charge.addProperty("channel", o.payChannel == 1 ? "alipay" : "wx");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("orderid", String.valueOf(o.id));
        m.put("charge", charge.toString());
        return m;
    }

    /** A goods order: the total is each goods' shop price times its number; ordered goods leave the cart. */
    private synchronized Object createOrder(BackendServer.Call call) throws BackendServer.ApiException {
        JsonElement address = call.body.get("address");
        if (address == null || !address.isJsonObject() || !address.getAsJsonObject().has("consignee")) {
            throw new BackendServer.ApiException(400, "请填写收货地址");
        }
        JsonElement items = call.body.get("goods");
        if (items == null || !items.isJsonArray() || items.getAsJsonArray().size() == 0) {
            throw new BackendServer.ApiException(400, "没有商品");
        }
        BigDecimal total = BigDecimal.ZERO;
        List<Map<String, Object>> lines = new ArrayList<>();
        for (JsonElement e : items.getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            Goods g = goods(Long.parseLong(item.get("goods_attr_id").getAsString()));
            int number = Math.max(1, item.get("goods_number").getAsInt());
            total = total.add(g.price.multiply(BigDecimal.valueOf(number)));
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("goods_id", String.valueOf(g.id));
            line.put("name", g.name);
            line.put("goods_attr", "");
            line.put("goods_price", g.price.toPlainString());
            line.put("market_price", "￥" + g.marketPrice.toPlainString());
            line.put("goods_number", String.valueOf(number));
            line.put("pj", "0");
            lines.add(line);
        }
        Order o = newOrder(call, "goods", total);
        o.lines.addAll(lines);
        for (Map<String, Object> line : lines) {
            cartOf(call).removeIf(item -> item.goods_attr_id.equals(line.get("goods_id")));
        }
        return charge(o);
    }

    private Order orderOf(BackendServer.Call call, String key) throws BackendServer.ApiException {
        Order o = orders.get(call.num(key, 0));
        if (o == null || o.uid != call.user().uid) {
            throw new BackendServer.ApiException(404, "订单不存在");
        }
        return o;
    }

    private synchronized Object recharge(BackendServer.Call call) throws BackendServer.ApiException {
        Order o = orderOf(call, "order_id");
        if (!o.status.equals("1")) {
            throw new BackendServer.ApiException(400, "订单已支付");
        }
        o.payChannel = (int) call.num("payChannel", o.payChannel);
        return charge(o);
    }

    /** A course order at the course's own price, whatever price the app sends. */
    private synchronized Object classOrder(BackendServer.Call call) throws BackendServer.ApiException {
        long aid = Long.parseLong(call.need("aid"));
        Order o = newOrder(call, "class", backend.school.price(aid));
        o.aid = aid;
        return charge(o);
    }

    /** An e-book order: the package price times the number of books. */
    private synchronized Object bookOrder(BackendServer.Call call) throws BackendServer.ApiException {
        call.need("package_label");
        BigDecimal price = new BigDecimal(call.need("price"));
        Order o = newOrder(call, "book", price.multiply(BigDecimal.valueOf(Math.max(1, call.num("num", 1)))));
        return charge(o);
    }

    /**
     * The payment outcome: status 1 pays the order; a paid goods order is shipped at once (the stand-in plays the
     * seller), so its logistics can be looked up; the payer of a course order is in the course. Other statuses leave
     * it unpaid.
     */
    private synchronized Object updateOrder(BackendServer.Call call) throws BackendServer.ApiException {
        Order o = orderOf(call, "orderid");
        if (call.num("status", 0) == 1 && o.status.equals("1")) {
            o.status = "2";
            event(o, "订单已付款");
            if (o.kind.equals("goods")) {
                o.status = "3";
                o.wlCode = "sf";
                o.wlSn = "SF" + o.sn;
                event(o, "商家已发货, 运单号" + o.wlSn);
            } else if (o.kind.equals("class")) {
                backend.school.paid(o.aid, o.uid);
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("orderid", String.valueOf(o.id));
        m.put("status", o.status);
        return m;
    }

    /** status 1 to pay, 2 to ship, 3 to receive, 4 done, 5 all. */
    private synchronized Object orderList(BackendServer.Call call) throws BackendServer.ApiException {
        long uid = call.user().uid;
        String status = String.valueOf(call.num("status", 5));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.uid != uid || !o.kind.equals("goods") || (!status.equals("5") && !status.equals(o.status))) {
                continue;
            }
            int num = 0;
            for (Map<String, Object> line : o.lines) {
                num += Integer.parseInt((String) line.get("goods_number"));
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("order_id", String.valueOf(o.id));
            m.put("order_sn", o.sn);
            m.put("order_zhuangtai", o.status);
            m.put("total_fee", o.total.setScale(2).toPlainString());
            m.put("num", String.valueOf(num));
            m.put("wl_code", o.wlCode);
            m.put("wl_sn", o.wlSn);
            m.put("goodslist", o.lines);
            out.add(0, m);
        }
        return list(out);
    }

    private static Map<String, Object> objectCode(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("res", 1);
        m.put("msg", msg);
        return m;
    }

    private synchronized Object confirmReceipt(BackendServer.Call call) throws BackendServer.ApiException {
        Order o = orderOf(call, "order_id");
        if (!o.status.equals("3")) {
            throw new BackendServer.ApiException(400, "订单尚未发货");
        }
        o.status = "4";
        event(o, "已签收");
        return objectCode("确认收货成功");
    }

    private synchronized Object comment(BackendServer.Call call) throws BackendServer.ApiException {
        Order o = orderOf(call, "order_id");
        String goodsId = call.need("goods_id");
        call.need("content");
        if (!o.status.equals("4")) {
            throw new BackendServer.ApiException(400, "交易完成后才能评价");
        }
        for (Map<String, Object> line : o.lines) {
            if (line.get("goods_id").equals(goodsId)) {
                line.put("pj", "1");
                return objectCode("评价成功");
            }
        }
        throw new BackendServer.ApiException(404, "订单中没有该商品");
    }

    /** The tracking of the order shipped under this company code and number, oldest first. */
    private synchronized Object logistics(BackendServer.Call call) throws BackendServer.ApiException {
        String com = call.str("com");
        String no = call.str("no");
        for (Order o : orders.values()) {
            if (!o.wlSn.isEmpty() && o.wlCode.equals(com) && o.wlSn.equals(no)) {
                return list(o.events);
            }
        }
        throw new BackendServer.ApiException(404, "没有该运单的物流信息");
    }
}
