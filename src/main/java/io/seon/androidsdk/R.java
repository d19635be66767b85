package io.seon.androidsdk;

public final class R {
    private R() {
    }

    public static final class bool {
        public static final int isTablet;

        static {
            isTablet = 2130968578;
        }

        private bool() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755301;

        private string() {
        }
    }
}
