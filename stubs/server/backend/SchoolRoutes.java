package backend;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * School paths of the backend stand-in: course categories and ages, course lists (joined, favourites, by category,
 * age, title, order), course detail with its catalog of lessons and ad videos, joining, favourites, likes, evaluations,
 * hot words, and the lesson files (a PDF, a video, a picture). Courses and their lessons are seed data (the app cannot
 * make them; a test reaches them as BackendServer.school); everything else is computed from the requests received.
 */
public class SchoolRoutes {

    public static class Age {
        long ageid;
        String text;

        Age(long ageid, String text) {
            this.ageid = ageid;
            this.text = text;
        }
    }

    public static class Category {
        long catid;
        String name;
        long fid;
        int allowpublish;
        List<Category> childdata = new ArrayList<>();
        transient int cattype;

        Category(long catid, String name, long fid, int cattype) {
            this.catid = catid;
            this.name = name;
            this.fid = fid;
            this.cattype = cattype;
        }
    }

    public static class Source {
        String filepath;
        String imgname;

        Source(String filepath, String imgname) {
            this.filepath = filepath;
            this.imgname = imgname;
        }
    }

    /** A catalog row: a section title (ctype 0) or a lesson (1 pictures, 2 video, 3 PDF); trailers 1 = open to all. */
    public static class Lesson {
        long catalogid;
        long aid;
        String name;
        long pid;
        int ctype;
        int trailers;
        List<Source> sourcepath = new ArrayList<>();
    }

    public static class Comment {
        String avartar = "";
        String realname;
        long dateline;
        String message;
        float starcount;
    }

    public static class Tool {
        long shopid;
        String shopname;
        String shopprice;

        Tool(long shopid, String shopname, String shopprice) {
            this.shopid = shopid;
            this.shopname = shopname;
            this.shopprice = shopprice;
        }
    }

    /** An ad video played before a course's lessons. */
    public static class AdVideo {
        public String adname;
        public String adpath;
        public int playtime;

        public AdVideo(String adname, String adpath, int playtime) {
            this.adname = adname;
            this.adpath = adpath;
            this.playtime = playtime;
        }
    }

    public static class Course {
        long aid;
        String title;
        String content;
        String pic;
        int ispay;
        double price;
        long catid;
        int cattype;
        long age;
        boolean recommend;
        boolean hot;
        long dateline;
        int iscomplete;
        List<Lesson> lessons = new ArrayList<>();
        List<Tool> aids = new ArrayList<>();
        public final Set<Long> joined = new LinkedHashSet<>();
        Set<Long> favourites = new LinkedHashSet<>();
        Set<Long> likes = new LinkedHashSet<>();
        List<Comment> comments = new ArrayList<>();
        public final List<AdVideo> adlist = new ArrayList<>();
    }

    private final String files;
    public final List<Age> ages = new ArrayList<>();
    public final List<Category> categories = new ArrayList<>();
    public final Map<Long, Course> courses = new LinkedHashMap<>();
    private long catalogIds = 100;

    static SchoolRoutes register(BackendServer backend) {
        return new SchoolRoutes(backend);
    }

    private SchoolRoutes(BackendServer backend) {
        files = backend.hostUrl() + "files/";
        seed();
        backend.route("xt/files/lesson.pdf", call -> new BackendServer.Raw(pdf(3), "application/pdf"));
        backend.route("xt/files/lesson.mp4", call -> new BackendServer.Raw(MP4, "video/mp4"));
        backend.route("xt/files/picture.png", call -> new BackendServer.Raw(Base64.getDecoder().decode(PNG), "image/png"));
        backend.route("xt/classroom.php?mod=agelist", call -> list(ages));
        backend.route("xt/classroom.php?mod=catlist", this::catlist);
        backend.route("xt/classroom.php?mod=courselist", this::courselist);
        backend.route("xt/classroom.php?mod=courseinfo", this::courseinfo);
        backend.route("xt/classroom.php?mod=hotsearch", call -> hotsearch());
        backend.route("xt/classroom.php?mod=joincourse", this::join);
        backend.route("xt/classroom.php?mod=collection", this::collection);
        backend.route("xt/classroom.php?mod=like", this::like);
        backend.route("xt/classroom.php?mod=commentlist", this::commentlist);
        backend.route("xt/classroom.php?mod=addcomment", this::addcomment);
    }

    private void seed() {
        ages.add(new Age(1, "0-1岁"));
        ages.add(new Age(2, "1-3岁"));
        ages.add(new Age(3, "3-6岁"));
        Category songs = new Category(10, "亲子歌舞", 0, 1);
        songs.childdata.add(new Category(11, "律动", 10, 1));
        songs.childdata.add(new Category(12, "儿歌", 10, 1));
        Category art = new Category(20, "育儿艺术", 0, 2);
        art.childdata.add(new Category(21, "绘画", 20, 2));
        categories.add(songs);
        categories.add(art);

        Course rhythm = course(1, "宝宝律动入门", 11, 1, 2, 0, 0);
        rhythm.recommend = true;
        rhythm.hot = true;
        section(rhythm, "第一章 认识节奏");
        lesson(rhythm, "律动示范视频", 2, 0, files + "lesson.mp4", "lesson.mp4");
        lesson(rhythm, "律动讲义", 3, 0, files + "lesson.pdf", "律动讲义.pdf");
        lesson(rhythm, "动作图解", 1, 0, files + "picture.png", "picture.png");
        rhythm.aids.add(new Tool(1, "律动小沙锤", "29.00"));

        Course songsCourse = course(2, "经典儿歌精讲", 12, 1, 1, 1, 19.9);
        songsCourse.hot = true;
        section(songsCourse, "第一章 摇篮曲");
        lesson(songsCourse, "试听讲义", 3, 1, files + "lesson.pdf", "试听讲义.pdf");
        lesson(songsCourse, "摇篮曲讲义", 3, 0, files + "lesson.pdf", "摇篮曲讲义.pdf");

        Course dance = course(3, "亲子舞蹈", 11, 1, 3, 0, 0);
        dance.recommend = true;
        section(dance, "第一章 热身");
        lesson(dance, "热身视频", 2, 0, files + "lesson.mp4", "lesson.mp4");

        Course painting = course(4, "宝宝涂鸦课", 21, 2, 3, 0, 0);
        section(painting, "第一章 颜色");
        lesson(painting, "颜色讲义", 3, 0, files + "lesson.pdf", "颜色讲义.pdf");
    }

    private Course course(long aid, String title, long catid, int cattype, long age, int ispay, double price) {
        Course c = new Course();
        c.aid = aid;
        c.title = title;
        c.content = "<p>" + title + "：和宝宝一起学。</p>";
        c.pic = files + "picture.png";
        c.catid = catid;
        c.cattype = cattype;
        c.age = age;
        c.ispay = ispay;
        c.price = price;
        c.dateline = 1500000000L + aid * 86400;
        courses.put(aid, c);
        return c;
    }

    private void section(Course c, String name) {
        Lesson s = new Lesson();
        s.catalogid = ++catalogIds;
        s.aid = c.aid;
        s.name = name;
        c.lessons.add(s);
    }

    private void lesson(Course c, String name, int ctype, int trailers, String url, String fileName) {
        Lesson l = new Lesson();
        l.catalogid = ++catalogIds;
        l.aid = c.aid;
        l.name = name;
        l.pid = c.lessons.get(0).catalogid;
        l.ctype = ctype;
        l.trailers = trailers;
        l.sourcepath.add(new Source(url, fileName));
        c.lessons.add(l);
    }

    private static Map<String, Object> list(List<?> items) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("list", items);
        return answer;
    }

    private Object catlist(BackendServer.Call call) {
        int cattype = (int) call.num("cattype", 1);
        List<Category> found = new ArrayList<>();
        for (Category c : categories) {
            if (c.cattype == cattype) {
                found.add(c);
            }
        }
        Map<String, Object> answer = list(found);
        answer.put("agelist", ages);
        return answer;
    }

    private synchronized Object courselist(BackendServer.Call call) throws BackendServer.ApiException {
        Store.User user = call.userOrNull();
        boolean mine = call.num("mystudy", 0) == 1 || call.num("mycourse", 0) == 1 || call.num("myupload", 0) == 1;
        if (mine && user == null) {
            user = call.user();
        }
        long cattype = call.num("cattype", 0);
        long catid = call.num("catid", -1);
        long age = call.num("age", -1);
        String title = call.str("title");
        List<Course> found = new ArrayList<>();
        for (Course c : courses.values()) {
            boolean keep = (call.num("mystudy", 0) != 1 || c.joined.contains(user.uid))
                    && (call.num("mycourse", 0) != 1 || c.favourites.contains(user.uid))
                    && call.num("myupload", 0) != 1 // the app has no way to upload a course
                    && (call.num("recommend", 0) != 1 || c.recommend)
                    && (call.num("hot", 0) != 1 || c.hot)
                    && (cattype == 0 || c.cattype == cattype)
                    && (catid == -1 || c.catid == catid || parent(c.catid) == catid)
                    && (age == -1 || c.age == age)
                    && (title == null || c.title.contains(title));
            if (keep) {
                found.add(c);
            }
        }
        if (call.num("ordertype", 1) == 1) {
            found.sort(Comparator.comparingInt((Course c) -> c.joined.size()).reversed());
        } else {
            found.sort(Comparator.comparingLong((Course c) -> c.dateline).reversed());
        }
        int count = (int) call.num("getcount", 10);
        int from = (int) Math.max(0, (call.num("page", 1) - 1) * count);
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = from; i < Math.min(found.size(), from + count); i++) {
            page.add(item(found.get(i)));
        }
        return list(page);
    }

    private long parent(long catid) {
        for (Category c : categories) {
            for (Category child : c.childdata) {
                if (child.catid == catid) {
                    return c.catid;
                }
            }
        }
        return 0;
    }

    private static Map<String, Object> item(Course c) {
        Map<String, Object> item = new HashMap<>();
        item.put("aid", c.aid);
        item.put("title", c.title);
        item.put("pic", c.pic);
        item.put("ispay", c.ispay);
        item.put("price", c.price);
        item.put("joincount", c.joined.size());
        item.put("startdateline", c.dateline);
        item.put("lastupdate", c.dateline);
        item.put("iscomplete", c.iscomplete);
        int lessons = 0;
        for (Lesson l : c.lessons) {
            lessons += l.ctype == 0 ? 0 : 1;
        }
        item.put("updatesections", lessons);
        item.put("totalcatalog", lessons);
        return item;
    }

    private Course find(BackendServer.Call call) throws BackendServer.ApiException {
        Course c = courses.get(call.num("aid", 0));
        if (c == null) {
            throw new BackendServer.ApiException(404, "课程不存在");
        }
        return c;
    }

    private synchronized Object courseinfo(BackendServer.Call call) throws BackendServer.ApiException {
        Course c = find(call);
        Store.User user = call.userOrNull();
        long uid = user == null ? -1 : user.uid;
        Map<String, Object> detail = item(c);
        detail.put("content", c.content);
        detail.put("isjoin", c.joined.contains(uid) ? 1 : 0);
        detail.put("iscollection", c.favourites.contains(uid) ? 1 : 0);
        detail.put("islike", c.likes.contains(uid) ? 1 : 0);
        detail.put("likecount", c.likes.size());
        detail.put("commentcount", c.comments.size());
        float stars = 0;
        for (Comment comment : c.comments) {
            stars += comment.starcount;
        }
        detail.put("starcount", c.comments.isEmpty() ? 0 : stars / c.comments.size());
        detail.put("cataloglist", c.lessons);
        detail.put("commentlist", page(c.comments, 1, 10));
        detail.put("aidslist", c.aids);
        detail.put("adlist", c.adlist);
        return detail;
    }

    private synchronized Object hotsearch() {
        List<Course> all = new ArrayList<>(courses.values());
        all.sort(Comparator.comparingInt((Course c) -> c.joined.size()).reversed());
        List<String> words = new ArrayList<>();
        for (Course c : all.subList(0, Math.min(6, all.size()))) {
            words.add(c.title);
        }
        return list(words);
    }

    private synchronized Object join(BackendServer.Call call) throws BackendServer.ApiException {
        Store.User user = call.user();
        Course c = find(call);
        if (call.num("isjoin", 1) == 1) {
            if (c.ispay != 0) {
                throw new BackendServer.ApiException(403, "请先购买该课程");
            }
            c.joined.add(user.uid);
        } else {
            c.joined.remove(user.uid);
        }
        return new HashMap<>();
    }

    /** A course order is at the course's own price (ShopRoutes). */
    synchronized BigDecimal price(long aid) throws BackendServer.ApiException {
        Course c = courses.get(aid);
        if (c == null) {
            throw new BackendServer.ApiException(404, "课程不存在");
        }
        return BigDecimal.valueOf(c.price);
    }

    /** Once a course order is paid (ShopRoutes), the payer is in the course. */
    synchronized void paid(long aid, long uid) {
        courses.get(aid).joined.add(uid);
    }

    private synchronized Object collection(BackendServer.Call call) throws BackendServer.ApiException {
        Store.User user = call.user();
        Course c = find(call);
        if (call.num("iscollection", 1) == 1) {
            c.favourites.add(user.uid);
        } else {
            c.favourites.remove(user.uid);
        }
        return new HashMap<>();
    }

    private synchronized Object like(BackendServer.Call call) throws BackendServer.ApiException {
        Store.User user = call.user();
        Course c = find(call);
        if (!c.likes.remove(user.uid)) {
            c.likes.add(user.uid);
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("likecount", c.likes.size());
        return answer;
    }

    private static List<Comment> page(List<Comment> comments, long page, long count) {
        List<Comment> newest = new ArrayList<>(comments);
        java.util.Collections.reverse(newest);
        int from = (int) Math.max(0, (page - 1) * count);
        return new ArrayList<>(newest.subList(Math.min(from, newest.size()), (int) Math.min(newest.size(), from + count)));
    }

    private synchronized Object commentlist(BackendServer.Call call) throws BackendServer.ApiException {
        Course c = find(call);
        return list(page(c.comments, call.num("page", 1), call.num("getcount", 10)));
    }

    private synchronized Object addcomment(BackendServer.Call call) throws BackendServer.ApiException {
        Store.User user = call.user();
        Course c = find(call);
        Comment comment = new Comment();
        comment.realname = user.realname.isEmpty() ? user.username : user.realname;
        comment.dateline = System.currentTimeMillis() / 1000;
        comment.message = call.need("message");
        comment.starcount = Float.parseFloat(call.need("starcount"));
        c.comments.add(comment);
        Map<String, Object> answer = new HashMap<>();
        answer.put("comment", comment);
        return answer;
    }

    /** A small PDF with the given number of empty pages. */
    static byte[] pdf(int pages) {
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(3 + i).append(" 0 R ");
        }
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        for (int i = 0; i < pages; i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] >>");
        }
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** An MP4 file's type box: a video file as short as it gets. */
    private static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    /** A 1 x 1 PNG picture. */
    private static final String PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
}
