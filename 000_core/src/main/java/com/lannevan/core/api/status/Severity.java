package com.lannevan.core.api.status;

/** Severity of a status or feedback message shown in the status log. */
public enum Severity {

    ERROR(2), EXCEPTION(3), INFO(0), INFO_FEEDBACK(0), WARN(1);

    private final Integer order;

    Severity(int order) {
        this.order = order;
    }

    /** Rank for sorting: the higher, the more serious. */
    public Integer getOrder() {
        return order;
    }
}
