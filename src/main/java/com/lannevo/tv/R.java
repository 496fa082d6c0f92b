package com.lannevo.tv;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int banner = 2131034113;
        public static int ic_launcher_foreground = 2131034202;
        public static int lannevo_logo = 2131034203;
        public static int lannevo_mono = 2131034204;

        public static int plat_adn = 2131034218;
        public static int plat_appletv = 2131034219;
        public static int plat_arte = 2131034220;
        public static int plat_bein = 2131034221;
        public static int plat_canalplus = 2131034222;
        public static int plat_crunchyroll = 2131034223;
        public static int plat_dazn = 2131034224;
        public static int plat_discovery = 2131034225;
        public static int plat_disneyplus = 2131034226;
        public static int plat_eurosport = 2131034227;
        public static int plat_filmo = 2131034228;
        public static int plat_francetv = 2131034229;
        public static int plat_hbo = 2131034230;
        public static int plat_hulu = 2131034231;
        public static int plat_m6 = 2131034232;
        public static int plat_max = 2131034233;
        public static int plat_molotov = 2131034234;
        public static int plat_mubi = 2131034235;
        public static int plat_mycanal = 2131034236;
        public static int plat_netflix = 2131034237;
        public static int plat_ocs = 2131034238;
        public static int plat_paramountplus = 2131034239;
        public static int plat_peacock = 2131034240;
        public static int plat_plex = 2131034241;
        public static int plat_primevideo = 2131034242;
        public static int plat_rakutentv = 2131034243;
        public static int plat_rmc = 2131034244;
        public static int plat_shadowz = 2131034245;
        public static int plat_showtime = 2131034246;
        public static int plat_sky = 2131034247;
        public static int plat_starz = 2131034248;
        public static int plat_tf1 = 2131034249;
        public static int plat_univercine = 2131034250;
        public static int plat_youtube = 2131034251;

        public static int ic_close = 2131034252;
        public static int ic_movie = 2131034253;
        public static int ic_search = 2131034254;
        public static int ic_series = 2131034255;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131361792;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131492865;
    }

    public static final class color {
        private color() {}

        public static int bg = 2130903042;
        public static int ic_launcher_background = 2130903052;
    }

    public static final class font {
        private font() {}

        public static int poppins_black = 2131099648;
        public static int poppins_bold = 2131099649;
        public static int poppins_extrabold = 2131099650;
        public static int poppins_medium = 2131099651;
        public static int poppins_regular = 2131099652;
        public static int poppins_semibold = 2131099653;
        public static int jakarta_sans = 2131099654;
    }

    public static final class style {
        private style() {}

        public static int Theme_Lannevo = 2131558447;
        public static int Theme_Lannevo_Player = 2131558448;
    }

    public static final class xml {
        private xml() {}

        public static int network_security_config = 2131689472;
    }
}
