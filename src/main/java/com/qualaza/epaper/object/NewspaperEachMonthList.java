/*
 * Groups the issues of one month under a month label. The label is a string as given, and the list
 * is kept by reference and stays null until it is set.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;
import java.util.List;

/**
 * 每月报纸 (the newspaper issues of one month).
 */
public class NewspaperEachMonthList implements Serializable {

    private static final long serialVersionUID = 953397096391994556L;

    private String month;
    private List<Newspaper> dataList;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public List<Newspaper> getDataList() {
        return dataList;
    }

    public void setDataList(List<Newspaper> dataList) {
        this.dataList = dataList;
    }
}
