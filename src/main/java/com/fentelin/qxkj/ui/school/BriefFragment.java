/*
 * Shows a class brief: title, star rating, comment count, a free or priced label, HTML content and
 * a like toggle. newInstance passes the ClassBriefData in the arguments bundle. onCreate seeds
 * likeCount and liked from it, and onCreateView finds and fills the views. A tap on the like view,
 * once the network and login checks pass, flips the selected state and the count locally. Liking
 * also plays a float-up animation. Either way a praise request goes through ClassService with no
 * callback.
 */
package com.fentelin.qxkj.ui.school;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fentelin.qxkj.BaseCompatFragment;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.util.NetWorkUtils;
import com.fentelin.qxkj.server.ClassService;
import com.fentelin.qxkj.server.bean.school.ClassBriefData;
import com.fentelin.qxkj.server.bean.school.ReqPraise;
import com.fentelin.qxkj.ui.user.LoginGuard;

/**
 * 课程简介
 */
public class BriefFragment extends BaseCompatFragment implements View.OnClickListener {

    /**
     * The arguments key under which newInstance stores the brief data and onCreate reads it back.
     */
    private final static String KEY_DATA = "data";

    private ClassBriefData briefData;
    private TextView titleView3;
    private RatingBar ratingBar;
    private TextView evaluateCountView;
    private TextView priceView;
    private TextView contentView;
    private TextView praiseAnimView;
    private TextView praiseView;

    private ClassService praiseSender;

    /**
     * The like count and liked flag are local copies taken from the brief data. Taps change only
     * these copies and the view.
     */
    private int likeCount;
    private boolean liked;
    /**
     * Built on the first like and reused for every later like.
     */
    private AnimatorSet praiseAnimator;

    /**
     * @param data 简介数据
     * @return A new instance of fragment BriefFragment.
     */
    public static BriefFragment newInstance(ClassBriefData data) {
        // The data travels as a Parcelable in the arguments, so onCreate can read it again when
        // the framework recreates the fragment.
        BriefFragment fragment = new BriefFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    public BriefFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This needs arguments set by newInstance. A fragment built without them has no data to
        // read here.
        briefData = getArguments().getParcelable(KEY_DATA);
        likeCount = briefData.getLikecount();
        // Only an islike value of 1 counts as liked. Any other value starts unliked.
        liked = briefData.getIslike() == 1;
        praiseSender = new ClassService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_brief, container, false);
        initViews(view);
        bindData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews(View view) {
        titleView3 = (TextView) view.findViewById(R.id.tv_class_name);    
        ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        evaluateCountView = (TextView) view.findViewById(R.id.tv_evaluate_number);
        praiseView = (TextView) view.findViewById(R.id.tv_praise);
        priceView = (TextView) view.findViewById(R.id.tv_price);
        contentView = (TextView) view.findViewById(R.id.tv_content);
        praiseAnimView = (TextView) view.findViewById(R.id.tv_praise_anim);

        praiseView.setOnClickListener(this);
        // The local like state starts the praise view selected, and onClick reads that selected state to
        // choose between liking and unliking.
        if (liked) {
            // The selected state is what onClick reads to choose between liking and unliking.
            praiseView.setSelected(true);
        }
    }

    private void bindData() {
        titleView3.setText(briefData.getTitle());
        ratingBar.setRating(briefData.getStarcount());
        evaluateCountView.setText(briefData.getCommentcount() + getString(R.string.school_evaluate_number_end));
        // An ispay of 0 shows the free label in the free colour. Any other value shows the yen
        // sign before the price, for example "￥" and 99 gives "￥99".
        if (briefData.getIspay() == 0) {
            priceView.setTextColor(getResources().getColor(R.color.text_free));
            priceView.setText(getString(R.string.school_text_free));
        } else {
            priceView.setTextColor(getResources().getColor(R.color.text_charge));
            priceView.setText( "￥" + briefData.getPrice());
        }
        // The content is HTML and is turned into styled text before display.
        contentView.setText(Html.fromHtml(briefData.getContent()));
        praiseView.setText(String.valueOf(likeCount));
    }


    @Override
    public void onClick(View view) {
        // Without a network the tap only shows a toast, and neither the count nor the selection
        // changes.
        if (!NetWorkUtils.isNetworkAvailable(getContext())) {
            showShortToast(getString(R.string.main_disable_network));
            return;
        }
        switch (view.getId()) {
            case R.id.tv_praise:
            // Proceeds only when requireLogin returns false. Both branches then send the same
            // ReqPraise, which carries only the class aid and has a null callback, so the count
            // shown is never checked against a reply.
            if (!LoginGuard.requireLogin(3, getContext())) {
                if (praiseView.isSelected()) { // 取消赞
                    praiseView.setSelected(false);
                    liked = false;
                    // Unliking never goes below zero. From 0, the decrement gives -1, which is
                    // reset to 0.
                    if (--likeCount < 0) {
                        likeCount = 0;
                    }
                    praiseView.setText(String.valueOf(likeCount));
                } else { // 添加赞
                    praiseView.setSelected(true);
                    liked = true;
                    playPraiseAnimation();
                    // The count is pre-incremented, so a count of 5 shows 6.
                    praiseView.setText(String.valueOf(++likeCount));
                }
                // 发送赞请求
                praiseSender.praiseClass(new ReqPraise(briefData.getAid()), null);
            }
                break;
        }
    }

    private void playPraiseAnimation() {
        // The animator set is created once. Later likes only restart it.
        if (praiseAnimator == null) {
            praiseAnimator = new AnimatorSet();

            // Animates the view's y position from 10 to 0 while it grows to 1.3 times its size and
            // fades to 0.3 alpha, all together.
            ObjectAnimator transYAnimator = ObjectAnimator.ofFloat(praiseAnimView, "y", 10, 0);
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(praiseAnimView, "scaleX", 1f, 1.3f);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(praiseAnimView, "scaleY", 1f, 1.3f);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(praiseAnimView, "alpha", 1f, 0.3f);
            praiseAnimator.play(transYAnimator)
                    .with(scaleXAnimator)
                    .with(scaleYAnimator)
                    .with(alphaAnimator);
            // The whole effect lasts half a second.
            praiseAnimator.setDuration(500);
            praiseAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The floating view is hidden once the animation finishes. It stays visible if
                    // the animation is cancelled.
                    praiseAnimView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }

        // The view is made visible before each start because the end listener hid it after the
        // previous run.
        praiseAnimView.setVisibility(View.VISIBLE);
        praiseAnimator.start();
    }


}
