package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

/**
 * The backend stand-in's data, in memory: users, sessions and ads. Each area keeps its own data in its route class
 * or adds fields here.
 */
public class Store {

    /** A registered user; more fields are added as routes need them. */
    public static class User {
        public long uid;
        public String username;
        public String password;
        public String realname = "";
        /** 2: the user owns a group (sees the experimental classes). */
        public int groupkey;
        // user area (UserRoutes): profile, owned schools, children, points, feedback
        public int gender;
        public String avartar = "";
        public transient byte[] avatarFile;
        public List<UserRoutes.School> schooldata = new ArrayList<>();
        public List<UserRoutes.Baby> baobaodata = new ArrayList<>();
        public transient List<UserRoutes.Points> points = new ArrayList<>();
        public transient List<String> suggestions = new ArrayList<>();
        public int phone_bind;
        public int wxbind;
        public int qqbind;
        /** The WeChat and QQ accounts bound to this user (not part of the member the app gets). */
        public transient String wxOpenid;
        public transient String qqOpenid;
    }

    /** An ad at a position (1 the home ad, 21-24 the school's banners): its picture, link and showing time. */
    public static class Ad {
        public int advPosition;
        public long id;
        public String advPic;
        public String advUrl = "";
        public int oMode;
        public int showTime = 3;
    }

    private final AtomicLong ids = new AtomicLong(1000);
    public final Map<String, User> usersByName = new HashMap<>();
    public final Map<String, User> sessions = new HashMap<>();
    /** The last SMS code "sent" to each mobile (no SMS goes out; tests read it here). */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** The ads (the app cannot make them; a test adds them with addAd). */
    public final List<Ad> ads = new ArrayList<>();
    /** A user's attention type in each circle they follow, by circle id (set by FeedRoutes). */
    public Function<User, Map<Long, Integer>> attentionTypes = user -> new HashMap<>();

    public long nextId() {
        return ids.incrementAndGet();
    }

    public synchronized Ad addAd(int advPosition, String advPic) {
        Ad ad = new Ad();
        ad.id = nextId();
        ad.advPosition = advPosition;
        ad.advPic = advPic;
        ads.add(ad);
        return ad;
    }

    public synchronized String newSession(User user) {
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, user);
        return sid;
    }
}
