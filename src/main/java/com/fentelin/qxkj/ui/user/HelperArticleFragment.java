/*
 * Lists the articles of one help category and opens the tapped article in WebViewActivity. The
 * article list reaches the fragment through its arguments bundle, onCreate reads it back, and
 * onCreateView hands it to HelperArticleAdapter.
 */
package com.fentelin.qxkj.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fentelin.qxkj.BaseCompatFragment;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.server.bean.user.HelperData;
import com.fentelin.qxkj.ui.WebViewActivity;
import com.fentelin.qxkj.ui.user.adapter.HelperArticleAdapter;

import java.util.ArrayList;
import java.util.List;

public class HelperArticleFragment extends BaseCompatFragment implements
        AdapterView.OnItemClickListener {

    private static String ARG_DATA = "data";
    private static final String ARTICLE_URL_PREFIX = "my.php?mod=helpinfo&aid=";
    private List<HelperData.HelperArticle> articles;


    /**
     * The list goes into the arguments rather than a field, so the system can rebuild the fragment
     * with the same list.
     */
    public static Fragment newInstance(ArrayList<HelperData.HelperArticle> list) {

        HelperArticleFragment fragment = new HelperArticleFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(ARG_DATA, list);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        articles = getArguments().getParcelableArrayList(ARG_DATA);
        // A missing list becomes an empty one, so the adapter always gets a non-null list.
        if (articles == null) {
            articles = new ArrayList<>();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_helper_article, container, false);
        listView = (ListView) v.findViewById(R.id.list);
        adapter = new HelperArticleAdapter(getContext(), articles);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

        return v;
    }

    private ListView listView;
    private HelperArticleAdapter adapter;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The page address is the fixed relative prefix followed by the tapped article's aid.
        String url = ARTICLE_URL_PREFIX + adapter.getItem(position).getAid();
        WebViewActivity.start(getContext(), url, true);
    }
}
