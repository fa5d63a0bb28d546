/*
 * Builds the headers, parameters and JSON body for one batch of event rows; sendReport sends
 * nothing when the body is null or empty.
 */
package report;

import com.reyun.solar.engine.report.SolarEngineEventTable;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public interface ReportDataBuilder {

    Map buildHeaders(List<SolarEngineEventTable> events);

    Map buildParams(List<SolarEngineEventTable> events);

    JSONArray buildBody(List<SolarEngineEventTable> currentEvents);

    ReportDataBuilder newBuilder();
}
