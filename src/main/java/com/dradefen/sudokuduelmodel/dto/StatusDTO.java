/*
 * Carries a status result: a status string, a message, a code and a subcode under readable
 * accessor names. Unlike the other holders here, it does not extend DTO.
 */
package com.dradefen.sudokuduelmodel.dto;

public class StatusDTO {
    // short field names are the serialized keys
    private int C;
    private String M;
    private String S;
    private int SC;
    public String getStatus() {return S; }
    public void setStatus(String status) {S = status; }
    public int getCode() { return C; }
    public void setCode(int code) { C = code; }
    public int getSubCode() { return SC; }
    public void setSubCode(int subCode) { SC = subCode; }
    public String getMessage() { return M; }
    public void setMessage(String message) {M = message; }
}
