// Stand-in for the maker's SDK MRGSMetrics: there is no metrics server, so a metric is only
// written to the SDK log.
package ru.pelraro.mrgservice;

public class MRGSMetrics {

    public static void addMetric(int metricId, int value, int level, int objectId) {
        MRGSLog.v("metric " + metricId + " value " + value + " level " + level + " object " + objectId);
    }
}
