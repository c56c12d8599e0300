package com.fentelin.qxkj.ui.user;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.server.bean.user.FamilyData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Editing a family member: an admin is not removed; relation and role are picked (issue 4, job 4). */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

    @Before
    public void setUp() {
        Mine.login(TestBackend.start());
    }

    @After
    public void tearDown() {
        TestBackend.stop();
        Mine.reset();
    }

    @Test
    public void anAdminIsNotRemovedAndACustomRelationIsEditedAgain() {
        // I keep circle 7; the member is one of its admins, with a relation of their own
        AccountManager.getUserInfo2().attentionType.put(7, 2);
        FamilyData member = new FamilyData();
        member.circleId = 7;
        member.uid = 99;
        member.attentionType = 1;
        member.gxid = 100;
        member.gxName = "干妈";
        ModifyFamilyActivity modify = Robolectric.buildActivity(ModifyFamilyActivity.class,
                new Intent().putExtra("family", member)).setup().get();
        Mine.menu(modify, R.id.menu_delete);
        assertEquals("不能删除管理员，请先把亲友设置为普通亲友，然后保存，再删除", ShadowToast.getTextOfLatestToast());

        modify.findViewById(R.id.layout_relation).performClick();
        SelectRelationActivity relations = Mine.next(modify, SelectRelationActivity.class);
        relations.findViewById(R.id.relation_26).performClick();
        InputRelationActivity input = Mine.next(relations, InputRelationActivity.class);
        assertEquals("干妈", ((EditText) input.findViewById(R.id.et_relation)).getText().toString());
        Mine.type(input, R.id.et_relation, "姑奶奶");
        Mine.menu(input, R.id.menu_main_ok);
        Mine.finish(relations, input);
        Mine.finish(modify, relations);
        assertEquals("姑奶奶", ((TextView) modify.findViewById(R.id.relation)).getText().toString());

        modify.findViewById(R.id.layout_attention).performClick();
        AttentionTypeActivity role = Mine.next(modify, AttentionTypeActivity.class);
        role.findViewById(R.id.layout_normal).performClick();
        Mine.finish(modify, role);
        assertEquals("普通亲友", ((TextView) modify.findViewById(R.id.attentionType)).getText().toString());
    }
}
