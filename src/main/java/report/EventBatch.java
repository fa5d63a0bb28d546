/*
 * Carries the rows sent as one report, so the result callbacks receive exactly the rows that were
 * sent.
 */
package report;

import com.reyun.solar.engine.report.SolarEngineEventTable;

import java.util.List;

public class EventBatch {
    public final List<SolarEngineEventTable> events;

    public EventBatch(List<SolarEngineEventTable> events) {
        this.events = events;
    }

    public List<SolarEngineEventTable> getEvents() {
        return events;
    }
}
