/*
 * Checks a license file against an RSA public key read from license.properties, found either in
 * the working directory or on the classpath. Both entry points pass the key and the path of
 * BRIDENIXServer.lic in the working directory to verifyLicense. verifyLicense decrypts the file
 * with the public key and splits it at a newline into a payload and a Base64 signature. It
 * verifies the signature, decrypts the payload again and parses it into upper-cased KEY=value
 * pairs. The pairs are then checked in a fixed order, and any failure makes the entry points
 * return false.
 */
package com.privomex.bridenix.crypto;

import com.privomex.bridenix.crypto.exception.LicenseException;
import com.bridenix.common.Base64Codec;
import com.bridenix.common.FileUtils;
import com.bridenix.common.StringUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.Scanner;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * License校验器<br/>
 * 用于校验License文件的合法性
 */
public class LicenseChecker {

	/**
	 * Reads both files from the directory named by user.dir. A missing or unreadable properties
	 * file returns false, and an exception from verification is printed and also gives false.
	 */
	private static boolean checkLicenseFile() {
		boolean status = false;
		Properties pps = new Properties();
		String baseFolder = System.getProperty("user.dir");
		File file = new File(baseFolder + File.separator + "license.properties");
		try {
			InputStream in = new FileInputStream(file);
			pps.load(in);
		} catch (IOException ie) {
			ie.printStackTrace();
			return false;
		}
		String publicKey = pps.getProperty("publicKey");
		String machineCode = pps.getProperty("machineCode");
		String licenseFilePath = baseFolder + File.separator + "BRIDENIXServer.lic";
		try {
			status = verifyLicense(licenseFilePath, publicKey);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return status;
	}

	/**
	 * Check license file from classpath.
	 *
	 * @return true, if successful
	 */
	public static boolean checkLicenseFromClasspath() {
		boolean status = false;
		Properties pps = new Properties();
		try {
			InputStream in = LicenseChecker.class.getClassLoader().getResourceAsStream("license.properties");
			pps.load(in);
		} catch (IOException ie) {
			ie.printStackTrace();
			return false;
		}
		String publicKey = pps.getProperty("publicKey");
		String machineCode = pps.getProperty("machineCode");
		try {

			// The classpath copy of the license is first written into the working directory,
			// because verifyLicense only reads from a file path. A failure while copying is only
			// printed, and verification still runs against the path.
			InputStream inlic = LicenseChecker.class.getClassLoader().getResourceAsStream("BRIDENIXServer.lic");
			String currentPath = System.getProperty("user.dir");
			String licenseFilePath = currentPath + "/BRIDENIXServer.lic";
			try {
				byte[] buf = new byte[1024];
				FileOutputStream os = new FileOutputStream(currentPath + File.separator + "BRIDENIXServer.lic");
				int len = 0;
				// Copies in 1024-byte pieces until read returns -1 at the end of the stream.
				while ((len = inlic.read(buf)) != -1) {
					os.write(buf, 0, len);
					os.flush();
				}
				os.close();
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
			status = verifyLicense(licenseFilePath, publicKey);

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return status;
	}

	/**
	 * Returns true only when every check passes. Otherwise it throws LicenseException, or an
	 * exception from key parsing, file access, decryption or date parsing.
	 */
	private static boolean verifyLicense(String licenseFilePath, String publicKeyString) throws Exception {

		Date currentDate = new Date();
		byte[] keyBytes = Base64Codec.decode(publicKeyString.getBytes());
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
		// The BC provider must be registered before RsaUtils requests it. addProvider leaves the
		// provider list unchanged if one with the same name is already installed.
		Security.addProvider(new BouncyCastleProvider());

		File file;
		if ((file = new File(licenseFilePath)).exists()) {
		} else {
			throw new Exception("没有获取License文件");
		}

		FileInputStream fis = new FileInputStream(file);
		// An available() of zero on a freshly opened stream serves as the empty-file test. The
		// stream is closed in both branches because the content is read separately below.
		if (fis.available() == 0) {
			fis.close();
			throw new FileNotFoundException("License加密文件为空");
		} else {
			fis.close();
		}

		byte[] encryptData = RsaUtils.decrypt(FileUtils.readFileBytes(licenseFilePath), publicKey);

		// 分开数据和签名
		byte[] buffer = null;
		byte[] signData = null;
		int i = 0;
		// Splits at the first newline whose remaining bytes pass isBase64, which ignores
		// whitespace. For example, in "a?\nb!\nQUJD" the tail after the first newline holds '!',
		// so the split falls at the second newline, giving the payload "a?\nb!" and the signature
		// "QUJD".
		while (i < encryptData.length) {
			if (encryptData[i] == '\n') {
				buffer = new byte[i];
				signData = new byte[encryptData.length - i - 1];
				System.arraycopy(encryptData, 0, buffer, 0, buffer.length);
				System.arraycopy(encryptData, i + 1, signData, 0, signData.length);

				if (isValidBase64(signData)) {
					break;
				}
			}
			i++;
		}
		// 签名
		String signDataString = new String(signData);
		// The signature covers the still-encrypted payload bytes, before they are decrypted a
		// second time.
		boolean isValid = RsaUtils.verifySignature(buffer, signDataString, publicKey);
		if (!isValid) {
			throw new LicenseException("License签名校验无效,请确认这证书的有效性.");
		}
		HashMap<String, String> prop;
		// The payload is itself RSA-encrypted, so the public key turns it into plain KEY=value
		// text.
		byte[] propByte = RsaUtils.decrypt(buffer, publicKey);

		prop = parseProperties(propByte);
		String licenseType = prop.get("LICENSETYPE");
		if (StringUtils.isEmpty(licenseType)) {
			throw new LicenseException("License校验无效,无法获取证书类型.");
		}

		String licenseId = prop.get("LICENSEID");
		// The id must begin with a fixed prefix, compared case-insensitively by upper-casing the
		// id.
		if (!licenseId.toUpperCase().startsWith("ACMESOFT")) {
			throw new LicenseException("License校验无效,请确认这证书的有效性.");
		}

		String machineCode = prop.get("MACHINECODE");
		String needCheckMachineCode = prop.get("CHECKMACHINECODE");
		// Machine binding is skipped when CHECKMACHINECODE is NO in any case, or when MACHINECODE
		// is empty. Otherwise the first two tokens printed by wmic, a header and the processor id,
		// are read. The check passes if the upper-cased id occurs anywhere inside MACHINECODE.
		if (!"NO".equalsIgnoreCase(needCheckMachineCode) && StringUtils.isNotEmpty(machineCode)) {
			try {
				machineCode = machineCode.toUpperCase();
				Process process = Runtime.getRuntime().exec(new String[] { "wmic", "cpu", "get", "ProcessorId" });
				process.getOutputStream().close();
				Scanner sc = new Scanner(process.getInputStream());
				String property = sc.next();
				String serial = sc.next().toUpperCase();

				if (StringUtils.isNotEmpty(property) && StringUtils.isNotEmpty(serial)) {

					if (machineCode.indexOf(serial) == -1) {
						throw new LicenseException("License校验,机器码与当前机器码不同");
					}
				}
			} catch (LicenseException e) {
				// Only a real mismatch fails here. Other errors, such as wmic being absent or
				// printing fewer than two tokens, are caught below and let the check continue.
				throw e;
			} catch (Exception e) {
				// failures to read the current machine code are ignored
			}
		}
		// For type 2, EXPIREDAY is parsed as yyyy-MM-dd, which gives midnight at the start of that
		// day. Since currentDate was taken when verification began, the license already fails
		// during its expiry day.
		if ("2".equals(licenseType)) {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			String expireDay = prop.get("EXPIREDAY");
			Date expireDate = df.parse(expireDay);
			if (currentDate.after(expireDate)) {
				throw new LicenseException("License已经过期,请联系厂商重新获取License授权.");
			}
		}

		// PRINTCLIENTCOUNT must be present and, after trimming, numeric as StringUtils.isNumeric
		// judges it.
		String printClientCount = prop.get("PRINTCLIENTCOUNT");
		if (StringUtils.isEmpty(printClientCount)) {
			throw new LicenseException("授权打印终端数量必须填写");
		} else if (!StringUtils.isNumeric(printClientCount.trim())) {
			throw new LicenseException("授权打印终端数量必须为数字");
		}

		return true;
	}

	/**
	 * Parses the public key.
	 *
	 * @param publicKeyString
	 *            the public key string
	 * @return the public key
	 * @throws Exception
	 *             the exception
	 */
	private static PublicKey parsePublicKey(String publicKeyString) throws Exception {
		byte[] keyBytes = Base64Codec.decode(publicKeyString.getBytes());
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		return keyFactory.generatePublic(keySpec);
	}

	/**
	 * Parses the properties.
	 *
	 * @param propBytes
	 *            the prop bytes
	 * @return the properties
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private static HashMap<String, String> parseProperties(byte[] propBytes) throws IOException {
		// Decodes the bytes with the platform default charset. Each line is trimmed and split at
		// its first '=', and lines with no '=' or a leading '=' are skipped. Keys are trimmed and
		// upper-cased, and a later duplicate replaces the earlier one. For example, "licenseType =
		// 2" gives LICENSETYPE mapped to "2", and "a=" gives A mapped to "".
		BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(propBytes)));
		String str = null;
		HashMap<String, String> map = new HashMap<String, String>();

		while ((str = br.readLine()) != null) {
			line: do {
				if (!StringUtils.isEmpty(str)) {
					str = str.trim();
					int pos;
					if ((pos = str.indexOf("=")) > 0) {
						int len = str.length();
						if (len > pos + 1) {
							map.put(str.substring(0, pos).trim().toUpperCase(), str.substring(pos + 1).trim());
						} else {
							map.put(str.substring(0, pos).trim().toUpperCase(), "");
						}
					}
				}
				// The labelled loop body runs once per line; this break only leaves it.
				break line;
			} while (true);
		}
		return map;
	}

	/**
	 * Checks if is valid base64.
	 *
	 * @param data
	 *            the data
	 * @return true, if is valid base64
	 */
	private static boolean isValidBase64(byte[] data) {
		// Any exception from isBase64 counts as invalid. An empty array, or one holding only
		// whitespace, counts as valid.
		try {
			if(!Base64Codec.isBase64(data)){
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
