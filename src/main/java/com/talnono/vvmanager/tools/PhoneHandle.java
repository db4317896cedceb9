/*
 * Masks phone characters 5–8, turning "0123456789" into "0123****89"; the input needs at least
 * eight characters.
 */
package com.talnono.vvmanager.tools;

public class PhoneHandle {

    public static String getHandlerPhone(String phone) {
        //保留前4位和第9位起的部分，中间用****遮挡
        return phone.substring(0,4)+"****"+phone.substring(8);
    }
}
