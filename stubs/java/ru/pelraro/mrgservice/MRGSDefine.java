// Stand-in for the maker's SDK MRGSDefine, which holds hidden strings: the constants here are
// opaque placeholders and show_encript_string returns its argument unchanged (no decoder).
package ru.pelraro.mrgservice;

class MRGSDefine {
    static final String SERVER_ENCRYPT = "SERVER_ENCRYPT";
    static final String SERVER_ENCRYPT_IN = "SERVER_ENCRYPT_IN";
    static final String ENCRIPT_BUFFER = "ENCRIPT_BUFFER";

    static String show_encript_string(String value) {
        return value;
    }
}
