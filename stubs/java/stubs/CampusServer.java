// Stand-in for the app's backend server, for tests and local runs: HTTP on 127.0.0.1, state in memory (CampusData).
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubs.CampusData.Addr;
import stubs.CampusData.Category;
import stubs.CampusData.Goods;
import stubs.CampusData.Line;
import stubs.CampusData.Order;
import stubs.CampusData.Shop;
import stubs.CampusData.User;

/**
 * 校园购物后台的替身：实现 App 调用的全部接口（app/...、/apk/apk.xml、/webapp/...、图片与上传文件）。
 * 请求为 UTF-8 表单（或查询串），应答一律 HTTP 200；JSON 由 Gson 生成，默认把 '<' '>' 转义成 \u003c \u003e。
 */
public class CampusServer {

	/** 店铺状态 1..5 的说明（与 R.string.shop_status_on/rest/out/inclass/exam 对应）。 */
	static final String[] SHOP_STATUS = { "", "营业中", "休息中", "外出中", "上课中", "考试中" };
	/** 已取消订单的 OrderStatus：客户端以 OrderStatus+1 作 UIHelper.orderStatus 的下标，即最后一项“已取消”。 */
	public static final int ORDER_CANCELLED = 4;

	private final Gson gson = new Gson();
	private final HttpServer http;
	private final ExecutorService pool;
	private final File dataDir;
	private final String base;
	private final CampusData db;
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** 测试可放入的路径（如 /app/shop/shopOrder/1/0）：这些请求不作应答、直接断开，如同连不上后台。 */
	public final Set<String> dropped = Collections.synchronizedSet(new HashSet<String>());
	private int orderSeq;

	private CampusServer(int port) throws IOException {
		dataDir = new File(System.getProperty("stubs.data", "stubs/data"));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		db = CampusData.load(dataDir, base + "images/");
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.createContext("/", ex -> handle(ex));
	}

	/** 以种子数据启动一个全新的服务器（port 为 0 时取空闲端口）。 */
	public static CampusServer start(int port) throws IOException {
		CampusServer s = new CampusServer(port);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** 当前状态（测试可直接查看或修改，修改时请对它加锁）。 */
	public CampusData data() {
		return db;
	}

	public static void main(String[] args) throws Exception {
		CampusServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("CampusServer listening on " + s.base);
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- transport

	/** 一次应答：内容与类型；status 只在静态文件缺失时不是 200。 */
	private static class Reply {
		int status = 200;
		String type;
		byte[] body;

		Reply(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply r;
		if (dropped.contains(ex.getRequestURI().getPath()))
			throw new IOException("dropped: " + ex.getRequestURI());
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String raw = ex.getRequestURI().toString().replaceAll("#.*$", "");
			int qm = raw.indexOf('?');
			String path = qm < 0 ? raw : raw.substring(0, qm);
			Map<String, String> p = new HashMap<String, String>();
			parseForm(qm < 0 ? null : raw.substring(qm + 1), p);
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			if (ctype == null || !ctype.toLowerCase(Locale.ROOT).startsWith("multipart/"))
				parseForm(new String(body, StandardCharsets.UTF_8), p);
			synchronized (db) {
				r = route(ex, path, p, ctype, body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = json(err("服务器错误：" + e));
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
		OutputStream os = ex.getResponseBody();
		os.write(r.body);
		os.close();
	}

	/** 解析 a=1&b=2（UTF-8）；同名参数取第一个。 */
	private static void parseForm(String s, Map<String, String> p) throws UnsupportedEncodingException {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (!p.containsKey(k))
				p.put(k, v);
		}
	}

	private Reply json(Object o) {
		return new Reply("application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply text(String type, String s) {
		return new Reply(type + "; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private static Reply notFound() {
		Reply r = text("text/plain", "not found");
		r.status = 404;
		return r;
	}

	// ---------------------------------------------------------------- routing

	private Reply route(HttpExchange ex, String path, Map<String, String> p, String ctype, byte[] body)
			throws IOException {
		String[] seg = path.replaceAll("^/+|/+$", "").split("/");
		int uid = num(p.get("userId"));
		autoReceive();
		if (seg[0].equals("images") && seg.length == 2)
			return image(new File(new File(dataDir, "images"), seg[1]), seg[1]);
		if (seg[0].equals("upload") && seg.length == 2)
			return uploads.containsKey(seg[1]) ? new Reply(mime(seg[1]), uploads.get(seg[1])) : notFound();
		if (seg[0].equals("apk"))
			return seg.length == 2 && seg[1].equals("apk.xml") ? apkXml() : seg.length == 2 && seg[1].equals(db.settings.APKName)
					? new Reply("application/vnd.android.package-archive", "stub apk".getBytes(StandardCharsets.UTF_8)) : notFound();
		if (seg[0].equals("webapp"))
			return webPage(path, ex.getRequestHeaders().getFirst("Cookie"), p.get("q"));
		if (!seg[0].equals("app") || seg.length < 3)
			return json(err("未知的地址：" + path));
		String key = seg[1] + "/" + seg[2];
		String a1 = seg.length > 3 ? seg[3] : "", a2 = seg.length > 4 ? seg[4] : "";
		switch (key) {
		case "pub/imgList": return json(imgList());
		case "nav/sortNav": return json(sortNav());
		case "goods/goodsindex": return json(goodsIndex());
		case "shop/shopUnion": return json(shopUnion(num(a1)));
		case "goods/sortList": return json(sortList(p));
		case "goods/goodsInfo": return json(goodsInfo(num(a1)));
		case "goods/addFav": case "goods/delFav": case "goods/isFav": return json(fav(seg[2], num(a1), num(a2)));
		case "att/addAtt": case "att/delAtt": case "att/isAtt": return json(att(seg[2], num(a1), num(a2)));
		case "goods/favList": return json(favList(num(a1), p));
		case "att/myattInfo": return json(myattInfo(num(a1), p));
		case "shop/shopCategory": return json(shopCategory(num(a1)));
		case "shop/shopStatus": return json(shopStatus(uid, num(a1), num(a2)));
		case "shop/shopOrder": return json(shopOrder(uid, num(a1), num(a2), p));
		case "shop/orderTime": return json(ok(db.orderTimes));
		case "shop/orderStatus": return json(dispatch(uid, p));
		case "goods/saveOrder": return json(saveOrder(uid, p.get("data")));
		case "addr/singleAddr": return json(singleAddr(num(a1), num(a2)));
		case "addr/operateAddr": return json(operateAddr(uid, p.get("data")));
		case "addr/addrList": return json(ok(addrList(num(a1))));
		case "goods/myOrder": return json(myOrder(num(a1), num(p.get("status"))));
		case "goods/orderInfo": return json(orderInfo(uid, a1));
		case "goods/cancelOrder": return json(cancelOrder(uid, p.get("orderNo")));
		case "goods/orderNum": return json(orderNum(num(a1)));
		case "user/login": return json(login(ex, p.get("mobile"), p.get("password")));
		case "user/registe": return json(register(p));
		case "user/userinfo": return json(userInfo(num(a1)));
		case "user/updateUser": return json(updateUser(uid, p));
		case "user/updatePassword": return json(updatePassword(uid, p.get("oldPassword"), p.get("password")));
		case "pub/dormitoryList": return json(ok(db.dormitories));
		case "pub/saveImg": return json(saveImg(ctype, body));
		default: return json(err("未知的接口：" + path));
		}
	}

	// ---------------------------------------------------------------- home, categories, goods, shops

	private Map<String, Object> imgList() {
		List<Object> list = new ArrayList<Object>();
		for (CampusData.Ad a : db.ads)
			list.add(map("LinkUrl", a.LinkUrl, "adimage", a.image));
		return ok(list);
	}

	private Map<String, Object> sortNav() {
		List<Object> list = new ArrayList<Object>();
		for (Category c : db.categories) {
			int n = 0;
			for (Goods g : visibleGoods())
				if (inCategory(g, num(c.PCategoryId)))
					n++;
			list.add(map("PCategoryId", c.PCategoryId, "CategoryName", c.CategoryName, "ParentId", c.ParentId,
					"ImgName", c.ImgName, "GoodsNum", "" + n, "SortOrder", c.SortOrder));
		}
		return ok(list);
	}

	/** 首页：推荐图、推荐商品（IsBest，至少两件）与全部在售商品。 */
	private Map<String, Object> goodsIndex() {
		List<Goods> all = visibleGoods();
		List<Object> best = new ArrayList<Object>(), rows = new ArrayList<Object>();
		for (Goods g : all)
			if (g.IsBest == 1)
				best.add(goodsView(g));
		for (int i = 0; best.size() < 2 && i < all.size(); i++)
			if (all.get(i).IsBest != 1)
				best.add(goodsView(all.get(i)));
		for (Goods g : all)
			rows.add(goodsView(g));
		Map<String, Object> ad = map("adimage", db.settings.homeImage);
		return ok(Collections.singletonList(map("adimage", ad, "goods", best, "data", rows)));
	}

	private Map<String, Object> shopUnion(int shopId) {
		Shop s = db.shop(shopId);
		Map<String, Object> r = s == null ? err("店铺不存在") : ok(Collections.singletonList(shopView(s)));
		if (s != null)
			r.put("message", s.ShopName);
		if (s == null)
			r.put("data", new ArrayList<Object>());
		return r;
	}

	/** 商品列表：按店铺、分类（大类或小类）、关键字筛选，按销量或价格排序（t 1 价格、2 销量、0 未指定），分页（page 0 当作 1）。店铺不存在时 error。 */
	private Map<String, Object> sortList(Map<String, String> p) {
		int shopId = num(p.get("shopid")), cate = num(p.get("cate"));
		if (shopId > 0 && db.shop(shopId) == null)
			return err("店铺不存在");
		final int downnum = num(p.get("downnum")), downprice = num(p.get("downprice")), t = num(p.get("t"));
		String n = p.get("n") == null ? "" : p.get("n").trim().toLowerCase(Locale.ROOT);
		List<Goods> list = new ArrayList<Goods>();
		for (Goods g : visibleGoods()) {
			if (shopId > 0 && g.ShopId != shopId)
				continue;
			if (cate > 0 && !inCategory(g, cate))
				continue;
			if (n.length() > 0 && !(g.GoodsName + " " + g.Keyword).toLowerCase(Locale.ROOT).contains(n))
				continue;
			list.add(g);
		}
		final Comparator<Goods> byPrice = new Comparator<Goods>() {
			public int compare(Goods a, Goods b) {
				int c = Double.compare(price(a.GoodsPrice), price(b.GoodsPrice));
				return downprice == 1 ? -c : c;
			}
		};
		Collections.sort(list, new Comparator<Goods>() {
			public int compare(Goods a, Goods b) {
				int c = t == 1 ? 0 : downnum == 1 ? Integer.compare(b.saleNum, a.saleNum)
						: t == 2 ? Integer.compare(a.saleNum, b.saleNum) : 0;
				if (c == 0)
					c = byPrice.compare(a, b);
				return c != 0 ? c : Integer.compare(a.GoodsId, b.GoodsId);
			}
		});
		List<Object> rows = new ArrayList<Object>();
		for (Goods g : page(list, num(p.get("page")), num(p.get("pageSize"))))
			rows.add(goodsView(g));
		Shop s = db.shop(shopId);
		int open = s == null || s.OpenStatus == 1 ? 1 : 0;
		String msg = s == null ? "" : open == 1 ? s.ShopName + SHOP_STATUS[1] : "店铺" + statusText(s.OpenStatus) + "，暂停营业";
		Map<String, Object> st = map("status", open, "msg", msg);
		Map<String, Object> r = ok(Collections.singletonList(map("ShopStatus", st, "data", rows)));
		r.put("page", map("total", list.size()));
		return r;
	}

	private Map<String, Object> goodsInfo(int id) {
		Goods g = db.goods(id);
		if (g == null || g.IsDel == 1) {
			Map<String, Object> r = err("商品不存在");
			r.put("errorCode", "商品不存在");
			r.put("data", new ArrayList<Object>());
			return r;
		}
		return ok(Collections.singletonList(goodsView(g)));
	}

	/** 店铺分类树：只含该店有在售商品的大类及其小类。 */
	private Map<String, Object> shopCategory(int shopId) {
		List<Object> tops = new ArrayList<Object>();
		for (Category top : db.categories) {
			if (top.ParentId != 0 || !shopHas(shopId, num(top.PCategoryId)))
				continue;
			List<Object> subs = new ArrayList<Object>();
			for (Category c : db.categories)
				if (c.ParentId == num(top.PCategoryId) && shopHas(shopId, num(c.PCategoryId)))
					subs.add(map("PCategoryId", num(c.PCategoryId), "CategoryName", c.CategoryName, "p", new ArrayList<Object>()));
			tops.add(map("PCategoryId", num(top.PCategoryId), "CategoryName", top.CategoryName, "p", subs));
		}
		return db.shop(shopId) == null ? err("店铺不存在") : ok(tops);
	}

	/** 店主修改营业状态（1..5）；应答为 ShopInfo。 */
	private Map<String, Object> shopStatus(int uid, int shopId, int status) {
		Shop s = db.shop(shopId);
		if (s == null || s.UserId != uid)
			return err("只有店主可以修改店铺状态");
		if (status < 1 || status >= SHOP_STATUS.length)
			return err("无效的店铺状态");
		s.OpenStatus = status;
		Map<String, Object> r = ok(Collections.singletonList(shopView(s)));
		r.put("message", "店铺状态已改为：" + SHOP_STATUS[status]);
		return r;
	}

	// ---------------------------------------------------------------- favourites and attentions

	/** 收藏商品：addFav/delFav 幂等并维护 likeNum；isFav 已收藏为 success。 */
	private Map<String, Object> fav(String op, int uid, int goodsId) {
		Goods g = db.goods(goodsId);
		if (db.user(uid) == null || g == null)
			return errCode("请先登录");
		String k = uid + ":" + goodsId;
		if (op.equals("isFav"))
			return db.favourites.contains(k) ? ok(null) : errCode("未收藏");
		if (op.equals("addFav") && db.favourites.add(k))
			g.likeNum++;
		if (op.equals("delFav") && db.favourites.remove(k))
			g.likeNum = Math.max(0, g.likeNum - 1);
		return ok(null);
	}

	/** 关注店铺：第二个 id 是店主的用户 id。 */
	private Map<String, Object> att(String op, int uid, int ownerId) {
		Shop s = db.shopOfOwner(ownerId);
		if (db.user(uid) == null || s == null)
			return errCode("请先登录");
		String k = uid + ":" + s.shopId;
		if (op.equals("isAtt"))
			return db.attentions.contains(k) ? ok(null) : errCode("未关注");
		if (op.equals("addAtt"))
			db.attentions.add(k);
		if (op.equals("delAtt"))
			db.attentions.remove(k);
		return ok(null);
	}

	private Map<String, Object> favList(int uid, Map<String, String> p) {
		List<Object> rows = new ArrayList<Object>();
		for (Goods g : db.goods)
			if (db.favourites.contains(uid + ":" + g.GoodsId)) {
				Shop s = db.shop(g.ShopId);
				Map<String, Object> m = collectRow(s);
				m.put("GoodsId", "" + g.GoodsId);
				m.put("goodsImg", base + "images/" + g.goodsImg);
				m.put("GoodsName", g.GoodsName);
				m.put("GoodsPrice", g.GoodsPrice);
				rows.add(m);
			}
		return paged(rows, p);
	}

	private Map<String, Object> myattInfo(int uid, Map<String, String> p) {
		List<Object> rows = new ArrayList<Object>();
		for (Shop s : db.shops)
			if (db.attentions.contains(uid + ":" + s.shopId))
				rows.add(collectRow(s));
		return paged(rows, p);
	}

	private Map<String, Object> collectRow(Shop s) {
		return map("GoodsId", "", "goodsImg", "", "GoodsName", "", "GoodsPrice", "", "ShopName", s.ShopName,
				"IsUnion", s.IsUnion, "ShopId", "" + s.shopId, "UserIco", s.shoplogo, "Shopaddress", shopAddress(s),
				"OpenStatus", s.OpenStatus);
	}

	// ---------------------------------------------------------------- orders

	/** 下单：data 为 OrderInfoData 的 JSON 数组；按店铺拆单，用服务端价格，扣库存、加销量。 */
	private Map<String, Object> saveOrder(int uid, String data) {
		JsonArray arr = data == null ? new JsonArray() : JsonParser.parseString(data).getAsJsonArray();
		if (uid == 0 && arr.size() > 0)
			uid = num(jget(arr.get(0).getAsJsonObject(), "UserId"));
		if (db.user(uid) == null)
			return err("请先登录");
		if (arr.size() == 0)
			return err("购物车中没有商品");
		Addr addr = null;
		for (Addr a : db.addresses)
			if (a.AddressId == num(jget(arr.get(0).getAsJsonObject(), "AddressId")) && a.UserId == uid)
				addr = a;
		if (addr == null)
			return err("请先添加收货地址");
		Map<Integer, Map<Goods, Integer>> byShop = new LinkedHashMap<Integer, Map<Goods, Integer>>();
		Map<Goods, Integer> total = new HashMap<Goods, Integer>();
		for (JsonElement e : arr) {
			JsonObject o = e.getAsJsonObject();
			Goods g = db.goods(num(jget(o, "GoodsId")));
			int qty = num(jget(o, "Amount"));
			if (g == null || g.IsDel == 1 || g.IsDown == 1)
				return err("商品" + (g == null ? "" : "“" + g.GoodsName + "”") + "已下架");
			if (qty <= 0)
				return err("商品数量不正确");
			if (db.shop(g.ShopId).UserId == uid)
				return err("不能购买自己店铺的商品");
			if (!byShop.containsKey(g.ShopId))
				byShop.put(g.ShopId, new LinkedHashMap<Goods, Integer>());
			Map<Goods, Integer> lines = byShop.get(g.ShopId);
			lines.put(g, qty + (lines.containsKey(g) ? lines.get(g) : 0));
			total.put(g, qty + (total.containsKey(g) ? total.get(g) : 0));
		}
		for (Map.Entry<Goods, Integer> t : total.entrySet())
			if (t.getValue() > t.getKey().GoodsNum)
				return err("“" + t.getKey().GoodsName + "”库存不足，仅剩" + t.getKey().GoodsNum + t.getKey().Unit);
		List<String> nos = new ArrayList<String>();
		for (Map.Entry<Integer, Map<Goods, Integer>> e : byShop.entrySet()) {
			Order o = new Order();
			o.OrderNO = newOrderNo();
			o.UserId = uid;
			o.ShopId = e.getKey();
			o.AddressId = addr.AddressId;
			o.UserName = addr.UserName;
			o.Mobile = addr.Mobile;
			o.FullAddress = addr.FullAddress;
			o.CreateTime = now();
			for (Map.Entry<Goods, Integer> l : e.getValue().entrySet()) {
				Goods g = l.getKey();
				Line line = new Line();
				line.GoodsId = g.GoodsId;
				line.GoodsName = g.GoodsName;
				line.GoodsPrice = g.GoodsPrice;
				line.Amount = l.getValue();
				o.goods.add(line);
				g.GoodsNum -= line.Amount;
				g.saleNum += line.Amount;
			}
			db.orders.add(o);
			nos.add(o.OrderNO);
		}
		Map<String, Object> r = ok(nos);
		r.put("message", "下单成功，共" + nos.size() + "个订单");
		return r;
	}

	/** 店主发货：订单须属于 userId 的店铺且待处理；OrderStatus 2、TransportStatus 1，Remark 为送达时段。 */
	private Map<String, Object> dispatch(int uid, Map<String, String> p) {
		Order o = db.order(str(p.get("ordersNo")));
		Shop s = o == null ? null : db.shop(o.ShopId);
		Map<String, Object> r;
		if (o == null || s == null || s.UserId != uid)
			r = err("订单不存在或不属于您的店铺");
		else if (o.OrderStatus != 1 || o.TransportStatus != 0)
			r = err("该订单已处理");
		else if (db.slot(num(p.get("timeId"))) == null)
			r = err("请选择送达时间");
		else {
			o.OrderStatus = 2;
			o.TransportStatus = 1;
			o.ShippingTime = now();
			o.shippedAt = System.currentTimeMillis();
			o.Remark = db.slot(num(p.get("timeId"))).Remark;
			r = ok(new ArrayList<Object>());
			r.put("message", "发货成功，" + o.Remark);
		}
		if (!r.containsKey("data"))
			r.put("data", new ArrayList<Object>());
		return r;
	}

	/** 店铺订单：mode 1 = 未处理（未发货），0 = 全部；已取消的不列出，最新的在前。 */
	private Map<String, Object> shopOrder(int uid, int shopId, int mode, Map<String, String> p) {
		Shop s = db.shop(shopId);
		List<Object> rows = new ArrayList<Object>();
		if (s != null && s.UserId == uid)
			for (Order o : newestFirst())
				if (o.ShopId == shopId && o.OrderStatus != ORDER_CANCELLED && (mode != 1 || o.TransportStatus == 0))
					rows.add(orderView(o));
		Map<String, Object> r = paged(rows, p);
		if (s == null || s.UserId != uid) {
			r.put("status", "error");
			r.put("message", "只有店主可以查看店铺订单");
		}
		return r;
	}

	private Map<String, Object> myOrder(int uid, int status) {
		List<Object> rows = new ArrayList<Object>();
		for (Order o : newestFirst())
			if (o.UserId == uid && (status == 0 || o.OrderStatus == status))
				rows.add(orderView(o));
		Map<String, Object> r = ok(rows);
		r.put("page", map("total", rows.size()));
		return r;
	}

	/** 订单详情，只给买家或该店店主。 */
	private Map<String, Object> orderInfo(int uid, String no) {
		Order o = db.order(no);
		if (o == null || (o.UserId != uid && db.shop(o.ShopId).UserId != uid)) {
			Map<String, Object> r = err("订单不存在");
			r.put("data", new ArrayList<Object>());
			return r;
		}
		return ok(Collections.singletonList(orderView(o)));
	}

	/** 买家取消未发货的待处理订单：OrderStatus 置为 ORDER_CANCELLED，库存与销量退回。 */
	private Map<String, Object> cancelOrder(int uid, String no) {
		Order o = db.order(str(no));
		if (o == null || o.UserId != uid)
			return err("订单不存在");
		if (o.OrderStatus != 1 || o.TransportStatus != 0)
			return err("订单已发货或已结束，不能取消");
		o.OrderStatus = ORDER_CANCELLED;
		for (Line l : o.goods) {
			Goods g = db.goods(l.GoodsId);
			if (g != null) {
				g.GoodsNum += l.Amount;
				g.saleNum = Math.max(0, g.saleNum - l.Amount);
			}
		}
		Map<String, Object> r = ok(null);
		r.put("message", "订单已取消");
		return r;
	}

	private Map<String, Object> orderNum(int uid) {
		int waiting = 0, delivering = 0;
		for (Order o : db.orders)
			if (o.UserId == uid) {
				waiting += o.OrderStatus == 1 ? 1 : 0;
				delivering += o.OrderStatus == 2 ? 1 : 0;
			}
		return ok(Collections.singletonList(map("OrderStatus1", waiting, "OrderStatus2", delivering)));
	}

	/** 把订单设为已收货（OrderStatus 3）；客户端没有这一步，由 autoReceive 调用。 */
	public boolean finishOrder(String no) {
		synchronized (db) {
			Order o = db.order(no);
			if (o == null || o.OrderStatus != 2)
				return false;
			o.OrderStatus = 3;
			o.ReceiveTime = now();
			return true;
		}
	}

	/** 发货超过 settings.autoReceiveMinutes 分钟的订单自动收货。 */
	private void autoReceive() {
		long limit = db.settings.autoReceiveMinutes * 60000L;
		for (Order o : db.orders)
			if (limit > 0 && o.OrderStatus == 2 && o.shippedAt > 0 && System.currentTimeMillis() - o.shippedAt >= limit)
				finishOrder(o.OrderNO);
	}

	private List<Order> newestFirst() {
		List<Order> list = new ArrayList<Order>(db.orders);
		Collections.reverse(list);
		return list;
	}

	private String newOrderNo() {
		String no;
		do {
			no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%03d", ++orderSeq % 1000);
		} while (db.order(no) != null);
		return no;
	}

	// ---------------------------------------------------------------- addresses

	private Map<String, Object> singleAddr(int uid, int addrId) {
		for (Addr a : addrList(uid))
			if (addrId == 0 || a.AddressId == addrId)
				return ok(a);
		return err("没有收货地址");
	}

	/** 用户的地址，默认地址在前。 */
	private List<Addr> addrList(int uid) {
		List<Addr> list = new ArrayList<Addr>();
		for (Addr a : db.addresses)
			if (a.UserId == uid)
				list.add(a.IsDefault == 1 ? 0 : list.size(), a);
		return list;
	}

	/** 新增或修改（AddressId > 0）一个地址；勾选默认时清掉其他默认，第一个地址总是默认。 */
	private Map<String, Object> operateAddr(int uid, String data) {
		JsonArray arr = data == null ? new JsonArray() : JsonParser.parseString(data).getAsJsonArray();
		if (arr.size() == 0)
			return err("没有地址数据");
		JsonObject o = arr.get(0).getAsJsonObject();
		if (uid == 0)
			uid = num(jget(o, "UserId"));
		if (db.user(uid) == null)
			return err("请先登录");
		Addr a = null;
		int id = num(jget(o, "AddressId"));
		for (Addr x : db.addresses)
			if (id > 0 && x.AddressId == id && x.UserId == uid)
				a = x;
		if (id > 0 && a == null)
			return err("地址不存在");
		boolean add = a == null;
		if (add) {
			a = new Addr();
			a.UserId = uid;
			for (Addr x : db.addresses)
				a.AddressId = Math.max(a.AddressId, x.AddressId);
			a.AddressId++;
		}
		String name = or(jget(o, "UserName"), str(a.UserName)), mobile = or(jget(o, "Mobile"), str(a.Mobile));
		String room = or(jget(o, "Address"), str(a.Address));
		if (name.isEmpty() || mobile.isEmpty() || room.isEmpty())
			return err("请填写收货人、电话和房间号");
		a.UserName = name;
		a.Mobile = mobile;
		a.Address = room;
		a.FloorId = or(jget(o, "FloorId"), a.FloorId);
		a.Dormitory = or(jget(o, "Dormitory"), or(a.Dormitory, db.floorName(str(a.FloorId))));
		a.SchoolId = jget(o, "SchoolId") == null ? a.SchoolId : num(jget(o, "SchoolId"));
		String full = or(jget(o, "FullAddress"), str(a.Dormitory));
		a.FullAddress = full.endsWith(a.Address) ? full : full + a.Address;
		if (jget(o, "IsDefault") != null)
			a.IsDefault = num(jget(o, "IsDefault")) == 1 ? 1 : 0;
		if (add)
			db.addresses.add(a);
		boolean hasDefault = false;
		for (Addr x : addrList(uid)) {
			if (a.IsDefault == 1 && x != a)
				x.IsDefault = 0;
			hasDefault |= x.IsDefault == 1;
		}
		if (!hasDefault)
			addrList(uid).get(0).IsDefault = 1;
		Map<String, Object> r = ok(a);
		r.put("message", add ? "地址添加成功" : "地址修改成功");
		return r;
	}

	// ---------------------------------------------------------------- users

	private Map<String, Object> login(HttpExchange ex, String mobile, String password) {
		for (User u : db.users)
			if (u.Mobile.equals(str(mobile).trim()) && u.Password.equalsIgnoreCase(str(password))) {
				u.LastLoginTime = now();
				u.LastLoginIP = ex.getRemoteAddress().getAddress().getHostAddress();
				Map<String, Object> r = ok(Collections.singletonList(u));
				r.put("message", "登录成功");
				return r;
			}
		Map<String, Object> r = err("手机号或密码错误");
		r.put("data", new ArrayList<Object>());
		return r;
	}

	private Map<String, Object> register(Map<String, String> p) {
		String mobile = str(p.get("mobile")).trim(), nick = str(p.get("nickname")).trim();
		if (!mobile.matches("\\d{11}"))
			return err("请输入11位手机号");
		for (User u : db.users)
			if (u.Mobile.equals(mobile))
				return err("该手机号已注册");
		if (str(p.get("password")).isEmpty() || nick.isEmpty())
			return err("请填写昵称和密码");
		User u = new User();
		for (User x : db.users)
			u.UserId = Math.max(u.UserId, x.UserId);
		u.UserId++;
		CampusData.blankNulls(u);
		u.Mobile = mobile;
		u.Password = p.get("password").toLowerCase(Locale.ROOT);
		u.UserName = u.Nickname = nick;
		u.DormitoryId = str(p.get("floorId"));
		u.Address = or(p.get("address"), str(p.get("room")));
		u.fullAddress = db.floorName(u.DormitoryId) + u.Address;
		u.OpenShoped = "0";
		u.ShopId = "0";
		u.IsActived = "1";
		u.IsDel = u.IsLocked = u.PointValue = "0";
		u.CreateTime = u.UpdateTime = now();
		db.users.add(u);
		Map<String, Object> r = ok(null);
		r.put("message", "注册成功");
		return r;
	}

	private Map<String, Object> userInfo(int uid) {
		User u = db.user(uid);
		return u == null ? err("用户不存在") : ok(u);
	}

	/** 只改传来的字段；楼层或房间变了就重算 fullAddress。 */
	private Map<String, Object> updateUser(int uid, Map<String, String> p) {
		User u = db.user(uid);
		if (u == null)
			return err("请先登录");
		u.DormitoryId = or(p.get("floorId"), u.DormitoryId);
		u.Address = or(p.get("address"), u.Address);
		u.Nickname = or(p.get("nickname"), u.Nickname);
		u.TrueName = or(p.get("trueName"), u.TrueName);
		u.CardId = or(p.get("cardId"), u.CardId);
		u.fullAddress = db.floorName(u.DormitoryId) + u.Address;
		u.UpdateTime = now();
		Map<String, Object> r = ok(null);
		r.put("message", "修改成功");
		return r;
	}

	private Map<String, Object> updatePassword(int uid, String oldPassword, String password) {
		User u = db.user(uid);
		if (u == null)
			return err("请先登录");
		if (!u.Password.equalsIgnoreCase(str(oldPassword)))
			return err("原密码错误");
		if (str(password).isEmpty())
			return err("请输入新密码");
		u.Password = password.toLowerCase(Locale.ROOT);
		u.UpdateTime = now();
		Map<String, Object> r = ok(null);
		r.put("message", "密码修改成功");
		return r;
	}

	// ---------------------------------------------------------------- files, version, web pages

	/** multipart 上传，文件段名为 fileUpName；文件存在内存里，由 GET /upload/<name> 取回。 */
	private Map<String, Object> saveImg(String ctype, byte[] body) {
		int b = ctype == null ? -1 : ctype.indexOf("boundary=");
		if (b < 0)
			return err("没有上传文件");
		String boundary = "--" + ctype.substring(b + 9).replaceAll("^\"([^\"]*)\".*$", "$1").replaceAll(";.*$", "").trim();
		String raw = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0 || !part.substring(0, head).matches("(?is).*name=\"?fileUpName\"?.*"))
				continue;
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(part.substring(0, head));
			String fn = m.find() ? m.group(1) : "";
			String ext = fn.lastIndexOf('.') >= 0 ? fn.substring(fn.lastIndexOf('.')).toLowerCase(Locale.ROOT) : ".jpg";
			String name = "img" + (uploads.size() + 1) + (ext.matches("\\.[a-z0-9]{1,5}") ? ext : ".jpg");
			String content = part.substring(head + 4);
			if (content.endsWith("\r\n"))
				content = content.substring(0, content.length() - 2);
			uploads.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
			return ok(map("url", base + "upload/" + name));
		}
		return err("没有上传文件");
	}

	private Reply apkXml() {
		CampusData.Settings s = db.settings;
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n" + "<AppName>" + esc(s.AppName)
				+ "</AppName>\n<APKName>" + esc(s.APKName) + "</APKName>\n<VersionCode>" + s.VersionCode
				+ "</VersionCode>\n<VersionName>" + esc(s.VersionName) + "</VersionName>\n<url>" + base + "apk/"
				+ esc(s.APKName) + "</url>\n<updateTime>" + esc(s.updateTime) + "</updateTime>\n<updateContent>"
				+ esc(s.updateContent) + "</updateContent>\n</root>\n";
		return text("text/xml", xml);
	}

	private Reply image(File f, String name) throws IOException {
		if (name.contains("..") || !f.isFile())
			return notFound();
		return new Reply(mime(name), Files.readAllBytes(f.toPath()));
	}

	private static String mime(String name) {
		String n = name.toLowerCase(Locale.ROOT);
		return n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif" : "image/jpeg";
	}

	/** WAP 页面：按 UserId cookie 问候用户，回显搜索词 q，提供上传图片、关闭、提示、确认和拨号的入口。 */
	private Reply webPage(String path, String cookie, String q) {
		Map<String, String> titles = new HashMap<String, String>();
		titles.put("/webapp/used/index", "二手市场");
		titles.put("/webapp/service/index", "校园服务");
		titles.put("/webapp/lottery/indexpoint", "我的积分");
		titles.put("/webapp/lottery/indexzhuan", "幸运大转盘");
		titles.put("/webapp/lottery/indexggl", "刮刮乐");
		String title = titles.containsKey(path.replaceAll("/$", "")) ? titles.get(path.replaceAll("/$", "")) : "校园购物";
		int uid = 0;
		for (String c : str(cookie).split(";"))
			if (c.trim().startsWith("UserId="))
				uid = num(c.trim().substring(7));
		User u = db.user(uid);
		Shop s = db.shops.isEmpty() ? null : db.shops.get(0);
		String tel = s == null ? "" : db.user(s.UserId).Mobile;
		StringBuilder h = new StringBuilder();
		h.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>").append(esc(title)).append("</title>\n");
		h.append("<script>\nfunction bridge(f){try{f();}catch(e){document.getElementById('log').innerHTML='客户端接口不可用';}}\n");
		h.append("function updateImageWithRelativeId(images,relativeId){document.getElementById('images').innerHTML=");
		h.append("images.split(';').filter(function(x){return x;}).map(function(x){return '<img width=\"48\" src=\"'+x.substring(x.indexOf(':')+1)+'\">';}).join('');}\n");
		h.append("</script></head>\n<body>\n<h1>").append(esc(title)).append("</h1>\n");
		h.append("<p id=\"greeting\">").append(u == null ? "你好，游客" : "你好，" + esc(u.Nickname)).append("</p>\n");
		if (q != null)
			h.append("<p id=\"search\">搜索：").append(esc(q)).append("</p>\n");
		h.append("<form method=\"get\"><input name=\"q\" value=\"").append(esc(str(q))).append("\"><button type=\"submit\">搜索</button></form>\n");
		h.append("<button id=\"upload\" onclick=\"bridge(function(){window.android.openImageUploadManager('1','',3);})\">上传图片</button>\n");
		h.append("<button id=\"close\" onclick=\"bridge(function(){android.close();})\">关闭</button>\n");
		h.append("<button id=\"alert\" onclick=\"alert('欢迎来到").append(esc(title)).append("')\">提示</button>\n");
		h.append("<button id=\"confirm\" onclick=\"document.getElementById('log').innerHTML=confirm('确定参加吗？')?'已确认':'已取消'\">确认</button>\n");
		h.append("<button id=\"back\" onclick=\"alert('Back:')\">返回</button>\n");
		h.append("<a id=\"tel\" href=\"tel:").append(tel).append("\">联系店主</a>\n");
		h.append("<div id=\"images\"></div><p id=\"log\"></p>\n</body></html>\n");
		return text("text/html", h.toString());
	}

	// ---------------------------------------------------------------- views and helpers

	private List<Goods> visibleGoods() {
		List<Goods> list = new ArrayList<Goods>();
		for (Goods g : db.goods)
			if (g.IsDel == 0 && g.IsDown == 0)
				list.add(g);
		Collections.sort(list, new Comparator<Goods>() {
			public int compare(Goods a, Goods b) {
				int c = Integer.compare(a.ShopId, b.ShopId);
				c = c != 0 ? c : Integer.compare(a.SortOrder, b.SortOrder);
				return c != 0 ? c : Integer.compare(a.GoodsId, b.GoodsId);
			}
		});
		return list;
	}

	private static boolean inCategory(Goods g, int cate) {
		return g.BCategoryId == cate || g.SCategoryId == cate;
	}

	private boolean shopHas(int shopId, int cate) {
		for (Goods g : visibleGoods())
			if (g.ShopId == shopId && inCategory(g, cate))
				return true;
		return false;
	}

	/** 商品的 GoodsInfoData 形式，带店铺字段与搭配商品。 */
	private Map<String, Object> goodsView(Goods g) {
		Shop s = db.shop(g.ShopId);
		User owner = db.user(s.UserId);
		List<Object> blong = new ArrayList<Object>();
		for (int id : g.BlongData) {
			Goods b = db.goods(id);
			if (b != null && b.IsDel == 0 && b.IsDown == 0)
				blong.add(map("bGoodsId", b.GoodsId, "GoodsName", b.GoodsName, "bGoodsPrice", b.GoodsPrice));
		}
		String[] kv = { "GoodsId", "" + g.GoodsId, "ShopId", "" + g.ShopId, "GoodsName", g.GoodsName, "SortOrder",
				"" + g.SortOrder, "GoodsNum", "" + g.GoodsNum, "BCategoryId", "" + g.BCategoryId, "SCategoryId",
				"" + g.SCategoryId, "GoodsInfo", str(g.GoodsInfo), "GoodsPrice", g.GoodsPrice,
				"Keyword", str(g.Keyword), "IsDel", "" + g.IsDel, "IsBest", "" + g.IsBest, "IsDown", "" + g.IsDown,
				"CreateTime", g.CreateTime, "likeNum", "" + g.likeNum, "saleNum", "" + g.saleNum,
				"SchoolName", str(db.settings.SchoolName), "Unit", str(g.Unit),
				"SchoolId", "" + db.settings.SchoolId, "Dormitory", db.buildingName(s.FloorId), "RoomNum", s.RoomNum,
				"LastUpdateTime", g.CreateTime, "QQ", owner.QQ,
				"goodsImg", g.goodsImg, "ShopName", s.ShopName, "Telphone", owner.Mobile, "shopAddress", shopAddress(s),
				"Imagesufix", base + "images/", "IsUnion", s.IsUnion };
		Map<String, Object> m = map((Object[]) kv);
		m.put("OpenStatus", s.OpenStatus);
		m.put("SuserId", s.UserId);
		m.put("BlongData", blong);
		return m;
	}

	private Map<String, Object> shopView(Shop s) {
		return map("shopId", "" + s.shopId, "UserId", "" + s.UserId, "UserName", db.user(s.UserId).UserName,
				"ShopName", s.ShopName, "shoplogo", s.shoplogo, "DeTime", s.DeTime, "AverageTime", str(s.AverageTime),
				"GoodsRate", str(s.GoodsRate), "Dormitory", db.buildingName(s.FloorId), "RoomNum", s.RoomNum,
				"address", shopAddress(s), "IsUnion", s.IsUnion, "OpenStatus", s.OpenStatus);
	}

	private String shopAddress(Shop s) {
		return db.floorName(s.FloorId) + s.RoomNum;
	}

	private Map<String, Object> orderView(Order o) {
		Shop s = db.shop(o.ShopId);
		User buyer = db.user(o.UserId);
		List<Object> lines = new ArrayList<Object>();
		for (Line l : o.goods) {
			Goods g = db.goods(l.GoodsId);
			lines.add(map("GoodsName", l.GoodsName, "GoodsId", l.GoodsId, "GoodsPrice", l.GoodsPrice, "Amount", l.Amount,
					"OrderAmount", money(price(l.GoodsPrice) * l.Amount), "goodsImg", g == null ? "" : base + "images/" + g.goodsImg));
		}
		return map("OrderNO", o.OrderNO, "OrderStatus", o.OrderStatus, "TransportStatus", o.TransportStatus, "ShopId",
				"" + o.ShopId, "ShopName", s.ShopName, "shoplogo", s.shoplogo, "Remark", o.Remark, "CreateTime", o.CreateTime,
				"ShippingTime", o.ShippingTime, "ReceiveTime", o.ReceiveTime, "UserName", o.UserName, "Mobile", o.Mobile,
				"FullAddress", o.FullAddress, "UserIco", buyer == null ? "" : buyer.UserIco, "goods", lines);
	}

	private Map<String, Object> paged(List<Object> rows, Map<String, String> p) {
		Map<String, Object> r = ok(page(rows, num(p.get("page")), num(p.get("pageSize"))));
		r.put("page", map("total", rows.size()));
		return r;
	}

	private static <T> List<T> page(List<T> all, int page, int size) {
		page = Math.max(page, 1);
		size = size > 0 ? size : 10;
		int from = Math.min((page - 1) * size, all.size());
		return new ArrayList<T>(all.subList(from, Math.min(from + size, all.size())));
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, Object> ok(Object data) {
		Map<String, Object> m = map("status", "success", "message", "", "errorCode", "");
		if (data != null)
			m.put("data", data);
		return m;
	}

	private static Map<String, Object> err(String message) {
		return map("status", "error", "message", message, "errorCode", "");
	}

	private static Map<String, Object> errCode(String message) {
		return map("status", "error", "message", message, "errorCode", message);
	}

	/** JSON 对象里取一个键的文本值（null 或缺失为 null）。 */
	private static String jget(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static int num(String s) {
		try {
			return s == null ? 0 : (int) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double price(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	private static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static String or(String s, String dflt) {
		return s == null ? dflt : s;
	}

	private static String statusText(int st) {
		return st >= 1 && st < SHOP_STATUS.length ? SHOP_STATUS[st] : "休息中";
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String esc(String s) {
		return str(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
}
