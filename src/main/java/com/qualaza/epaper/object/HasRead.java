/*
 * Records which articles of an issue have been read, keeping two independent lists so both the
 * file-name screens and the id screens can check the same object. Neither list is created here, so
 * each stays null until its setter runs.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;
import java.util.List;

/**
 * 已读记录 (the articles read in a newspaper issue).
 */
public class HasRead implements Serializable {

    private static final long serialVersionUID = 1296275480959457583L;

    /**
     * file names of the read articles (the older screens)
     */
    private List<String> list;
    /**
     * ids of the read articles (the newer screens)
     */
    private List<Integer> ids;

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    public List<Integer> getIds() {
        return ids;
    }

    public void setIds(List<Integer> ids) {
        this.ids = ids;
    }
}
