// Stand-in for the maker's SDK MRGSThreadUtil: runs a task on a new background thread.
package ru.pelraro.mrgservice;

class MRGSThreadUtil {

    static void invokeInBackground(Runnable runnable) {
        new Thread(runnable, "MRGSBackground").start();
    }
}
