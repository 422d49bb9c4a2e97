package com.pririlix.livewallpapercore;

public final class R {
	public final static class string {
		public final static int app_name = 0x7f050001;
		public final static int button_continue = 0x7f05000b;
		public final static int button_more_apps_text = 0x7f050009;
		public final static int button_settings = 0x7f05000a;
		public final static int button_upgrade_text = 0x7f050008;
		public final static int description = 0x7f050002;
		public final static int dialog_text = 0x7f050003;
		public final static int hello = 0x7f050000;
		public final static int link_market_full = 0x7f050006;
		public final static int link_market_more = 0x7f050005;
		public final static int preference_title = 0x7f050004;
		public final static int preference_upgrade_text = 0x7f050007;
		public final static int select_toast = 0x7f05000c;
		public final static int version_name = 0x7f05000d;

		private string() {
		}
	}

	public final static class array {
		public final static int color_names = 0x7f060000;
		public final static int direction_values_lr = 0x7f060004;
		public final static int direction_values_ud = 0x7f060003;
		public final static int fps_values = 0x7f060001;
		public final static int speed_values = 0x7f060002;

		private array() {
		}
	}

	public final static class layout {
		public final static int dialog_main = 0x7f030000;
		public final static int main = 0x7f030001;
		public final static int preferencelayout = 0x7f030002;

		private layout() {
		}
	}

	public final static class drawable {
		public final static int icon = 0x7f020000;
		public final static int red_alientext = 0x7f020001;
		public final static int red_background = 0x7f020002;
		public final static int red_ekg_merged = 0x7f020003;
		public final static int red_scheme_mid_merged = 0x7f020004;
		public final static int red_skull_scheme_merged = 0x7f020005;
		public final static int thumbnail = 0x7f020006;

		private drawable() {
		}
	}

	public final static class id {
		public final static int dialog_main = 0x7f070000;
		public final static int more_apps_button = 0x7f070002;
		public final static int upgrade_button = 0x7f070001;

		private id() {
		}
	}

	public final static class xml {
		public final static int bioskullgl = 0x7f040000;
		public final static int bioskullpreferences = 0x7f040001;

		private xml() {
		}
	}

	public final static class attr {
		private attr() {
		}
	}
}
