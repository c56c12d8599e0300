/*
 * A vertical LinearLayout that stacks an ImageView above a TextView so they act as one
 * picture-with-caption control. In XML use, initAttr reads size, text, image, gap and color into
 * fields, and init() then builds both children and applies those fields once. After that, the
 * public setters write straight to the child views, and the stored fields are not read again.
 */
package com.fentelin.qxkj.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentelin.qxkj.base.R;

/**
 * 图片上文字的Button
 * 
 */
public class ImageTextButton extends LinearLayout {

    /**
     * Both children are created in init() and are non-null once a constructor returns, which the
     * setters below rely on.
     */
    private ImageView imageView;
    private TextView textView;
    /** 文本大小 */
    private int textSize;
    /** 文本内容 */
    private String text;
    /** 图片的资源id */
    private int imgResId;
    /** 文本与图片之间的空间 */
    private float textImgSpace;
    /** 文本颜色 */
    private int textColor;

    public ImageTextButton(Context context) {
        super(context);
        // textSize stays 0 here, so init() skips setTextSize and the TextView keeps its own
        // default size.
        textColor = context.getResources().getColor(R.color.text_main);
        init(context);
    }

    public ImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before init(), which applies these fields to the child views.
        // With the one-argument constructor they keep their zero or null defaults, except the text color.
        initAttr(context, attrs);
        init(context);
    }

    // 获取布局属性
    private void initAttr(Context context, AttributeSet attrs) {
        // The TypedArray is recycled at the end of this method, after every attribute has been
        // copied into a field.
        TypedArray localTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ImageTextButton);
        // 文本大小
        textSize = localTypedArray.getDimensionPixelSize(
                R.styleable.ImageTextButton_text_size, 20);

        text = localTypedArray.getString(R.styleable.ImageTextButton_text);

        // 获得图片的资源id
        imgResId = localTypedArray.getResourceId(
                R.styleable.ImageTextButton_src, 0);

        // getDimension keeps fractional pixels, e.g. 5.6px, which init() truncates to a 5px
        // margin. The fallback 5 is already in pixels, not dp.
        textImgSpace = localTypedArray.getDimension(
                R.styleable.ImageTextButton_img_text_space, 5);

        textColor = localTypedArray.getColor(
                R.styleable.ImageTextButton_text_color,
                context.getResources().getColor(R.color.text_main));
        localTypedArray.recycle();
    }

    private void init(Context context) {
        imageView = new ImageView(context);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams);

        textView = new TextView(context);
        LinearLayout.LayoutParams param = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The gap is a top margin on the text because the image sits above it in the vertical
        // layout.
        param.topMargin = (int) textImgSpace;
        param.gravity = Gravity.CENTER;
        textView.setLayoutParams(param);

        textView.setTextColor(textColor);
        // A non-zero size is applied as raw pixels because getDimensionPixelSize has already
        // converted it from its XML unit.
        if (textSize != 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        if (text != null) {
            textView.setText(text);
        }

        if (imgResId != 0) {
            imageView.setImageResource(imgResId);
        }

        this.setOrientation(VERTICAL);

        addView(imageView);
        addView(textView);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Returns what the TextView currently shows, including text set later through setText, not the
     * attribute value kept in the text field.
     */
    public String getText() {
        return textView.getText().toString();
    }

    public void setSrc(int resId) {
        imageView.setImageResource(resId);
    }

    public void setSrc(Drawable resId) {
        imageView.setImageDrawable(resId);
    }

    public void setSrc(Bitmap bmp) {
        imageView.setImageBitmap(bmp);
    }
}
