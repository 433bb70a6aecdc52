package com.DrameRo;

public final class R {
    public static final class string {
        public static final int app_name = 2131689526;
        public static final int menu_settings = 2131689646;
        public static final int hello_world = 2131689605;

        private string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131755015;
        public static final int AppTheme = 2131755016;

        private style() {
        }
    }

    private R() {
    }
}
