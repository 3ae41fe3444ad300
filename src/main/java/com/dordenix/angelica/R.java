package com.dordenix.angelica;

public final class R {
    public static final class string {
        public static final int copyProgressDialogTitle=0x7f060144;
        
        public static final int messagebox_ok=0x7f060145;
        public static final int messagebox_cancel=0x7f060146;
        public static final int messagebox_yes=0x7f060147;
        public static final int messagebox_no=0x7f060148;
        
        public static final int no_emulator=0x7f060149;
        public static final int no_network=0x7f06014a;
        
        public static final int messagebox_exit=0x7f06014b;
        
        public static final int sd_storage_not_enough=0x7f06014c;
        public static final int sd_storage_not_enough_msg=0x7f06014d;
        
        public static final int game_pck_broken=0x7f06014e;
        public static final int sd_storage_not_available=0x7f06014f;
        
        public static final int angelica_progress_total_cur=0x7f060150;
        public static final int angelica_progress_total=0x7f060151;
        public static final int angelica_try_again=0x7f060152;
        public static final int angelica_progress_percent=0x7f060153;
        public static final int angelica_remaintime=0x7f060154;
        public static final int angelica_server_version=0x7f060155;
        public static final int angelica_current_version=0x7f060156;
        public static final int angelica_update_status=0x7f060157;
        public static final int angelica_extract_warning=0x7f060158;
    }
}
