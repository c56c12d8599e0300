/*
 * Lists a class's catalog entries in a pinned-section list and opens the tapped entry through the
 * host activity, which must be both an OpenFileCallback and a ClassDetailActivity. A tap on a
 * non-trailer entry is refused when the activity reports no access. Otherwise the entry's ctype
 * decides the action: open all its sources, open the first source as a file, or play the first
 * source as video after a warning on non-wifi networks. The adapter's selected position follows
 * taps and OpenFileEvent posts. On destroy, the selected entry is saved as JSON in Preference,
 * keyed by its aid.
 */
package com.fentelin.qxkj.ui.school;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fentelin.qxkj.BaseCompatFragment;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.okhttp.GsonManager;
import com.fentelin.qxkj.base.util.FileUtil;
import com.fentelin.qxkj.base.util.NetWorkUtils;
import com.fentelin.qxkj.base.util.Preference;
import com.fentelin.qxkj.server.bean.school.CatalogData;
import com.fentelin.qxkj.server.bean.school.event.OpenFileEvent;
import com.fentelin.qxkj.ui.school.adapter.CatalogAdapter2;
import com.fentelin.qxkj.widget.PinnedSectionListView;
import com.fentelin.qxkj.widget.dialog.TipsDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 课程目录
 */
public class CatalogFragment extends BaseCompatFragment implements AdapterView.OnItemClickListener {

    /**
     * The arguments key that newInstance uses for the catalog list and onCreate reads back.
     */
    private static String KEY_DATA = "DATA";

    private CatalogAdapter2 adapter;
    private PinnedSectionListView listView;

    private ArrayList<CatalogData> catalogList;

    /**
     * Both fields point at the host activity. One is typed for the open callbacks and one is used
     * for the access check.
     */
    private OpenFileCallback openFileCallback;
    private ClassDetailActivity classActivity;
    private TipsDialog tipsDialog;

    /**
     * @param catalogList 目录数据
     * @return A new instance of fragment CatalogFragment.
     */
    public static CatalogFragment newInstance(ArrayList<CatalogData> catalogList) {
        CatalogFragment fragment = new CatalogFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_DATA, catalogList);
        fragment.setArguments(args);
        return fragment;
    }

    public CatalogFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement OpenFileCallback or is not a ClassDetailActivity fails
        // here with a ClassCastException.
        try {
            openFileCallback = (OpenFileCallback) activity;
            classActivity = (ClassDetailActivity) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement OpenFileCallback");
        }
    }

    @Override
    public void onDestroy() {
        // A position of -1 means no entry was selected, and then nothing is saved. Otherwise the
        // selected entry is stored as JSON under its aid.
        int position = adapter.getSelectedPosition();
        if(position != -1){
            CatalogData data = catalogList.get(position);
            Preference.getInstance().setLastOpenCatalogData(data.getAid(), GsonManager.getInstance().getGson().toJson(data));
        }
        // Unregistering here pairs with the registration in onCreate, so events stop once the
        // fragment is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens in onCreate, so OpenFileEvent posts are received before the view
        // exists.
        EventBus.getDefault().register(this);
        catalogList = getArguments().getParcelableArrayList(KEY_DATA);
        adapter = new CatalogAdapter2(getContext(), catalogList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_catalog, container, false);
        listView = (PinnedSectionListView) view.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CatalogData data = adapter.getItem(position);
        // Without access, only entries whose trailers value is 1 can be opened. Every other entry
        // shows a toast and stops here.
        if (!classActivity.hasAccess()) { // 没权限
            if (data.getTrailers() != 1) { // 非预览节
                showShortToast("请先参加该课程,进行付费后观看");
                return;
            }
        }

        int type = data.getCtype();
        // Entries of ctype 0 are never marked as selected.
        if(type != 0){
            adapter.setSelectedPosition(position);
        }

        switch (type) {

            // Type 1 passes the whole source list to the host.
            case 1:
                openFileCallback.openFiles(data.getSourcepath());
                break;
            // Type 3 opens only the first source, titled with its image name minus the extension.
            // An empty or missing source list does nothing.
            case 3:
                if (data.getSourcepath() != null && !data.getSourcepath().isEmpty()) {
                    openFileCallback.openFile(data.getSourcepath().get(0).filepath, FileUtil.getFileNameWithoutExt(data.getSourcepath().get(0).imgname));
                }
                break;
            // Any ctype other than 1, 2 or 3 takes no action.
            case 2: // 视频
                playCatalogItem(data);
                break;
        }
    }

    private void playCatalogItem(final CatalogData catalogData) {
        // Entries without a source do nothing.
        if (catalogData.getSourcepath() != null && !catalogData.getSourcepath().isEmpty()) {
            // The warning appears only when a network is up and its type name is not "wifi". With
            // no network at all, playback is requested directly.
            if (NetWorkUtils.isNetworkAvailable(getContext()) && !"wifi".equals(NetWorkUtils.getNetworkTypeName(getContext()))) {
                showWifiTipsDialog(new TipsDialog.OnClickRightBtnListener() {
                    @Override
                    public void onClick(View v) {
                        openFileCallback.openFileWithFlag(
                                catalogData.getSourcepath().get(0).filepath,
                                catalogData.getName(), false);
                    }
                });
            } else {
                openFileCallback.openFileWithFlag(
                        catalogData.getSourcepath().get(0).filepath,
                        catalogData.getName(), false);
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OpenFileEvent event) {
        // Lets another sender move the highlighted entry by position, with no bounds check here.
        int position = event.getPosition();
        adapter.setSelectedPosition(position);
    }

    private void showWifiTipsDialog(TipsDialog.OnClickRightBtnListener listener) {
        // The dialog and its message are created once and kept for later taps.
        if (tipsDialog == null) {
            tipsDialog = new TipsDialog();
            tipsDialog.setMsg("您当前使用的是2/3/4g网络,是否继续播放");
        }
        // 每次更新监听, 以播放当前点击的条目
        tipsDialog.setOnClickRightBtnListener(listener);
        // Uses the activity's support fragment manager, so the fragment must be attached when this
        // runs.
        tipsDialog.show(getActivity().getSupportFragmentManager(), "tipsDialog");
    }

    /**
     * The host activity implements this to open one file, a list of sources, or a file with a page
     * flag.
     */
    public interface OpenFileCallback {
        void openFile(String fileUrl, String title);

        void openFiles(List<CatalogData.SourcePathData> sourcepaths);

        /**
         * This fragment always passes false for isShowPage.
         */
        void openFileWithFlag(String fileUrl, String title, boolean isShowPage);
    }

}
