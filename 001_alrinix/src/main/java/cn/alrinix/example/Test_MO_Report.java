package cn.alrinix.example;

import cn.alrinix.sdk.client.api.Client;

public class Test_MO_Report
{
	public static void main(String[] args)
	{
		// Any failure, including creating the Client, is dropped without any output.
		try
		{	
			Client _Client=new Client("YOUR-SDK-SERIAL","YOUR_PASSWORD");
			System.out.println(_Client.getReport());		
		}catch(Exception ex)
		{
			
		}
	}

}
