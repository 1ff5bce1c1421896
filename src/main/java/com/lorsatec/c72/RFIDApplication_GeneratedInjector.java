/*
 * The singleton component implements this, because Hilt_RFIDApplication casts its component to it
 * to inject.
 */
package com.lorsatec.c72;

/**
 * Fills the members of the RFIDApplication that Android created.
 */
public interface RFIDApplication_GeneratedInjector {
  void injectRFIDApplication(RFIDApplication rFIDApplication);
}
