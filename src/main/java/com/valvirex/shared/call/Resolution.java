/*
 * Describes video frame sizes as Resolution objects, each holding a string name, a width and a
 * height, with one shared static instance per named size and a parallel set of integer ids. Three
 * lookups convert between these forms through chains of comparisons: name to instance, id to
 * instance, and instance to id. Equality and hashing use width and height alone, so the
 * instance-to-id lookup goes by size, and two names with the same size give the same id there. The
 * instances can be changed through setters, and they are the same objects every lookup hands out.
 */
package com.valvirex.shared.call;

/**
 * Holds one frame size; the public static fields below are prebuilt instances, and the static
 * methods map names and ids onto them.
 */
public class Resolution {
  /**
   * Integer ids that getResolutionFromId and getResolutionIdFromObject pair with the constants.
   * The ids are not all distinct: 5, 6, 24, 25 and 29 each belong to two names, so the id lookup
   * returns whichever of the pair it tests first.
   */
  public static final int NUM_UNKNOW =                   53;
  public static final int NUM_MPCEX_FORMAT_SQCIF =       0;
  public static final int NUM_MPCEX_FORMAT_QCIF =        1;
  public static final int NUM_MPCEX_FORMAT_SIF =         6;
  public static final int NUM_MPCEX_FORMAT_CIF =         2;
  public static final int NUM_MPCEX_FORMAT_SIF_2 =       24;
  public static final int NUM_MPCEX_FORMAT_CIF_2 =       25;
  public static final int NUM_MPCEX_FORMAT_VGA_DIV_4 =   8;
  public static final int NUM_MPCEX_FORMAT_NTSC_DIV_4 =  6;
  public static final int NUM_MPCEX_FORMAT_VGA =         7;
  public static final int NUM_MPCEX_FORMAT_NTSC =        5;
  public static final int NUM_MPCEX_FORMAT_SIF_4 =       5;
  public static final int NUM_MPCEX_FORMAT_CIF_4 =       3;
  public static final int NUM_MPCEX_FORMAT_CIF_16 =      4;
  public static final int NUM_MPCEX_FORMAT_SVGA =        9;
  public static final int NUM_MPCEX_FORMAT_SVGA_DIV_4 =  10;
  public static final int NUM_MPCEX_FORMAT_XGA =         11;
  public static final int NUM_MPCEX_FORMAT_XGA_DIV_4 =   12;
  public static final int NUM_MPCEX_FORMAT_XGA_DIV_16 =  13;
  public static final int NUM_MPCEX_FORMAT_HHRVGA =      14;
  public static final int NUM_MPCEX_FORMAT_2_VRCIF =     15;
  public static final int NUM_MPCEX_FORMAT_2_VRSIF =     16;
  public static final int NUM_MPCEX_FORMAT_1280_720_P =  18;
  public static final int NUM_MPCEX_FORMAT_SXGA =        17;
  public static final int NUM_MPCEX_FORMAT_512_288 =     19;
  public static final int NUM_MPCEX_FORMAT_672_384 =     20;
  public static final int NUM_MPCEX_FORMAT_768_448 =     21;
  public static final int NUM_MPCEX_FORMAT_848_480 =     22;
  public static final int NUM_MPCEX_FORMAT_1024_576 =    23;
  public static final int NUM_MPCEX_FORMAT_704_240 =     24;
  public static final int NUM_MPCEX_FORMAT_704_288 =     25;
  public static final int NUM_MPCEX_FORMAT_640_368 =     26;
  public static final int NUM_MPCEX_FORMAT_432_240 =     27;
  public static final int NUM_MPCEX_FORMAT_480_320 =     28;
  public static final int NUM_MPCEX_FORMAT_EXTENDED_RES =29;
  public static final int NUM_HD_1920_1080 =             29;


  /**
   * Names that getObjectFromValue matches exactly. Each string spells the name of the field it is
   * stored in, so a constant's getValue result passed to getObjectFromValue returns that same
   * constant.
   */
  private static final String VALUE_UNKNOW =                   "UNKNOW";
  private static final String VALUE_MPCEX_FORMAT_SQCIF =       "MPCEX_FORMAT_SQCIF";
  private static final String VALUE_MPCEX_FORMAT_QCIF =        "MPCEX_FORMAT_QCIF";
  private static final String VALUE_MPCEX_FORMAT_SIF =         "MPCEX_FORMAT_SIF";
  private static final String VALUE_MPCEX_FORMAT_CIF =         "MPCEX_FORMAT_CIF";
  private static final String VALUE_MPCEX_FORMAT_SIF_2 =       "MPCEX_FORMAT_SIF_2";
  private static final String VALUE_MPCEX_FORMAT_CIF_2 =       "MPCEX_FORMAT_CIF_2";
  private static final String VALUE_MPCEX_FORMAT_VGA_DIV_4 =   "MPCEX_FORMAT_VGA_DIV_4";
  private static final String VALUE_MPCEX_FORMAT_NTSC_DIV_4 =  "MPCEX_FORMAT_NTSC_DIV_4";
  private static final String VALUE_MPCEX_FORMAT_VGA =         "MPCEX_FORMAT_VGA";
  private static final String VALUE_MPCEX_FORMAT_NTSC =        "MPCEX_FORMAT_NTSC";
  private static final String VALUE_MPCEX_FORMAT_SIF_4 =       "MPCEX_FORMAT_SIF_4";
  private static final String VALUE_MPCEX_FORMAT_CIF_4 =       "MPCEX_FORMAT_CIF_4";
  private static final String VALUE_MPCEX_FORMAT_CIF_16 =      "MPCEX_FORMAT_CIF_16";
  private static final String VALUE_MPCEX_FORMAT_SVGA =        "MPCEX_FORMAT_SVGA";
  private static final String VALUE_MPCEX_FORMAT_SVGA_DIV_4 =  "MPCEX_FORMAT_SVGA_DIV_4";
  private static final String VALUE_MPCEX_FORMAT_XGA =         "MPCEX_FORMAT_XGA";
  private static final String VALUE_MPCEX_FORMAT_XGA_DIV_4 =   "MPCEX_FORMAT_XGA_DIV_4";
  private static final String VALUE_MPCEX_FORMAT_XGA_DIV_16 =  "MPCEX_FORMAT_XGA_DIV_16";
  private static final String VALUE_MPCEX_FORMAT_HHRVGA =      "MPCEX_FORMAT_HHRVGA";
  private static final String VALUE_MPCEX_FORMAT_2_VRCIF =     "MPCEX_FORMAT_2_VRCIF";
  private static final String VALUE_MPCEX_FORMAT_2_VRSIF =     "MPCEX_FORMAT_2_VRSIF";
  private static final String VALUE_MPCEX_FORMAT_1280_720_P =  "MPCEX_FORMAT_1280_720_P";
  private static final String VALUE_MPCEX_FORMAT_SXGA =        "MPCEX_FORMAT_SXGA";
  private static final String VALUE_MPCEX_FORMAT_512_288 =     "MPCEX_FORMAT_512_288";
  private static final String VALUE_MPCEX_FORMAT_672_384 =     "MPCEX_FORMAT_672_384";
  private static final String VALUE_MPCEX_FORMAT_768_448 =     "MPCEX_FORMAT_768_448";
  private static final String VALUE_MPCEX_FORMAT_848_480 =     "MPCEX_FORMAT_848_480";
  private static final String VALUE_MPCEX_FORMAT_1024_576 =    "MPCEX_FORMAT_1024_576";
  private static final String VALUE_MPCEX_FORMAT_704_240 =     "MPCEX_FORMAT_704_240";
  private static final String VALUE_MPCEX_FORMAT_704_288 =     "MPCEX_FORMAT_704_288";
  private static final String VALUE_MPCEX_FORMAT_640_368 =     "MPCEX_FORMAT_640_368";
  private static final String VALUE_MPCEX_FORMAT_432_240 =     "MPCEX_FORMAT_432_240";
  private static final String VALUE_MPCEX_FORMAT_480_320 =     "MPCEX_FORMAT_480_320";
  private static final String VALUE_MPCEX_FORMAT_EXTENDED_RES ="MPCEX_FORMAT_EXTENDED_RES";
  private static final String VALUE_HD_1920_1080 =             "HD_1920_1080";

  /**
   * Shared instances returned by the lookups. Some pairs have the same size and so are equal under
   * equals: MPCEX_FORMAT_SIF and MPCEX_FORMAT_NTSC_DIV_4 are 352x240, MPCEX_FORMAT_NTSC and
   * MPCEX_FORMAT_SIF_4 are 704x480, MPCEX_FORMAT_SIF_2 and MPCEX_FORMAT_704_240 are 704x240,
   * MPCEX_FORMAT_CIF_2 and MPCEX_FORMAT_704_288 are 704x288, and UNKNOW and
   * MPCEX_FORMAT_EXTENDED_RES are 0x0.
   */
  public static final Resolution UNKNOW =                   new Resolution(VALUE_UNKNOW, 0, 0);
  public static final Resolution MPCEX_FORMAT_SQCIF =       new Resolution(VALUE_MPCEX_FORMAT_SQCIF, 128, 96);
  public static final Resolution MPCEX_FORMAT_QCIF =        new Resolution(VALUE_MPCEX_FORMAT_QCIF, 176, 144);
  public static final Resolution MPCEX_FORMAT_SIF =         new Resolution(VALUE_MPCEX_FORMAT_SIF, 352, 240);
  public static final Resolution MPCEX_FORMAT_CIF =         new Resolution(VALUE_MPCEX_FORMAT_CIF, 352, 288);
  public static final Resolution MPCEX_FORMAT_SIF_2 =       new Resolution(VALUE_MPCEX_FORMAT_SIF_2, 704, 240);
  public static final Resolution MPCEX_FORMAT_CIF_2 =       new Resolution(VALUE_MPCEX_FORMAT_CIF_2, 704, 288);
  public static final Resolution MPCEX_FORMAT_VGA_DIV_4 =   new Resolution(VALUE_MPCEX_FORMAT_VGA_DIV_4, 320, 240);
  public static final Resolution MPCEX_FORMAT_NTSC_DIV_4 =  new Resolution(VALUE_MPCEX_FORMAT_NTSC_DIV_4, 352, 240);
  public static final Resolution MPCEX_FORMAT_VGA =         new Resolution(VALUE_MPCEX_FORMAT_VGA, 640, 480);
  public static final Resolution MPCEX_FORMAT_NTSC =        new Resolution(VALUE_MPCEX_FORMAT_NTSC, 704, 480);
  public static final Resolution MPCEX_FORMAT_SIF_4 =       new Resolution(VALUE_MPCEX_FORMAT_SIF_4, 704, 480);
  public static final Resolution MPCEX_FORMAT_CIF_4 =       new Resolution(VALUE_MPCEX_FORMAT_CIF_4, 704, 576 );
  public static final Resolution MPCEX_FORMAT_CIF_16 =      new Resolution(VALUE_MPCEX_FORMAT_CIF_16, 1408, 1152);
  public static final Resolution MPCEX_FORMAT_SVGA =        new Resolution(VALUE_MPCEX_FORMAT_SVGA, 800, 600);
  public static final Resolution MPCEX_FORMAT_SVGA_DIV_4 =  new Resolution(VALUE_MPCEX_FORMAT_SVGA_DIV_4, 400, 300);
  public static final Resolution MPCEX_FORMAT_XGA =         new Resolution(VALUE_MPCEX_FORMAT_XGA, 1024, 768);
  public static final Resolution MPCEX_FORMAT_XGA_DIV_4 =   new Resolution(VALUE_MPCEX_FORMAT_XGA_DIV_4, 512, 384);
  public static final Resolution MPCEX_FORMAT_XGA_DIV_16 =  new Resolution(VALUE_MPCEX_FORMAT_XGA_DIV_16, 256, 192);
  public static final Resolution MPCEX_FORMAT_HHRVGA =      new Resolution(VALUE_MPCEX_FORMAT_HHRVGA, 320, 480);
  public static final Resolution MPCEX_FORMAT_2_VRCIF =     new Resolution(VALUE_MPCEX_FORMAT_2_VRCIF, 352, 576);
  public static final Resolution MPCEX_FORMAT_2_VRSIF =     new Resolution(VALUE_MPCEX_FORMAT_2_VRSIF, 352, 480);
  public static final Resolution MPCEX_FORMAT_1280_720_P =  new Resolution(VALUE_MPCEX_FORMAT_1280_720_P, 1280, 720);
  public static final Resolution MPCEX_FORMAT_SXGA =        new Resolution(VALUE_MPCEX_FORMAT_SXGA, 1280, 1024);
  public static final Resolution MPCEX_FORMAT_512_288 =     new Resolution(VALUE_MPCEX_FORMAT_512_288, 512, 288);
  public static final Resolution MPCEX_FORMAT_672_384 =     new Resolution(VALUE_MPCEX_FORMAT_672_384, 672, 384);
  public static final Resolution MPCEX_FORMAT_768_448 =     new Resolution(VALUE_MPCEX_FORMAT_768_448, 768, 448);
  public static final Resolution MPCEX_FORMAT_848_480 =     new Resolution(VALUE_MPCEX_FORMAT_848_480, 848, 480);
  public static final Resolution MPCEX_FORMAT_1024_576 =    new Resolution(VALUE_MPCEX_FORMAT_1024_576, 1024, 576);
  public static final Resolution MPCEX_FORMAT_704_240 =     new Resolution(VALUE_MPCEX_FORMAT_704_240, 704, 240);
  public static final Resolution MPCEX_FORMAT_704_288 =     new Resolution(VALUE_MPCEX_FORMAT_704_288, 704, 288);
  public static final Resolution MPCEX_FORMAT_640_368 =     new Resolution(VALUE_MPCEX_FORMAT_640_368, 640, 368);
  public static final Resolution MPCEX_FORMAT_432_240 =     new Resolution(VALUE_MPCEX_FORMAT_432_240, 432, 240);
  public static final Resolution MPCEX_FORMAT_480_320 =     new Resolution(VALUE_MPCEX_FORMAT_480_320, 480, 320);
  public static final Resolution MPCEX_FORMAT_EXTENDED_RES =new Resolution(VALUE_MPCEX_FORMAT_EXTENDED_RES, 0, 0);
  public static final Resolution HD_1920_1080 =             new Resolution(VALUE_HD_1920_1080, 1920, 1080);


  /**
   * Name returned by getValue and printed by toString. It plays no part in equals or hashCode, and
   * it stays null for instances built with the two-argument constructor.
   */
  private String value;

  /**
   * Width and height together decide equality and the hash code, so changing either on an instance
   * changes which constant it matches.
   */
  private int width;

  private int height;

  /**
   * Leaves value null, so getValue returns null and toString prints value=null. The instance still
   * matches a constant by size: new Resolution(640, 480) equals MPCEX_FORMAT_VGA, and
   * getResolutionIdFromObject maps it to 7.
   */
  public Resolution(int width, int height) {
    this.width = width;
    this.height = height;
  }

  /**
   * Stores the arguments as given, with no range check. Zero or negative sizes are accepted, as
   * the 0x0 UNKNOW and MPCEX_FORMAT_EXTENDED_RES show.
   */
  public Resolution(String value, int width, int height) {
    this.value = value;

    this.width = width;
    this.height = height;
  }

  //获取枚举值的字符串数值
  public String getValue() {
    return value;
  }

  /**
   * Returns the shared constant whose name matches, comparing with String.equals in a chain.
   * Matching is exact and case-sensitive, so "MPCEX_FORMAT_VGA" yields the 640x480 instance while
   * "mpcex_format_vga" falls through to null. A null argument throws NullPointerException at the
   * first test, because equals is called on it. Every name string is distinct, so the order of the
   * tests does not affect the result.
   */
  public static Resolution getObjectFromValue(String value) {

    if (value.equals(VALUE_UNKNOW)) {
      return UNKNOW;
    } else if (value.equals(VALUE_MPCEX_FORMAT_SQCIF)) {
      return MPCEX_FORMAT_SQCIF;
    } else if (value.equals(VALUE_MPCEX_FORMAT_QCIF)) {
      return MPCEX_FORMAT_QCIF;
    } else if (value.equals(VALUE_MPCEX_FORMAT_SIF)) {
      return MPCEX_FORMAT_SIF;
    } else if (value.equals(VALUE_MPCEX_FORMAT_CIF)) {
      return MPCEX_FORMAT_CIF;
    } else if (value.equals(VALUE_MPCEX_FORMAT_SIF_2)) {
      return MPCEX_FORMAT_SIF_2;
    } else if (value.equals(VALUE_MPCEX_FORMAT_CIF_2)) {
      return MPCEX_FORMAT_CIF_2;
    } else if (value.equals(VALUE_MPCEX_FORMAT_VGA_DIV_4)) {
      return MPCEX_FORMAT_VGA_DIV_4;
    } else if (value.equals(VALUE_MPCEX_FORMAT_NTSC_DIV_4)) {
      return MPCEX_FORMAT_NTSC_DIV_4;
    } else if (value.equals(VALUE_MPCEX_FORMAT_VGA)) {
      return MPCEX_FORMAT_VGA;
    } else if (value.equals(VALUE_MPCEX_FORMAT_NTSC)) {
      return MPCEX_FORMAT_NTSC;
    } else if (value.equals(VALUE_MPCEX_FORMAT_SIF_4)) {
      return MPCEX_FORMAT_SIF_4;
    } else if (value.equals(VALUE_MPCEX_FORMAT_CIF_4)) {
      return MPCEX_FORMAT_CIF_4;
    } else if (value.equals(VALUE_MPCEX_FORMAT_CIF_16)) {
      return MPCEX_FORMAT_CIF_16;
    } else if (value.equals(VALUE_MPCEX_FORMAT_SVGA)) {
      return MPCEX_FORMAT_SVGA;
    } else if (value.equals(VALUE_MPCEX_FORMAT_SVGA_DIV_4)) {
      return MPCEX_FORMAT_SVGA_DIV_4;
    } else if (value.equals(VALUE_MPCEX_FORMAT_XGA)) {
      return MPCEX_FORMAT_XGA;
    } else if (value.equals(VALUE_MPCEX_FORMAT_XGA_DIV_4)) {
      return MPCEX_FORMAT_XGA_DIV_4;
    } else if (value.equals(VALUE_MPCEX_FORMAT_XGA_DIV_16)) {
      return MPCEX_FORMAT_XGA_DIV_16;
    }else if (value.equals(VALUE_MPCEX_FORMAT_HHRVGA)) {
      return MPCEX_FORMAT_HHRVGA;
    } else if (value.equals(VALUE_MPCEX_FORMAT_2_VRCIF)) {
      return MPCEX_FORMAT_2_VRCIF;
    } else if (value.equals(VALUE_MPCEX_FORMAT_2_VRSIF)) {
      return MPCEX_FORMAT_2_VRSIF;
    } else if (value.equals(VALUE_MPCEX_FORMAT_1280_720_P)) {
      return MPCEX_FORMAT_1280_720_P;
    } else if (value.equals(VALUE_MPCEX_FORMAT_SXGA)) {
      return MPCEX_FORMAT_SXGA;
    } else if (value.equals(VALUE_MPCEX_FORMAT_512_288)) {
      return MPCEX_FORMAT_512_288;
    } else if (value.equals(VALUE_MPCEX_FORMAT_672_384)) {
      return MPCEX_FORMAT_672_384;
    } else if (value.equals(VALUE_MPCEX_FORMAT_768_448)) {
      return MPCEX_FORMAT_768_448;
    } else if (value.equals(VALUE_MPCEX_FORMAT_848_480)) {
      return MPCEX_FORMAT_848_480;
    } else if (value.equals(VALUE_MPCEX_FORMAT_1024_576)) {
      return MPCEX_FORMAT_1024_576;
    } else if (value.equals(VALUE_MPCEX_FORMAT_704_240)) {
      return MPCEX_FORMAT_704_240;
    } else if (value.equals(VALUE_MPCEX_FORMAT_704_288)) {
      return MPCEX_FORMAT_704_288;
    } else if (value.equals(VALUE_MPCEX_FORMAT_640_368)) {
      return MPCEX_FORMAT_640_368;
    } else if (value.equals(VALUE_MPCEX_FORMAT_432_240)) {
      return MPCEX_FORMAT_432_240;
    } else if (value.equals(VALUE_MPCEX_FORMAT_480_320)) {
      return MPCEX_FORMAT_480_320;
    } else if (value.equals(VALUE_MPCEX_FORMAT_EXTENDED_RES)) {
      return MPCEX_FORMAT_EXTENDED_RES;
    } else if (value.equals(VALUE_HD_1920_1080)) {
      return HD_1920_1080;
    }
    
    // Any name not listed above ends here, so callers must handle a null result.
    return null;
  }

  /**
   * Compares the id with each NUM_ constant from top to bottom and returns the first match, so a
   * shared id resolves to the earlier branch. For example, 6 gives MPCEX_FORMAT_SIF rather than
   * MPCEX_FORMAT_NTSC_DIV_4, 5 gives MPCEX_FORMAT_NTSC, 24 gives MPCEX_FORMAT_SIF_2, and 29 gives
   * the 0x0 MPCEX_FORMAT_EXTENDED_RES. Reordering these branches changes what those ids return.
   */
  public static Resolution getResolutionFromId(int id) {

    // 53 is tested first, but no other id equals 53, so its position does not change any result.
    if (id == NUM_UNKNOW) {
      return UNKNOW;
    } else if (id == NUM_MPCEX_FORMAT_SQCIF) {
      return MPCEX_FORMAT_SQCIF;
    } else if (id == NUM_MPCEX_FORMAT_QCIF) {
      return MPCEX_FORMAT_QCIF;
    } else if (id == NUM_MPCEX_FORMAT_SIF) {
      return MPCEX_FORMAT_SIF;
    } else if (id == NUM_MPCEX_FORMAT_CIF) {
      return MPCEX_FORMAT_CIF;
    } else if (id == NUM_MPCEX_FORMAT_SIF_2) {
      return MPCEX_FORMAT_SIF_2;
    } else if (id == NUM_MPCEX_FORMAT_CIF_2) {
      return MPCEX_FORMAT_CIF_2;
    } else if (id == NUM_MPCEX_FORMAT_VGA_DIV_4) {
      return MPCEX_FORMAT_VGA_DIV_4;
    } else if (id == NUM_MPCEX_FORMAT_NTSC_DIV_4) {
      return MPCEX_FORMAT_NTSC_DIV_4;
    } else if (id == NUM_MPCEX_FORMAT_VGA) {
      return MPCEX_FORMAT_VGA;
    } else if (id == NUM_MPCEX_FORMAT_NTSC) {
      return MPCEX_FORMAT_NTSC;
    } else if (id == NUM_MPCEX_FORMAT_SIF_4) {
      return MPCEX_FORMAT_SIF_4;
    } else if (id == NUM_MPCEX_FORMAT_CIF_4) {
      return MPCEX_FORMAT_CIF_4;
    } else if (id == NUM_MPCEX_FORMAT_CIF_16) {
      return MPCEX_FORMAT_CIF_16;
    } else if (id == NUM_MPCEX_FORMAT_SVGA) {
      return MPCEX_FORMAT_SVGA;
    } else if (id == NUM_MPCEX_FORMAT_SVGA_DIV_4) {
      return MPCEX_FORMAT_SVGA_DIV_4;
    } else if (id == NUM_MPCEX_FORMAT_XGA) {
      return MPCEX_FORMAT_XGA;
    } else if (id == NUM_MPCEX_FORMAT_XGA_DIV_4) {
      return MPCEX_FORMAT_XGA_DIV_4;
    } else if (id == NUM_MPCEX_FORMAT_XGA_DIV_16) {
      return MPCEX_FORMAT_XGA_DIV_16;
    }else if (id == NUM_MPCEX_FORMAT_HHRVGA) {
      return MPCEX_FORMAT_HHRVGA;
    } else if (id == NUM_MPCEX_FORMAT_2_VRCIF) {
      return MPCEX_FORMAT_2_VRCIF;
    } else if (id == NUM_MPCEX_FORMAT_2_VRSIF) {
      return MPCEX_FORMAT_2_VRSIF;
    } else if (id == NUM_MPCEX_FORMAT_1280_720_P) {
      return MPCEX_FORMAT_1280_720_P;
    } else if (id == NUM_MPCEX_FORMAT_SXGA) {
      return MPCEX_FORMAT_SXGA;
    } else if (id == NUM_MPCEX_FORMAT_512_288) {
      return MPCEX_FORMAT_512_288;
    } else if (id == NUM_MPCEX_FORMAT_672_384) {
      return MPCEX_FORMAT_672_384;
    } else if (id == NUM_MPCEX_FORMAT_768_448) {
      return MPCEX_FORMAT_768_448;
    } else if (id == NUM_MPCEX_FORMAT_848_480) {
      return MPCEX_FORMAT_848_480;
    } else if (id == NUM_MPCEX_FORMAT_1024_576) {
      return MPCEX_FORMAT_1024_576;
    } else if (id == NUM_MPCEX_FORMAT_704_240) {
      return MPCEX_FORMAT_704_240;
    } else if (id == NUM_MPCEX_FORMAT_704_288) {
      return MPCEX_FORMAT_704_288;
    } else if (id == NUM_MPCEX_FORMAT_640_368) {
      return MPCEX_FORMAT_640_368;
    } else if (id == NUM_MPCEX_FORMAT_432_240) {
      return MPCEX_FORMAT_432_240;
    } else if (id == NUM_MPCEX_FORMAT_480_320) {
      return MPCEX_FORMAT_480_320;
    } else if (id == NUM_MPCEX_FORMAT_EXTENDED_RES) {
      return MPCEX_FORMAT_EXTENDED_RES;
    } else if (id == NUM_HD_1920_1080) {
      return HD_1920_1080;
    }

    // An id with no constant, such as 30 or -1, returns null here, whereas
    // getResolutionIdFromObject falls back to NUM_UNKNOW instead of null.
    return null;
  }

  /**
   * The lookups hand out the shared static instances, so calling a setter on one of them changes
   * it for every holder and for every later lookup. To use a different size without that effect,
   * build a new instance with a constructor.
   */
  public void setValue(String value) {
    this.value = value;
  }

  public int getWidth() {
    return width;
  }

  /**
   * Width and height feed equals and hashCode. If an object is used as a key in a hash-based map
   * or set, changing its width or height leaves it in its old hash bucket, where lookups by the
   * new size no longer find it.
   */
  public void setWidth(int width) {
    this.width = width;
  }

  public int getHeight() {
    return height;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  /**
   * Maps an instance to its id by testing res.equals against each constant in order. Matching goes
   * by size only, so the first constant of equal size decides: a 640x480 object gives 7, a 352x240
   * object gives 6, and a 1920x1080 object gives 29. The receiver itself is never read, so any
   * instance can make the call. A null res throws NullPointerException.
   */
  public int getResolutionIdFromObject(Resolution res) {

    // UNKNOW is tested first, so every 0x0 object returns 53 whatever its name, including
    // MPCEX_FORMAT_EXTENDED_RES itself.
    if (res.equals(UNKNOW)) {
      return NUM_UNKNOW;
    } else if (res.equals(MPCEX_FORMAT_SQCIF)) {
      return NUM_MPCEX_FORMAT_SQCIF;
    } else if (res.equals(MPCEX_FORMAT_QCIF)) {
      return NUM_MPCEX_FORMAT_QCIF;
    } else if (res.equals(MPCEX_FORMAT_SIF)) {
      return NUM_MPCEX_FORMAT_SIF;
    } else if (res.equals(MPCEX_FORMAT_CIF)) {
      return NUM_MPCEX_FORMAT_CIF;
    } else if (res.equals(MPCEX_FORMAT_SIF_2)) {
      return NUM_MPCEX_FORMAT_SIF_2;
    } else if (res.equals(MPCEX_FORMAT_CIF_2)) {
      return NUM_MPCEX_FORMAT_CIF_2;
    } else if (res.equals(MPCEX_FORMAT_VGA_DIV_4)) {
      return NUM_MPCEX_FORMAT_VGA_DIV_4;
    } else if (res.equals(MPCEX_FORMAT_NTSC_DIV_4)) {
      return NUM_MPCEX_FORMAT_NTSC_DIV_4;
    } else if (res.equals(MPCEX_FORMAT_VGA)) {
      return NUM_MPCEX_FORMAT_VGA;
    } else if (res.equals(MPCEX_FORMAT_NTSC)) {
      return NUM_MPCEX_FORMAT_NTSC;
    } else if (res.equals(MPCEX_FORMAT_SIF_4)) {
      return NUM_MPCEX_FORMAT_SIF_4;
    } else if (res.equals(MPCEX_FORMAT_CIF_4)) {
      return NUM_MPCEX_FORMAT_CIF_4;
    } else if (res.equals(MPCEX_FORMAT_CIF_16)) {
      return NUM_MPCEX_FORMAT_CIF_16;
    } else if (res.equals(MPCEX_FORMAT_SVGA)) {
      return NUM_MPCEX_FORMAT_SVGA;
    } else if (res.equals(MPCEX_FORMAT_SVGA_DIV_4)) {
      return NUM_MPCEX_FORMAT_SVGA_DIV_4;
    } else if (res.equals(MPCEX_FORMAT_XGA)) {
      return NUM_MPCEX_FORMAT_XGA;
    } else if (res.equals(MPCEX_FORMAT_XGA_DIV_4)) {
      return NUM_MPCEX_FORMAT_XGA_DIV_4;
    } else if (res.equals(MPCEX_FORMAT_XGA_DIV_16)) {
      return NUM_MPCEX_FORMAT_XGA_DIV_16;
    }else if (res.equals(MPCEX_FORMAT_HHRVGA)) {
      return NUM_MPCEX_FORMAT_HHRVGA;
    } else if (res.equals(MPCEX_FORMAT_2_VRCIF)) {
      return NUM_MPCEX_FORMAT_2_VRCIF;
    } else if (res.equals(MPCEX_FORMAT_2_VRSIF)) {
      return NUM_MPCEX_FORMAT_2_VRSIF;
    } else if (res.equals(MPCEX_FORMAT_1280_720_P)) {
      return NUM_MPCEX_FORMAT_1280_720_P;
    } else if (res.equals(MPCEX_FORMAT_SXGA)) {
      return NUM_MPCEX_FORMAT_SXGA;
    } else if (res.equals(MPCEX_FORMAT_512_288)) {
      return NUM_MPCEX_FORMAT_512_288;
    } else if (res.equals(MPCEX_FORMAT_672_384)) {
      return NUM_MPCEX_FORMAT_672_384;
    } else if (res.equals(MPCEX_FORMAT_768_448)) {
      return NUM_MPCEX_FORMAT_768_448;
    } else if (res.equals(MPCEX_FORMAT_848_480)) {
      return NUM_MPCEX_FORMAT_848_480;
    } else if (res.equals(MPCEX_FORMAT_1024_576)) {
      return NUM_MPCEX_FORMAT_1024_576;
    } else if (res.equals(MPCEX_FORMAT_704_240)) {
      return NUM_MPCEX_FORMAT_704_240;
    } else if (res.equals(MPCEX_FORMAT_704_288)) {
      return NUM_MPCEX_FORMAT_704_288;
    } else if (res.equals(MPCEX_FORMAT_640_368)) {
      return NUM_MPCEX_FORMAT_640_368;
    } else if (res.equals(MPCEX_FORMAT_432_240)) {
      return NUM_MPCEX_FORMAT_432_240;
    } else if (res.equals(MPCEX_FORMAT_480_320)) {
      return NUM_MPCEX_FORMAT_480_320;
    } else if (res.equals(MPCEX_FORMAT_EXTENDED_RES)) {
      return NUM_MPCEX_FORMAT_EXTENDED_RES;
    } else if (res.equals(HD_1920_1080)) {
      return NUM_HD_1920_1080;
    }

    // Sizes with no constant, such as 1600x900, also give 53, so this result alone cannot tell
    // UNKNOW apart from a size that is not listed.
    return  NUM_UNKNOW;
  }

  /**
   * True when obj is any Resolution, subclasses included, with the same width and height. The name
   * is ignored, so MPCEX_FORMAT_NTSC.equals(MPCEX_FORMAT_SIF_4) is true. A null obj fails the
   * instanceof test and gives false.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Resolution) {
      Resolution res = (Resolution) obj;
      // Reads the other object's size through its getters, while this object's size comes straight
      // from its own fields.
      return res.getWidth() == width && res.getHeight() == height;
    }
    return false;
  }

  /**
   * The sum gives equal objects equal hashes, as equals requires, but different sizes can share a
   * hash: MPCEX_FORMAT_HHRVGA (320x480), MPCEX_FORMAT_512_288 and MPCEX_FORMAT_480_320 all hash to
   * 800, and any size and its swap, such as 640x480 and 480x640, collide too.
   */
  @Override
  public int hashCode() {
    return this.width + this.height;
  }

  @Override
  public String toString() {
    // The output includes the fully qualified class name. For VGA it reads
    // com.valvirex.shared.call.Resolution[value=MPCEX_FORMAT_VGA,width=640,height=480].
    return Resolution.class.getName() + "[value="+this.value + ",width=" + width + ",height=" + this.height + "]";
  }
}
