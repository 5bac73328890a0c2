package com.lornera.library;

public final class R {
    public static final class attr {
        public static final int animationDuration = 2130772010;
        public static final int customAbsSpinnerStyle = 2130772015;
        public static final int ecoGalleryStyle = 2130772013;
        public static final int entries = 2130772014;
        public static final int gravity = 2130772009;
        public static final int spacing = 2130772012;
        public static final int unselectedAlpha = 2130772011;
    }

    public static final class drawable {
        public static final int ic_action_search = 2130837822;
        public static final int ic_launcher = 2130837823;
        public static final int logo = 2130837887;
    }

    public static final class id {
        public static final int gallery = 2131034238;
        public static final int menu_settings = 2131034769;
    }

    public static final class layout {
        public static final int activity_main = 2130903056;
        public static final int list_item = 2130903137;
        public static final int simple_spinner_dropdown_item = 2130903181;
        public static final int simple_spinner_item = 2130903182;
    }

    public static final class menu {
        public static final int activity_main = 2131492867;
    }

    public static final class string {
        public static final int app_name = 2131230737;
        public static final int hello_world = 2131230738;
        public static final int menu_settings = 2131230739;
        public static final int title_activity_main = 2131230740;
    }

    public static final class style {
        public static final int AppTheme = 2131296256;
    }

    public static final class styleable {
        /** Attribute ids of CustomAbsSpinner: entries. */
        public static final int[] CustomAbsSpinner = {
            0x7f01002e
        };
        public static final int CustomAbsSpinner_entries = 0;
        /** Attribute ids of EcoGallery: gravity, animationDuration, unselectedAlpha, spacing. */
        public static final int[] EcoGallery = {
            0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c
        };
        public static final int EcoGallery_animationDuration = 1;
        public static final int EcoGallery_gravity = 0;
        public static final int EcoGallery_spacing = 3;
        public static final int EcoGallery_unselectedAlpha = 2;
    }
}
