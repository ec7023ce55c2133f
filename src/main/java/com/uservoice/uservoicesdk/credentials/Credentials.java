/*
 * Loads credential pairs from string resources and hands them out as tokens. For each CREDENTIAL
 * constant, init looks up three strings named after the lowercased constant with the suffixes
 * "_en", "_k" and "_s". It AES-decrypts the "_k" and "_s" values using the "_en" value as key
 * material, and stores the plain results in a static map keyed by those resource names. getToken
 * reads the two entries back, so init must run first; until it does, every token is two empty
 * strings.
 */
package com.uservoice.uservoicesdk.credentials;

import android.content.Context;
import android.content.res.Resources;
import android.util.Base64;

import com.uservoice.uservoicesdk.bean.Token;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Credentials {

    private static final String TAG = Credentials.class.getSimpleName();

    /**
     * Set to true as soon as one credential has all three resources found, even if decryption
     * returned null; a later credential failing does not reset it.
     */
    private static boolean mIsInitialized = false;

    // key: <hashid>\_<field> ; value : <decrypted data>
    private static Map<String, String> mKSMap = null;

    public static void init(Context context) {
        // A new map on each call, so calling init again drops all earlier entries.
        mKSMap = new HashMap<String, String>();

        Resources mRes = context.getResources();
        String mPackageName = context.getPackageName();

        String field = null;
        String hashId;

        for (CREDENTIAL credential : CREDENTIAL.values()) {
            hashId = credential.name().toLowerCase();
            try {
                field = new StringBuilder(hashId).append("_en").toString();
                // getIdentifier returns 0 when no such resource exists, and getString(0) then
                // throws NotFoundException, which the catch below logs before the loop moves on to
                // the next credential.
                int encryptedStringId = mRes.getIdentifier(field, "string", mPackageName);
                String en = mRes.getString(encryptedStringId);
                field = new StringBuilder(hashId).append("_k").toString();
                int keyStringId = mRes.getIdentifier(field, "string", mPackageName);
                String k = mRes.getString(keyStringId);
                // Argument order matters: the "_en" string is the key and the "_k" string is the
                // Base64 ciphertext. A failed decryption stores null here.
                String key = decrypt(en, k);
                // field still holds "<hashid>_k" at this point, e.g. "zenui_k" for ZENUI, which is
                // the key getToken reads.
                mKSMap.put(field, key);

                field = new StringBuilder(hashId).append("_s").toString();
                int securityIDId = mRes.getIdentifier(field, "string", mPackageName);
                String s = mRes.getString(securityIDId);
                String securityID = decrypt(en, s);
                mKSMap.put(field, securityID);

                mIsInitialized = true;

            } catch (Resources.NotFoundException e) {
                LogUtils.d(TAG, e.toString(), field);
            }
        }
    }

    public static boolean isInitialized() {
        return mIsInitialized;
    }

    public static void assertCredentialsInitialized() {
        if (!mIsInitialized)
            LogUtils.w(TAG, "Credentials are not initialized yet!");
    }

    protected static final Token getToken(CREDENTIAL credential) {
        Token token;
        String hashId = credential.name().toLowerCase();
        try {
            // If init never ran, mKSMap is null; if an entry is missing or null, toString throws.
            // Both cases land in the catch and yield a token of two empty strings.
            String k = mKSMap.get(new StringBuilder(hashId).append("_k").toString());
            String s = mKSMap.get(new StringBuilder(hashId).append("_s").toString());
            token = new Token(k.toString(), s.toString());
        } catch (Exception e) {
            LogUtils.w(TAG, e);
            token = new Token("", "");
        }
        return token;
    }

    private static final SecretKeySpec generateKey(String key) {
        // Builds a 16-character AES key: a short key is padded with the digit i % 10 for each
        // missing position i, and a long one is cut to 16. Example: "abc" (length 3) gets
        // "3456789012345" appended, giving "abc3456789012345". Non-ASCII characters can make the
        // byte array longer than 16, which makes cipher init throw.
        int keySize = 16;
        if (key.length() < keySize) {
            for (int i = key.length(); i < keySize; i++) {
                key = key + (i % 10);
            }
        }
        key = key.substring(0, keySize);
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
        return skeySpec;
    }

    private static String encrypt(String key, String clear) {
        String encData = null;
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, generateKey(key));
            byte[] encrypted = cipher.doFinal(clear.getBytes());
            encData = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.w(TAG, "encrypt", e);
        }
        return encData;
    }

    /**
     * Returns null on any failure, such as bad Base64, a wrong key or bad padding; init stores
     * that null as is.
     */
    private static String decrypt(String key, String encrypted) {
        String encData = null;
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, generateKey(key));
            byte[] decryptedRaw = cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            encData = new String(decryptedRaw);
        } catch (Exception e) {
            LogUtils.w(TAG, "decrypt", e);
        }
        return encData;
    }

    public enum CREDENTIAL {
        ZENUI,
        CSC
    }
}
