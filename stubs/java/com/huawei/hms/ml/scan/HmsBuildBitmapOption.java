// Stand-in for the scan kit's code-image options (com.huawei.hms.ml.scan.HmsBuildBitmapOption):
// the quiet-zone margin ScanUtil.buildBitmap leaves around the code.
package com.huawei.hms.ml.scan;

public class HmsBuildBitmapOption {

    public final int bitmapMargin;

    private HmsBuildBitmapOption(int bitmapMargin) {
        this.bitmapMargin = bitmapMargin;
    }

    /**
     * Only the margin can be set here, while the scan kit's Creator also sets colours.
     */
    public static class Creator {
        private int bitmapMargin = 1;

        public Creator setBitmapMargin(int margin) {
            this.bitmapMargin = margin;
            return this;
        }

        public HmsBuildBitmapOption create() {
            return new HmsBuildBitmapOption(bitmapMargin);
        }
    }
}
