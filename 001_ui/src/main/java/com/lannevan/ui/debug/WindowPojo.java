/*
 * JAXB element "window" that stores one window's position, size, maximised and welcome-panel
 * flags, selected tab and list of tab pojos. The constructor gives every field a non-null default,
 * and plain setters replace the fields one by one. Equality compares every scalar field and treats
 * the two tab lists as multisets. hashCode mixes the scalars by position and adds the tab hashes
 * as a sum, so equals and hashCode both ignore tab order.
 */
package com.lannevan.ui.debug;

import com.lannevan.ui.bookmark2.TabItemBookmarkPojo;
import com.lannevan.ui.c.d.c.TabItemHostManagerPojo;
import com.lannevan.ui.c.f.b.TabItemSourcesPojo;
import com.lannevan.ui.d.b.TabItemSSHConsolePojo;
import com.lannevan.ui.functor.searchtail.TabItemFileScrollerPojo;
import com.lannevan.ui.functor.searchtail.TabItemSearchPojo;
import com.lannevan.ui.tabfilemanager.model.TabItemFileManagerPojo;
import com.lannevan.ui.i.b.TabItemHistoryPojo;
import com.lannevan.ui.status3.TabItemStatusPojo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.collections.CollectionUtils;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "window")
public class WindowPojo {

    /**
     * Tabs are written inside a "tabs" wrapper element, and only the listed pojo classes are bound
     * to child elements, each through its own root element name. A new tab type must be added to
     * this list before it can be written or read.
     */
    @XmlElementWrapper(name = "tabs")
    @XmlElementRefs({ @XmlElementRef(type = TabItemSearchPojo.class),
            @XmlElementRef(type = TabItemFileScrollerPojo.class),
            @XmlElementRef(type = TabItemSourcesPojo.class), @XmlElementRef(type = TabItemHistoryPojo.class),
            @XmlElementRef(type = TabItemStatusPojo.class), @XmlElementRef(type = TabItemBookmarkPojo.class),
            @XmlElementRef(type = TabItemFileManagerPojo.class),
            @XmlElementRef(type = TabItemHostManagerPojo.class),
            @XmlElementRef(type = TabItemSSHConsolePojo.class) })
    private List<TabItemPojo> tabItemPojoList;

    @XmlAttribute(name = "positionX")
    private Integer positionX;

    @XmlAttribute(name = "positionY")
    private Integer positionY;

    @XmlAttribute(name = "width")
    private Integer width;

    @XmlAttribute(name = "height")
    private Integer height;

    @XmlAttribute(name = "welcomePanel")
    private Boolean welcomePanel;

    @XmlAttribute(name = "maximised")
    private Boolean maximised;

    /**
     * Compared and hashed like the other attributes; nothing in this class checks it against the
     * size of the tab list.
     */
    @XmlAttribute(name = "selectedTab")
    private Integer selectedTab;

    /**
     * Every field starts non-null. equals calls equals on the other window's boxed values, and
     * hashCode iterates the tab list, so these defaults keep a fresh instance comparable.
     */
    public WindowPojo() {
        this.tabItemPojoList = new ArrayList<>();
        this.positionX = 0;
        this.positionY = 0;
        this.width = 0;
        this.height = 0;
        this.welcomePanel = false;
        this.maximised = false;
        this.selectedTab = 0;
    }

    /**
     * Returns the stored list itself, so adding to it changes this window's tabs, its equality and
     * its hash.
     */
    public List<TabItemPojo> getTabItemPojos() {
        return this.tabItemPojoList;
    }

    public Integer getPositionX() {
        return this.positionX;
    }

    public Integer getPositionY() {
        return this.positionY;
    }

    public Integer getWidth() {
        return this.width;
    }

    public Integer getHeight() {
        return this.height;
    }

    public Boolean getWelcomePanel() {
        return this.welcomePanel;
    }

    public Boolean getMaximised() {
        return this.maximised;
    }

    public Integer getSelectedTab() {
        return this.selectedTab;
    }

    /**
     * Keeps the given list as it is rather than copying it, so the caller still shares that list
     * afterwards.
     */
    public void setTabModels(final ArrayList<TabItemPojo> tabItemPojoList) {
        this.tabItemPojoList = tabItemPojoList;
    }

    public void setHeight(final Integer height) {
        this.height = height;
    }

    public void setWelcomePanel(final Boolean welcomePanel) {
        this.welcomePanel = welcomePanel;
    }

    public void setMaximised(final Boolean maximised) {
        this.maximised = maximised;
    }

    public void setWidth(final Integer width) {
        this.width = width;
    }

    public void setPositionY(final Integer positionY) {
        this.positionY = positionY;
    }

    public void setPositionX(final Integer positionX) {
        this.positionX = positionX;
    }

    public void setSelectedTab(final Integer selectedTab) {
        this.selectedTab = selectedTab;
    }

    @Override
    public boolean equals(final Object obj) {
        // instanceof also accepts subclasses of WindowPojo, and a null argument fails the test and
        // returns false.
        if (obj != null && obj instanceof WindowPojo) {
            final WindowPojo windowPojo = (WindowPojo) obj;

            final Integer positionX = windowPojo.getPositionX();
            final Integer positionY = windowPojo.getPositionY();
            final Integer width = windowPojo.getWidth();
            final Integer height = windowPojo.getHeight();
            final Boolean welcomePanel = windowPojo.getWelcomePanel();
            final Boolean maximised = windowPojo.getMaximised();
            final Integer selectedTabIndex = windowPojo.getSelectedTab();
            final List<TabItemPojo> tabItemPojos = windowPojo.getTabItemPojos();

            // Tabs of this window left after removing the other window's tabs once per occurrence.
            // A tab listed twice here must be listed twice there. Extra tabs in the other window
            // are counted the same way in the other direction.
            final Collection<TabItemPojo> disjunction = CollectionUtils.subtract(tabItemPojoList, tabItemPojos);
            final Collection<TabItemPojo> extra = CollectionUtils.subtract(tabItemPojos, tabItemPojoList);

            // Every scalar must match and both subtractions must be empty. With tabs [A, A, B]
            // here and [A, B] there, the first subtraction leaves [A], so the windows differ.
            return positionX.equals(this.positionX) && positionY.equals(this.positionY) && height.equals(this.height)
                    && width.equals(this.width) && welcomePanel.equals(this.welcomePanel)
                    && maximised.equals(this.maximised) && selectedTabIndex.equals(this.selectedTab)
                    && disjunction.isEmpty() && extra.isEmpty();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Null scalars add 0. Because each field is multiplied in by position, swapping values
        // changes the hash: height 1 and width 2 give 31*1+2 = 33 at that step, while height 2 and
        // width 1 give 63.
        result = prime * result + (positionX == null ? 0 : positionX.hashCode());
        result = prime * result + (positionY == null ? 0 : positionY.hashCode());
        result = prime * result + (height == null ? 0 : height.hashCode());
        result = prime * result + (width == null ? 0 : width.hashCode());
        result = prime * result + (welcomePanel == null ? 0 : welcomePanel.hashCode());
        result = prime * result + (maximised == null ? 0 : maximised.hashCode());
        result = prime * result + (selectedTab == null ? 0 : selectedTab.hashCode());
        // Tabs add to the hash regardless of list order. A null tab throws here.
        for (TabItemPojo t : tabItemPojoList)
            result += t.hashCode();
        return result;
    }
}
