package com.g6677.game.spread;

public final class R {
	public static final class drawable {
		public static final int dt_bg = 0x7f020000;
		public static final int free_btn = 0x7f020001;
		public static final int ht_btn = 0x7f020002;
		public static final int ic_launcher = 0x7f020003;
		public static final int slt_bg = 0x7f020006;
		public static final int tw1_bg = 0x7f020008;
		public static final int tw2_bg = 0x7f020009;
	}
	
	public static final class id {
		public static final int app_name = 0x7f06000f;
		public static final int cell = 0x7f06000d;
		public static final int close_button = 0x7f06000a;
		public static final int content_listview = 0x7f06000c;
		public static final int free_button = 0x7f060010;
		public static final int icon = 0x7f06000e;
		public static final int main_bg = 0x7f060008;
		public static final int title_textview = 0x7f06000b;
		public static final int topbar = 0x7f060009;
	}
	
	public static final class layout {
		public static final int main = 0x7f030001;
		public static final int spread_more_list_acitivity = 0x7f030003;
		public static final int spread_more_list_item = 0x7f030004;
	}
}
