/*
 * Creates a RenderScript context for the given Context when constructed and stores it in a static
 * field, so each new holder replaces the context that all instances share.
 */
package com.ixrovan.colorsplasheffect.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.renderscript.RenderScript;

@SuppressLint("NewApi")
public class RenderScriptHolder {
 
    private final int gridSizeX = 64;
    private final int gridSizeY = 64;
    private final int gridSizeZ = 64;
 
    private static RenderScript renderScript;
    Context context;
    public RenderScriptHolder(Context context) {
    	this.context = context;
        renderScript = RenderScript.create(context);
    }
 
    
}
