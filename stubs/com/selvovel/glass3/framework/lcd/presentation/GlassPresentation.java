// Stand-in for the glasses framework's presentation (not rebuilt): the dialog that shows the
// app's view on the glasses' screen, through a virtual display.
package com.selvovel.glass3.framework.lcd.presentation;

import android.app.Presentation;
import android.content.Context;
import android.view.Display;

public class GlassPresentation extends Presentation {

    public GlassPresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }
}
