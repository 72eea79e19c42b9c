/*
 * Shows, for a chosen set of data sources, which Feature elements each one maps and to which
 * field. setDatasources keeps only names found in the raw data source map or equal to the
 * localized real-time name, then installs a new InnerTableModel and the column renderers. The
 * model walks each shown Datasource's field maps once, at construction. It builds sorted row names
 * of the form feature.usage.element, one name-to-FieldMap map per column, and a
 * name-to-FeatureElement map that the first-column renderer reads for its storage icon. The model
 * never changes afterwards; each update replaces it.
 */
package com.obvezo.entityanalytics.ui.swing;

import com.obvezo.entityanalytics.config.Datasource;
import com.obvezo.entityanalytics.config.EntityType;
import com.obvezo.entityanalytics.config.Feature;
import com.obvezo.entityanalytics.config.FeatureElement;
import com.obvezo.entityanalytics.config.FieldMap;
import com.obvezo.entityanalytics.config.RawDatasource;
import com.obvezo.entityanalytics.util.Copyright;
import com.obvezo.entityanalytics.util.SimpleTable;
import com.obvezo.entityanalytics.util.StorageTypeUtil;
import com.obvezo.entityanalytics.util.UIHelper;
import com.obvezo.entityanalytics.util.UIUtilities;
import com.obvezo.framework.ui.swing.SwingResourceProvider;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * This table displays Datasource content. The rows of the table are Feature 
 * elements and the columns are data sources.
 * 
 * The first column of the table displays the full names of the Feature 
 * elements mapped by the shown Datasources, with their storage type. Each 
 * further column is one Datasource; its cells show the mapped field name 
 * with its storage type.
 *
 */
@Copyright("\r\n" +
																		"\r\n" +
																		"Licensed Materials - Property of Example Vendor\r\n" +
																		"\r\n" +
																		"Example Vendor Products: Modeler Common\r\n" +
																		"\r\n" +
																		"\u00a9 Copyright Example Vendor Co. 2011, 2012\r\n" +
																		"\r\n" +
																		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
																		"Schedule Contract with Example Vendor Co.\r\n" +
																		"\r\n")
public class DataSourcesMappingTable extends SimpleTable
{
	/**
	 * Header text for column 0, read from resources in the constructor.
	 */
	private String featureColumnHeader;
	private static final String FEATURE_ELEMENT_HEADER = "feature_element_header";
	private static final int FEATURE_COLUMN = 0;
	
	/**
	 * Minimum width in pixels given to every column after each model change.
	 */
	private static final int COLUMN_WIDTH = 170;
	
	private final String REAL_TIME_MAP_RESOURCE_KEY = "real_time_data_source";
	/**
	 * Localized name under which the real-time input is listed; filteDataSourceName keeps this
	 * name even though it has no raw data source entry.
	 */
	private String realTimeDataSourceName;
	
	public String getRealTimeDataSourceName()
	{
		return realTimeDataSourceName;
	}
	
	public DataSourcesMappingTable(SwingResourceProvider swingResourceProvider)
	{
		uiHelper = new UIHelper();
		uiHelper.initSwingResourceProvider(swingResourceProvider);
		
		realTimeDataSourceName  = getUIHelper().getLabel(REAL_TIME_MAP_RESOURCE_KEY);
		
		featureColumnHeader = getUIHelper().getLabel(FEATURE_ELEMENT_HEADER);
	}
	
	final class utils {
		final static int MAXIMUM_NUMBER_OF_ROWS = 25;
		final static int MAXIMUM_NUMBER_OF_COLUMNS = 1;
	};
	
	/**
	 * Copy of the last names passed to the list overload, including names that are later filtered
	 * out.
	 */
	private List<String> dataSourceNames = new ArrayList<String>();
	
	public void setDatasources(List<String> dataSourceNames, 
							Map<String,RawDatasource> rawDataSourceMap, 
							Map<String,EntityType> entityTypeMap, 
							Map<String,Feature> featureMap,
							Map<String,Datasource> dataSourceMap )
	{
		// Cleared and refilled, so the stored list is never the caller's own list; a null argument
		// leaves it empty.
		this.dataSourceNames.clear();
		if( dataSourceNames != null )
		{
			this.dataSourceNames.addAll( dataSourceNames );
		}
		
		// The name list and these three maps must all be present to build data source columns;
		// otherwise the else branch shows an empty table with only the Feature element column.
		// rawDataSourceMap is not checked here but is read by filteDataSourceName.
		if( dataSourceNames != null
				&& entityTypeMap != null
				&& featureMap != null
				&& dataSourceMap != null )
		{
			List<String> validDataSourceNames = filteDataSourceName(dataSourceNames,
																rawDataSourceMap,
																dataSourceMap );
			setModel(new InnerTableModel(validDataSourceNames,featureMap,dataSourceMap));
			
			// Renderers and minimum widths are set after setModel so that they apply to the
			// columns of the new model.
			TableColumn featureCol = this.getColumnModel().getColumn( FEATURE_COLUMN );
			featureCol.setCellRenderer(new FeatureElementRender());
			featureCol.setMinWidth(COLUMN_WIDTH);
			
			for( int i = 0; i < validDataSourceNames.size(); i++ )
			{
				// Data source columns start at 1 because column 0 holds the element names.
				TableColumn col = this.getColumnModel().getColumn(i+1);
				col.setCellRenderer(new FieldNameRenderer());
				col.setMinWidth(COLUMN_WIDTH);
			}
		}
		else
		{
			setModel(new InnerTableModel(null,null,null));
			TableColumn featureCol = this.getColumnModel().getColumn( FEATURE_COLUMN );
			featureCol.setCellRenderer(new FeatureElementRender());
			featureCol.setMinWidth(COLUMN_WIDTH);
		}
	}
	
	/**
	 * Set the current datasource name to refresh the table.
	 * Datasource name can be real-time input name or the raw Datasource name.
	 * @param dataSourceName the Datasource name
	 */
	public void setDatasources( String dataSourceName, 
								Map<String,RawDatasource> rawDataSourceMap, 
								Map<String,EntityType> entityTypeMap, 
								Map<String,Feature> featureMap,
								Map<String,Datasource> dataSourceMap )
	{
		// A null or empty name gives an empty list, which with non-null maps yields a single
		// column and no rows.
		List<String> dataSourceNames= new ArrayList<String>();
		if( dataSourceName != null && dataSourceName.length() != 0 )
		{
			dataSourceNames.add(dataSourceName);	
		}
		
		setDatasources(dataSourceNames,rawDataSourceMap,entityTypeMap,featureMap,dataSourceMap);
    }
	
	/**
	 * Keeps the input order. Example: names [A, B, R], where only A is in rawDataSourceMap and R
	 * equals the real-time name, give [A, R].
	 */
	private List<String> filteDataSourceName( List<String> dataSourceNames, 
									 Map<String,RawDatasource> rawDataSourceMap,
									 Map<String,Datasource> dataSourceMap )
	{
		List<String> availDataSourceName= new ArrayList<String>();
		
		for(String dataSourceName : dataSourceNames)
		{
			if( rawDataSourceMap.get(dataSourceName) == null 
					&& !Objects.equals(dataSourceName, getRealTimeDataSourceName()) )
			{
				continue;
			}
			
			availDataSourceName.add(dataSourceName);
		}
		
		return availDataSourceName;
	}
	
	/**
	 * Replaced in the constructor by a helper bound to the given resource provider.
	 */
	private UIHelper uiHelper = new UIHelper();
	protected UIHelper getUIHelper()
	{
		return uiHelper;
	}
	
	private class FieldNameRenderer extends DefaultTableCellRenderer
	{
		@Override
		public synchronized Component getTableCellRendererComponent( JTable table, 
																	Object value,
																	boolean isSelected, 
																	boolean hasFocus, 
																	int row, 
																	int column )
		{
			// A null value means this data source maps no field to the row's element. The text and
			// icon are cleared because one renderer instance draws many cells and would otherwise
			// keep the last icon.
			if (value == null)
			{
				super.getTableCellRendererComponent( table, "", isSelected, hasFocus, row, column);
				setIcon(null);
			}
			else
			{
				FieldMap fieldMap = (FieldMap)value;
				super.getTableCellRendererComponent( table, fieldMap.getFieldName(), isSelected, hasFocus, row, column);
				// The icon comes from the field's own data type name, so it can differ from the
				// element's storage icon shown in column 0.
				String type = fieldMap.getDataTypeName();
				setIcon( UIUtilities.getStorageIcon(type) );
			}

			return this;
		}
	}
	
	private class FeatureElementRender extends DefaultTableCellRenderer
	{
		@Override
		public synchronized Component getTableCellRendererComponent( JTable table, 
														  Object value, 
														  boolean isSelected, 
														  boolean hasFocus, 
														  int row, 
														  int column )
		{
			if (value == null)
			{
				super.getTableCellRendererComponent( table, "", isSelected, hasFocus, row, column);
				setIcon(null);
			}
			else
			{
				super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column);
				String elementName = (String)value;
				
				InnerTableModel model = (InnerTableModel)table.getModel();
				// generateElementNames put every row name into this map together with a non-null
				// element, so the lookup finds an element for any row of this model.
				FeatureElement element = model.getAllFeatureElementMap().get(elementName);
				String type = StorageTypeUtil.getStorageTypeString( element.getStorageType() );
				setIcon( UIUtilities.getStorageIcon(type) );
			}

			return this;
		}
	}
	
	private static String getElementFullName( FieldMap fieldMap )
	{
		return getElementFullName( fieldMap.getFeatureName(),
							fieldMap.getUsageType(),
							fieldMap.getElementName() );
	}
	
	/**
	 * Joins the non-empty parts with dots: feature NAME, usage PRIMARY and element FIRST give
	 * NAME.PRIMARY.FIRST, and with an empty usage the result is NAME.FIRST. An empty feature or
	 * element name returns null, after a failing assert when assertions are enabled.
	 */
	private static String getElementFullName( String featureName, 
							   String usageType, 
							   String elementName )
	{
		if( featureName == null || featureName.length() == 0 )
		{
			//should never happen
			assert(false);
			return null;
		}
		
		String name = featureName;
		if( usageType != null && usageType.length() != 0 )
		{
			name = name + "." + usageType;
		}
		if( elementName != null && elementName.length() != 0 )
		{
			name = name + "." + elementName;
		}
		else
		{
			//should never happen
			assert(false);
			return null;
		}
		
		return name;
	}
	
	/**
	 * Returns null when either name is empty, when the feature is absent from featureMap, or when
	 * the feature has no such element; generateElementNames then skips that field map.
	 */
	private static FeatureElement getElement( FieldMap fieldMap, Map<String,Feature> featureMap )
	{
		String featureName = fieldMap.getFeatureName();
		if( featureName == null || featureName.length() == 0 )
		{
			//should never happen
			return null;
		}
		
		String elementName = fieldMap.getElementName();
		if( elementName == null || elementName.length() == 0 )
		{
			return null;
		}
		
		Feature feature = featureMap.get(featureName);
		if( feature == null )
		{
			//should never happen
			return null;				
		}
		
		//this could be null
		return feature.getElement(elementName);
	}
	
	private class InnerTableModel implements TableModel
	{
		/* data source names shown as columns */
		private List<String> displayDataSourceNames;
		
		/* all EntityTypes in the repository */
		private Map<String,EntityType> entityTypeMap;
		
		/* all Features with their Elements in the repository */
		private Map<String,Feature> featureMap;
		
		/* all Datasources include real-time and raw datasources */
		private Map<String,Datasource> dataSourceMap;
		
		/* list to store the row names: full names of the mapped Feature elements */
		private List<String> allElementNames = new ArrayList<String>();
		
		public Map<String,FeatureElement> getAllFeatureElementMap()
		{
			return allFeatureElementMap;
		}
		
		private Map<String,FeatureElement> allFeatureElementMap = new HashMap<String,FeatureElement>();
		
		/**
		 * Holds one map per entry of displayDataSourceNames, in the same order, so column c reads
		 * index c-1.
		 */
		private List<Map<String,FieldMap>>  AllFieldMapList = new ArrayList<Map<String,FieldMap>>();
		
		private void generateElementNames()
		{
			allElementNames.clear();
			AllFieldMapList.clear();
			
			if( dataSourceMap != null )
			{
				// Each data source gets its own map even when it is absent from dataSourceMap or
				// has no field maps, which keeps this list aligned with the columns.
				for(String dataSourceName : displayDataSourceNames )
				{
					Map<String,FieldMap> fieldMapMap = new HashMap<String,FieldMap>();
					Datasource ds = dataSourceMap.get(dataSourceName);
					if( ds != null )
					{
						List<FieldMap> maps = ds.getFieldMaps();
						if( maps  != null )
						{
							for(FieldMap map : maps)
							{
								String elementFullName = getElementFullName(map);
								FeatureElement featureElement = getElement(map,featureMap);
								
								// Field maps without a full name or a matching element are left
								// out entirely. A name mapped by several data sources becomes one
								// row; within one data source, a later field map for the same name
								// replaces the earlier one in fieldMapMap.
								if( elementFullName != null && featureElement != null )
								{
									//Add elementName to the name list
									if( !allElementNames.contains(elementFullName) )
										allElementNames.add(elementFullName);
									
									//save the feature element into a map
									allFeatureElementMap.put( elementFullName, featureElement );
									fieldMapMap.put(elementFullName,map);
								}
							}
						}
					}
					
					AllFieldMapList.add(fieldMapMap);
				}
				
				// Sorting only reorders rows; the per-column maps are keyed by name, so lookups
				// stay correct.
				Collections.sort(allElementNames);
			}
		}
		
		public InnerTableModel(List<String> displayDataSourceNames, 
							Map<String,Feature> featureMap,
							Map<String,Datasource> dataSourceMap )
		{
			this.displayDataSourceNames = displayDataSourceNames;
			this.featureMap = featureMap;
			this.dataSourceMap = dataSourceMap;
			
			generateElementNames();
		}
		
		@Override
		public int getRowCount()
		{
			return allElementNames.size();
		}
		
		@Override		
		public int getColumnCount()
		{
			// The empty model built with null names still has the Feature element column.
			if( displayDataSourceNames == null )
				return 1;
			
			return displayDataSourceNames.size()+1;
		}

		@Override
		public String getColumnName(int columnIndex)
		{
			if( columnIndex == FEATURE_COLUMN )
				return featureColumnHeader;
			//minus 1.
			columnIndex --;
			
			return displayDataSourceNames.get( columnIndex );
		}

		@Override
		public Class<?> getColumnClass(int columnIndex)
		{
			return String.class;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			return false;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			String elementName = allElementNames.get(rowIndex);
			
			if( columnIndex == FEATURE_COLUMN )
			{
				return elementName;
			}
			
			// May return null when this data source does not map the row's element; the renderer
			// then draws a blank cell.
			Map<String,FieldMap> fieldMapMap = AllFieldMapList.get(columnIndex-1);
			
			return fieldMapMap.get(elementName);

		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex)
		{
			//do nothing
		}

		/**
		 * Listeners are ignored because the model's content is fixed at construction and
		 * setValueAt does nothing; the table changes only through setModel.
		 */
		@Override
		public void addTableModelListener(TableModelListener l)
		{
			//do nothing
		}

		@Override
		public void removeTableModelListener(TableModelListener l)
		{
			//do nothing
		}
		
	}
}
