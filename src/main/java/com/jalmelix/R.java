package com.jalmelix;

public final class R {
  private R() {}
}
