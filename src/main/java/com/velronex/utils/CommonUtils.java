package com.velronex.utils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.ObjectMapper;

public class CommonUtils {
	/**
	 * Matches any four dot-joined digit runs without checking the 0-255 range.
	 */
	public final static String IP_REGEX = "\\d+\\.\\d+\\.\\d+\\.\\d+";

	/**
	 * 拼接请求参数
	 * 
	 * @param authcacheInfo
	 * @param dataInfo
	 * @return
	 * @throws IOException
	 */
	public static String formatRequestString(final Object authcacheInfo, final Object dataInfo) throws IOException {
		// 将参数信息转为JSON格式字符串
		String authcache = Bean2String(authcacheInfo), data = Bean2String(dataInfo);
		// Builds a two-element JSON array "[auth,data]". A null argument serializes as null,
		// giving "[null,...]".
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		sb.append(authcache);
		sb.append(",");
		sb.append(data);
		sb.append("]");
		return sb.toString();
	}

	/**
	 * 拼接请求参数--变种
	 * 
	 * @param authcacheInfo
	 * @return
	 * @throws IOException
	 */
	public static String formatRequestString(final Object authcacheInfo) throws IOException {
		// 将参数信息转为JSON格式字符串
		String authcache = Bean2String(authcacheInfo);
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		sb.append(authcache);
		sb.append("]");
		return sb.toString();
	}

	/**
	 * JavaBean转JSON
	 * 
	 * @param info
	 * @return
	 * @throws IOException
	 */
	public static String Bean2String(Object info) throws IOException {
		ObjectMapper mapper = new ObjectMapper();
		return mapper.writeValueAsString(info);
	}

	/**
	 * 提取IP地址
	 * 
	 * @param url
	 * @return
	 */
	public static String getIPFromURL(final String url) {
		Pattern pattern = Pattern.compile(IP_REGEX);
		Matcher matcher = pattern.matcher(url);
		if (matcher.find()) {
			return matcher.group(0);
		}
		// Returns an empty string, never null, when the URL has no IP. A null url throws.
		return "";
	}

	/**
	 * 生成签名数据
	 * 
	 * @param path
	 *            HTTP路径
	 * @param tonce
	 *            时间戳
	 * @param requestMethod
	 *            HTTP方法
	 * @param postData
	 *            参数
	 * @param privateKeyHex
	 *            私钥
	 * @return 签名后的数据
	 */
	public static String genSignData(final String path, final String tonce, final String requestMethod, final String postData,
			final String privateKeyHex) {
		// 待签名数据 = 时间戳 + HTTP方法 + 路径 + 参数
		String originData = tonce + requestMethod + path
				+ postData;
		System.out.println("originData = " + originData);

		// The parts are joined as tonce, method, path and postData with no separators, so any
		// reordering changes every signature.
		String hashedOriginData = ECCUtils.SHA256(originData);
		// The signature covers the bytes of the digest string returned by SHA256, in the platform
		// default charset, not the raw hash. The verifying side must hash and encode the same way.
		return ECCUtils.signData(hashedOriginData.getBytes(), privateKeyHex);
	}

}
