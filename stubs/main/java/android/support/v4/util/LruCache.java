/* Stand-in for the Android support library v4 (not served): hands on to android.util.LruCache. */
package android.support.v4.util;

public class LruCache<K, V> extends android.util.LruCache<K, V> {
	public LruCache(int maxSize) {
		super(maxSize);
	}
}
