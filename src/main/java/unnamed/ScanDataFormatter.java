/*
 * Two overloads render byte-array collections as text: null gives "null", empty gives "{}", and
 * anything else gives key=array pairs joined by ", " inside braces.
 */
package unnamed;

import android.util.SparseArray;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

/** 把广播包里的厂商数据、服务数据格式化成便于日志阅读的文本。 */
public class ScanDataFormatter {
    public static String format(SparseArray<byte[]> array) {
        if (array == null) return "null";
        if (array.size() == 0) return "{}";
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < array.size(); i++) {
            if (i > 0) sb.append(", ");
            // Example: key 76 holding bytes 1 and 2 renders as {76=[1, 2]}; bytes print as signed
            // decimals.
            sb.append(array.keyAt(i)).append('=').append(Arrays.toString(array.valueAt(i)));
        }
        return sb.append('}').toString();
    }

    public static <T> String format(Map<T, byte[]> map) {
        if (map == null) return "null";
        if (map.isEmpty()) return "{}";
        StringBuilder sb = new StringBuilder("{");
        Iterator<Map.Entry<T, byte[]>> it = map.entrySet().iterator();
        // Entries appear in the map's own iteration order, and the separator is added only while
        // another entry follows.
        while (it.hasNext()) {
            Map.Entry<T, byte[]> e = it.next();
            sb.append(e.getKey()).append('=').append(Arrays.toString(e.getValue()));
            if (it.hasNext()) sb.append(", ");
        }
        return sb.append('}').toString();
    }
}
