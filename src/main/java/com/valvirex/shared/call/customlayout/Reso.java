/*
 * Pairs a width and height with a priority string and a quality string as an immutable value, and
 * provides six presets that CustomLayoutElement.setReso copies into a layout element. Reso is
 * neither Parcelable nor Serializable, so only the copied values cross a Parcel.
 */
package com.valvirex.shared.call.customlayout;

/**
 * Reso 规格.
 * 
 */
public class Reso {
  /**
   * Some presets share a size but differ in their strings. RESO_720P_HIGH and RESO_720P_NORMAL are
   * both 1280 by 720, but the first uses PRIORITY_HIGH and QUALITY_HIGH while the second uses
   * PRIORITY_LOW and QUALITY_BASE.
   */
  public static final Reso RESO_1080P =
      new Reso(1920, 1080, CustomLayoutInfo.PRIORITY_HIGH, CustomLayoutInfo.QUALITY_HIGH);

  public static final Reso RESO_720P_HIGH =
      new Reso(1280, 720, CustomLayoutInfo.PRIORITY_HIGH, CustomLayoutInfo.QUALITY_HIGH);

  public static final Reso RESO_360P_BASE =
      new Reso(640, 360, CustomLayoutInfo.PRIORITY_NORMAL, CustomLayoutInfo.QUALITY_BASE);

  public static final Reso RESO_720P_NORMAL =
      new Reso(1280, 720, CustomLayoutInfo.PRIORITY_LOW, CustomLayoutInfo.QUALITY_BASE);

  public static final Reso RESO_360P_NORMAL =
      new Reso(640, 360, CustomLayoutInfo.PRIORITY_NORMAL, CustomLayoutInfo.QUALITY_NORMAL);

  public static final Reso RESO_180P_NORMAL =
      new Reso(360, 180, CustomLayoutInfo.PRIORITY_LOW, CustomLayoutInfo.QUALITY_BASE);

  public final int w;
  public final int h;
  public final String layoutPriority;
  public final String videoQuality;

  public Reso(int w, int h, String layoutPriority, String videoQuality) {
    this.w = w;
    this.h = h;
    this.layoutPriority = layoutPriority;
    this.videoQuality = videoQuality;
  }

  @Override
  public String toString() {
    // For example, RESO_720P_HIGH prints as "reso: {1280x720, kLayoutPriorityHigh,
    // kVideoQualityHigh}". The numbers are formatted with the default locale.
    return String.format("reso: {%dx%d, %s, %s}", w, h, layoutPriority, videoQuality);
  }
}
