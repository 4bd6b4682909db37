// Stand-in for the maker's SDK MRGSPayLog: payment log lines go to the SDK log.
package ru.pelraro.mrgservice;

class MRGSPayLog {

    static void log(String tag, String message) {
        MRGSLog.v("[PayLog] " + tag + ": " + message);
    }
}
