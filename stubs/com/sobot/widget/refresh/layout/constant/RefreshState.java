// Stand-in for the vendor refresh library's RefreshState (no registry serves that library):
// the states the project's header handles.
package com.sobot.widget.refresh.layout.constant;

public enum RefreshState {
    None,
    PullDownToRefresh,
    Loading,
    ReleaseToRefresh,
    ReleaseToTwoLevel,
    RefreshReleased,
    Refreshing
}
