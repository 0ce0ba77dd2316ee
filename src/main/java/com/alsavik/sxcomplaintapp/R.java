package com.alsavik.sxcomplaintapp;

public final class R {
    public static final class xml {
        public static final int config = 0x7f050000;
        public static final int provider_paths = 0x7f050001;
    }
    public static final class string {
        public static final int  activity_name = 0x7f060000;
        public static final int  app_name = 0x7f060001;
        public static final int  launcher_name = 0x7f060002;
    }
    public static final class mipmap {
        public static final int  icon = 0x7f030000;
    }
    public static final class layout {
        public static final int  activity_location = 0x7f040000;
        public static final int  activity_location_toast = 0x7f040001;
        public static final int  activity_overlay = 0x7f040002;
        public static final int  activity_overlay_item = 0x7f040003;
        public static final int  activity_overlay_toast = 0x7f040004;
        public static final int  pulldown_footer = 0x7f040005;
    }
    public static final class id {
        public static final int  address = 0x7f070007;
        public static final int  bmapView = 0x7f070005;
        public static final int  cancel = 0x7f070009;
        public static final int  confirm = 0x7f070008;
        public static final int  etSearch = 0x7f070003;
        public static final int  iv = 0x7f07000d;
        public static final int  ivBack = 0x7f070001;
        public static final int  listview = 0x7f070004;
        public static final int  name = 0x7f07000b;
        public static final int  pb_load_progress = 0x7f07000e;
        public static final int  tel = 0x7f07000c;
        public static final int  traceroute_rootview = 0x7f070000;
        public static final int  tvList = 0x7f07000a;
        public static final int  tvName = 0x7f070006;
        public static final int  tv_load_more = 0x7f07000f;
        public static final int  tvsearch = 0x7f070002;
    }
    public static final class drawable {
        public static final int  address = 0x7f020000;
        public static final int  back = 0x7f020001;
        public static final int  cancel_bt_bg = 0x7f020002;
        public static final int  confirm_bt_bg = 0x7f020003;
        public static final int  delete_selector = 0x7f020004;
        public static final int  et_search_bg = 0x7f020005;
        public static final int  ic_launcher = 0x7f020006;
        public static final int  list = 0x7f020007;
        public static final int  location = 0x7f020008;
        public static final int  map = 0x7f020009;
        public static final int  mapblue = 0x7f02000a;
        public static final int  screen = 0x7f02000b;
        public static final int  search_clear_normal = 0x7f02000c;
        public static final int  search_clear_pressed = 0x7f02000d;
        public static final int  tel = 0x7f02000e;
        public static final int  toast_bg = 0x7f02000f;
    }
    public static final class attr {
    }
}
