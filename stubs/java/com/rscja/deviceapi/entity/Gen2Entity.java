/*
 * Stand-in for the reader SDK's Gen2 settings entity (see RFIDWithUHFUART): the fields this app sets.
 */
package com.rscja.deviceapi.entity;

public class Gen2Entity {
  private int querySession = 0;

  private int queryTarget = 0;

  private int startQ = 4;

  private int queryM = 0;

  public int getQuerySession() {
    return querySession;
  }

  public void setQuerySession(int querySession) {
    this.querySession = querySession;
  }

  public int getQueryTarget() {
    return queryTarget;
  }

  public void setQueryTarget(int queryTarget) {
    this.queryTarget = queryTarget;
  }

  public int getStartQ() {
    return startQ;
  }

  public void setStartQ(int startQ) {
    this.startQ = startQ;
  }

  public int getQueryM() {
    return queryM;
  }

  public void setQueryM(int queryM) {
    this.queryM = queryM;
  }
}
