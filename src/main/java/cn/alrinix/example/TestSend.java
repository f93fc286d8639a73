/*
 * Starts one thread that creates a single Client and calls sendSMS 10000 times to the same two
 * numbers, printing each return value. Any exception ends the loop.
 */
package cn.alrinix.example;

import cn.alrinix.sdk.client.api.Client;

public class TestSend implements  Runnable
{
	public static void main(String[] args)
	{
		new Thread(new TestSend()).start();
	}

	public void run()
	{
		try
		{
			Client _Client=new Client("YOUR-SDK-SERIAL","YOUR_PASSWORD");
			for(int i=0;i<10000;i++)
			{
			    long result=_Client.sendSMS(new String[]{"13800000001","13800000000"},
							                "test",
							                5);
			    System.out.println("发送返回"+result+"发送序列"+i);
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}	
	}
}
