/*
 * Tests the family screens of a baby circle. setUp logs in the test user, creating it first if
 * needed. The first test has a second user join that user's circle with an invite code, then edits
 * this member's relation and role and checks both on a freshly built list. The second builds the
 * edit screen straight from a FamilyData extra, checks that an admin cannot be deleted, and checks
 * that a custom relation is offered again for editing. Screens are chained with Mine.next and
 * Mine.finish, and each backend call is followed by a wait on its visible effect.
 */
package com.fentelin.qxkj.ui.user;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.server.bean.ObjectCode;
import com.fentelin.qxkj.server.CircleApi;
import com.fentelin.qxkj.server.bean.feed.InviteData;
import com.fentelin.qxkj.server.bean.feed.RspMineCircle;
import com.fentelin.qxkj.server.bean.user.FamilyData;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;

/** Editing a family member: relation and role are saved; an admin is not removed. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
        // Mine.login creates the test user with a bound phone on first use; its first circle is
        // the one used in the first test.
        Mine.login(backend);
    }

    @After
    public void tearDown() {
        TestBackend.stop();
        Mine.reset();
    }

    @Test
    public void theKeeperChangesAMembersRelationAndRole() {
        // a relative joins my baby circle with its invite code; I log in again to know my role there
        long circle = Mine.<RspMineCircle>call(cb -> CircleApi.getMineCircles(0, 0, cb)).list.get(0).getCircleListData().circle_id;
        String code = Mine.<InviteData>call(cb -> CircleApi.getInviteCode(circle, cb)).invitation_code;
        Store.User aunt = AccountTest.user(backend, "13700000002", "secret");
        AccountManager.login(aunt.username, aunt.password, (rsp, error) -> { });
        TestBackend.waitFor(() -> AccountManager.getUserInfo2().uid == aunt.uid);
        // The join runs as the aunt, the account logged in at this moment.
        Mine.<ObjectCode>call(cb -> CircleApi.attentionByCode(code, cb));
        Mine.login(backend);

        FamilyActivity family = Robolectric.buildActivity(FamilyActivity.class,
                new Intent().putExtra("circleId", circle)).setup().get();
        // Rows come from the backend after setup; row returns null until the list holds at least
        // two members.
        TestBackend.waitFor(() -> row(family, 1) != null);
        ListView list = ((PullToRefreshListView) family.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // performItemClick positions count the header views, so the header count is added to reach
        // member row 1.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
        ShowFamilyActivity show = Mine.next(family, ShowFamilyActivity.class);
        show.findViewById(R.id.btn_modify).performClick();
        ModifyFamilyActivity modify = Mine.next(show, ModifyFamilyActivity.class);
        modify.findViewById(R.id.layout_relation).performClick();
        SelectRelationActivity relations = Mine.next(modify, SelectRelationActivity.class);
        relations.findViewById(R.id.relation_2).performClick();
        Mine.finish(modify, relations);
        modify.findViewById(R.id.layout_attention).performClick();
        AttentionTypeActivity role = Mine.next(modify, AttentionTypeActivity.class);
        // Choosing admin here reads back from the API as attention_type 1 and shows as 管理员 on the
        // list.
        role.findViewById(R.id.layout_admin).performClick();
        Mine.finish(modify, role);
        modify.findViewById(R.id.save_ok).performClick();
        TestBackend.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The circle is queried repeatedly until the second member's stored attention_type is 1.
        TestBackend.waitFor(() -> Mine.<RspMineCircle>call(cb -> CircleApi.getMineCircle(circle, "", "", cb)).list.get(1).attention_type == 1);

        // A new list screen loads the saved values from the backend, not from the edited screen.
        FamilyActivity again = Robolectric.buildActivity(FamilyActivity.class,
                new Intent().putExtra("circleId", circle)).setup().get();
        TestBackend.waitFor(() -> row(again, 1) != null);
        assertEquals("妈妈", ((TextView) row(again, 1).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("管理员", ((TextView) row(again, 1).findViewById(R.id.tv_type)).getText().toString());
    }

    /** The family list's row view at a position, null while the list is shorter. */
    private static View row(FamilyActivity family, int position) {
        ListView list = ((PullToRefreshListView) family.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
        // The wrapped adapter's count excludes headers and footers, so position is a member index.
        return rows.getWrappedAdapter().getCount() <= position ? null
                : rows.getWrappedAdapter().getView(position, null, list);
    }

    @Test
    public void anAdminIsNotRemovedAndACustomRelationIsEditedAgain() {
        // I keep circle 7; the member is one of its admins, with a relation of their own
        AccountManager.getUserInfo2().attentionType.put(7, 2);
        // The logged-in user's role in circle 7 was set to 2 in local state only; the member gets
        // role 1, the role shown as 管理员 in the first test.
        FamilyData member = new FamilyData();
        member.circleId = 7;
        member.uid = 99;
        member.attentionType = 1;
        // gxid and gxName together carry the member's own relation, which the input screen later
        // shows.
        member.gxid = 100;
        member.gxName = "干妈";
        ModifyFamilyActivity modify = Robolectric.buildActivity(ModifyFamilyActivity.class,
                new Intent().putExtra("family", member)).setup().get();
        // The toast is checked without waiting, so the refusal to delete an admin happens on the
        // screen itself.
        Mine.menu(modify, R.id.menu_delete);
        assertEquals("不能删除管理员，请先把亲友设置为普通亲友，然后保存，再删除", ShadowToast.getTextOfLatestToast());

        modify.findViewById(R.id.layout_relation).performClick();
        SelectRelationActivity relations = Mine.next(modify, SelectRelationActivity.class);
        relations.findViewById(R.id.relation_26).performClick();
        // relation_26 starts the free-text relation screen from the relation list, not from the
        // edit screen.
        InputRelationActivity input = Mine.next(relations, InputRelationActivity.class);
        assertEquals("干妈", ((EditText) input.findViewById(R.id.et_relation)).getText().toString());
        Mine.type(input, R.id.et_relation, "姑奶奶");
        Mine.menu(input, R.id.menu_main_ok);
        // Results go back from the innermost screen outward, input to relations and then relations
        // to modify, so the typed name reaches the edit screen.
        Mine.finish(relations, input);
        Mine.finish(modify, relations);
        assertEquals("姑奶奶", ((TextView) modify.findViewById(R.id.relation)).getText().toString());

        modify.findViewById(R.id.layout_attention).performClick();
        AttentionTypeActivity role = Mine.next(modify, AttentionTypeActivity.class);
        // Setting the role back to normal is the step the delete toast asks for; here it is only
        // checked on screen, not saved.
        role.findViewById(R.id.layout_normal).performClick();
        Mine.finish(modify, role);
        assertEquals("普通亲友", ((TextView) modify.findViewById(R.id.attentionType)).getText().toString());
    }
}
