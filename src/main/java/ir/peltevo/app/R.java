package ir.peltevo.app;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static int ic_launcher_background = 0x7f05003c;
        public static int nabz_bg = 0x7f050049;
        public static int w_accent = 0x7f050062;
        public static int w_bg = 0x7f050063;
        public static int w_ink = 0x7f050064;
        public static int w_line = 0x7f050065;
        public static int w_muted = 0x7f050066;
        public static int w_neg = 0x7f050067;
        public static int w_neg_soft = 0x7f050068;
        public static int w_neu_soft = 0x7f050069;
        public static int w_pos = 0x7f05006a;
        public static int w_pos_soft = 0x7f05006b;
    }
    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 0x7f070060;
        public static int ic_launcher_foreground = 0x7f070061;
        public static int sc_basket = 0x7f070070;
        public static int sc_lists = 0x7f070071;
        public static int sc_live = 0x7f070072;
        public static int sc_search = 0x7f070073;
        public static int splash = 0x7f070074;
        public static int widget_badge_neg = 0x7f070078;
        public static int widget_badge_neu = 0x7f070079;
        public static int widget_badge_pos = 0x7f07007a;
        public static int widget_bg = 0x7f07007b;
        public static int widget_divider = 0x7f07007c;
    }
    public static final class font {
        private font() {}
        public static int vazir = 0x7f080000;
        public static int vazir_bold = 0x7f080001;
    }
    public static final class id {
        private id() {}
        public static int body = 0x7f090041;
        public static int chg = 0x7f09004e;
        public static int cols = 0x7f090053;
        public static int d0 = 0x7f090058;
        public static int d0_c = 0x7f090059;
        public static int d0_n = 0x7f09005a;
        public static int d1 = 0x7f09005b;
        public static int d1_c = 0x7f09005c;
        public static int d1_n = 0x7f09005d;
        public static int d2 = 0x7f09005e;
        public static int d2_c = 0x7f09005f;
        public static int d2_n = 0x7f090060;
        public static int foot = 0x7f09006d;
        public static int idx = 0x7f090076;
        public static int idx_d1 = 0x7f090077;
        public static int idx_d7 = 0x7f090078;
        public static int msg = 0x7f090084;
        public static int name = 0x7f090086;
        public static int price = 0x7f090090;
        public static int root = 0x7f090098;
        public static int row0 = 0x7f090099;
        public static int row0_c = 0x7f09009a;
        public static int row0_n = 0x7f09009b;
        public static int row0_s = 0x7f09009c;
        public static int row0_v = 0x7f09009d;
        public static int row1 = 0x7f09009e;
        public static int row1_c = 0x7f09009f;
        public static int row1_n = 0x7f0900a0;
        public static int row1_s = 0x7f0900a1;
        public static int row1_v = 0x7f0900a2;
        public static int row2 = 0x7f0900a3;
        public static int row2_c = 0x7f0900a4;
        public static int row2_n = 0x7f0900a5;
        public static int row2_s = 0x7f0900a6;
        public static int row2_v = 0x7f0900a7;
        public static int row3 = 0x7f0900a8;
        public static int row3_c = 0x7f0900a9;
        public static int row3_n = 0x7f0900aa;
        public static int row3_s = 0x7f0900ab;
        public static int row3_v = 0x7f0900ac;
        public static int row4 = 0x7f0900ad;
        public static int row4_c = 0x7f0900ae;
        public static int row4_n = 0x7f0900af;
        public static int row4_s = 0x7f0900b0;
        public static int row4_v = 0x7f0900b1;
        public static int row5 = 0x7f0900b2;
        public static int row5_c = 0x7f0900b3;
        public static int row5_n = 0x7f0900b4;
        public static int row5_s = 0x7f0900b5;
        public static int row5_v = 0x7f0900b6;
        public static int spec = 0x7f0900cb;
        public static int sub = 0x7f0900d3;
        public static int title = 0x7f0900ec;
        public static int u0 = 0x7f0900f1;
        public static int u0_c = 0x7f0900f2;
        public static int u0_n = 0x7f0900f3;
        public static int u1 = 0x7f0900f4;
        public static int u1_c = 0x7f0900f5;
        public static int u1_n = 0x7f0900f6;
        public static int u2 = 0x7f0900f7;
        public static int u2_c = 0x7f0900f8;
        public static int u2_n = 0x7f0900f9;
        public static int usd = 0x7f0900fd;
    }
    public static final class layout {
        private layout() {}
        public static int activity_main = 0x7f0c001c;
        public static int widget_glance = 0x7f0c002f;
        public static int widget_glance_preview = 0x7f0c0030;
        public static int widget_list = 0x7f0c0031;
        public static int widget_margin_preview = 0x7f0c0032;
        public static int widget_movers = 0x7f0c0033;
        public static int widget_movers_preview = 0x7f0c0034;
        public static int widget_product = 0x7f0c0035;
        public static int widget_product_preview = 0x7f0c0036;
        public static int widget_watch_preview = 0x7f0c0037;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_bg = 0x7f0d0001;
        public static int ic_launcher_foreground = 0x7f0d0002;
        public static int ic_launcher_round = 0x7f0d0003;
    }
    public static final class string {
        private string() {}
        public static int app_name = 0x7f0e001c;
        public static int custom_url_scheme = 0x7f0e0025;
        public static int package_name = 0x7f0e002a;
        public static int sc_basket = 0x7f0e002b;
        public static int sc_lists = 0x7f0e002c;
        public static int sc_live = 0x7f0e002d;
        public static int sc_search = 0x7f0e002e;
        public static int share_label = 0x7f0e0030;
        public static int title_activity_main = 0x7f0e0032;
        public static int wdesc_glance = 0x7f0e0033;
        public static int wdesc_margin = 0x7f0e0034;
        public static int wdesc_movers = 0x7f0e0035;
        public static int wdesc_product = 0x7f0e0036;
        public static int wdesc_watch = 0x7f0e0037;
        public static int wname_glance = 0x7f0e0038;
        public static int wname_margin = 0x7f0e0039;
        public static int wname_movers = 0x7f0e003a;
        public static int wname_product = 0x7f0e003b;
        public static int wname_watch = 0x7f0e003c;
    }
    public static final class style {
        private style() {}
        public static int AppTheme = 0x7f0f0005;
        public static int AppTheme_NoActionBar = 0x7f0f0006;
        public static int AppTheme_NoActionBarLaunch = 0x7f0f0007;
    }
    /** XML resources. */
    public static final class xml {
        private xml() {}
        public static int config = 0x7f110000;
        public static int file_paths = 0x7f110001;
        public static int shortcuts = 0x7f110003;
        public static int widget_glance_info = 0x7f110004;
        public static int widget_margin_info = 0x7f110005;
        public static int widget_movers_info = 0x7f110006;
        public static int widget_product_info = 0x7f110007;
        public static int widget_watch_info = 0x7f110008;
    }
}
