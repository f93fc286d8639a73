/*
 * Runs a console menu that reads a number from stdin and calls one ISDKInterface operation for it,
 * logging the result. Every call reads SN, PASSWORD or KEY from the shared XMLConfig settings. The
 * client object is created once in the constructor from the SDKClientImpl setting, and every test
 * method uses it, including the sender threads started by option 9. An exception inside one menu
 * round is printed and the loop goes on.
 */
package cn.alrinix.example;

import cn.alrinix.common.XMLConfig;
import cn.alrinix.emayinterface.ISDKInterface;
import cn.alrinix.model.MoModelInfo;
import cn.alrinix.model.MtModeInfo;
import cn.alrinix.model.ReportModelInfo;
import cn.alrinix.util.BinManager;
import cn.alrinix.util.MessageId;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class EmaySDKClientTest  {

	Logger logger = Logger.getLogger(EmaySDKClientTest.class.getName());
	ISDKInterface _SMSClient;

	public EmaySDKClientTest() {
		// BinManager looks up the object by the SDKClientImpl setting, and it is cast here. A
		// class that does not implement ISDKInterface fails at this cast.
		_SMSClient = (ISDKInterface)BinManager.GetBinManager().GetObjectInstance(XMLConfig.GetXMLConfig().AppSettings().getProperty("SDKClientImpl"));
	}
	
	public static void main(String[] args) {
		// The argument is only shown; the menu runs without one too.
		System.out.println("args==="+(args.length > 0 ? args[0] : ""));
		EmaySDKClientTest client = new EmaySDKClientTest();
		try {
			int command=0;
			while (true) {
				try {
					StartMenu();
					System.out.println("请输入序号进行操作");
					// Only 4 bytes are read per prompt. Longer input stays in stdin for the next
					// read. At the end of the input the menu ends.
					byte[] command_b = new byte[4];					
					if (System.in.read(command_b) < 0) {
						break;
					}
					command=0;
					try{
						// Decodes with the platform default charset. Unfilled slots are zero, and
						// trim strips them along with spaces: "9\n" reads as '9','\n',0,0 and
						// parses to 9.
						String commandString=new String(command_b);
						commandString=commandString.replaceAll("\r\n", "").trim();
						// Text that is not a number leaves command at 0, which falls to default.
						command=Integer.parseInt(commandString);
					}catch(Exception ex){
					}					
					// Numbers 8 and 11 have no case. They go to default like 0 does.
					switch (command) {
					case 1:
						client.testRegistEx();
						continue;
					case 2:
						client.testLogout();
						continue;
					case 3:						
						client.testRegistDetailInfo();
						continue;					
					case 4:
						client.testGetBalance();
						continue;						
					case 5:
						client.testGetEachFee();
						continue;
					case 6:
						client.testChargeUp();
						continue;	
					case 7:
						client.testSerialPwdUpd();
						continue;
					case 9:
						client.testSendSMS();
						continue;
					case 10:
						client.testSetMOForward();
						continue;
					case 12:
						client.testCancelMOForward();
						continue;
					case 13:
						client.testGetMO();
						continue;
					case 14:
						client.testGetReport();
						continue;
					case 15:
						// Exits the JVM at once, so no break is needed before default.
						System.exit(0);
					default:						
						break;
					}
					// Reached only from default. The loop then prints the menu again at its top,
					// so the menu is shown twice after an unknown number.
					StartMenu();
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}			

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	
	public static void StartMenu()
	{
		System.out.println("1、注册序列号");
		System.out.println("2、注销序列号");
		System.out.println("3、企业注册");		
		System.out.println("4、余额查询");
		System.out.println("5、查询单条费用");		
		System.out.println("6、充值");
		System.out.println("7、密码修改");		
		System.out.println("9、多线程并发MT");
		System.out.println("10、短信转接");
		System.out.println("12、取消短信转接");
		System.out.println("13、获取Mo");
		System.out.println("14、获取状态报告");
		System.out.println("15、关闭退出");
	}

	public void testLogout() {
		int result=_SMSClient.UnActivation(XMLConfig.GetXMLConfig().AppSettings().getProperty("SN"),
										   XMLConfig.GetXMLConfig().AppSettings().getProperty("PASSWORD"),
										   XMLConfig.GetXMLConfig().AppSettings().getProperty("KEY")); 			      		
		logger.info("testLogout:" + result);		
	}

	public void testRegistEx() {
		     		
		int result = _SMSClient.Activation(XMLConfig.GetXMLConfig().AppSettings().getProperty("SN"),
				   						   XMLConfig.GetXMLConfig().AppSettings().getProperty("PASSWORD"),
				   						   XMLConfig.GetXMLConfig().AppSettings().getProperty("KEY"));	
		logger.info("testTegistEx:" + result);
	}

	public void testChargeUp() {
		int result=_SMSClient.ChargeUp(XMLConfig.GetXMLConfig().AppSettings().getProperty("SN"), 
				   				 	   XMLConfig.GetXMLConfig().AppSettings().getProperty("KEY"),
							           XMLConfig.GetXMLConfig().AppSettings().getProperty("KEY"),
							           "123457",
							           "123456");		
		logger.info("testChargeUp:" + result);
	}

	public void testRegistDetailInfo() { 		
		int result=_SMSClient.EnterpriseAdd(XMLConfig.GetXMLConfig().AppSettings().getProperty("SN"), 
					 				  		XMLConfig.GetXMLConfig().AppSettings().getProperty("KEY"),
					 				  		XMLConfig.GetXMLConfig().AppSettings().getProperty("KEY"),
					 				  		"示例企业", 
					 				  		"示例公司",
					 				  		"示例",
					 				  		"contact@mail.example",
					 				  		"example",
					 				  		"example",
					 				  		"01000000000",
					 				  		"张三",
					 				  		"13800000000",
					 				  		"100010");
		logger.info("testRegistDetailInfo:" + result);
	}
			

	public void testSerialPwdUpd() {
		int result=_SMSClient.PasswordUpdate(XMLConfig.GetXMLConfig().AppSettings().getProperty("SN"), 
								   XMLConfig.GetXMLConfig().AppSettings().getProperty("PASSWORD"),
								   XMLConfig.GetXMLConfig().AppSettings().getProperty("KEY"),
								   XMLConfig.GetXMLConfig().AppSettings().getProperty("PASSWORD"));
		logger.info("testSerialPwdUpd:" + result);
	}
	

	public void testSetMOForward() {			
		int result=_SMSClient.MOForward(XMLConfig.GetXMLConfig().AppSettings().getProperty("SN"), 
									    XMLConfig.GetXMLConfig().AppSettings().getProperty("KEY"),
									    XMLConfig.GetXMLConfig().AppSettings().getProperty("KEY"),
									    new String[]{"13800000000"});	
		logger.info("testSetMOForwardEX:" + result);				
	}	
	

	public void testCancelMOForward() {			
		int result=_SMSClient.CancelMOForward(XMLConfig.GetXMLConfig().AppSettings().getProperty("SN"), 
				  				   		      XMLConfig.GetXMLConfig().AppSettings().getProperty("PASSWORD"),
				  				   		      XMLConfig.GetXMLConfig().AppSettings().getProperty("KEY"));			
		
		logger.info("testCancelMOForward:" + result);			
	}	

	public void testGetBalance() {

		double result =_SMSClient.GetBalance(XMLConfig.GetXMLConfig().AppSettings().getProperty("SN"), 
								             XMLConfig.GetXMLConfig().AppSettings().getProperty("PASSWORD"),
								             XMLConfig.GetXMLConfig().AppSettings().getProperty("KEY"));		
		logger.info("testGetBalance:" + result);			
	}
	


	public void testGetEachFee() {
		double result =_SMSClient.EachFee(XMLConfig.GetXMLConfig().AppSettings().getProperty("SN"), 
                						  XMLConfig.GetXMLConfig().AppSettings().getProperty("PASSWORD"),
                						  XMLConfig.GetXMLConfig().AppSettings().getProperty("KEY"),
                						  "13800000000");		
		logger.info("testGetEachFee:" + result);
	}
	
   	
	public void testGetMO() {
       List<MoModelInfo> dataList=_SMSClient.MOGet(XMLConfig.GetXMLConfig().AppSettings().getProperty("SN"),
    		   		     XMLConfig.GetXMLConfig().AppSettings().getProperty("PASSWORD"),
    		   		     XMLConfig.GetXMLConfig().AppSettings().getProperty("KEY"));
		// A null or empty list both count as having no MO.
		if(dataList!=null&&dataList.size()>0){	       
	           for(MoModelInfo moModelInfo:dataList){		           			        	   	        	   
	               logger.info("短信内容:" + moModelInfo.SMSContent);
	               logger.info("通道号:" + moModelInfo.ChannelNumber);
	               logger.info("手机号:" + moModelInfo.Mobile);
	               logger.info("附加码:" + moModelInfo.AddSerial);	               
	               logger.info("附加码:" + moModelInfo.AddSerialRev);
	     		}	
		}else{
		  logger.info("NO HAVE MO");
		}		
  	}
	
	public void testGetReport() {
		List<ReportModelInfo> dataList=_SMSClient.ReportGet(XMLConfig.GetXMLConfig().AppSettings().getProperty("SN"),						                      
   		     XMLConfig.GetXMLConfig().AppSettings().getProperty("PASSWORD"),
   		     XMLConfig.GetXMLConfig().AppSettings().getProperty("KEY"));
		// A null or empty list both count as having no report.
		if(dataList!=null&&dataList.size()>0){
		       for(ReportModelInfo reportModelInfo:dataList){			         
		             logger.info("testGetReport_ID:" + reportModelInfo.SeqId);
		             logger.info("testGetReport_Mobile:" + reportModelInfo.Mobile);
		             logger.info("testGetReport_SubmitDate:" + reportModelInfo.SubmitDate);                         
		             logger.info("testGetReport_ErrorCode:" + reportModelInfo.ErrorCode);
		             logger.info("testGetReport_ReportStatus:" + reportModelInfo.ReportStatus);
		            
				}			
		}else{
		   logger.info("NO HAVE Report");
		}			
	}
		
	public void testSendSMS() {			 
		// Starts 10 threads at once and returns without waiting for them. Each thread runs its own
		// 10000 sends through the shared _SMSClient.
		for(int i=0;i<10;i++)
		{
			Thread thread=new Thread(new sendMessage());
			thread.start();
		}
	    	   	    
	}
	
	 /**
	  * It is an inner class so that run can reach the enclosing instance's _SMSClient.
	  */
	 private class sendMessage implements Runnable
	 { 
		@Override
		public void run() {
			
            for(int k=0;k<10000;k++)
            {			           	        
				   // startSend is taken per iteration, so the logged time covers building the list
				   // and one SendMessage call.
				   long startSend=System.currentTimeMillis();
		           ArrayList<MtModeInfo> dataList=new ArrayList<MtModeInfo>();		           		           
		           int mobilecount=1;		           		           
		           int packcount=1;
		           // packcount messages are built per call. With packcount 1 the list holds one
		           // MtModeInfo.
		           for(int i=0;i<packcount;i++)
		           {
		        	   MtModeInfo _MtModeInfo=new MtModeInfo();	
		        	   
		        	   _MtModeInfo.AddSerial="";		        	   		        	
		        	   // All numbers but the last get a trailing comma. For mobilecount 3 the text
		        	   // appended is "13800000002,13800000002,123456789". With 1, only "123456789"
		        	   // is appended.
		        	   for(int j=0;j<mobilecount;j++)
					   {
		        		   if(j==mobilecount-1)
		        		   {
		        			   _MtModeInfo.Mobile+="123456789";
		        		   }else{
		        			   _MtModeInfo.Mobile+="13800000002,";
		        		   }		        		   					
					   }
					   _MtModeInfo.SendTime="";
			           // Every thread takes its ids from the same MessageId object returned by
			           // GetMessageId.
			           _MtModeInfo.SeqId=MessageId.GetMessageId().GetID();
			           _MtModeInfo.SmsContent="发送短信测试短信测试短信测试短信测试短信测试短信测试短信测试短信测试短信测试短信测试";
			           _MtModeInfo.SmsPriority=5;
			           _MtModeInfo.SrcCharset="GBK";	
			           dataList.add(_MtModeInfo);			   
		           }
			        int result=_SMSClient.SendMessage("YOUR-SDK-SERIAL",
			        						          "YOUR_PASSWORD", 
			        						          "YOUR_PASSWORD", 
			        					              dataList);
			        String _Result="";
			        // Each message's Result field is joined with ";" after the call, for example
			        // "r1;r2;" for two messages.
			        for(int i=0;i<dataList.size();i++)
					{
						 _Result+=dataList.get(i).Result+";";
					}
			        long endSend=System.currentTimeMillis();					
					logger.info("SendMessage:"+"接口调用"+result+"应答"+_Result+"用时"+(endSend-startSend));		            
            	}
			}
		}
}
