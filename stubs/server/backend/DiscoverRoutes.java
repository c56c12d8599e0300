package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Discover paths of the backend stand-in: activities and their pages, stores, system messages, new counts, the
 * e-book page and a picture. Activities, stores and messages are content the app cannot create, so a few are
 * seeded here; a test reaches them as BackendServer.discover.
 */
public class DiscoverRoutes {

    public static class Action {
        long blogid;
        int type;
        String subject;
        String describe;
        String attachment;
        long dateline;
    }

    public static class Message {
        long dateline;
        int msgtype;
        int omode;
        String url;
        String imgurl;
        String avatar;
        String nickname;
        String content;
    }

    public final List<Action> actions = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Map<String, String>> shops = new ArrayList<>();

    DiscoverRoutes(BackendServer backend) {
        long now = System.currentTimeMillis() / 1000;
        String pic = backend.hostUrl() + "discover/pic.png";
        for (int i = 1; i <= 3; i++) {
            Action a = new Action();
            a.blogid = i;
            a.type = 1;
            a.subject = "亲子活动" + i;
            a.describe = "周末亲子活动第" + i + "期";
            a.attachment = pic;
            a.dateline = now - i * 86400L;
            actions.add(a);
        }
        // Newest first; every third has a picture and opens the help screen, the others open an activity's page.
        for (int i = 1; i <= 25; i++) {
            Message m = new Message();
            m.dateline = now - i * 3600L;
            m.msgtype = i % 3 == 0 ? 1 : 0;
            m.omode = i % 3 == 0 ? 2 : 1;
            m.url = i % 3 == 0 ? "com.fentelin.qxkj.ui.user.HelperListActivity"
                    : "discover.php?mod=info&blogid=" + (i % 3) + "&type=1";
            m.imgurl = pic;
            m.avatar = pic;
            m.nickname = "系统消息";
            m.content = "第" + i + "条消息";
            messages.add(m);
        }
        Map<String, String> shop = new LinkedHashMap<>();
        shop.put("subject", "中心门店");
        shop.put("describe", "亲子用品");
        shop.put("mendian_addr", "人民路1号");
        shop.put("attachment", pic);
        shops.add(shop);
    }

    static DiscoverRoutes register(BackendServer backend) {
        DiscoverRoutes d = new DiscoverRoutes(backend);
        backend.route("xt/discover.php?mod=actionlist", call -> list("list", d.actions));
        backend.route("xt/discover.php?mod=shoplist", call -> list("list", d.shops));
        backend.route("xt/discover.php?mod=info", call -> {
            long id = call.num("blogid", 0);
            for (Action a : d.actions) {
                if (a.blogid == id) {
                    return BackendServer.Raw.html("<html><body><h1>" + a.subject + "</h1><p>" + a.describe + "</p></body></html>");
                }
            }
            throw new BackendServer.ApiException(404, "活动不存在");
        });
        backend.route("xt/discover.php?mod=newnum", call -> {
            long since = call.num("dateline", 0);
            Map<String, Integer> counts = new LinkedHashMap<>();
            counts.put("actionnum", (int) d.actions.stream().filter(a -> a.dateline > since).count());
            counts.put("messagenum", (int) d.messages.stream().filter(m -> m.dateline > since).count());
            return counts;
        });
        // type 0: the newest page; type 2: the page older than dateline. Ten a page, newest first.
        backend.route("xt/my.php?mod=msglist", call -> {
            long type = call.num("type", 0);
            long before = call.num("dateline", 0);
            List<Message> page = new ArrayList<>();
            for (Message m : d.messages) {
                if ((type != 2 || m.dateline < before) && page.size() < 10) {
                    page.add(m);
                }
            }
            return list("arr", page);
        });
        // The e-book of a circle, with the page's calls into the app: order the printed book, share it.
        backend.route("xt/h5.php?mod=show_ebook", call -> {
            long circle = call.num("circle_id", 0);
            return BackendServer.Raw.html("<html><body><h1>电子书 " + circle + "</h1>"
                    + "<button onclick='app.onAppFunc(JSON.stringify({action:1,para:{packagelabel:\"qy\",price:99,number:1}}))'>下单</button>"
                    + "<button onclick='app.onAppFunc(JSON.stringify({action:3,para:{shareurl:location.href,sharetitle:\"电子书\"}}))'>分享</button>"
                    + "</body></html>");
        });
        backend.route("xt/discover/pic.png", call -> {
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return new BackendServer.Raw(out.toByteArray(), "image/png");
        });
        return d;
    }

    private static Map<String, Object> list(String key, Object items) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, items);
        return m;
    }
}
