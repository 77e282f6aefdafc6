/*
 * An event that carries a list of shell data sources together with the ActionType stored in its
 * ActionEvent base.
 */
package com.lannevan.ui.actions.requests;

import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.ActionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Request to open a console or PuTTY session for one or more shell data sources.
 */
public class ActionRequest extends ActionEvent {

    private final List<ShellDataSource> dataSources;

    public ActionRequest(final ShellDataSource dataSource, final ActionType actionType) {
        // A single source is wrapped in a one-element list and passed to the list constructor.
        this(Collections.singletonList(dataSource), actionType);
    }

    public ActionRequest(final List<ShellDataSource> dataSources, final ActionType actionType) {
        super(actionType);
        // Copied so that later changes to the caller's list do not reach this request. The getter
        // returns this copy itself, so callers can still modify it.
        this.dataSources = new ArrayList<>(dataSources);
    }

    public List<ShellDataSource> getDataSources() {
        return dataSources;
    }

    public ActionType getActionType() {
        return getKind();
    }
}
