// Stand-in for the maker's social SDK MCSocialException: the error a social callback reports
// (the stand-ins report none).
package com.my.mcsocial;

public class MCSocialException extends Exception {
}
