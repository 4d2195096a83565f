/*
 * Creates LiveNetworkMonitor objects from an Android Context supplied by a provider; get asks for
 * the context again on each call and hands it to newInstance, which makes the plain constructor
 * call.
 */
package store.baniyas.core.network;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LiveNetworkMonitor_Factory implements Factory<LiveNetworkMonitor> {
  private final Provider<Context> contextProvider;

  public LiveNetworkMonitor_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LiveNetworkMonitor get() {
    return newInstance(contextProvider.get());
  }

  public static LiveNetworkMonitor_Factory create(Provider<Context> contextProvider) {
    return new LiveNetworkMonitor_Factory(contextProvider);
  }

  public static LiveNetworkMonitor newInstance(Context context) {
    return new LiveNetworkMonitor(context);
  }
}
