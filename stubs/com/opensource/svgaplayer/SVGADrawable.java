// Stand-in for SVGAPlayer (com.opensource.svgaplayer): the drawable of a parsed animation.
package com.opensource.svgaplayer;

public class SVGADrawable extends d_2 {
    public SVGADrawable(SVGAVideoEntity videoItem) {
        super(videoItem, new SVGADynamicEntity());
    }

    public SVGADrawable(SVGAVideoEntity videoItem, SVGADynamicEntity dynamicItem) {
        super(videoItem, dynamicItem);
    }
}
