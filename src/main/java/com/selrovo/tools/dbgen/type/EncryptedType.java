/*
 * Converts raw strings for output, either unchanged or as Triple DES ciphertext written in
 * uppercase hex, depending on the encryption flag in DbGenProperties. The constructor builds the
 * key and both ciphers once from the configured passphrase, but only when encryption is on.
 * getValue checks the flag again on each call and uses the enciphering cipher.
 */
package com.selrovo.tools.dbgen.type;

import com.selrovo.tools.dbgen.exception.GenerationException;
import com.selrovo.tools.dbgen.util.DbGenProperties;
import com.selrovo.util.log.LoggerProxy;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Incoming string values are encrypted when encryption is enabled, otherwise
 * they are passed through unchanged.
 * 
 */
public class EncryptedType extends AbstractType {

	protected final static LoggerProxy gLogger = LoggerProxy.getLogger(EncryptedType.class);
	private SecretKeyFactory keyFactory;
	private DESedeKeySpec keySpec;
	private SecretKey secretKey;
	private Cipher encipher;
	private Cipher decipher;
	protected DbGenProperties properties;

	public EncryptedType() {
		this.properties = DbGenProperties.getInstance();

		// When encryption is off, the key and cipher fields stay null and getValue passes values
		// through unchanged.
		if (this.properties.isEncryptionEnabled()) {

			try {
				// DESedeKeySpec needs at least 24 bytes of key material, so a shorter UTF-8
				// passphrase fails here, and so does a null one. Either error is only logged,
				// which leaves encipher null, so a later getValue call reports a
				// GenerationException.
				this.keySpec = new DESedeKeySpec(this.properties.getEncryptionPassphrase().getBytes(
						"UTF8"));
				this.keyFactory = SecretKeyFactory.getInstance("DESede");
				this.secretKey = this.keyFactory.generateSecret(this.keySpec);
				this.encipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
				this.encipher.init(Cipher.ENCRYPT_MODE, this.secretKey);
				this.decipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
				this.decipher.init(Cipher.DECRYPT_MODE, this.secretKey);
			} catch (Exception e) {
				getLogger().fatal("Unable to initialize EncryptedType - " + e);
			}
		}

	}

	/**
	 * Writes two hex digits per byte, high nibble first. For example, byte -1 (0xFF) gives "FF"
	 * and 0x0A gives "0A"; an empty array gives an empty string.
	 */
	protected String bytesToHexString(byte[] bytes) {
		char[] chars = "0123456789ABCDEF".toCharArray();
		char[] hexChars = new char[bytes.length * 2];

		for (int j = 0; j < bytes.length; j++) {
			// Masking with 0xFF turns the signed byte into 0..255, so the shift and mask below
			// index the digit table correctly.
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = chars[(v & 0xF0) >> 4];
			hexChars[j * 2 + 1] = chars[v & 0x0F];
		}
		return new String(hexChars);
	}

	/**
	 * Inverse of bytesToHexString: "0AFF" gives {10, -1}. An odd length or any pair that is not
	 * hex returns null rather than throwing.
	 */
	protected byte[] hexStringToBytes(String s) {
		byte[] buf = null;

		if (s.length() % 2 != 0) {
			return null;
		}

		try {
			buf = new byte[s.length() / 2];

			for (int idx = 0; idx < buf.length; idx++) {
				buf[idx] = (byte) Integer.parseInt(s.substring(idx * 2, idx * 2 + 2), 16);
			}
		} catch (NumberFormatException e) {
			buf = null;
		}
		return buf;
	}

	@Override
	public LoggerProxy getLogger() {
		return gLogger;
	}

	@Override
	public String getValue(String rawValue) throws GenerationException {
		String cookedValue = null;

		// A null input yields null whether or not encryption is on.
		if (rawValue != null) {
			byte[] cipheredBytes = null;

			try {
				if (!this.properties.isEncryptionEnabled()) {
					cookedValue = rawValue;
				} else {
					// PKCS5 padding fills the input out to whole 8-byte blocks, so a 5-byte string
					// becomes 8 bytes, or 16 hex characters. ECB uses no IV, so the same input and
					// key always give the same output.
					cipheredBytes = this.encipher.doFinal(rawValue.getBytes("UTF8"));
					cookedValue = bytesToHexString(cipheredBytes);
				}
			} catch (Exception e) {
				String text = "Unable to encrypt data.";
				throw GenerationException.create(LoggerProxy.getLogger(getClass()), text, e, "getValue",
						getClass(), GenerationException.CODE.PARSE_FAILED);
			}
		}

		return cookedValue;
	}
}
