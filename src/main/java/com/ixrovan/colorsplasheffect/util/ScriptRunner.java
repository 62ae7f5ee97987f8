package com.ixrovan.colorsplasheffect.util;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

// Runs the compiled RenderScript kernel of res/raw/script2 over each pixel: in is the photo, out comes in
// filled with the filter colour and leaves with the kernel's result.
public class ScriptRunner extends ScriptC {
    public ScriptRunner(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
    }

    public void runScript(Allocation in, Allocation out) {
        forEach(0, in, out, null);
    }
}
