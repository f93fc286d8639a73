/*
 * Drives SDKInterfaceImpl against the test gateway as account SDK-1, obtaining it the way the menu
 * does: BinManager creates the class named by the SDKClientImpl setting.
 */
package cn.alrinix.emayinterface.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.alrinix.Gateway;
import cn.alrinix.common.XMLConfig;
import cn.alrinix.emayinterface.ISDKInterface;
import cn.alrinix.model.MoModelInfo;
import cn.alrinix.model.MtModeInfo;
import cn.alrinix.model.ReportModelInfo;
import cn.alrinix.util.BinManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The menu program's layer, made as the menu makes it from appSettings.xml.
 */
public class SDKInterfaceImplTest {

	private static ISDKInterface sdk;

	@BeforeClass
	public static void startGateway() throws Exception {
		Gateway.start();
		// The setting must name an ISDKInterface implementation with a no-argument constructor, or
		// the cast or creation fails before any test runs.
		sdk = (ISDKInterface) BinManager.GetBinManager()
				.GetObjectInstance(XMLConfig.GetXMLConfig().AppSettings().getProperty("SDKClientImpl"));
	}

	private static MtModeInfo mt(String mobile, String sendTime, long seqId) {
		MtModeInfo mt = new MtModeInfo();
		mt.Mobile = mobile;
		mt.SendTime = sendTime;
		mt.SeqId = seqId;
		mt.AddSerial = "";
		mt.SmsContent = "菜单发送";
		mt.SmsPriority = 5;
		mt.SrcCharset = "GBK";
		// A sentinel Result, so each assert shows that SendMessage overwrote it.
		mt.Result = -100;
		return mt;
	}

	@Test
	public void sendMessageSetsEachResult() {
		List<MtModeInfo> list = new ArrayList<MtModeInfo>();
		list.add(mt("13800000001,13800000002", "", 22222222L));
		list.add(mt("123", "", 33333333L));
		list.add(mt("13800000003", "20271212120000", 0));
		// Worked case: the two numbers sent at once give 0, the malformed "123" gives 307, and the
		// scheduled entry gives 0; the call returns the first non-zero code, 307.
		assertEquals(307, sdk.SendMessage("SDK-1", "111111", "KEY-1", list));
		assertEquals(0, list.get(0).Result);
		assertEquals(307, list.get(1).Result);
		assertEquals(0, list.get(2).Result);
	}

	@Test
	public void moGetAndReportGetMapFields() {
		List<MoModelInfo> mos = sdk.MOGet("SDK-1", "111111", "KEY-1");
		assertEquals(1, mos.size());
		assertEquals("mo text", mos.get(0).SMSContent);
		assertEquals("13900000001", mos.get(0).Mobile);
		assertEquals("1069", mos.get(0).ChannelNumber);

		List<MtModeInfo> list = new ArrayList<MtModeInfo>();
		list.add(mt("13800000007", "", 44444444L));
		assertEquals(0, sdk.SendMessage("SDK-1", "111111", "KEY-1", list));
		boolean found = false;
		for (ReportModelInfo report : sdk.ReportGet("SDK-1", "111111", "KEY-1")) {
			// Other sends in this JVM also produce reports, so the loop looks for one with a
			// matching id and number and status 0.
			found |= report.SeqId == 44444444L && "13800000007".equals(report.Mobile) && report.ReportStatus == 0;
		}
		assertTrue(found);
	}
}
