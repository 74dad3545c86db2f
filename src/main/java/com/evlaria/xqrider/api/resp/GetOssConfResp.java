/*
 * Holds storage region, bucket, file name and temporary access key, secret and security token.
 */
package com.evlaria.xqrider.api.resp;

/**
 * 获取STS 相关信息(响应)
 */
@SuppressWarnings("unused")
public class GetOssConfResp {

    public String region;
    public String accessKeySecret;
    public String accessKeyId;
    public String securityToken;
    public String bucket;
    public String fileName;

}
