// Stand-in for the maker's SDK wrapper of Samsung billing: a no-op, no store is connected.
package ru.pelraro.mrgservice;

class MRGSSamsungSDK extends MRGSExtSDK {

    @Override
    String getSdkName() {
        return "SamsungBilling";
    }
}
