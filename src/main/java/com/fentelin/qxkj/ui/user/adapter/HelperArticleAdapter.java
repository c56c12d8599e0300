/*
 * Shows each HelperData.HelperArticle as an item_helper_article row holding only its title,
 * reusing recycled rows through a holder kept in the view tag.
 */
package com.fentelin.qxkj.ui.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.server.bean.user.HelperData;
import com.fentelin.qxkj.widget.adapter.LSGBaseAdapter;

import java.util.List;

public class HelperArticleAdapter extends LSGBaseAdapter<HelperData.HelperArticle> {

    public HelperArticleAdapter(Context context, List<HelperData.HelperArticle> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HelperArticleHolder holder = null;
        // A new row is inflated and its title view looked up once; a recycled row returns its
        // cached holder from the tag.
        if (convertView == null) {
            holder = new HelperArticleHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_helper_article, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (HelperArticleHolder) convertView.getTag();
        }

        HelperData.HelperArticle article = getItem(position);
        holder.title.setText(article.getTitle());

        return convertView;
    }

    /**
     * Holds the title view so that rebinding a recycled row skips findViewById.
     */
    static class HelperArticleHolder {
        public TextView title;
    }

}
