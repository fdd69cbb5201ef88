/*
 * Signs the platform-default-charset bytes of a string with a private key through ECCUtils.
 */
package com.velronex.services;

import com.velronex.utils.ECCUtils;

public class ECCService {


    public static String signData(String input, String priKey) {
        byte[] inputByte = input.getBytes();
        return ECCUtils.signData(inputByte, priKey);
    }

}
