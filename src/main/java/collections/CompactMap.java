package collections;

import androidx.collection.ArrayMap;

/**
 * A map kept in two compact arrays, for the few entries a lifecycle holds.
 */
public class CompactMap extends ArrayMap {
}
