/*
 * Flattens a StorageOperation into a string-keyed map of Serializable values: storage name and
 * version, sizes and entry counts before and after, and a text name for the numeric operation
 * code.
 */
package com.nornera.android.core.serialization;

import com.nornera.android.core.data.local.database.StorageOperation;
import com.nornera.android.core.util.HashUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class StorageOperationSerialization
{

    public static Map<String, Serializable> toMap(StorageOperation storageOperation)
    {
        Map<String, Serializable> map = new HashMap<String, Serializable>();

        HashUtils.putOpt(map, "storage_name", storageOperation.getStorageName());
        map.put("storage_version", storageOperation.getStorageVersion());
        map.put("size_before", storageOperation.getSizeBefore());
        map.put("size_after", storageOperation.getSizeAfter());
        map.put("entries_before", storageOperation.getEntriesBefore());
        map.put("entries_after", storageOperation.getEntriesAfter());
        // Codes map as 1 insert, 2 trim, 3 dump, 4 clean, 5 trim_error; any other code adds no
        // "operation" key at all.
        switch (storageOperation.getOperation())
        {
            case 1:
                map.put("operation", "insert");
                break;
            case 2:
                map.put("operation", "trim");
                break;
            case 4:
                map.put("operation", "clean");
                break;
            case 3:
                map.put("operation", "dump");
                break;
            case 5:
                map.put("operation", "trim_error");
                break;
        }

        return map;
    }

}
