/*
 * Robolectric tests cover the school tab, together with static helpers that ClassDetailTest
 * imports. The backend sits in a static field so these helpers can reach it; setUp here or in
 * ClassDetailTest assigns it, and tearDown stops it and clears the login. login registers a new
 * user in the backend store and waits until the account manager reports that user, while join
 * calls the course service directly. The view-tree helpers find, check and tap rows or views by
 * their text. next rebuilds the started activity from its intent after a parcel round trip, and
 * confirm taps a dialog's right button. The tests cover my courses, categories, search and
 * history, experimental classes and favourites.
 */
package com.fentelin.qxkj.ui.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.util.Preference;
import com.fentelin.qxkj.server.ClassService;
import com.fentelin.qxkj.server.bean.school.ClassData;
import com.fentelin.qxkj.server.bean.school.ReqClassJoin;
import com.fentelin.qxkj.server.bean.school.ReqFavorite;
import com.fentelin.qxkj.ui.MainActivity;
import com.fentelin.qxkj.ui.user.MyCollectionActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshSlideListView;

import java.time.Duration;

import backend.BackendServer;
import backend.Store;

/** The school tab: my courses, categories, course lists, search, experimental classes, favourites. */
@RunWith(RobolectricTestRunner.class)
public class SchoolTabTest {

    /**
     * The field is static so the static helpers can use it; ClassDetailTest assigns it too.
     */
    static BackendServer backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        // A finger on the screen: lists select no row by themselves.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // Clearing the stored preferences keeps values saved by an earlier test out of this one.
        Preference.getInstance().getPreference().edit().clear().commit();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
        // Clearing the login lets the next test start as a guest.
        AccountManager.clearRspLogin();
    }

    /** Logs a new user in (groupkey 2: a group owner). */
    static Store.User login(int groupkey) {
        // The uid comes from the store's id counter and the username is "1390000" plus the uid, so
        // uid 5 gives "13900005". Putting the user in usersByName lets the backend find it at
        // login.
        Store.User user = new Store.User();
        user.uid = backend.store.nextId();
        user.username = "1390000" + user.uid;
        user.password = "secret";
        user.groupkey = groupkey;
        backend.store.usersByName.put(user.username, user);
        // The login callback is ignored; the wait below instead polls until the account manager
        // reports this user's uid.
        AccountManager.login(user.username, user.password, (rsp, error) -> { });
        TestBackend.waitFor(() -> AccountManager.getUserInfo2().uid == user.uid);
        return user;
    }

    /** Joins a free course the way the detail screen does. */
    static void join(long aid) {
        boolean[] done = {false};
        // The flag is set only when the join returns no error, so a failed join keeps the wait
        // polling.
        new ClassService().joinClass(new ReqClassJoin(aid, true), (rsp, error) -> done[0] = error == null);
        TestBackend.waitFor(() -> done[0]);
    }

    /** Whether a view under root shows the text. */
    static boolean shows(View root, String text) {
        // A view that is not VISIBLE hides its whole subtree, so the search stops there. Otherwise
        // it checks the view's own text and then each child, depth first.
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void waitShows(Activity activity, String text) {
        // Polls the whole window from its decor view, because the text often appears only after an
        // asynchronous load.
        TestBackend.waitFor(() -> shows(activity.getWindow().getDecorView(), text));
    }

    /** Taps the list row that shows the text. */
    static void tapRow(AdapterView<?> list, String text) {
        // Only the row views currently attached as children are searched. A child's index is
        // turned into an adapter position by adding the first visible position, so child 1 with
        // first visible 2 is position 3.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Clicks the view that shows the text (or its nearest clickable parent). */
    static void clickText(View root, String text) {
        // Finds the view with the text, then walks up through its parents to the first clickable
        // one, because the text view itself is often not clickable.
        View view = find(root, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Unlike shows, this search ignores visibility and returns the first match in depth-first
     * order, or null when nothing matches.
     */
    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The course titles a course list shows, top down. */
    static String titles(ListView list) {
        // Items that are not ClassData, such as header rows, are skipped, and each title is
        // followed by ';'. Two courses therefore give "宝宝律动入门;亲子舞蹈;".
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof ClassData) {
                titles.append(((ClassData) list.getItemAtPosition(i)).getTitle()).append(';');
            }
        }
        return titles.toString();
    }

    /** Starts the screen the current one started, the way Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The test fails unless the started screen is of the expected class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Extras cross to the new screen as copies, as they do between processes.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        // The extras class loader is set to the target screen's, so the app's own parcelable
        // extras can be read back from the rebuilt intent.
        intent.setExtrasClassLoader(type.getClassLoader());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void confirm(FragmentActivity activity, String tag) {
        // Waits until the dialog with this tag has been added, then taps its right-hand button to
        // confirm.
        TestBackend.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView().findViewById(R.id.tv_right).performClick();
    }

    @Test
    public void myCoursesListGivesUpACourseAndOpensTheOtherScreens() {
        // A user with groupkey 0 is logged in with course 1 already joined, so the my-courses list
        // has one row.
        login(0);
        join(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_bottom_school).performClick();
        SchoolHomeFragment home = (SchoolHomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_school);
        PullToRefreshSlideListView refresh = home.getView().findViewById(R.id.list);
        ListView list = refresh.getRefreshableView();
        waitShows(main, "宝宝律动入门");
        // a tap on the course row (below the header) opens it; a swipe to the left offers to give it up
        float y = list.getChildAt(1).getTop() + 10;
        // Every event reuses one timestamp. A press and a release at the same point on the list's
        // right edge make a plain tap, and idling the looper for a second lets any delayed click
        // run.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 1, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, list.getWidth() - 1, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        next(main, ClassDetailActivity.class);
        // This press starts at the right edge and releases at x = 1, a leftward swipe that opens
        // the popup offering "放弃".
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 1, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, y, 0));
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "放弃");
        // Giving up needs the giveup_class confirmation, after which the list shows only the
        // empty-course message.
        confirm(main, "giveup_class");
        String none = "还没有参加课程，去参加一门吧";
        waitShows(main, none);
        assertFalse(shows(main.getWindow().getDecorView(), "宝宝律动入门"));

        // joining again (the detail screen posts JoinClassEvent) takes the footer away, an empty pull-down brings it back
        ClassDetailActivity detail = Robolectric.buildActivity(ClassDetailActivity.class, new Intent(main, ClassDetailActivity.class).putExtra("aid", 1L)).setup().get();
        // The join below is expected to reach the main screen's list without any refresh.
        TestBackend.waitFor(() -> detail.findViewById(R.id.tv_praise) != null);
        detail.findViewById(R.id.ll_join_class).performClick();
        waitShows(main, "宝宝律动入门");
        assertFalse(shows(main.getWindow().getDecorView(), none));
        boolean[] done = {false};
        // Leaving the course through the service alone does not touch the main screen, so only the
        // pull-down below can bring the empty message back.
        new ClassService().joinClass(new ReqClassJoin(1, false), (rsp, error) -> done[0] = error == null);
        TestBackend.waitFor(() -> done[0]);
        // pull the list down, a little then past its header, and let go
        for (int down : new int[] {10, 50, 60, 600}) {
            // The first value, 10, is the press; 50, 60 and 600 are moves straight down at x =
            // 100.
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, down == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, down, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        waitShows(main, none);

        // A groupkey 0 user has no right to experimental classes, so the button only toasts.
        main.findViewById(R.id.btn_class_experimental).performClick();
        assertEquals("您没有权限查看", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.tv_join_class).performClick();
        next(main, ClassificationActivity.class);
    }

    @Test
    public void categoriesAndAgesOpenCourseListsSortedAndFiltered() {
        // An ad is stored before the screens open, so the course list can show its ad view.
        backend.store.addAd(22, backend.hostUrl() + "files/picture.png");
        ClassificationActivity categories = Robolectric.buildActivity(ClassificationActivity.class).setup().get();
        waitShows(categories, "律动");
        tapRow((AdapterView<?>) categories.findViewById(R.id.ll_filter_content).findViewById(R.id.gv_filter), "律动");
        ClassListActivity courses = next(categories, ClassListActivity.class);
        ListView list = ((PullToRefreshListView) courses.findViewById(R.id.list)).getRefreshableView();
        // The default order lists the two rhythm courses in this order, and the ad view appears
        // once loaded.
        TestBackend.waitFor(() -> titles(list).equals("宝宝律动入门;亲子舞蹈;"));
        TestBackend.waitFor(() -> courses.findViewById(R.id.ad_view).getVisibility() == View.VISIBLE);

        // The other sort button reverses the two courses.
        courses.findViewById(R.id.rbtn_filter_last).performClick();
        TestBackend.waitFor(() -> titles(list).equals("亲子舞蹈;宝宝律动入门;"));
        courses.findViewById(R.id.tv_filter_age).performClick();
        // Choosing an age in the popup narrows the list to one course and puts the age in the
        // toolbar title.
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "1-3岁");
        TestBackend.waitFor(() -> titles(list).equals("宝宝律动入门;"));
        assertEquals("1-3岁", ((TextView) courses.findViewById(R.id.tv_toolbar_title)).getText().toString());

        // The categories screen stays usable after starting the list screen, so its age grid can
        // be tapped next.
        tapRow((AdapterView<?>) categories.findViewById(R.id.gv_age_filter), "3-6岁");
        ClassListActivity byAge = next(categories, ClassListActivity.class);
        ListView ageList = ((PullToRefreshListView) byAge.findViewById(R.id.list)).getRefreshableView();
        TestBackend.waitFor(() -> titles(ageList).equals("亲子舞蹈;"));
    }

    /**
     * Types the word into the search field and then taps the search button; the tap reads the
     * field, so the text must be set first.
     */
    private static void search(SearchActivity search, String word) {
        ((EditText) search.findViewById(R.id.et_search)).setText(word);
        search.findViewById(R.id.tv_search).performClick();
    }

    @Test
    public void searchFindsCoursesByWordOrHotWord() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitShows(search, "经典儿歌精讲");
        // A word that is only a space counts as empty, and the toast is raised at once with no
        // request.
        search(search, " ");
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        ListView results = ((PullToRefreshListView) search.findViewById(R.id.result_list)).getRefreshableView();
        search(search, "舞蹈");
        TestBackend.waitFor(() -> titles(results).equals("亲子舞蹈;"));
        // A search with no match only toasts and leaves the earlier results in place.
        search(search, "钢琴");
        TestBackend.waitFor(() -> "没有符合条件的结果".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("亲子舞蹈;", titles(results));

        ((EditText) search.findViewById(R.id.et_search)).setText("");
        // With the field cleared, tapping a hot word runs a search for it; a height above zero
        // shows the results list is laid out and visible.
        tapRow((AdapterView<?>) search.findViewById(R.id.gv_hot), "经典儿歌精讲");
        TestBackend.waitFor(() -> titles(results).equals("经典儿歌精讲;") && results.getHeight() > 0);
    }

    @Test
    public void searchHistoryIsKeptUntilDeleted() {
        // Two searches on one screen must still be in the history when a new screen opens.
        SearchActivity first = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(first, "舞蹈");
        search(first, "律动");
        SearchActivity second = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView history = (ListView) second.findViewById(R.id.list);
        waitShows(second, "舞蹈");
        waitShows(second, "律动");
        // Only the attached rows are checked, and each row showing the word has its delete icon
        // tapped.
        for (int i = 0; i < history.getChildCount(); i++) {
            if (shows(history.getChildAt(i), "律动")) {
                history.getChildAt(i).findViewById(R.id.iv_delete).performClick();
            }
        }
        SearchActivity third = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitShows(third, "舞蹈");
        assertFalse(shows(third.findViewById(R.id.list), "律动"));
        // Tapping a history row searches for that word again.
        tapRow((ListView) third.findViewById(R.id.list), "舞蹈");
        ListView results = ((PullToRefreshListView) third.findViewById(R.id.result_list)).getRefreshableView();
        TestBackend.waitFor(() -> titles(results).equals("亲子舞蹈;") && results.getHeight() > 0);
        third.findViewById(R.id.tv_clean).performClick();
        confirm(third, "cleanDialog");
        SearchActivity fourth = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Once the history is cleared and confirmed, a new screen's history list holds a single
        // row.
        assertEquals(1, ((ListView) fourth.findViewById(R.id.list)).getCount());
    }

    @Test
    public void ownersSeeExperimentalClassesAndFavouritesAreListed() {
        // A groupkey 2 user is a group owner and may open the experimental classes.
        login(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_bottom_school).performClick();
        main.findViewById(R.id.btn_class_experimental).performClick();
        ExperimentalActivity experimental = next(main, ExperimentalActivity.class);
        waitShows(experimental, "还没有上传课程");
        // The screen shows the no-uploaded-courses note together with its category grid.
        waitShows(experimental, "绘画");
        tapRow((AdapterView<?>) experimental.findViewById(R.id.gv_filter), "绘画");
        ClassListActivity painting = next(experimental, ClassListActivity.class);
        TestBackend.waitFor(() -> titles(((PullToRefreshListView) painting.findViewById(R.id.list)).getRefreshableView()).equals("宝宝涂鸦课;"));

        boolean[] done = {false};
        // The favourite is added through the service and must then appear on the collection
        // screen.
        new ClassService().favoriteClass(new ReqFavorite(3, true), (rsp, error) -> done[0] = error == null);
        TestBackend.waitFor(() -> done[0]);
        waitShows(Robolectric.buildActivity(MyCollectionActivity.class).setup().get(), "亲子舞蹈");
    }
}
