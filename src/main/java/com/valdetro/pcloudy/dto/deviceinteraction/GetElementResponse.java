/*
 * Models a response holding one result with a numeric code, error, message and token.
 */
package com.valdetro.pcloudy.dto.deviceinteraction;

public class GetElementResponse {

    public GetElementResponseResult result;

    /**
     * Non-static, so creating a result needs an enclosing GetElementResponse instance.
     */
    public class GetElementResponseResult{
        public int code;
        public String error;
        public String msg;
        public String token;
    }

}
