/*
 * One period of a course, held in public fields with no accessors. date and endDate are strings,
 * and type is an int whose codes are not defined here.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 课程的一期 (one period of a course).
 */
public class Periods implements Serializable {

    private static final long serialVersionUID = -3715395752683109646L;



    public String id;
    public String title;
    public String date;
    /**
     * The period's media url.
     */
    public String url;
    public String imageUrl;
    public String endDate;
    public int type;
}
