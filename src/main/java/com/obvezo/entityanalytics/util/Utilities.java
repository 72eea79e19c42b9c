/*
 * Static helpers for finding a value in an int array and merging one string map into another.
 */
package com.obvezo.entityanalytics.util;

import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Products: Modeler Common\r\n\r\n\u00A9 Copyright Examplesoft Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Examplesoft Corp.\r\n\r\n")
public class Utilities {

    /**
     * Linear scan that returns at the first match; an empty array gives false.
     */
    public static boolean arrayIntContains(int[] nums, int target) {
        for (int num : nums) {
            if(num == target) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies every newMap entry into fullMap, overwriting equal keys and keeping keys that newMap
     * lacks.
     */
    public static void updateMapping(Map<String, String> fullMap, Map<String, String> newMap) {
        for(String newKey : newMap.keySet()) {
            fullMap.put(newKey, newMap.get(newKey));
        }
    }


}
