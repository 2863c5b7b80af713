package it.pribetra.newpro.terminale;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher=0x7f040006;
    }

    public static final class style {
        private style() {}

        public static int Theme_NewProTerminale=0x7f09000a;
    }

    public static final class string {
        private string() {}

        public static int app_name=0x7f080001;
    }

    public static final class xml {
        private xml() {}

        public static int sicurezza_rete=0x7f0b0000;
    }
}
