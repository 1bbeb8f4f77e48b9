/*
 * Encrypts and decrypts strings with AES through EncryptoBean, using a fixed key and a size of
 * 128, and builds a new EncryptoBean for each call. encode is static, but decode needs a CryptBean
 * instance.
 */
package com.yc.base;

public class CryptBean {

    /**
     * 密钥算法
     */
    private static final String ALGORITHM = "AES";
    
    /**
     * 加解密的密钥
     */
    private static final String KEY = "YOUR_CRYPT_KEY";
    
    /**
     * 密钥长度
     */
    private static final int SIZE = 128;

    /**
     * 功能描述：加密
     * 返回值：密文，若出错返回null
     * @param message 明文
     */
    public static String encode(String message){
        String ret = null;
        try{
            //生成AES对称密钥
            EncryptoBean encrypto = new EncryptoBean(ALGORITHM, KEY, SIZE);
            //加密
            ret = encrypto.encode(message);
        }catch(Exception e){
            // Any failure in key setup or in the cipher is only printed, so the method returns
            // null and callers must check for it.
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * 功能描述：解密
     * 返回值：明文，若出错返回null
     * @param message 密文
     */
    public String decode(String message){
        String ret = null;
        try{
            //生成AES对称密钥
            EncryptoBean encrypto = new EncryptoBean(ALGORITHM, KEY, SIZE);
            
            //解密
            ret = encrypto.decode(message);
        }catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }

}
