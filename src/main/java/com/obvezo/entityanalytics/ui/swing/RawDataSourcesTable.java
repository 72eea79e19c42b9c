/*
 * Shows one row per raw data source, with its name and record count, in a two-column table and
 * keeps the rows in one of four sort orders. Each call to setRawDatasources or to a sort method
 * installs a fresh RawDatasourceTableModel over the same list. The sort methods read the list back
 * from the current model, sort it in place and record the order in sortType, so a later
 * setRawDatasources reapplies the last order chosen. The model gets its column titles through the
 * table's UIHelper.
 */
package com.obvezo.entityanalytics.ui.swing;

import com.obvezo.entityanalytics.config.RawDatasource;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.SimpleTable;
import com.obvezo.entityanalytics.util.UIHelper;

import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * RawDataSourcesTable is a simple custom Table implementation for showing the
 * total numbers of records in each of the specified input data nodes.
 */
@SuppressWarnings("serial")
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Modeler Common\r\n\r\n" +
        "© Copyright Example Vendor 2011, 2013\r\n\r\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
        "Schedule Contract with Example Vendor.\r\n\r\n")
public class RawDataSourcesTable extends SimpleTable
{
    /**
     * Sort orders kept in sortType; only setRawDatasources reads them, and any other value falls
     * back to name ascending.
     */
    private static final int SORT_BY_NAME_ASCENDING = 0;
    private static final int SORT_BY_NAME_DESCENDING = 1;
    private static final int SORT_BY_COUNT_ASCENDING = 2;
    private static final int SORT_BY_COUNT_DESCENDING = 3;
    
    private UIHelper uiHelper;
    /**
     * Starts as name ascending, so the first list shown is ordered by name until a count sort is
     * requested.
     */
    private int sortType = SORT_BY_NAME_ASCENDING;
    
    /**
     * Label keys passed to UIHelper.getLabel for the two column headers.
     */
    public static final String DATA_SOURCE_NAME = "data_sources.name";
    public static final String RECORD_COUNT = "data_sources.record_count";
    /**
     * Column indexes shared by getColumnClass, getColumnName and getValueAt; the column count
     * below is fixed at two to match.
     */
    public static final int DATA_SOURCE_NAME_COLUMN = 0;
    public static final int DATA_SOURCE_RECORD_COUNT_COLUMN = 1;
    private static final int DATA_SOURCE_COLUMN_COUNT = 2;
    
    /**
     * Read-only view over the list it is given, without copying it; the table's sort methods
     * reorder that same list and then wrap it in a new instance.
     */
    private class RawDatasourceTableModel extends AbstractTableModel
    {
        private List<RawDatasource> rawDatasources;

        public RawDatasourceTableModel(List<RawDatasource> rawDatasources)
        {
            this.rawDatasources = rawDatasources;
        }

        public Class<?> getColumnClass(int columnIndex)
        {
            switch (columnIndex)
            {
                case DATA_SOURCE_NAME_COLUMN:
                    return String.class;
                case DATA_SOURCE_RECORD_COUNT_COLUMN:
                    return Integer.class;
                default:
                    return null;
            }
        }

        public String getColumnName(int columnIndex)
        {
            switch (columnIndex)
            {
                case DATA_SOURCE_NAME_COLUMN:
                    // Headers are looked up on each call through the enclosing table's UIHelper,
                    // so the model needs no helper of its own.
                    return getUIHelper().getLabel(DATA_SOURCE_NAME);
                case DATA_SOURCE_RECORD_COUNT_COLUMN:
                    return getUIHelper().getLabel(RECORD_COUNT);
                default:
                    return "";
            }
        }

        public int getRowCount()
        {
            // A null list, as the constructor installs, shows as an empty table instead of
            // failing.
            if (rawDatasources == null)
            {
                return 0;
            }
            return rawDatasources.size();
        }

        public int getColumnCount()
        {
            return DATA_SOURCE_COLUMN_COUNT;
        }

        public Object getValueAt(int rowIndex, int columnIndex)
        {
            // Expects a non-null list and a row below getRowCount; any column other than the two
            // known ones yields an empty string.
            if (columnIndex == DATA_SOURCE_NAME_COLUMN)
            {
                return rawDatasources.get(rowIndex).getName();
            }
            else if (columnIndex == DATA_SOURCE_RECORD_COUNT_COLUMN)
            {
                return rawDatasources.get(rowIndex).getRecordCount();
            }
            else
            {
                return "";
            }
        }
        
        public List<RawDatasource> getRawDatasources()
        {
            return rawDatasources;
        }
    }

    /**
     * Constructor
     * @param uiHelper the ui helper that this table uses
     */
    public RawDataSourcesTable(UIHelper uiHelper)
    {
        this.uiHelper = uiHelper;
        // Installs a model over a null list at once, so the sort methods, which cast getModel to
        // RawDatasourceTableModel, find one from the start.
        setRawDatasources(null);
    }

    /**
     * @return the uiHelper that this table uses
     */
    public UIHelper getUIHelper()
    {
        return uiHelper;
    }

    /**
     * Whenever you set a list of datasources, this will replace
     * the model of the table and sort it again according to the current sort type
     */
    public void setRawDatasources(List<RawDatasource> rawDatasources)
    {
        // The new model must be in place before sorting, because each sort method takes its list
        // from getModel; the sort then swaps in yet another model over the reordered list.
        setModel(new RawDatasourceTableModel(rawDatasources));
        switch (sortType)
        {
            case SORT_BY_NAME_ASCENDING:
                sortRawDatasourcesByName(true);
                break;
            case SORT_BY_NAME_DESCENDING:
                sortRawDatasourcesByName(false);
                break;
            case SORT_BY_COUNT_ASCENDING:
                sortRawDatasourcesByCount(true);
                break;
            case SORT_BY_COUNT_DESCENDING:
                sortRawDatasourcesByCount(false);
                break;
            default:
                sortRawDatasourcesByName(true);
                break;
            
        }
    }

    /**
     * Sorts the datasources by name and replaces the model of the table
     */
    public void sortRawDatasourcesByName(boolean ascending)
    {
        // Recorded even when the list is null, so a list supplied later is sorted this way.
        sortType = ascending ? SORT_BY_NAME_ASCENDING : SORT_BY_NAME_DESCENDING;
        RawDatasourceTableModel model = (RawDatasourceTableModel)getModel();
        List<RawDatasource> rawDatasources = model.getRawDatasources();
        if (rawDatasources != null)
        {
            // Collections.sort reorders the list in place, so the list passed to setRawDatasources
            // is reordered as well; names C, A, B become A, B, C ascending or C, B, A descending.
            Collections.sort(rawDatasources, ascending ? new RawDatasource.CompareNameAscending() : new RawDatasource.CompareNameDescending());
        }
        
        // The new order reaches the table by swapping in a new model rather than by firing a
        // change event on the old one.
        setModel(new RawDatasourceTableModel(rawDatasources));
    }
    
    /**
     * Sorts the datasources by record count and replaces the model of the table
     */
    public void sortRawDatasourcesByCount(boolean ascending)
    {
        sortType = ascending ? SORT_BY_COUNT_ASCENDING : SORT_BY_COUNT_DESCENDING;
        RawDatasourceTableModel model = (RawDatasourceTableModel)getModel();
        List<RawDatasource> rawDatasources = model.getRawDatasources();
        if (rawDatasources != null)
        {
            // Orders by record count with RawDatasource's comparators; the list is again sorted in
            // place, and a null list is skipped.
            Collections.sort(rawDatasources, ascending ? new RawDatasource.CompareCountAscending() : new RawDatasource.CompareCountDescending());
        }
        
        setModel(new RawDatasourceTableModel(rawDatasources));
    }
}
