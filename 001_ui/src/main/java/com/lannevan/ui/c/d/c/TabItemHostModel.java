/*
 * Holds the live state of a host manager tab: the loaded host list, host groups, a filter text and
 * a shell host form model. setHostsAndFilter and clearHosts replace the host list and then push it
 * to the registered hostsLoader callback, so a loader must be set before either is called;
 * disposeModel drops that callback. cloneModel copies the state into a new model, while toPojo3
 * keeps only id, name and order for saving.
 */
package com.lannevan.ui.c.d.c;

import com.lannevan.ui.listeners.ValueHandler;
import com.lannevan.ui.model.CloneableModel;
import com.lannevan.ui.importer.HostSettings;
import com.lannevan.ui.hosts.tab.HostTabFactory;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.debug.TabItemPojo;
import com.lannevan.ui.n.d.BaseTabItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.custom.CTabFolder;

/**
 * Model of the host manager tab item.
 */
public class TabItemHostModel extends AbstractItemModel {

    private final List<HostSettings> hosts = new ArrayList<>();
    private final List<Map<String, List<HostSettings>>> hostGroups = new ArrayList<>();
    private String filterText = "";
    private ShellHostFormModel formModel;
    private ValueHandler<List<HostSettings>> hostsLoader;
    private static final String defaultTitle;

    public TabItemHostModel() {
        super(defaultTitle, true);
        this.formModel = new ShellHostFormModel();
    }

    public ShellHostFormModel getFormModel() {
        return formModel;
    }

    @Override
    public CloneableModel cloneModel() {
        boolean flag = ShellHostFormModel.flag;
        final TabItemHostModel result = new TabItemHostModel();
        result.setId(this.getId());
        result.setName(this.getName());
        result.setOrder(this.getOrder());
        // The form model is cloned in turn, but the host and group lists get only their elements
        // copied, so both models share the same HostSettings and group map objects.
        result.formModel = (ShellHostFormModel) this.getFormModel().cloneModel();
        result.filterText = this.filterText;
        result.hosts.addAll(this.hosts);
        result.hostGroups.addAll(this.hostGroups);
        if (equalityToggle) {
            ShellHostFormModel.flag = !flag;
        }
        return result;
    }

    @Override
    public TabItemPojo toPojo3() {
        final TabItemHostManagerPojo pojo = new TabItemHostManagerPojo();
        pojo.setId(this.getId());
        pojo.setName(this.getName());
        pojo.setOrder(this.getOrder());
        return pojo;
    }

    @Override
    public BaseTabItem createTabItem(CTabFolder folder, int style) {
        return new HostTabFactory().create(folder, this, style);
    }

    public List<HostSettings> getHosts() {
        // Returns a copy so callers cannot change the stored list; the elements themselves are
        // shared.
        return new ArrayList<>(hosts);
    }

    public void setHostsAndFilter(List<HostSettings> hosts, String filter) {
        this.hosts.clear();
        this.hosts.addAll(hosts);
        this.filterText = filter;
        // Passes the caller's list, not the internal copy, to the loader.
        hostsLoader.handleEvent(hosts);
    }

    public void clearHosts() {
        this.hosts.clear();
        hostsLoader.handleEvent(hosts);
    }

    public void setHostsLoader(ValueHandler<List<HostSettings>> hostsLoader) {
        this.hostsLoader = hostsLoader;
    }

    public String getFilterText() {
        return filterText;
    }

    public List<Map<String, List<HostSettings>>> getHostGroups() {
        return new ArrayList<>(hostGroups);
    }

    public void setHostGroups(List<Map<String, List<HostSettings>>> hostGroups) {
        this.hostGroups.clear();
        this.hostGroups.addAll(hostGroups);
    }

    @Override
    public void disposeModel() {
        // Returns early for models that are not disposable or already disposed, so a second call
        // leaves the parent's disposal untouched.
        if (!isDisposable() || isDisposed()) {
            return;
        }
        hostsLoader = null;
        super.disposeModel();
    }

    static {
        defaultTitle = "";
    }
}
