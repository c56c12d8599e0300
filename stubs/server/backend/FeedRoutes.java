package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Feed paths of the backend stand-in: circles and their members (following, approvals, invite codes, circle edit,
 * ranking, roles, relations to the circle's baby), feeds (newest first, 20 a page; posting and editing, likes, collections, browses, sharing into circles,
 * search with hot words), comments, and the babies whose parents' circles can be followed; and the Qiniu upload
 * form the app's Qiniu SDK is pointed at, which keeps each file and serves it back under its key. The app cannot
 * create circles other than a user's own baby circle (made on the user's first circle request), so a few public
 * ones are seeded. Circles and feeds are reached as BackendServer.feed.
 */
public class FeedRoutes {

    static final int PAGE_SIZE = 20;

    public static class Circle {
        long circle_id;
        int circle_type;
        String circle_name;
        String description = "";
        String circle_photo = "";
        int is_public = 1;
        int is_system;
        long create_uid;
        transient String invitationCode;
        transient Map<Long, Member> members = new LinkedHashMap<>();
    }

    /** A follower of a circle: 2 its keeper; status 0 waiting, 1 agreed, -1 refused; source 0 code, 1 school, 2 phone. */
    public static class Member {
        long attentionId;
        Store.User user;
        int attentionType;
        int status;
        int source;
        long createTime;
    }

    /** What a member is to a circle's baby (modgx), shown as the member's ext_relation. */
    public static class Relation {
        int gxid;
        String gxname = "";
    }

    public static class Feed {
        long tid;
        String guid;
        long circle_id;
        int circle_type;
        String circle_name;
        long creuid;
        String crerealname;
        String title;
        String content;
        JsonElement attachinfo;
        long graphtime;
        long dateline;
        long modify_time;
        int sendtopublic;
        int ispl;
        transient List<Comment> comments = new ArrayList<>();
        transient Map<Long, Long> likes = new LinkedHashMap<>();
        transient Map<Long, Long> collects = new LinkedHashMap<>();
        /** uid to {count, last time}. */
        transient Map<Long, long[]> browses = new LinkedHashMap<>();
    }

    public static class Comment {
        long comment_id;
        long tid;
        String guid;
        long comment_uid;
        String comment_realname;
        long reply_uid;
        String reply_realname;
        String content;
        long create_time;
    }

    final Store store;
    public final Map<Long, Circle> circles = new LinkedHashMap<>();
    public final Map<Long, Feed> feeds = new LinkedHashMap<>();
    /** Uploaded files by key. */
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, Integer> searches = new HashMap<>();
    /** By baby id + "/" + member uid. */
    final Map<String, Relation> relations = new HashMap<>();
    private final Random random = new Random();

    private FeedRoutes(Store store) {
        this.store = store;
        seed(1, "小班（3-4岁）", "三到四岁宝宝的家长圈");
        seed(2, "亲子阅读", "一起给宝宝读书");
        seed(3, "阳光幼儿园", "阳光幼儿园的家长");
        store.attentionTypes = user -> {
            synchronized (this) {
                Map<Long, Integer> types = new HashMap<>();
                for (Circle c : circles.values()) {
                    Member m = c.members.get(user.uid);
                    if (m != null && m.status == 1) {
                        types.put(c.circle_id, m.attentionType);
                    }
                }
                return types;
            }
        };
    }

    private void seed(int type, String name, String description) {
        Circle c = new Circle();
        c.circle_id = store.nextId();
        c.circle_type = type;
        c.circle_name = name;
        c.description = description;
        c.is_system = 1;
        circles.put(c.circle_id, c);
    }

    static FeedRoutes register(BackendServer backend) {
        FeedRoutes f = new FeedRoutes(backend.store);
        f.circleRoutes(backend);
        f.memberRoutes(backend);
        f.feedRoutes(backend);
        f.commentRoutes(backend);
        f.babyRoutes(backend);
        backend.route("qiniu/upload", call -> {
            synchronized (f) {
                return f.upload(backend, call);
            }
        });
        return f;
    }

    private void route(BackendServer backend, String name, BackendServer.Handler handler) {
        backend.route("xt/" + name, call -> {
            synchronized (this) {
                return handler.handle(call);
            }
        });
    }

    /*---------------------------- circles ----------------------------*/

    private void circleRoutes(BackendServer backend) {
        route(backend, "circle.php?mod=circle&ac=getmycircles", call -> {
            Store.User user = call.user();
            familyCircle(user);
            long type = call.num("circle_type", -1);
            List<JsonObject> list = new ArrayList<>();
            for (Circle c : circles.values()) {
                Member m = c.members.get(user.uid);
                if (m != null && m.status == 1 && (type < 0 || c.circle_type == type)) {
                    list.add(mineCircle(c, m, user));
                }
            }
            return page(list, 1);
        });
        route(backend, "circle.php?mod=circle&ac=getcirclesbytype", call -> {
            Store.User user = call.userOrNull();
            List<JsonObject> list = new ArrayList<>();
            for (Circle c : circles.values()) {
                if (c.circle_type == call.num("circle_type", -1) && c.is_public == 1) {
                    list.add(mineCircle(c, user == null ? null : c.members.get(user.uid), user));
                }
            }
            return page(list, 1);
        });
        route(backend, "circle.php?mod=circle&ac=getcircles", call -> {
            Store.User user = call.userOrNull();
            List<JsonObject> list = new ArrayList<>();
            for (Circle c : circles.values()) {
                if (c.circle_type != 0 && (call.num("circle_type", -1) < 0 || c.circle_type == call.num("circle_type", -1))) {
                    list.add(circleData(c, user));
                }
            }
            return page(list, call.num("query_pager", 1));
        });
        route(backend, "circle.php?mod=circle&ac=getcircleinfo", call -> {
            Circle c = circle(call);
            JsonObject info = BackendServer.GSON.toJsonTree(c).getAsJsonObject();
            info.addProperty("members_count", agreed(c).size());
            long today = now() - now() % 86400;
            info.addProperty("topics_count", feedsOf(f -> f.circle_id == c.circle_id).size());
            info.addProperty("day_topics_count", feedsOf(f -> f.circle_id == c.circle_id && f.dateline >= today).size());
            JsonArray members = new JsonArray();
            for (Member m : agreed(c)) {
                if (members.size() < 4) {
                    members.add(mineCircle(c, m, m.user));
                }
            }
            info.add("ext_attented_members", members);
            return info;
        });
        route(backend, "circle.php?mod=circle&ac=getcirclerank", call -> {
            Circle c = circle(call);
            Store.User me = call.userOrNull();
            List<JsonObject> rows = new ArrayList<>();
            for (Member m : agreed(c)) {
                List<Feed> own = feedsOf(f -> f.circle_id == c.circle_id && f.creuid == m.user.uid);
                JsonObject row = new JsonObject();
                row.addProperty("statistics_id", m.attentionId);
                row.addProperty("circle_id", c.circle_id);
                row.addProperty("uid", m.user.uid);
                row.addProperty("realname", name(m.user));
                row.addProperty("topics_count", own.size());
                row.addProperty("like_count", own.stream().mapToInt(f -> f.likes.size()).sum());
                row.addProperty("comments_count", own.stream().mapToInt(f -> f.comments.size()).sum());
                row.add("ext_member", member(m.user));
                rows.add(row);
            }
            rows.sort(Comparator.comparingInt((JsonObject r) -> -r.get("topics_count").getAsInt())
                    .thenComparingInt(r -> -r.get("like_count").getAsInt()));
            JsonObject rsp = page(rows, call.num("query_pager", 1));
            for (int i = 0; i < rows.size(); i++) {
                rows.get(i).addProperty("statistics_order", i + 1);
                if (me != null && rows.get(i).get("uid").getAsLong() == me.uid) {
                    rsp.add("ext_current_member_order", rows.get(i));
                }
            }
            return rsp;
        });
        route(backend, "circle.php?mod=circle&ac=updatecircle", call -> {
            Circle c = circle(call);
            keeper(c, call.user());
            c.description = call.need("description");
            if (call.str("circle_photo") != null) {
                c.circle_photo = call.str("circle_photo");
            }
            return result("修改成功");
        });
    }

    /** The user's own baby circle, made with its keeper on the first request. */
    private void familyCircle(Store.User user) {
        for (Circle c : circles.values()) {
            if (c.circle_type == 0 && c.create_uid == user.uid) {
                return;
            }
        }
        Circle c = new Circle();
        c.circle_id = store.nextId();
        c.circle_name = name(user) + "的宝宝圈";
        c.is_public = 0;
        c.create_uid = user.uid;
        circles.put(c.circle_id, c);
        join(c, user, 2, 1, 0);
    }

    private Member join(Circle c, Store.User user, int type, int status, int source) {
        Member m = new Member();
        m.attentionId = store.nextId();
        m.user = user;
        m.attentionType = type;
        m.status = status;
        m.source = source;
        m.createTime = now();
        c.members.put(user.uid, m);
        return m;
    }

    private Circle circle(BackendServer.Call call) throws BackendServer.ApiException {
        Circle c = circles.get(call.num("circle_id", 0));
        if (c == null) {
            throw new BackendServer.ApiException(301, "圈子不存在");
        }
        return c;
    }

    private static void keeper(Circle c, Store.User user) throws BackendServer.ApiException {
        Member m = c.members.get(user.uid);
        if (m == null || m.attentionType != 2) {
            throw new BackendServer.ApiException(302, "没有权限");
        }
    }

    private static List<Member> agreed(Circle c) {
        return c.members.values().stream().filter(m -> m.status == 1).collect(Collectors.toList());
    }

    private JsonObject circleData(Circle c, Store.User user) {
        JsonObject o = BackendServer.GSON.toJsonTree(c).getAsJsonObject();
        o.addProperty("members_count", agreed(c).size());
        long today = now() - now() % 86400;
        o.addProperty("day_topics_count", feedsOf(f -> f.circle_id == c.circle_id && f.dateline >= today).size());
        Member m = user == null ? null : c.members.get(user.uid);
        o.addProperty("ext_is_attented", m != null && m.status == 1);
        o.addProperty("ext_attent_status", m == null ? -1 : m.status);
        return o;
    }

    private JsonObject mineCircle(Circle c, Member m, Store.User viewer) {
        JsonObject o = new JsonObject();
        if (m != null) {
            o.addProperty("circle_member_id", m.user.uid);
            o.addProperty("attention_type", m.attentionType);
            o.add("ext_member", member(m.user));
            o.add("ext_relation", BackendServer.GSON.toJsonTree(relation(c, m.user.uid)));
            JsonObject browse = new JsonObject();
            long[] seen = lastBrowse(c, m.user.uid);
            browse.addProperty("browse_count", seen[0]);
            browse.addProperty("create_time", seen[1]);
            o.add("ext_browse", browse);
        }
        o.add("ext_circle", circleData(c, viewer));
        return o;
    }

    /** The circle's baby: its keeper's first child, 0 for none. */
    private long baby(Circle c) {
        Store.User keeper = user(c.create_uid);
        return keeper == null || keeper.baobaodata.isEmpty() ? 0 : keeper.baobaodata.get(0).baobaouid;
    }

    private Relation relation(Circle c, long uid) {
        return relations.getOrDefault(baby(c) + "/" + uid, new Relation());
    }

    private long[] lastBrowse(Circle c, long uid) {
        long[] seen = {0, 0};
        for (Feed f : feedsOf(f -> f.circle_id == c.circle_id)) {
            long[] b = f.browses.get(uid);
            if (b != null) {
                seen[0] += b[0];
                seen[1] = Math.max(seen[1], b[1]);
            }
        }
        return seen;
    }

    /*---------------------------- members ----------------------------*/

    private void memberRoutes(BackendServer backend) {
        route(backend, "circle.php?mod=member&ac=getmembers", call -> {
            Circle c = circle(call);
            List<JsonObject> list = new ArrayList<>();
            for (Member m : agreed(c)) {
                list.add(mineCircle(c, m, call.userOrNull()));
            }
            return page(list, call.num("query_pager", 1));
        });
        route(backend, "circle.php?mod=member&ac=attention", call -> {
            Store.User me = call.user();
            Circle c = circle(call);
            long uid = call.num("uid", 0);
            boolean attention = call.num("attention", 0) == 1;
            if (uid > 0 && uid != me.uid) {
                keeper(c, me);
                if (attention) {
                    throw new BackendServer.ApiException(303, "只能移除成员");
                }
                if (c.members.containsKey(uid) && c.members.get(uid).attentionType == 1) {
                    throw new BackendServer.ApiException(303, "不能删除管理员");
                }
                c.members.remove(uid);
                return result("移除成功");
            }
            Member m = c.members.get(me.uid);
            if (!attention) {
                if (m != null && m.attentionType == 2) {
                    throw new BackendServer.ApiException(304, "圈主不能取消关注");
                }
                c.members.remove(me.uid);
                return result("取消成功");
            }
            if (m != null && m.status != -1) {
                throw new BackendServer.ApiException(305, m.status == 0 ? "正在等待审批" : "已经关注过了");
            }
            boolean open = c.is_public == 1;
            join(c, me, 0, open ? 1 : 0, (int) Math.max(1, call.num("type", 1)));
            return result(open ? "关注成功" : "已申请，等待审批");
        });
        route(backend, "circle.php?mod=member&ac=attentionbycode", call -> {
            Store.User me = call.user();
            String code = call.need("invitation_code");
            for (Circle c : circles.values()) {
                if (code.equals(c.invitationCode)) {
                    Member m = c.members.get(me.uid);
                    if (m != null && m.status == 1) {
                        throw new BackendServer.ApiException(305, "已经关注过了");
                    }
                    join(c, me, 0, 1, 0);
                    return result("关注成功");
                }
            }
            throw new BackendServer.ApiException(306, "邀请码无效");
        });
        route(backend, "circle.php?mod=member&ac=getattentionrecords", call -> {
            Circle c = circle(call);
            keeper(c, call.user());
            long status = call.num("attent_status", -2);
            JsonArray list = new JsonArray();
            for (Member m : c.members.values()) {
                if (m.attentionType != 2 && (status == -2 || m.status == status)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("attention_id", m.attentionId);
                    o.addProperty("create_time", m.createTime);
                    o.addProperty("attent_status", m.status);
                    o.addProperty("attent_sources", m.source);
                    o.add("ext_member", member(m.user));
                    list.add(o);
                }
            }
            JsonObject rsp = new JsonObject();
            rsp.add("list", list);
            return rsp;
        });
        route(backend, "circle.php?mod=member&ac=updateattentionstatus", call -> {
            Store.User me = call.user();
            long id = call.num("attention_id", 0);
            for (Circle c : circles.values()) {
                for (Member m : c.members.values()) {
                    if (m.attentionId == id) {
                        keeper(c, me);
                        m.status = (int) call.num("attent_status", 0);
                        return result(m.status == 1 ? "已同意" : "已拒绝");
                    }
                }
            }
            throw new BackendServer.ApiException(307, "申请不存在");
        });
        route(backend, "circle.php?mod=circle&ac=setmangerstatus", call -> {
            Circle c = circle(call);
            keeper(c, call.user());
            Member m = c.members.get(call.num("uid", 0));
            if (m == null || m.attentionType == 2) {
                throw new BackendServer.ApiException(308, "不能设置该成员");
            }
            m.attentionType = call.num("attention_type", 0) == 1 ? 1 : 0;
            return result("设置成功");
        });
        route(backend, "user.php?mod=modgx", call -> {
            Store.User me = call.user();
            long uid = call.num("uid", 0);
            long baby = call.num("baobaouid", 0);
            for (Circle c : circles.values()) {
                Member keeper = c.members.get(me.uid);
                if (keeper != null && keeper.attentionType == 2 && c.members.containsKey(uid) && baby(c) == baby) {
                    Relation r = new Relation();
                    r.gxid = (int) call.num("gxid", 0);
                    r.gxname = call.need("gxname");
                    relations.put(baby + "/" + uid, r);
                    return result("修改成功");
                }
            }
            throw new BackendServer.ApiException(302, "没有权限");
        });
        route(backend, "circle.php?mod=member&ac=getinvitecode", call -> {
            Circle c = circle(call);
            Member m = c.members.get(call.user().uid);
            if (m == null || m.status != 1) {
                throw new BackendServer.ApiException(302, "没有权限");
            }
            if (c.invitationCode == null) {
                c.invitationCode = String.valueOf(100000 + random.nextInt(900000));
            }
            JsonObject rsp = new JsonObject();
            rsp.addProperty("invitation_code", c.invitationCode);
            return rsp;
        });
    }

    /*---------------------------- feeds ----------------------------*/

    private void feedRoutes(BackendServer backend) {
        route(backend, "topic.php?mod=getmembertopiccount", call -> {
            long circleId = call.num("circle_id", 0);
            long uid = call.num("uid", 0);
            JsonObject rsp = new JsonObject();
            rsp.addProperty("topiccount", feedsOf(f -> f.circle_id == circleId && f.creuid == uid).size());
            return rsp;
        });
        route(backend, "topic.php?mod=gettopicsbycircleid", call -> {
            Store.User me = call.userOrNull();
            String title = call.str("title");
            long circleId = call.num("circle_id", 0);
            if (title != null && !title.trim().isEmpty()) {
                searches.merge(title.trim(), 1, Integer::sum);
                return feedPage(feedsOf(f -> visible(f, me) && (contains(f.title, title) || contains(f.content, title))), call, me);
            }
            return feedPage(feedsOf(f -> f.circle_id == circleId && visible(f, me)), call, me);
        });
        route(backend, "topic.php?mod=gethottopics", call -> {
            Store.User me = call.userOrNull();
            return feedPage(feedsOf(f -> visible(f, me) && (f.likes.size() + f.comments.size() > 0 || f.sendtopublic == 1)), call, me);
        });
        route(backend, "topic.php?mod=getmytopics", call -> {
            Store.User me = call.user();
            return feedPage(feedsOf(f -> f.creuid == me.uid), call, me);
        });
        route(backend, "topic.php?mod=getmytopiccollections", call -> {
            Store.User me = call.user();
            List<JsonObject> rows = new ArrayList<>();
            for (Feed f : feedsOf(f -> f.collects.containsKey(me.uid))) {
                JsonObject o = new JsonObject();
                o.addProperty("dateline", f.collects.get(me.uid));
                o.addProperty("circle_name", f.circle_name);
                o.add("ext_topic", feedJson(f, me));
                rows.add(o);
            }
            return page(rows, call.num("query_pager", 1));
        });
        route(backend, "topic.php?mod=gettopic", call -> {
            Feed f = feeds.get(call.num("tid", 0));
            return f == null ? new JsonObject() : feedJson(f, call.userOrNull());
        });
        route(backend, "topic.php?mod=addtopic", call -> {
            Store.User me = call.user();
            boolean noMedia = !call.body.has("attachinfo") || !call.body.get("attachinfo").isJsonArray()
                    || call.body.getAsJsonArray("attachinfo").size() == 0;
            if (noMedia && (call.str("content") == null || call.str("content").trim().isEmpty())) {
                throw new BackendServer.ApiException(400, "内容不能为空");
            }
            Feed f = feeds.get(call.num("tid", 0));
            if (f == null) {
                Circle c = circle(call);
                Member m = c.members.get(me.uid);
                if (m == null || m.status != 1) {
                    throw new BackendServer.ApiException(308, "请先关注这个圈子");
                }
                f = new Feed();
                f.tid = store.nextId();
                f.guid = UUID.randomUUID().toString();
                f.circle_id = c.circle_id;
                f.circle_type = c.circle_type;
                f.circle_name = c.circle_name;
                f.creuid = me.uid;
                f.crerealname = name(me);
                f.dateline = now();
                f.ispl = (int) call.num("ispl", 0);
                feeds.put(f.tid, f);
            } else if (f.creuid != me.uid) {
                throw new BackendServer.ApiException(302, "没有权限");
            }
            f.title = call.str("title");
            f.content = call.str("content");
            f.attachinfo = call.body.get("attachinfo");
            f.graphtime = call.num("graphtime", now());
            f.sendtopublic = (int) call.num("sendtopublic", 0);
            f.modify_time = call.num("modify_time", now());
            JsonObject rsp = new JsonObject();
            rsp.addProperty("tid", f.tid);
            rsp.addProperty("guid", f.guid);
            rsp.addProperty("localid", call.num("appLocalid", 0));
            return rsp;
        });
        route(backend, "topic.php?mod=deletetopic", call -> {
            Store.User me = call.user();
            Feed f = feeds.get(call.num("tid", 0));
            if (f == null) {
                throw new BackendServer.ApiException(309, "话题不存在");
            }
            if (f.creuid != me.uid) {
                keeper(circles.get(f.circle_id), me);
            }
            feeds.remove(f.tid);
            return result("删除成功");
        });
        route(backend, "topic.php?mod=operatetopic", call -> {
            Store.User me = call.user();
            Feed f = feed(call);
            long action = call.num("action", -1);
            Map<Long, Long> set = action < 2 ? f.likes : f.collects;
            if (action == 1 || action == 2) {
                set.put(me.uid, now());
            } else {
                set.remove(me.uid);
            }
            return result("操作成功");
        });
        route(backend, "topic.php?mod=browsetopic", call -> {
            Store.User me = call.user();
            long[] b = feed(call).browses.computeIfAbsent(me.uid, k -> new long[2]);
            b[0]++;
            b[1] = now();
            return result("");
        });
        route(backend, "topic.php?mod=gettopicbrowserecords", call -> {
            Feed f = feed(call);
            List<JsonObject> rows = new ArrayList<>();
            for (Map.Entry<Long, long[]> e : f.browses.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("uid", e.getKey());
                o.addProperty("browse_count", e.getValue()[0]);
                o.addProperty("create_time", e.getValue()[1]);
                o.add("ext_member", member(user(e.getKey())));
                rows.add(0, o);
            }
            return page(rows, call.num("query_pager", 1));
        });
        route(backend, "topic.php?mod=hotsearch", call -> {
            JsonObject rsp = new JsonObject();
            rsp.add("list", BackendServer.GSON.toJsonTree(searches.entrySet().stream()
                    .sorted((a, b) -> b.getValue() - a.getValue()).limit(8).map(Map.Entry::getKey)
                    .collect(Collectors.toList())));
            return rsp;
        });
        route(backend, "topic.php?mod=sharetopictocircle", call -> {
            Store.User me = call.user();
            Feed from = feeds.get(call.num("tid", 0));
            if (from == null || !call.body.has("circle_ids") || call.body.getAsJsonArray("circle_ids").size() == 0) {
                throw new BackendServer.ApiException(400, "缺少参数");
            }
            for (JsonElement id : call.body.getAsJsonArray("circle_ids")) {
                Circle c = circles.get(id.getAsLong());
                Member m = c == null ? null : c.members.get(me.uid);
                if (m == null || m.status != 1) {
                    throw new BackendServer.ApiException(308, "请先关注这个圈子");
                }
                Feed f = new Feed();
                f.tid = store.nextId();
                f.guid = UUID.randomUUID().toString();
                f.circle_id = c.circle_id;
                f.circle_type = c.circle_type;
                f.circle_name = c.circle_name;
                f.creuid = me.uid;
                f.crerealname = name(me);
                f.title = from.title;
                f.content = call.str("content") == null ? from.content : call.str("content") + "\n" + from.content;
                f.attachinfo = from.attachinfo;
                f.dateline = f.modify_time = f.graphtime = now();
                feeds.put(f.tid, f);
            }
            return result("分享成功");
        });
    }

    private Feed feed(BackendServer.Call call) throws BackendServer.ApiException {
        Feed f = feeds.get(call.num("tid", 0));
        if (f == null) {
            throw new BackendServer.ApiException(309, "话题不存在");
        }
        return f;
    }

    /** A member sees the circle's feeds; others see those of public circles and those sent to the public. */
    private boolean visible(Feed f, Store.User me) {
        Circle c = circles.get(f.circle_id);
        Member m = me == null || c == null ? null : c.members.get(me.uid);
        return (m != null && m.status == 1) || f.sendtopublic == 1 || (c != null && c.is_public == 1);
    }

    private static boolean contains(String text, String word) {
        return text != null && text.contains(word.trim());
    }

    /** Newest first (by modify time). */
    private List<Feed> feedsOf(Predicate<Feed> filter) {
        List<Feed> list = feeds.values().stream().filter(filter).collect(Collectors.toList());
        list.sort(Comparator.comparingLong((Feed f) -> -f.modify_time).thenComparingLong(f -> -f.tid));
        return list;
    }

    private JsonObject feedPage(List<Feed> list, BackendServer.Call call, Store.User me) {
        List<JsonObject> rows = new ArrayList<>();
        for (Feed f : list) {
            rows.add(feedJson(f, me));
        }
        return page(rows, call.num("query_pager", 1));
    }

    private JsonObject feedJson(Feed f, Store.User me) {
        JsonObject o = BackendServer.GSON.toJsonTree(f).getAsJsonObject();
        o.addProperty("browsecount", f.browses.values().stream().mapToLong(b -> b[0]).sum());
        o.addProperty("commentcount", f.comments.size());
        o.addProperty("likecount", f.likes.size());
        o.addProperty("ext_is_like", me != null && f.likes.containsKey(me.uid) ? 1 : 0);
        o.addProperty("ext_is_collect", me != null && f.collects.containsKey(me.uid) ? 1 : 0);
        Circle c = circles.get(f.circle_id);
        if (c != null) {
            o.add("ext_circle", BackendServer.GSON.toJsonTree(c));
        }
        o.add("ext_member", member(user(f.creuid)));
        o.add("ext_topic_comments", BackendServer.GSON.toJsonTree(f.comments));
        return o;
    }

    /*---------------------------- comments ----------------------------*/

    private void commentRoutes(BackendServer backend) {
        route(backend, "topic.php?mod=addtopiccomment", call -> {
            Store.User me = call.user();
            Feed f = feed(call);
            Comment cm = new Comment();
            cm.comment_id = store.nextId();
            cm.tid = f.tid;
            cm.guid = f.guid;
            cm.comment_uid = me.uid;
            cm.comment_realname = name(me);
            cm.reply_uid = call.num("reply_uid", 0);
            if (cm.reply_uid > 0) {
                cm.reply_realname = name(user(cm.reply_uid));
            }
            cm.content = call.need("content");
            cm.create_time = now();
            f.comments.add(cm);
            JsonObject o = BackendServer.GSON.toJsonTree(cm).getAsJsonObject();
            o.add("ext_comment_member", member(me));
            return o;
        });
        route(backend, "topic.php?mod=gettopiccommentsbytopicid", call -> {
            List<JsonObject> rows = new ArrayList<>();
            for (Comment cm : feed(call).comments) {
                JsonObject o = BackendServer.GSON.toJsonTree(cm).getAsJsonObject();
                o.add("ext_comment_member", member(user(cm.comment_uid)));
                rows.add(o);
            }
            return page(rows, call.num("query_pager", 1));
        });
        route(backend, "topic.php?mod=deletetopiccomment", call -> {
            Store.User me = call.user();
            Feed f = feed(call);
            long id = call.num("comment_id", 0);
            for (Comment cm : f.comments) {
                if (cm.comment_id == id) {
                    if (cm.comment_uid != me.uid && f.creuid != me.uid) {
                        throw new BackendServer.ApiException(302, "没有权限");
                    }
                    f.comments.remove(cm);
                    return result("删除成功");
                }
            }
            throw new BackendServer.ApiException(310, "评论不存在");
        });
    }

    /*---------------------------- babies ----------------------------*/

    /** Babies whose parents' baby circles can be followed: my baby's schoolmates, or a phone owner's babies. */
    private void babyRoutes(BackendServer backend) {
        route(backend, "user.php?mod=sameschoolbaobao", call -> {
            Store.User me = call.user();
            long schoolId = -1;
            for (UserRoutes.Baby baby : me.baobaodata) {
                if (baby.baobaouid == call.num("baobaouid", 0)) {
                    schoolId = school(baby);
                }
            }
            List<JsonObject> rows = new ArrayList<>();
            for (Store.User parent : store.usersByName.values()) {
                for (UserRoutes.Baby baby : parent.baobaodata) {
                    if (school(baby) == schoolId && schoolId > 0) {
                        rows.add(schoolBaby(parent, baby, me));
                    }
                }
            }
            return page(rows, 1);
        });
        route(backend, "user.php?mod=getbaobaobymobile", call -> {
            Store.User me = call.user();
            Store.User parent = store.usersByName.get(call.need("mobile"));
            List<JsonObject> rows = new ArrayList<>();
            for (UserRoutes.Baby baby : parent == null ? new ArrayList<UserRoutes.Baby>() : parent.baobaodata) {
                rows.add(schoolBaby(parent, baby, me));
            }
            return page(rows, 1);
        });
    }

    private static long school(UserRoutes.Baby baby) {
        return baby.schooldata == null ? 0 : baby.schooldata.schoolid;
    }

    private JsonObject schoolBaby(Store.User parent, UserRoutes.Baby baby, Store.User viewer) {
        familyCircle(parent);
        Circle circle = circles.values().stream().filter(c -> c.circle_type == 0 && c.create_uid == parent.uid)
                .findFirst().get();
        Member m = circle.members.get(viewer.uid);
        JsonObject o = new JsonObject();
        o.addProperty("baobaouid", baby.baobaouid);
        o.addProperty("name", baby.name);
        o.addProperty("realname", name(parent));
        o.addProperty("avartar", parent.avartar);
        o.addProperty("schoolname", baby.schooldata == null ? "" : baby.schooldata.name);
        o.addProperty("isattention", m != null && m.status == 1 ? 1 : 0);
        o.add("schooldata", BackendServer.GSON.toJsonTree(baby.schooldata));
        o.add("circledata", circleData(circle, viewer));
        return o;
    }

    /*---------------------------- Qiniu ----------------------------*/

    /** Qiniu's form upload: keeps the file under the given key, else under its hash, and answers key and hash. */
    private Object upload(BackendServer backend, BackendServer.Call call) throws Exception {
        byte[] file = call.files.get("file");
        // Only checks that a token is present, so any non-empty string passes, whereas Qiniu
        // rejects an upload token that is not validly signed for the bucket. Both errors also go
        // out with HTTP status 200, as every Raw answer does here, where Qiniu answers them with a
        // 4xx status.
        if (call.fields.get("token") == null || call.fields.get("token").isEmpty() || file == null) {
            JsonObject error = new JsonObject();
            error.addProperty("error", file == null ? "file is empty" : "token not specified");
            return new BackendServer.Raw(error.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        }
        // The hash here is the hex SHA-1 of the whole file, unlike Qiniu, whose hash is its ETag:
        // URL-safe Base64 of a prefix byte and an SHA-1 digest (over the block digests for larger
        // files).
        String hash = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(file)));
        String key = call.fields.get("key") != null ? call.fields.get("key") : hash;
        // A key already in use is silently overwritten here, whereas Qiniu, under a plain
        // insert-only token, refuses a different file under an existing key (code 614).
        files.put(key, file);
        backend.route("qiniu/" + key, get -> new BackendServer.Raw(files.get(key), "application/octet-stream"));
        JsonObject rsp = new JsonObject();
        rsp.addProperty("key", key);
        rsp.addProperty("hash", hash);
        return new BackendServer.Raw(rsp.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /*---------------------------- helpers ----------------------------*/

    private Store.User user(long uid) {
        for (Store.User u : store.usersByName.values()) {
            if (u.uid == uid) {
                return u;
            }
        }
        return null;
    }

    private static String name(Store.User user) {
        return user == null ? "" : user.realname == null || user.realname.isEmpty() ? user.username : user.realname;
    }

    private static JsonObject member(Store.User user) {
        JsonObject o = new JsonObject();
        if (user != null) {
            o.addProperty("uid", user.uid);
            o.addProperty("realname", name(user));
        }
        return o;
    }

    /** One page (from 1) of the list, with the whole count. */
    private static JsonObject page(List<JsonObject> rows, long page) {
        JsonArray list = new JsonArray();
        int from = (int) Math.max(0, (page - 1) * PAGE_SIZE);
        for (int i = from; i < rows.size() && i < from + PAGE_SIZE; i++) {
            list.add(rows.get(i));
        }
        JsonObject rsp = new JsonObject();
        rsp.add("list", list);
        rsp.addProperty("count", rows.size());
        return rsp;
    }

    private static Map<String, Object> result(String msg) {
        Map<String, Object> rsp = new LinkedHashMap<>();
        rsp.put("res", 1);
        rsp.put("msg", msg);
        return rsp;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
