// Stand-in for the maker's SDK MRGSPurchaseItem: the fields the SDK reads from a purchase. The
// billing stand-ins never make one.
package ru.pelraro.mrgservice;

import java.util.Map;

class MRGSPurchaseItem {
    Map<String, Object> dictionary;
    String transactionId;
    String sku;
    String title;
    String type;
}
