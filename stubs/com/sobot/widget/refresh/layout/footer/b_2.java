// Stand-in for the vendor refresh library's base of its classic header and footer (no registry
// serves that library): the fields and members the project's ClassicsHeader uses.
package com.sobot.widget.refresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.refresh.api.IRefreshLayout;
import security.level.SpinnerStyle;
import ui.drawable.LoadingDrawable;

public abstract class b_2 extends RelativeLayout {
    public ImageView mArrowView;
    public ImageView mProgressView;
    public TextView mTitleText;
    public a_2 mArrowDrawable;
    public LoadingDrawable mProgressDrawable;
    public int mFinishDuration = 500;
    public SpinnerStyle mSpinnerStyle = SpinnerStyle.NONE;

    public b_2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPrimaryColor(int color) {
        setBackgroundColor(color);
    }

    public b_2 setAccentColor(int color) {
        mTitleText.setTextColor(color);
        if (mArrowDrawable != null) {
            mArrowDrawable.a(color);
            mArrowView.invalidateDrawable(mArrowDrawable);
        }
        if (mProgressDrawable != null) {
            mProgressDrawable.setColor(color);
            mProgressView.invalidateDrawable(mProgressDrawable);
        }
        return this;
    }

    public int onFinish(IRefreshLayout refreshLayout, boolean success) {
        if (mProgressDrawable != null) {
            mProgressDrawable.stop();
        }
        mProgressView.animate().cancel();
        mProgressView.setVisibility(View.GONE);
        return mFinishDuration;
    }
}
