/*
 * Builds the user's personal home screen: a zooming scroll view whose header shows the avatar and
 * name, and whose content rows each open another screen. onCreateView inflates three pieces, wires
 * every clickable view to this fragment's onClick, and then fills the header from
 * AccountManager.getUserInfo2() through refreshUserInfo. The fragment stays subscribed to the
 * default EventBus from onCreate to onDestroy, and three main-thread handlers update the screen. A
 * name change sets the name text, a file path reloads the avatar, and any FlagHolder reruns
 * refreshUserInfo. onClick sends every tap except the login text through LoginGuard before opening
 * a screen.
 */
package com.fentelin.qxkj.ui.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentelin.qxkj.BaseCompatFragment;
import com.fentelin.qxkj.LsgApplication;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.event.FlagHolder;
import com.fentelin.qxkj.event.TextHolder;
import com.fentelin.qxkj.base.server.AccountManager;
import com.fentelin.qxkj.base.server.bean.SchoolData;
import com.fentelin.qxkj.base.util.AppLogger;
import com.fentelin.qxkj.base.util.ImageLoaderManager;
import com.fentelin.qxkj.base.widget.pulltozoomview.PullToZoomScrollViewEx;
import com.fentelin.qxkj.server.bean.user.event.ModifyUserNameEvent;
import com.fentelin.qxkj.ui.feed.InviteAttentionActivity;
import com.fentelin.qxkj.ui.shop.ShoppingCartActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @node 我家
 */
public class MineHomeFragment extends BaseCompatFragment implements View.OnClickListener {


    private PullToZoomScrollViewEx scrollView;

    private TextView nameText;
    private TextView loginText;
    private ImageView avatarImage;
    private ImageView shoppingImage;
    private LinearLayout avatarLayout;
    private LinearLayout topicLayout;
    private LinearLayout childInfoLayout;
    private LinearLayout orderLayout;
    private LinearLayout integralLayout;
    private LinearLayout collectionLayout;
    private LinearLayout inviteLayout;
    private LinearLayout suggestionLayout;
    private LinearLayout settingLayout;
    private LinearLayout approvalLayout;

    /**
     * School used by the approval row. It is assigned only when refreshUserInfo shows that row,
     * and it is read only by the ll_my_approval click.
     */
    private SchoolData schoolData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registering here and unregistering in onDestroy ties the subscription to the fragment's
        // whole life, not to the view's. The handlers touch views that onCreateView sets up.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ModifyUserNameEvent modifyUserNameEvent) {
        // A null name leaves the current text as it is, so the label never shows null.
        if (modifyUserNameEvent.getName() != null) {
            nameText.setText(modifyUserNameEvent.getName());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TextHolder textHolder) {
        if (textHolder.getText() != null && !textHolder.equals("")) {
            // The text is used as a file path. decodeFile returns null for an unreadable or
            // non-image file, and the check below then keeps the avatar already shown.
            Bitmap copenTopBitmap = BitmapFactory.decodeFile(textHolder.getText());
            if (copenTopBitmap != null) {
                avatarImage.setImageBitmap(copenTopBitmap);
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_mine_home, container, false);

        initViews(view);
        refreshUserInfo();

        return view;
    }


    private void refreshUserInfo() {
        // getUserInfo2() is called again for each field, so every read sees whatever the account
        // holds at that moment.
        String name = AccountManager.getUserInfo2().realname;
        String avartarUrl = AccountManager.getUserInfo2().avartar;
        AppLogger.d("avartarUrl==>" + avartarUrl);

        // A uid of 0 counts as signed out, which shows the login prompt instead of the name. Any
        // other uid hides the prompt and shows realname, even when that is null.
        if (AccountManager.getUserInfo2().uid == 0L) {
            loginText.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.GONE);
        } else {
            loginText.setVisibility(View.GONE);
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(name);
        }
        // The avatar is loaded from the URL whether or not the user is signed in. R.mipmap.tx is
        // passed as both image options, so a missing URL or a failed load still shows that default
        // picture.
        ImageLoaderManager.getInstance().displayImage(
                avartarUrl,
                avatarImage,
                ImageLoaderManager.createImgOptions(R.mipmap.tx, R.mipmap.tx),
                null,
                null);

        List<SchoolData> schooldata = AccountManager.getUserInfo2().schooldata;
        // The approval row needs all four conditions: signed in, group owner, and a school list
        // that is neither null nor empty. Only the first school is kept. With two schools, for
        // example, schooldata.get(0) is stored and the second is ignored. In every other case the
        // row is hidden and schoolData keeps any earlier value.
        if (isLoggedIn() && isGroupOwner() && schooldata != null && !schooldata.isEmpty()) {
            approvalLayout.setVisibility(View.VISIBLE);
            schoolData = schooldata.get(0);
        } else {
            approvalLayout.setVisibility(View.GONE);
        }
    }

    private void initViews(View view) {

        scrollView = (PullToZoomScrollViewEx) view.findViewById(R.id.scroll_view);

        // Header, zoom and content are inflated with no parent because the scroll view attaches
        // them in the last three calls of this method. Their children must be looked up on each
        // inflated view, not on the fragment's root.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.item_mine_header, null, false);
        nameText = (TextView) header.findViewById(R.id.tv_name);
        loginText = (TextView) header.findViewById(R.id.tv_login);
        avatarLayout = (LinearLayout) header.findViewById(R.id.ll_avatar);
        avatarImage = (ImageView) header.findViewById(R.id.iv_avatar);
        shoppingImage = (ImageView) header.findViewById(R.id.iv_shopping);
        shoppingImage.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        loginText.setOnClickListener(this);

        View zoomView = LayoutInflater.from(getContext()).inflate(R.layout.item_mine_zoom, null, false);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.item_mine_content, null, false);

        topicLayout = (LinearLayout) contentView.findViewById(R.id.ll_topice);
        childInfoLayout = (LinearLayout) contentView.findViewById(R.id.ll_child_info);
        orderLayout = (LinearLayout) contentView.findViewById(R.id.ll_order);
        integralLayout = (LinearLayout) contentView.findViewById(R.id.ll_integral);
        collectionLayout = (LinearLayout) contentView.findViewById(R.id.ll_collection);
        inviteLayout = (LinearLayout) contentView.findViewById(R.id.ll_invite_friends);
        suggestionLayout = (LinearLayout) contentView.findViewById(R.id.ll_suggestion);
        settingLayout = (LinearLayout) contentView.findViewById(R.id.ll_setting);
        approvalLayout = (LinearLayout) contentView.findViewById(R.id.ll_my_approval);

        topicLayout.setOnClickListener(this);
        childInfoLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        integralLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);
        suggestionLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        approvalLayout.setOnClickListener(this);

        scrollView.setHeaderView(header);
        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentView);
    }


    @Override
    public void onClick(View view) {
        // every entry except the login button requires a logged-in user
        if (view.getId() != R.id.tv_login && LoginGuard.requireLogin(3, getContext())) {
            return;
        }

        switch (view.getId()) {

            case R.id.tv_login:
                LoginMainActivity.start(getContext(), true);
                break;
            case R.id.ll_avatar:
                UserInfoActivity.start(getContext());
                break;
            case R.id.iv_shopping:
                Intent intent1 = new Intent(getContext(), ShoppingCartActivity.class);
                startActivity(intent1);
                break;

            case R.id.ll_topice:
                MyTopicActivity.start(getContext());
                break;
            case R.id.ll_child_info:

                // Child info opens only when the first child record has a nonzero baobaouid. With
                // no list, an empty list, or a first uid of 0, the user goes to the personal-info
                // completion screen instead. Here return and break end the method the same way.
                if (AccountManager.getUserInfo2().baobaodata == null ||
                        AccountManager.getUserInfo2().baobaodata.isEmpty() ||
                        AccountManager.getUserInfo2().baobaodata.get(0).baobaouid == 0L) {
                    PerfectPersonalInfoActivity.start(getContext(), true);
                    return;
                }
                ChildInfoActivity.start(getContext());
                break;
            case R.id.ll_order:
                // The intent is built with the application context but started from the fragment's
                // context, so the new screen runs in this activity's task.
                Intent intent = new Intent(LsgApplication.getContext(), MyOrderActivity.class);
                getContext().startActivity(intent);
                break;
            case R.id.ll_integral:
                Intent intentIntegral = new Intent(LsgApplication.getContext(), MyPointsActivity.class);
                getContext().startActivity(intentIntegral);
                break;

            case R.id.ll_collection:
                Intent intentCollection = new Intent(LsgApplication.getContext(), MyCollectionActivity.class);
                getContext().startActivity(intentCollection);
                break;

            case R.id.ll_invite_friends:
                InviteAttentionActivity.startForType(getContext(), 1);
                break;
            case R.id.ll_suggestion:
                SuggestionActivity.start(getContext());
                break;
            case R.id.ll_setting:
                SettingActivity.start(getContext());
                break;

            case R.id.ll_my_approval:
                // This row is visible only after refreshUserInfo has set schoolData, so its
                // schoolid is the first school's.
                ApprovalActivity.start(getContext(), schoolData.schoolid);
                break;

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FlagHolder flagHolder) {
        // The FlagHolder's content is not read. Any posted FlagHolder rereads the whole account
        // and redraws the header and the approval row.
        refreshUserInfo();
    }

}
