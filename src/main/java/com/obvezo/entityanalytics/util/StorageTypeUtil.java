package com.obvezo.entityanalytics.util;

import com.obvezo.framework.common.data.StorageType;

/**
 * Converts storage types to and from the strings used in the server's XML and in field maps: the
 * string of a storage type is its constant name, e.g. "integer".
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme Works\r\n\r\nAcme Works Products: Sample Suite\r\n\r\n\u00a9 Copyright Acme Works 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Acme Works.\r\n\r\n")
public final class StorageTypeUtil {

    private StorageTypeUtil() {
    }

    /**
     * @return the constant name; a null type gives the string of {@link StorageType#unknown}.
     */
    public static String getStorageTypeString(StorageType storageType) {
        if (storageType == null) {
            return StorageType.unknown.name();
        }
        return storageType.name();
    }

    /**
     * Exact, case-sensitive match of a constant name.
     *
     * @return the storage type, or {@link StorageType#unknown} for null, "" or any other text.
     */
    public static StorageType getStorageType(String storageTypeString) {
        for (StorageType storageType : StorageType.values()) {
            if (storageType.name().equals(storageTypeString)) {
                return storageType;
            }
        }
        return StorageType.unknown;
    }
}
