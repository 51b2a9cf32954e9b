// Stand-in for BluePay's SDK (SMS and cash-card payments): a payment's result.
package com.bluepay.pay;

public class BlueMessage {
    private final int code;

    public BlueMessage(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
