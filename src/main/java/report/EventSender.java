package report;

/**
 * Outcome of one batch report; ReportSender always passes 0 as type.
 */
public interface EventSender {
    void onFailure(EventBatch target, int type, String reason);

    void onSuccess(EventBatch target);

}
