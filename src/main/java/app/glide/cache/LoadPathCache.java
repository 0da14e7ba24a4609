package app.glide.cache;

import com.bumptech.glide.load.engine.i_2;
import com.bumptech.glide.load.engine.q_2;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import u2.g_2;

/**
 * A class for storing and retrieving paths that can load data of a given type from resource model pairs and transcode the
 * returned resources to the desired resource class.
 *
 */
public class LoadPathCache {
  /**
   * Stored in place of a null path. A cached "no path" can then be told apart from a missing
   * entry, for which getLoadPath returns null.
   */
  private static final q_2<?, ?, ?> EMPTY_LOAD_PATH =
      new q_2(
          Object.class,
          Object.class,
          Object.class,
          Collections.singletonList(
              new i_2(
                  Object.class, Object.class, Object.class, Collections.emptyList(),
                      new g_2<>(), null)),
          null);

  private final androidx.collection.a_2<c3.i_2, q_2<?, ?, ?>> loadPathCache = new androidx.collection.a_2<c3.i_2, q_2<?, ?, ?>>();
  /**
   * Holds at most one spare key for reuse, so each lookup does not need a new allocation.
   */
  private final AtomicReference<c3.i_2> keyRef = new AtomicReference<c3.i_2>();

  private c3.i_2 getKey(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass) {
    // Taking the key out atomically means a concurrent caller finds null and makes its own key, so
    // no two threads share one key.
    c3.i_2 key = keyRef.getAndSet(null);
    if (key == null) {
      key = new c3.i_2();
    }
    key.a(dataClass, resourceClass, transcodeClass);
    return key;
  }

  /**
   * Returns a cached {@link q_2} for the given classes or null if no such
   * {@link q_2} has been previously put using
   * {@link #putLoadPath(Class, Class, Class, q_2)}.
   *
   * @param <Data> The type of data that will be loaded.
   * @param <TResource> The type of resource that will be decoded.
   * @param <Transcode> The type of resource that will be transcoded from the decoded resource.
   * @param dataClass The class representing the type of data that will be loaded.
   * @param resourceClass The class representing the type of resource that will be decoded.
   * @param transcodeClass Representing the final resource type that will be transcoded the decoded
   *     resource.
   */
  @SuppressWarnings("unchecked")
  public <Data, TResource, Transcode> q_2<Data, TResource, Transcode> getLoadPath(
      Class<Data> dataClass, Class<TResource> resourceClass, Class<Transcode> transcodeClass) {
    q_2<Data, TResource, Transcode> result;
    c3.i_2 key = getKey(dataClass, resourceClass, transcodeClass);
    // Every read and write locks the same map object.
    synchronized (loadPathCache) {
      result = (q_2<Data, TResource, Transcode>) loadPathCache.get(key);
    }
    // The key goes back only after the lookup is done. Returning it earlier would let another
    // thread change it while it is in use. This overwrites any key already parked here.
    keyRef.set(key);
    return result;
  }

  public boolean isEmptyLoadPath(q_2<?, ?, ?> path) {
    return EMPTY_LOAD_PATH.equals(path);
  }

  /**
   * Adds the given {@link q_2} to the cached paths.
   *
   * <p>Note - this will override any previous load path for the given set of classes.
   *
   * @param dataClass The class representing the type of data that will be loaded.
   * @param resourceClass The class representing the type of resource that will be decoded.
   * @param transcodeClass Representing the final resource type that will be transcoded the decoded
   *     resource.
   * @param path The {@link q_2} to cache for the given classes.
   */
  public void putLoadPath(
       Class<?> dataClass,
       Class<?> resourceClass,
       Class<?> transcodeClass,
       q_2<?, ?, ?> path) {
    synchronized (loadPathCache) {
      // A new key is stored, not the pooled one. The pooled key is changed on later lookups and
      // would corrupt this map entry.
      loadPathCache.put(
          new c3.i_2(dataClass, resourceClass, transcodeClass), path == null ? EMPTY_LOAD_PATH : path);
    }
  }
}
