// Stand-in for the host workbench's data model: an ordered list of typed fields.
package com.obvezo.workbench;

import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.StorageType;

import java.util.ArrayList;
import java.util.List;

public class SimpleDataModel implements DataModel {

    private final List<Field> fields = new ArrayList<Field>();

    /** An empty model. */
    public SimpleDataModel() {
    }

    /** A copy of the fields of another model. */
    public SimpleDataModel(DataModel model) {
        for (int i = 0; i < model.getFieldCount(); i++) {
            fields.add(model.getField(model.getFieldName(i)));
        }
    }

    /**
     * A model from command-line field specs "name[:storage]" (storage a StorageType name, default
     * string); numeric and date/time storages are continuous, string discrete.
     */
    public static SimpleDataModel parse(String[] specs) {
        SimpleDataModel model = new SimpleDataModel();
        for (String spec : specs) {
            if (spec.trim().length() == 0) {
                continue;
            }
            String[] parts = spec.trim().split(":", 2);
            StorageType storage = parts.length > 1 ? StorageType.valueOf(parts[1]) : StorageType.string;
            MeasurementType measurement = storage == StorageType.string ? MeasurementType.discrete
                    : storage == StorageType.unknown ? MeasurementType.unknown : MeasurementType.continuous;
            model.addField(parts[0], storage, measurement);
        }
        return model;
    }

    public void addField(final String name, final StorageType storage, final MeasurementType measurement) {
        fields.add(new Field() {
            public String getFieldName() {
                return name;
            }

            public StorageType getFieldStorage() {
                return storage;
            }

            public MeasurementType getFieldMeasurement() {
                return measurement;
            }
        });
    }

    public int getFieldCount() {
        return fields.size();
    }

    public String getFieldName(int index) {
        return fields.get(index).getFieldName();
    }

    public Field getField(String name) {
        for (Field field : fields) {
            if (field.getFieldName().equals(name)) {
                return field;
            }
        }
        return null;
    }
}
