/*
 * Shows the saved search history with a delete button on each row, and narrows the list by
 * substring through an android.widget.Filter. allHistory holds a full copy taken at construction,
 * while the displayed list is the base adapter's data. Filtering searches allHistory, replaces the
 * displayed data when there are matches, and reports the outcome to the FilterListener. Deleting a
 * row removes the entry from the repository, from allHistory and from the displayed list, and an
 * optional empty view is toggled to match whether the displayed list is empty.
 */
package com.fentelin.qxkj.ui.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.dao.model.SearchCacheBean;
import com.fentelin.qxkj.server.ClassRepository;
import com.fentelin.qxkj.widget.adapter.LSGBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends LSGBaseAdapter<SearchCacheBean> {
	/**
	 * One Filter instance is reused for every filterHistory call.
	 */
	private HistoryFilter historyFilter = new HistoryFilter();

    /**
     * The full set that the filter searches; the displayed list may be a filtered subset of it.
     */
    private List<SearchCacheBean> allHistory = new ArrayList<SearchCacheBean>();

    private FilterListener filterListener;

    public interface FilterListener {
        public void filterResult(List<SearchCacheBean> cacheBeans);
    }

    public SearchHistoryAdapter(Context context, List<SearchCacheBean> datas) {
        super(context, datas);
        // Copied so that the full set is kept apart from the displayed list.
        allHistory.addAll(datas);
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SearchHistoryViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_school_search_history, null);
			holder = new SearchHistoryViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.deleteButton =(ImageView)convertView.findViewById(R.id.iv_delete);
			convertView.setTag(holder);
		} else {
			holder = (SearchHistoryViewHolder) convertView.getTag();
		}
		String text = getItem(position).getSearchText();

		holder.nameView.setText(text);
        // A new listener is set on every bind, so the captured position matches the item this row
        // now shows.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = getItem(position).getSearchText();
                if (text != null) {
                    ClassRepository.getInstance().deleteSearchHistoryByText(text);
                    // allHistory is updated first, while position still points at the deleted item
                    // in the displayed list.
                    allHistory.remove(getItem(position));
                    getDatas().remove(position);
                    notifyDataSetChanged();
                    // Deleting the last remaining row shows the empty view.
                    if (emptyView != null && getDatas().isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Each bind also brings the empty view in line with the displayed list.
        if (emptyView != null) {
            if (!getDatas().isEmpty()) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
	}

	static class SearchHistoryViewHolder {
		public TextView nameView;
        private  ImageView deleteButton;
	}

	/**
	 * Filtering goes through Filter, so matching runs on a worker thread and the results arrive on
	 * the UI thread in publishResults.
	 */
	public void filterHistory(CharSequence constraint) {
		historyFilter.filter(constraint);
	}

    public FilterListener getFilterListener() {
        return filterListener;
    }

    /**
     * Receives each filter outcome, including empty ones.
     */
    public void setFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    class HistoryFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();

			List<SearchCacheBean> caches = new ArrayList<SearchCacheBean>();

            for (SearchCacheBean searchCacheBean : allHistory) {
                // A plain, case-sensitive substring match; an empty constraint matches every
                // entry. For example, "math" matches "math games" but not "Math".
                if (searchCacheBean.getSearchText().contains(constraint)) {
                    caches.add(searchCacheBean);
                }
            }

            results.values = caches;

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			List<SearchCacheBean> caches = (List<SearchCacheBean>) results.values;
			 // An empty result leaves the displayed rows unchanged, but the listener below still
			 // receives the empty list, so the caller can react when nothing matches.
			 if (caches != null && !caches.isEmpty()) {
			 setDatas(caches);
			 notifyDataSetChanged();
			 }
			if (filterListener != null) {
                filterListener.filterResult(caches);
            }
		}
	}

    /**
     * An optional view shown when the displayed list is empty; while it is null, no empty-state
     * handling happens.
     */
    private View emptyView;
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }
}
