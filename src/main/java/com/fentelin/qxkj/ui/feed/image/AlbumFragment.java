/*
 * Lists the albums passed to setAlbums as plain text rows and tells the listener which row was
 * tapped. Each row's position matches the album's index in that list, because the titles are built
 * from it in order. onCreateView reads both the albums and the listener, so setAlbums and
 * setAlbumSelectedListener must be called before the view is created.
 */
package com.fentelin.qxkj.ui.feed.image;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The device's albums, each with its number of pictures; a tap chooses one.
 */
public class AlbumFragment extends Fragment {

    public interface OnAlbumSelectedListener {
        void onAlbumSelected(int position);
    }

    private OnAlbumSelectedListener listener;
    /**
     * Starts empty, so a fragment shown without setAlbums draws an empty list.
     */
    private ArrayList<AlbumBean> albums = new ArrayList<AlbumBean>();

    public static AlbumFragment newInstance(Bundle args) {
        AlbumFragment fragment = new AlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setAlbumSelectedListener(OnAlbumSelectedListener listener) {
        this.listener = listener;
    }

    public void setAlbums(ArrayList<AlbumBean> albums) {
        this.albums = albums;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        list.setBackgroundColor(0xFFFFFFFF);
        ArrayList<String> titles = new ArrayList<String>();
        for (AlbumBean album : albums) {
            // For example, an album titled Camera holding 12 media becomes "Camera (12)".
            titles.add(String.format("%s (%d)", album.getTitle(), album.getMedias().size()));
        }
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onAlbumSelected(position);
            }
        });
        return list;
    }
}
