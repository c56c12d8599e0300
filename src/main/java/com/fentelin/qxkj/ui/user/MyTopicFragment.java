/*
 * Loads the user's topics through UserApi.getMyTopics, using a MyTopicParam with no fields set,
 * and lists them with TopicAdapter. On success the adapter is emptied and refilled; on failure
 * only a debug log is written.
 */
package com.fentelin.qxkj.ui.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fentelin.qxkj.BaseCompatFragment;
import com.fentelin.qxkj.LsgApplication;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.ApiError;
import com.fentelin.qxkj.base.server.ResponseCallback;
import com.fentelin.qxkj.base.util.AppLogger;
import com.fentelin.qxkj.server.UserApi;
import com.fentelin.qxkj.server.bean.user.MyTopicParam;
import com.fentelin.qxkj.server.bean.user.RspMyTopic;
import com.fentelin.qxkj.ui.user.adapter.TopicAdapter;

import java.util.LinkedList;

public class MyTopicFragment extends BaseCompatFragment {
    ListView listView;
    TopicAdapter adapter;

    public static MyTopicFragment newInstance() {
        return new MyTopicFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_topic, container, false);
        // The callback uses adapter, which is assigned a few lines below. It relies on the
        // response arriving after onCreateView has returned.
        loadTopics();
        listView = (ListView) rootView.findViewById(R.id.listView);
        // Built with the application context rather than the hosting activity, and starts empty
        // until the response arrives.
        adapter = new TopicAdapter(LsgApplication.getContext(), new LinkedList<>());
        listView.setAdapter(adapter);
        return rootView;
    }

    protected void loadTopics() {
        MyTopicParam param = new MyTopicParam();
        UserApi.getMyTopics(param, new ResponseCallback() {
            @Override
            public void onResponse(Object rspMyTopic, ApiError error) {
                handleTopicResponse((RspMyTopic) rspMyTopic, error);
            }

            public void handleTopicResponse(RspMyTopic topic, ApiError error) {
                if (error == null && topic != null) {
                    // Clearing first makes each load replace the list instead of adding to it.
                    adapter.clear();
                    adapter.setDatas(topic.list);
                    adapter.notifyDataSetChanged();
                } else {
                    // Failure only logs, so the list keeps whatever it showed before.
                    AppLogger.d("收藏话题列表数据请求错误");
                }
            }
        });
    }
}
