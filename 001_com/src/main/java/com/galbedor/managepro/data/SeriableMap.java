/*
 * Wraps a String-to-Object map in a Serializable object; serializing it succeeds only when the map
 * and every value in it are serializable.
 */
package com.galbedor.managepro.data;

import java.io.Serializable;
import java.util.Map;

/***
 * 序列化对象
 * @ClassName: SeriableMap
 */
public class SeriableMap implements Serializable {
    private Map<String,Object> map;
    public Map<String,Object> getMap() {
        return map;
    }

    public void putMap(Map<String,Object> map) {
        this.map=map;
    }
}
