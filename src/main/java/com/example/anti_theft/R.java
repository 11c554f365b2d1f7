package com.example.anti_theft;

/**
 * Class containing references to resources used by the application.
 */
public final class R {

    private R() {}

    /**
     * Drawable resources.
     */
    public static final class drawable {
        private drawable() {}

        /**
         * Drawable for launch background.
         */
        public static int launch_background = 0x7f070066;

        /**
         * Drawable for ic_launcher_foreground.
         */
        public static int ic_launcher_foreground = 0x7f070065;
    }

    /**
     * Mipmap resources.
     */
    public static final class mipmap {
        private mipmap() {}

        /**
         * Default launcher icon.
         */
        public static int ic_launcher = 0x7f0c0000;
    }

    /**
     * Style resources.
     */
    public static final class style {
        private style() {}

        /**
         * Default launch theme.
         */
        public static int LaunchTheme = 0x7f0e00a2;

        /**
         * Default normal theme.
         */
        public static int NormalTheme = 0x7f0e00a3;
    }
}
