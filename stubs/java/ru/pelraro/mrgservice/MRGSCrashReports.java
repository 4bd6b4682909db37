// Stand-in for the maker's SDK MRGSCrashReports: an uncaught exception on a subscribed thread is
// handed to MRGService.exception, then to the handler that was there before.
package ru.pelraro.mrgservice;

class MRGSCrashReports {

    static void subscribe(Thread thread) {
        final Thread.UncaughtExceptionHandler previous = thread.getUncaughtExceptionHandler();
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                MRGService.exception(t, e);
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }
}
