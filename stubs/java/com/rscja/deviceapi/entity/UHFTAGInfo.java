/*
 * Stand-in for the reader SDK's tag read (see RFIDWithUHFUART): the EPC of one tag.
 */
package com.rscja.deviceapi.entity;

public class UHFTAGInfo {
  private final String epc;

  public UHFTAGInfo(String epc) {
    this.epc = epc;
  }

  public String getEPC() {
    return epc;
  }
}
