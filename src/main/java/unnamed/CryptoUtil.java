/*
 * Both directions build a fresh cipher through cipher(), so no state is kept between calls, and
 * any failure is turned into a null result.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与网页和服务器之间传递的数据的加密、解密（AES/CBC，结果为Base64）。密钥由应用的包名得出，
 * encrypt 与 decrypt 互逆
 */
public class CryptoUtil {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private static Cipher cipher(int mode, Context context) throws Exception {
		// Key and IV come from one SHA-256 digest of the package name: bytes 0 to 15 are the
		// 128-bit key and bytes 16 to 31 the IV. The same app therefore always builds the same
		// cipher, which is what lets decrypt reverse encrypt.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(context.getPackageName().getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES"),
				new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32)));
		return cipher;
	}

	/**
	 * 加密，失败时返回null
	 */
	public static String encrypt(String text, Context context) {
		if (text == null) {
			return null;
		}
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE, context).doFinal(text.getBytes("UTF-8"));
			// NO_WRAP keeps the output on one line; decrypt's DEFAULT decoding still accepts it.
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解密，内容不是本类加密的结果时返回null
	 */
	public static String decrypt(String text, Context context) {
		if (text == null) {
			return null;
		}
		try {
			byte[] data = cipher(Cipher.DECRYPT_MODE, context).doFinal(Base64.decode(text, Base64.DEFAULT));
			return new String(data, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
