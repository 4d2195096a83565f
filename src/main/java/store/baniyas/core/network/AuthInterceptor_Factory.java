/*
 * Supplies AuthInterceptor instances whose constructor receives a token manager and a session
 * event bus. get asks both providers on every call and hands the results to newInstance, which
 * callers holding the dependencies can also use directly; create only wraps the providers.
 */
package store.baniyas.core.network;

import dagger.internal.Factory;

import javax.inject.Provider;

import store.baniyas.core.datastore.TokenManager;

public final class AuthInterceptor_Factory implements Factory<AuthInterceptor> {
  private final Provider<TokenManager> tokenManagerProvider;

  private final Provider<SessionEventBus> sessionEventBusProvider;

  public AuthInterceptor_Factory(Provider<TokenManager> tokenManagerProvider,
      Provider<SessionEventBus> sessionEventBusProvider) {
    this.tokenManagerProvider = tokenManagerProvider;
    this.sessionEventBusProvider = sessionEventBusProvider;
  }

  @Override
  public AuthInterceptor get() {
    // The token manager is fetched before the event bus, matching the constructor's parameter
    // order.
    return newInstance(tokenManagerProvider.get(), sessionEventBusProvider.get());
  }

  public static AuthInterceptor_Factory create(Provider<TokenManager> tokenManagerProvider,
      Provider<SessionEventBus> sessionEventBusProvider) {
    return new AuthInterceptor_Factory(tokenManagerProvider, sessionEventBusProvider);
  }

  public static AuthInterceptor newInstance(TokenManager tokenManager,
      SessionEventBus sessionEventBus) {
    return new AuthInterceptor(tokenManager, sessionEventBus);
  }
}
