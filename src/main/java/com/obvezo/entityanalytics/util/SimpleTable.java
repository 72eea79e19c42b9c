package com.obvezo.entityanalytics.util;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * The plug-in's plain table. Columns cannot be reordered, because callers address columns by their
 * view index.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme Works\r\n\r\nAcme Works Products: Sample Suite\r\n\r\n\u00a9 Copyright Acme Works 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Acme Works.\r\n\r\n")
public class SimpleTable extends JTable {

    public SimpleTable() {
        super();
        getTableHeader().setReorderingAllowed(false);
    }

    public SimpleTable(TableModel tableModel) {
        super(tableModel);
        getTableHeader().setReorderingAllowed(false);
    }
}
