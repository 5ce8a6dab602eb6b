package com.example;

public final class R {
    private R() {}
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_round = 0x7f0c0001;
    }
    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 0x7f070073;
        public static int ic_launcher_foreground = 0x7f070074;
        public static int nad_security_hero = 0x7f070075;
        public static int nad_security_icon = 0x7f070076;
    }
    public static final class color {
        private color() {}
        public static int black = 0x7f050021;
        public static int purple_200 = 0x7f050057;
        public static int purple_500 = 0x7f050058;
        public static int purple_700 = 0x7f050059;
        public static int teal_200 = 0x7f050066;
        public static int teal_700 = 0x7f050067;
        public static int white = 0x7f05006c;
    }
    public static final class style {
        private style() {}
        public static int Theme_MyApplication = 0x7f0f010f;
    }
    public static final class string {
        private string() {}
        public static int app_name = 0x7f0e001c;
        public static int btn_export_csv = 0x7f0e001d;
        public static int btn_pick_photo = 0x7f0e001e;
        public static int btn_save = 0x7f0e001f;
        public static int btn_sync = 0x7f0e0020;
        public static int btn_take_photo = 0x7f0e0021;
        public static int empty_remitos_subtitle = 0x7f0e0040;
        public static int empty_remitos_title = 0x7f0e0041;
        public static int field_apellido = 0x7f0e0042;
        public static int field_fecha = 0x7f0e0043;
        public static int field_foto = 0x7f0e0044;
        public static int field_motivo = 0x7f0e0045;
        public static int field_nombre = 0x7f0e0046;
        public static int field_patente = 0x7f0e0047;
        public static int field_remito = 0x7f0e0048;
        public static int status_pending = 0x7f0e008e;
        public static int status_synced = 0x7f0e008f;
        public static int status_syncing = 0x7f0e0090;
        public static int title_edit_remito = 0x7f0e0094;
        public static int title_inventory = 0x7f0e0095;
        public static int title_new_remito = 0x7f0e0096;
    }
    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f110000;
        public static int data_extraction_rules = 0x7f110001;
        public static int file_paths = 0x7f110002;
    }
}
