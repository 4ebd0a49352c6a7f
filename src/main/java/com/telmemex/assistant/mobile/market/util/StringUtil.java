package com.telmemex.assistant.mobile.market.util;

import com.telmemex.assistant.mobile.market.log.DESede;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class StringUtil {
	
	public static String getFileName(String url) {
		int start = url.lastIndexOf('/') + 1;
		int end = url.lastIndexOf('.');
		
		if (end == -1) {
			return url.substring(start);
		} else {
			return url.substring(start, end);
		}
	}
	
	public static long parseKbOrMbToLong(String sizeString) {
		String fixSize ="";
		String pre = "";
		long size = 0;
		try {
			try {
				size = Long.parseLong(sizeString);
			} catch (NumberFormatException e) {
			
				if (sizeString != null) {
				
					int len = sizeString.length();
					for (int i = 0; i < len; i++) {
						char ca = sizeString.charAt(i);
						if (Character.isDigit(ca) || ca == '.') {
							fixSize += ca;
						} else {
							pre += ca;
						}
					}
					
					if ("".equals(fixSize)) {
						fixSize = "0";
					}
					
					
					float tempSize = Float.parseFloat(fixSize);
					pre = pre.trim();
					
					if (pre.equalsIgnoreCase("KB") || pre.equalsIgnoreCase("K")) {
						tempSize = tempSize * 1024;
					} else if (pre.equalsIgnoreCase("MB") || pre.equalsIgnoreCase("M")) {
						tempSize = tempSize * 1024 * 1024;
					}
					size =  (long) tempSize;
					
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return size;
	}
	
	
	
	public static String parseLongToKbOrMb(long num, int scale) {
		float scaleNum = 1;
		String size = "";
		
		switch (scale) {
		case 1:
			scaleNum = 10;
			break;
		case 2:
			scaleNum = 100;
			break;
		case 3:
			scaleNum = 1000;
			break;
		case 4:
			scaleNum = 10000;
			break;
		default:
			break;
		}
		float temp = num;
		
		if (temp < 1024) {
        	size = String.valueOf(Math.round(temp*scaleNum)/scaleNum) + "B"; 
        } else {
        	temp = temp/1024;
        	if(temp<1024){
        		size = String.valueOf((Math.round(temp*scaleNum)/scaleNum))+ "KB"; 
        	}else{
        		temp = temp/1024;
        		if(temp<1024){
        			size = String.valueOf((Math.round(temp*scaleNum)/scaleNum))+ "MB";
        		}else{
        			temp = temp/1024;	
        			size = String.valueOf((Math.round(temp*scaleNum)/scaleNum))+ "GB";
        		}
        	}
        }
		
		return size;
	}
	
	
	/**
	 * 用来计算转换文件大小
	 * @param size
	 */
	public static String formatSize(long size) {
		String fileSizeString = "";
		String unit = " B";
		double value = size;
		if(size>=1024){
			unit = " KB";
			value = value/1024;
			if(value>=1024){
				unit = " MB";
				value = value/1024;
			}
		}
		DecimalFormat df = new DecimalFormat("0.00");
		df.setGroupingSize(2);
		fileSizeString=df.format(value);
		fileSizeString+=unit;
		return fileSizeString;
	}
	
	/**
	 * 用来计算转换文件大小
	 * @param sizeS
	 */
	public static String formatSize(float sizeS) {
		float size = sizeS;
		String fileSizeString = "";
		String unit = "B";
		if(size>=1024){
			unit = " KB";
			size = size/1024;
			if(size>=1024){
				unit = " MB";
				size = size/1024;
			}
		}
		DecimalFormat df = new DecimalFormat("0.00");
		df.setGroupingSize(2);
		fileSizeString=df.format(size);
		fileSizeString+=unit;
		return fileSizeString;
	}
	
	public static String formatTime(int time){		
		String str=null;
		if(time>86400){
			str=time/86400+"天";
		}else if(time>3600){
			str=time/3600+"小时";
		}else if(time>60){
			str=time/60+"分钟";
		}else{
			str=time+"秒";
		}
		return str;
	}
	
	
	
	public static String countInfo(long size) {
		String total;
		if (size >= 1024 * 1024 * 1024) {
			double f = (size >> 20) / 1024f;
			f = ((int)(f * 10)) / 10.0;
			total = String.valueOf(f) + "G";
		} else if (size >= 1024 * 1024) {
			double f = (size >> 10) / 1024f;
			f = ((int)(f * 10)) / 10.0;
			total = String.valueOf(f) + "M";
		} else if (size >= 1024) {
			total = String.valueOf(size >> 10) + "K";
		} else {
			total = String.valueOf(size >> 0) + "B";
		}
		return total;
	}
	
    public static String subContentStringOrialBytes(String str, int targetCount) {
        return subContentStringOrialBytes(str, targetCount, "..");
    }
    
    public static String subContentStringOrialBytes(String str, int targetCount, String more) {
        if (str == null)
            str = "";
        else {
            StringBuffer restr = new StringBuffer();
            if (str.length() > targetCount) {
                char[] tempchar = str.toCharArray();
                for (int i = 0; i < targetCount - more.length(); i++) {
                    restr.append(tempchar[i]);
                }
                restr.append(more);
                str = restr.toString();
            }
        }
        return str;
    }
    
	public static String nullToString(String str) {
		if (str == null || str.trim().equals("")) {
			return "";
		} else {
			return str;
		}
	}
    
    public static int stringToInt(String str){
    	int result = 0;
    	try{
    		if(!nullToString(str).equals("")){
    			result = Integer.parseInt(str);
    		}
    	}catch(Exception e){
    	}
    	return result;
    }

    public static long stringToLong(String str){
    	long result = 0;
    	try{
    		if(!nullToString(str).equals("")){
    			result = Long.parseLong(str);
    		}
    	}catch(Exception e){
    	}
    	return result;
    }

    public static String getSplitString(String str, int maxLength) {
    	String tempStr = "";
    	if (str != null && !str.equals("")) {
			int len = str.length();
			if (len > maxLength) {
				tempStr = str.substring(0, maxLength);
			} else {
				tempStr = str;
			}
		}
        
        return tempStr;
    }
    
    /**
     * 取得12位流水号
     */
    public static String getTwelvePosCode() {
        Calendar cal = Calendar.getInstance(Locale.CHINESE);
        cal.setTime(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");

        return sdf.format(cal.getTime());
    }
    
    /**
     * 取得12位随机流水号
     */
    public static String getTwelvePosRandomCode() {
        Calendar cal = Calendar.getInstance(Locale.CHINESE);
        cal.setTime(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
        Random rd = new Random();
        int iRd = rd.nextInt(1000);
        String sRd = String.valueOf(iRd);
        return sdf.format(cal.getTime())+(sRd+"00").substring(0, 2);
    }

    /**
     * 取得16位流水号
     */
    public static String getSixteenPosCode() {
        Calendar cal = Calendar.getInstance(Locale.CHINESE);
        cal.setTime(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        Random rd = new Random();
        int iRd = rd.nextInt(100000);
        String sRd = String.valueOf(iRd);
        String sFormat = sdf.format(cal.getTime());

        return sFormat+(sRd+"0000").substring(0, 4);
    }
    
    /**
     * 取得15位流水号
     */
    public static String getFifteenPosCode() {
    	Calendar cal = Calendar.getInstance(Locale.CHINESE);
        cal.setTime(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        Random rd = new Random();
        int iRd = rd.nextInt(10000);
        String sRd = String.valueOf(iRd);
        String sFormat = sdf.format(cal.getTime());
        return sFormat+(sRd+"000").substring(0, 3);
    }
    
    /**
     * 取得20位流水号
     */
    public static String getTwentyPosCode() {
        Calendar cal = Calendar.getInstance(Locale.CHINESE);
        cal.setTime(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmssSSSS");
        Random rd = new Random();
        int iRd = rd.nextInt(100000);
        String sRd = String.valueOf(iRd);
        String sFormat = sdf.format(cal.getTime());

        return sFormat+(sRd+"0000").substring(0, 4);
    }
    
    /**
     * 取得3位流水号
     */
    public static String getThreePosCode() {
        //3位
        Random rd = new Random();
        int iRd = rd.nextInt(10000);
        String sRd = String.valueOf(iRd);
        return (sRd+"000").substring(0, 3);

    }
    
    
    /**
     * 取得10位流水号
     */
    public static String getTenPosCode() {
        //10位
        Calendar cal = Calendar.getInstance(Locale.CHINESE);
        cal.setTime(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        String sFormat = sdf.format(cal.getTime());
        Random rd = new Random();
        int iRd = rd.nextInt(100000);
        String sRd = String.valueOf(iRd);

        return sFormat+(sRd+"0000").substring(0, 4);
    }
    
    /**
     * 取对应日期的第一天起始时间
     */
    public static Date getFirstDayTimeInDate(Date d) {
        Calendar cal = Calendar.getInstance(Locale.CHINESE);
        cal.setTime(d);
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return cal.getTime();
    }

    /**
     * 取对应日期的最后一天的结束时间
     */
    public static Date getLastDayTimeInDate(Date d) {
        Calendar cal = Calendar.getInstance(Locale.CHINESE);
        cal.setTime(d);
        int iLast = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.DATE, iLast);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        return cal.getTime();
    }

    /**
     * 取星期
     */
    public static String time2Week(Date d) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        int iWeek = cal.get(Calendar.DAY_OF_WEEK);
        String s;
        switch (iWeek) {
        case 1:
            s = "周日";
            break;
        case 2:
            s = "周一";
            break;
        case 3:
            s = "周二";
            break;
        case 4:
            s = "周三";
            break;
        case 5:
            s = "周四";
            break;
        case 6:
            s = "周五";
            break;
        case 7:
            s = "周六";
            break;
        default:
            s = "";
            break;
        }
        return s;
    }

    /**
     * 取日期的字符串
     */
    public static String format(Date d) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(d);
    }
    
    /**
     * 把时间字符串转换为12位的 string
     */
    public static String format(String time) {
        String s = null;
        if (time == null || time.length() < 4) {
        	s = "000000000000";
        } else {
        	DateFormat formatter = null;
        	String s_arr[] = time.split("/");
        	if (s_arr.length > 1) {
        		formatter = new SimpleDateFormat("MM/dd/yyyy KK:mm:ss a",Locale.US);        	         		
        	} else {
        		s_arr = time.split("-");
            	        	
            	if (s_arr.length > 1) {
            		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            	}
        	}
            
            
            try {
            	if (formatter == null) throw new ParseException(time, 0);
            	Date date = formatter.parse(time);
                formatter = new SimpleDateFormat("yyMMddHHmmss");
                s = formatter.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
                s = "";
            }
        }

        return s;
    }
    
    
    /**
     * 把String 转换为 Date
     */
    public static Date parseToDate(String time) {
        Date date = null;
        try {
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date = formatter.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }
    
    /**
     * 把String 转换为 Date
     */
    public static Date parseToDate(String time, String pattern) {
        Date date = null;
        try {
            DateFormat formatter = new SimpleDateFormat(pattern);
            date = formatter.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 把date格式 转换为12位的 string
     */
    public static String parseDateToTwelvePosString(Date d) {
        DateFormat df = new SimpleDateFormat("yyMMddHHmmss");

        return df.format(d);
    }
    
    /**
     * 把date格式 转换为14位的 string
     */
    public static String parseDateToFourteenPosString(Date d) {
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        return df.format(d);
    }
    
    /**
     * 把Date 转换为 Date（去除了时分秒）
     */
    public static Date getDate(Date d) {
        String strDate = format(d);
        Date date;

        try {
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            date = formatter.parse(strDate);
        } catch (Exception e) {
            e.printStackTrace();
            date = new Date();
        }

        return date;
    }
    
    public static String getDateFormateString() {
        Calendar cal = Calendar.getInstance(Locale.CHINESE);
        return getDateFormatString(cal.getTime(), "yyyy-MM-dd HH:mm:ss");
    }
    
    public static String getDateFormateString(long time){
    	Calendar cal = Calendar.getInstance(Locale.CHINESE);
    	cal.setTimeInMillis(time);
    	return getDateFormatString(cal.getTime(), "yyyy-MM-dd HH:mm");
    }
    
    public static String getChineseDateFormateString(long time){
    	Calendar cal = Calendar.getInstance(Locale.CHINESE);
    	cal.setTimeInMillis(time);
    	return getDateFormatString(cal.getTime(), "MM月dd日");
    }
    
    public static String getDateFormateString(long time,String type){
    	Calendar cal = Calendar.getInstance(Locale.CHINESE);
    	cal.setTimeInMillis(time);
    	return getDateFormatString(cal.getTime(), type);
    }

    public static String getDateFormatString(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    public static String getDateFormatString(long time, String pattern) {
        String str = "";
        try {
        	SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        	str = sdf.format(new Date(time));
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        return str;
    }
    
    /**
     * 截取固定长度的字符。
     * 
     * @param str
     *            String
     * @param maxLength
     *            int
     * @return String
     */
    public static String limitStr(String str, int maxLength) {
        int len;
        String tempStr = "";

        if (str == null) {
            str = " ";
        } else {
            len = str.length();

            if (len > maxLength) {
                tempStr = str.substring(0, maxLength);
                str = tempStr + " ..";
            }
        }

        return str;
    }
    
    public static String limitStr2(String str, int maxLength) {
        int len;
        String tempStr = "";
        if (str == null) {
            str = "";
        } else {
            len = str.length();
            if (len > maxLength) {
                tempStr = str.substring(0, maxLength);
                str = tempStr + "...";
            }
        }
        return str;
    }

	public static boolean isNullOrEmpty(String url) {
		return url == null || "".equals(url.trim());
	}
	
	public static String getStringMD5(String val) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(val.getBytes());
            String m = bytesToHexString(md5.digest());
            return m;
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
    
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
	
	public static String desEncrypt(String data, String key) {
		String result = null;
		DESede des = new DESede(key);
		try {
			result = bytesToHexString(des.encryptStr(data));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String stringToJson(String s) {
        if (s == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
            case '"':
                sb.append("\\\"");
                break;
            case '\\':
                sb.append("\\\\");
                break;
            case '\b':
                sb.append("\\b");
                break;
            case '\f':
                sb.append("\\f");
                break;
            case '\n':
                sb.append("\\n");
                break;
            case '\r':
                sb.append("\\r");
                break;
            case '\t':
                sb.append("\\t");
                break;
            default:
                if (ch >= '\u0000' && ch <= '\u001F') {
                    String ss = Integer.toHexString(ch);
                    sb.append("\\u");
                    for (int k = 0; k < 4 - ss.length(); k++) {
                        sb.append('0');
                    }
                    sb.append(ss.toUpperCase());
                } else {
                    sb.append(ch);
                }
            }
        }
        return sb.toString();
    }
}
