/*
 * Builds the comma-separated request frames of a short-message client and exchanges them through a
 * MessageHandler. Each operation checks its arguments with Verify and joins the fields. It then
 * Base64-encodes them as GBK in chuliMsg4 or chuliMsg8, behind a type tag and a length pattern,
 * and appends a sequence id and ",SYNC@". The frame goes to the handler keyed by that id.
 * Synchronous calls read the reply through sendMessage as an integer status, through selectBalance
 * or selectBalanceEx as numeric text, or through selectMO, which decodes uplink messages and
 * status reports into UtilList pages. The asynchronous send queues the frame with an optional
 * listener. The only state is the fixed service type and the handler given to the constructor.
 */
package cn.alrinix.sdk.client.api.impl;

import cn.alrinix.sdk.client.MessageHandler;
import cn.alrinix.sdk.client.api.MO;
import cn.alrinix.sdk.client.api.SDKClient;
import cn.alrinix.sdk.client.api.StatusReport;
import cn.alrinix.sdk.client.listener.ReceiveMessageListener;
import cn.alrinix.sdk.common.SDKErrCode;
import cn.alrinix.sdk.common.SDKProperties;
import cn.alrinix.sdk.common.UtilList;
import cn.alrinix.sdk.communication.util.Base64;
import cn.alrinix.sdk.communication.util.Verify;
import cn.alrinix.sdk.exceptions.ErrorMobilesException;
import cn.alrinix.sdk.exceptions.PropertyMaxLengthException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 发送短信实现类
 */
public class SDKClientImpl implements SDKClient {
    Log logger = LogFactory.getLog(SDKClientImpl.class);

    /**
     * Service type field placed second in the register, logout, forwarding, balance, fee, uplink
     * and report frames; it is never reassigned.
     */
    private String serviceType = "01";

    /**
     * Handler that carries every frame and returns the raw reply; set once by the constructor and
     * shared by all calls on this instance.
     */
    private MessageHandler messagehandler;

    /**
     * No null check here: the asynchronous send answers false for a null handler, while the
     * synchronous paths call it directly.
     */
    public SDKClientImpl(MessageHandler messagehandler) {
        this.messagehandler = messagehandler;
    }

    /**
     * 带参数的注册
     *
     * @param softwareSerialNo 序列号
     * @param key
     * @param serialpass       序列号密码由基础服务提供商提供
     * @return -1：系统异常，305：客户端网络异常，306：客户端IO异常，307：目标手机号码不符合规范，
     * 308：密码不是6位数字,303：客户端需进行短线重连
     */
    public int registEx(String softwareSerialNo, String key, String serialpass) {
        // Each field passes through propertiesVerify before it is trimmed and joined, so the frame
        // is built from the checked values rather than the raw arguments.
        String softwareSerialNo1 = Verify.propertiesVerify(softwareSerialNo);
        String key1 = Verify.propertiesVerify(key);
        String serialpass1 = Verify.propertiesVerify(serialpass);

        /**
         *
         * <SYNC-C001-> <SOFTWARESERIALNO><SPLIT>
         * <SERVICETYPE><SPLIT> <KEY><SPLIT>
         * <SERIALPASS><SPLIT><WSDLVERSION><SPLIT> <SEQ><SPLIT>
         */
        String message = softwareSerialNo1.trim() + "," + this.serviceType + "," + key1.trim() + "," + serialpass1.trim() + "," + "4.0.4_WebService";

        // The same sequence id is both the handler key and the field after the encoded body, which
        // lets the reply be matched to this request.
        String seqID = Verify.getSeqID();

        // Final frame shape: pattern, comma, "SYNC-C001-" plus Base64 body, comma, seqID, then
        // ",SYNC@".
        message = this.chuliMsg4(message, "SYNC-C001-") + "," + seqID.trim() + ",SYNC@";
        // The reply text becomes an int in sendMessage, so registration results are the server's
        // numeric codes or the parse-failure code.
        return this.sendMessage(seqID, message, 0);
    }

    /**
     * 异步发送短信
     *
     * @param softwareSerialNo 序列号
     * @param key
     * @param mobiles          手机号码
     * @param smsContent       内容
     * @param addSerial        扩展码
     * @param srcCharset       内容编码GBK或UNICODE
     * @param smsPriority      优先级1-5
     * @param smsID            内容的唯一标识
     * @return true短信进入队列，false短信内容或号码不符合规则或队列已满
     * @throws Exception
     */
    public boolean asynSendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String addSerial, String srcCharset, int smsPriority, String smsID) throws Exception {
        // Delegates with a null listener, so no callback is attached to the queued message.
        return this.asynSendSMS(softwareSerialNo, key, mobiles, smsContent, addSerial, srcCharset, smsPriority, smsID, null);
    }

    /**
     * 异步发送短信
     *
     * @param softwareSerialNo 序列号
     * @param key
     * @param mobiles          手机号码
     * @param smsContent       内容
     * @param addSerial        扩展码
     * @param srcCharset       内容编码GBK或UNICODE
     * @param smsPriority      优先级1-5
     * @param smsID            内容的唯一标识
     * @param receiveMessageListener      短信响应监听
     * @return true短信进入队列，false短信内容或号码不符合规则或队列已满
     * @throws Exception
     */
    public boolean asynSendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String addSerial, String srcCharset, int smsPriority, String smsID, ReceiveMessageListener receiveMessageListener) throws Exception {
        // Checks mirror the synchronous senders, except that the extension code goes through
        // maxLang with a limit of 15 instead of propertiesVerify.
        String softwareSerialNo1 = Verify.propertiesVerify(softwareSerialNo);
        String key1 = Verify.propertiesVerify(key);
        String smsContent1 = Verify.propertiesVerify(smsContent);
        // A PropertyMaxLengthException from maxLang is not caught here, unlike the smsID check
        // below; it leaves through the method's throws clause.
        String addSerial1 = Verify.maxLang(addSerial, 15, "附加码");
        String srcCharset1 = Verify.propertiesVerify(srcCharset);
        // A caller id that fails seqIDVerify is replaced by a generated one, so the message is
        // still queued, under an id the caller did not choose.
        try {
            smsID = Verify.seqIDVerify(smsID);
        } catch (PropertyMaxLengthException e) {
            e.printStackTrace();
            logger.warn("唯一码长度不能大于14位,已将唯一码替换为系统生成唯一码!");
            smsID = Verify.getSeqID();
        }
        // Overflowing content is rejected before the numbers are checked; the caller sees only
        // false and cannot tell the two failures apart.
        if (this.isContentOverflow(smsContent1)) {
            return false;
        }
        String tmpmobiles;
        // mobilesVerify joins and checks the number array; a bad number ends the call with false
        // rather than an error code.
        try {
            tmpmobiles = Verify.mobilesVerify(mobiles);
        } catch (ErrorMobilesException e) {
            logger.warn("目标手机号码不符合规格");
            e.printStackTrace();
            return false;
        }
        /**
         * <SYNC-C002-> <SOFTWARESERIALNO><SPLIT>
         * <SMSPRIORITY><SPLIT> <KEY><SPLIT> <SMSID><SPLIT>
         * <ADDSERIAL><SPLIT> <SRCCHARSET><SPLIT> <MOBILES><SPLIT><SMSCONTENT>
         */
        String message = softwareSerialNo1.trim() + "," + (smsPriority > 5 ? 5 : smsPriority) + "," + key1.trim() + "," + smsID.trim() + "," + addSerial1.trim() + "," + srcCharset1.trim() + "," + tmpmobiles.trim() + "," + smsContent1.trim();

        message = this.chuliMsg4(message, "SYNC-C002-") + "," + smsID.trim() + ",SYNC@";
        // The queue result is returned directly; a missing handler gives false instead of a
        // NullPointerException.
        return messagehandler == null ? false : messagehandler.asynSendMessage(smsID, message, receiveMessageListener);
    }

    /**
     * 异步发送短信
     *
     * @param softwareSerialNo 序列号
     * @param key 密钥
     * @param mobiles 手机号码
     * @param smsContent 内容
     * @param addSerial 扩展码
     * @param srcCharset 内容编码GBK或UNICODE
     * @param smsPriority 优先级1-5
     * @return true短信进入队列，false短信内容或号码不符合规则或队列已满
     * @throws Exception
     */
    public boolean asynSendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String addSerial, String srcCharset, int smsPriority) throws Exception {
        // Passes a null smsID, so the id depends on what seqIDVerify returns for null or on the
        // generated fallback.
        return this.asynSendSMS(softwareSerialNo, key, mobiles, smsContent, addSerial, srcCharset, smsPriority, null);
    }

    /**
     * 发送短信
     *
     * @param softwareSerialNo 序列号
     * @param key
     * @param mobiles          手机号码
     * @param smsContent       内容
     * @param addSerial        扩展码
     * @param srcCharset       内容编码GBK或UNICODE
     * @param smsPriority      优先级1-5
     * @param smsID            内容的唯一标识
     * @return 准备发送：303：客户端需进行短线重连,准备发送：305：客户端网络异常，306：客户端IO异常,
     * 307:目标电话号码不符合规则,308:参数不正确,已经发送(无返回值)
     */
    public int sendSMS1(String softwareSerialNo, String key, String[] mobiles, String smsContent, String addSerial, String srcCharset, int smsPriority, long smsID) {
        // Same checks and frame as sendSMS with an id, but here the caller's smsID is the handler
        // key and the in-frame id.
        String softwareSerialNo1 = Verify.propertiesVerify(softwareSerialNo);
        String key1 = Verify.propertiesVerify(key);
        String smsContent1 = Verify.propertiesVerify(smsContent);
        String addSerial1 = Verify.propertiesVerify(addSerial);
        String srcCharset1 = Verify.propertiesVerify(srcCharset);

        // Content that is too long yields -1 before any network work happens.
        if (this.isContentOverflow(smsContent1)) {
            return -1;
        }

        String tmpmobiles;
        try {
            tmpmobiles = Verify.mobilesVerify(mobiles);
        } catch (ErrorMobilesException e) {
            e.printStackTrace();
            logger.warn(e);
            return SDKErrCode.MOBILES_ERROR;
        }
        logger.debug("send mobiles:" + tmpmobiles);
        String seqid = "";
        // The long id is turned into text and checked; if it is too long, a generated id takes its
        // place.
        try {
            seqid = Verify.seqIDVerify(smsID + "");
        } catch (PropertyMaxLengthException e) {
            e.printStackTrace();
            logger.warn("唯一码长度不能大于14位,已将唯一码替换为系统生成唯一码!");
            seqid = Verify.getSeqID();
        }
        /**
         * <SYNC-C002-> <SOFTWARESERIALNO><SPLIT>
         * <SMSPRIORITY><SPLIT> <KEY><SPLIT> <SMSID><SPLIT>
         * <ADDSERIAL><SPLIT> <SRCCHARSET><SPLIT> <MOBILES><SPLIT><SMSCONTENT>
         */
        String message = softwareSerialNo1.trim() + "," + (smsPriority > 5 ? 5 : smsPriority) + "," + key1.trim() + "," + seqid.trim() + "," + addSerial1.trim() + "," + srcCharset1.trim() + "," + tmpmobiles.trim() + "," + smsContent1.trim();

        message = this.chuliMsg4(message, "SYNC-C002-") + "," + seqid.trim() + ",SYNC@";
        // The handler is keyed by the checked id, so a reply for another id is not matched to this
        // call.
        int i = this.sendMessage(seqid, message, 0);
        if (i == SDKErrCode.SEND_TIME_OUT) // 当为303时直接返回0
        {
            return 0;
        } else {
            return i; // 其他的错误码直接返回
        }
    }

    /**
     * 发送短信
     *
     * @param softwareSerialNo 序列号
     * @param key
     * @param mobiles          手机号码
     * @param smsContent       内容
     * @param addSerial        扩展码
     * @param srcCharset       内容编码GBK或UNICODE
     * @param smsPriority      优先级1-5
     * @param smsID            内容的唯一标识
     * @return -1：系统异常，305：客户端网络异常，306：客户端IO异常,
     * 307:目标电话号码不符合规则,308:参数不正确,已经发送(无返回值)
     */
    public int sendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String addSerial, String srcCharset, int smsPriority, long smsID) {
        // Unlike sendSMS1, the caller's smsID goes into the frame as is, while the handler key and
        // trailing id come from a separate value.
        String softwareSerialNo1 = Verify.propertiesVerify(softwareSerialNo);
        String key1 = Verify.propertiesVerify(key);
        String smsContent1 = Verify.propertiesVerify(smsContent);
        String addSerial1 = Verify.propertiesVerify(addSerial);
        String srcCharset1 = Verify.propertiesVerify(srcCharset);

        if (this.isContentOverflow(smsContent1)) {
            return -1;
        }

        String tmpmobiles;
        try {
            tmpmobiles = Verify.mobilesVerify(mobiles);
        } catch (ErrorMobilesException e) {
            e.printStackTrace();
            logger.warn(e);
            return SDKErrCode.MOBILES_ERROR;
        }
        logger.debug("send mobiles:" + tmpmobiles);
        String seqid = "";
        try {
            // The key is "5", the checked text of 0, then "2", so it differs from the plain
            // generated ids used by other operations.
            seqid = "5" + Verify.seqIDVerify(0 + "") + "2";
        } catch (PropertyMaxLengthException e) {
            e.printStackTrace();
            logger.warn("唯一码长度不能大于14位,已将唯一码替换为系统生成唯一码!");
            seqid = "5" + Verify.getSeqID() + "2";
        }
        /**
         * <SYNC-C002-> <SOFTWARESERIALNO><SPLIT>
         * <SMSPRIORITY><SPLIT> <KEY><SPLIT> <SMSID><SPLIT>
         * <ADDSERIAL><SPLIT> <SRCCHARSET><SPLIT> <MOBILES><SPLIT><SMSCONTENT>
         */
        String message = softwareSerialNo1.trim() + "," + (smsPriority > 5 ? 5 : smsPriority) + "," + key1.trim() + "," + smsID + "," + addSerial1.trim() + "," + srcCharset1.trim() + "," + tmpmobiles.trim() + "," + smsContent1.trim();

        // The in-frame SMSID field holds the caller's number, but the trailer after the encoded
        // body is the wrapped seqid that the handler waits on.
        message = this.chuliMsg4(message, "SYNC-C002-") + "," + seqid.trim() + ",SYNC@";
        // A 303 from the server is returned here unchanged, unlike sendSMS1, which maps it to 0.
        return this.sendMessage(seqid, message, 0);
    }

    /**
     * 发送短信
     *
     * @param softwareSerialNo 序列号
     * @param key
     * @param mobiles          手机号码
     * @param smsContent       内容
     * @param addSerial        扩展码
     * @param srcCharset       内容编码GBK或UNICODE
     * @param smsPriority      优先级1-5
     * @return 303：客户端需进行短线重连,305：客户端网络异常，306：客户端IO异常,
     * 307:目标电话号码不符合规则,308:参数不正确,已经发送(无返回值)
     */
    public int sendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String addSerial, String srcCharset, int smsPriority) {
        // Passes 0L as the id, which goes into the frame's SMSID field as the text "0".
        return this.sendSMS(softwareSerialNo, key, mobiles, smsContent, addSerial, srcCharset, smsPriority, 0L);
    }

    /**
     * 带扩展码和编码的发短信
     *
     * @param softwareSerialNo 序列号
     * @param key
     * @param mobiles          手机号码
     * @param smsContent       内容
     * @param srcCharset       内容编码GBK或UNICODE
     * @param smsPriority      优先级1-5
     * @return 303：客户端需进行短线重连,305：客户端网络异常，306：客户端IO异常
     * 307:目标电话号码不符合规则,308:参数不正确
     */
    public int sendSMSEx(String softwareSerialNo, String key, String[] mobiles, String smsContent, String srcCharset, int smsPriority) {
        // An empty extension code still passes propertiesVerify and leaves an empty field between
        // its two commas.
        return this.sendSMS(softwareSerialNo, key, mobiles, smsContent, "", srcCharset, smsPriority);
    }

    /**
     * 指定扩展码与编码的发短信
     *
     * @param softwareSerialNo 序列号
     * @param key
     * @param mobiles          手机号码
     * @param smsContent       内容
     * @param addSerial        扩展码
     * @param smsPriority      优先级1-5
     * @return 303：客户端需进行短线重连,305：客户端网络异常，306：客户端IO异常
     * 307:目标电话号码不符合规则,308:参数不正确
     */
    public int sendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String addSerial, int smsPriority) {
        // Sets the content charset to "GBK"; the body bytes are still encoded as GBK in chuliMsg4
        // whatever this field says.
        return this.sendSMS(softwareSerialNo, key, mobiles, smsContent, addSerial, "GBK", smsPriority);
    }

    /**
     * 指定扩展码与编码的发短信
     *
     * @param softwareSerialNo 序列号
     * @param key
     * @param mobiles          手机号码
     * @param smsContent       内容
     * @param smsPriority      优先级1-5
     * @return 303：客户端需进行短线重连,305：客户端网络异常，306：客户端IO异常
     * 307:目标电话号码不符合规则,308:参数不正确
     */
    public int sendSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, int smsPriority) {
        // Chains through sendSMSEx, so both the extension code and the charset take their
        // defaults: empty and "GBK".
        return this.sendSMSEx(softwareSerialNo, key, mobiles, smsContent, "GBK", smsPriority);
    }

    /**
     * 定时发送短信
     *
     * @param softwareSerialNo 序列号
     * @param key
     * @param mobiles          手机号码
     * @param smsContent       内容
     * @param sendTime         定时发送指定时间
     * @param addSerial        扩展码
     * @param srcCharset       内容编码GBK或UNICODE
     * @return 303：客户端需进行短线重连,305：客户端网络异常，306：客户端IO异常,
     * 307:目标电话号码不符合规则,308:参数不正确
     */
    public int sendScheduledSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String sendTime, String addSerial, String srcCharset) {
        // sendTime passes only through propertiesVerify; its format is not checked in this class.
        String softwareSerialNo1 = Verify.propertiesVerify(softwareSerialNo);
        String key1 = Verify.propertiesVerify(key);
        String smsContent1 = Verify.propertiesVerify(smsContent);
        String sendTime1 = Verify.propertiesVerify(sendTime);
        String addSerial1 = Verify.propertiesVerify(addSerial);
        String srcCharset1 = Verify.propertiesVerify(srcCharset);

        if (this.isContentOverflow(smsContent1)) {
            return -1;
        }

        String tmpmobiles;
        try {
            tmpmobiles = Verify.mobilesVerify(mobiles);
        } catch (ErrorMobilesException e) {
            e.printStackTrace();
            logger.warn(e);
            return SDKErrCode.MOBILES_ERROR;
        }
        // Scheduled sends always use a generated id as key and in-frame SEQID; no caller id is
        // accepted.
        String seqid = Verify.getSeqID();

        /**
         * <SYNC-C003-> <SOFTWARESERIALNO><SPLIT>
         * <SENDTIME><SPLIT> <KEY><SPLIT> <SEQID><SPLIT> <ADDSERIAL><SPLIT>
         * <SRCCHARSET><SPLIT> <MOBILES><SPLIT><SMSCONTENT>
         */
        String message = softwareSerialNo1.trim() + "," + sendTime1.trim() + "," + key1.trim() + "," + seqid.trim() + "," + addSerial1.trim() + "," + srcCharset1.trim() + "," + tmpmobiles.trim() + "," + smsContent1.trim();

        // The second field is the send time instead of the priority used by C002; the rest of the
        // field order matches.
        message = this.chuliMsg4(message, "SYNC-C003-") + "," + seqid + ",SYNC@";
        return this.sendMessage(seqid, message, 0);
    }

    /**
     * 定时发送短信
     *
     * @param softwareSerialNo 序列号
     * @param key
     * @param mobiles          手机号码
     * @param smsContent       内容
     * @param sendTime         定时发送指定时间
     * @param addSerial        扩展码
     * @return 303：客户端需进行短线重连,305：客户端网络异常，306：客户端IO异常,
     * 307:目标电话号码不符合规则,308:参数不正确
     */
    public int sendScheduledSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String sendTime, String addSerial) {
        // Fills in "GBK" for the charset and keeps the caller's extension code.
        return this.sendScheduledSMS(softwareSerialNo, key, mobiles, smsContent, sendTime, addSerial, "GBK");
    }

    /**
     * 定时发送短信
     *
     * @param softwareSerialNo 序列号
     * @param key
     * @param mobiles          手机号码
     * @param smsContent       内容
     * @param sendTime         定时发送指定时间
     * @return 303：客户端需进行短线重连,305：客户端网络异常，306：客户端IO异常,
     * 307:目标电话号码不符合规则,308:参数不正确
     */
    public int sendScheduledSMSEx(String softwareSerialNo, String key, String[] mobiles, String smsContent, String sendTime, String srcCharset) {
        // Fills in an empty extension code and keeps the caller's charset.
        return this.sendScheduledSMS(softwareSerialNo, key, mobiles, smsContent, sendTime, "", srcCharset);
    }

    /**
     * 定时发送短信,内容默认为GBK编码
     *
     * @param softwareSerialNo 序列号
     * @param key
     * @param mobiles          手机号码
     * @param smsContent       内容
     * @param sendTime         定时发送指定时间
     * @return 303：客户端需进行短线重连,305：客户端网络异常，306：客户端IO异常,
     * 307:目标电话号码不符合规则,308:参数不正确
     */
    public int sendScheduledSMS(String softwareSerialNo, String key, String[] mobiles, String smsContent, String sendTime) {
        // Goes through the six-argument overload, which then adds "GBK", so extension code and
        // charset are both defaulted.
        return this.sendScheduledSMS(softwareSerialNo, key, mobiles, smsContent, sendTime, "");
    }

    /**
     * 充值
     *
     * @param softwareSerialNo 序列号
     * @param key
     * @param cardNo           卡号
     * @param cardPass         卡密码
     * @return -1：系统异常，305：客户端网络异常，306：客户端IO异常，303：客户端需进行短线重连
     */
    public int chargeUp(String softwareSerialNo, String key, String cardNo, String cardPass) {
        // Card fields are checked only by propertiesVerify; no format or length rule is applied
        // here.
        String softwareSerialNo1 = Verify.propertiesVerify(softwareSerialNo);
        String key1 = Verify.propertiesVerify(key);
        String cardNo1 = Verify.propertiesVerify(cardNo);
        String cardPass1 = Verify.propertiesVerify(cardPass);

        /**
         * <SYNC-C004-> <SOFTWARESERIALNO><SPLIT>
         * <CARDNO><SPLIT><KEY><SPLIT> <CARDPASS>
         */
        String message = softwareSerialNo1.trim() + "," + cardNo1.trim() + "," + key1.trim() + "," + cardPass1.trim();

        // The frame has no service-type field; the card number sits between the serial number and
        // the key.
        String seqID = Verify.getSeqID();

        message = this.chuliMsg4(message, "SYNC-C004-") + "," + seqID.trim() + ",SYNC@";
        return this.sendMessage(seqID, message, 0);
    }

    /**
     * 注销
     *
     * @param softwareSerialNo 序列号
     * @param key
     * @return -1：系统异常，305：客户端网络异常，306：客户端IO异常，303：客户端需进行短线重连
     */
    public int logout(String softwareSerialNo, String key) {
        // Logout carries only serial number, service type and key; its result comes back as an
        // integer status.
        String softwareSerialNo1 = Verify.propertiesVerify(softwareSerialNo);
        String key1 = Verify.propertiesVerify(key);
        /**
         * <SYNC-C005-> <SOFTWARESERIALNO><SPLIT>
         * <_SERVICETYPE><SPLIT><KEY><SPLIT>
         */

        String message = softwareSerialNo1.trim() + "," + this.serviceType.trim() + "," + key1.trim();
        String seqID = Verify.getSeqID();
        message = this.chuliMsg4(message, "SYNC-C005-") + "," + seqID + ",SYNC@";
        return this.sendMessage(seqID, message, 0);
    }

    /**
     * 详细资料注册
     *
     * @param softwareSerialNo 序列号
     * @param serialPwd        序列号密码
     * @param eName            企业名称
     * @param linkMan          联系人
     * @param phoneNum         联系电话
     * @param mobile           手机号码（联系人手机号）
     * @param email            联系邮件
     * @param fax              传真号码
     * @param address          联系地址
     * @param postcode         邮政编码
     * @return -1：系统异常，305：客户端网络异常，306：客户端IO异常，303：客户端需进行短线重连 307:目标电话号码不符合规则
     */
    public int registDetailInfo(String softwareSerialNo, String serialPwd, String eName, String linkMan, String phoneNum, String mobile, String email, String fax, String address, String postcode) {
        // Any null or empty profile field yields -1 before the lengths are checked, so a null
        // never reaches length().
        if (eName == null || linkMan == null || phoneNum == null || mobile == null || email == null || fax == null || address == null || postcode == null || "".equals(eName) || "".equals(linkMan) || "".equals(phoneNum) || "".equals(mobile) || "".equals(email) || "".equals(fax) || "".equals(address) || "".equals(postcode)) {
            return -1;
        }
        // Per-field length limits in characters: for example a seven-character postcode or a
        // 21-character contact name yields -1.
        if (linkMan.length() > 20 || eName.length() > 255 || phoneNum.length() > 20 || mobile.length() > 20 || email.length() > 60 || fax.length() > 20 || address.length() > 80 || postcode.length() > 6) {
            return -1;
        }

        String tmpmobiles;
        try {
            // Uses the single-string overload of mobilesVerify, and the checked form is what goes
            // into the frame.
            tmpmobiles = Verify.mobilesVerify(mobile);
        } catch (ErrorMobilesException e) {
            e.printStackTrace();
            logger.warn(e);
            return SDKErrCode.MOBILES_ERROR;
        }
        /**
         * <SYNC-C006-> <SOFTWARESERIALNO><SPLIT>
         * <_SERVICETYPE ><SPLIT><SERIALPWD><SPLIT> <ENAME><SPLIT>
         * <LINKMAN><SPLIT><PHONENUM><SPLIT> <MOBILE><SPLIT><EMAIL><SPLIT>
         * <FAX><SPLIT><ADDRESS><SPLIT><POSTCODE>
         */
        String message = softwareSerialNo.trim() + "," + this.serviceType.trim() + "," + serialPwd.trim() + "," + eName.trim() + "," + linkMan.trim() + "," + phoneNum.trim() + "," + tmpmobiles.trim() + "," + email.trim() + "," + fax.trim() + "," + address.trim() + "," + postcode.trim();
        // Field order: serial number, service type, serial password, company name, contact, phone,
        // mobile, email, fax, address, postcode.
        String seqID = Verify.getSeqID();
        message = this.chuliMsg4(message, "SYNC-C006-") + "," + seqID + ",SYNC@";
        return this.sendMessage(seqID, message, 0);
    }

    /**
     * 修改序列号密码<br>
     * <p>
     * <p>
     * <SYNC-C007-> <SOFTWARESERIALNO><SPLIT>
     * <SERIALPWD><SPLIT>
     * <KEY><SPLIT><SERIALPWDNEW>
     *
     * @param softwareSerialNo 序列号
     * @param key
     * @param serialPwd        序列号原密码
     * @param serialPwdNew     序列号新密码(不超过6位的数字)
     * @return -1：系统异常，305：客户端网络异常，306：客户端IO异常，303：客户端需进行短线重连,308:密码不是数字
     */
    public int serialPwdUpd(String softwareSerialNo, String key, String serialPwd, String serialPwdNew) {
        // 密码校验
        String softwareSerialNo1 = Verify.propertiesVerify(softwareSerialNo);
        String key1 = Verify.propertiesVerify(key);
        try {
            // A length failure is only logged here; the explicit length test below is what turns
            // it into -1.
            serialPwdNew = Verify.maxLang(serialPwdNew, 6, "新密码长度");
        } catch (PropertyMaxLengthException e1) {
            logger.warn("新密码长度必须小于6位");
            e1.printStackTrace();
        }
        // Example: "1234567" has seven characters and returns -1 before the digit test, so 308 is
        // reported only for strings of six characters or fewer.
        if (serialPwdNew.length() > 6) {
            return -1;
        }
        try {
            // Digits only: empty text, a sign or any other character yields 308.
            if (!serialPwdNew.matches("[0-9]+")) {
                throw new NumberFormatException(serialPwdNew);
            }
        } catch (NumberFormatException e) {
            logger.warn("修改的密码必须为数字!");
            e.printStackTrace();
            return SDKErrCode.NUMBERFORMAT_ERROR;
        }
        /**
         * <SYNC-C007-> <SOFTWARESERIALNO><SPLIT>
         * <SERIALPWD><SPLIT>
         * <KEY><SPLIT><SERIALPWDNEW>
         */
        String message = softwareSerialNo1.trim() + "," + serialPwd.trim() + "," + key1.trim() + "," + serialPwdNew.trim();
        // The old password goes into the frame as given; only the new one is checked.
        String seqID = Verify.getSeqID();
        message = this.chuliMsg4(message, "SYNC-C007-") + "," + seqID + ",SYNC@";
        return this.sendMessage(seqID, message, 0);

    }

    /**
     * 设置上行转发到手机
     *
     * @param softwareSerialNo 序列号
     * @param key
     * @param forwardMobile    转发手机号
     * @return -1：系统异常，305：客户端网络异常，306：客户端IO异常，303：客户端需进行短线重连 307:目标电话号码不符合规则
     */
    public int setMOForward(String softwareSerialNo, String key, String forwardMobile) {

        String softwareSerialNo1 = Verify.propertiesVerify(softwareSerialNo);
        String key1 = Verify.propertiesVerify(key);
        String forwardMobile1 = Verify.propertiesVerify(forwardMobile);
        String tmpmobiles;
        try {
            // The single forward number passes propertiesVerify first and then mobilesVerify; a
            // bad number yields 307.
            tmpmobiles = Verify.mobilesVerify(forwardMobile1);
        } catch (ErrorMobilesException e) {
            e.printStackTrace();
            logger.warn(e);
            return SDKErrCode.MOBILES_ERROR;
        }
        /**
         * <SYNC-C009-> <SOFTWARESERIALNO><SPLIT>
         * <_SERVICETYPE><SPLIT><KEY><SPLIT> <FORWARDMOBILE>
         */

        String message = softwareSerialNo1.trim() + "," + this.serviceType.trim() + "," + key1.trim() + "," + tmpmobiles.trim();
        // Uses type C009, while the multi-number variant sends C010 with the same field layout.
        String seqID = Verify.getSeqID();
        message = this.chuliMsg4(message, "SYNC-C009-") + "," + seqID + ",SYNC@";
        return this.sendMessage(seqID, message, 0);

    }

    /**
     * 设置上行转发到手机  可以转发多个手机号码
     *
     * @param softwareSerialNo 序列号
     * @param key
     * @param forwardMobile    转发手机号
     * @return -1：系统异常，305：客户端网络异常，306：客户端IO异常，303：客户端需进行短线重连 307:目标电话号码不符合规则
     */
    public int setMOForwardEx(String softwareSerialNo, String key, String[] forwardMobile) {

        String softwareSerialNo1 = Verify.propertiesVerify(softwareSerialNo);
        String key1 = Verify.propertiesVerify(key);

        StringBuilder tmpmobilest = new StringBuilder();
        // Each number is checked on its own and followed by a comma, so two valid numbers A and B
        // build "A,B," before the final comma is removed.
        for (String s : forwardMobile) {
            try {
                tmpmobilest.append(Verify.mobilesVerify(s));
            } catch (ErrorMobilesException e) {
                e.printStackTrace();
                logger.warn(e);
                return SDKErrCode.MOBILES_ERROR;
            }
            tmpmobilest.append(",");
        }
        // This removes the trailing comma. An empty array gives no number to forward to: 307.
        if (tmpmobilest.length() == 0) {
            return SDKErrCode.MOBILES_ERROR;
        }
        tmpmobilest.deleteCharAt(tmpmobilest.length() - 1);
        String tmpmobiles = tmpmobilest.toString();
        /**
         * <SYNC-C010-> <SOFTWARESERIALNO><SPLIT>
         * <_SERVICETYPE><SPLIT><KEY><SPLIT> <FORWARDMOBILE>
         */

        String message = softwareSerialNo1.trim() + "," + this.serviceType.trim() + "," + key1.trim() + "," + tmpmobiles.trim();
        String seqID = Verify.getSeqID();
        message = this.chuliMsg4(message, "SYNC-C010-") + "," + seqID + ",SYNC@";
        return this.sendMessage(seqID, message, 0);
    }

    /**
     * 取消上行转发到手机 MO：上行全局号码
     *
     * @param softwareSerialNo 序列号
     * @param key
     * @return -1：系统异常，305：客户端网络异常，306：客户端IO异常，303：客户端需进行短线重连
     */
    public int cancelMOForward(String softwareSerialNo, String key) {
        String softwareSerialNo1 = Verify.propertiesVerify(softwareSerialNo);
        String key1 = Verify.propertiesVerify(key);
        /**
         * <SYNC-C008-> <SOFTWARESERIALNO><SPLIT>
         * <_SERVICETYPE><SPLIT><KEY><SPLIT>
         */

        String message = softwareSerialNo1.trim() + "," + this.serviceType.trim() + "," + key1.trim();
        // Type C008 carries the same three fields as logout and the balance query; only the type
        // tag differs.
        String seqID = Verify.getSeqID();
        message = this.chuliMsg4(message, "SYNC-C008-") + "," + seqID + ",SYNC@";
        return this.sendMessage(seqID, message, 0);

    }

    /**
     * 查询余额,余额等于0时或错误时返回0.0
     *
     * @param softwareSerialNo 序列号
     * @param key
     * @return 0为无余额或错误;>0 为正常余额
     * @throws Exception
     */
    public double getBalance(String softwareSerialNo, String key) throws Exception {
        // The balance request is the C011 frame with serial number, service type and key.
        String softwareSerialNo1 = Verify.propertiesVerify(softwareSerialNo);
        String key1 = Verify.propertiesVerify(key);

        /**
         * <SYNC-C011-> <SOFTWARESERIALNO><SPLIT>
         * <_SERVICETYPE><SPLIT><KEY><SPLIT>
         */

        String message = softwareSerialNo1.trim() + "," + this.serviceType.trim() + "," + key1.trim();

        String seqID = Verify.getSeqID();
        message = this.chuliMsg4(message, "SYNC-C011-") + "," + seqID + ",SYNC@";
        // selectBalance maps both a rejected reply and any exception to 0.0, so a zero balance and
        // a failure look the same.
        return this.selectBalance(seqID, message, 0);

    }

    /**
     * 查询余额
     * 返回值：
     * -1：系统异常
     * 305：客户端网络异常
     * 306：客户端IO异常
     * 303：客户端需进行短线重连
     * Balance：余额
     *
     * @param softwareSerialNo 序列号
     * @param key
     * @return
     * @throws Exception
     */
    public String getBalanceEx(String softwareSerialNo, String key) throws Exception {
        String softwareSerialNo1 = Verify.propertiesVerify(softwareSerialNo);
        String key1 = Verify.propertiesVerify(key);
        /**
         * <SYNC-C011-> <SOFTWARESERIALNO><SPLIT>
         * <_SERVICETYPE><SPLIT><KEY><SPLIT>
         */

        String message = softwareSerialNo1.trim() + "," + this.serviceType.trim() + "," + key1.trim();

        String seqID = Verify.getSeqID();
        message = this.chuliMsg4(message, "SYNC-C011-") + "," + seqID + ",SYNC@";
        // Same C011 frame as getBalance, but the reply is kept as text, so error codes can be told
        // apart from the amount.
        return this.selectBalanceEx(seqID, message, 0);

    }

    /**
     * 查询每条短信当前收费<br>
     *
     * @param softwareSerialNo 序列号
     * @param key
     * @return -1：系统异常，305：客户端网络异常，306：客户端IO异常，303：客户端需进行短线重连 【Cost费用】
     */
    public double getEachFee(String softwareSerialNo, String key) {
        // The fee query has the same layout as the balance query, with type C012.
        String softwareSerialNo1 = Verify.propertiesVerify(softwareSerialNo);
        String key1 = Verify.propertiesVerify(key);

        /**
         * <SYNC-C012-> <SOFTWARESERIALNO><SPLIT>
         * <_SERVICETYPE><SPLIT><KEY><SPLIT>
         */

        String message = softwareSerialNo1.trim() + "," + this.serviceType.trim() + "," + key1.trim();
        String seqID = Verify.getSeqID();
        message = this.chuliMsg4(message, "SYNC-C012-") + "," + seqID + ",SYNC@";
        // The fee is parsed by the balance reader, so a failed query returns 0.0 rather than the
        // codes listed in the Javadoc.
        return this.selectBalance(seqID, message, 0);

    }

    /**
     * 获取上行
     *
     * @param softwareSerialNo 序列号
     * @param key
     * @return List<MO>
     * @throws Exception
     */
    public List<MO> getMO(String softwareSerialNo, String key) throws Exception {
        String softwareSerialNo1 = Verify.propertiesVerify(softwareSerialNo);
        String key1 = Verify.propertiesVerify(key);
        UtilList ul = null;
        List<MO> moAList = new ArrayList<MO>();
        // Reads a single page; unlike getMOString, it does not follow haveNext to fetch more.
        ul = getMOEx(softwareSerialNo1.trim(), key1.trim());
        // A null page, as returned on a decode failure or an unknown reply, gives an empty list,
        // never null.
        for (int index = 0; ul != null && index < ul.size(); index++) {
            MO mo = (MO) ul.get(index);
            moAList.add(mo);
        }
        return moAList;
    }

    /**
     * 获取上行
     *
     * @param softwareSerialNo 序列号
     * @param key
     * @return UtilList
     * @throws Exception
     */
    public UtilList getMOEx(String softwareSerialNo, String key) throws Exception {
        String softwareSerialNo1 = Verify.propertiesVerify(softwareSerialNo);
        String key1 = Verify.propertiesVerify(key);

        String message = softwareSerialNo1.trim() + "," + this.serviceType.trim() + "," + key1.trim();

        String seqID = Verify.getSeqID();

        // chuliMsg8 is used because the "MOANDRPT" tag has eight capitals, which its pattern
        // matches with [A-Z]{8}.
        message = this.chuliMsg8(message, "MOANDRPT-C013-") + "," + seqID + ",SYNC@";
        return this.selectMO(seqID, message, 0);

    }

    /**
     * 状态报告状态值:<br>
     * '10' '发送成功等待状态报告回复',<br>
     * '20' '手机成功收到',<br>
     * '30' '发送失败,重发',<br>
     * '90' '短信内容状态报告没通过或号码非法'<br>
     * StatusCode即状态报告状态值
     *
     * @param softwareSerialNo 序列号
     * @param key
     * @return 状态报告列表
     */
    public List<StatusReport> getReport(String softwareSerialNo, String key) throws Exception {
        String softwareSerialNo1 = Verify.propertiesVerify(softwareSerialNo);
        String key1 = Verify.propertiesVerify(key);
        List<StatusReport> reportAList = new ArrayList<StatusReport>();
        // The arguments are already checked and trimmed here, and getReportEx checks them again.
        UtilList ul = getReportEx(softwareSerialNo1.trim(), key1.trim());
        for (int index = 0; ul != null && index < ul.size(); index++) {
            StatusReport statusReport = (StatusReport) ul.get(index);
            reportAList.add(statusReport);
        }
        return reportAList;
    }

    /**
     * 状态报告状态值:<br>
     * '10' '发送成功等待状态报告回复',<br>
     * '20' '手机成功收到',<br>
     * '30' '发送失败,重发',<br>
     * '90' '短信内容状态报告没通过或号码非法'<br>
     * StatusCode即状态报告状态值
     *
     * @param softwareSerialNo 序列号
     * @param key
     * @return 状态报告UtilList,失败时为null
     */
    public UtilList getReportEx(String softwareSerialNo, String key) {
        String softwareSerialNo1 = Verify.propertiesVerify(softwareSerialNo);
        String key1 = Verify.propertiesVerify(key);

        String message = softwareSerialNo1.trim() + "," + this.serviceType.trim() + "," + key1.trim();
        String seqID = Verify.getSeqID();
        message = this.chuliMsg8(message, "MOANDRPT-C014-") + "," + seqID + ",SYNC@";
        // Reports share the uplink reader; selectMO tells them apart by the R002 tag in the reply.
        return this.selectMO(seqID, message, 0);
    }

    /**
     * 获取API版本
     *
     * @return API版本
     */
    public String getVersion() {
        // Returns the SDK version constant; no request is sent.
        return SDKProperties.version;
    }

    /**
     * 检验短信内容长度是否越界
     *
     * @param smsText 短信内容
     * @return 短信是否超长
     */
    private boolean isContentOverflow(String smsText) {
        // Compares the char count with the byte count in the platform default charset to decide
        // which limit applies.
        int charLength = smsText.length();
        // Example: "abc" gives 3 chars and 3 bytes and is held to 1000, while text with Chinese
        // characters encodes to more bytes than chars and is held to 500.
        int bytesLength = smsText.getBytes().length;
        boolean isOverflow = false;
        if (charLength != bytesLength) {// 若返回值不等,说明有其他编码
            // 真实内容长度大于500返回true
            if (charLength > 500) {
                isOverflow = true;
            }
        } else {// 返回值相等说明是英文字母
            if (charLength > 1000)
                isOverflow = true;// 内容长度大于1000
        }
        if (isOverflow) {
            logger.info("短信内容长度越界，汉字不能超过500字及符号，英文不能超过1000个字母及符号！");
            return true;
        }
        return false;
    }

    /**
     * 获取格式化后的上行短信数据
     *
     * @param data 原始短信内容
     * @return 格式化后的UtilList
     */
    private UtilList getMOList(String data) {
        // The reply body is Base64 text that decodes to comma-separated fields: a flag at 0, a
        // has-next marker at 1 and the records at 3.
        String dataTemp = Base64.base64ToStr(data);// 进行Base64解码操作
        String[] datas = dataTemp.split(",");
        // String.split never returns null, so this branch is never taken; a first field of "0" is
        // what yields null.
        if (datas == null)
            return null;
        if (datas[0].equals("0"))
            return null;
        UtilList ul = new UtilList();
        // With three fields or fewer, an empty UtilList is returned and haveNext stays at its
        // default.
        if (datas.length > 3) {
            // A second field equal to 1 marks that more pages wait on the server; getMOString
            // loops on this flag.
            ul.setHaveNext(Integer.parseInt(datas[1]) == 1);
            // Records are separated by ';' and their fields by '.', and both are turned into
            // commas before splitting.
            datas[3] = datas[3].replace(";", ",");
            String[] mos = datas[3].split(",");
            for (int i = 0; mos != null && i < mos.length; i++) {
                MO mo = new MO();
                // Each record must have at least ten '.'-separated fields; a shorter one throws an
                // index error, which selectMO catches and turns into null.
                mos[i] = mos[i].replace(".", ",");
                String[] aMO = mos[i].split(",");
                // Field positions used: 2 content, 3 sent time, 5 extension code, 7 reverse
                // extension code, 8 mobile, 9 channel number.
                mo.setAddSerial(aMO[5]);
                mo.setAddSerialRev(aMO[7]);
                mo.setMobileNumber(aMO[8]);
                mo.setSentTime(aMO[3]);
                mo.setSmsContent(aMO[2]);
                mo.setChannelnumber(aMO[9]);
                ul.add(mo);
            }
        }
        return ul;
    }

    /**
     * 获取格式化后的回执数据
     *
     * @param data 原始回执数据
     * @return 格式化后的UtilList
     */
    private UtilList getRptList(String data) {
        // Same envelope as getMOList: flag, has-next marker and ';'-separated records whose fields
        // are separated by '.'.
        String dataTemp = Base64.base64ToStr(data);// 进行Base64解码操作
        String[] datas = dataTemp.split(",");
        if (datas == null)
            return null;
        if (datas[0].equals("0"))
            return null;
        UtilList ul = new UtilList();
        if (datas.length > 3) {
            // The has-next marker is set from the second field exactly as for uplink pages.
            ul.setHaveNext(Integer.parseInt(datas[1]) == 1);
            datas[3] = datas[3].replace(";", ",");
            String[] rpts = datas[3].split(",");
            for (int i = 0; rpts != null && i < rpts.length; i++) {
                StatusReport rpt = new StatusReport();
                rpts[i] = rpts[i].replace(".", ",");
                // Field positions used: 0 error code, 2 memo, 3 receive date, 4 status, 5 sequence
                // id, 6 service code add-on, 7 submit date, 8 mobile.
                String[] aRpt = rpts[i].split(",");
                rpt.setErrorCode(aRpt[0]);
                rpt.setMemo(aRpt[2]);
                rpt.setMobile(aRpt[8]);
                rpt.setReceiveDate(aRpt[3]);
                // The status and sequence id must be numeric; a parse failure leaves this method
                // and reaches the catch in selectMO, which returns null.
                rpt.setReportStatus(Integer.parseInt(aRpt[4]));
                rpt.setSeqID(Long.parseLong(aRpt[5]));
                rpt.setServiceCodeAdd(aRpt[6]);
                rpt.setSubmitDate(aRpt[7]);
                ul.add(rpt);
            }
        }
        return ul;
    }

    /**
     * 字符串base64编码处理,前面加上字符特征推算字符串长度的正则
     *
     * @param msg  原始信息
     * @param type
     * @return
     */
    private String chuliMsg4(String msg, String type) {
        // The body stays empty if GBK is unsupported, giving a length of 0 in the pattern.
        String message = "";
        try {
            // Fields are encoded as GBK bytes before Base64, so Chinese content reaches the server
            // in that charset.
            message = Base64.base64Str(msg.getBytes("GBK"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Line breaks that the encoder may insert are removed, so the length put into the pattern
        // counts Base64 characters only.
        message = message.replace("\r\n", "");// 删除在转换为base64编码回车符
        message = message.replace("\n", "");
        // 推算编码后的信息长度
        int msgLength = message.length();
        // The length is measured before the type tag is prepended, so the pattern's count covers
        // only the encoded body.
        message = type + message;
        // 系统默认的需要验证的正则：特征字符-C与数字(代表服务类型)后面有一个连接符,后面再加上base64的特征去验证base64编码后的字符
        String temp = "[A-Z]{4}\\-C\\d{3}-[A-Z|0-9|a-z|+|/|=]{" + msgLength + "}";
        // Returns the pattern, a comma and the tagged body; for a 12-character encoding the
        // pattern ends in {12} and the body reads "SYNC-C001-" plus those 12 characters.
        return temp + "," + message;
    }

    /**
     * 字符串base64编码处理,前面加上字符特征推算字符串长度的正则
     *
     * @param msg  原始信息
     * @param type
     * @return
     */
    private String chuliMsg8(String msg, String type) {
        // Same steps as chuliMsg4; only the letter count in the pattern differs, to suit
        // eight-letter tags such as "MOANDRPT".
        String message = "";
        try {
            message = Base64.base64Str(msg.getBytes("GBK"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        message = message.replace("\r\n", "");// 删除在转换为base64编码回车符
        message = message.replace("\n", "");
        // 推算编码后的信息长度
        int msgLength = message.length();
        message = type + message;
        // 系统默认的需要验证的正则：特征字符-C与数字(代表服务类型)后面有一个连接符,后面再加上base64的特征去验证base64编码后的字符
        String temp = "[A-Z]{8}\\-C\\d{3}-[A-Z|0-9|a-z|+|/|=]{" + msgLength + "}";
        return temp + "," + message;
    }

    /**
     * 发送信息
     *
     * @param key
     * @param message   信息
     * @param sendTimes 遗留参数
     * @return 服务端返回的状态码,无法解析时为305
     */
    private int sendMessage(String key, String message, int sendTimes) {
        // The sequence id is the handler key; the reply is whatever text the handler returns for
        // it.
        String response = messagehandler.getResponse(key, message);
        int resp;
        try {
            // Integer.parseInt throws NumberFormatException for null as well, so a missing reply
            // also ends in the server-data error code.
            resp = Integer.parseInt(response);
        } catch (NumberFormatException e) {
            logger.warn(e);
            resp = SDKErrCode.SERVER_DATA_ERR;
        }
        return resp;
    }

    /**
     * 发送并取获取返回的余额对象
     *
     * @param key
     * @param message   信息
     * @param sendTimes 遗留参数
     * @return
     */
    private double selectBalance(String key, String message, int sendTimes) {
        // 0.0 is the result for any failure, including a null reply, a rejected value or a parse
        // error.
        double state = 0.0;
        try {
            String response = messagehandler.getResponse(key, message);
            String[] respDatas = response.split(",");
            String returnValue = respDatas[0];
            // 正则:1-n位数字加小数点,如3.423,0.72是通过验证的
            String regEx = "[0-9|.]{" + returnValue.length() + "}";
            // The value is parsed only when the handler's check accepts it against that pattern;
            // otherwise 0.0 stays.
            if (messagehandler.isSuccCheckData(regEx, returnValue))
                state = Double.parseDouble(returnValue);
        } catch (Exception e) {
        }
        return state;
    }

    /**
     * Text variant of selectBalance: the first reply field when accepted, the NUMBERFORMAT_ERROR
     * code as text when rejected, and an empty string when an exception occurs.
     */
    private String selectBalanceEx(String key, String message, int sendTimes) {
        String state = "";
        try {
            String response = messagehandler.getResponse(key, message);
            String[] respDatas = response.split(",");
            // Only the part before the first comma is used; any later fields of the reply are
            // ignored.
            String returnValue = respDatas[0];
            // 正则:1-n位数字加小数点,如3.423,0.72是通过验证的
            String regEx = "[0-9|.]{" + returnValue.length() + "}";
            if (messagehandler.isSuccCheckData(regEx, returnValue))
                state = returnValue;
            else
                state = String.valueOf(SDKErrCode.NUMBERFORMAT_ERROR);
        } catch (Exception e) {
        }
        return state;
    }

    /**
     * 发送并获取返回的UtilList
     *
     * @param key
     * @param message   信息
     * @param sendTimes 遗留参数
     * @return
     */
    private UtilList selectMO(String key, String message, int sendTimes) {
        // Unlike the other readers, the handler call is outside the try block, so an exception it
        // throws reaches the caller.
        String response = messagehandler.getResponse(key, message);
        // 如果response返回的信息是用,.替换的话即转换为,进行正则识别
        response = response.replace(".", ",");
        // Dots are turned into commas before splitting, so the second field must begin with a
        // four-letter reply tag followed by one separator character.
        String[] respDatas = response.split(",");
        try {
            // The tag chooses the decoder: "R001" for uplink messages, "R002" for status reports;
            // any other tag returns null.
            if ("R001".equals(respDatas[1].substring(0, 4))) {
                // substring(5) skips the tag and its separator and passes the Base64 payload to
                // the decoder.
                return getMOList(respDatas[1].substring(5, respDatas[1].length()));
            } else if ("R002".equals(respDatas[1].substring(0, 4))) {
                return getRptList(respDatas[1].substring(5, respDatas[1].length()));
            } else {
                return null;
            }
        } catch (Exception e) {
            // An index or parse failure is logged with each reply field and returns null, which
            // callers treat as no data.
            logger.warn(e);
            for (String s : respDatas) {
                logger.info("返回的错误码是:" + s);
            }
            return null;
        }

    }

    /**
     * 获取格式化后的上行短信数据
     *
     * @param softwareSerialNo 序列号
     * @param key
     * @return 上行短信拼接成的字符串,短信内容为base64编码
     * @throws Exception
     */
    public String getMOString(String softwareSerialNo, String key) throws Exception {
        String softwareSerialNo1 = Verify.propertiesVerify(softwareSerialNo);
        String key1 = Verify.propertiesVerify(key);
        List<MO> moAList = new ArrayList<MO>();
        UtilList ul = null;
        // Fetches pages until one reports no next page or a request fails; a null page stops the
        // loop with what has been gathered.
        do {
            ul = getMOEx(softwareSerialNo1.trim(), key1.trim());
            if (ul == null)
                break;
            // UtilList is iterated as Objects, so each element is cast to MO.
            for (Object object : ul) {
                moAList.add((MO) object);
            }
        } while (ul.isHaveNext());
        String contentString = "";
        for (MO object : moAList) {
            // Each record is extension code, reverse extension code, channel, mobile and sent
            // time, then the GBK Base64 of the content, ending with ",@".
            contentString += object.getAddSerial() + "," + object.getAddSerialRev() + "," + object.getChannelnumber() + "," + object.getMobileNumber() + "," + object.getSentTime() + "," + Base64.base64Str(object.getSmsContent().getBytes("GBK")) + ",@";
        }
        return contentString;
    }
}
