/*
 * Keeps the network's MCC and MNC as ints, set from numbers or strings. A string that does not
 * parse gives 0, not -1, so -1 means the value was never set.
 */
package com.tallaren.mms;

import com.tallaren.utils.MyFunc;

/**
 * The network's mobile country and network codes; -1 while unknown.
 */
public class Minfo {
    private int mcc = -1;
    private int mnc = -1;

    public void setMcc(String mcc) {
        this.mcc = MyFunc.ParseIntDefault(mcc);
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    public void setMnc(String mnc) {
        this.mnc = MyFunc.ParseIntDefault(mnc);
    }

    public void setMnc(int mnc) {
        this.mnc = mnc;
    }

    public int getMcc() {
        return mcc;
    }

    public int getMnc() {
        return mnc;
    }
}
