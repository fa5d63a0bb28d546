package com.reyun.solar.engine.report;

import app.tracking.TrackingEvent;

/**
 * One row of a tracker's event table: the event, the process that stored it and how often it
 * was sent.
 */
public class SolarEngineEventTable {
    public final TrackingEvent event;
    public final String processName;
    public int reportCount;

    public SolarEngineEventTable(TrackingEvent event, String processName, int reportCount) {
        this.event = event;
        this.processName = processName;
        this.reportCount = reportCount;
    }

    public TrackingEvent a() {
        return event;
    }

    public TrackingEvent getEvent() {
        return a();
    }

    public String b() {
        return event.getEventId();
    }

    public int c() {
        return event.getLogCount();
    }

    public int d() {
        return event.getPriority();
    }

    public String e() {
        return processName;
    }

    public int f() {
        return reportCount;
    }

    public String g() {
        return event.getSessionId();
    }

    public int h() {
        return event.getStatus();
    }

    public boolean i() {
        return event.isReady();
    }

    public void j(int reportCount) {
        this.reportCount = reportCount;
    }

    public void k(int status) {
        event.setStatus(status);
    }
}
