package cn.alrinix;

import cn.alrinix.sdk.common.SDKProperties;

import java.io.IOException;

import stubs.GatewayStub;

/**
 * Starts the gateway stand-in once per test JVM, on the port of client.properties.
 */
public class Gateway {

	private static GatewayStub stub;

	public static synchronized void start() throws IOException {
		if (stub == null) {
			// Other tests depend on these entries. ExampleProgramsTest expects a printed balance
			// of 100.0 and a rise of 50 after charging.
			stub = GatewayStub.start(SDKProperties.SERVERPORT,
					// what the example programs use (see README)
					"account:YOUR-SDK-SERIAL:123456:100:YOUR_PASSWORD", "account:YOUR_SERIAL_NUMBER:123456:100:YOUR_KEY",
					"card:123457:123456:50", "mo:YOUR-SDK-SERIAL:13900000000:hello",
					// SDK-1 general use, SDK-2 balance cache, SDK-3 not registered, SDK-4 charge up
					"account:SDK-1:111111:10:KEY-1", "account:SDK-2:222222:10:KEY-2", "account:SDK-3:333333:10",
					"account:SDK-4:444444:10:KEY-4", "card:900001:654321:5", "mo:SDK-1:13900000001:mo text");
		}
	}

	/** The gateway goes down, closing every connection, and comes back with its data as at the start. */
	public static synchronized void restart() throws Exception {
		// start must have run first, because stub is null until then.
		stub.stop();
		stub = null;
		start();
	}
}
