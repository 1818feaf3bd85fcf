package com.welvavio.mobileinfo;

public final class R {
	
	public static final class drawable {
		
		public static final int bbsicon = 0x7f02000f;
		public static final int cover = 0x7f020025;
		public static final int guide_left = 0x7f02004a;
		public static final int loading = 0x7f020084;
		public static final int loading_1 = 0x7f020085;
		public static final int loading_2 = 0x7f020086;
		public static final int loading_3 = 0x7f020087;
		public static final int loading_4 = 0x7f020088;
		public static final int qrcode = 0x7f0200c7;
		
	}
	public static final class string {
		
		public static final int app_name = 0x7f050000;
		public static final int about_forum = 0x7f050001;
		
	}
}
