package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * User paths of the backend stand-in: profile edits, avatar, districts and schools (seed lists: the app can't
 * create them), children and their school (a change waits for the school owner's approval), feedback, help
 * articles, points and gifts, customer service. A user's data lives on Store.User.
 */
public class UserRoutes {

    /** A region: province (level 1), city (2) or district (3) under upid. */
    static class Region {
        final int id, upid, level;
        final String name;

        Region(int id, int upid, int level, String name) {
            this.id = id;
            this.upid = upid;
            this.level = level;
            this.name = name;
        }
    }

    /** A school as the app reads it; flag is the state of a child's join request (0 pending, 1 passed, 2 refused). */
    public static class School {
        public long schoolid;
        public String name, resideprovince, residecity, residedist;
        public int flag = 1;

        School(long schoolid, String name, String province, String city, String district) {
            this.schoolid = schoolid;
            this.name = name;
            resideprovince = province;
            residecity = city;
            residedist = district;
        }

        School copy(int flag) {
            School s = new School(schoolid, name, resideprovince, residecity, residedist);
            s.flag = flag;
            return s;
        }
    }

    /** A child (BabyData); examine is its join request to schooldata's school. */
    public static class Baby {
        public long baobaouid;
        public String name, classname, resideprovince, residecity, residedist;
        public long birthday, schoolid;
        public School schooldata;
        transient Examine examine;
    }

    /** A request to join a school, as the owner's approval list shows it (MyApprovalData). */
    static class Examine {
        long examineid, dateline;
        int flag;
        String message, baobaorealname, avartar, schoolname;
    }

    /** One line of the points history (MyPoints): flag 1 spent, else earned. */
    public static class Points {
        String points, desc, pid, logisticsstatus = "";
        long dateline;
        int flag;
    }

    static class Gift {
        final String gid, giftname, points;

        Gift(String gid, String giftname, String points) {
            this.gid = gid;
            this.giftname = giftname;
            this.points = points;
        }
    }

    static final List<Region> REGIONS = Arrays.asList(
            new Region(1, 0, 1, "广东省"), new Region(2, 1, 2, "深圳市"), new Region(3, 2, 3, "南山区"),
            new Region(4, 2, 3, "福田区"), new Region(5, 0, 1, "北京市"), new Region(6, 5, 2, "北京市"),
            new Region(7, 6, 3, "海淀区"));

    static final List<School> SCHOOLS = Arrays.asList(
            new School(101, "南山实验幼儿园", "广东省", "深圳市", "南山区"),
            new School(102, "南山阳光幼儿园", "广东省", "深圳市", "南山区"),
            new School(103, "福田幼儿园", "广东省", "深圳市", "福田区"),
            new School(104, "海淀幼儿园", "北京市", "北京市", "海淀区"));

    static final List<Gift> GIFTS = Arrays.asList(
            new Gift("1", "绘本", "100"), new Gift("2", "水杯", "300"), new Gift("3", "书包", "800"));

    /** Help articles by type: {type, title, body}. */
    static final String[][] HELP = {
            {"账号", "如何修改密码", "在“我家-个人信息-修改密码”中通过手机验证码设置新密码。"},
            {"账号", "如何绑定手机", "在“我家-个人信息-手机号”中输入手机号和验证码。"},
            {"圈子", "如何邀请亲友", "在“我家-邀请好友”中选择邀请方式。"}};

    static void register(BackendServer backend) {
        Store store = backend.store;
        backend.route("xt/user.php?mod=modinfo", call -> {
            Store.User user = call.user();
            String realname = call.str("realname");
            if (realname != null && !realname.trim().isEmpty()) {
                user.realname = realname.trim();
            }
            user.gender = (int) call.num("gender", user.gender);
            String babyName = call.str("baobaoname");
            if (babyName != null && !babyName.trim().isEmpty()) {
                Baby baby = user.baobaodata.isEmpty() ? newBaby(store, user) : user.baobaodata.get(0);
                baby.name = babyName.trim();
                baby.birthday = call.num("birthday", baby.birthday);
                baby.resideprovince = call.str("resideprovince");
                baby.residecity = call.str("residecity");
                baby.residedist = call.str("residedist");
                School school = school(call.num("schoolid", 0));
                if (school != null) {
                    applyToSchool(store, user, baby, school, "");
                }
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("realname", user.realname);
            answer.put("gender", user.gender);
            answer.put("baobaodata", user.baobaodata);
            return answer;
        });
        backend.route("xt/user.php?mod=uploadavartar", call -> {
            Store.User user = call.user();
            byte[] file = call.files.get("avartar");
            if (file == null || file.length == 0) {
                throw new BackendServer.ApiException(400, "缺少头像文件");
            }
            user.avatarFile = file;
            user.avartar = backend.hostUrl() + "user.php?mod=avartar&uid=" + user.uid;
            Map<String, String> answer = new LinkedHashMap<>();
            answer.put("url_small", user.avartar);
            answer.put("url_middle", user.avartar);
            answer.put("url_big", user.avartar);
            return answer;
        });
        backend.route("xt/user.php?mod=avartar", call -> {
            for (Store.User user : store.usersByName.values()) {
                if (user.uid == call.num("uid", 0) && user.avatarFile != null) {
                    return new BackendServer.Raw(user.avatarFile, "image/jpeg");
                }
            }
            throw new BackendServer.ApiException(404, "没有头像");
        });
        backend.route("xt/user.php?mod=district", call -> {
            long parent = call.num("parentID", 0);
            List<Region> list = new ArrayList<>();
            for (Region region : REGIONS) {
                if (region.upid == parent) {
                    list.add(region);
                }
            }
            return listOf(list);
        });
        backend.route("xt/user.php?mod=schoollist", call -> {
            List<School> list = new ArrayList<>();
            for (School school : SCHOOLS) {
                if (matches(call.str("resideprovince"), school.resideprovince)
                        && matches(call.str("residecity"), school.residecity)
                        && matches(call.str("residedist"), school.residedist)) {
                    list.add(school);
                }
            }
            return listOf(list);
        });
        backend.route("xt/my.php?mod=baobaoinfo", call -> listOf(call.user().baobaodata));
        backend.route("xt/user.php?mod=modbaobao", call -> {
            Baby baby = myBaby(call);
            String name = call.str("name");
            if (name != null && !name.trim().isEmpty()) {
                baby.name = name.trim();
            }
            baby.birthday = call.num("birthdate", baby.birthday);
            if (call.str("classname") != null) {
                baby.classname = call.str("classname");
            }
            return ok("修改成功");
        });
        backend.route("xt/user.php?mod=modbaobaoschool", call -> {
            Baby baby = myBaby(call);
            School school = school(call.num("schoolid", 0));
            if (school == null) {
                throw new BackendServer.ApiException(404, "学校不存在");
            }
            if (baby.schooldata != null && baby.schooldata.flag == 0) {
                throw new BackendServer.ApiException(409, "正在审核中,不可继续修改学校");
            }
            baby.resideprovince = call.str("resideprovince");
            baby.residecity = call.str("residecity");
            baby.residedist = call.str("residedist");
            applyToSchool(store, call.user(), baby, school, call.str("message"));
            return ok("已提交审核");
        });
        backend.route("xt/user.php?mod=getschoolexaminelist", call -> {
            long schoolId = ownSchool(call, call.num("schoolid", 0));
            long flag = call.num("flag", 3);
            List<Examine> list = new ArrayList<>();
            for (Baby baby : allBabies(store)) {
                if (baby.examine != null && baby.schooldata.schoolid == schoolId && (flag == 3 || baby.examine.flag == flag)) {
                    list.add(baby.examine);
                }
            }
            list.sort((a, b) -> Long.compare(a.examineid, b.examineid));
            return listOf(page(list, (int) call.num("page", 1), (int) call.num("getcount", 0)));
        });
        backend.route("xt/user.php?mod=schoolexamine", call -> {
            long examineId = call.num("examineid", 0);
            int flag = (int) call.num("flag", 0);
            for (Baby baby : allBabies(store)) {
                if (baby.examine != null && baby.examine.examineid == examineId) {
                    ownSchool(call, baby.schooldata.schoolid);
                    if (flag != 1 && flag != 2) {
                        throw new BackendServer.ApiException(400, "无效的审批结果");
                    }
                    baby.examine.flag = flag;
                    baby.schooldata.flag = flag;
                    if (flag == 1) {
                        baby.schoolid = baby.schooldata.schoolid;
                    }
                    return ok("审批成功");
                }
            }
            throw new BackendServer.ApiException(404, "申请不存在");
        });
        backend.route("xt/my.php?mod=suggestion", call -> {
            Store.User user = call.user();
            user.suggestions.add(call.need("content"));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("count", user.suggestions.size());
            return answer;
        });
        backend.route("xt/my.php?mod=helplist", call -> {
            Map<String, Map<String, Object>> types = new LinkedHashMap<>();
            for (int i = 0; i < HELP.length; i++) {
                Map<String, Object> type = types.computeIfAbsent(HELP[i][0], name -> {
                    Map<String, Object> t = new LinkedHashMap<>();
                    t.put("typename", name);
                    t.put("typelist", new ArrayList<Map<String, Object>>());
                    return t;
                });
                Map<String, Object> article = new LinkedHashMap<>();
                article.put("aid", i + 1);
                article.put("title", HELP[i][1]);
                article.put("url", "my.php?mod=helpinfo&aid=" + (i + 1));
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> articles = (List<Map<String, Object>>) type.get("typelist");
                articles.add(article);
                type.put("typenum", articles.size());
            }
            return listOf(new ArrayList<>(types.values()));
        });
        backend.route("xt/my.php?mod=helpinfo", call -> {
            int aid = (int) call.num("aid", 0);
            if (aid < 1 || aid > HELP.length) {
                throw new BackendServer.ApiException(404, "文章不存在");
            }
            return BackendServer.Raw.html("<html><body><h3>" + HELP[aid - 1][1] + "</h3><p>" + HELP[aid - 1][2]
                    + "</p></body></html>");
        });
        backend.route("xt/my.php?mod=mypoints", call -> {
            Store.User user = call.user();
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("list", user.points);
            answer.put("num", String.valueOf(user.points.size()));
            answer.put("pointscount", String.valueOf(pointsOf(user)));
            answer.put("tips", "积分可在积分商城兑换礼品");
            return answer;
        });
        backend.route("xt/my.php?mod=giftlist", call -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("pointscount", pointsOf(call.user()));
            answer.put("list", GIFTS);
            return answer;
        });
        backend.route("xt/my.php?mod=integralexchange", call -> {
            Store.User user = call.user();
            Gift gift = null;
            for (Gift g : GIFTS) {
                if (g.gid.equals(call.str("gid"))) {
                    gift = g;
                }
            }
            if (gift == null) {
                throw new BackendServer.ApiException(404, "礼品不存在");
            }
            call.need("consignee");
            call.need("address");
            int cost = Integer.parseInt(gift.points) * (int) Math.max(1, call.num("giftnum", 1));
            if (cost > pointsOf(user)) {
                return result(0, "积分不足");
            }
            grantPoints(store, user, cost, "兑换" + gift.giftname).flag = 1;
            user.points.get(user.points.size() - 1).logisticsstatus = "待发货";
            return result(1, "兑换成功");
        });
        backend.route("xt/my.php?mod=customservice", call -> {
            Map<String, String> answer = new LinkedHashMap<>();
            answer.put("serviceqq", "10000");
            answer.put("servicetel", "400-000-0000");
            answer.put("servicegroup", "20000");
            return answer;
        });
    }

    /** Adds points to the user's history (seed: the app has no way to earn them); returns the new line. */
    public static Points grantPoints(Store store, Store.User user, int amount, String desc) {
        Points p = new Points();
        p.pid = String.valueOf(store.nextId());
        p.points = String.valueOf(amount);
        p.desc = desc;
        p.dateline = System.currentTimeMillis() / 1000;
        user.points.add(p);
        return p;
    }

    public static int pointsOf(Store.User user) {
        int total = 0;
        for (Points p : user.points) {
            total += p.flag == 1 ? -Integer.parseInt(p.points) : Integer.parseInt(p.points);
        }
        return total;
    }

    public static School school(long id) {
        for (School school : SCHOOLS) {
            if (school.schoolid == id) {
                return school;
            }
        }
        return null;
    }

    private static Baby newBaby(Store store, Store.User user) {
        Baby baby = new Baby();
        baby.baobaouid = store.nextId();
        user.baobaodata.add(baby);
        return baby;
    }

    private static void applyToSchool(Store store, Store.User user, Baby baby, School school, String message) {
        baby.schooldata = school.copy(0);
        Examine examine = new Examine();
        examine.examineid = store.nextId();
        examine.dateline = System.currentTimeMillis() / 1000;
        examine.message = message;
        examine.baobaorealname = baby.name;
        examine.avartar = user.avartar;
        examine.schoolname = school.name;
        baby.examine = examine;
    }

    private static Baby myBaby(BackendServer.Call call) throws BackendServer.ApiException {
        long id = call.num("baobaouid", 0);
        for (Baby baby : call.user().baobaodata) {
            if (baby.baobaouid == id) {
                return baby;
            }
        }
        throw new BackendServer.ApiException(404, "孩子不存在");
    }

    /** The school id when the session's user owns that school (groupkey 2), else code 403. */
    private static long ownSchool(BackendServer.Call call, long schoolId) throws BackendServer.ApiException {
        Store.User user = call.user();
        if (user.groupkey == 2) {
            for (School school : user.schooldata) {
                if (school.schoolid == schoolId) {
                    return schoolId;
                }
            }
        }
        throw new BackendServer.ApiException(403, "没有审批权限");
    }

    private static List<Baby> allBabies(Store store) {
        List<Baby> list = new ArrayList<>();
        for (Store.User user : store.usersByName.values()) {
            list.addAll(user.baobaodata);
        }
        return list;
    }

    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || wanted.equals(value);
    }

    /** One page (from 1) of size count; a count of 0 or less gives the whole list. */
    static <T> List<T> page(List<T> list, int page, int count) {
        if (count <= 0) {
            return list;
        }
        int from = Math.min(list.size(), (Math.max(page, 1) - 1) * count);
        return list.subList(from, Math.min(list.size(), from + count));
    }

    static Map<String, Object> listOf(List<?> list) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("list", list);
        return answer;
    }

    static Map<String, Object> result(int res, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("res", res);
        answer.put("msg", msg);
        return answer;
    }

    static Map<String, Object> ok(String msg) {
        return result(1, msg);
    }
}
