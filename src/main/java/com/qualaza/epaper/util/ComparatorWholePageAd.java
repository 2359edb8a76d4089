/*
 * Orders InsertAd objects by page number, compared as zero-padded text.
 */
package com.qualaza.epaper.util;

import com.qualaza.epaper.object.InsertAd;

import java.util.Comparator;

/**
 * 比较全版广告顺序
 */
public class ComparatorWholePageAd implements Comparator<Object>
{ // implements java.util.Comparator接口
    
    public int compare(Object obj1, Object obj2)
    {
        InsertAd o1 = (InsertAd) obj1;
        InsertAd o2 = (InsertAd) obj2;
        
        // 取数字进行排序
        String pageNum1 = String.valueOf(o1.getPageNum());
        // Padding makes text order match numeric order for one- and two-digit values. For 3
        // against 12, "03" vs "12" gives a negative result, while unpadded "3" would sort after
        // "12". Values with three or more digits are left unpadded.
        if (pageNum1.length() < 2)
        {
            pageNum1 = "0" + pageNum1;
        }
        String pageNum2 = String.valueOf(o2.getPageNum());
        if (pageNum2.length() < 2)
        {
            pageNum2 = "0" + pageNum2;
        }
        int flag = pageNum1.compareTo(pageNum2);
        
        return flag;
    }
    
}
