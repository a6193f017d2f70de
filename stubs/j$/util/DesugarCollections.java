// Stand-in for the desugaring runtime: hands on to java.util.Collections.
package j$.util;

import java.util.Collections;
import java.util.Map;

public class DesugarCollections {
    public static Map synchronizedMap(Map map) {
        return Collections.synchronizedMap(map);
    }
}
