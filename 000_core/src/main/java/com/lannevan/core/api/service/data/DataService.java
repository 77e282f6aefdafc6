package com.lannevan.core.api.service.data;

import com.lannevan.core.api.preferences.UserPreferencesDelegate;

/** Access to the data of local or shell data sources. */
public interface DataService {

    /** Gives the service the user preferences it reads its limits from. */
    void setPreferencesDelegate(UserPreferencesDelegate delegate);
}
