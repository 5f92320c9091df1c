/*
 * Plain holder for an account record, with every value kept as a string. It covers login names and
 * passwords, access token, mac key, creation time, c_name, ch_id, FTP URL, account and password,
 * active and status flags, email, time zone and user ids. Every field starts as an empty string,
 * so getters return "" rather than null until a setter runs. Setters store whatever they are
 * given, including null. Several accessors are named differently from their fields.
 */
package com.qihoo.dr.pojo;

public class Site {
    private String username = "";

    private String password = "";

    /**
     * Fields keep underscore names while their accessors use camel case, as with mac_key,
     * created_at, user_id, login_id and login_password.
     */
    private String access_token = "";

    /**
     * Exposed through getNew and setNew, and printed as new= by toString.
     */
    private String new_state = "";
    /**
     * Printed as r_status= by toString.
     */
    private String status = "";
    private String email = "";

    private String mac_key = "";

    private String created_at = "";

    private String c_name = "";

    private String ch_id = "";

    private String ftp_url = "";


    private String ftp_acc = "";


    private String ftp_pas = "";


    private String active = "";
    /**
     * Accessed through getTime_Zone and setTime_Zone.
     */
    private String time_zone = "";
    private String user_id = "";
    private String login_id = "";
    private String login_password = "";

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccessToken() {
        return access_token;
    }

    public void setAccessToken(String access_token) {
        this.access_token = access_token;
    }

    public String getMacKey() {
        return mac_key;
    }

    public void setMacKey(String mac_key) {
        this.mac_key = mac_key;
    }

    public String getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(String created_at) {
        this.created_at = created_at;
    }

    public String getCName() {
        return c_name;
    }

    public void setCName(String c_name) {
        this.c_name = c_name;
    }

    public String getChID() {
        return ch_id;
    }

    public void setChID(String ch_id) {
        this.ch_id = ch_id;
    }

    public String getFTPUrl() {
        return ftp_url;
    }

    public void setFTPUrl(String ftp_url) {
        this.ftp_url = ftp_url;
    }

    public String getFTPAcc() {
        return ftp_acc;
    }

    public void setFTPAcc(String ftp_acc) {
        this.ftp_acc = ftp_acc;
    }

    public String getFTPPas() {
        return ftp_pas;
    }

    public void setFTPPas(String ftp_pas) {
        this.ftp_pas = ftp_pas;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getNew() {
        return new_state;
    }

    public void setNew(String new_state) {
        this.new_state = new_state;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTime_Zone() {
        return time_zone;
    }

    public void setTime_Zone(String time_zone) {
        this.time_zone = time_zone;
    }

    public String getUserId() {
        return user_id;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public String getLoginId() {
        return login_id;
    }

    public void setLoginId(String login_id) {
        this.login_id = login_id;
    }

    public String getLoginPassword() {
        return login_password;
    }

    public void setLoginPassword(String login_password) {
        this.login_password = login_password;
    }

    /**
     * Prints every field in a fixed order, labelling new_state as new and status as r_status; a
     * null field prints as the text null.
     */
    @Override
    public String toString() {
        return "Site [new= " + new_state + ", r_status=" + status + ", username=" + username + ", email=" + email
                + ", password=" + password + ", access_token=" + access_token + ", mac_key=" + mac_key
                + ", created_at=" + created_at + ", c_name=" + c_name + ", ch_id=" + ch_id + ", ftp_url=" + ftp_url
                + ", ftp_acc=" + ftp_acc + ", ftp_pas=" + ftp_pas + ", time_zone=" + time_zone + ", user_id=" + user_id+ ", login_id=" + login_id
                + ", login_password=" + login_password + ", active=" + active + "]";
    }

}
