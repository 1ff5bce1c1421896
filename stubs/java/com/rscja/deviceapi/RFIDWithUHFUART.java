/*
 * Stand-in for the handheld's UHF reader SDK (com.rscja.deviceapi), which no package registry
 * serves. It is a device kept in memory, with only the members this app calls: the settings it is
 * given are kept and reported back, and an inventory reads the tags in its field.
 * A run or a test puts tags in the field with putInField, and can have another app hold the
 * reader's port with setHeldByAnotherApp, so that init fails as it does on the device.
 */
package com.rscja.deviceapi;

import com.rscja.deviceapi.entity.Gen2Entity;
import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RFIDWithUHFUART {
  private static RFIDWithUHFUART instance;

  private static final List<String> field = new ArrayList<>();

  private static boolean heldByAnotherApp = false;

  private final ArrayDeque<String> buffer = new ArrayDeque<>();

  private final Gen2Entity gen2 = new Gen2Entity();

  private boolean open = false;

  private boolean inventory = false;

  private int power = 30;

  private int frequencyMode = 8;

  private int rfLink = 0;

  private boolean fastId = false;

  private boolean tagFocus = false;

  private int readMode = 0;

  private RFIDWithUHFUART() {
  }

  public static synchronized RFIDWithUHFUART getInstance() {
    if (instance == null) {
      instance = new RFIDWithUHFUART();
    }
    return instance;
  }

  /** Tags come into the reader's field; a running inventory reads them too. Repeats are read again. */
  public static void putInField(String... epcs) {
    synchronized (RFIDWithUHFUART.class) {
      field.addAll(Arrays.asList(epcs));
      if (instance != null) {
        instance.bufferReads(Arrays.asList(epcs));
      }
    }
  }

  /** The field is empty again. */
  public static synchronized void clearField() {
    field.clear();
  }

  /** While another app holds the reader's port, init fails. */
  public static synchronized void setHeldByAnotherApp(boolean held) {
    heldByAnotherApp = held;
  }

  private synchronized void bufferReads(List<String> epcs) {
    if (inventory) {
      buffer.addAll(epcs);
    }
  }

  public boolean init() {
    synchronized (RFIDWithUHFUART.class) {
      open = !heldByAnotherApp;
      return open;
    }
  }

  public synchronized boolean free() {
    open = false;
    inventory = false;
    buffer.clear();
    return true;
  }

  public synchronized boolean setPower(int power) {
    if (!open || power < 1 || power > 30) return false;
    this.power = power;
    return true;
  }

  /** Regions are single bits from 0x1 to 0x8000. */
  public synchronized boolean setFrequencyMode(int mode) {
    if (!open || Integer.bitCount(mode) != 1 || mode > 0x8000) return false;
    frequencyMode = mode;
    return true;
  }

  /** A copy of the current Gen2 values. */
  public synchronized Gen2Entity getGen2() {
    if (!open) return null;
    Gen2Entity copy = new Gen2Entity();
    copy.setQuerySession(gen2.getQuerySession());
    copy.setQueryTarget(gen2.getQueryTarget());
    copy.setStartQ(gen2.getStartQ());
    copy.setQueryM(gen2.getQueryM());
    return copy;
  }

  /** Session 0-3, target 0 (A) or 1 (B), Q 0-15, Miller 0-3 (FM0, M2, M4, M8). */
  public synchronized boolean setGen2(Gen2Entity entity) {
    if (!open || entity == null
        || !inRange(entity.getQuerySession(), 3) || !inRange(entity.getQueryTarget(), 1)
        || !inRange(entity.getStartQ(), 15) || !inRange(entity.getQueryM(), 3)) {
      return false;
    }
    gen2.setQuerySession(entity.getQuerySession());
    gen2.setQueryTarget(entity.getQueryTarget());
    gen2.setStartQ(entity.getStartQ());
    gen2.setQueryM(entity.getQueryM());
    return true;
  }

  private static boolean inRange(int value, int max) {
    return value >= 0 && value <= max;
  }

  /** Link profiles 0-3. */
  public synchronized boolean setRFLink(int profile) {
    if (!open || !inRange(profile, 3)) return false;
    rfLink = profile;
    return true;
  }

  public synchronized boolean setFastID(boolean enable) {
    if (!open) return false;
    fastId = enable;
    return true;
  }

  public synchronized boolean setTagFocus(boolean enable) {
    if (!open) return false;
    tagFocus = enable;
    return true;
  }

  public synchronized boolean setEPCMode() {
    return setReadMode(0);
  }

  public synchronized boolean setEPCAndTIDMode() {
    return setReadMode(1);
  }

  public synchronized boolean setEPCAndTIDUserMode(int userPtr, int userLen) {
    return setReadMode(2);
  }

  private boolean setReadMode(int mode) {
    if (!open) return false;
    readMode = mode;
    return true;
  }

  public synchronized String getVersion() {
    return open ? "STANDIN-UHF-1.0" : null;
  }

  public synchronized String getHardwareVersion() {
    return open ? "STANDIN-HW-1" : null;
  }

  /** The module's temperature in °C; it warms with the output power. */
  public synchronized int getTemperature() {
    return open ? 25 + power / 3 : 0;
  }

  public boolean startInventoryTag() {
    synchronized (RFIDWithUHFUART.class) {
      synchronized (this) {
        if (!open || inventory) return false;
        inventory = true;
        buffer.addAll(field);
        return true;
      }
    }
  }

  /** The next read of the running inventory, or null when there is none. */
  public synchronized UHFTAGInfo readTagFromBuffer() {
    if (!inventory) return null;
    String epc = buffer.poll();
    return epc == null ? null : new UHFTAGInfo(epc);
  }

  public synchronized boolean stopInventory() {
    inventory = false;
    buffer.clear();
    return open;
  }
}
