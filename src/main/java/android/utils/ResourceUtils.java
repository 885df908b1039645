/*
 * Resolves resource ids from their names at runtime. Each getter passes its type string and the
 * app's package name to Resources.getIdentifier. init must be called before any getter. It fills
 * two static fields that all getters share; without it they throw a NullPointerException on the
 * null resources. The result is 0 when no resource of that name and type exists.
 */
package android.utils;

import android.content.Context;
import android.content.res.Resources;

public final class ResourceUtils {

    public static final String ANIM_TYPE = "anim";

    public static final String ANIMATOR_TYPE = "animator";

    public static final String INTERPOLATOR_TYPE = "interpolator";

    public static final String MENU_TYPE = "menu";

    public static final String MIPMAP_TYPE = "mipmap";

    public static final String ARRAY_TYPE = "array";

    public static final String BOOL_TYPE = "bool";

    /**
     * Passed unchanged as the type argument by getStringArrayId.
     */
    public static final String STRING_ARRAY_TYPE = "string-array";

    public static final String ATTR_TYPE = "attr";

    public static final String COLOR_TYPE = "color";

    public static final String DIMEN_TYPE = "dimen";

    public static final String DRAWABLE_TYPE = "drawable";

    public static final String ID_TYPE = "id";

    public static final String LAYOUT_TYPE = "layout";

    public static final String RAW_TYPE = "raw";

    public static final String STRING_TYPE = "string";

    public static final String STYLE_TYPE = "style";

    public static final String STYLEABLE_TYPE = "styleable";

    public static final String XML_TYPE = "xml";

    /**
     * Static state set by init and read by every getter; it stays null until init runs.
     */
    public static Resources resources;

    /**
     * Package searched by every lookup; it is taken from the context given to init.
     */
    public static String packageName;

    /**
     * Calling init again overwrites both fields, so later lookups use the latest context's package
     * and resources.
     */
    public static void init(Context context) {
        packageName = context.getPackageName();
        
        resources = context.getResources();
        
    }

    /**
     * For example, getDrawableId("icon") looks for a drawable named icon in the app package and
     * returns 0 if there is none.
     */
    public static int getDrawableId(String name) {
        return resources.getIdentifier(name, DRAWABLE_TYPE, packageName);
    }

    public static int getLayoutId(String name) {
        return resources.getIdentifier(name, LAYOUT_TYPE, packageName);
    }

    public static int getAnimId(String name) {
        return resources.getIdentifier(name, ANIM_TYPE, packageName);
    }

    public static int getAnimatorId(String name) {
        return resources.getIdentifier(name, ANIMATOR_TYPE, packageName);
    }

    public static int getAttrId(String name) {
        return resources.getIdentifier(name, ATTR_TYPE, packageName);
    }

    public static int getColorId(String name) {
        return resources.getIdentifier(name, COLOR_TYPE, packageName);
    }

    public static int getDimenId(String name) {
        return resources.getIdentifier(name, DIMEN_TYPE, packageName);
    }

    /**
     * Uses the "id" type, so it resolves view ids declared in layouts or id resources.
     */
    public static int getViewId(String name) {
        return resources.getIdentifier(name, ID_TYPE, packageName);
    }

    public static int getRawId(String name) {
        return resources.getIdentifier(name, RAW_TYPE, packageName);
    }

    public static int getStringId(String name) {
        return resources.getIdentifier(name, STRING_TYPE, packageName);
    }

    public static int getStyleId(String name) {
        return resources.getIdentifier(name, STYLE_TYPE, packageName);
    }

    /**
     * Looks up the name under the "styleable" type string.
     */
    public static int getStyleableId(String name) {
        return resources.getIdentifier(name, STYLEABLE_TYPE, packageName);
    }

    public static int getXmlId(String name) {
        return resources.getIdentifier(name, XML_TYPE, packageName);
    }
    
    public static int getInterpolatorId(String name) {
        return resources.getIdentifier(name, INTERPOLATOR_TYPE, packageName);
    }

    public static int getMenuId(String name) {
        return resources.getIdentifier(name, MENU_TYPE, packageName);
    }

    public static int getMipmapId(String name) {
        return resources.getIdentifier(name, MIPMAP_TYPE, packageName);
    }

    public static int getArrayId(String name) {
        return resources.getIdentifier(name, ARRAY_TYPE, packageName);
    }

    public static int getBoolId(String name) {
        return resources.getIdentifier(name, BOOL_TYPE, packageName);
    }

    /**
     * Looks up the name under the "string-array" type string rather than "array".
     */
    public static int getStringArrayId(String name) {
        return resources.getIdentifier(name, STRING_ARRAY_TYPE, packageName);
    }
}
