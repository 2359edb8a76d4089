/*
 * Orders Category objects by the natural compareTo order of their page numbers. Any argument that
 * is not a Category throws ClassCastException at the cast.
 */
package com.qualaza.epaper.util;

import com.qualaza.epaper.object.Category;

import java.util.Comparator;

/**
 * 比较类型版面顺序
 */
public class ComparatorCategory implements Comparator<Object>
{ // implements java.util.Comparator接口
    
    public int compare(Object obj1, Object obj2)
    {
        Category o1 = (Category) obj1;
        Category o2 = (Category) obj2;
        
        // 取数字进行排序
        int flag = o1.getPageNum().compareTo(o2.getPageNum());
        
        return flag;
    }
    
}
