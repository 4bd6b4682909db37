// Stand-in for the ad library's AdmanDB (its store of loaded sections): the stand-in loads none,
// so it holds nothing.
package ru.pelraro.android.adman.models;

public class AdmanDB {
}
