package com.sollenia.gl2lwpfree;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int a=0x7f020000;
        public static final int b=0x7f020001;
        public static final int c=0x7f020002;
        public static final int custom=0x7f020003;
        public static final int d=0x7f020004;
        public static final int e=0x7f020005;
        public static final int f=0x7f020006;
        public static final int g=0x7f020007;
        public static final int h=0x7f020008;
        public static final int icon=0x7f020009;
    }
    public static final class id {
        public static final int BtReset=0x7f060004;
        public static final int LinearLayout01=0x7f060000;
        public static final int SeekBar01=0x7f060003;
        public static final int TextView01=0x7f060001;
        public static final int bt_donate=0x7f060002;
    }
    public static final class layout {
        public static final int prefliste=0x7f030000;
        public static final int slider=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int description=0x7f050001;
    }
    public static final class styleable {
        public static final int[] GallItem = {
            0x0101004c
        };
        public static final int GallItem_android_galleryItemBackground=0;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
        public static final int wallpaper=0x7f040001;
    }
}
