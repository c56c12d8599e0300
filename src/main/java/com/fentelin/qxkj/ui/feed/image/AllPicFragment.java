/*
 * Shows one album's media as a grid and keeps the chosen set in a list owned by the
 * SelectionCallback, which this fragment reads and changes in place. selectAlbum stores the album
 * and its index, then refresh rebuilds the album name, the confirm counter and the grid from that
 * shared list. In browse mode the grid gains a leading camera cell, which moves every media one
 * position along. Taps on the album name and on the camera cell go to the CameraAlbumCallback;
 * previews, confirms and picture taps go to the SelectionCallback. The view reads both callbacks,
 * so they must be set before it is created.
 */
package com.fentelin.qxkj.ui.feed.image;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.base.util.XLTToast;
import com.fentelin.qxkj.server.bean.feed.MediaBean;

import java.util.ArrayList;

/**
 * The pictures of one album in a grid, each with its own check. In browse mode the first cell
 * takes a photo. The bar below switches album, previews the chosen ones or confirms them.
 */
public class AllPicFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    public interface CameraAlbumCallback {
        /** The camera cell was tapped. */
        void getProgressDialog();

        void onAlbumClick();
    }

    /**
     * The part of the selection contract that PreviewFragment also uses: the shared chosen list,
     * its limit, the original-size flag and confirmation.
     */
    public interface PreviewCallback {
        void onConfirm(boolean original);

        int getMaxCount();

        ArrayList<MediaBean> getSelectedMedia();

        boolean isOriginal();

        void setOriginal(boolean original);
    }

    /**
     * Adds what only the grid needs: a tap on a picture cell, the preview button and the mode that
     * decides whether the camera cell is shown.
     */
    public interface SelectionCallback extends PreviewCallback {
        void onItemClick(View v, int albumPosition, int position);

        void onPreviewClick();

        int getMode();
    }

    private CameraAlbumCallback cameraAlbumCallback;
    private SelectionCallback selectionCallback;
    private AlbumBean album;
    /**
     * The album index as given to selectAlbum, passed back unchanged with every picture tap.
     */
    private int albumPosition;
    private PicAdapter adapter;
    private TextView albumView, confirmView;

    public static AllPicFragment newInstance() {
        return new AllPicFragment();
    }

    public void setCameraAlbumCallback(CameraAlbumCallback callback) {
        this.cameraAlbumCallback = callback;
    }

    public void setSelectionCallback(SelectionCallback callback) {
        this.selectionCallback = callback;
    }

    /**
     * This may run before the view exists; refresh then does nothing, and onCreateView draws the
     * album later.
     */
    public void selectAlbum(AlbumBean album, int position) {
        this.album = album;
        this.albumPosition = position;
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_pic, container, false);
        GridView grid = (GridView) view.findViewById(R.id.grid);
        adapter = new PicAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        albumView = (TextView) view.findViewById(R.id.album_name);
        confirmView = (TextView) view.findViewById(R.id.confirm);
        albumView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        view.findViewById(R.id.preview).setOnClickListener(this);
        refresh();
        return view;
    }

    /**
     * Only FROM_BROWSE shows the camera cell; in any other mode the media start at position 0.
     */
    private boolean hasCamera() {
        return selectionCallback.getMode() == AllPicBrowserActivity.FROM_BROWSE;
    }

    private void refresh() {
        // The adapter is created in onCreateView, so a null adapter means there are no views to
        // update yet.
        if (adapter == null) {
            return;
        }
        albumView.setText(album == null ? getString(R.string.images_all) : album.getTitle());
        // For example, 2 chosen with a limit of 9 gives the confirm label followed by "(2/9)".
        confirmView.setText(String.format("%s(%d/%d)", getString(R.string.pic_confirm),
                selectionCallback.getSelectedMedia().size(), selectionCallback.getMaxCount()));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In browse mode the camera cell is position 0. When no album is set, taps on every other
        // cell are ignored.
        if (hasCamera() && position == 0) {
            cameraAlbumCallback.getProgressDialog();
        } else if (album != null) {
            // The grid position is passed as it is, so in browse mode it is one more than the
            // media's index in the album.
            selectionCallback.onItemClick(view, albumPosition, position);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.album_name) {
            cameraAlbumCallback.onAlbumClick();
        } else if (id == R.id.preview) {
            selectionCallback.onPreviewClick();
        } else if (id == R.id.confirm) {
            selectionCallback.onConfirm(selectionCallback.isOriginal());
        } else if (id == R.id.check) {
            toggle((MediaBean) v.getTag());
        }
    }

    /**
     * Changes the callback's list directly, so the grid, the confirm count and PreviewFragment all
     * see the same choice. For example, with 9 of 9 chosen, tapping an unchosen picture only shows
     * the limit toast, while tapping a chosen one frees a slot.
     */
    private void toggle(MediaBean bean) {
        ArrayList<MediaBean> selected = selectionCallback.getSelectedMedia();
        if (selected.contains(bean)) {
            selected.remove(bean);
            bean.setSelected(false);
        } else if (selected.size() >= selectionCallback.getMaxCount()) {
            XLTToast.makeText(getActivity(), getString(R.string.image_beyong_limit, selectionCallback.getMaxCount())).show();
        } else {
            selected.add(bean);
            bean.setSelected(true);
        }
        refresh();
    }

    private class PicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // For example, 5 media in browse mode give 6 cells; with no album in browse mode only
            // the camera cell remains.
            return (album == null ? 0 : album.getMedias().size()) + (hasCamera() ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // Returns null for the camera cell, which is how getView tells it apart. In browse
            // mode position 3 maps to media index 2.
            return hasCamera() ? (position == 0 ? null : album.getMedias().get(position - 1))
                    : album.getMedias().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pic, parent, false);
            }
            MediaBean bean = (MediaBean) getItem(position);
            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            TextView check = (TextView) convertView.findViewById(R.id.check);
            if (bean == null) {
                image.setImageDrawable(null);
                check.setText(R.string.pic_camera);
                // Cells are recycled, so the camera cell must drop any image and click listener
                // that a picture cell left on this view.
                check.setOnClickListener(null);
                check.setClickable(false);
            } else {
                ImageLoader.getInstance().displayImage(bean.genUrl(), image, ImageLoaderManager.DEFAULT_IMAGE_DISPLAYER_200);
                check.setText(selectionCallback.getSelectedMedia().contains(bean) ? "✔" : "○");
                // The tag carries the media to onClick, which hands it to toggle when the check is
                // tapped.
                check.setTag(bean);
                check.setOnClickListener(AllPicFragment.this);
            }
            return convertView;
        }
    }
}
