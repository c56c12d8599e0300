/*
 * Lets the user browse the device's images grouped by folder, pick some, preview them, take a new
 * photo, and then either return the picks to the caller or post them as a feed. onCreate reads the
 * mode from the intent. Browse and post modes show AllPicFragment and start AlbumLoadTask, which
 * queries MediaStore off the main thread, groups images by folder, and on completion puts an
 * all-images album first and selects it in the grid. Preview mode shows a PreviewFragment at once
 * and loads nothing. The fragments reach the activity through the callback interfaces and share
 * the selectedMedia list.
 */
package com.fentelin.qxkj.ui.feed.image;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.server.network.TaskManager;
import com.fentelin.qxkj.base.util.BitmapUtil;
import com.fentelin.qxkj.base.util.FileUtil;
import com.fentelin.qxkj.base.util.Preference;
import com.fentelin.qxkj.base.util.XLTToast;
import com.fentelin.qxkj.base.widget.CommonAlertDialog;
import com.fentelin.qxkj.server.CircleApi;
import com.fentelin.qxkj.server.bean.feed.Feeds;
import com.fentelin.qxkj.server.bean.feed.MediaBean;
import com.fentelin.qxkj.server.bean.feed.PostToParam;
import com.fentelin.qxkj.util.CameraLauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllPicBrowserActivity extends BaseCompatActivity implements
        AllPicFragment.CameraAlbumCallback, AllPicFragment.PreviewCallback, AllPicFragment.SelectionCallback,
        CameraLauncher.CameraLauncherListener {
    /**
     * Values for EXTRA_FROM. FROM_BROWSE and FROM_PREVIEW return MediaBean results. FROM_POST and
     * FROM_POST_NEW_TASK post a feed. Any other value makes finishWithSelection return plain path
     * strings.
     */
    public static final int FROM_BROWSE = 0;
    public static final int FROM_POST = 1;
    public static final int FROM_PREVIEW = 2;
    public static final int FROM_POST_NEW_TASK = 4;
    public static final String EXTRA_FROM = "com.fentelin.qxkj.ui.feed.image.from";
    public static final String EXTRA_MAX_COUNT = "com.fentelin.qxkj.ui.feed.image.max";
    // 源文件
    public static final String EXTRA_ORIGINAL = "com.fentelin.qxkj.ui.feed.image_original";
    public static final String EXTRA_POST_TO = "com.fentelin.qxkj.ui.feed.image.postto";
    public static final String EXTRA_PREVIEW_POS = "com.fentelin.qxkj.ui.feed.image.preview_pos";
    /**
     * In browse and preview results this key carries MediaBean parcelables. In the fallback branch
     * of finishWithSelection it carries path strings instead. Preview mode also reads its starting
     * selection from it.
     */
    public static final String EXTRA_SELECTED_PATH = "key_selected_path";
    private static final String LOG_TAG = "pic";
    /**
     * These request codes tell onActivityResult whether a result came from the camera or from
     * PicturePreviewActivity.
     */
    private static final int REQUEST_CAMERA = 1001;
    private static final int REQUEST_PREVIEW = 1003;

    /**
     * Set from EXTRA_FROM in onCreate, defaulting to FROM_BROWSE. It decides which result format
     * and which finishing path are used.
     */
    public int mode; //当前模式
    public int maxCount;
    public PostToParam postTo;
    //选中的图片
    public ArrayList<MediaBean> selectedMedia;
    public boolean original = false;
    public boolean pendingOriginal = false;

    //相册的列表
    private ArrayList<MediaBean> allMedia = new ArrayList<MediaBean>();
    /**
     * Once loading finishes, index 0 is the all-images album and the folder albums follow.
     * Positions from AlbumFragment and from onItemClick index into this list.
     */
    private ArrayList<AlbumBean> albums = new ArrayList<AlbumBean>();
    /**
     * Read back from the saved bundle only in browse mode, and written back in onSaveInstanceState
     * when not null.
     */
    private String savedPath;
    private CommonAlertDialog warnDialog;
    private AllPicFragment picFragment;
    private CameraLauncher cameraLauncher;


    /**
     * Starts posting mode with room for 50 picks and original off. onCreate finishes the activity
     * with a toast when postTo is missing or invalid.
     */
    public static void startPost(Context context, PostToParam postTo) {
        Intent intent = new Intent(context, AllPicBrowserActivity.class);
        intent.putExtra(EXTRA_FROM, FROM_POST);
        intent.putExtra(AllPicBrowserActivity.EXTRA_MAX_COUNT, 50);
        intent.putExtra(AllPicBrowserActivity.EXTRA_ORIGINAL, false);
        intent.putExtra(EXTRA_POST_TO, postTo);
        context.startActivity(intent);
    }

    /**
     * Same as startPost, but opens without a transition animation, and onCreate finishes without a
     * toast when postTo is missing or invalid.
     */
    public static void startPostNewTask(Context context, PostToParam postTo) {
        Intent intent = new Intent(context, AllPicBrowserActivity.class);
        intent.putExtra(EXTRA_FROM, FROM_POST_NEW_TASK);
        intent.putExtra(AllPicBrowserActivity.EXTRA_MAX_COUNT, 50);
        intent.putExtra(AllPicBrowserActivity.EXTRA_ORIGINAL, false);
        intent.putExtra(EXTRA_POST_TO, postTo);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_browser);
        // Reset before the intent is read, so only browse and preview modes can turn it on. Post
        // modes always start with it false.
        original = false;
        Intent intent = getIntent();
        if (null != intent) {//初始化相关的数据
            mode = intent.getIntExtra(EXTRA_FROM, FROM_BROWSE);
            // maxCount defaults to 9 when the extra is absent. Preview mode overrides it to 9
            // below.
            maxCount = intent.getIntExtra(EXTRA_MAX_COUNT, 9);
            if (mode == FROM_BROWSE) {
                original = intent.getBooleanExtra(EXTRA_ORIGINAL, false);
                if (null != savedInstanceState) {
                    savedPath = savedInstanceState.getString("path");
                }
            } else if (mode == FROM_PREVIEW) {
                maxCount = 9;
                selectedMedia = intent.getParcelableArrayListExtra(EXTRA_SELECTED_PATH);
                if (selectedMedia == null) {
                    selectedMedia = new ArrayList<MediaBean>();
                }
                int previewPos = intent.getIntExtra(EXTRA_PREVIEW_POS, 0);
                original = intent.getBooleanExtra(EXTRA_ORIGINAL, false);
                PreviewFragment previewFragment = PreviewFragment.newInstance(null);
                previewFragment.setPreviewCallback(this);
                previewFragment.setPosition(previewPos);
                previewFragment.setSelectedOnly(true);
                getSupportFragmentManager().beginTransaction().add(R.id.fl_pic_browser_content, previewFragment)
                        .commit();
                return;
            }
            // postTo is read in every non-preview mode but only validated in the two post modes.
            postTo = intent.getParcelableExtra(EXTRA_POST_TO);
            if (FROM_POST == mode) {
                if (postTo == null || !postTo.isValid()) {
                    XLTToast.makeText(this,
                            R.string.post_to_select).show();
                    finish();
                }
            }
            if (FROM_POST_NEW_TASK == mode) {
                if (postTo == null || !postTo.isValid()) {
                    finish();
                }
            }
        }
        // Grid modes always start with an empty selection, whatever the intent carried.
        selectedMedia = new ArrayList<MediaBean>();
        picFragment = AllPicFragment.newInstance();
        picFragment.setCameraAlbumCallback(this);
        picFragment.setSelectionCallback(this);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_pic_browser_content, picFragment)
                .commit();
        // Loading starts after the grid fragment is added, because onLoaded hands the finished
        // all-images album to picFragment.
        loadAlbums();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            if (REQUEST_CAMERA == requestCode && cameraLauncher != null) {
                cameraLauncher.onCameraCancel();
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (cameraLauncher != null) {
                // When a launcher exists, the captured file is announced to the media scanner so
                // MediaStore indexes it for later album loads.
                File selectedFile = cameraLauncher.onCameraReturn();
                Uri uri = Uri.fromFile(selectedFile);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            } else {
                // Without a launcher, the captured path comes from the "savepath" extra. The photo
                // is added to a copy of the current picks and returned at once, and nothing
                // happens if the extra is empty.
                String path = data != null ? data.getStringExtra("savepath") : null;
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    Uri uri = Uri.fromFile(file);
                    sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

                    Intent cameraIntent = new Intent();
                    ArrayList<MediaBean> realSelected = new ArrayList<MediaBean>();
                    realSelected.addAll(selectedMedia);
                    MediaBean mediaBean = new MediaBean();
                    mediaBean.setPath(path);
                    mediaBean.setSelected(true);
                    // Dividing by 1000 turns milliseconds into seconds, the same unit MediaStore
                    // uses for DATE_MODIFIED. This keeps the value comparable with loaded images
                    // when submitFeed takes the maximum.
                    mediaBean.setModified(System.currentTimeMillis() / 1000);
                    realSelected.add(mediaBean);
                    cameraIntent.putParcelableArrayListExtra(AllPicBrowserActivity.EXTRA_SELECTED_PATH, realSelected);
                    cameraIntent.putExtra(AllPicBrowserActivity.EXTRA_ORIGINAL, original);
                    setResult(Activity.RESULT_OK, cameraIntent);
                    clearSelection();
                    finish();
                }
            }
        } else if (requestCode == REQUEST_PREVIEW && data != null) {
            // Only action 1 is handled. Its "path" extra is added as a new selected item after the
            // existing picks, and the activity finishes with that list.
            int action = data.getIntExtra("action", -1);
            if (action == 1) {
                String cutedPath = data.getStringExtra("path");


                Intent cameraIntent = new Intent();
                ArrayList<MediaBean> realSelected = new ArrayList<MediaBean>();
                realSelected.addAll(selectedMedia);
                MediaBean mediaBean = new MediaBean();
                mediaBean.setPath(cutedPath);
                mediaBean.setSelected(true);
                mediaBean.setModified(System.currentTimeMillis() / 1000);
                realSelected.add(mediaBean);
                cameraIntent.putParcelableArrayListExtra(AllPicBrowserActivity.EXTRA_SELECTED_PATH, realSelected);
                cameraIntent.putExtra(AllPicBrowserActivity.EXTRA_ORIGINAL, original);
                setResult(Activity.RESULT_OK, cameraIntent);
                clearSelection();
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * The fragment's camera request arrives through this callback and is passed straight on to
     * launchCamera.
     */
    @Override
    public void getProgressDialog() {
        launchCamera();
    }

    /**
     * 点击某个专辑
     */
    @Override
    public void onAlbumClick() {
        showAlbumList();

    }

    /**
     * Opens a full-screen preview of one album at the tapped position. On the back stack, pressing
     * back returns to the grid.
     */
    @Override
    public void onItemClick(View v, int albumPosition, int position) {
        PreviewFragment previewFragment = PreviewFragment.newInstance(null);
        previewFragment.setPreviewCallback(this);
        if (mode == FROM_BROWSE) {
            // In browse mode the grid position is shifted down by one before it is used as the
            // preview index. Other modes use it unchanged.
            previewFragment.setPosition(position - 1);
        } else {
            previewFragment.setPosition(position);
        }
        previewFragment.setAlbum(albums.get(albumPosition));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out,
                R.anim.push_right_in, R.anim.push_right_out);
        transaction.replace(
                R.id.fl_pic_browser_content, previewFragment);
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    @Override
    public void onPreviewClick() {
        if (selectedMedia == null || selectedMedia.size() == 0) {
            Toast.makeText(this, R.string.image_select_nothing,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        PreviewFragment previewFragment = PreviewFragment.newInstance(null);
        previewFragment.setPreviewCallback(this);
        previewFragment.setPosition(0);
        previewFragment.setSelectedOnly(true);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out,
                R.anim.push_right_in, R.anim.push_right_out);
        transaction.replace(R.id.fl_pic_browser_content, previewFragment);
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (savedPath != null) {
            outState.putString("path", savedPath);
        }
        if (cameraLauncher != null) {
            cameraLauncher.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (mode == FROM_BROWSE) {
            String[] permissions = new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (checkPermissions(permissions)) {
                cameraLauncher = new CameraLauncher(this,
                        REQUEST_CAMERA, this);
                cameraLauncher.onRestoreInstanceState(savedInstanceState);
            }
        }
    }

    /**
     * 加载相册
     */
    private void loadAlbums() {
        new AlbumLoadTask().execute();

    }

    /**
     * 清除所有选中的图片
     */
    private void clearSelection() {
        selectedMedia.clear();
        selectedMedia = null;
    }

    /**
     * 切换相册
     */
    private void selectAlbum(AlbumBean aBean, int albumPosition) {
        getSupportFragmentManager().popBackStack();
        picFragment.selectAlbum(aBean, albumPosition);
    }

    /**
     * 显示相册列表
     */
    private void showAlbumList() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        AlbumFragment fragment = AlbumFragment.newInstance(null);
        // The position is checked against albums before use, so a tap arriving while the list is
        // being rebuilt cannot index past its end.
        fragment.setAlbumSelectedListener(new AlbumFragment.OnAlbumSelectedListener() {

            @Override
            public void onAlbumSelected(int position) {
                Log.d(LOG_TAG, "onAlbumItemClick position = " + position
                        + "  total size = " + albums.size());
                if (albums != null && position < albums.size()) {
                    AlbumBean album = albums.get(position);
                    selectAlbum(album, position);
                }

            }
        });
        fragment.setAlbums(albums);
        transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out,
                R.anim.push_right_in, R.anim.push_right_out);
        transaction.replace(R.id.fl_pic_browser_content, fragment);
        transaction.addToBackStack((String) null);
        transaction.commit();

    }


    @Override
    public void onConfirm(boolean original) {
        finishWithSelection(original);
    }


    /**
     * Shows a toast and stays open when nothing is picked. Browse and preview modes return a copy
     * of the picks with the original flag. Post modes post a feed and finish from within that
     * path. Any other mode returns only the file paths.
     */
    private void finishWithSelection(boolean original) {
        if (selectedMedia == null || selectedMedia.size() == 0) {
            Toast.makeText(this, R.string.image_select_nothing,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        Intent selectIntent = new Intent();
        if (mode == FROM_BROWSE || FROM_PREVIEW == mode) {
            ArrayList<MediaBean> realSelected = new ArrayList<MediaBean>();
            realSelected.addAll(selectedMedia);
            selectIntent.putParcelableArrayListExtra(EXTRA_SELECTED_PATH,
                    realSelected);
            selectIntent.putExtra(EXTRA_ORIGINAL, original);
        } else if (FROM_POST == mode || FROM_POST_NEW_TASK == mode) {
            if (selectedMedia != null && selectedMedia.size() > 0) {
                // The warning appears only when the preference asks for it, Wi-Fi is not connected
                // and some other network is. In all other cases the feed is posted straight away.
                if (Preference.getInstance().needWarnNoWifi()
                        && !TaskManager.wifiConnected && TaskManager.networkConnected) {
                    showNoWifiDialog();
                    return;
                }
            }
            submitFeed();
            return;
        } else {
            ArrayList<String> realSelected = new ArrayList<String>();
            for (MediaBean bean : selectedMedia) {
                realSelected.add(bean.getPath());
            }
            selectIntent.putStringArrayListExtra(EXTRA_SELECTED_PATH,
                    realSelected);
        }
        setResult(Activity.RESULT_OK, selectIntent);
        clearSelection();
        finish();
    }

    /**
     * The dialog is built once and reused. Its negative button dismisses it and posts anyway, and
     * the positive button only dismisses. Every time it is shown, the stored warning count goes
     * up.
     */
    private void showNoWifiDialog() {
        if (warnDialog == null) {
            warnDialog = new CommonAlertDialog(this);
            warnDialog.setTitle(R.string.main_prompt);
            warnDialog.setCancelable(true);
            warnDialog.setNegativeButton(
                    getString(R.string.post_nofiwi_continue),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            warnDialog.dismiss();
                            submitFeed();
                        }
                    });
            warnDialog.setMessage(R.string.post_nofiwi_hint);
            warnDialog.setPositiveButton(getString(R.string.post_nofiwi_break), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    warnDialog.dismiss();
                }
            });
        }
        warnDialog.show();
        Preference.getInstance().incWarnNoWifi();
    }

    /**
     * 发布图片
     */
    private void submitFeed() {
        //发布图片
        if (selectedMedia != null && selectedMedia.size() != 0) {
            // graphtime is the newest modification time among the picks. For example, picks
            // modified at 100, 250 and 180 give 250.
            long graphtime = 0;
            for (MediaBean bean : selectedMedia) {
                graphtime = Math.max(graphtime, bean.getModified());
            }
            Feeds feed = new Feeds();
            feed.ispl = 1;
            feed.graphtime = graphtime;
            feed.attachinfo = new ArrayList<MediaBean>();
            feed.attachinfo.addAll(selectedMedia);
            feed.isUseOriginal = original;
            // postTo was checked for null and validity in onCreate for both post modes, which are
            // the only modes that reach this method.
            feed.circle_type = postTo.circleType;
            feed.circle_id = postTo.circleId;
            CircleApi.postFeed(feed);
            clearSelection();
            finish();
        }
    }

    /**
     * 启动相机
     */
    private void launchCamera() {
        // The camera starts only when checkPermissions returns true. onPermissionsGranted starts
        // it with the same 720 by 1280 limits once the permissions are granted.
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (checkPermissions(permissions)) {
            cameraLauncher = new CameraLauncher(this,
                    REQUEST_CAMERA, this);
            cameraLauncher.setWidthLimit(720);
            cameraLauncher.setHeightLimit(1280);
            cameraLauncher.launchCamera();
        }
    }

    @Override
    public void onPermissionsGranted(Map<String, Boolean> permissionStats) {
        // A null or empty map does nothing. A denied camera permission gets the camera toast.
        // Otherwise the loop counts grants up to the first one that is not granted.
        if (permissionStats != null && permissionStats.size() != 0) {
            Boolean cameraPermission = permissionStats.get(Manifest.permission.CAMERA);
            if (cameraPermission != null && !cameraPermission) {
                XLTToast.makeText(this, getText(R.string.permission_camera_info),
                        1).show();
            } else {
                int count = 0;
                for (Boolean p : permissionStats.values()) {
                    if (p != null && p) {
                        count++;
                    } else {
                        break;
                    }
                }
                // count equals the map size only when every entry is true. For example, three
                // entries with one false stop the count below 3, so the storage toast is shown and
                // the camera does not start.
                if (count != permissionStats.size()) {
                    XLTToast.makeText(this, getText(R.string.permission_storage_info),
                            1).show();
                } else {
                    cameraLauncher = new CameraLauncher(this,
                            REQUEST_CAMERA, this);
                    cameraLauncher.setWidthLimit(720);
                    cameraLauncher.setHeightLimit(1280);
                    cameraLauncher.launchCamera();
                }
            }
        }
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public int getMaxCount() {
        return maxCount;
    }

    @Override
    public ArrayList<MediaBean> getSelectedMedia() {
        // The list is recreated lazily, so fragments calling this after clearSelection get an
        // empty list rather than null.
        if (selectedMedia == null) {
            selectedMedia = new ArrayList<MediaBean>();
        }
        return selectedMedia;
    }

    @Override
    public boolean isOriginal() {
        return original;
    }

    @Override
    public void setOriginal(boolean original) {
        this.original = original;
    }

    @Override
    public void onImageReady(File file) {
        Intent previewIntent = new Intent(AllPicBrowserActivity.this, PicturePreviewActivity.class);
        previewIntent.putExtra("from", 1);
        previewIntent.putExtra("path", file.getAbsolutePath());
        startActivityForResult(previewIntent, REQUEST_PREVIEW);
    }


    /**
     * Compresses a list of images on a worker thread and reports start, finish or cancellation to
     * an optional listener on the main thread. The listener must be set before execute, or
     * onPreExecute will not see it.
     */
    static class CompressTask extends AsyncTask<ArrayList<MediaBean>, Void, ArrayList<String>> {

        public interface CompressListener {
            public void onCompressStart();

            public void onCompressFinished(ArrayList<String> paths);

            public void onCompressCancelled();
        }

        private Context context;
        private CompressListener listener = null;
        CompressTask(Context context) {
            this.context = context;
        }

        public void setListener(CompressListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onCompressStart();
            }

        }

        @SuppressWarnings("unchecked")
        protected ArrayList<String> compressImages(
                ArrayList<MediaBean>... params) {
            ArrayList<MediaBean> datas = null;
            if (params.length > 0) {
                datas = params[0];
            }
            if (datas == null || datas.isEmpty()) {
                return null;
            }
            ArrayList<String> paths = new ArrayList<String>();
            for (MediaBean item : datas) {
                String pathString = compressFile(item.getPath());
                paths.add(pathString);
            }
            return paths;

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (listener != null) {
                listener.onCompressCancelled();
            }
        }

        /**
         * Runs on the main thread through onPostExecute. It receives null when the input was
         * missing or empty.
         */
        protected void onCompressed(ArrayList<String> paths) {
            super.onPostExecute(paths);
            Log.d(LOG_TAG, "CompressTask onPostExecurte  ");
            if (listener != null) {
                listener.onCompressFinished(paths);
            }
        }

        @Override
        protected ArrayList<String> doInBackground(
                ArrayList<MediaBean>... params) {
            return compressImages(params);
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            onCompressed(result);
        }

        /**
         * Writes a generated ".jpg" file into the external "baobao" directory. If
         * BitmapUtil.compressImage fails, the source path is returned, so the output list has one
         * entry per input, in input order.
         */
        private String compressFile(String path) {
            File upFileCompress = FileUtil.getExternalPath(context,
                    "baobao");
            File outPutFile = new File(upFileCompress,
                    FileUtil.genUploadFileName(".jpg"));
            if (BitmapUtil.compressImage(path, outPutFile)) {
                return outPutFile.getAbsolutePath();
            }
            return path;
        }
    }

    /**
     * An inner task, because it needs the activity's content resolver and writes allMedia and
     * albums. Those writes happen in onLoaded on the main thread, never in the background.
     */
    class AlbumLoadTask extends AsyncTask<Void, Void, List<MediaBean>> {

        private ArrayList<AlbumBean> loadedAlbums;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Queries external images of five MIME types, newest modified first, and skips rows with
         * an empty path or a size of zero or less. Each image is grouped under its parent
         * directory. It returns null if the cursor is null or the task is cancelled mid-scan.
         */
        protected List<MediaBean> loadImages(Void... params) {
            List<MediaBean> beans = new ArrayList<MediaBean>();
            String where = MediaStore.Images.Media.MIME_TYPE + " in ( ?,?,?,?,? ) ";
            String[] whereArgs = new String[]{"image/jpeg", "image/png", "image/jpg", "image/x-ms-bmp", "image/vnd.wap.wbmp"};
            String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
            Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver cr = getContentResolver();
            HashMap<Integer, MediaBean> sources = new HashMap<Integer, MediaBean>();
            Map<String, AlbumBean> albumMap = new HashMap<String, AlbumBean>();
            Cursor cursor = null;
            try {
                cursor = cr.query(mediaUri, null, where, whereArgs, sortOrder);
                if (cursor == null) {
                    return null;
                }
                while (cursor.moveToNext()) {
                    // Cancellation is checked once per row, so a cancelled task stops without
                    // reading the rest of the cursor.
                    if (isCancelled()) {
                        return null;
                    }
                    String path = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    String displayName = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.TITLE));
                    long timeCreated = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                    long timeModified = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                    int imageId = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.Images.Media._ID));
                    int size = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.Images.Media.SIZE));
                    if (TextUtils.isEmpty(path) || size <= 0) {
                        continue;
                    }
                    MediaBean bean = new MediaBean();
                    bean.setImageId(imageId);
                    bean.setSize(size);
                    bean.setModified(timeModified);
                    bean.setPath(path);
                    bean.setParentPath(new File(path).getParent());
                    // The first image seen in a folder creates its album. Because rows come newest
                    // first, that image becomes the album cover, using its thumbnail path when set
                    // and its file path otherwise.
                    if (!albumMap.containsKey(bean.getParentPath())) {
                        AlbumBean albumBean = new AlbumBean();
                        ArrayList<MediaBean> mediaBeans = new ArrayList<MediaBean>();
                        mediaBeans.add(bean);
                        String coverString = null;
                        if (!TextUtils.isEmpty(bean.getThumbnailPath())) {
                            coverString = bean.getThumbnailPath();
                        } else {
                            coverString = bean.getPath();
                        }
                        albumBean.setCoverPath(coverString);
                        // The title is the last segment of the folder path. For example,
                        // "/sdcard/DCIM/Camera" gives "Camera".
                        albumBean.setTitle(bean.getParentPath().substring(bean
                                .getParentPath().lastIndexOf("/") + 1, bean
                                .getParentPath().length()));
                        albumBean.setMedias(mediaBeans);
                        albumBean.setTime(bean.getModified());
                        albumMap.put(bean.getParentPath(), albumBean);
                    } else {
                        AlbumBean albumBean = albumMap.get(bean.getParentPath());
                        // The album time stays at the newest modification time among its images,
                        // which is the key sortAlbums orders by.
                        albumBean.setTime(Math.max(albumBean.getTime(),
                                bean.getModified()));
                        albumBean.getMedias().add(bean);
                    }
                    beans.add(bean);
                    sources.put(imageId, bean);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // onLoaded later copies this list into albums and puts the all-images album in front
            // of it.
            loadedAlbums = buildAlbums(albumMap);
            sortAlbums(loadedAlbums);

            return beans;
        }

        /**
         * Copies the map values into a list in hash-map order. The order is then fixed by
         * sortAlbums.
         */
        private ArrayList<AlbumBean> buildAlbums(
                Map<String, AlbumBean> albumMap) {
            if (albumMap == null) {
                return null;
            }
            ArrayList<AlbumBean> albums = new ArrayList<AlbumBean>();
            for (String key : albumMap.keySet()) {
                albums.add(albumMap.get(key));
            }
            return albums;
        }

        /**
         * Newest album time first. Collections.sort is stable, so albums with equal times keep
         * their order from buildAlbums. For example, times 300, 500 and 300 sort to 500, 300, 300.
         */
        private void sortAlbums(ArrayList<AlbumBean> albums) {
            if (albums != null) {
                Collections.sort(albums, new Comparator<AlbumBean>() {
                    @Override
                    public int compare(AlbumBean hs1, AlbumBean hs2) {
                        // 按时间倒序，时间相同视为相等
                        if (hs1.getTime() == hs2.getTime()) {
                            return 0;
                        }
                        if (hs1.getTime() < hs2.getTime()) {
                            return 1;
                        }
                        return -1;
                    }

                });
            }
        }

        @Override
        protected List<MediaBean> doInBackground(Void... params) {
            return loadImages(params);
        }

        @Override
        protected void onPostExecute(List<MediaBean> result) {
            onLoaded(result);
        }

        /**
         * Runs on the main thread. A null result is treated as no images. The cover of the
         * all-images album is its newest image, and is left empty when there are none.
         */
        protected void onLoaded(List<MediaBean> beans) {
            super.onPostExecute(beans);
            List<MediaBean> realBeans = beans;
            if (beans == null) {
                realBeans = new ArrayList<MediaBean>();
            }
            allMedia.clear();
            allMedia.addAll(realBeans);
            String coverPath = "";
            if (allMedia.size() > 0) {
                coverPath = TextUtils.isEmpty(allMedia.get(0)
                        .getThumbnailPath()) ? allMedia.get(0).getPath() : allMedia
                        .get(0).getThumbnailPath();
            }
            AlbumBean aBean = new AlbumBean();
            aBean.setMedias(allMedia);
            aBean.setTitle(getString(R.string.images_all));
            aBean.setCoverPath(coverPath);
            // When loading was cancelled or the query failed, loadedAlbums is null and the old
            // folder albums are kept. A new all-images album is still added at index 0.
            if (loadedAlbums != null) {
                albums.clear();
                albums.addAll(loadedAlbums);
            }
            albums.add(0, aBean);
            // Shows the all-images album, at position 0, in the grid as soon as loading completes.
            picFragment.selectAlbum(aBean, 0);
        }

    }
}
