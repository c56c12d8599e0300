/*
 * Robolectric tests cover the course detail screen against a local test backend. The backend is
 * stored in SchoolTabTest.backend because the helpers imported from SchoolTabTest (login, join,
 * next, tapRow and others) read that field. Each test clears saved preferences and puts the
 * instrumentation in touch mode. tearDown resets the static paid flag, stops the backend and
 * clears the login, so every test starts as a guest. open builds the detail screen for a course id
 * and waits until it has loaded, and list finds the list inside a given tab fragment. The tests
 * cover joining, favouriting, sharing, liking, paying, opening lessons by type, ad videos, locked
 * lessons, evaluations and support tools.
 */
package com.fentelin.qxkj.ui.school;

import static com.fentelin.qxkj.ui.school.SchoolTabTest.join;
import static com.fentelin.qxkj.ui.school.SchoolTabTest.login;
import static com.fentelin.qxkj.ui.school.SchoolTabTest.next;
import static com.fentelin.qxkj.ui.school.SchoolTabTest.shows;
import static com.fentelin.qxkj.ui.school.SchoolTabTest.tapRow;
import static com.fentelin.qxkj.ui.school.SchoolTabTest.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.util.Preference;
import com.fentelin.qxkj.server.ClassService;
import com.fentelin.qxkj.server.bean.school.ClassEvaluateData;
import com.fentelin.qxkj.server.bean.school.ReqEvalute;
import com.fentelin.qxkj.ui.ImageDetailViewerActivity;
import com.fentelin.qxkj.ui.feed.SocialActivity;
import com.fentelin.qxkj.ui.shop.ConfirmNoDetailOrderActivity;
import com.fentelin.qxkj.ui.shop.GoodsDetailActivity;
import com.fentelin.qxkj.ui.shop.Shop;
import com.fentelin.qxkj.ui.user.LoginMainActivity;
import com.fentelin.qxkj.wxapi.WXPayEntryActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.SchoolRoutes;

/** A course's detail: join, favourite, share, like, lessons, evaluations, support tools. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ClassDetailTest {

    @Before
    public void setUp() {
        // This is the shared static field that the imported SchoolTabTest helpers use, so it must
        // be set before any of them run.
        SchoolTabTest.backend = TestBackend.start();
        // Clearing the stored preferences stops values saved by an earlier test, such as the last
        // opened lesson, from leaking into this one.
        Preference.getInstance().getPreference().edit().clear().commit();
        // In touch mode, lists do not select a row on their own, so row taps behave as a finger's
        // would.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void tearDown() {
        // The paid flag is static and is set by the join test, so it is reset here to keep it out
        // of later tests in the same run.
        WXPayEntryActivity.setPaid(false);
        TestBackend.stop();
        // Clearing the login is needed because the join test expects to begin as a guest.
        AccountManager.clearRspLogin();
    }

    /**
     * Waits until tv_praise can be found, which these tests take as the detail having loaded. The
     * controller is returned so a caller can also drive lifecycle steps such as destroy.
     */
    private static ActivityController<ClassDetailActivity> open(long aid) {
        ActivityController<ClassDetailActivity> controller = Robolectric.buildActivity(ClassDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClassDetailActivity.class).putExtra("aid", aid)).setup();
        TestBackend.waitFor(() -> controller.get().findViewById(R.id.tv_praise) != null);
        return controller;
    }

    /** The list of the tab that shows the fragment of this type. */
    private static AdapterView<?> list(ClassDetailActivity detail, Class<? extends Fragment> type) {
        // The first fragment of the requested type wins.
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                View list = fragment.getView().findViewById(R.id.list);
                // A tab's list is either a plain AdapterView or a pull-to-refresh wrapper, in
                // which case the inner list view is returned.
                return list instanceof AdapterView ? (AdapterView<?>) list
                        : ((com.handmark.pulltorefresh.library.PullToRefreshListView) list).getRefreshableView();
            }
        }
        // The test fails, naming the fragment type, when no tab holds a fragment of that type.
        throw new AssertionError(type.getName());
    }

    private static String text(ClassDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void joinFavouriteShareAndLikeACourse() {
        ClassDetailActivity guest = open(1).get();
        // As a guest, joining must send the user to the login screen rather than join.
        guest.findViewById(R.id.ll_join_class).performClick();
        next(guest, LoginMainActivity.class);

        login(0);
        ClassDetailActivity detail = open(1).get();
        detail.findViewById(R.id.ll_favorite).performClick();
        TestBackend.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.ll_join_class).performClick();
        // The joined count is filled in from the backend reply, so the test polls the text.
        TestBackend.waitFor(() -> text(detail, R.id.tv_join_number).equals("1人参加"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_my_bottom_container).getVisibility());
        assertTrue(detail.findViewById(R.id.iv_favorite).isSelected());
        detail.findViewById(R.id.ll_my_share).performClick();
        next(detail, SocialActivity.class);
        detail.findViewById(R.id.tv_praise).performClick();
        // The like count is read with no wait, so a tap updates it at once on screen.
        assertEquals("1", text(detail, R.id.tv_praise));

        // Reopening the course proves that the like and the joined state came back from the
        // backend, not just from the first screen.
        ClassDetailActivity again = open(1).get();
        assertEquals("1", text(again, R.id.tv_praise));
        assertTrue(again.findViewById(R.id.tv_praise).isSelected());
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_my_bottom_container).getVisibility());
        ClassDetailActivity paid = open(2).get();
        paid.findViewById(R.id.ll_join_class).performClick();
        // Course 2 is a paid course, so joining opens the order screen instead of joining
        // directly.
        ConfirmNoDetailOrderActivity order = next(paid, ConfirmNoDetailOrderActivity.class);
        // The paid flag is set before buying, so the payment flow completes. The test then polls
        // the backend until course 2 has a joiner.
        WXPayEntryActivity.setPaid(true);
        order.findViewById(R.id.shopping_buy).performClick();
        Shop.pay(order);
        TestBackend.waitFor(() -> !SchoolTabTest.backend.school.courses.get(2L).joined.isEmpty());
        assertEquals(View.VISIBLE, open(2).get().findViewById(R.id.ll_my_bottom_container).getVisibility());
    }

    @Test
    public void lessonsOpenByTheirType() {
        ClassDetailActivity detail = open(1).get();
        AdapterView<?> catalog = list(detail, CatalogFragment.class);
        tapRow(catalog, "律动讲义");
        // The PDF lesson starts the PDF screen with the file URL on the backend host as its path
        // extra.
        assertEquals(SchoolTabTest.backend.hostUrl() + "files/lesson.pdf", next(detail, PDFActivity.class).getIntent().getStringExtra("path"));
        tapRow(catalog, "动作图解");
        next(detail, ImageDetailViewerActivity.class);
        tapRow(catalog, "律动示范视频");
        // Video lessons first ask for confirmation in the tipsDialog and then play inside the
        // detail screen's video box.
        SchoolTabTest.confirm(detail, "tipsDialog");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.app_video_box).getVisibility());
        assertEquals("律动示范视频", text(detail, R.id.app_video_title));
        // The completion toast shows the lesson video played to its end.
        TestBackend.waitFor(() -> detail.getString(R.string.player_text_complete_tips).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theCourseAdVideoPlaysBeforeTheLesson() {
        // The ad entry is added to course 3 before the screen opens, so the loaded detail carries
        // it.
        SchoolTabTest.backend.school.courses.get(3L).adlist.add(
                new SchoolRoutes.AdVideo("片头广告", SchoolTabTest.backend.hostUrl() + "files/ad.mp4", 5));
        ClassDetailActivity detail = open(3).get();
        tapRow(list(detail, CatalogFragment.class), "热身视频");
        SchoolTabTest.confirm(detail, "tipsDialog");
        // the ad plays first, and the backend has no such file
        TestBackend.waitFor(() -> detail.getString(R.string.player_text_error_tips).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void lockedLessonsToastAndTheLastOpenedLessonIsOffered() {
        // The controller is kept so this screen can be destroyed before the course is reopened.
        ActivityController<ClassDetailActivity> controller = open(2);
        ClassDetailActivity paid = controller.get();
        AdapterView<?> catalog = list(paid, CatalogFragment.class);
        tapRow(catalog, "摇篮曲讲义");
        // A locked lesson in an unjoined paid course only toasts and starts no screen.
        assertEquals("请先参加该课程,进行付费后观看", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(paid).getNextStartedActivity());
        // The trial lesson opens even though the course is not joined.
        tapRow(catalog, "试听讲义");
        next(paid, PDFActivity.class);
        // The first screen is fully destroyed, so what the reopened screen shows as the last
        // lesson must come from what was stored, not from the old screen.
        controller.pause().stop().destroy();

        ClassDetailActivity again = open(2).get();
        assertEquals("试听讲义", text(again, R.id.tv_last_class_position));
        again.findViewById(R.id.rl_last_play_postion).performClick();
        next(again, PDFActivity.class);
    }

    @Test
    public void evaluationsListTheNewOneOnTop() {
        login(0);
        join(1);
        // An earlier 3-star evaluation is posted straight through the service. The flag is set
        // whatever the result, so the wait only ensures the request has returned.
        ReqEvalute earlier = new ReqEvalute(ReqEvalute.ReqEvaluteType.CREATE, 1);
        earlier.setMessage("第一条");
        earlier.setStarcount(3);
        boolean[] posted = {false};
        new ClassService.EvaluateLoader(earlier).loadEvaluates((data, error) -> posted[0] = true);
        TestBackend.waitFor(() -> posted[0]);
        ClassDetailActivity detail = open(1).get();
        ListView evaluations = (ListView) list(detail, ClassEvaluateFragment.class);
        detail.findViewById(R.id.ll_create_evaluate).performClick();
        CreateEvaluateActivity create = next(detail, CreateEvaluateActivity.class);
        create.findViewById(R.id.btn_send).performClick();
        // Sending with no text must toast and keep the create screen open.
        assertEquals(create.getString(R.string.school_text_evaluate_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_content)).setText("宝宝很喜欢");
        create.findViewById(R.id.btn_send).performClick();
        // The create screen finishes only after a send succeeds, so its finishing marks the new
        // evaluation as posted.
        TestBackend.waitFor(create::isFinishing);
        // Positions in the list include header rows, so the first evaluation sits at the header
        // count: the new one on top and the earlier one just below it.
        int top = evaluations.getHeaderViewsCount();
        assertEquals("宝宝很喜欢", ((ClassEvaluateData) evaluations.getItemAtPosition(top)).getMessage());
        assertEquals("第一条", ((ClassEvaluateData) evaluations.getItemAtPosition(top + 1)).getMessage());

        // A reopened detail screen shows the total of both evaluations.
        waitShows(open(1).get(), "2条评价");
    }

    @Test
    public void supportToolsOpenTheirGoods() {
        ClassDetailActivity detail = open(1).get();
        tapRow(list(detail, SupportToolFragment.class), "律动小沙锤");
        // A support tool row starts the goods detail screen.
        Intent goods = shadowOf(detail).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
    }
}
