package com.wellebex.tencentclouad;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int gray_text_14sp_style = 2131755499;
        public static final int black_text_14sp_style = 2131755465;
        public static final int NoBackGroundDialog = 2131755220;
        public static final int StartAppTheme = 2131755265;

        private style() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689616;

        private string() {
        }
    }


}
