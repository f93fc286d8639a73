/*
 * Creates a Client from a serial number and key, then prints its balance.
 */
package cn.alrinix.test;

import cn.alrinix.sdk.client.api.Client;

public class test {
    public static void main(String[] args) throws Exception {
        Client client = new Client("YOUR_SERIAL_NUMBER", "YOUR_KEY");
        System.out.println(client.getBalance());

    }


}
