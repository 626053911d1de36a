package com.quasavo.excelcontacts;

/**
 * Stand-in for the maker's native licence library, which is not to be had: its two members are
 * declared native with no library behind them, so the licence path cannot pass.
 */
public class XlsFuncJNI {
    public native void desEncrypt(String text);

    public native String getDesResult();
}
