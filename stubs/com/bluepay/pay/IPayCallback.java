// Stand-in for BluePay's SDK (SMS and cash-card payments): the payment callback.
package com.bluepay.pay;

public interface IPayCallback {
    void onFinished(BlueMessage blueMessage);
}
