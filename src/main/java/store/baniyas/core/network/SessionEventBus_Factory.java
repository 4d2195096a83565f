/*
 * Creates SessionEventBus instances, which need no dependencies; create returns one lazily built
 * factory held in a nested holder class, while each get still constructs a new bus.
 */
package store.baniyas.core.network;

import dagger.internal.Factory;

public final class SessionEventBus_Factory implements Factory<SessionEventBus> {
  @Override
  public SessionEventBus get() {
    return newInstance();
  }

  public static SessionEventBus_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SessionEventBus newInstance() {
    return new SessionEventBus();
  }

  private static final class InstanceHolder {
    private static final SessionEventBus_Factory INSTANCE = new SessionEventBus_Factory();
  }
}
