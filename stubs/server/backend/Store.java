package backend;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The backend stand-in's data, in memory: users and sessions. Each area keeps its own data in its route class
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
    }

    private final AtomicLong ids = new AtomicLong(1000);
    public final Map<String, User> usersByName = new HashMap<>();
    public final Map<String, User> sessions = new HashMap<>();

    public long nextId() {
        return ids.incrementAndGet();
    }

    public synchronized String newSession(User user) {
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, user);
        return sid;
    }
}
