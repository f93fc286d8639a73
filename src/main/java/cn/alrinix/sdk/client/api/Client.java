package cn.alrinix.sdk.client.api;

import cn.alrinix.sdk.client.HandlerFactory;
import cn.alrinix.sdk.client.api.impl.SDKClientImpl;
import cn.alrinix.sdk.client.listener.ReceiveMessageListener;
import cn.alrinix.sdk.common.SDKErrCode;
import cn.alrinix.sdk.common.SystemConfig;
import cn.alrinix.sdk.common.UtilList;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Client {
	//客户端实现类
	private SDKClient sdkclient;
	//序列号
	private String softwareSerialNo;
	//密钥
	private String key;
	//业务频率队列，key是业务id，value是该业务最后一次放行的时间
	//注册或者用户资料修改的业务id为：C006
	//注销 的业务id为：C005
	//转发 的业务id为：C010
	//多个转发 的业务id为：C008
	//取消转发 业务id为：C009
	//序列号密码修改 业务id为：C007
	//充值 业务id为：C004
	//注册 的业务id为：C001
	//查询MO 业务id为：C013，异步查询MO 业务id为：C015
	//查询 状态报告 业务id为：C014，异步查询状态报告 业务id为：C016
	private Map<String,String> bizqueue = Collections.synchronizedMap(new LinkedHashMap<String,String>());
	
	/**
	 * 构造客户端接口类
	 * @param serialNumber 序列号
	 * @param key 与序列号对应的密钥
	 */
	public Client(String serialNumber, String key) throws Exception{
		this.softwareSerialNo = serialNumber;
		this.key = key;
		// No listener and no remote address are given, so no MO callback is registered for this
		// client.
		this.sdkclient = new SDKClientImpl(HandlerFactory.getMessageHandler(null,null));
	}
	
	/**
	 * 构造客户端接口类(包括短信上行回调方法 )
	 * @param serialNumber 序列号
	 * @param key 与序列号对应的密钥
	 * @param listener 监听对象
	 */
	public Client(String serialNumber,String key, ReceiveMessageListener listener)throws Exception{
		this.softwareSerialNo = serialNumber;
		this.key = key;
		this.sdkclient = new SDKClientImpl(HandlerFactory.getMessageHandler(listener,null));
	}
	
	/**
	 * 客户端接口类(包括短信上行回调方法, 推送的远程服务器地址)
	 * @param serialNumber 序列号
	 * @param key 与序列号对应的密钥
	 * @param listener 监听对象
	 * @param remoteServerIP 远程服务器地址
	 */
	public Client(String serialNumber,String key, ReceiveMessageListener listener, String remoteServerIP)throws Exception{
		// All three constructors store the serial number and key unchanged; every later call
		// passes them to sdkclient on each request.
		this.softwareSerialNo = serialNumber;
		this.key = key;
		this.sdkclient = new SDKClientImpl(HandlerFactory.getMessageHandler(listener, remoteServerIP));
	}
	
	/**
	 * 短信异步群发接口
	 * @param mobiles 接收手机号(支持：1.个号码，2.多个号码中间以英文逗号分开)
	 * @param smsContent 短信内容
	 * @param addSerial 扩展码
	 * @param srcCharset 短信内容编码
	 * @param smsPriority 短信优先级
	 * @param smsId 短信唯一标识，用户识别下行状态报告
	 * @return true 短信处理成功 false 失败
	 * @throws Exception
	 */
	public boolean asynSendSMS(String mobiles,String smsContent,String addSerial,String srcCharset,int smsPriority,
			String smsId)throws Exception {
		return sdkclient.asynSendSMS(softwareSerialNo, key, mobiles, smsContent, addSerial, srcCharset, smsPriority, smsId);
	}

	/**
	 * 短信异步群发接口
	 * @param mobiles 接收手机号(支持：1.个号码，2.多个号码中间以英文逗号分开)
	 * @param smsContent 短信内容
	 * @param addSerial 扩展码
	 * @param srcCharset 短信内容编码
	 * @param smsPriority 短信优先级
	 * @param smsId 短信唯一标识，用户识别下行状态报告
	 * @param rml 短信上行回调接口
	 * @return true 短信处理成功 false 失败
	 * @throws Exception
	 */
	public boolean asynSendSMS(String mobiles,String smsContent,String addSerial,String srcCharset,int smsPriority,
			String smsId,ReceiveMessageListener rml)throws Exception {
		return sdkclient.asynSendSMS(softwareSerialNo, key, mobiles, smsContent, addSerial, srcCharset, smsPriority, smsId, rml);
	}
	
	/**
	 * 短信异步群发接口
	 * @param mobiles 接收手机号(支持：1.个号码，2.多个号码中间以英文逗号分开)
	 * @param smsContent 短信内容
	 * @param addSerial 扩展码
	 * @param srcCharset 短信内容编码
	 * @param smsPriority 短信优先级
	 * @return true 短信处理成功 false 失败
	 * @throws Exception
	 */
	public boolean asynSendSMS(String mobiles,String smsContent,String addSerial,String srcCharset,int smsPriority) throws Exception{
		return sdkclient.asynSendSMS(softwareSerialNo, key, mobiles, smsContent, addSerial, srcCharset, smsPriority);
	}
	
	
	/**
	 * 取消上行短信转发
	 * @return SMSConstants.SUCCESS:取消成功 SMSConstants.FAILURE:取消失败 SMSConstants.CONFREEZE:序列号冻结
	 * @return 999:频繁提交
	 */
	public int cancelMOForward(){
		// Returns 999 without contacting the server when C009 passed less than 20 seconds ago on
		// this Client instance; the throttle state is per instance, not shared across instances.
		if (!isFrequently("C009",SystemConfig.cancelForwardFre)){
			return sdkclient.cancelMOForward(softwareSerialNo,key);
		}
		return SDKErrCode.OPERATE_FREQUENTLY;
	}
	
	/**
	 * 充值（续费）
	 * @param cardNo 充值卡卡号
	 * @param cardPass 充值卡密码
	 * @return SMSConstants.SUCCESS:充值成功 SMSConstants.FAILURE:充值失败 SMSConstants.CONFREEZE:序列号冻结
	 * @return 999:频繁提交
	 */
	public int chargeUp(String cardNo,String cardPass){
		if (!isFrequently("C004",SystemConfig.chargeValueFre)){
			return sdkclient.chargeUp(softwareSerialNo,key, cardNo, cardPass);
		}
		return SDKErrCode.OPERATE_FREQUENTLY;
	}
	
	/**
	 * 查询剩余金额
	 * 此方法优先查找本地缓存，缓存中无值或为0.0时连接server端查询
	 * @return 剩余金额
	 * @throws Exception
	 */
	public double getBalance()throws Exception{
		// The cache map is keyed by serial number, so clients with different serial numbers
		// sharing one sdkclient implementation read separate entries.
		Map<String,String> balanceMap=this.sdkclient.getBalanceCacheMap();
		String balance=balanceMap.get(softwareSerialNo);
		// A cached "0.0" is treated the same as no entry and falls through to the server, so a
		// real zero balance is always fetched remotely. The comparison is on the exact string, so
		// "0" or "0.00" would be returned as cached.
		if(balance!=null&&!balance.equals("0.0")){
			return Double.parseDouble(balance);
		}else{
			return this.sdkclient.getBalance(softwareSerialNo,key);
		}
	}
	
	/**
	 * 查询 序列号计每条短信的价格(元)
	 * @return 固定为0.1
	 */
	public double getEachFee(){
		return SystemConfig.eachFee;
	}
	
	/**
	 * 获取短信业务代码
	 * @return 始终返回null
	 */
	public String getServiceCode(String serialPassword){
		return null;
	}
	
	/**
	 * 取上行短信
	 * @return MO上行短信的列表，频繁提交时返回null
	 * @throws Exception
	 */
	public List<MO> getMO()throws Exception{
		// MO queries use a 10 second window, shorter than the 20 seconds used for status reports
		// and account operations. A throttled call returns null rather than an empty list, so
		// callers must check for null.
		if (!isFrequently("C013",SystemConfig.receiveMOFre)){
			return this.sdkclient.getMO(softwareSerialNo,key);
		}
		return null;
	}
	 
	
	
	/**
	 * 异步获取MO
	 * @return MO上行短信的列表，频繁提交时返回null
	 * @throws Exception
	 */
	public UtilList getMOEx()throws Exception{
		// Shares no throttle entry with getMO: C015 and C013 are tracked separately, so the
		// synchronous and asynchronous queries can each pass once per window.
		if (!isFrequently("C015",SystemConfig.receiveMOFre)){
			return this.sdkclient.getMOEx(softwareSerialNo,key);
		}
		return null;
	}
	
	
	/**
	 * 获取短信状态报告
	 * @return 短信状态报告列表，频繁提交时返回null
	 * @throws Exception
	 */
	public List<StatusReport> getReport()throws Exception{
		// Returns null when throttled, which callers must tell apart from an empty report list.
		if (!isFrequently("C014",SystemConfig.receiveReportFre)){
			return this.sdkclient.getReport(softwareSerialNo,key);
		}
		return null;
	}
	
	
	/**
	 * 异步获取短信状态报告
	 * @return 短信状态报告列表，频繁提交时返回null
	 */
	public UtilList getReportEx(){
		if (!isFrequently("C016",SystemConfig.receiveReportFre)){
			return this.sdkclient.getReportEx(softwareSerialNo, key);
		}
		return null;
	}
	
	/**
	 * 获取SDK当前版本号
	 * @return SDK当前版本号
	 */
	public String getVersion(){
		return this.sdkclient.getVersion();
	}
	
	/**
	 * 注销
	 * @return SMSConstants.SUCCESS:注销成功 SMSConstants.FAILURE:注销失败 SMSConstants.CONFREEZE:序列号冻结
	 * @return 999:频繁提交
	 */
	public int logout(){
		if (!isFrequently("C005",SystemConfig.logoutFre)){
			return this.sdkclient.logout(softwareSerialNo,key);
		}
		return SDKErrCode.OPERATE_FREQUENTLY;
		
	}
	
	/**
	 * 修改注册用户资料信息
	 * @param name 企业名称
	 * @param linkMan 联系人姓名
	 * @param phoneNum 联系人固定电话
	 * @param mobile 联系人手机号码
	 * @param email 联系人电子邮件
	 * @param fax 传真号码
	 * @param address 联系地址
	 * @param postcode 邮政编码
	 * @return SMSConstants.SUCCESS:注册信息录入成功 SMSConstants.FAILURE:注册信息录入失败 SMSConstants.CONFREEZE:序列号冻结
	 * @return 999:频繁提交
	 */
	public int registDetailInfo(String name,String linkMan,String phoneNum,String mobile,String email,
			String fax,String address,String postcode){
		// C006 is throttled independently of registration C001, so both can be called back to
		// back.
		if (!isFrequently("C006",SystemConfig.registerInfoFre)){
			return this.sdkclient.registDetailInfo(softwareSerialNo,key, name, linkMan, 
					phoneNum, mobile, email, fax, address, postcode);
		}
		return SDKErrCode.OPERATE_FREQUENTLY;
	}
	
	/**
	 * 扩展序列号注册
	 * @return SMSConstants.SUCCESS:序列号注册成功 SMSConstants.FAILURE:序列号注册失败
	 * @return 999:频繁提交
	 */
	public int registEx(String serialpass){
		if (!isFrequently("C001",SystemConfig.registerFre)){
			return this.sdkclient.registEx(softwareSerialNo,key,serialpass);
		}
		return SDKErrCode.OPERATE_FREQUENTLY;
	}
	
	/**
	 * 短信同步群发
	 * @param mobiles 接收手机号（数组形式）
	 * @param smsContent 短信内容
	 * @param addSerial 扩展码
	 * @param srcCharset 短信内容编码
	 * @param smsPriority 短信优先级
	 * @param smsID 短信唯一标识，用户识别下行状态报告
	 * @return SMSConstants.SUCCESS:短信发送成功 SMSConstants.FAILURE:短信发送失败
	 */
	public int sendSMSEx(String[] mobiles,String smsContent,String addSerial,String srcCharset,int smsPriority,
			long smsID){
		// Send methods are not throttled; only the account and query operations go through
		// isFrequently.
		return this.sdkclient.sendSMS(softwareSerialNo, key,mobiles, smsContent, addSerial, srcCharset, smsPriority,smsID);
	}
	/**
	 * 短信同步群发
	 * @param mobiles 接收手机号（数组形式）
	 * @param smsContent 短信内容
	 * @param addSerial 扩展码
	 * @param srcCharset 短信内容编码
	 * @param smsPriority 短信优先级
	 * @return SMSConstants.SUCCESS:短信发送成功 SMSConstants.FAILURE:短信发送失败
	 */
	public int sendSMSEx(String[] mobiles,String smsContent,String addSerial,String srcCharset,int smsPriority){
		return this.sdkclient.sendSMS(softwareSerialNo, key,mobiles, smsContent, addSerial, srcCharset, smsPriority);
	}
	
	/**
	 * 短信同步群发
	 * @param mobiles 接收手机号(数组形式)
	 * @param smsContent 短信内容
	 * @param addSerial 扩展码
	 * @param smsPriority 短信优先级
	 * @return SMSConstants.SUCCESS:短信发送成功 SMSConstants.FAILURE:短信发送失败
	 */
	public int sendSMS(String[] mobiles,String smsContent,String addSerial,int smsPriority){
		return this.sdkclient.sendSMS(softwareSerialNo, key,mobiles, smsContent, addSerial,smsPriority);
	}
	
	/**
	 * 短信同步群发
	 * @param mobiles 接收手机号(数组形式)
	 * @param smsContent 短信内容
	 * @param smsPriority 短信优先级
	 * @return SMSConstants.SUCCESS:短信发送成功 SMSConstants.FAILURE:短信发送失败
	 */
	public int sendSMS(String[] mobiles,String smsContent,int smsPriority){
		return this.sdkclient.sendSMS(softwareSerialNo, key,mobiles, smsContent, smsPriority);
	}
	
	/**
	 * 短信同步群发,单条定时发送
	 * @param mobiles 接收手机号(数组形式)
	 * @param smsContent 短信内容
	 * @param sendTime 定时短信发送时间
	 * @param addSerial 扩展码
	 * @param srcCharset 短信内容编码
	 * @return SMSConstants.SUCCESS:短信发送成功 SMSConstants.FAILURE:短信发送失败
	 */
	public int sendScheduledSMS(String[] mobiles,String smsContent,String sendTime,String addSerial,String srcCharset){
		return this.sdkclient.sendScheduledSMS(softwareSerialNo,this.key,mobiles,smsContent,sendTime,addSerial,srcCharset);
	}
	
	
	/**
	 * 短信同步群发 ,单条定时发送
	 * @param mobiles 接收手机号(数组形式)
	 * @param smsContent 短信内容
	 * @param sendTime 定时短信发送时间
	 * @param addSerial 扩展码
	 * @return SMSConstants.SUCCESS:短信发送成功 SMSConstants.FAILURE:短信发送失败
	 */
	public int sendScheduledSMS(String[] mobiles,String smsContent,String sendTime,String addSerial){
		return this.sdkclient.sendScheduledSMS(softwareSerialNo, this.key,mobiles, smsContent,sendTime, addSerial);
	}
	
	/**
	 * 短信同步群发 ,单条定时发送
	 * @param mobiles 接收手机号(数组形式)
	 * @param smsContent 短信内容
	 * @param sendTime 定时短信发送时间
	 * @return SMSConstants.SUCCESS:短信发送成功 SMSConstants.FAILURE:短信发送失败
	 */
	public int sendScheduledSMS(String[] mobiles,String smsContent,String sendTime){
		return this.sdkclient.sendScheduledSMS(softwareSerialNo, this.key,mobiles, smsContent,sendTime);
	}
	
	/**
	 * 短信同步群发 ,单条定时发送
	 * @param mobiles 接收手机号(数组形式)
	 * @param smsContent 短信内容
	 * @param sendTime 定时短信发送时间
	 * @param srcCharset 短信内容编码
	 * @return SMSConstants.SUCCESS:短信发送成功 SMSConstants.FAILURE:短信发送失败
	 */
	public int sendScheduledSMSEx(String[] mobiles,String smsContent,String sendTime,String srcCharset){
		return this.sdkclient.sendScheduledSMSEx(softwareSerialNo, this.key,mobiles, smsContent,sendTime,srcCharset);
	}
	
	/**
	 * 修改密码
	 * @param serialPwd 原密码
	 * @param serialPwdNew 新密码
	 * @return SMSConstants.SUCCESS:密码更新成功 SMSConstants.FAILURE:密码更新失败 SMSConstants.CONFREEZE:序列号冻结
	 * @return 999:频繁提交
	 */
	public int serialPwdUpd(String serialPwd,String serialPwdNew){
		if (!isFrequently("C007",SystemConfig.pwdupdateFre)){
			return this.sdkclient.serialPwdUpd(softwareSerialNo,key, serialPwd,serialPwdNew);
		}
		return SDKErrCode.OPERATE_FREQUENTLY;
	}
	
	/**
	 * 设置上行转发
	 * @param forwardMobile 设置转发的手机号码
	 * @return SMSConstants.SUCCESS:设置成功 SMSConstants.FAILURE:设置失败 SMSConstants.CONFREEZE:序列号冻结
	 * @return 999:频繁提交
	 */
	public int setMOForward(String forwardMobile){
		if (!isFrequently("C010",SystemConfig.forwardFre)){
			return this.sdkclient.setMOForward(softwareSerialNo,key, forwardMobile);
		}
		return SDKErrCode.OPERATE_FREQUENTLY;
	}
	
	/**
	 * 设置多个短信上行转发号码
	 * @param forwardMobile 转发的手机号码
	 * @return SMSConstants.SUCCESS:设置成功 SMSConstants.FAILURE:设置失败
	 * @return 999:频繁提交
	 */
	public int setMOForwardEx(String[] forwardMobile){
		if (!isFrequently("C008",SystemConfig.forwardFre)){
			return this.sdkclient.setMOForwardEx(softwareSerialNo, key, forwardMobile);
		}
		return SDKErrCode.OPERATE_FREQUENTLY;
	}
	
	/**
	 * 关闭与服务端的连接通道
	 */
	public void closeChannel(){
		this.sdkclient.closeChannel();
	}
	
	
	
	/**
	 * 判断指定的命令在指定的时间间隔内是否频繁发送
	 * @param commandid 命令id
	 * @param interval 命令发送的时间间隔 以秒为单位，小于这个时间发送命令是频繁行为
	 * @return 判断结果 true:频繁false:不频繁
	 */
	private synchronized boolean isFrequently(String commandid,int interval){
		// Throttle check per command id: a call is refused while less than interval seconds have
		// passed since the last allowed call for that id, e.g. with interval 20 and the last pass
		// at 1000 ms, a call at 15000 ms is refused and one at 21000 ms passes. Only allowed calls
		// record a new time, so refused calls do not extend the wait.
		long currenttime = System.currentTimeMillis();
		String value = bizqueue.get(commandid);
		if(value != null){
			long lasttime = Long.parseLong(value);
			// interval*1000 is int arithmetic, so it overflows for intervals above about 2147483
			// seconds; every caller here passes 10 or 20.
			if(currenttime-lasttime < interval*1000 ){//时间在指定范围内，阻止指令发送
				return true;
			}
		}
		// The stored time is kept as a decimal string of epoch milliseconds, which the check above
		// parses back with Long.parseLong. The first call for an id finds no entry, so it always
		// passes.
		bizqueue.put(commandid, String.valueOf(currenttime));
		return false;
	}
	/**
	 * 获取短信发送状态
	 * @param keyID 短信标识
	 * @param softwareSerialNo 序列号
	 * @return 短信发送状态
	 */
	public int getMTSMSStatus(String keyID,String softwareSerialNo) {
		// Uses the serialNo argument, not this client's own serial number, and passes no key.
		return this.sdkclient.getMTSMSStatus(keyID,softwareSerialNo);
	}
}
