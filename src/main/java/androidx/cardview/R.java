package androidx.cardview;

public final class R
{
    private R() {}

    public static final class attr
    {
        public static final int cardViewStyle = 2130903206;
        public static final int cardBackgroundColor = 2130903199;
        public static final int cardCornerRadius = 2130903200;
        public static final int cardElevation = 2130903201;
        public static final int cardMaxElevation = 2130903203;
        public static final int cardPreventCornerOverlap = 2130903204;
        public static final int cardUseCompatPadding = 2130903205;
        public static final int contentPadding = 2130903365;
        public static final int contentPaddingBottom = 2130903366;
        public static final int contentPaddingLeft = 2130903368;
        public static final int contentPaddingRight = 2130903369;
        public static final int contentPaddingTop = 2130903371;

        private attr() {}
    }

    public static final class color
    {
        public static final int cardview_dark_background = 2131034161;
        public static final int cardview_light_background = 2131034162;

        public static final int cardview_shadow_end_color = 2131034163;

        public static final int cardview_shadow_start_color = 2131034164;

        private color() {}
    }

    public static final class dimen
    {
        public static final int cardview_compat_inset_shadow = 2131099741;
        public static final int cardview_default_elevation = 2131099742;
        public static final int cardview_default_radius = 2131099743;

        private dimen() {}
    }

    public static final class style
    {
        public static final int Base_CardView = 2131820566;
        public static final int CardView = 2131820827;
        public static final int CardView_Dark = 2131820828;
        public static final int CardView_Light = 2131820829;

        private style() {}
    }

    public static final class styleable
    {
        public static final int[] CardView = {
                16843071, 16843072, 2130903199, 2130903200, 2130903201, 2130903203, 2130903204, 2130903205, 2130903365, 2130903366,
                2130903368, 2130903369, 2130903371};

        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#minHeight}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_android_minHeight = 1;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#minWidth}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_android_minWidth = 0;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#cardBackgroundColor}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_cardBackgroundColor = 2;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#cardCornerRadius}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_cardCornerRadius = 3;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#cardElevation}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_cardElevation = 4;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#cardMaxElevation}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_cardMaxElevation = 5;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#cardPreventCornerOverlap}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_cardPreventCornerOverlap = 6;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#cardUseCompatPadding}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_cardUseCompatPadding = 7;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#contentPadding}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_contentPadding = 8;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingBottom}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_contentPaddingBottom = 9;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingLeft}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_contentPaddingLeft = 10;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingRight}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_contentPaddingRight = 11;
        /**
         * This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingTop}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_contentPaddingTop = 12;

        private styleable() {}
    }
}
