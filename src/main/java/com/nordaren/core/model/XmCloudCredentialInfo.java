/*
 * Serializable bag of the values needed to fetch cloud recordings: host, region, server, bucket
 * name, file name, an access key id, a secret key and a session token. It also holds three long
 * times in seconds: credential_lose_time and the effective video start and end. Every value comes
 * in through a setter and goes out unchanged. Nothing here checks the times against the clock or
 * ties the strings together.
 */
package com.nordaren.core.model;

/**
 * Temporary credentials for downloading a camera's cloud recordings; times in seconds.
 */
public class XmCloudCredentialInfo implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * host, region and server are three independent strings; nothing here builds an address from
     * them.
     */
    private String host;
    private String region;
    private String server;
    private String fileBucketName;
    private String fileName;
    /**
     * Accessor names copy the underscored field names, e.g. getAccess_key_id and getSession_token.
     */
    private String access_key_id;
    private String secret_access_key;
    private String session_token;
    /**
     * A long in seconds. Code that works in milliseconds must scale it by 1000, so 90 s becomes
     * 90000 ms.
     */
    private long credential_lose_time;
    /**
     * Together with the end time below, this bounds a span of video. A 10-minute span has end
     * minus start equal to 600.
     */
    private long effective_video_start_time;
    private long effective_video_end_time;

    public XmCloudCredentialInfo() {
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getFileBucketName() {
        return fileBucketName;
    }

    public void setFileBucketName(String fileBucketName) {
        this.fileBucketName = fileBucketName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getAccess_key_id() {
        return access_key_id;
    }

    public void setAccess_key_id(String access_key_id) {
        this.access_key_id = access_key_id;
    }

    public String getSecret_access_key() {
        return secret_access_key;
    }

    public void setSecret_access_key(String secret_access_key) {
        this.secret_access_key = secret_access_key;
    }

    public String getSession_token() {
        return session_token;
    }

    public void setSession_token(String session_token) {
        this.session_token = session_token;
    }

    public long getCredential_lose_time() {
        return credential_lose_time;
    }

    public void setCredential_lose_time(long credential_lose_time) {
        this.credential_lose_time = credential_lose_time;
    }

    public long getEffective_video_start_time() {
        return effective_video_start_time;
    }

    public void setEffective_video_start_time(long effective_video_start_time) {
        this.effective_video_start_time = effective_video_start_time;
    }

    public long getEffective_video_end_time() {
        return effective_video_end_time;
    }

    public void setEffective_video_end_time(long effective_video_end_time) {
        this.effective_video_end_time = effective_video_end_time;
    }

    @Override
    public String toString() {
        return "XmCloudCredentialInfo{" + "host=" + host + ", " + "region=" + region + ", " + "server=" + server + ", " + "fileBucketName=" + fileBucketName + ", " + "fileName=" + fileName + ", " + "access_key_id=" + access_key_id + ", " + "secret_access_key=" + secret_access_key + ", " + "session_token=" + session_token + ", " + "credential_lose_time=" + credential_lose_time + ", " + "effective_video_start_time=" + effective_video_start_time + ", " + "effective_video_end_time=" + effective_video_end_time + "}";
    }
}
