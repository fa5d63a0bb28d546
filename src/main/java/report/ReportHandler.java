/*
 * Runs on the ReportManager's own handler thread and turns message codes into manager calls: 1001
 * starts a report, 1003 restores stored events, 1000 reloads the pending count and 1002 runs the
 * cleanup pass.
 */
package report;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ReportHandler extends Handler {
    public final ReportManager manager;
    public ReportHandler(Looper looper, ReportManager manager) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void dispatchMessage(Message msg) {
        // super runs any posted callback or handleMessage first; codes without a case below are
        // ignored.
        super.dispatchMessage(msg);
        switch (msg.what) {
            case 1001: // periodic report
                this.manager.reportAll();
                break;
            case 1003: // restore stored events
                this.manager.scheduleRestore();
                break;
            case 1000: // load pending count
                this.manager.initCountAsync();
                break;
            case 1002: // periodic cleanup
                this.manager.retryReport();
                break;
        }
    }
}
