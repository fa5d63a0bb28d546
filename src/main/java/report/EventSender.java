package report;

/**
 * Outcome of one batch report; ReportManager2 always passes 0 as type.
 */
public interface EventSender {
    void onFailure(EventBatch target, int type, String reason);

    void onSuccess(EventBatch target);

}
