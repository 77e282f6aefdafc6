package com.lannevan.ui.autofind;

import com.lannevan.core.api.async.callback.ApiCallback;
import com.lannevan.core.api.logging.activity.LogLevel;
import com.lannevan.core.api.request.ApiRequestContext;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.debug.ItemModel;

import org.apache.log4j.Logger;

/**
 * A base class for callback handlers.  Provides logging and error reporting,
 * and empty defaults for the remaining callback methods.
 * @param <T> the type of the callback data
 */
public abstract class BaseCallback<T> extends ApiCallback<T> {

    private static final Logger LOG = Logger.getLogger(BaseCallback.class);

    private final ItemModel uiConfig;
    private final ApiRequestContext apiConfig;

    /**
     * Protected constructor.
     * @param uiConfig ui model (falls back to the selected tab's model when null)
     * @param apiConfig api config object
     */
    protected BaseCallback(ItemModel uiConfig, ApiRequestContext apiConfig) {
        this.uiConfig = uiConfig != null ? uiConfig : WorkbenchUtils.getSelectedTab().getTabKind();
        this.apiConfig = apiConfig;
    }

    /**
      * {@inheritDoc}
      */
    @Override
    public void log(LogLevel level, String message) {
        LOG.info(level + "\t" + message);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onError(Exception exception) {
        LOG.error(exception.getMessage(), exception);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFinish() {}

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {}

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResult(T result) {}

    /**
     * {@inheritDoc}
     */
    @Override
    public ApiRequestContext getApiConfig() {
        return apiConfig;
    }

    /**
     * Gets the ui config.
     * @return returns the ui model
     */
    public ItemModel getUiConfig() {
        return uiConfig;
    }
}
