/*
 * Root of the preferences XML. With field access, each field becomes an element named after the
 * field, so renaming a field makes older files lose that section. Every section is created with
 * its defaults, so a new model, or a file that lacks a section, still has usable values. The
 * getters return the live section objects, which preference pages edit in place. Some sections
 * have setters to swap in a whole object; general, search engine and data-source preferences can
 * only be changed through their getters.
 */
package com.lannevan.core.api.preferences;

import com.lannevan.core.api.fetch.search.SearchParameters;
import com.lannevan.core.api.loglevel.model.LogLevelConfigPreferences;
import com.lannevan.core.api.model.ResultOptions;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/** Root of all user preferences, persisted as one XML document. */
@XmlRootElement(name = "userPreferences")
@XmlAccessorType(XmlAccessType.FIELD)
public class UserPreferencesModel {

    private GeneralPreferences generalPreferences = new GeneralPreferences();
    private ResultOptions resultOptions = new ResultOptions();
    /**
     * Stored under the element name searchEnginePreferences, although its type is
     * SearchParameters.
     */
    private SearchParameters searchEnginePreferences = new SearchParameters();
    private ProxyPreferences proxyPreferences = new ProxyPreferences();
    private SshConsolePreferences sshConsolePreferences = new SshConsolePreferences();
    private VisibleColumnsPreferences visibleColumnsPreferences = new VisibleColumnsPreferences();
    private LogLevelConfigPreferences logLevelConfigPreferences = new LogLevelConfigPreferences();
    private SecurityPreferences securityPreferences = new SecurityPreferences();
    private DataSourcesPreferences dataSourcesPreferences = new DataSourcesPreferences();

    public GeneralPreferences getGeneralPreferences() {
        return generalPreferences;
    }

    public ResultOptions getResultOptions() {
        return resultOptions;
    }

    public void setResultOptions(ResultOptions resultOptions) {
        this.resultOptions = resultOptions;
    }

    public SearchParameters getSearchEnginePreferences() {
        return searchEnginePreferences;
    }

    /** The search engine preferences, as passed to the fetch service. */
    public SearchParameters getSearchParameters() {
        // Returns the same object as getSearchEnginePreferences, so changes through either getter
        // are seen by both.
        return searchEnginePreferences;
    }

    public ProxyPreferences getProxyPreferences() {
        return proxyPreferences;
    }

    public void setProxyPreferences(ProxyPreferences proxyPreferences) {
        this.proxyPreferences = proxyPreferences;
    }

    public SshConsolePreferences getSshConsolePreferences() {
        return sshConsolePreferences;
    }

    public void setSshConsolePreferences(SshConsolePreferences sshConsolePreferences) {
        this.sshConsolePreferences = sshConsolePreferences;
    }

    public VisibleColumnsPreferences getVisibleColumnsPreferences() {
        return visibleColumnsPreferences;
    }

    public void setVisibleColumnsPreferences(VisibleColumnsPreferences visibleColumnsPreferences) {
        this.visibleColumnsPreferences = visibleColumnsPreferences;
    }

    public LogLevelConfigPreferences getLogLevelConfigPreferences() {
        return logLevelConfigPreferences;
    }

    public void setLogLevelConfigPreferences(LogLevelConfigPreferences logLevelConfigPreferences) {
        this.logLevelConfigPreferences = logLevelConfigPreferences;
    }

    public SecurityPreferences getSecurityPreferences() {
        return securityPreferences;
    }

    public void setSecurityPreferences(SecurityPreferences securityPreferences) {
        this.securityPreferences = securityPreferences;
    }

    public DataSourcesPreferences getDataSourcesPreferences() {
        return dataSourcesPreferences;
    }

    /** Start-up behaviour of the application. */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class GeneralPreferences {

        /**
         * All three start-up options default to true. Only showWelcomePageOnStartup has a setter;
         * the other two are set only by JAXB from the XML.
         */
        private boolean restoreSessionView = true;
        private boolean makeUpdateCheckOnStartup = true;
        private boolean showWelcomePageOnStartup = true;

        public boolean getRestoreSessionView() {
            return restoreSessionView;
        }

        public boolean isMakeUpdateCheckOnStartup() {
            return makeUpdateCheckOnStartup;
        }

        public boolean isShowWelcomePageOnStartup() {
            return showWelcomePageOnStartup;
        }

        public void setShowWelcomePageOnStartup(boolean showWelcomePageOnStartup) {
            this.showWelcomePageOnStartup = showWelcomePageOnStartup;
        }
    }
}
