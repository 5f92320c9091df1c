/*
 * Decrypted login payload that KidSmartRestoreManager fills through Gson. Gson maps JSON keys to
 * field names, so the JSON must use exactly time, push_key and token. A missing time stays 0.
 */
package com.qihoo.seat.kidnetlib.httputils.parser;

public class LoginData {

       private int time;
       private String push_key;
       private String token;

       public void setTime(int time) {
               this.time = time;
       }
       public int getTime() {
               return time;
       }

       public void setPush_key(String push_key) {
               this.push_key = push_key;
       }
       public String getPush_key() {
               return push_key;
       }

       public void setToken(String token) {
               this.token = token;
       }
       public String getToken() {
               return token;
       }
   
}
