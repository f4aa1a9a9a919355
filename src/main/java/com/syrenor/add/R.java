package com.syrenor.add;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int SharedVarsProviders = 2131820547;
    }
}
