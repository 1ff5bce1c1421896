/*
 * Declares one method that takes a TagSyncService so its members can be filled in.
 */
package com.lorsatec.c72.service;

public interface TagSyncService_GeneratedInjector {
  void injectTagSyncService(TagSyncService tagSyncService);
}
