package app.pool;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.util.BoundedPool;
import app.util.Pool;

public final class Pools {
  private static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
    @Override
    public void reset(Object object) {
      // do nothing
    }
  };

  /**
   * Objects whose state tracker is told when they are taken from or given back to a pool.
   */
  public interface Poolable {
    /**
     * Returns the {@link CustomDialog} instance associated with the object.
     */
    CustomDialog getStateTracker();
  }

  /**
   * Interface for objects that need to be reset before being stored in a pool.
   *
   * @param <T> The type of object that needs to be reset.
   */
  public interface Resetter<T> {
    /**
     * Reset the given object to a default (i.e. blank) state so the object can be reused.
     *
     * @param object The object to reset.
     */
    void reset(T object);
  }

  /**
   * Returns a new pool that uses the no-op resetter and that will create new objects
   * when the size of the pool is insufficient to service requests.
   */
  private static <T extends Poolable> Pool<T> wrapPool(Pool<T> pool, Factory<T> factory) {
    // Requires Poolable so acquire and release can update the state tracker. getStateTracker()
    // must not return null.
    return newCreatingPool(pool, factory, defaultResetter());
  }

  /**
   * Returns a new pool that creates new objects when the size of the pool is insufficient to
   * service requests.
   */
  private static <T> Pool<T> newCreatingPool(Pool<T> pool, Factory<T> factory,
      Resetter<T> resetter) {
    // Resetting is done by this wrapper, not by the delegate pool.
    return new ResettingPool<>(pool, factory, resetter);
  }

  @SuppressWarnings("unchecked")
  private static <T> Resetter<T> defaultResetter() {
    // The unchecked cast holds because the no-op resetter never reads its argument.
    return (Resetter<T>) NO_OP_RESETTER;
  }

  /**
   * Returns a new {@link Pool} with the given maximum size that creates new objects when there are
   * insufficient pooled instances available, and that automatically calls {@link
   * Poolable#getStateTracker()} and {@link CustomDialog#setRecycled(boolean)} for any pooled or
   * returned objects.
   */
  public static <T extends Poolable> Pool<T> createPool(
      int size, Factory<T> factory) {
    return wrapPool(new BoundedPool<T>(size), factory);
  }

  /**
   * Returns a pool of lists that are cleared before entering the pool on every call to {@link
   * Pool#release(Object)}, with a maximum size of 20.
   */
  public static <T> Pool<List<T>> createDefaultListPool() {
    return createListPool(/* maxSize= */ 20);
  }

  public static <T> Pool<List<T>> createListPool(int maxSize) {
    return newCreatingPool(
        new BoundedPool<List<T>>(maxSize),
        new Factory<List<T>>() {
          @Override
          public List<T> create() {
            return new ArrayList<>();
          }
        },
        new Resetter<List<T>>() {
          @Override
          public void reset(List<T> object) {
            // Cleared on release, so a list taken from the pool starts empty.
            object.clear();
          }
        }
    );
  }

  /**
   * A wrapping layer that calls {@link CustomDialog#setRecycled(boolean)} automatically
   * when acquiring or releasing items in a {@link Pool}, and resets released items.
   *
   * <p>The wrapping layer can be used with an underlying {@link Pool} regardless
   * of whether the objects being wrapped are {@link Poolable}s.
   *
   * @param <T> The type of object handled by the pool.
   */
  private static final class ResettingPool<T> implements Pool<T> {
    private final Pool<T> pool;
    private final Factory<T> factory;
    private final Resetter<T> resetter;

    ResettingPool(Pool<T> delegate, Factory<T> factory, Resetter<T> resetter) {
      this.pool = delegate;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public T acquire() {
      T result = pool.acquire();
      // On null from the delegate, the factory supplies a fresh object.
      if (result == null) {
        result = factory.create();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          // the message is built but never written
          new StringBuilder().append("Created new ").append(result.getClass());
        }
      }
      // New and reused objects alike are marked not recycled.
      if (result instanceof Poolable) {
        ((Poolable) result).getStateTracker().setRecycled(false /*isRecycled*/);
      }
      return result;
    }

    @Override
    public boolean release(T instance) {
      if (instance instanceof Poolable) {
        ((Poolable) instance).getStateTracker().setRecycled(true /*isRecycled*/);
      }
      resetter.reset(instance);
      return pool.release(instance);
    }
  }

  /**
   * Interface for creating new objects to be placed in a {@link Pool}.
   *
   * @param <T> The type of object to be created.
   */
  public interface Factory<T> {
    @SuppressWarnings("unused")
    T create();
  }
}
