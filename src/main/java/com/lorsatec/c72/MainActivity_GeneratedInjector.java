/*
 * The activity component implements this, because Hilt_MainActivity casts its component to it.
 */
package com.lorsatec.c72;

/**
 * Fills the members of the MainActivity that Android created.
 */
public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
