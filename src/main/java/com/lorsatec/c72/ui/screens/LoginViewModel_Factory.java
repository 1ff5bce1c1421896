/*
 * Builds LoginViewModel instances. get() pulls one RFIDRepository and one TokenManager from the
 * stored providers and forwards them to newInstance, which calls the constructor. create wraps the
 * providers for the container, while newInstance serves callers that already hold both
 * dependencies.
 */
package com.lorsatec.c72.ui.screens;

import com.lorsatec.c72.data.repository.RFIDRepository;
import com.lorsatec.c72.data.repository.TokenManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<RFIDRepository> repositoryProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  /**
   * Only stores the providers; nothing is resolved until get() runs.
   */
  public LoginViewModel_Factory(Provider<RFIDRepository> repositoryProvider,
      Provider<TokenManager> tokenManagerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.tokenManagerProvider = tokenManagerProvider;
  }

  @Override
  public LoginViewModel get() {
    // Reads the repository before the token manager, matching the constructor's argument order,
    // and returns a new view model on every call.
    return newInstance(repositoryProvider.get(), tokenManagerProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<RFIDRepository> repositoryProvider,
      Provider<TokenManager> tokenManagerProvider) {
    return new LoginViewModel_Factory(repositoryProvider, tokenManagerProvider);
  }

  public static LoginViewModel newInstance(RFIDRepository repository, TokenManager tokenManager) {
    return new LoginViewModel(repository, tokenManager);
  }
}
