package net.valralor.showtipsview;

public final class R {
    public static final class anim {
        public static final int fade_in = 2130968592;
    }
    
    public static final class drawable {
        public static final int ic_launcher = 2130837631;
    }
    
    public static final class string {
        public static final int app_name = 2131165349;
        public static final int msg_tip_done = 2131165365;
    }
}
