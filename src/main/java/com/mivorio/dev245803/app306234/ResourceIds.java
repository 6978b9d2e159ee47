package com.mivorio.dev245803.app306234;

/**
 * Resource ids that the library pieces read.
 */
public final class ResourceIds {
  private ResourceIds() {
  }

  public static final class Styleable {
    private Styleable() {
    }

    public static final int[] SlidingPanel = R.styleable.SlidingPanel;
  }
}
