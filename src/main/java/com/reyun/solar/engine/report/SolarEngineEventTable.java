/*
 * Wraps a stored TrackingEvent with the name of its process and a send counter; most getters read
 * straight through to the event, so they show its current state.
 */
package com.reyun.solar.engine.report;

import app.tracking.TrackingEvent;

/**
 * One row of a tracker's event table: the event, the process that stored it and how often it
 * was sent.
 */
public class SolarEngineEventTable {
    public final TrackingEvent event;
    public final String processName;
    /**
     * The only mutable field of the row itself; the caller keeps it up to date, since nothing here
     * increments it.
     */
    public int reportCount;

    public SolarEngineEventTable(TrackingEvent event, String processName, int reportCount) {
        this.event = event;
        this.processName = processName;
        this.reportCount = reportCount;
    }

    public TrackingEvent getEvent() {
        return event;
    }

    public String getEventId() {
        return event.getEventId();
    }

    public int getLogCount() {
        return event.getLogCount();
    }

    public int getPriority() {
        return event.getPriority();
    }

    public String getProcessName() {
        return processName;
    }

    public int getReportCount() {
        return reportCount;
    }

    public String getSessionId() {
        return event.getSessionId();
    }

    public int getStatus() {
        return event.getStatus();
    }

    public boolean isReady() {
        return event.isReady();
    }

    public void setReportCount(int reportCount) {
        this.reportCount = reportCount;
    }

    public void setStatus(int status) {
        // Writes through to the shared event, so every holder of that event sees the new status.
        event.setStatus(status);
    }
}
