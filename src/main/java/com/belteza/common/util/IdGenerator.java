package com.belteza.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps names to small int ids for the life of the process. Ids start at 1 and aren't persisted, so
 * they can differ after a restart.
 */
public class IdGenerator {

    private static int idCounter = 0;
    private static Map<String, Integer> idsByName = new ConcurrentHashMap<>();

    /**
     * returns a unique integer id for a given String
     * if unique id isn't available generate and return a new one
     */
    public static synchronized int getIdForName(String stringName) {
        // A name seen before always gets its first id back. A null name throws, because
        // ConcurrentHashMap rejects null keys.
        if(idsByName.containsKey(stringName)) {
            return idsByName.get(stringName);
        }
        idsByName.put(stringName, ++idCounter);
        return idCounter;
    }
}
