/*
 * Hosts a FeedFragment built with 98 inside fl_topic_container, titled with
 * mine_send_topice_title.
 */
package com.fentelin.qxkj.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.ui.feed.FeedFragment;

public class MyTopicActivity extends BaseCompatActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, MyTopicActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_topic);

        // replace rather than add, so only one fragment sits in the container when this runs.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_topic_container, FeedFragment.newInstance(98));
        fragmentTransaction.commit();
    }

    @Override
    protected int getTitleRes() {
        return R.string.mine_send_topice_title;
    }
}
