/*
 * Checks and normalizes request fields: optional strings become trimmed or empty, lengths are
 * capped, blank sequence IDs are replaced by generated ten-character ones, and phone numbers are
 * checked by prefix and length, then joined with dots. Failures throw library exceptions carrying
 * a message. One static counter is shared by all ID generation.
 */
package cn.alrinix.sdk.communication.util;

import cn.alrinix.sdk.exceptions.ErrorMobilesException;
import cn.alrinix.sdk.exceptions.PropertyMaxLengthException;

import java.util.Random;

public class Verify
{
    /**
     * Rolling suffix for getSeqID, kept in 0 to 99 by that method.
     */
    public static long	SequenceNum	= 0;

    public Verify()
    {
    }

    public static String propertiesVerify(String properties)
    {
        // Null becomes empty, so callers can append the result without a null check.
        return properties == null ? "" : properties.trim();
    }

    /**
     * Returns the value untrimmed when its length is at most lang, empty for null, and otherwise
     * throws with meg naming the field.
     */
    public static String maxLang(String properties, int lang, String meg)
        throws PropertyMaxLengthException
    {
        if (properties == null)
        {
            return "";
        } else
        {
            if (properties.length() > lang) { throw new PropertyMaxLengthException(meg + "长度不能大于" + lang + "位"); }
            return properties;
        }
    }

    public static String seqIDVerify(String smsid)
        throws PropertyMaxLengthException
    {
        // Only the length check matters; its result is dropped, so null still reaches the
        // replacement below.
        maxLang(smsid, 14, "唯一码");
        if (smsid == null || "".equals(smsid.trim()) || "0".equals(smsid))
            smsid = getSeqID();
        return smsid;
    }

    // Last 8 digits of the current time in millis followed by a two-digit rolling counter
    public static synchronized String getSeqID()
    {
        // Incremented before wrapping, so suffixes run 01 to 99, then 00; millis 1234567890123
        // with counter 7 gives "6789012307".
        SequenceNum++;
        if (SequenceNum > 99L)
            SequenceNum = 0L;
        String temp = String.valueOf(System.currentTimeMillis());
        temp = temp.substring(temp.length() - 8);
        return SequenceNum >= 10L ? temp + SequenceNum : temp + "0" + SequenceNum;
    }

    public static String getRandomSmsID()
    {
        // Seeded apart on every call, so two calls in the same millisecond still differ.
        Random ran = new Random();
        StringBuffer sb = new StringBuffer();
        sb.append(Math.abs(ran.nextInt()));
        int len = sb.length();
        // Always yields eight characters: 1234567890 gives "34567890", while 12345 is right-padded
        // to "12345000".
        int offset = len - 8;
        if (offset >= 0)
            return sb.substring(len - 8, len);
        for (int k = Math.abs(offset); k > 0; k--)
            sb.append("0");

        return sb.toString();
    }

    public static String mobilesVerify(String args[])
        throws ErrorMobilesException
    {
        // More than 1000 numbers, or none, are rejected; each one is checked and trimmed, and the
        // results are joined with ".".
        if (args.length > 1000) { throw new ErrorMobilesException("群发号码数量不能超过1000个"); }
        if (args.length == 0) { throw new ErrorMobilesException("目标号码为空"); }
        StringBuffer tmpmobiles = new StringBuffer();
        for (int i = 0; i < args.length; i++)
        {
            tmpmobiles.append(mobilesVerify(args[i]));
            tmpmobiles.append(".");
        }

        // Drops the trailing dot; the array is non-empty, so one exists.
        tmpmobiles.deleteCharAt(tmpmobiles.length() - 1);
        return tmpmobiles.toString();
    }

    public static String mobilesVerify(String mobile)
        throws ErrorMobilesException
    {
        if (mobile == null) { throw new ErrorMobilesException("目标号码为空"); }
        mobile = mobile.trim();
        if (mobile.equals("")) { throw new ErrorMobilesException("目标号码为空字符"); }
        int length = mobile.length();
        if (length < 10) { throw new ErrorMobilesException("目标号码长度小于10"); }
        String str1 = mobile.substring(0, 1);
        String str2 = mobile.substring(0, 2);
        // A leading 1 or the prefix 01 requires exactly 11 characters.
        if (str1.equals("1"))
        {
            if (length != 11) throw new ErrorMobilesException((new StringBuffer("此号段号码")).append(mobile).append("长度必须为11位").toString());
            return mobile;
        }
        if (str2.equals("01"))
        {
            if (length != 11) throw new ErrorMobilesException((new StringBuffer("此号段号码")).append(mobile).append("长度必须为11位").toString());
            return mobile;
        }
        // Prefixes 02 to 09 allow 10 to 12 characters, e.g. "0212345678"; prefix 00 and any other
        // start are rejected below.
        if (str2.equals("02") || str2.equals("03") || str2.equals("04") || str2.equals("05") || str2.equals("06") || str2.equals("07") || str2.equals("08") || str2.equals("09"))
        {
            if (length < 10 || length > 12) throw new ErrorMobilesException((new StringBuffer("此号段号码")).append(mobile).append("长度必须介于10-12位之间").toString());
            return mobile;
        } else
        {
            throw new ErrorMobilesException((new StringBuffer("此号段号码")).append(mobile).append("不符合规格,必须以0或1开头").toString());
        }
    }

    public static void main(String args[])
    {
    }
}
