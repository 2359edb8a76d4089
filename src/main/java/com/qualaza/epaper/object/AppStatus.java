/*
 * A serializable record of a server answer with two integer codes and a message; it has no logic,
 * so what each code means is decided by the code that reads it.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 接口返回的状态 (code, status and message of an answer from the server).
 */
public class AppStatus implements Serializable {

    private static final long serialVersionUID = -2095713962603304030L;

    /**
     * 1 on success; other values are the server's error codes
     */
    private int code;
    private int status;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
