/*
 * Shows one circle member from a MineCircle that start passes as JSON, copying its fields into a
 * FamilyData that the edit button hands to ModifyFamilyActivity. The topic count loads separately
 * and fills its label only on success. EventBus events keep the screen current while it is open: a
 * FamilyModifiedEvent for this member updates `family` and the name label, and an IdEvent for it
 * closes the screen.
 */
package com.fentelin.qxkj.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.okhttp.GsonManager;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.util.DateUtil;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.event.FamilyModifiedEvent;
import com.fentelin.qxkj.event.IdEvent;
import com.fentelin.qxkj.server.UserApi;
import com.fentelin.qxkj.server.bean.feed.CircleMember;
import com.fentelin.qxkj.server.bean.feed.MineCircle;
import com.fentelin.qxkj.server.bean.user.FamilyData;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One family member of a circle: name, relation, visits and topic count; opens the edit screen.
 */
public class ShowFamilyActivity extends BaseCompatActivity implements View.OnClickListener {
    /**
     * Built from the intent in onCreate and updated by FamilyModifiedEvent, so the edit screen
     * always receives the latest relation values.
     */
    private FamilyData family = new FamilyData();
    private TextView nameView;

    public static void start(Context context, MineCircle circle, long babyId) {
        Intent intent = new Intent(context, ShowFamilyActivity.class);
        // The circle is passed as a JSON string; onCreate parses it back with the same Gson
        // instance.
        intent.putExtra("circle", GsonManager.getInstance().getGson().toJson(circle));
        intent.putExtra("babyId", babyId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_family);
        MineCircle circle = GsonManager.getInstance().getGson().fromJson(getIntent().getStringExtra("circle"), MineCircle.class);
        CircleMember member = circle.getCircleMember();
        family.memberId = circle.circle_member_id;
        family.uid = member.uid;
        family.babyid = getIntent().getLongExtra("babyId", 0);
        family.circleId = circle.getCircleListData().circle_id;
        family.attentionType = circle.attention_type;
        family.relname = member.realname;
        // Without ext_relation, gxid and gxName keep FamilyData's defaults, and the name label
        // shows that default.
        if (circle.ext_relation != null) {
            family.gxid = circle.ext_relation.gxid;
            family.gxName = circle.ext_relation.gxname;
        }
        nameView = (TextView) findViewById(R.id.tv_name);
        nameView.setText(family.gxName);
        ((TextView) findViewById(R.id.tv_realname)).setText(family.relname);
        ImageLoader.getInstance().displayImage(member.avatar, (ImageView) findViewById(R.id.iv_avatar),
                ImageLoaderManager.DEFAULT_USER_IMAGE_DISPLAYER);
        // The visits line is filled only when browse data is present; otherwise the layout's own
        // text stays.
        if (circle.ext_browse != null) {
            ((TextView) findViewById(R.id.tv_info)).setText(getString(R.string.family_text_visits, circle.ext_browse.browse_count)
                    + " " + DateUtil.parseTime(this, circle.ext_browse.create_time));
        }
        findViewById(R.id.btn_modify).setOnClickListener(this);
        // Registration comes after nameView is assigned, so an event handler never sees it unset.
        EventBus.getDefault().register(this);
        // The count is looked up by circle id and member uid; an error leaves the label untouched.
        UserApi.getFamilyTopicCount(family.circleId, family.uid, new ResponseCallback<FamilyData>() {
            @Override
            public void onResponse(FamilyData data, ApiError error) {
                if (error == null && data != null) {
                    ((TextView) findViewById(R.id.tv_topic_count)).setText(getString(R.string.family_text_topics, data.topiccount));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FamilyModifiedEvent event) {
        // Only events for this member id change the screen; others are ignored.
        if (event.memberId == family.memberId) {
            family.attentionType = event.attentionType;
            family.gxid = event.gxid;
            family.gxName = event.gxname;
            nameView.setText(event.gxname);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IdEvent event) {
        // the member was removed from the circle
        if (event.id == family.memberId) {
            // IdEvent ids are compared with the member id, so removing another member leaves this
            // screen open.
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        ModifyFamilyActivity.start(this, family);
    }

    @Override
    protected int getTitleRes() {
        return R.string.show_family_title;
    }
}
