package cn.alrinix.example;

import cn.alrinix.sdk.client.api.Client;

public class Test_MO_Report
{
	public static void main(String[] args)
	{
		// Any failure, including creating the Client, is printed.
		try
		{	
			Client _Client=new Client("YOUR-SDK-SERIAL","YOUR_PASSWORD");
			System.out.println(_Client.getReport());		
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

}
