/*
 * Exercises the child-profile screens against a backend started for each test. The first test
 * completes the profile from the mine tab when the user has no child yet. The second edits an
 * existing child's name, birthday and school. The third checks how the school-name list treats
 * typed text. Mine provides the login, screen hand-offs, the region pick and toolbar menu clicks.
 * After each screen saves, the test waits for it to finish, hands its result back with
 * Mine.finish, then checks the backend record and the label shown.
 */
package com.fentelin.qxkj.ui.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.base.server.bean.BabyData;
import com.fentelin.qxkj.server.UserApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;
import backend.UserRoutes;

/** The child: completing the profile, name, birthday, school and its review. */
@RunWith(RobolectricTestRunner.class)
public class ChildTest {

    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        Mine.reset();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
        Mine.reset();
    }

    @Test
    public void withoutAChildTheRowCompletesTheProfileWithASchool() {
        Store.User user = Mine.login(backend);
        View tab = Mine.tab();
        tab.findViewById(R.id.ll_child_info).performClick();
        // The tab's view lives in MainActivity, so its context is the activity that recorded the
        // start.
        PerfectPersonalInfoActivity perfect = Mine.next((Activity) tab.getContext(), PerfectPersonalInfoActivity.class);
        Mine.type(perfect, R.id.et_baby_name, "小明");
        perfect.findViewById(R.id.rl_area).performClick();
        // Schools can only be chosen once a region is set, as the later toast for a missing region
        // shows.
        Mine.pickRegion(perfect);
        perfect.findViewById(R.id.rl_school).performClick();
        SelectSchoolActivity select = Mine.next(perfect, SelectSchoolActivity.class);
        RecyclerView schools = select.findViewById(R.id.rlv_school);
        TestBackend.waitFor(() -> schools.getAdapter().getItemCount() == 2);
        // RecyclerView creates its child views only after measure and layout, so without these
        // getChildAt would find no row.
        schools.measure(0, 0);
        schools.layout(0, 0, 480, 800);
        // The second of the two schools is tapped; the assertion below shows it is 南山阳光幼儿园.
        schools.getChildAt(1).performClick();
        Mine.menu(select, R.id.menu_main_ok);
        // The school screen's result is handed back before the profile is saved, so the save
        // includes the chosen school.
        Mine.finish(perfect, select);
        Mine.menu(perfect, R.id.menu_main_ok);
        TestBackend.waitFor(perfect::isFinishing);

        UserRoutes.Baby baby = user.baobaodata.get(0);
        assertEquals("小明", baby.name);
        assertEquals("南山阳光幼儿园", baby.schooldata.name);
        // A school chosen while completing the profile is stored with flag 0.
        assertEquals(0, baby.schooldata.flag);
    }

    @Test
    public void childNameBirthdayAndASchoolThatWaitsForReview() {
        Store.User user = Mine.login(backend);
        BabyData child = new BabyData();
        child.name = "小明";
        // A one-slot array lets the callback record the answer, because a local captured by a
        // lambda must be effectively final.
        boolean[] added = {false};
        // Adds the child through the API with the user already logged in, skipping the profile
        // screens.
        UserApi.updateBabyInfo("王小明", child, (rsp, error) -> added[0] = true);
        TestBackend.waitFor(() -> added[0]);
        UserRoutes.Baby baby = user.baobaodata.get(0);
        ChildInfoActivity info = Robolectric.setupActivity(ChildInfoActivity.class);
        TextView name = info.findViewById(R.id.tv_name);
        // The name is loaded from the backend after the screen is created, so the label is polled.
        TestBackend.waitFor(() -> "小明".equals(name.getText().toString()));

        info.findViewById(R.id.rl_name).performClick();
        ModifyNameActivity modify = Mine.next(info, ModifyNameActivity.class);
        Mine.type(modify, R.id.et_name, "小红");
        Mine.menu(modify, R.id.menu_main_ok);
        TestBackend.waitFor(modify::isFinishing);
        // Handing the result back is what updates the visible name label.
        Mine.finish(info, modify);
        assertEquals("小红", baby.name);
        assertEquals("小红", name.getText().toString());

        info.findViewById(R.id.rl_birthday).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((DatePicker) picker.getContentView().findViewById(R.id.date_picker)).updateDate(2015, 0, 2);
        // updateDate takes a zero-based month, so 0 is the first month.
        picker.getContentView().findViewById(R.id.btn_submit).performClick();
        TextView birthday = info.findViewById(R.id.tv_birthday);
        TestBackend.waitFor(() -> birthday.getText().length() > 0);
        // The third argument is the allowed difference, so the stored birthday passes if it is
        // within 86400 of the expected number.
        assertEquals(1420156800L, baby.birthday, 86400);

        info.findViewById(R.id.rl_school).performClick();
        ModifyChildSchoolActivity school = Mine.next(info, ModifyChildSchoolActivity.class);
        // With no region picked, tapping the school row only toasts.
        assertEquals("请先选择地区", Mine.click(school, R.id.rl_school));
        school.findViewById(R.id.rl_area).performClick();
        Mine.pickRegion(school);
        school.findViewById(R.id.rl_school).performClick();
        ModifySchoolNameActivity names = Mine.next(school, ModifySchoolNameActivity.class);
        ListView list = names.findViewById(R.id.list);
        // For the picked region the name list holds two schools, against four with no region in
        // the last test.
        TestBackend.waitFor(() -> list.getCount() == 2);
        list.performItemClick(null, 0, 0);
        Mine.menu(names, R.id.menu_main_ok);
        Mine.menu(school, R.id.menu_main_ok);
        TestBackend.waitFor(school::isFinishing);
        Mine.finish(info, school);

        assertEquals("南山实验幼儿园", baby.schooldata.name);
        // After saving, the school is stored and the status label shows it is under review.
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_modify_status).getVisibility());
        // A second screen loads the child fresh; once its school label is filled, tapping the
        // school row is refused with the review toast.
        ChildInfoActivity later = Robolectric.setupActivity(ChildInfoActivity.class);
        TextView schoolName = later.findViewById(R.id.tv_school);
        TestBackend.waitFor(() -> schoolName.getText().length() > 0);
        assertEquals("正在审核中,不可继续修改学校", Mine.click(later, R.id.rl_school));
    }

    @Test
    public void aTappedSchoolIsDroppedWhenAnotherNameIsTyped() {
        // Started without an intent and with no region, and the list loads four schools.
        ModifySchoolNameActivity names = Robolectric.setupActivity(ModifySchoolNameActivity.class);
        ListView list = names.findViewById(R.id.list);
        TestBackend.waitFor(() -> list.getCount() == 4);
        list.performItemClick(null, 0, 0);
        // Typed text replaces the tapped row, so on confirm the screen reports no school chosen.
        Mine.type(names, R.id.et_school_name, "小太阳幼儿园");
        Mine.menu(names, R.id.menu_main_ok);
        assertEquals("未选择学校", ShadowToast.getTextOfLatestToast());
    }
}
