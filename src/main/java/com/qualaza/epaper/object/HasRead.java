package com.qualaza.epaper.object;

import java.io.Serializable;
import java.util.List;

/**
 * 已读记录 (the ids of the articles read in a newspaper issue).
 */
public class HasRead implements Serializable {

    private static final long serialVersionUID = -2602043940381956275L;

    private List<String> list;

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    /** The same value as {@link #getList()}, under the name the newer screens use. */
    public List<String> getIds() {
        return list;
    }

    public void setIds(List<String> list) {
        this.list = list;
    }
}
