package com.lannevan.core.local.service;

import com.lannevan.core.api.preferences.UserPreferencesDelegate;
import com.lannevan.core.api.service.data.DataService;
import com.lannevan.core.kernel.spring.annotation.DataServiceBean;
import com.lannevan.core.kernel.spring.annotation.DataServiceKind;

/** Data access of the local machine; holds the user preferences its limits come from. */
@DataServiceBean(kind = DataServiceKind.LOCAL)
public class LocalDataService implements DataService {

    private volatile UserPreferencesDelegate preferencesDelegate;

    @Override
    public void setPreferencesDelegate(UserPreferencesDelegate delegate) {
        this.preferencesDelegate = delegate;
    }
}
