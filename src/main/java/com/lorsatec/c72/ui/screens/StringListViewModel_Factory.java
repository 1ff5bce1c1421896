/*
 * Produces StringListViewModel instances from six providers: repository, RFID service, Context,
 * LocationManager, TokenManager and AppUpdateManager. get() pulls one value from each provider in
 * that order and forwards them to newInstance, which calls the view model's constructor with the
 * same argument order. create is the static entry that wraps the providers, and newInstance can
 * also be used on its own when the dependencies are already at hand.
 */
package com.lorsatec.c72.ui.screens;

import android.content.Context;

import com.lorsatec.c72.data.repository.RFIDRepository;
import com.lorsatec.c72.data.repository.TokenManager;
import com.lorsatec.c72.service.AppUpdateManager;
import com.lorsatec.c72.service.RFIDService;
import com.lorsatec.c72.utils.LocationManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StringListViewModel_Factory implements Factory<StringListViewModel> {
  private final Provider<RFIDRepository> repositoryProvider;

  private final Provider<RFIDService> rfidServiceProvider;

  private final Provider<Context> contextProvider;

  private final Provider<LocationManager> locationManagerProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  private final Provider<AppUpdateManager> appUpdateManagerProvider;

  /**
   * Only stores the providers, so building the factory resolves nothing, even when a provider is
   * costly to satisfy.
   */
  public StringListViewModel_Factory(Provider<RFIDRepository> repositoryProvider,
      Provider<RFIDService> rfidServiceProvider, Provider<Context> contextProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<TokenManager> tokenManagerProvider,
      Provider<AppUpdateManager> appUpdateManagerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.rfidServiceProvider = rfidServiceProvider;
    this.contextProvider = contextProvider;
    this.locationManagerProvider = locationManagerProvider;
    this.tokenManagerProvider = tokenManagerProvider;
    this.appUpdateManagerProvider = appUpdateManagerProvider;
  }

  @Override
  public StringListViewModel get() {
    // Resolves all six providers again on every call and returns a fresh view model each time.
    return newInstance(repositoryProvider.get(), rfidServiceProvider.get(), contextProvider.get(), locationManagerProvider.get(), tokenManagerProvider.get(), appUpdateManagerProvider.get());
  }

  public static StringListViewModel_Factory create(Provider<RFIDRepository> repositoryProvider,
      Provider<RFIDService> rfidServiceProvider, Provider<Context> contextProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<TokenManager> tokenManagerProvider,
      Provider<AppUpdateManager> appUpdateManagerProvider) {
    return new StringListViewModel_Factory(repositoryProvider, rfidServiceProvider, contextProvider, locationManagerProvider, tokenManagerProvider, appUpdateManagerProvider);
  }

  public static StringListViewModel newInstance(RFIDRepository repository,
      RFIDService rfidService, Context context, LocationManager locationManager,
      TokenManager tokenManager, AppUpdateManager appUpdateManager) {
    // Passes the arguments straight through in the order received, without null checks.
    return new StringListViewModel(repository, rfidService, context, locationManager, tokenManager, appUpdateManager);
  }
}
