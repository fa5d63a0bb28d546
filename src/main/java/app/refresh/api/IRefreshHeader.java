package app.refresh.api;

import com.sobot.widget.refresh.layout.constant.RefreshState;

/**
 * A pull-to-refresh header, told of the layout's state changes.
 */
public interface IRefreshHeader {
    void onStateChanged(IRefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);

    /**
     * @return how long, in ms, the finished state stays shown
     */
    int onFinish(IRefreshLayout refreshLayout, boolean success);
}
