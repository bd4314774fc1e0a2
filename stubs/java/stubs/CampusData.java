// Stand-in for the app's backend server, for tests and local runs: in-memory state loaded from stubs/data/seed.json.
package stubs;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.Gson;

/**
 * 服务器状态：种子文件里的学校、宿舍、分类、店铺、商品、广告、配送时段、账户、地址和订单，
 * 以及运行中产生的收藏、关注和上传文件。字段名就是 JSON 键名（Gson）。
 */
public class CampusData {

	/** 全局设置：apk.xml 的版本信息、学校、订单自动收货的分钟数（0 = 不自动收货）。 */
	public static class Settings {
		public String AppName, APKName, VersionName, updateTime, updateContent, SchoolName, homeImage;
		public int VersionCode = 1, SchoolId = 1, autoReceiveMinutes;
	}

	/** 宿舍楼（ParentId "0"）和它的楼层；键名同 bean.DormitoryInfo。 */
	public static class Dorm {
		public String DormitoryId, DormitoryName, ParentId;
		public List<Dorm> floor = new ArrayList<Dorm>();
	}

	/** 分类；键名同 bean.CategoryInfo（ImgName 在种子里是图片文件名）。 */
	public static class Category {
		public String PCategoryId, CategoryName, ImgName, SortOrder;
		public int ParentId;
	}

	/** 用户；键名同 bean.UserBean，Password 为小写 32 位 MD5。 */
	public static class User {
		public int UserId;
		public String DormitoryId, UserName, TrueName, Nickname, Marry, Address, Telphone, Mobile, ZipCode, Birthday,
				Gender, CreateTime, LastLoginTime, LastLoginIP, QQ, Password, Email, CardId, OpenShoped, ShopId,
				IsActived, IsDel, PointValue, UpdateTime, IsLocked, UserIco, userlogo, fullAddress;
	}

	/** 店铺；UserId 为店主，OpenStatus 1..5（1 = 营业），地址由 FloorId + RoomNum 算出。 */
	public static class Shop {
		public int shopId, UserId, DeTime, OpenStatus = 1;
		public String ShopName, shoplogo, AverageTime, GoodsRate, FloorId, RoomNum, IsUnion;
	}

	/** 商品；GoodsNum 为库存，BlongData 为搭配商品的 GoodsId。 */
	public static class Goods {
		public int GoodsId, ShopId, BCategoryId, SCategoryId, GoodsNum, saleNum, likeNum, IsBest, IsDel, IsDown, SortOrder;
		public String GoodsName, GoodsPrice, Unit, Keyword, goodsImg, GoodsInfo, CreateTime;
		public int[] BlongData = new int[0];
	}

	/** 首页轮播广告；LinkUrl 为分类 id 文本或 ""。 */
	public static class Ad {
		public String LinkUrl, image;
	}

	/** 配送时段；键名同 bean.OrderTimeData。 */
	public static class Slot {
		public int ArriveTimeId;
		public String Remark;
	}

	/** 收货地址；键名同 AddrInfoData。 */
	public static class Addr {
		public int AddressId, UserId, IsDefault, SchoolId = 1;
		public String UserName, Mobile, Dormitory, FloorId, FullAddress, Address;
	}

	/** 订单行；键名同 bean.MyOrderGoodsData（goodsImg 输出时补成完整地址）。 */
	public static class Line {
		public int GoodsId, Amount;
		public String GoodsName, GoodsPrice;
	}

	/** 订单：一个买家在一个店铺的一次下单；OrderStatus 1 待处理、2 配送中、3 已完成、4 已取消。 */
	public static class Order {
		public String OrderNO, Remark = "", CreateTime = "", ShippingTime = "", ReceiveTime = "";
		public String UserName, Mobile, FullAddress;
		public int UserId, ShopId, OrderStatus = 1, TransportStatus, AddressId;
		public long shippedAt;
		public List<Line> goods = new ArrayList<Line>();
	}

	public Settings settings = new Settings();
	public List<Dorm> dormitories = new ArrayList<Dorm>();
	public List<Category> categories = new ArrayList<Category>();
	public List<User> users = new ArrayList<User>();
	public List<Shop> shops = new ArrayList<Shop>();
	public List<Goods> goods = new ArrayList<Goods>();
	public List<Ad> ads = new ArrayList<Ad>();
	public List<Slot> orderTimes = new ArrayList<Slot>();
	public List<Addr> addresses = new ArrayList<Addr>();
	public List<Order> orders = new ArrayList<Order>();
	/** 收藏 "userId:goodsId" 与关注 "userId:shopId"（运行中产生）。 */
	public transient Set<String> favourites = new HashSet<String>();
	public transient Set<String> attentions = new HashSet<String>();

	/**
	 * 从数据目录（默认为工作目录下的 stubs/data）读入 seed.json，得到一份全新的状态。种子里的图片文件名
	 * （头像、店标、分类图、广告图）换成 imageBase + 文件名；商品图保持文件名，由 Imagesufix 补全。
	 */
	public static CampusData load(File dataDir, String imageBase) throws IOException {
		String json = new String(Files.readAllBytes(new File(dataDir, "seed.json").toPath()), StandardCharsets.UTF_8);
		CampusData d = new Gson().fromJson(json, CampusData.class);
		d.favourites = new HashSet<String>();
		d.attentions = new HashSet<String>();
		for (Dorm b : d.dormitories) {
			if (b.floor == null)
				b.floor = new ArrayList<Dorm>();
			for (Dorm f : b.floor)
				if (f.floor == null)
					f.floor = new ArrayList<Dorm>();
		}
		for (User u : d.users) {
			blankNulls(u);
			if (u.UserIco.length() > 0 && !u.UserIco.startsWith("http"))
				u.UserIco = imageBase + u.UserIco;
			if (u.userlogo.length() == 0)
				u.userlogo = u.UserIco;
			u.fullAddress = d.floorName(u.DormitoryId) + u.Address;
			u.IsActived = u.IsActived.isEmpty() ? "1" : u.IsActived;
			u.IsDel = u.IsDel.isEmpty() ? "0" : u.IsDel;
			u.IsLocked = u.IsLocked.isEmpty() ? "0" : u.IsLocked;
			u.PointValue = u.PointValue.isEmpty() ? "0" : u.PointValue;
		}
		for (Shop s : d.shops)
			s.shoplogo = imageBase + s.shoplogo;
		for (Category c : d.categories)
			c.ImgName = imageBase + c.ImgName;
		for (Ad a : d.ads)
			a.image = imageBase + a.image;
		d.settings.homeImage = imageBase + d.settings.homeImage;
		for (Goods g : d.goods) {
			if (g.BlongData == null)
				g.BlongData = new int[0];
			if (g.CreateTime == null)
				g.CreateTime = "2015-01-01 08:00:00";
		}
		return d;
	}

	/** 把对象里为 null 的 String 字段设成 ""（登录时客户端要求 UserBean 的字段都非空）。 */
	static void blankNulls(Object o) {
		for (Field f : o.getClass().getFields()) {
			try {
				if (f.getType() == String.class && f.get(o) == null)
					f.set(o, "");
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public User user(int id) {
		for (User u : users)
			if (u.UserId == id)
				return u;
		return null;
	}

	public Shop shop(int id) {
		for (Shop s : shops)
			if (s.shopId == id)
				return s;
		return null;
	}

	public Shop shopOfOwner(int userId) {
		for (Shop s : shops)
			if (s.UserId == userId)
				return s;
		return null;
	}

	public Goods goods(int id) {
		for (Goods g : goods)
			if (g.GoodsId == id)
				return g;
		return null;
	}

	public Order order(String no) {
		for (Order o : orders)
			if (o.OrderNO.equals(no))
				return o;
		return null;
	}

	public Slot slot(int id) {
		for (Slot s : orderTimes)
			if (s.ArriveTimeId == id)
				return s;
		return null;
	}

	/** 楼层 id 对应的楼层（其 ParentId 为所在楼）。 */
	public Dorm floor(String floorId) {
		for (Dorm b : dormitories)
			for (Dorm f : b.floor)
				if (f.DormitoryId.equals(floorId))
					return f;
		return null;
	}

	/** 楼名 + 楼层名，例如 "东区1号楼3层"；未知楼层为 ""。 */
	public String floorName(String floorId) {
		Dorm f = floor(floorId);
		if (f == null)
			return "";
		for (Dorm b : dormitories)
			if (b.DormitoryId.equals(f.ParentId))
				return b.DormitoryName + f.DormitoryName;
		return f.DormitoryName;
	}

	public String buildingName(String floorId) {
		Dorm f = floor(floorId);
		if (f != null)
			for (Dorm b : dormitories)
				if (b.DormitoryId.equals(f.ParentId))
					return b.DormitoryName;
		return "";
	}
}
