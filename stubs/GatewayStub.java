/*
 * STAND-IN for the text-message gateway server that the SDK connects to
 * (SDKProperties.SERVERADDR:SERVERPORT). The real gateway can't be had; this is a small working
 * replacement, JDK only, for the tests and for trying the example programs by hand.
 *
 * Start: java stubs/GatewayStub.java <port> <data...>, each data item one of
 *   account:<serial>:<serial password>:<opening balance>[:<key already registered>]
 *   card:<number>:<password>:<amount>          a prepaid card, usable once
 *   mo:<serial>:<mobile>:<text>                an MO queued for that serial
 *
 * It reads request frames "<pattern>,<TYPE>-<Cnnn>-<Base64 of GBK body>,<id>,<TAG>@" and answers
 * each with "<result>,<Cnnn>,<TYPE>-<Cnnn>-<Base64>,<id>,<TAG>@". Results other than the numbers
 * that C011, C012, C013 and C014 give:
 *    0  done (C016: a message with that id was taken)
 *  997  C016: no message with that id was taken
 *   -2  unknown serial
 *   -3  wrong serial password (C001, C007)
 *   -4  the serial and key are not registered
 *   -5  balance too short for the send
 *   -6  unknown or used card, or wrong card password
 *   -9  unknown command or malformed body
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GatewayStub {

	static final Charset GBK = Charset.forName("GBK");
	static final BigDecimal PRICE = new BigDecimal("0.1");
	static final int PAGE = 10;
	static final String CHANNEL = "1069";

	static class Account {
		String password;
		BigDecimal balance;
		String key;
		String details;
		List<String> forward = new ArrayList<String>();
		Set<String> taken = new HashSet<String>();
		Deque<String> mos = new ArrayDeque<String>();
		Deque<String> reports = new ArrayDeque<String>();
	}

	static class Card {
		String password;
		BigDecimal amount;
		boolean used;
	}

	final Map<String, Account> accounts = new HashMap<String, Account>();
	final Map<String, Card> cards = new HashMap<String, Card>();
	final List<Socket> connections = new ArrayList<Socket>();
	final ServerSocket server;
	final PrintStream log = System.out;
	final Thread acceptor;

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length)).acceptor.join();
	}

	public static GatewayStub start(int port, String... data) throws IOException {
		return new GatewayStub(port, data);
	}

	GatewayStub(int port, String... data) throws IOException {
		for (String item : data) {
			String[] f = item.split(":", 4);
			if (f[0].equals("account")) {
				Account a = new Account();
				a.password = f[2];
				String[] rest = f[3].split(":");
				a.balance = new BigDecimal(rest[0]);
				a.key = rest.length > 1 ? rest[1] : null;
				accounts.put(f[1], a);
			} else if (f[0].equals("card")) {
				Card c = new Card();
				c.password = f[2];
				c.amount = new BigDecimal(f[3]);
				cards.put(f[1], c);
			} else if (f[0].equals("mo")) {
				String text = f[3].replaceAll("[,.;]", " ");
				accounts.get(f[1]).mos.add("0.0." + text + "." + now() + ".0..0.." + f[2] + "." + CHANNEL);
			} else {
				throw new IllegalArgumentException("unknown data item: " + item);
			}
		}
		server = new ServerSocket();
		// closed connections linger on the port; a restarted stand-in binds it all the same
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		acceptor = new Thread(new Runnable() {
			public void run() {
				accept();
			}
		}, "gateway-stub");
		acceptor.setDaemon(true);
		acceptor.start();
		log.println("gateway stand-in listening on 127.0.0.1:" + port);
	}

	void accept() {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				synchronized (connections) {
					connections.add(socket);
				}
				Thread t = new Thread(new Runnable() {
					public void run() {
						serve(socket);
					}
				}, "gateway-stub-connection");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/**
	 * Stops listening and closes every connection, as a gateway going down does.
	 */
	public void stop() throws IOException, InterruptedException {
		server.close();
		// the port is let go only once the acceptor has left accept()
		acceptor.join();
		synchronized (connections) {
			for (Socket socket : connections) {
				socket.close();
			}
		}
	}

	void serve(Socket socket) {
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				frame.write(b);
				if (b == '@') {
					String reply = answer(new String(frame.toByteArray(), GBK));
					frame.reset();
					out.write(reply.getBytes(GBK));
					out.flush();
				}
			}
		} catch (IOException e) {
			log.println("connection closed: " + e.getMessage());
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	synchronized String answer(String frame) {
		log.println("<< " + frame);
		String[] f = frame.substring(0, frame.length() - 1).split(",");
		String[] type = f.length == 4 ? f[1].split("-") : new String[0];
		String reply;
		if (type.length != 3) {
			reply = "-9,-,-C000-,0,SYNC@";
		} else {
			String body = new String(Base64.getDecoder().decode(type[2]), GBK);
			log.println("   " + type[1] + " body: " + body);
			String[] echo = { type[2] };
			String result = handle(type[1], body, echo);
			reply = result + "," + type[1] + "," + type[0] + "-" + type[1] + "-" + echo[0] + "," + f[2] + "," + f[3] + "@";
		}
		log.println(">> " + reply);
		return reply;
	}

	/**
	 * Carries out one command; echo[0] is the Base64 that goes back in field 2.
	 */
	String handle(String command, String body, String[] echo) {
		String[] b = body.split(",", command.equals("C002") || command.equals("C003") ? 8 : -1);
		Account a = accounts.get(b[0]);
		if (a == null) {
			return "-2";
		}
		if (command.equals("C016")) {
			return b.length > 1 && a.taken.contains(b[1]) ? "0" : "997";
		}
		if (b.length < 3) {
			return "-9";
		}
		if (command.equals("C001")) {
			if (b.length < 4 || !a.password.equals(b[3])) {
				return "-3";
			}
			a.key = b[2];
			return "0";
		}
		if (a.key == null || !a.key.equals(b[2])) {
			return "-4";
		}
		if (command.equals("C002") || command.equals("C003")) {
			if (b.length < 8) {
				return "-9";
			}
			String[] mobiles = b[6].split("\\.");
			BigDecimal cost = PRICE.multiply(new BigDecimal(mobiles.length));
			if (a.balance.compareTo(cost) < 0) {
				return "-5";
			}
			a.balance = a.balance.subtract(cost);
			a.taken.add(b[3]);
			String seqId = b[3].length() > 17 ? b[3].substring(17) : b[3];
			for (String mobile : mobiles) {
				a.reports.add("DELIVRD." + seqId + ".DELIVRD." + now() + ".0.0." + b[4] + "." + now() + "." + mobile);
			}
			echo[0] = Base64.getEncoder().encodeToString((b[0] + "," + a.balance.toPlainString()).getBytes(GBK));
			return "0";
		} else if (command.equals("C004")) {
			Card c = cards.get(b[1]);
			if (c == null || c.used || b.length < 4 || !c.password.equals(b[3])) {
				return "-6";
			}
			c.used = true;
			a.balance = a.balance.add(c.amount);
		} else if (command.equals("C005")) {
			a.key = null;
		} else if (command.equals("C006")) {
			a.details = body.substring(b[0].length() + b[1].length() + b[2].length() + 3);
		} else if (command.equals("C007")) {
			if (b.length < 4 || !a.password.equals(b[1])) {
				return "-3";
			}
			a.password = b[3];
		} else if (command.equals("C008")) {
			a.forward.clear();
		} else if (command.equals("C009") || command.equals("C010")) {
			a.forward = new ArrayList<String>(Arrays.asList(b).subList(3, b.length));
		} else if (command.equals("C011")) {
			return a.balance.toPlainString();
		} else if (command.equals("C012")) {
			return PRICE.toPlainString();
		} else if (command.equals("C013")) {
			return page(a.mos, "R001");
		} else if (command.equals("C014")) {
			return page(a.reports, "R002");
		} else {
			return "-9";
		}
		return "0";
	}

	/**
	 * Takes up to PAGE queued records: "<n>.<tag>-<Base64 of status,haveNext,count,records>".
	 */
	static String page(Deque<String> queue, String tag) {
		List<String> records = new ArrayList<String>();
		while (records.size() < PAGE && !queue.isEmpty()) {
			records.add(queue.poll());
		}
		String data = records.isEmpty() ? "0,0,0,"
				: "1," + (queue.isEmpty() ? 0 : 1) + "," + records.size() + "," + String.join(";", records);
		return records.size() + "." + tag + "-" + Base64.getEncoder().encodeToString(data.getBytes(GBK));
	}

	static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}
