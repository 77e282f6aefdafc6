/*
 * JAXB root element "desktop" that holds the saved windows together with the release version they
 * were written under. Equality and hashing compare the version and treat the windows as a
 * multiset, ignoring their order.
 */
package com.lannevan.ui.debug;

import com.lannevan.Application2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@XmlRootElement(name = "desktop")
@XmlAccessorType(XmlAccessType.FIELD)
public class DesktopPojo {

    @XmlAttribute(name = "version")
    private String version = Application2.getAppInfo().getReleaseVersion();

    @XmlElement(name = "window")
    private final List<WindowPojo> windows;

    public DesktopPojo() {
        this.windows = new ArrayList<>();
    }

    public List<WindowPojo> getWindows() {
        return this.windows;
    }

    public int getWindowCount() {
        return this.windows == null ? 0 : this.windows.size();
    }

    public void addWindow(final WindowPojo windowPojo) {
        // Appends without any checks, so null and duplicate windows are kept, and both count in
        // equals.
        this.windows.add(windowPojo);
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final DesktopPojo desktopPojo = (DesktopPojo) o;

        // Case-sensitive, and two missing versions count as equal.
        if (!StringUtils.equals(getVersion(), desktopPojo.getVersion())) {
            return false;
        }

        // isEqualCollection also counts duplicates, so a list holding [w, w] does not equal one
        // holding [w].
        final List<WindowPojo> windowsB = desktopPojo.getWindows();

        // Both desktops must hold the same windows, in any order
        return CollectionUtils.isEqualCollection(windows, windowsB);
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Version first, then the sum of the window hashes, so the same windows in another order
        // give the same hash.
        result = 31 * result + (version == null ? 0 : version.hashCode());
        int windowsHash = 0;
        for (WindowPojo w : getWindows()) {
            // Null windows add 0 to the sum.
            windowsHash += (w == null ? 0 : w.hashCode());
        }
        result = 31 * result + windowsHash;
        return result;
    }
}
