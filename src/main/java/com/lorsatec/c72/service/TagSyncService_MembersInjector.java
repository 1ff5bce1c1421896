/*
 * Fills the repository field of an already constructed TagSyncService. injectMembers asks the
 * stored Provider for an RFIDRepository on each call and passes it to the static injectRepository,
 * which callers holding a repository can also use directly.
 */
package com.lorsatec.c72.service;

import com.lorsatec.c72.data.repository.RFIDRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TagSyncService_MembersInjector implements MembersInjector<TagSyncService> {
  private final Provider<RFIDRepository> repositoryProvider;

  public TagSyncService_MembersInjector(Provider<RFIDRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<TagSyncService> create(
      Provider<RFIDRepository> repositoryProvider) {
    return new TagSyncService_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(TagSyncService instance) {
    // Calls get() again on every injection, so whether services share one repository depends on
    // how the provider is scoped.
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectRepository(TagSyncService instance, RFIDRepository repository) {
    // Assigns the field directly from another class, so repository cannot be private in
    // TagSyncService; no null check is made.
    instance.repository = repository;
  }
}
