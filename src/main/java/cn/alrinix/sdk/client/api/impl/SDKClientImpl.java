/*
 * Builds comma-joined request frames for an SMS gateway and passes them through the injected
 * MessageHandler, turning each reply into an int code, a double or a list of parsed records. Each
 * public operation runs its text arguments through Verify and joins the fields in a fixed order.
 * chuliMsg4 or chuliMsg8 then Base64-encodes that text in GBK behind a length pattern and a type
 * tag, and the caller appends a key id and a trailer. The frame goes out through sendMessage,
 * selectBalance or selectMO. Synchronous and scheduled sends poll getMTSMSStatus after either of
 * two timeout replies, and the list queries repeat page by page while the server flags more data.
 */
package cn.alrinix.sdk.client.api.impl;

import cn.alrinix.sdk.client.MessageHandler;
import cn.alrinix.sdk.client.api.MO;
import cn.alrinix.sdk.client.api.SDKClient;
import cn.alrinix.sdk.client.api.StatusReport;
import cn.alrinix.sdk.client.listener.ReceiveMessageListener;
import cn.alrinix.sdk.common.DateUtil;
import cn.alrinix.sdk.common.SDKErrCode;
import cn.alrinix.sdk.common.SDKProperties;
import cn.alrinix.sdk.common.UtilList;
import cn.alrinix.sdk.communication.util.Base64;
import cn.alrinix.sdk.communication.util.MonitorThread;
import cn.alrinix.sdk.communication.util.Verify;
import cn.alrinix.sdk.exceptions.ErrorMobilesException;
import cn.alrinix.sdk.exceptions.PropertyMaxLengthException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * API接口实现类
 */
public class SDKClientImpl implements SDKClient {

    Log logger = LogFactory.getLog(SDKClientImpl.class);

    /**
     * 服务类型码
     */
    private String serviceType = "01";

    /**
     * MessageHandler实例
     */
    private MessageHandler messagehandler;

    /**
     * 构造方法
     */
    public SDKClientImpl(MessageHandler messagehandler) {
        // The handler is stored without a null check. Every operation except the asynchronous send
        // dereferences it, so it must be non-null before any request is made.
        this.messagehandler = messagehandler;

    }

    /**
     * 注册
     */
    public int registEx(String softwareSerialNo, String key, String serialpass) {
        softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
        key = Verify.propertiesVerify(key);
        serialpass = Verify.propertiesVerify(serialpass);
        // Field order is serial, service type, key, password, then the same client version tag
        // that getVersion returns.
        String message = softwareSerialNo.trim() + "," + serviceType + "," + key.trim() + "," + serialpass.trim() + ",4.0.4_JAVA";
        // The same id is appended to the frame and passed to the handler as its key, so each
        // request carries one id in both places.
        String keyId = Verify.getSeqID();
        //通讯协议处理
        String msg = chuliMsg4(message, "SYNC-C001-") + "," + keyId.trim() + ",SYNC@";
        // The reply goes through sendMessage, so a missing connection or a non-numeric reply comes
        // back as an SDKErrCode value rather than an exception.
        return sendMessage(keyId, msg, 0);
    }

    /**
     * 异步短信发送
     */
    public boolean asynSendSMS(String softwareSerialNo, String key, String mobiles, String smsContent, String addSerial,
                               String srcCharset, int smsPriority, String smsId) throws Exception {
        // Delegates with a null listener, so the handler gets no callback object for this send.
        return asynSendSMS(softwareSerialNo, key, mobiles, smsContent, addSerial, srcCharset, smsPriority, smsId, null);
    }

    /**
     * 异步短信发送
     */
    public boolean asynSendSMS(String softwareSerialNo, String key, String mobiles, String smsContent, String addSerial,
                               String srcCharset, int smsPriority, String smsId, ReceiveMessageListener rml) throws Exception {
        softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
        key = Verify.propertiesVerify(key);
        mobiles = Verify.propertiesVerify(mobiles);
        smsContent = Verify.propertiesVerify(smsContent);
        // Unlike the other fields, the extra code is limited to 15 characters by maxLang. An
        // exception from that check is not caught here and leaves this method, which declares
        // throws Exception.
        addSerial = Verify.maxLang(addSerial, 15, "附加码");
        srcCharset = Verify.propertiesVerify(srcCharset);
        try {
            // If the caller's id is too long, a generated id replaces it. That substitute is what
            // is both appended to the frame and handed to the handler, so the caller's own id is
            // not used.
            smsId = Verify.seqIDVerify(smsId);
        } catch (PropertyMaxLengthException e) {
            e.printStackTrace();
            logger.warn("唯一码长度不能大于14位,已将唯一码替换为系统生成唯一码!");
            smsId = Verify.getSeqID();
        }
        // Over-long content returns false before any frame is built or sent.
        if (isContentOverflow(smsContent)) {
            return false;
        }
        String tmpmobiles = null;
        try {
            // Here the numbers arrive as one comma-separated string and are split before checking,
            // whereas the synchronous sends take an array. Any invalid number returns false.
            tmpmobiles = Verify.mobilesVerify(mobiles.split(","));
        } catch (ErrorMobilesException e) {
            logger.warn("目标手机号码不符合规格");
            e.printStackTrace();
            return false;
        }
        // Priority is capped at 5, so 9 is sent as 5 while lower values pass unchanged. Field
        // order is serial, priority, key, id, extra code, charset, numbers, content.
        String message = softwareSerialNo.trim() + "," + (smsPriority > 5 ? 5 : smsPriority) + "," + key.trim() + "," + smsId.trim() + "," + addSerial.trim() + "," + srcCharset.trim() + "," + tmpmobiles.trim() + "," + smsContent.trim();
        //通讯协议处理
        String msg = chuliMsg4(message, "ASYN-C002-") + "," + smsId.trim() + ",ASYN@";
        // Without a handler this returns false and sends nothing. Otherwise the handler's own
        // boolean is returned and no reply code is parsed here.
        return messagehandler != null ? messagehandler.asynSendMessage(smsId, msg, rml) : false;
    }


    /**
     * 异步短信发送
     */
    public boolean asynSendSMS(String softwareSerialNo, String key, String mobiles, String smsContent, String addSerial, String srcCharset, int smsPriority) throws Exception {
        // Passes a null smsId, leaving Verify.seqIDVerify to produce the id used.
        return asynSendSMS(softwareSerialNo, key, mobiles, smsContent, addSerial, srcCharset, smsPriority, null);
    }

    /**
     * 同步短信发送
     */
    public int sendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String addSerial, String srcCharset, int smsPriority, long smsID) {
        // The number array is checked only by mobilesVerify below and does not go through
        // propertiesVerify like the text fields.
        softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
        key = Verify.propertiesVerify(key);
        smsContent = Verify.propertiesVerify(smsContent);
        addSerial = Verify.propertiesVerify(addSerial);
        srcCharset = Verify.propertiesVerify(srcCharset);
        // Over-long content yields a plain -1, not an SDKErrCode constant.
        if (isContentOverflow(smsContent)) {
            return -1;
        }
        String tmpmobiles = null;
        try {
            tmpmobiles = Verify.mobilesVerify(mobiles);
        } catch (ErrorMobilesException e) {
            e.printStackTrace();
            return SDKErrCode.MOBILES_ERROR;
        }
        logger.debug("send mobiles:" + tmpmobiles);
        String keyId = "";
        // With 0, the id is the current date plus a random part. Otherwise the number must print
        // as exactly 8 characters: 12345678 is appended after the date, while 1234567 has 7 and
        // returns SMS_ID_ERROR.
        if (smsID == 0) {
            keyId = DateUtil.getcurrentdate() + Verify.getRandomSmsID();
        } else {
            int size = String.valueOf(smsID).length();
            if (size != 8) {
                return SDKErrCode.SMS_ID_ERROR;
            }
            keyId = DateUtil.getcurrentdate() + smsID;
        }
        // Same field layout as the asynchronous frame, with the date-based keyId in the id slot.
        String message = softwareSerialNo.trim() + "," + (smsPriority > 5 ? 5 : smsPriority) + "," + key.trim() + "," + keyId.trim() + "," + addSerial.trim() + "," + srcCharset.trim() + "," + tmpmobiles.trim() + "," + smsContent.trim();
        //通讯协议处理
        String msg = chuliMsg4(message, "SYNC-C002-") + "," + keyId.trim() + ",SYNC@";
        int result = sendMessage(keyId, msg, 0);
        // A local copy of MTTIMES is counted down, so the shared setting is not changed.
        int times = SDKProperties.MTTIMES;
        // On 998 or 997 the message may still have been accepted, so its status is polled up to
        // MTTIMES times, MTFREQUENCY ms apart. A 0 from any poll turns the result into 0;
        // otherwise the original 998 or 997 is returned. An interrupt ends the polling and is
        // kept for the caller.
        if (result == Integer.parseInt(SDKErrCode.GET_MT_TIMEOUT) || result == SDKErrCode.NOT_MT_SMS) {
            // The counter drops only after a poll that did not return 0, and each such poll is
            // followed by a sleep, even the last one. With MTTIMES 3 and no success, that is three
            // polls and three waits before returning.
            while (times > 0) {
                logger.error("进入下行发送=====" + times);
                // Each poll asks about the same keyId that the original frame carried.
                int response = getMTSMSStatus(keyId, softwareSerialNo);
                if (response == 0) {
                    result = 0;
                    break;
                }
                times--;
                try {
                    Thread.sleep(SDKProperties.MTFREQUENCY);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            return result;
        }
        return result;
    }

    /**
     * 下行短信自动查询
     */
    public int getMTSMSStatus(String keyID, String softwareSerialNo) {
        // The frame is built by hand here because the AUTOMATON tag has nine letters, so the
        // pattern uses {9} instead of chuliMsg4's {4} or chuliMsg8's {8}.
        StringBuffer buffer = new StringBuffer();
        String body = "";
        try {
            // The body is serial and keyID joined by a comma, Base64-encoded from GBK bytes. Line
            // breaks are stripped so that the pattern count below matches the characters actually
            // sent.
            body = Base64.base64Str((softwareSerialNo + "," + keyID).getBytes("GBK"));
            body = body.replace("\r\n", "");
            body = body.replace("\n", "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The count is the stripped body length, so a body of 24 characters gives {24}. If GBK
        // encoding failed, the body stays empty and the count is 0.
        buffer.append("[A-Z]{9}\\-C\\d{3}-[A-Z|0-9|a-z|+|/|=]{" + body.length() + "},");
        buffer.append("AUTOMATON-C016-" + body + ",");
        buffer.append(keyID + ",");
        buffer.append("AUTOMATON@");
        // Goes through sendMessage, so while disconnected each poll itself waits 2 seconds before
        // returning the network error code, on top of the loop's own sleep.
        return sendMessage(keyID, buffer.toString(), 0);
    }

    /**
     * 同步短信发送
     */
    public int sendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String addSerial,
                       String srcCharset, int smsPriority) {
        // Passes 0 as the id, which makes sendSMS generate a date-based one.
        return sendSMS(softwareSerialNo, key, mobiles, smsContent, addSerial, srcCharset, smsPriority, 0);
    }

    /**
     * 同步短信发送
     */
    public int sendSMSEx(String softwareSerialNo, String key, String[] mobiles, String smsContent, String srcCharset, int smsPriority) {
        // An empty extra code is sent.
        return sendSMS(softwareSerialNo, key, mobiles, smsContent, "", srcCharset, smsPriority);
    }

    /**
     * 同步短信发送
     */
    public int sendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String addSerial, int smsPriority) {
        // Fixes the source charset field to GBK.
        return sendSMS(softwareSerialNo, key, mobiles, smsContent, addSerial, "GBK", smsPriority);
    }

    /**
     * 同步短信发送
     */
    public int sendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, int smsPriority) {
        // Chains through sendSMSEx, then the 7-argument and 8-argument sendSMS, so every check and
        // the timeout polling still apply.
        return sendSMSEx(softwareSerialNo, key, mobiles, smsContent, "GBK", smsPriority);
    }

    /**
     * 定时短信发送
     */
    public int sendScheduledSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String sendTime, String addSerial, String srcCharset) {
        // Follows the same steps as sendSMS, except that the send time takes the priority's place
        // in the second field and the frame type is C003.
        softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
        key = Verify.propertiesVerify(key);
        smsContent = Verify.propertiesVerify(smsContent);
        sendTime = Verify.propertiesVerify(sendTime);
        addSerial = Verify.propertiesVerify(addSerial);
        srcCharset = Verify.propertiesVerify(srcCharset);
        if (isContentOverflow(smsContent)) {
            return -1;
        }
        String tmpmobiles = null;
        try {
            tmpmobiles = Verify.mobilesVerify(mobiles);
        } catch (ErrorMobilesException e) {
            e.printStackTrace();
            return SDKErrCode.MOBILES_ERROR;
        }
        // Scheduled sends always use a generated date-plus-random id; the caller cannot supply
        // one.
        String keyId = DateUtil.getcurrentdate() + Verify.getRandomSmsID();
        String message = softwareSerialNo.trim() + "," + sendTime.trim() + "," + key.trim() + "," + keyId.trim() + "," + addSerial.trim() + "," + srcCharset.trim() + "," + tmpmobiles.trim() + "," + smsContent.trim();
        //通讯协议处理
        String msg = chuliMsg4(message, "SYNC-C003-") + "," + keyId + ",SYNC@";
        int result = sendMessage(keyId, msg, 0);
        int times = SDKProperties.MTTIMES;
        // Same status polling as sendSMS: up to MTTIMES polls with a sleep after each failed one,
        // and any 0 turns the result into 0.
        if (result == Integer.parseInt(SDKErrCode.GET_MT_TIMEOUT) || result == SDKErrCode.NOT_MT_SMS) {
            while (times > 0) {
                logger.error("进入下行发送=====" + times);
                int response = getMTSMSStatus(keyId, softwareSerialNo);
                if (response == 0) {
                    result = 0;
                    break;
                }
                times--;
                try {
                    Thread.sleep(SDKProperties.MTFREQUENCY);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            return result;
        }
        return result;
    }

    /**
     * 定时短信发送
     */
    public int sendScheduledSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String sendTime, String addSerial) {
        // Fixes the source charset field to GBK.
        return sendScheduledSMS(softwareSerialNo, key, mobiles, smsContent, sendTime, addSerial, "GBK");
    }

    /**
     * 定时短信发送
     */
    public int sendScheduledSMSEx(String softwareSerialNo, String key, String[] mobiles, String smsContent, String sendTime, String srcCharset) {
        // An empty extra code is sent.
        return sendScheduledSMS(softwareSerialNo, key, mobiles, smsContent, sendTime, "", srcCharset);
    }

    /**
     * 定时短信发送
     */
    public int sendScheduledSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String sendTime) {
        // Chains to the 6-argument form, which then fills in GBK.
        return sendScheduledSMS(softwareSerialNo, key, mobiles, smsContent, sendTime, "");
    }

    /**
     * 充值
     */
    public int chargeUp(String softwareSerialNo, String key, String cardNo, String cardPass) {
        softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
        key = Verify.propertiesVerify(key);
        cardNo = Verify.propertiesVerify(cardNo);
        cardPass = Verify.propertiesVerify(cardPass);
        // Field order is serial, card number, key, card password, so here the key sits third
        // rather than second.
        String message = softwareSerialNo.trim() + "," + cardNo.trim() + "," + key.trim() + "," + cardPass.trim();
        String keyId = Verify.getSeqID();
        //通讯协议处理
        String msg = chuliMsg4(message, "SYNC-C004-") + "," + keyId.trim() + ",SYNC@";
        return sendMessage(keyId, msg, 0);
    }

    /**
     * 注销
     */
    public int logout(String softwareSerialNo, String key) {
        softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
        key = Verify.propertiesVerify(key);
        // Carries the same three fields as the balance and list queries, under frame type C005.
        String message = softwareSerialNo.trim() + "," + serviceType.trim() + "," + key.trim();
        String keyId = Verify.getSeqID();
        //通讯协议处理
        String msg = chuliMsg4(message, "SYNC-C005-") + "," + keyId + ",SYNC@";
        return sendMessage(keyId, msg, 0);
    }

    /**
     * 注册信息完善
     */
    public int registDetailInfo(String softwareSerialNo, String serialPwd, String eName, String linkMan, String phoneNum, String mobile, String email, String fax, String address, String postcode) {
        // All eight detail fields must be non-null and non-empty, or -1 is returned. The serial
        // and password are not checked here and are trimmed directly.
        if (eName == null || linkMan == null || phoneNum == null || mobile == null || email == null || fax == null || address == null || postcode == null
                || "".equals(eName) || "".equals(linkMan) || "".equals(phoneNum) || "".equals(mobile) || "".equals(email) || "".equals(fax) || "".equals(address) || "".equals(postcode)) {
            return -1;
        }
        // Limits are in characters, not bytes. For example, a 7-character postcode, or a contact
        // name longer than 20, returns -1.
        if (linkMan.length() > 20 || eName.length() > 255 || phoneNum.length() > 20 || mobile.length() > 20 || email.length() > 60 || fax.length() > 20 || address.length() > 80 || postcode.length() > 6) {
            return -1;
        }
        String tmpmobiles = null;
        try {
            // A single number is checked; if it fails, MOBILES_ERROR is returned.
            tmpmobiles = Verify.mobilesVerify(mobile);
        } catch (ErrorMobilesException e) {
            e.printStackTrace();
            return SDKErrCode.MOBILES_ERROR;
        }
        String message = softwareSerialNo.trim() + "," + serviceType.trim() + "," + serialPwd.trim() + "," + eName.trim() + "," + linkMan.trim() + "," + phoneNum.trim() + "," + tmpmobiles.trim() + "," + email.trim() + "," + fax.trim() + "," + address.trim() + "," + postcode.trim();
        String keyId = Verify.getSeqID();
        String msg = chuliMsg4(message, "SYNC-C006-") + "," + keyId + ",SYNC@";
        return sendMessage(keyId, msg, 0);
    }

    /**
     * 序列号密码修改
     */
    public int serialPwdUpd(String softwareSerialNo, String key, String serialPwd, String serialPwdNew) {
        softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
        key = Verify.propertiesVerify(key);
        try {
            // If maxLang rejects the value, only a warning is logged and serialPwdNew keeps the
            // caller's text, so the length check below still returns -1 for anything over 6
            // characters.
            serialPwdNew = Verify.maxLang(serialPwdNew, 6, "新密码长度");
        } catch (PropertyMaxLengthException e1) {
            logger.warn("新密码长度必须小于6位");
            e1.printStackTrace();
        }
        if (serialPwdNew.length() > 6) {
            return -1;
        }
        try {
            // The new password must be digits only, with no sign, otherwise 308 is returned.
            if (!serialPwdNew.matches("[0-9]+")) {
                throw new NumberFormatException(serialPwdNew);
            }
        } catch (NumberFormatException e) {
            logger.warn("修改的密码必须为数字!");
            e.printStackTrace();
            return SDKErrCode.NUMBERFORMAT_ERROR;
        }
        // Field order is serial, old password, key, new password.
        String message = softwareSerialNo.trim() + "," + serialPwd.trim() + "," + key.trim() + "," + serialPwdNew.trim();
        String keyId = Verify.getSeqID();
        //通讯协议处理
        String msg = chuliMsg4(message, "SYNC-C007-") + "," + keyId + ",SYNC@";
        return sendMessage(keyId, msg, 0);
    }

    /**
     * 上行转发
     */
    public int setMOForward(String softwareSerialNo, String key, String forwardMobile) {
        softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
        key = Verify.propertiesVerify(key);
        forwardMobile = Verify.propertiesVerify(forwardMobile);
        String tmpmobiles = null;
        try {
            // Only one forwarding number is accepted here; setMOForwardEx takes several.
            tmpmobiles = Verify.mobilesVerify(forwardMobile);
        } catch (ErrorMobilesException e) {
            e.printStackTrace();
            return SDKErrCode.MOBILES_ERROR;
        }
        String message = softwareSerialNo.trim() + "," + serviceType.trim() + "," + key.trim() + "," + tmpmobiles.trim();
        String keyId = Verify.getSeqID();
        //通讯协议处理
        String msg = chuliMsg4(message, "SYNC-C009-") + "," + keyId + ",SYNC@";
        return sendMessage(keyId, msg, 0);
    }


    /**
     * 上行转发
     */
    public int setMOForwardEx(String softwareSerialNo, String key, String[] forwardMobile) {
        softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
        key = Verify.propertiesVerify(key);
        StringBuilder tmpmobilest = new StringBuilder();
        // Each number is checked on its own, and the first invalid one returns MOBILES_ERROR. Two
        // valid numbers build "m1,m2," before the final comma is removed.
        for (String s : forwardMobile) {
            try {
                tmpmobilest.append(Verify.mobilesVerify(s));
            } catch (ErrorMobilesException e) {
                e.printStackTrace();
                return SDKErrCode.MOBILES_ERROR;
            }
            tmpmobilest.append(",");
        }
        // This drops the trailing comma. An empty array gives no number to forward to: 307.
        if (tmpmobilest.length() == 0) {
            return SDKErrCode.MOBILES_ERROR;
        }
        // Removing the last character is safe only because the empty case has already returned.
        tmpmobilest.deleteCharAt(tmpmobilest.length() - 1);
        String tmpmobiles = tmpmobilest.toString();
        String message = softwareSerialNo.trim() + "," + serviceType.trim() + "," + key.trim() + "," + tmpmobiles.trim();
        String keyId = Verify.getSeqID();
        //通讯协议处理
        String msg = chuliMsg4(message, "SYNC-C010-") + "," + keyId + ",SYNC@";
        return sendMessage(keyId, msg, 0);
    }

    /**
     * 上行取消
     */
    public int cancelMOForward(String softwareSerialNo, String key) {
        softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
        key = Verify.propertiesVerify(key);
        // Cancelling forwarding sends the same three fields as logout, under frame type C008.
        String message = softwareSerialNo.trim() + "," + serviceType.trim() + "," + key.trim();
        String keyId = Verify.getSeqID();
        //通讯协议处理
        String msg = chuliMsg4(message, "SYNC-C008-") + "," + keyId + ",SYNC@";
        return sendMessage(keyId, msg, 0);
    }

    /**
     * 查询余额
     */
    public double getBalance(String softwareSerialNo, String key) throws Exception {
        softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
        key = Verify.propertiesVerify(key);
        String message = softwareSerialNo.trim() + "," + serviceType.trim() + "," + key.trim();
        String keyId = Verify.getSeqID();
        //通讯协议处理
        String msg = chuliMsg4(message, "SYNC-C011-") + "," + keyId + ",SYNC@";
        // The reply becomes a double through selectBalance, which does not check the connection
        // first, unlike sendMessage.
        return selectBalance(keyId, msg, 0);
    }

    /**
     * 查询单条费用
     */
    public double getEachFee(String softwareSerialNo, String key) {
        softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
        key = Verify.propertiesVerify(key);
        String message = softwareSerialNo.trim() + "," + serviceType.trim() + "," + key.trim();
        String keyId = Verify.getSeqID();
        //通讯协议处理
        String msg = chuliMsg4(message, "SYNC-C012-") + "," + keyId + ",SYNC@";
        // Uses the same path as getBalance under frame type C012, so a rejected reply here also
        // reads as 0.
        return selectBalance(keyId, msg, 0);
    }

    /**
     * 获取上行
     */
    public ArrayList<MO> getMO(String softwareSerialNo, String key) throws Exception {
        softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
        key = Verify.propertiesVerify(key);
        ArrayList<MO> moAList = null;
        UtilList ul = null;
        // Pages are fetched until the server's more-data flag is false. If the first page is null
        // the result is null, not an empty list. If a later page is null, the items gathered so
        // far are returned.
        do {
            // Already verified and trimmed values are passed, and getMOEx verifies them again.
            ul = getMOEx(softwareSerialNo.trim(), key.trim());
            if (ul == null) {
                break;
            }
            if (moAList == null) {
                moAList = new ArrayList<MO>();
            }
            for (int i = 0; i < ul.size(); i++) {
                moAList.add((MO) ul.get(i));
            }
        } while (ul.isHaveNext());
        return moAList;
    }

    /**
     * 获取上行
     */
    public UtilList getMOEx(String softwareSerialNo, String key) throws Exception {
        softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
        key = Verify.propertiesVerify(key);
        String message = softwareSerialNo.trim() + "," + serviceType.trim() + "," + key.trim();
        String keyId = Verify.getSeqID();
        //通讯协议处理
        String msg = chuliMsg8(message, "MOANDRPT-C013-") + "," + keyId + ",SYNC@";
        return selectMO(keyId, msg, 0);
    }


    /**
     * 获取状态报告
     */
    public List<StatusReport> getReport(String softwareSerialNo, String key) throws Exception {
        softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
        key = Verify.propertiesVerify(key);
        ArrayList<StatusReport> reportAList = null;
        UtilList ul = null;
        // Same paging as getMO, but it collects status reports from getReportEx.
        do {
            ul = getReportEx(softwareSerialNo.trim(), key.trim());
            if (ul == null) {
                break;
            }
            if (reportAList == null) {
                reportAList = new ArrayList<StatusReport>();
            }
            for (int i = 0; i < ul.size(); i++) {
                reportAList.add((StatusReport) ul.get(i));
            }
        } while (ul.isHaveNext());
        return reportAList;
    }

    /**
     * 获取状态报告
     */
    public UtilList getReportEx(String softwareSerialNo, String key) {
        softwareSerialNo = Verify.propertiesVerify(softwareSerialNo);
        key = Verify.propertiesVerify(key);
        String message = softwareSerialNo.trim() + "," + serviceType.trim() + "," + key.trim();
        String keyId = Verify.getSeqID();
        //通讯协议处理
        String msg = chuliMsg8(message, "MOANDRPT-C014-") + "," + keyId + ",SYNC@";
        return selectMO(keyId, msg, 0);
    }

    /**
     * 获得API版本
     */
    public String getVersion() {
        // Must stay equal to the tag that registEx appends, since both state the client version.
        return "4.0.4_JAVA";
    }

    /**
     * 验证短信长度是否越界
     */
    private boolean isContentOverflow(String smsText) {
        // Uses the platform default charset. If every character encodes to one byte, the limit is
        // 1000 characters; otherwise it is 500. For example, 600 ASCII letters pass, but 600
        // characters including one multi-byte character fail.
        if (smsText.length() == smsText.getBytes().length) {
            if (smsText.length() > 1000) {
                logger.info("短信内容长度越界，汉字不能超过500字及符号，英文不能超过1000个字母及符号！");
                return true;
            }
        } else {
            if (smsText.length() > 500) {
                logger.info("短信内容长度越界，汉字不能超过500字及符号，英文不能超过1000个字母及符号！");
                return true;
            }
        }
        return false;
    }

    /**
     * 获得上行
     */
    private UtilList getMOList(String data) {
        // The decoded text is comma-separated. Field 0 equal to "0" means no data and gives null,
        // and field 1 equal to 1 marks a further page.
        String dataTemp = Base64.base64ToStr(data);
        String[] datas = dataTemp.split(",");
        if (datas[0].equals("0")) {
            return null;
        }
        UtilList ul = new UtilList();
        ul.setHaveNext(Integer.parseInt(datas[1]) == 1);
        // In field 3, records are separated by ';' and each record's parts by '.'. Both are turned
        // into commas before splitting.
        datas[3] = datas[3].replace(";", ",");
        String mos[] = datas[3].split(",");
        for (int i = 0; i < mos.length; i++) {
            MO mo = new MO();
            mos[i] = mos[i].replace(".", ",");
            String aMO[] = mos[i].split(",");
            // Indices 2, 3, 5, 7, 8 and 9 are read, so a record with fewer than ten parts throws.
            // selectMO catches that and returns null.
            mo.setAddSerial(aMO[5]);
            mo.setAddSerialRev(aMO[7]);
            mo.setMobileNumber(aMO[8]);
            mo.setSentTime(aMO[3]);
            mo.setSmsContent(aMO[2]);
            mo.setChannelnumber(aMO[9]);
            ul.add(mo);
        }
        return ul;
    }

    /**
     * 获得状态报告列表
     */
    private UtilList getRptList(String data) {
        // Uses the same header and record separators as getMOList.
        String dataTemp = Base64.base64ToStr(data);
        String[] datas = dataTemp.split(",");
        if (datas[0].equals("0")) {
            return null;
        }
        UtilList ul = new UtilList();
        ul.setHaveNext(Integer.parseInt(datas[1]) == 1);
        datas[3] = datas[3].replace(";", ",");
        String rpts[] = datas[3].split(",");
        for (int i = 0; i < rpts.length; i++) {
            StatusReport rpt = new StatusReport();
            rpts[i] = rpts[i].replace(".", ",");
            String aRpt[] = rpts[i].split(",");
            // Index 1 is parsed as a long and index 4 as an int. A parse failure or a missing
            // index throws, which selectMO turns into null.
            rpt.setErrorCode(aRpt[0]);
            rpt.setMemo(aRpt[2]);
            rpt.setMobile(aRpt[8]);
            rpt.setReceiveDate(aRpt[3]);
            rpt.setReportStatus(Integer.parseInt(aRpt[4]));
            rpt.setSeqID(Long.parseLong(aRpt[1]));
            rpt.setServiceCodeAdd(aRpt[6]);
            rpt.setSubmitDate(aRpt[7]);
            ul.add(rpt);
        }
        return ul;
    }

    /**
     * 通讯协议处理
     */
    private String chuliMsg4(String msg, String type) {
        // The text is encoded from GBK into Base64 and line breaks are removed. The {n} in the
        // pattern counts only the Base64 characters, not the tag: a body of 12 characters with
        // type SYNC-C001- gives the pattern with {12}, a comma, then SYNC-C001- followed by the
        // body.
        String message = "";
        try {
            message = Base64.base64Str(msg.getBytes("GBK"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        message = message.replace("\r\n", "");
        message = message.replace("\n", "");
        int msgLength = message.length();
        message = type + message;
        String temp = "[A-Z]{4}\\-C\\d{3}-[A-Z|0-9|a-z|+|/|=]{" + msgLength + "}";
        return temp + "," + message;
    }

    /**
     * 通讯协议处理
     */
    private String chuliMsg8(String msg, String type) {
        // Same as chuliMsg4 except that the pattern expects an eight-letter tag, which matches
        // MOANDRPT.
        String message = "";
        try {
            message = Base64.base64Str(msg.getBytes("GBK"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        message = message.replace("\r\n", "");
        message = message.replace("\n", "");
        int msgLength = message.length();
        message = type + message;
        String temp = "[A-Z]{8}\\-C\\d{3}-[A-Z|0-9|a-z|+|/|=]{" + msgLength + "}";
        return temp + "," + message;
    }

    /**
     * 发信息
     */
    private int sendMessage(String key, String message, int sendTimes) {
        // When there is no connection, or it is not connected, the call waits 2 seconds and
        // returns NETWORK_ERROR as an int without sending anything.
        if (messagehandler.connectEUCP() == null || !messagehandler.connectEUCP().isConnected()) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            return Integer.parseInt(SDKErrCode.NETWORK_ERROR);
        }
        String response = messagehandler.sendSMStoEUCP(key, message);
        int resp;
        try {
            // A numeric reply is returned as is. A non-numeric or null reply makes parseInt throw
            // NumberFormatException, and that becomes SERVER_DATA_ERR.
            resp = Integer.parseInt(response);
        } catch (NumberFormatException e) {
            resp = SDKErrCode.SERVER_DATA_ERR;
        }
        return resp;

    }

    /**
     * 查询余额
     */
    private double selectBalance(String key, String message, int sendTimes) {
        String data = messagehandler.sendSMStoEUCP(key, message);
        String[] respDatas = data.split(",");
        String returnValue = respDatas[0];
        // Only the first comma field is checked, against digits and dots of its own length. For
        // example, "12.5" is tested with {4} and returns 12.5; a rejected value returns 0, the
        // same as a true zero.
        return messagehandler.isSuccCheckData("[0-9|.]{" + returnValue.length() + "}", returnValue) ? Double.parseDouble(returnValue) : 0;
    }

    /**
     * 获得上行或状态报告
     */
    private UtilList selectMO(String key, String message, int sendTimes) {
        String response = messagehandler.sendSMStoEUCP(key, message);
        // Dots are turned into commas before splitting, so the reply's second field must begin
        // with the R001 or R002 tag. The payload starts at index 5, which skips the tag and one
        // separator character.
        response = response.replace(".", ",");
        String[] respDatas = response.split(",");
        try {
            if ("R001".equals(respDatas[1].substring(0, 4))) {
                return getMOList(respDatas[1].substring(5, respDatas[1].length()));
            } else if ("R002".equals(respDatas[1].substring(0, 4))) {
                return getRptList(respDatas[1].substring(5, respDatas[1].length()));
            }
        } catch (Exception e) {
        }
        // Any failure inside the try, including a short reply or a record that will not parse,
        // ends up here as null. getMO and getReport treat that null as the end of data.
        return null;
    }

    /**
     * 获得余额，剩余量缓存
     */
    public Map<String, String> getBalanceCacheMap() {
        // Returns whatever map the handler keeps; it is not copied here.
        return messagehandler.getBalanceCacheMap();
    }

    /**
     * 关闭channel通道
     */
    public void closeChannel() {
        // The monitor is cancelled before the socket channel is closed.
        MonitorThread.cancelMonitor();
        this.messagehandler.closeSocketChannel();
    }
}
