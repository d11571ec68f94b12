// Stand-in for Pix's Options (the image-picker library com.fxn.pix): how a pick is asked for.
// The stand-in picker has no camera or gallery screen, so only the request code is kept; the
// other choices shape that screen and are accepted as given.
package com.fxn.pix;

public class Options {
    int requestCode;

    public static Options init() {
        return new Options();
    }

    public Options setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public Options setCount(int count) {
        return this;
    }

    public Options setFrontfacing(boolean frontFacing) {
        return this;
    }

    public Options setExcludeVideos(boolean excludeVideos) {
        return this;
    }

    public Options setVideoDurationLimitinSeconds(int seconds) {
        return this;
    }

    public Options setScreenOrientation(int orientation) {
        return this;
    }

    public Options setPath(String path) {
        return this;
    }
}
