/*
 * Builds table data sets. createModel derives a RowStore from the adapter and passes it to
 * createModelWithSchema. That method asks the database factory for a data source and wraps the row
 * store, data source and adapter in a TableFacade. One shared instance is reached through
 * getInstance.
 */
package com.lannevan.ui.table.data;

import com.lannevan.core.api.status.listener.StatusListener;
import com.lannevan.ui.table.data.model.DataSet;
import com.lannevan.ui.table.data.model.ModelCreationException;
import com.lannevan.ui.table.data.model.adapter.ModelAdapter;
import com.lannevan.ui.table.db.DbDataModelFactory;
import com.lannevan.ui.table.db.TableDataSource;
import com.lannevan.ui.table.data.rows.SchemaFactory;
import com.lannevan.ui.table.data.rows.RowStore;

public class DataModelFactory {

    private final DbDataModelFactory dbFactory;

    private DataModelFactory() {
        this(DbDataModelFactory.getInstance());
    }

    DataModelFactory(final DbDataModelFactory dbFactory) {
        this.dbFactory = dbFactory;
    }

    /**
     * Holder class: the JVM creates the instance once, on the first getInstance call, and class
     * initialization runs only once even when threads race.
     */
    private static class DataModelFactorySingleton {
        private static final DataModelFactory instance = new DataModelFactory();
    }

    public static DataModelFactory getInstance() {
        return DataModelFactorySingleton.instance;
    }

    public DataSet createModel(final ModelAdapter adapter, final StatusListener statusListener) throws ModelCreationException {
        final RowStore viewport = SchemaFactory.createSchema(adapter);
        return createModelWithSchema(adapter, statusListener, viewport);
    }

    DataSet createModelWithSchema(final ModelAdapter adapter, final StatusListener statusListener, final RowStore viewport) throws ModelCreationException {
        // A ModelCreationException from the database factory propagates, and no facade is built.
        final TableDataSource dbModel = dbFactory.createModel(adapter, statusListener);
        final DataSet result = new TableFacade(viewport, dbModel, adapter);
        return result;
    }
}
