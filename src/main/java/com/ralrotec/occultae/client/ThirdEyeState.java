package com.ralrotec.occultae.client;

/**
 * Guarda no cliente se o terceiro olho está ligado.
 */
public final class ThirdEyeState {
  private ThirdEyeState() {
  }

  /**
   * Client-side only; false until set is called.
   */
  private static boolean active;

  public static boolean active() {
    return active;
  }

  public static void set(boolean value) {
    active = value;
  }
}
