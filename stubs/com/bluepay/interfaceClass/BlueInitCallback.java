// Stand-in for BluePay's SDK (SMS and cash-card payments): the init callback.
package com.bluepay.interfaceClass;

public interface BlueInitCallback {
    void initComplete(String loginResult, String message);
}
