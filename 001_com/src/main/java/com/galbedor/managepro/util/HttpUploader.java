/*
 * Sends a multipart POST whose text fields carry an RSA-encrypted, signed copy of the caller's
 * parameters, then checks and decrypts the reply. post copies the parameter map into a JSON
 * object, encrypts that JSON with a public key, Base64-encodes and signs it, and puts platform,
 * content and sign into a second map. That map and any files become multipart parts. createClient
 * and createPostMethod build a fresh client and request for each of up to three attempts. The
 * reply's content is checked against its sign and decrypted, or a small JSON error object is
 * returned instead.
 */
package com.galbedor.managepro.util;

import android.util.Base64;


import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.JSONObject;

public class HttpUploader {
	
	/**
	 * s is the target URL, map the plain parameters, map1 the files keyed by any name, and list
	 * the cookie strings; the result is either the decrypted reply text or a JSON string with
	 * rstate 200 and a msg.
	 */
	public static String post(String s, Map<String, Object> map, Map<String, File> map1, List<String> list)
		throws Exception
	{
		String s1;
	    Map map2;
	    Iterator iterator;
	    Part apart[];
	    int i;
	      
		JSONObject executor = new JSONObject();
	    try{
			// Every value is stored as String.valueOf(value), so a null value becomes the text
			// null; any exception here, including one from a null map, is swallowed and leaves the
			// JSON partly or fully empty.
			for( Map.Entry<String,Object> entity :	map.entrySet()){
				executor.put(entity.getKey(),String.valueOf(entity.getValue()));
				CommonUtils.debugLog("发送参数:key->"+entity.getKey()+";value->"+entity.getValue());
			}
	    }catch(Exception e){
	    }
	    	  map2 =  new HashMap();
		// If encryption or signing throws, the exception is swallowed and map2 stays empty, so no
		// text parts are sent.
		try{
			
        //公钥加密参数，再用私钥对密文签名
        String encryptString = new String(Base64.encode(RsaCipherUtil.encryptWithPublicKey(
    			executor.toString().getBytes(),
    			RsaCipherUtil.parsePublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDaPVwIJH3yMPFWWdIPQg1850lbOSZ2VSe6E8pmWwSloDoyLbNKvTNvzkooM8vWvrx0dlgImtLEke7PXqTNteThX0qn2gkXp7vRDrzCMXc7avhqRYtO1bpPtF9aSGkQjGIOaV5g3rH6vdm6Zsh+2P63eLXIz9DRk7MLAvxnoI3cZQIDAQAB"))
    			,Base64.DEFAULT));
        String encryptStringR = RsaSignUtil.signWithPrivateKey(encryptString, "RSA_PRIVATE_KEY_PLACEHOLDER");
		map2.put("platform", "0");
		// content and sign are URL-encoded here, and the reply is URL-decoded the same way further
		// down.
		map2.put("content", URLEncoder.encode(encryptString, "UTF-8"));
		map2.put("sign", URLEncoder.encode(encryptStringR, "UTF-8"));
		}catch(Exception e){
			
		}
		
		System.out.println((new StringBuilder()).append("post_url==> ").append(s).toString());
		s1 = "";
		PostMethod postMethod = null;
        // Slots are map2's entry count plus one per file: with all three text fields and two
        // files, 3 + 2 = 5 parts.
        apart = new Part[(map == null ? 0 : map2.size()) + (map1 == null ? 0 : map1.size())];
		i = 0;
		
		if(map!=null){
			for(iterator = map2.keySet().iterator(); iterator.hasNext();){
		        String s2 = (String)iterator.next();
		        apart[i] = new StringPart(s2, String.valueOf(map2.get(s2)), "UTF-8");
		        CommonUtils.debugLog((new StringBuilder()).append("post_key==> ").append(s2).append("    value==>").append(map2.get(s2)).toString());
		        i++;
			}
		}
		if(map1!=null){
			for(Iterator iterator1 = map1.keySet().iterator(); iterator1.hasNext();){
				String s3 = (String)iterator1.next();
				CommonUtils.debugLog((new StringBuilder()).append("post_file_key==> ").append(s3).append(" file=").append(map1.get(s3)).append(" files=")
					.append(map1).toString());
				if(s3!=null){
					try {
						// Each file is sent under the field name image whatever its map key; a
						// missing file makes FilePart throw FileNotFoundException, which is
						// rethrown out of post.
						apart[i++] = new FilePart("image", (File)map1.get(s3));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						throw e;
					}
				}
			}

		}
		//请求失败时最多尝试3次，每次间隔1秒
		int j=0;
		// j counts failed attempts; a success breaks out. After the third HttpException or
		// IOException the loop ends with s1 still empty. Each attempt builds a new client and
		// method because the previous method's connection is released in finally.
		do{
			try{
				HttpClient defaulthttpclient = createClient();
				postMethod = createPostMethod(s, list);
		        postMethod.setRequestEntity(new MultipartRequestEntity(apart, postMethod.getParams()));
		        int statusCode=  defaulthttpclient .executeMethod(postMethod);
		        System.out.println("statusCode=====>"+statusCode);
		        s1 = postMethod.getResponseBodyAsString();
		        if(s1 == null) s1 = "";
		        System.out.println("XMLDATA=====>"+s1);
		        break;
			} catch(HttpException e1) {
				j++;
				if(j<3){
					try{
						Thread.sleep(1000L);
					}catch(InterruptedException e3){}
				}else{
		        	e1.printStackTrace();
				}
		        continue;
		    }catch(IOException e2) {
		    	j++;
				if(j<3){
					try{
						Thread.sleep(1000L);
					}catch(InterruptedException e3){}
		        }else{
		        	e2.printStackTrace();
		        }
		        continue;
		    }finally {
				// Runs after success and after each failure, so no attempt leaves its connection
				// held.
				postMethod.releaseConnection();
		    }

			
		}
		while(j<3);
		// Control characters are removed before JSON parsing, since they would otherwise break new
		// JSONObject.
		String s4 = s1.replaceAll("\\p{Cntrl}", "");
		JSONObject returnJson = new JSONObject();
		String returnString = new String(s4.getBytes(),"UTF-8");
		// An empty body, including the case where all three attempts failed, becomes
		// {"rstate":200,"msg":"数据异常"} and no parsing is attempted.
		if (returnString.length() == 0) {
			returnJson.put("rstate", 200);
			returnJson.put("msg", "数据异常");
			return returnJson.toString();
		}
		JSONObject	xosRes = new JSONObject(returnString);
		// A reply without content or sign makes getString throw JSONException out of post.
		String contentJson = URLDecoder.decode(xosRes.getString("content"),"UTF-8");
		String sign = URLDecoder.decode(xosRes.getString("sign"),"UTF-8");
		//校验签名通过后用私钥解密返回内容
		if(RsaSignUtil.verifySignature(contentJson, sign, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDaPVwIJH3yMPFWWdIPQg1850lbOSZ2VSe6E8pmWwSloDoyLbNKvTNvzkooM8vWvrx0dlgImtLEke7PXqTNteThX0qn2gkXp7vRDrzCMXc7avhqRYtO1bpPtF9aSGkQjGIOaV5g3rH6vdm6Zsh+2P63eLXIz9DRk7MLAvxnoI3cZQIDAQAB")){
			// The signature is checked on the Base64 text; only after it passes is that text
			// decoded and decrypted.
			contentJson = new String(RsaCipherUtil.decryptWithPrivateKey(
					Base64.decode(contentJson.getBytes(), Base64.DEFAULT),
					RsaCipherUtil.parsePrivateKey("RSA_PRIVATE_KEY_PLACEHOLDER")));
		}else{
			returnJson.put("rstate", 200);
			returnJson.put("msg", "数据不合法");
			return returnJson.toString();
		}
		return contentJson;
	}
	
    /**
     * Builds each client with compatibility cookies, the library's default retry handler, 20 s
     * connect and read timeouts, and UTF-8 body encoding.
     */
    private static HttpClient createClient()
    {
        HttpClient httpclient = new HttpClient();
        httpclient.getParams().setCookiePolicy("compatibility");
        httpclient.getParams().setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler());
        httpclient.getHttpConnectionManager().getParams().setConnectionTimeout(20000);
        httpclient.getHttpConnectionManager().getParams().setSoTimeout(20000);
        httpclient.getParams().setContentCharset("UTF-8");  
        return httpclient;
    }
    
  
    
    /**
     * Sends every cookie string followed by a semicolon: ["a=1","b=2"] gives Cookie: a=1;b=2; and
     * an empty list sends an empty Cookie header. A null list sends no Cookie header.
     */
    private static PostMethod createPostMethod(String s, List<String> list)
    {
        PostMethod postMethod = new PostMethod(s);
        postMethod.getParams().setSoTimeout(20000);
        postMethod.setRequestHeader("Connection", "Keep-Alive");
        if(list != null)
        {
            String s2 = "";
            String s1;
            for(Iterator iterator = list.iterator(); iterator.hasNext(); s2 = (new StringBuilder()).append(s2).append(s1).append(";").toString())
                s1 = (String)iterator.next();
            postMethod.setRequestHeader("Cookie", s2);
        }
        return postMethod;
    }
}
