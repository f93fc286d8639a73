/*
 * Builds an encrypted machine code from the MAC address of a network card. getSecurityCode picks a
 * branch by the os.name prefix, runs that system's interface-listing command, passes the text to
 * the matching parser and encrypts the result. The Linux and Windows parsers find a local IP
 * address and return the MAC address seen most recently before the line holding it. The Solaris
 * and AIX parsers look up the local address but return the first plausible MAC in the output.
 * Parse failures and unknown systems reach the caller as IOException.
 */
package cn.alrinix.sdk.communication.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * 安全码
 *
 */
public final class SecurityCode {
	public static final String OS_WINDOWS = "windows";
	public static final String OS_LINUX = "linux";
	public static final String OS_SOLARIS = "sunos";
	public static final String OS_AIX = "aix";

	public static final String getSecurityCode() throws IOException {
		// Lower-cased so the prefix tests match names such as "Windows 10" or "SunOS".
		String os = System.getProperty("os.name").toLowerCase();
		Encryption enc = new Encryption();
		try {
			// windows系统
			if (os.startsWith(OS_WINDOWS)) {
				return enc.getEncryptedString(windowsParseMacAddress(windowsRunIpConfigCommand()));
			}
			// linux
			else if (os.startsWith(OS_LINUX)) {
				return enc.getEncryptedString(linuxParseMacAddress(linuxRunIfConfigCommand()));
			}
			// solaris系统
			else if (os.startsWith(OS_SOLARIS)) {
				return enc.getEncryptedString(solarisParseMacAddress(solarisRunIfConfigCommand()));
			}
			// aix系统
			else if (os.startsWith(OS_AIX)) {
				return enc.getEncryptedString(aixParseMacAddress(aixRunIfConfigCommand()));
			}
			// 其他操作系统
			else {
				throw new IOException("unknown operating system: " + os);
			}
		} catch (ParseException ex) {
			// Parse errors are printed and rethrown as IOException carrying only the message, so
			// callers handle one exception type.
			ex.printStackTrace();
			throw new IOException(ex.getMessage());
		}
	}

	// linux
	private static final String linuxParseMacAddress(String ipConfigResponse) throws ParseException {
		// The local address is taken from getLocalHost, or from the interface scan below when that
		// fails or gives a loopback or unset address.
		String localHost = null;
		Enumeration<NetworkInterface> netInterfaces = null;
		Enumeration<InetAddress> ips = null;

		try {
			localHost = InetAddress.getLocalHost().getHostAddress();
			if (localHost.length() > 15) {
				localHost = getIpv6(localHost);
			}
			// The throw is used only to jump into the interface scan in the catch block.
			if (localHost.startsWith("127.0.") || localHost.startsWith("0.0.")) {
				throw new Exception();
			}
		} catch (Exception ex) {
			localHost = null;
			try {
				netInterfaces = NetworkInterface.getNetworkInterfaces();
			} catch (Exception e) {
				throw new ParseException("getNetworkInterfaces() error!(Emay sdk)", 0);
			}
			NetworkInterface ni;
			// Keeps the last non-loopback site-local address over all interfaces; with none,
			// localHost stays null and the method throws below.
			while (netInterfaces.hasMoreElements()) {
				ni = netInterfaces.nextElement();
				ips = ni.getInetAddresses();
				while (ips.hasMoreElements()) {
					InetAddress ip = ips.nextElement();
					if (!ip.isLoopbackAddress() && ip.isSiteLocalAddress()) {
						localHost = ip.getHostAddress();
					}
				}
			}

		}

		if (localHost == null) {
			throw new ParseException("迭代全部ip失败!", 0);
		}
		StringTokenizer tokens = new StringTokenizer(ipConfigResponse, "\n");
		String lastMacAddress = null;
		while (tokens.hasMoreTokens()) {
			String line = tokens.nextToken().trim();
			// The whole address, not a part of a longer one such as 192.168.1.25 for 192.168.1.2.
			boolean containsLocalHost = Pattern.compile("(^|[^0-9a-fA-F.])" + Pattern.quote(localHost) + "($|[^0-9a-fA-F.:])")
					.matcher(line).find();
			// see if line contains IP address
			if (containsLocalHost && lastMacAddress != null) {
				// The value returned is the HWaddr line read most recently, which in this layout
				// heads the block that holds the address.
				return lastMacAddress;
			}
			// see if line contains MAC address
			int macAddressPosition = line.indexOf("HWaddr");
			if (macAddressPosition < 0) {
				continue;
			}
			// Skips the 6 characters of "HWaddr"; the rest must then be exactly 17 long, as in
			// "00:1A:2B:3C:4D:5E", so any further text on the line makes the candidate fail.
			String macAddressCandidate = line.substring(macAddressPosition + 6).trim();
			if (linuxIsMacAddress(macAddressCandidate)) {
				lastMacAddress = macAddressCandidate;
				continue;
			}
		}

		// Reached when no line holds the local address after an accepted HWaddr value; the whole
		// command output goes into the message.
		ParseException ex = new ParseException("cannot read MAC address for " + localHost + " from [" + ipConfigResponse + "]",
				0);
		ex.printStackTrace();
		throw ex;
	}

	/**
	 * Only the length is tested: any 17-character string passes.
	 */
	private static final boolean linuxIsMacAddress(String macAddressCandidate) {
		// TODO verify that this is a valid MAC address
		if (macAddressCandidate.length() != 17) {
			return false;
		}
		return true;
	}

	private static final String linuxRunIfConfigCommand() throws IOException {
		Process p = null;
		try {
			// If "ifconfig" cannot be started through the PATH, /sbin/ifconfig is tried; a second
			// failure leaves as IOException.
			p = Runtime.getRuntime().exec("ifconfig");
		} catch (IOException ioEx) {
			p = Runtime.getRuntime().exec("/sbin/ifconfig");
		}
		InputStream stdoutStream = new BufferedInputStream(p.getInputStream());
		StringBuffer buffer = new StringBuffer();
		// The process is ended and its streams closed however the reading ends.
		try {
			for (;;) {
				// Each byte becomes one char, so the output is read as single-byte text.
				int c = stdoutStream.read();
				if (c == -1) {
					break;
				}
				buffer.append((char) c);
			}
		} finally {
			stdoutStream.close();
			p.destroy();
		}
		return buffer.toString();
	}

	// windows
	private static final String windowsParseMacAddress(String ipConfigResponse) throws ParseException {
		String localHost = null;
		Enumeration<NetworkInterface> netInterfaces = null;
		Enumeration<InetAddress> ips = null;
		try {
			localHost = InetAddress.getLocalHost().getHostAddress();
			if (localHost.length() > 15) {
				localHost = getIpv6(localHost);
			}
			if (localHost.startsWith("127.0.") || localHost.startsWith("0.0.")) {
				throw new Exception();
			}
		} catch (Exception ex) {
			// For each interface, localHost becomes its first address not starting with "127.0."
			// or "0.0."; a later interface overwrites it, and one whose addresses are all skipped
			// leaves it null.
			localHost = null;
			try {
				netInterfaces = NetworkInterface.getNetworkInterfaces();
			} catch (Exception e) {
				throw new ParseException("getNetworkInterfaces() error!(Emay sdk)", 0);
			}
			NetworkInterface ni;
			while (netInterfaces.hasMoreElements()) {
				ni = netInterfaces.nextElement();
				ips = ni.getInetAddresses();
				do {
					if (!ips.hasMoreElements()) {
						break;
					}
					InetAddress ip = ips.nextElement();
					localHost = ip.getHostAddress();
					if (localHost != null) {
						if (localHost.startsWith("127.0.") || localHost.startsWith("0.0.")) {
							localHost = null;
						}
					}
				} while (localHost == null);
			}

		}

		if (localHost == null) {
			throw new ParseException("getNetworkInterfaces() error!localHost is null(Emay sdk)", 0);
		}
		StringTokenizer tokens = new StringTokenizer(ipConfigResponse, "\n");
		String lastMacAddress = null;
		while (tokens.hasMoreTokens()) {
			String line = tokens.nextToken().trim();
			// see if line contains IP address
			if (line.endsWith(localHost) && lastMacAddress != null) {
				return lastMacAddress;
			}
			// see if line contains MAC address
			if (line.indexOf("Physical Address") >= 0) {
				// The first colon splits label from value: "Physical Address. . . :
				// 00-1A-2B-3C-4D-5E" leaves the 17-character "00-1A-2B-3C-4D-5E".
				int macAddressPosition = line.indexOf(":");
				if (macAddressPosition < 0) {
					continue;
				}
				String macAddressCandidate = line.substring(macAddressPosition + 1).trim();
				if (windowsIsMacAddress(macAddressCandidate)) {
					lastMacAddress = macAddressCandidate;
					continue;
				}
			}
		}

		ParseException ex = new ParseException("cannot read MAC address from [" + ipConfigResponse + "]", 0);
		ex.printStackTrace();
		throw ex;
	}

	private static final boolean windowsIsMacAddress(String macAddressCandidate) {
		// TODO verify that this is a valid MAC address
		if (macAddressCandidate.length() != 17) {
			return false;
		}
		return true;
	}

	private static final String windowsRunIpConfigCommand() throws IOException {
		Process p = Runtime.getRuntime().exec("ipconfig /all");
		InputStream stdoutStream = new BufferedInputStream(p.getInputStream());
		StringBuffer buffer = new StringBuffer();
		// The process is ended and its streams closed however the reading ends.
		try {
			for (;;) {
				int c = stdoutStream.read();
				if (c == -1) {
					break;
				}
				buffer.append((char) c);
			}
		} finally {
			stdoutStream.close();
			p.destroy();
		}
		return buffer.toString();
	}

	// solaris
	private static final String solarisParseMacAddress(String ipConfigResponse) throws ParseException {
		String localHost = null;
		Enumeration<NetworkInterface> netInterfaces = null;
		Enumeration<InetAddress> ips = null;
		try {
			localHost = InetAddress.getLocalHost().getHostAddress();
			if (localHost.length() > 15) {
				localHost = getIpv6(localHost);
			}
			if (localHost.startsWith("127.0.") || localHost.startsWith("0.0.")) {
				throw new Exception();
			}
		} catch (Exception ex) {
			localHost = null;
			try {
				netInterfaces = NetworkInterface.getNetworkInterfaces();
			} catch (Exception e) {
				throw new ParseException("getNetworkInterfaces() error!(Emay sdk)", 0);
			}
			NetworkInterface ni;
			while (netInterfaces.hasMoreElements()) {
				ni = netInterfaces.nextElement();
				ips = ni.getInetAddresses();
				do {
					if (!ips.hasMoreElements()) {
						break;
					}
					InetAddress ip = ips.nextElement();
					localHost = ip.getHostAddress();
					if (localHost != null) {
						if (localHost.startsWith("127.0.") || localHost.startsWith("0.0.")) {
							localHost = null;
						}
					}
				} while (localHost == null);
			}

		}
		if (localHost == null) {
			throw new ParseException("getNetworkInterfaces() error!localHost is null(Emay sdk)", 0);
		}
		// From here localHost does not pick the adapter; it appears only in the error message, and
		// the first "ether" value of 14 to 17 characters is returned.
		StringTokenizer tokens = new StringTokenizer(ipConfigResponse, "\n");
		while (tokens.hasMoreTokens()) {
			String line = tokens.nextToken().trim();
			// see if line contains MAC address
			int macAddressPosition = line.indexOf("ether");
			if (macAddressPosition < 0) {
				continue;
			}
			// Skips "ether" and one separator: "ether 8:0:20:ab:cd:ef" gives "8:0:20:ab:cd:ef", 15
			// characters, which is accepted.
			String macAddressCandidate = line.substring(macAddressPosition + 6).trim();
			if (solarisIsMacAddress(macAddressCandidate)) {
				return macAddressCandidate;
			}
		}

		ParseException ex = new ParseException("cannot read MAC address for " + localHost + " from [" + localHost + "]", 0);
		ex.printStackTrace();
		throw ex;
	}

	// aix
	private static final String aixParseMacAddress(String ipConfigResponse) throws ParseException {
		String localHost = null;
		Enumeration<NetworkInterface> netInterfaces = null;
		Enumeration<InetAddress> ips = null;
		try {
			localHost = InetAddress.getLocalHost().getHostAddress();
			if (localHost.length() > 15) {
				localHost = getIpv6(localHost);
			}
			if (localHost.startsWith("127.0.") || localHost.startsWith("0.0.")) {
				throw new Exception();
			}
		} catch (Exception ex) {
			localHost = null;

			try {
				netInterfaces = NetworkInterface.getNetworkInterfaces();
			} catch (Exception e) {
				throw new ParseException("getNetworkInterfaces() error!(Emay sdk)", 0);
			}
			NetworkInterface ni;
			while (netInterfaces.hasMoreElements()) {
				ni = netInterfaces.nextElement();
				ips = ni.getInetAddresses();
				do {
					if (!ips.hasMoreElements()) {
						break;
					}
					InetAddress ip = ips.nextElement();
					localHost = ip.getHostAddress();
					if (localHost != null) {
						if (localHost.startsWith("127.0.") || localHost.startsWith("0.0.")) {
							localHost = null;
						}
					}
				} while (localHost == null);
			}

		}
		if (localHost == null) {
			throw new ParseException("getNetworkInterfaces() error!localHost is null(Emay sdk)", 0);
		}
		StringTokenizer tokens = new StringTokenizer(ipConfigResponse, "\n");
		while (tokens.hasMoreTokens()) {
			String line = tokens.nextToken().trim();
			// The first line holding "en0" is used; it must run at least 18 characters past the
			// start of "en0" for the substring below.
			int macAddressPosition = line.indexOf("en0");
			if (macAddressPosition < 0) {
				continue;
			}
			// Cuts a fixed window of 8 characters starting 10 after "en0"; after trimming it must
			// still be 8 long, so a window holding spaces is rejected.
			String macAddressCandidate = line.substring(macAddressPosition + 10, macAddressPosition + 18).trim();
			if (aixIsMacAddress(macAddressCandidate)) {
				return macAddressCandidate;
			}
		}

		ParseException ex = new ParseException("cannot read MAC address for " + localHost + " from [" + localHost + "]", 0);
		ex.printStackTrace();
		throw ex;
	}

	private static final boolean aixIsMacAddress(String macAddressCandidate) {
		// TODO verify that this is a valid MAC address
		if (macAddressCandidate.length() == 8) {
			return true;
		}
		return false;
	}

	private static final boolean solarisIsMacAddress(String macAddressCandidate) {
		// TODO verify that this is a valid MAC address
		if (macAddressCandidate.length() >= 14 && macAddressCandidate.length() <= 17) {
			return true;
		}
		return false;
	}

	private static final String solarisRunIfConfigCommand() throws IOException, ParseException {
		Process p = null;
		try {
			// ifconfig -a lists every interface; if it cannot be started, the error becomes a
			// ParseException, which getSecurityCode turns into an IOException.
			p = Runtime.getRuntime().exec("ifconfig -a");
		} catch (IOException ioEx) {
			throw new ParseException("parse solaris Mac address error", 0);
		}
		InputStream stdoutStream = new BufferedInputStream(p.getInputStream());
		StringBuffer buffer = new StringBuffer();
		// The process is ended and its streams closed however the reading ends.
		try {
			for (;;) {
				int c = stdoutStream.read();
				if (c == -1) {
					break;
				}
				buffer.append((char) c);
			}
		} finally {
			stdoutStream.close();
			p.destroy();
		}
		return buffer.toString();
	}

	private static final String aixRunIfConfigCommand() throws IOException, ParseException {
		Process p = null;
		try {
			// Same command as the Solaris branch; only the parser applied to its output differs.
			p = Runtime.getRuntime().exec("ifconfig -a");
		} catch (IOException ioEx) {
			throw new ParseException("parse aix Mac address error", 0);
		}
		InputStream stdoutStream = new BufferedInputStream(p.getInputStream());
		StringBuffer buffer = new StringBuffer();
		// The process is ended and its streams closed however the reading ends.
		try {
			for (;;) {
				int c = stdoutStream.read();
				if (c == -1) {
					break;
				}
				buffer.append((char) c);
			}
		} finally {
			stdoutStream.close();
			p.destroy();
		}
		return buffer.toString();
	}

	/**
	 * Collapses the first run of two or more "0" groups into "::". For example,
	 * "fe80:0:0:0:1:2:3:4" gives "fe80::1:2:3:4". A lone "0" before any collapse is written back
	 * as "0:", and a run at the end collapses too: "1:2:3:4:5:6:0:0" gives "1:2:3:4:5:6::".
	 */
	private static final String getIpv6(String local) {
		StringTokenizer tokens = new StringTokenizer(local, ":");
		String temp = "";
		String tempNew = "";
		String symbol = ":";
		int symbolNum = 0;
		boolean canUseDoublePoint = false;
		while (tokens.hasMoreTokens()) {
			temp = tokens.nextToken().trim();
			// Zeros are counted only until "::" has been written; after that every group is copied
			// as it is.
			if (temp.equals("0") && !canUseDoublePoint) {
				symbolNum++;
			} else {
				// A run of two or more zeros becomes "::": after "fe80:" comes ":" plus "1:",
				// giving "fe80::1:".
				if (symbolNum > 1 && (!canUseDoublePoint)) {
					tempNew = tempNew + symbol + temp + ":";
					symbolNum = 0;
					canUseDoublePoint = true;
					continue;
				}
				// A single zero is written back and counting goes on, so a later run can still
				// collapse: "1:0:2:0:0:3" gives "1:0:2::3".
				if (symbolNum == 1 && !canUseDoublePoint) {
					tempNew = tempNew + "0:" + temp + ":";
					symbolNum = 0;
				} else {
					tempNew = tempNew + temp + ":";
				}
			}
		}
		// Zero groups at the end are still to be written: a run of them as "::", a lone one as "0".
		if (symbolNum > 1 && !canUseDoublePoint) {
			tempNew = tempNew + "::";
		} else if (symbolNum == 1 && !canUseDoublePoint) {
			tempNew = tempNew + "0:";
		}
		// Drops the colon left after the last group; for a run at the end, "1:2:3:4:5:6:" plus
		// "::" becomes "1:2:3:4:5:6::".
		tempNew = tempNew.substring(0, tempNew.length() - 1);
		// A leading run leaves only one colon, as "0:0:0:0:0:0:0:1" gives ":1"; the added colon
		// makes it "::1".
		if (tempNew.substring(0, 1).equals(":"))
			tempNew = ":" + tempNew;
		return tempNew;
	}

	// test
	public static final void main(String[] args) {
		// Runs only the Linux path, without encryption, and ignores the result; failures are
		// printed.
		try {
			String ipConfigResponse = linuxRunIfConfigCommand();
			String macAddressCandidate = linuxParseMacAddress(ipConfigResponse);
			linuxIsMacAddress(macAddressCandidate);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
