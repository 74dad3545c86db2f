// Part of the stand-in for the app's backend (see ApiStandIn): its records and seed data.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The API stand-in's records (users, stations, store orders, deposits, lunch goods and orders,
 * tutorial and FAQ items) and the seed data that no request creates.
 */
class Model {

    /** A rider account; money and bounty are in fen. */
    static class User {
        String uid, nick, avatar, phone = "", realName = "", idcard = "", unionId, openid, dakCode, elePhone;
        int money, bounty;
        final Set<String> rewards = new HashSet<>();
        final Set<String> readItems = new HashSet<>();

        User(String uid, String nick, String avatar, String phone, int money, int bounty) {
            this.uid = uid;
            this.nick = nick;
            this.avatar = avatar;
            this.phone = phone;
            this.money = money;
            this.bounty = bounty;
            this.dakCode = "8" + uid.substring(uid.length() - 4) + (uid.hashCode() & 7);
        }
    }

    /** A food cabinet placed at an offset (metres north and east) from wherever the app asks; prices in fen. */
    record Station(String did, String name, String address, double north, double east, int isEle,
                   int sTotal, int sBusy, int sCost, int sDiscount, int lTotal, int lBusy, int lCost, int lDiscount) {
        int price(int size) {
            int cost = size == 0 ? sCost : lCost, discount = size == 0 ? sDiscount : lDiscount;
            return discount == -1 ? cost : discount;
        }
    }

    /** A store order from createInOrder: one box of a size holding `base` deliveries. */
    static class Order {
        String id, uid, did, passwd;
        int size, cab, base, fee, reopens;
        long inTime;
        boolean completed;
    }

    /** A deposit request; the stand-in never sees it paid. Amounts in fen. */
    static class Deposit {
        String id, uid, outTradeNo, packetToken;
        int price, award;
        long time, packetId;
    }

    /** A lunch seller, placed like a station; fee is the delivery fee in yuan. */
    record Seller(String id, String title, String phone, String address, String desc, double north, double east, double fee) {
    }

    /** A lunch deal; prices in yuan as LunchGoods*Resp declare them. */
    static class Goods {
        String id, name, sellerId, content, eatTypeName;
        int type, num, eatType;
        double price, mPrice, reward;
        List<String> openTime;

        Goods(String id, String name, String sellerId, int type, int num, double price, double mPrice, double reward,
              int eatType, String eatTypeName, String content, String... openTime) {
            this.id = id;
            this.name = name;
            this.sellerId = sellerId;
            this.type = type;
            this.num = num;
            this.price = price;
            this.mPrice = mPrice;
            this.reward = reward;
            this.eatType = eatType;
            this.eatTypeName = eatTypeName;
            this.content = content;
            this.openTime = Arrays.asList(openTime);
        }
    }

    /** A lunch purchase with its pickup code; lat/lng is where the rider was when buying. */
    static class LunchOrder {
        String id, uid, gid, code;
        long payTime, expTime, useTime;
        double lat, lng;
    }

    /** A tutorial or FAQ entry; a video item's content is the video URL. bounty in fen. */
    static class Article {
        String id, title, content, img;
        boolean video;
        int bounty;
        String quizTitle, answerDes;
        int answer;
        List<String> selector;

        Article(String id, String title, String content, String img, boolean video) {
            this.id = id;
            this.title = title;
            this.content = content;
            this.img = img;
            this.video = video;
        }
    }

    /** One deposit option of depositConfig, price in fen, award is the bonus in fen. */
    record Option(String title, String desc, String surprise, String tip, int price, int award, int status) {
    }

    static List<Station> stations() {
        List<Station> l = new ArrayList<>();
        l.add(new Station("TGW0001", "学三食堂外卖柜", "学三食堂东门内侧", 120, 130, 1, 12, 4, 100, 80, 6, 2, 200, -1));
        l.add(new Station("TGW0002", "图书馆北门外卖柜", "图书馆北门台阶左侧", 500, -400, 0, 10, 3, 100, -1, 4, 4, 200, 150));
        l.add(new Station("TGW0003", "科技园A座外卖柜", "科技园A座一楼大堂", -900, 950, 1, 16, 0, 150, 100, 8, 1, 300, -1));
        l.add(new Station("TGW0004", "东区宿舍外卖柜", "东区宿舍6栋楼下", -2000, -1500, 0, 8, 2, 100, -1, 4, 0, 200, -1));
        l.add(new Station("TGW0005", "南门商业街外卖柜", "南门商业街12号门前", -4000, 1200, 0, 8, 1, 120, -1, 4, 1, 220, 180));
        return l;
    }

    static List<Seller> sellers() {
        List<Seller> l = new ArrayList<>();
        l.add(new Seller("S001", "让然生活快餐", "020-88880001", "学三食堂一楼3号窗口", "现做快餐，午市套餐", 150, -60, 0));
        l.add(new Seller("S002", "美味不用等粉面馆", "020-88880002", "南门商业街8号", "肠粉、米粉、便当", -800, 600, 2));
        return l;
    }

    static List<Goods> goods() {
        List<Goods> l = new ArrayList<>();
        l.add(new Goods("G001", "黄焖鸡米饭", "S001", 1, 5, 12, 18, 1, 1, "到店自取", "黄焖鸡、米饭、时蔬一份", "11:00-13:30"));
        l.add(new Goods("G002", "番茄牛腩饭", "S001", 1, 0, 15, 22, 1.5, 1, "到店自取", "番茄牛腩、米饭、例汤", "11:00-13:30"));
        l.add(new Goods("G003", "潮汕肠粉", "S002", 1, 8, 9.9, 14, 0, 1, "到店自取", "鲜虾肠粉一份", "07:30-10:00", "11:30-14:00"));
        l.add(new Goods("G004", "鸡腿便当", "S002", 2, 10, 16, 24, 2, 2, "派送到柜", "卤鸡腿、米饭、两素，送到外卖柜", "11:00-13:00"));
        return l;
    }

    /** A rider's past lunch orders, two used and two expired, for no request marks an order used and none expires in a run. */
    static List<LunchOrder> lunchOrders(String uid, long now) {
        List<LunchOrder> l = new ArrayList<>();
        String[] goods = {"G001", "G003", "G001", "G004"};
        for (int i = 0; i < goods.length; i++) {
            LunchOrder o = new LunchOrder();
            o.id = "L00" + (i + 1);
            o.uid = uid;
            o.gid = goods[i];
            o.code = "80000" + (i + 1);
            o.payTime = now - (i + 1) * 86_400_000L;
            o.expTime = o.payTime + 3 * 3_600_000L;
            o.useTime = i < 2 ? o.payTime + 3_600_000L : 0;
            o.lat = 31.2304;
            o.lng = 121.4737;
            l.add(o);
        }
        return l;
    }

    static List<Article> tutorials(String base) {
        List<Article> l = new ArrayList<>();
        Article video = new Article("T001", "如何存餐", base + "/xqrider/seed/tutorial.mp4", base + "/xqrider/seed/tutorial_cover.png", true);
        video.bounty = 100;
        video.quizTitle = "存餐时选择的单数表示什么？";
        video.selector = Arrays.asList("同一格口存放的外卖单数", "要打开的格口个数");
        video.answer = 0;
        video.answerDes = "单数是同一格口里存放的外卖单数，每单按格口单价计费。";
        l.add(video);
        l.add(new Article("T002", "如何选择外卖柜", "<p>点击首页的切换按钮，可按名称搜索附近的外卖柜。</p>", base + "/xqrider/seed/tutorial_2.png", false));
        l.add(new Article("T003", "如何加密存餐", "<p>打开加密开关并设置密码，顾客取餐时需要输入密码。</p>", base + "/xqrider/seed/tutorial_3.png", false));
        return l;
    }

    static List<Article> faqs(String base) {
        List<Article> l = new ArrayList<>();
        l.add(new Article("F001", "格口打不开怎么办", base + "/xqrider/seed/faq.mp4", base + "/xqrider/seed/faq_cover.png", true));
        l.add(new Article("F002", "忘记密码怎么办", "<p>在存餐记录里查看订单，可重新开箱。</p>", base + "/xqrider/seed/faq_2.png", false));
        l.add(new Article("F003", "如何充值", "<p>在我的页面点击充值，选择金额后使用微信支付。</p>", base + "/xqrider/seed/faq_3.png", false));
        return l;
    }

    static Option firstOption() {
        return new Option("首充10元", "新用户专享", "送5元奖励金", "首充特惠", 1000, 500, 0);
    }

    static List<Option> options() {
        List<Option> l = new ArrayList<>();
        l.add(new Option("20元", "充20元", "送1元", "", 2000, 100, 1));
        l.add(new Option("50元", "充50元", "送5元", "热门", 5000, 500, 0));
        l.add(new Option("100元", "充100元", "送15元", "", 10000, 1500, 0));
        l.add(new Option("200元", "充200元", "送40元", "最划算", 20000, 4000, 0));
        return l;
    }
}
