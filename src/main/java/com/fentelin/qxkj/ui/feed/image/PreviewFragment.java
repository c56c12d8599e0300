/*
 * Pages full size through either an album's media list or a snapshot of the chosen ones, and edits
 * the chosen list shared through PreviewCallback. onCreateView reads the callback, album, start
 * position and selected-only flag, so the setters must run before the view is created. Every page
 * change and every click calls refresh, which redraws the check mark for the current page and the
 * original-size mark from the callback.
 */
package com.fentelin.qxkj.ui.feed.image;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.base.util.XLTToast;
import com.fentelin.qxkj.server.bean.feed.MediaBean;

import java.util.ArrayList;

/**
 * Pages through an album's pictures, or only the chosen ones, full size: each can be chosen or
 * left, the original size asked for, and the choice confirmed.
 */
public class PreviewFragment extends Fragment implements View.OnClickListener {
    private AllPicFragment.PreviewCallback callback;
    private AlbumBean album;
    /**
     * The page to open at; onCreateView clamps it to the list bounds.
     */
    private int position;
    private boolean selectedOnly;
    private ArrayList<MediaBean> medias;
    private ViewPager pager;
    private TextView checkView, originalView;

    public static PreviewFragment newInstance(Bundle args) {
        PreviewFragment fragment = new PreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setPreviewCallback(AllPicFragment.PreviewCallback callback) {
        this.callback = callback;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSelectedOnly(boolean selectedOnly) {
        this.selectedOnly = selectedOnly;
    }

    public void setAlbum(AlbumBean album) {
        this.album = album;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pic_preview, container, false);
        // In selected-only mode (or with no album) the list is copied, so unchecking a picture
        // here does not remove its page while the pager shows it. In album mode the pager uses the
        // album's own list.
        medias = selectedOnly || album == null ? new ArrayList<MediaBean>(callback.getSelectedMedia()) : album.getMedias();
        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return medias.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the ImageView itself, as instantiateItem returns it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                ImageLoader.getInstance().displayImage(medias.get(position).genUrl(), image,
                        ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_500);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refresh();
            }
        });
        // For example, position 7 with 5 pages opens page 4; with no pages the result is 0.
        pager.setCurrentItem(Math.max(0, Math.min(position, medias.size() - 1)));
        checkView = (TextView) view.findViewById(R.id.check);
        originalView = (TextView) view.findViewById(R.id.original);
        checkView.setOnClickListener(this);
        originalView.setOnClickListener(this);
        view.findViewById(R.id.confirm).setOnClickListener(this);
        refresh();
        return view;
    }

    private void refresh() {
        // With no pages there is no current media, so the mark reads as not chosen.
        boolean chosen = !medias.isEmpty() && callback.getSelectedMedia().contains(medias.get(pager.getCurrentItem()));
        checkView.setText(chosen ? "✔" : "○");
        originalView.setText((callback.isOriginal() ? "✔" : "○") + getString(R.string.pic_original));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.confirm) {
            callback.onConfirm(callback.isOriginal());
        } else if (id == R.id.original) {
            // Only flips the shared flag; the refresh below redraws the mark.
            callback.setOriginal(!callback.isOriginal());
        } else if (id == R.id.check && !medias.isEmpty()) {
            MediaBean bean = medias.get(pager.getCurrentItem());
            ArrayList<MediaBean> selected = callback.getSelectedMedia();
            if (selected.contains(bean)) {
                selected.remove(bean);
            } else if (selected.size() >= callback.getMaxCount()) {
                XLTToast.makeText(getActivity(), getString(R.string.image_beyong_limit, callback.getMaxCount())).show();
            } else {
                selected.add(bean);
            }
        }
        // Runs after every click, ignored ones included, so both marks always match the shared
        // state.
        refresh();
    }
}
