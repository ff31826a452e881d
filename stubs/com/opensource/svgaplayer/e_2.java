// Stand-in for SVGAPlayer (com.opensource.svgaplayer): the dynamic entity under the short name some callers use.
package com.opensource.svgaplayer;

import android.text.StaticLayout;

/**
 * Only forwards to setDynamicText.
 */
public class e_2 extends SVGADynamicEntity {
    public void a(StaticLayout layout, String forKey) {
        setDynamicText(layout, forKey);
    }
}
